/*
 * Looks up a row's four child views once, when the holder is made, so that binding a recycled row
 * reuses them instead of searching the row again; layout keeps the whole row.
 */
package com.teltezo.viewdeletedmessages;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of a list_contacts row, which chatsAdapter binds.
 */
public class Vholder extends RecyclerView.ViewHolder {
    ImageView imageView;
    TextView lbName, lbLastMessage, time;
    View layout;

    public Vholder(View itemView) {
        super(itemView);
        layout = itemView;
        imageView = itemView.findViewById(R.id.contact_image);
        lbName = itemView.findViewById(R.id.contact_name);
        lbLastMessage = itemView.findViewById(R.id.contact_last_message);
        time = itemView.findViewById(R.id.contact_time);
    }
}
