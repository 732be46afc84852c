/*
 * Lists chats from DBHelper.getChatsNoti in a RecyclerView through chatsAdapter and keeps that
 * list current. onResume reloads it and registers a local receiver for "msg" broadcasts, which
 * refills the list in place. The fragment also acts as chatAdapter's click listener. It runs a
 * contextual action mode in which row taps toggle selection and the delete item removes the chosen
 * rows. The static actionMode is how both adapters tell whether that mode is on.
 */
package com.teltezo.viewdeletedmessages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class chatfragment extends Fragment implements chatAdapter.ClickAdapterListener {


    RecyclerView recyclerView;
    private chatAdapter adapter;
    DBHelper db;
    List<ChatS> chatlist;
    private ActionModeCallback actionModeCallback;
    /**
     * Static and public so adapters can read it. It is non-null only from startSupportActionMode
     * until onDestroyActionMode or deleteRows clears it.
     */
    public static ActionMode actionMode;
    ArrayList<ChatMain> arrayList;
    chatsAdapter chatsAdapter;
    /**
     * Created once with the fragment, so the same instance is unregistered in onResume and
     * onDestroy as was registered.
     */
    private BroadcastReceiver onNotice= new Refreshing();
    ArrayList<testinfClass> names;


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chatfragment, container, false);

        actionModeCallback = new ActionModeCallback();

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        db = new DBHelper(getActivity().getApplicationContext());

        arrayList = db.getChatsNoti();

        // Kept for onResume, which passes this same list to each new chatsAdapter.
        names=db.names();

        chatsAdapter = new chatsAdapter(getActivity(), arrayList,names);
        recyclerView.setAdapter(chatsAdapter);


        return view;
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onRowClicked(int position) {
        enableActionMode(position);
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onRowLongClicked(int position) {
        enableActionMode(position);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void enableActionMode(int position) {
        // The mode is started only on the first tap; later taps reuse it and only toggle the row.
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) Objects.requireNonNull(getActivity())).
                    startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }


    private void toggleSelection(int pos) {
        adapter.toggleSelection(pos);
        int count = adapter.getSelectedItemCount();
        // Removing the last selection finishes the mode, which runs onDestroyActionMode. Otherwise
        // the title shows the count, for example 3 after three rows are picked.
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    private void deleteRows() {
        List<Integer> selectedItem = adapter.getSelectedItems();
        // Goes from the highest selected position down, since removeData shifts later rows. With 1
        // and 3 selected, removing 3 first keeps 1 valid, while removing 1 first would turn 3 into
        // 2.
        for (int i = selectedItem.size() - 1; i >= 0; i--)
            adapter.removeData(selectedItem.get(i));
        adapter.notifyDataSetChanged();
        actionMode = null;
    }


    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.con_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports an unchanged menu. actionMode.invalidate() in
            // toggleSelection leads here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Log.d("API123", "here");
            switch (item.getItemId()) {
                case R.id.item_delete:
                    deleteRows();
                    // Finishing runs onDestroyActionMode, which clears the selection left from the
                    // deleted rows.
                    mode.finish();
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelections();
            actionMode = null;
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // requireNonNull throws if the fragment is no longer attached to an activity here.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(onNotice);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume builds a new adapter from a fresh query, reusing the names loaded in
        // onCreateView.
        db = new DBHelper(getActivity().getApplicationContext());
        arrayList = db.getChatsNoti();
        chatsAdapter = new chatsAdapter(getActivity(), arrayList, names);
        recyclerView.setAdapter(chatsAdapter);
        chatsAdapter.notifyDataSetChanged();
        // DBHelper sends "msg" through LocalBroadcastManager. The receiver is removed first, so
        // that a resume does not register it twice.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onNotice);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onNotice, new IntentFilter("msg"));
    }

    class Refreshing extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the chats into the list that chatsAdapter shows, so new chats show at once.
            arrayList.clear();
            // Filling the same list object instead of assigning a new one matters, because the
            // current chatsAdapter holds this exact reference.
            arrayList.addAll(db.getChatsNoti());
            chatsAdapter.notifyDataSetChanged();
        }
    }

}
