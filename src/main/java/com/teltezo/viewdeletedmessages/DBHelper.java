package com.teltezo.viewdeletedmessages;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds five tables: chats, msgs, chatss, singlechat and grpmessages. createCHAT, getAllChats,
 * deleteChat and deleteallchats work on "chats" (CREATE_TABLE_CHAT), with its messages in "msgs";
 * TABLE_CHAT is "chatss", the chats that the notifications bring.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String LOG = "DatabaseHelper";
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "databasebacku";
    // Table Names
    private static final String TABLE_CHAT = "chatss";
    private static final String TABLE_MSG = "msgs";
    private static final String TABLE_MSGS = "msgs";
    // Common column names
    private static final String KEY_CHAT = "chatnames";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_CHAT_COND = "ccond";
    private static final String KEY_CHAT_MSG = "lastmsg";
    private static final String KEY_ID = "id";
    private static final String CHATS_TYPE = "type";
    private static final String CHATS_NAME= "name";
    private static final String KEY_MSG_COND = "mcond";
    private static final String KEY_MSGS_NAME = "msgname";
    private static final String KEY_MSG_MSG = "mmsg";
    private static final String KEY_MSG_GRP = "mgrp";
    // Table Create Statements
    private static final String CREATE_TABLE_CHAT = "CREATE TABLE chats"
            + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CHAT
            + " TEXT," + KEY_CHAT_COND + " INTEGER," + KEY_CHAT_MSG
            + " TEXT," + KEY_CREATED_AT + " DATETIME" + ")";
    private static final String CREATE_TABLE_MSG = "CREATE TABLE "
            + TABLE_MSGS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_MSG_COND
            + " INTEGER," + KEY_MSGS_NAME + " TEXT," + KEY_MSG_GRP
            + " TEXT," + KEY_MSG_MSG + " TEXT,"
            + KEY_CREATED_AT + " DATETIME" + ")";
    private static final String TAG = "DBHelper";
    /**
     * Kept for the database path in backup, for the toasts and for building notifications.
     */
    private Context mContext;

    public DBHelper(Context con) {
        super(con, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = con;
        Log.d(TAG, "DBHelper: DATABASE PATH" + con.getDatabasePath(DATABASE_NAME));
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE_CHAT);
        db.execSQL(CREATE_TABLE_MSG);

        // The chatss table keys on name as TEXT PRIMARY KEY, so each name can appear only once. A
        // second insert of the same name is rejected, and SQLiteDatabase.insert returns -1 for it
        // rather than throwing.
        String CHAT_LIST = "CREATE TABLE " +
                TABLE_CHAT + "(" + CHATS_NAME + " TEXT PRIMARY KEY," + CHATS_TYPE + " TEXT" + ")";
        String SINGLE_CHAT = "CREATE TABLE "+ "singlechat" + " (" + "name" +" TEXT," + "message" + " TEXT," + "time" +" TEXT" + ")";
        // GNAME, GNUMBER, GMESSAGE and GTIME are declared further down. As static final String
        // constants they are already set before any instance method runs. The group table name
        // appears literally here and must stay equal to TABLE_GROUP.
        String GROUP_CHAT = "CREATE TABLE" + " grpmessages" + "(" + GNAME + " TEXT," + GNUMBER + " TEXT," + GMESSAGE +" TEXT," + GTIME + " TEXT" + ")";
        db.execSQL(CHAT_LIST);
        db.execSQL(SINGLE_CHAT);
        db.execSQL(GROUP_CHAT);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped and then rebuilt by onCreate, so raising DATABASE_VERSION
        // discards all stored chats and messages.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MSGS);
        db.execSQL("DROP TABLE IF EXISTS " + "chats");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT);
        db.execSQL("DROP TABLE IF EXISTS " + "singlechat");
        db.execSQL("DROP TABLE IF EXISTS " + "grpmessages");
        // create new tables
        onCreate(db);
    }
    /**
     * If the chat exists, only the timestamp and last message are replaced, and the cond value
     * stays as first inserted. A new row gets all four fields. The existence check and the write
     * run as separate statements, with no transaction around them.
     */
    public void createCHAT(ChatS chat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (Exists(chat.getName())) {

            values.put(KEY_CREATED_AT, chat.getDatetime());
            values.put(KEY_CHAT_MSG, chat.getLastmsg());
            db.update("chats", values, KEY_CHAT + " = ? ", new String[]{chat.getName()});
        } else {
            values.put(KEY_CHAT, chat.getName());
            values.put(KEY_CHAT_MSG, chat.getLastmsg());
            values.put(KEY_CHAT_COND, chat.getCond());
            values.put(KEY_CREATED_AT, chat.getDatetime());
            db.insert("chats", null, values);
        }
    }

    /**
     * Closing here means the next getWritableDatabase or getReadableDatabase call reopens the
     * database.
     */
    public void clearChats(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE  from chatss");
        db.close();
    }

    public void clearGroupMessages(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE  from grpmessages");
        db.close();
    }

    public void clearSingleMessages(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE  from singlechat");
        db.close();
    }
    /*
    Create a ongoing msg
     */
    public long createMSG(MessegE message) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_MSGS_NAME, message.getName());
        values.put(KEY_MSG_COND, message.getCond());
        values.put(KEY_MSG_GRP, message.getGrp());
        values.put(KEY_MSG_MSG, message.getMsg());

        values.put(KEY_CREATED_AT, message.getDatetime());
        return db.insert(TABLE_MSG, null, values);
    }

    // Getting All Chats

    public List<ChatS> getAllChats() {
        List<ChatS> chats = new ArrayList<ChatS>();
        // Newest chats come first. This relies on created_at values sorting in time order.
        String selectQuery = "SELECT  * FROM chats ORDER BY " + KEY_CREATED_AT + " DESC ";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                chats.add(new ChatS(c.getString(c.getColumnIndex(KEY_CHAT)),
                        c.getString(c.getColumnIndex(KEY_CREATED_AT)),
                        c.getString(c.getColumnIndex(KEY_CHAT_MSG)),
                        c.getInt(c.getColumnIndex(KEY_CHAT_COND))));
            } while (c.moveToNext());
        }
        c.close();
        Log.d(TAG, "getAllChats: "+chats.size());
        return chats;
    }

    // Getting All MSGS

    public List<MessegE> getAllMsgfromchat(String chatName) {
        List<MessegE> messages = new ArrayList<MessegE>();
        String selectQuery = "SELECT  * FROM " + TABLE_MSGS + " WHERE "
                + KEY_MSG_GRP + " = ? ORDER BY " + KEY_ID + " DESC";
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{chatName});
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                messages.add(new MessegE(c.getString(c.getColumnIndex(KEY_MSGS_NAME)),
                        c.getString(c.getColumnIndex(KEY_MSG_MSG)),
                        c.getString(c.getColumnIndex(KEY_MSG_GRP)),
                        c.getInt(c.getColumnIndex(KEY_MSG_COND)),
                        c.getString(c.getColumnIndex(KEY_CREATED_AT))));
            } while (c.moveToNext());
        }
        c.close();
        return messages;
    }

    /*
     * Checking chat exists or not
     */
    private boolean Exists(String searchItemName) {
        String searchQuery = "select 1 from chats where " + KEY_CHAT + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(searchQuery, new String[]{searchItemName});
        // Only the row count matters; the "select 1" result column is never read.
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }
    /**
     * If the database is not open, getReadableDatabase opens it first, and then it is closed
     * straight away.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /*
     * Deleting a chat , from database
     */
    public void deleteChat(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        String condition = KEY_CHAT + "=?";
        db.delete("chats", condition, new String[]{name});
        db.delete(TABLE_MSG, KEY_MSG_GRP + "=?", new String[]{name});
    }

    /*
     * Deleting a msg, from database
     */
    public void deleteMsg(String message) {
        SQLiteDatabase db = this.getWritableDatabase();
        String condition = KEY_MSG_MSG + "=?";
        db.delete(TABLE_MSG, condition, new String[]{message});
    }

    /* delete All chats, from database */
    public void deleteallchats() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("chats", null, null);
        db.delete(TABLE_MSG, null, null);
        db.close();
    }

    /**
     * Returns the type of the matching row, or null when no row matches. The scan covers the whole
     * table even after a match.
     */
    public String getChatType(String groupname) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from chatss", null);
        String grpname = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    String ggname = cursor.getString(cursor.getColumnIndex(CHATS_NAME));
                    if (ggname.equals(groupname)) {
                        grpname = cursor.getString(cursor.getColumnIndex(CHATS_TYPE));
                    }
                } catch (NullPointerException e) {

                }

            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        return grpname;
    }

    public String findChatName(String username) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from chatss", null);
        String name = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // holds the matching row's name, or stays null when no row matches
                String rowName = cursor.getString(cursor.getColumnIndex(CHATS_NAME));
                if (rowName.equals(username)) name = rowName;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return name;
    }
    /**
     * When the table is empty, the name is inserted once. Otherwise an insert is attempted for
     * every row whose name differs. The primary key on name lets only the first attempt succeed,
     * and later attempts insert nothing.
     */
    public void saveChatsNoti(String username, String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from chatss", null);
        // The read handle comes from the same helper that insertChatNoti uses and then closes. This
        // cursor keeps being read after those closes.
        if (cursor != null && cursor.moveToFirst()) {

            do {
                String name = cursor.getString(cursor.getColumnIndex(CHATS_NAME));
                if (!name.equals(username)) {

                    try {
                        insertChatNoti(username, type);
                    } catch (SQLiteConstraintException snex) {

                    }
                }
            } while (cursor.moveToNext());
        } else {
            try {
                insertChatNoti(username, type);
            } catch (SQLiteConstraintException snex) {

            }
        }
        cursor.close();
        db.close();
    }
    public ArrayList<ChatMain> getChatsNoti() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<ChatMain> links = new ArrayList<ChatMain>();
        Cursor cursor = db.rawQuery("select * from chatss", null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                links.add(new ChatMain(cursor.getString(cursor.getColumnIndex(CHATS_NAME)),
                        cursor.getString(cursor.getColumnIndex(CHATS_TYPE))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return links;
    }
    /**
     * Inserts one chatss row and closes the database. A duplicate name leaves the table unchanged.
     */
    public void insertChatNoti(String username, String type) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(CHATS_NAME, username);
            values.put(CHATS_TYPE, type);
            db.insert(TABLE_CHAT, null, values);
            db.close();
        } catch (SQLiteConstraintException ex) {
        }
    }
    private static final String CHAT_TIME = "time";
    private static final String CHAT_MESSAGE = "message";

    public void saveMessages(String name, CharSequence message, String time) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(CHATS_NAME, name);
            values.put(CHAT_MESSAGE, String.valueOf(message));
            values.put(CHAT_TIME, time);
            // insert returns the new row id, or -1 if the row could not be written.
            long inserted = db.insert("singlechat", null, values);

            if (inserted == -1){
                Log.d(TAG, "saveMessages: not"+message);
            }else {
                Log.d(TAG, "saveMessages: inserted"+message);
            }
            db.close();

            // The notification and the "msg" broadcast fire whether or not the insert succeeded.
            // Any exception skips both of them silently.
            showNotification();

        } catch (Exception ex) {


        }
    }

    /**
     * This is the same as saveMessages except that it raises no notification. Use it where a save
     * should not alert the user.
     */
    public void saveMessagesQuietly(String name, String message, String time) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(CHATS_NAME, name);
            values.put(CHAT_MESSAGE, message);
            values.put(CHAT_TIME, time);
            db.insert("singlechat", null, values);
            db.close();
        } catch (SQLiteConstraintException ex) {

        }
    }

    public ArrayList<SingleChat> getSingleChatMessages(String name) {
        ArrayList<SingleChat> singleChats = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The name is bound as a parameter, so quotes in a contact name do not break the query.
        Cursor cursor = db.rawQuery("select * from singlechat where name=?", new String[]{String.valueOf(name)});
        Log.d(TAG, "getSingleChatMessages: " + cursor.getCount());
        if (cursor != null && cursor.moveToFirst()) {
            do {
                singleChats.add(new SingleChat(cursor.getString(cursor.getColumnIndex(CHATS_NAME)),
                        cursor.getString(cursor.getColumnIndex(CHAT_MESSAGE))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return singleChats;
    }

    public String timeViewChatGroup(String name, String number , String message) {
        SQLiteDatabase db = this.getReadableDatabase();
        // All three of group name, sender number and message text must match exactly. It returns
        // null if nothing matches.
        String selectQuery = "SELECT * FROM " + "grpmessages WHERE " + "gname=? and "+ "number=?  and " + "message=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name), String.valueOf(number), String.valueOf(message)});
        String time = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Only the first row the cursor returns is used, but the loop still walks to the
                // end. Without ORDER BY, SQLite does not guarantee which matching row comes first.
                if (cursor.isFirst()) {
                    time = cursor.getString(cursor.getColumnIndex(GTIME));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return time;
    }

    public String timeViewChat(String name, String message) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + "singlechat" + " WHERE "
                + "name" + "=? and " + "message"+ "=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name), String.valueOf(message)});
        String time = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.isFirst()) {
                    time = cursor.getString(cursor.getColumnIndex("time"));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return time;
    }

    public String getOneValueSingle(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + "singlechat" + " WHERE "
                + CHATS_NAME + "=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        String lmsg = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The value is taken from the last row the cursor returns, for example the third
                // of three messages from the same name. It returns null when the name has no rows.
                if (cursor.isLast()) {
                    lmsg = cursor.getString(cursor.getColumnIndex(CHAT_MESSAGE));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lmsg;
    }
    public String getTime(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from " + TABLE_SINGLE_CHAT + " where "
                + CHATS_NAME + "=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        String time = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.isLast()) {
                    time = cursor.getString(cursor.getColumnIndex(CHAT_TIME));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return time;
    }
    public ArrayList<testinfClass> names() {
        ArrayList<testinfClass> singleChats = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from singlechat", null);
        Set<String> addedNames = new HashSet<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String name = cursor.getString(cursor.getColumnIndex(CHATS_NAME));
                if (addedNames.add(name)) {
                    singleChats.add(new testinfClass(lastSingleChatName(cursor.getString(cursor.getColumnIndex(CHATS_NAME))),
                            cursor.getString(cursor.getColumnIndex(CHAT_MESSAGE)),
                            cursor.getString(cursor.getColumnIndex(CHAT_TIME))));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return singleChats;
    }
    /**
     * Returns the name column of the last matching row, which is the name passed in, or null if
     * there are no rows.
     */
    public String lastSingleChatName(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from " + TABLE_SINGLE_CHAT + " where "
                + CHATS_NAME + "=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        String lastName = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.isLast()) {
                    lastName = cursor.getString(cursor.getColumnIndex(CHATS_NAME));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lastName;
    }
    public void checkMsg() {
        SQLiteDatabase db = this.getReadableDatabase();
        // The name is fixed, so this only writes rows for that one name to the log.
        Cursor cursor = db.rawQuery("select * from singlechat where name='Testing'", null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String chatName = cursor.getString(cursor.getColumnIndex(CHATS_NAME));
                Log.d(TAG, "\ncheckMsg: "+chatName);

                String message = cursor.getString(cursor.getColumnIndex(CHAT_MESSAGE));
                Log.d(TAG, "\ncheckMsg: "+ message);

                String repeatedMessage = cursor.getString(cursor.getColumnIndex(CHAT_MESSAGE));
                Log.d(TAG, "\ncheckMsg: "+repeatedMessage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    private static final String GNAME = "gname";
    private static final String GNUMBER = "number";
    private static final String GMESSAGE= "message";
    private static final String GTIME = "time";
    private static final String TABLE_GROUP = "grpmessages";
    private static final String TABLE_SINGLE_CHAT = "singlechat";
    /**
     * This is the group equivalent of saveMessages. It notifies after the insert, but only
     * SQLiteConstraintException is caught here.
     */
    public void saveGroupMessage(String gname, String number, String message, String time) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(GNAME, gname);
            values.put(GNUMBER, number);
            values.put(GMESSAGE, message);
            values.put(GTIME, time);
            db.insert(TABLE_GROUP, null, values);
            db.close();

            showNotification();
        } catch (SQLiteConstraintException ex) {

        }

    }
    public String GroupLastMessage(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * from " + "grpmessages where "
                +GNAME + "=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        String lmsg = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if(cursor.isLast()){
                    lmsg = cursor.getString(cursor.getColumnIndex(GMESSAGE));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lmsg;
    }

    public String GroupLastMessageTime(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * from " + "grpmessages where "
                 +GNAME + "=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        String lmsg = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if(cursor.isLast()){
                lmsg = cursor.getString(cursor.getColumnIndex(GTIME));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lmsg;
    }

    public ArrayList<SingleChat> getGroupMessages(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<SingleChat> singleChats = new ArrayList<SingleChat>();
        String selectQuery = "SELECT * from "+"grpmessages where "+ GNAME + " LIKE ?";
        // This is a prefix match, not an equality: "Team" also returns rows for "Team A". A '%' or
        // '_' inside the name acts as a LIKE wildcard.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name) + "%"});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The sender number goes into the first SingleChat field, so each entry pairs
                // sender with text.
                singleChats.add(new SingleChat(cursor.getString(cursor.getColumnIndex(GNUMBER)),
                        cursor.getString(cursor.getColumnIndex(GMESSAGE))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return singleChats;
    }
// copies the database file to the given path
public void backup(String backupDBPath) {

    String currentDBPath = mContext.getDatabasePath(DATABASE_NAME).toString();
    File currentDB = new File(currentDBPath);
    try (FileInputStream fis = new FileInputStream(currentDB);
         OutputStream newFis = new FileOutputStream(backupDBPath)) {
        // The file is copied 1024 bytes at a time. read returns -1 at the end of the stream, which
        // stops the loop.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = fis.read(buffer)) > 0) {
            newFis.write(buffer, 0, length);
        }
        // Flushing and closing come before the success toast. An exception on the way still closes
        // the streams that were opened, and shows the retry toast instead.
        newFis.flush();
        newFis.close();
        fis.close();
        Toast.makeText(mContext, "Backup Completed", Toast.LENGTH_SHORT).show();


    } catch (Exception e) {
        Toast.makeText(mContext, "Unable to backup database. Retry", Toast.LENGTH_SHORT).show();
        e.printStackTrace();
    }
}
    private void showNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // From API 26, notifications need a channel. Creating a channel whose id already
            // exists does not make a second one, so calling this every time is harmless.
            if (Build.VERSION.SDK_INT >= 26) {
                String CHANNEL_ID = "extricks1";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "extricks1",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
                notificationManager.createNotificationChannel(channel);
            }
            // The channel id passed here must match CHANNEL_ID above, or on API 26 and later the
            // notification has no channel.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "extricks1")
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle("WhatsApp Deleted")
                    .setContentText("New messages recieved")
                    .setDefaults(512)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true);
            Intent resultIntent = new Intent(mContext, MainActivity.class);
            // Request code 0 with no flags means every notification reuses the same PendingIntent
            // that opens MainActivity.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, 0);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            // The fixed id 1 replaces any earlier notification, so at most one is shown no matter
            // how many messages are saved.
            notificationManager.notify(1, mBuilder.build());
            // The "msg" broadcast stays inside the app and lets open screens reload after a save.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("msg"));
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "showNotification: "+ex.getMessage());
        }
    }
}
