/*
 * Shows chat rows from a list of ChatS and tracks which rows are selected while chatfragment's
 * action mode is on. Binding fills the name, last message, time and date, then wires clicks.
 * Outside action mode a tap opens ViewChatACtivity for that chat; inside it, taps and long presses
 * go to the ClickAdapterListener. Selection is a set of positions in a SparseBooleanArray that the
 * listener toggles, reads back and clears, and removeData deletes a chat from both DBHelper and
 * the list. The list is static, so every instance shares whichever list was set last.
 */
package com.teltezo.viewdeletedmessages;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class chatAdapter extends RecyclerView.Adapter<chatAdapter.ViewHolder> {

    private DBHelper db;
    private ClickAdapterListener listener;

    /**
     * Static: each constructor call and refresh() replace it for all instances. add, removeData
     * and removeAll change the list object the caller passed in.
     */
    private static List<ChatS> chlist;
    private Context mContext;

    /**
     * Holds selected adapter positions. A present key means selected, since toggleSelection
     * deletes keys instead of storing false.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Position last passed to toggleSelection; removeData sets it back to -1.
     */
    private static int currentSelectedIndex = -1;

    public interface ClickAdapterListener {
        void onRowClicked(int position);
        void onRowLongClicked(int position);
    }

    chatAdapter(List<ChatS> chatlists, Context mContext, RecyclerView recyclerView, ClickAdapterListener listener) {
        chlist = chatlists;
        this.mContext = mContext;
        this.listener = listener;
    }

    /**
     * position must lie between 0 and the list size. The insert notification lets RecyclerView
     * update just the new row.
     */
    public void add(int position, ChatS item) {
        chlist.add(position, item);
        notifyItemInserted(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChatS chatS = chlist.get(position);

        holder.chatnameV.setText(chatS.getName());
        holder.chatmsgV.setText(chatS.getLastmsg());
        // In a datetime of the form yyyy-MM-dd HH:mm:ss SSS, characters 11 to 15 are the HH:mm
        // part.
        holder.chattimeV.setText(chatS.getDatetime().substring(11, 16));

        // The same string is parsed with the full pattern and shown as day, short month name and
        // two-digit year. On a mismatch the stack trace is printed and the date label is left as
        // it was.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.getDefault());
            Date d = simpleDateFormat.parse(chatS.getDatetime());
            SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM yy", Locale.getDefault());
            holder.chatdateV.setText(formatDate.format(d));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The default avatar is set on every bind, so a recycled row that showed the check icon is
        // reset before the selection test below.
        holder.chatimageV.setImageResource(R.drawable.default_avatar);

        applyClickEvents(holder, position, chatS);

        // display the check icon for selected rows while in action mode
        if (chatfragment.actionMode == null) {
            return;
        }

        if (getSelectedItems().contains(position)) {
            holder.chatimageV.setImageResource(R.drawable.ic_check_circle_black_24dp);
        }
    }

    /**
     * The position is read from the holder at click time, so it stays right after an insert or
     * removal without a full rebind.
     */
    private void applyClickEvents(final ViewHolder holder, final int position, final ChatS chatS) {
        // A tap during action mode toggles selection. Otherwise it asks DBHelper for the chat type
        // by name and opens ViewChatACtivity with that type and the name as extras.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatfragment.actionMode != null) {
                    listener.onRowClicked(holder.getAdapterPosition());
                } else {
                    Intent chat = new Intent(mContext, ViewChatACtivity.class);
                    chat.putExtra("type", new DBHelper(mContext).getChatType(chatS.getName()));
                    chat.putExtra("value", chatS.getName());
                    mContext.startActivity(chat);
                }
            }
        });
        // Returning true consumes the long press, so no plain click fires after it.
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onRowLongClicked(holder.getAdapterPosition());
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return chlist.size();
    }

    //toggle selections
    void toggleSelection(int pos) {
        // Present keys are deleted and absent ones are added as true, so toggling the same
        // position twice leaves it unselected.
        currentSelectedIndex = pos;
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        // we need to update adapter once we finish with the click
        notifyItemChanged(pos);
    }

    // remove all selections
    void clearSelections() {
        // Rebinds every row so that check icons go back to avatars.
        selectedItems.clear();
        notifyDataSetChanged();
    }

    // count selected items
    int getSelectedItemCount() {
        return selectedItems.size();
    }

    List<Integer> getSelectedItems() {
        // Keys come out in ascending order, because SparseBooleanArray keeps them sorted.
        // chatfragment relies on that order to delete from the end.
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    // Removing the data of the selected position
    void removeData(int position) {
        // Deletes by the chat's name in DBHelper, then drops the row from the list. Later
        // positions shift down by one, which is why callers remove higher positions first.
        db = new DBHelper(mContext);
        String name = chlist.get(position).getName();
        db.deleteChat(name);
        chlist.remove(position);
        db.closeDB();
        resetCurrentIndex();
        notifyDataSetChanged();
    }


    /**
     * Holds the row's views. It registers itself for long clicks, but applyClickEvents replaces
     * that listener when the row is bound.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        TextView chatnameV, chatmsgV, chattimeV, chatdateV;
        ImageView chatimageV;
        View layout;

        ViewHolder(View itemView) {
            super(itemView);
            layout = itemView;
            chatnameV = itemView.findViewById(R.id.chatname);
            chatdateV = itemView.findViewById(R.id.dateb);
            chattimeV = itemView.findViewById(R.id.timeb);
            chatmsgV = itemView.findViewById(R.id.chatmsg);
            chatimageV = itemView.findViewById(R.id.pic);
            layout.setOnLongClickListener(this);

        }

        @Override
        public boolean onLongClick(View v) {
            listener.onRowLongClicked(getAdapterPosition());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }

        @Override
        public void onClick(View v) {
            if (chatfragment.actionMode != null) {
                listener.onRowClicked(getAdapterPosition());
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }
        }
    }


    /**
     * Empties the list without notifying, so the caller has to call notifyDataSetChanged for the
     * change to show.
     */
    public void removeAll()
    {
        chlist.clear();
    }
    /**
     * Swaps in a new list of all chats from DBHelper. Like removeAll, it sends no change
     * notification.
     */
    void refresh()
    {
        db = new DBHelper(mContext);
        chlist = db.getAllChats();
        db.closeDB();
    }
    private void resetCurrentIndex() {
        currentSelectedIndex = -1;
    }
}
