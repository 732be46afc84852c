/*
 * Hosts the list of files from the "Whats Deleted" folder, shows it through media_adapter, and
 * runs a contextual action mode for selecting and deleting rows. On view creation and on each
 * resume it first renames .opus files to .aac, then reads the folder newest first into MediaClass
 * items, sets a fresh adapter and schedules two repeating alarms. A local broadcast with action
 * "med" makes the adapter reload the folder. The static actionMode is shared with
 * media_adapter.ViewHolder, which forwards row taps only while it is non-null. Selection starts
 * with a long press and ends when the count drops to zero, after a delete, or when the mode is
 * closed.
 */
package com.teltezo.viewdeletedmessages;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class mediafragment extends Fragment implements media_adapter.ClickAdapterListener {

    RecyclerView mRecyclerView;
    media_adapter adapter;
    List<MediaClass> mediaList;
    /**
     * Must match the request code used when asking for storage permission, because
     * onRequestPermissionsResult compares against it.
     */
    static final int REQUEST_PERMISSION_KEY = 1;

    /**
     * Public and static so media_adapter.ViewHolder can read it. It is set when the mode starts
     * and cleared in deleteRows and onDestroyActionMode.
     */
    public static ActionMode actionMode;
    private ActionModeCallback actionModeCallback;
    View view;
    /**
     * Registered in onCreateView and unregistered in onDestroy, for local broadcasts with action
     * "med".
     */
    private BroadcastReceiver onNotice = new Refreshing();

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_mediafragment, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerVieww);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //divider
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL));

        actionModeCallback = new ActionModeCallback();

        // Opus files are renamed before the listing so the rows show the new .aac names. A
        // NullPointerException anywhere in this block is only logged.
        try {
            renameOpusFiles();
            mediaList = prepareData();
            adapter = new media_adapter(getActivity(), mediaList, this);
            mRecyclerView.setAdapter(adapter);
            startDeleteAlarm();
            startServiceAlarm();

        } catch (NullPointerException e) {
            Log.d("mdei", "onCreateView: " + e);
        }
        // LocalBroadcastManager delivers only within this app's process, so only senders in the
        // app can trigger a reload.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).registerReceiver(onNotice, new IntentFilter("med"));
        return view;

    }

   @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Once storage access is granted, the list is rebuilt and the alarms are started.
            case REQUEST_PERMISSION_KEY: {
                // Only the first permission's result decides whether the list is built.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mediaList = prepareData();
                    adapter = new media_adapter(getActivity(), mediaList, this);
                    mRecyclerView.setAdapter(adapter);
                    startDeleteAlarm();
                    startServiceAlarm();
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onRowClicked(int pos) {
        enableActionMode(pos);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onRowLongClicked(int pos) {
        enableActionMode(pos);

    }

    @Override
    public void onShareclick(int pos) {
        adapter.share(pos);
    }

    /**
     * Positions from getSelectedItems are ascending, so walking them from the end removes higher
     * rows first and the lower positions still point at the same files. With [1, 3], removing 1
     * first would shift the file at 3 down to 2.
     */
    private void deleteRows() {
        List<Integer> selectedItemPositions = adapter.getSelectedItems();
        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
            adapter.removeData(selectedItemPositions.get(i));
        }
        adapter.notifyDataSetChanged();
        // Cleared before the caller finishes the mode; onDestroyActionMode then clears the
        // adapter's selection.
        actionMode = null;
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void enableActionMode(int pos) {
        // The first tap or long press opens the mode; later ones only toggle rows.
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) Objects.requireNonNull(getActivity())).startSupportActionMode(actionModeCallback);
        }
        toggleSelection(pos);
    }

    private void toggleSelection(int pos) {
        adapter.toggleSelection(pos);
        int count = adapter.getSelectedItemCount();

        // Unselecting the last row closes the mode, which through onDestroyActionMode clears the
        // adapter's selection and nulls actionMode.
        if (count == 0) {
            actionMode.finish();
        } else {
            // The title shows the number of selected rows. invalidate leads to
            // onPrepareActionMode, which returns false because the menu does not change.
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.con_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {

                case R.id.item_delete:
                    // deleteRows works on the adapter's current selection; finish then runs
                    // onDestroyActionMode.
                    deleteRows();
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

    // get file list
    private List<MediaClass> prepareData() {
        List<MediaClass> list_everything = new ArrayList<>();

        // Same folder walk, sort and size text as media_adapter.prepareData; only the way the type
        // is set differs.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root = new File(Environment.getExternalStorageDirectory() + File.separator + "Whats Deleted/");
            File list[];

            root.mkdirs();
            if (root.isDirectory()) {

                list = root.listFiles();
                Arrays.sort(list, new ComparingFiles());
                DecimalFormat precision = new DecimalFormat("#.#");
                double bytes = 0.0;
                double kilobytes = 0.0;

                for (File aList : list) {
                    if (!aList.isDirectory()) {
                        final MediaClass preserve_list = new MediaClass();
                        preserve_list.setFilePath(aList.getAbsolutePath());
                        preserve_list.setfName(aList.getName());
                        preserve_list.setDateTime(Long.toString(aList.lastModified()));
                        bytes = aList.length();
                        kilobytes = (bytes / 1024);
                        preserve_list.setSize(precision.format(kilobytes) + " KB");
                        if (kilobytes > 900) {
                            kilobytes = kilobytes / 1024.0;
                            preserve_list.setSize(precision.format(kilobytes) + " MB");
                        }
                        String type = null;
                        try {
                            // The type is the extension without a dot, lowercased, e.g. "jpg" for
                            // x.JPG, which the adapter's jpg test accepts. If the call throws, the
                            // type is "abc", which matches no type test, so the icon then depends
                            // only on the path.
                            type = MimeTypeMap.getFileExtensionFromUrl(aList.getAbsolutePath()).toLowerCase();
                        } catch (Exception e) {
                            e.printStackTrace();
                            type = "abc";
                        }


                        preserve_list.setType(type);


                        list_everything.add(preserve_list);
                    }
                }
            }
        } else {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        }
        return list_everything;
    }

    class ComparingFiles implements Comparator<File> {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public int compare(File fileA, File fileB) {
            return Long.compare(fileB.lastModified(), fileA.lastModified());
        }
    }

    /**
     * Reloads the folder into the current adapter. The catch also covers a broadcast that arrives
     * while adapter is still null.
     */
    class Refreshing extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                adapter.refresh();
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install, so the check is skipped and true is
        // returned. A null context or array, or an empty array, also returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(onNotice);
    }

    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void startDeleteAlarm() {
        AlarmManager am = (AlarmManager) Objects.requireNonNull(getActivity()).getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), deleteAlarmReceiver.class);
        // The same request code and flags with an equal Intent give the same PendingIntent, and
        // AlarmManager replaces an alarm set for an equal PendingIntent. Calling this on every
        // resume therefore keeps one alarm instead of adding more.
        PendingIntent pi = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
        // Inexact repeating every half hour, first due now; RTC_WAKEUP wakes the device when it
        // fires.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pi);
    }

    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void startServiceAlarm() {
        AlarmManager am = (AlarmManager) Objects.requireNonNull(getActivity()).getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(),autostart.class);
        intent.setAction("RestartService");
        PendingIntent pi = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
        // 300000 ms is five minutes. The component and action differ from the delete alarm's
        // intent, so both alarms can use request code 0 without replacing each other.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), 300000L, pi);
    }

   @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onResume() {
        super.onResume();
        try {
            renameOpusFiles();
            // A new adapter is made on each resume, so any earlier selection is dropped.
            mediaList = prepareData();
            adapter = new media_adapter(getActivity(), mediaList, this);
            mRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            startDeleteAlarm();
            startServiceAlarm();

        } catch (NullPointerException e) {
            Log.d("mdei", "onCreateView: " + e);
        }
    }

    // Change extention of .opus files to .aac

    private List<MediaClass> renameOpusFiles() {
        ArrayList<MediaClass> list_everything = new ArrayList<>();

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root = new File(Environment.getExternalStorageDirectory() + File.separator + "Whats Deleted/");
            File list[];

            root.mkdirs();
            if (root.isDirectory()) {

                list = root.listFiles();
                Arrays.sort(list, new ComparingFiles());

                for (File aList : list) {
                    if (!aList.isDirectory()) {
                        // String.valueOf gives the full path, and contains matches ".opus"
                        // anywhere in it, not only at the end.
                        if(String.valueOf(aList).contains(".opus")){
                            changeExtension(aList.getAbsoluteFile(),"aac");
                        }

                    }
                }
            }
        } else {
            Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        }
        return list_everything;
    }

    public File changeExtension(File f, String newExtension) {
        String name = f.getName();
        int i;
        // Only the part after the last dot is replaced: "a.b.opus" becomes "a.b.aac", and a name
        // with no dot gets the new extension appended.
        if (name.contains(".")) {
            i = name.lastIndexOf('.');
            name = name.substring(0, i);
        }
        name = name + "." + newExtension;
        // File objects are immutable, so the returned f still names the old path even after a
        // successful rename.
        f.renameTo(new File(f.getParentFile(), name));
        return f;
    }

}
