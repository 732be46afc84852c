/*
 * Binds ChatMain rows to list_contacts views. The chat type chooses the avatar and which DBHelper
 * queries supply the last message and its time. A tap opens ViewChatACtivity for the chat, and
 * each bind queries DBHelper directly.
 */
package com.teltezo.viewdeletedmessages;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class chatsAdapter extends RecyclerView.Adapter<Vholder>{

    private static final String TAG = "chatsAdapter";
    Context context;
    ArrayList<ChatMain> arrayList;
    DBHelper dbHelper;
    ArrayList<testinfClass> lastMessages;


    public chatsAdapter(Context context, ArrayList<ChatMain> arrayList, ArrayList<testinfClass> lastMessages) {
        this.context = context;
        this.arrayList = arrayList;
        this.lastMessages = lastMessages;
    }

    @NonNull
    @Override
    public Vholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new Vholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_contacts, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Vholder vholder, int position) {
        ChatMain chatMain = arrayList.get(position);
        dbHelper = new DBHelper(context);
        // Any type other than "single" takes the group branch.
        if (chatMain.getType().equals("single")) {

            vholder.imageView.setImageResource(R.drawable.default_avatar);
            vholder.lbName.setText(chatMain.getChat());
            try {

                // The name is trimmed before both lookups. If getTime returns null or fewer than
                // ten characters, the catch empties the time label while the message set here
                // stays.
                vholder.lbLastMessage.setText(dbHelper.getOneValueSingle(chatMain.getChat().trim()));

                String time = dbHelper.getTime(chatMain.getChat().trim());

                // Only the first ten characters of the stored time are shown.
                vholder.time.setText(time.substring(0, 10));
            } catch (Exception e) {
                vholder.time.setText("");
                Log.d("chatsApdater", "onBindViewHolder: " + e.getMessage());
            }
        }
        else
        {
            vholder.imageView.setImageResource(R.drawable.group_avatar);
            vholder.lbName.setText(chatMain.getChat());
            vholder.lbLastMessage.setText(dbHelper.GroupLastMessage(chatMain.getChat()));
             String time = dbHelper.GroupLastMessageTime(chatMain.getChat());

             // A group with no messages returns null here, and the time label is then emptied.
             if (time!=null)vholder.time.setText(time.substring(0,10)); else vholder.time.setText("");


        }


        vholder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the chat's type and name as "type" and "value", the same extras
                // chatAdapter sends.
                Intent intent = new Intent(context, ViewChatACtivity.class);
                intent.putExtra("type", chatMain.getType());
                intent.putExtra("value", chatMain.getChat());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


}
