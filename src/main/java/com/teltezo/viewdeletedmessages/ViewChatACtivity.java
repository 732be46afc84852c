package com.teltezo.viewdeletedmessages;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One chat's saved messages. The extra "value" is the chat's name; the extra "type" is "single"
 * for a contact, and anything else for a group, whose rows show the sender of each message.
 */
public class ViewChatACtivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_chat);
        String type = getIntent().getStringExtra("type");
        String value = getIntent().getStringExtra("value");
        setTitle(value);

        DBHelper db = new DBHelper(this);
        // Calling equals on the literal makes a null or missing type count as a group.
        boolean single = "single".equals(type);
        List<Map<String, String>> rows = new ArrayList<>();
        for (SingleChat chat : single ? db.getSingleChatMessages(value) : db.getGroupMessages(value)) {
            Map<String, String> row = new HashMap<>();
            row.put("sender", chat.getName());
            row.put("message", chat.getMessage());
            // The time is looked up by the message text, so two equal messages in one chat show
            // the same time.
            row.put("time", single ? db.timeViewChat(value, chat.getMessage())
                    : db.timeViewChatGroup(value, chat.getName(), chat.getMessage()));
            rows.add(row);
        }
        ListView list = findViewById(R.id.messages);
        // The keys in the from array pair up in order with the view ids in the to array.
        list.setAdapter(new SimpleAdapter(this, rows, R.layout.chat_message_row,
                new String[]{"sender", "message", "time"},
                new int[]{R.id.message_sender, R.id.message_text, R.id.message_time}));
    }
}
