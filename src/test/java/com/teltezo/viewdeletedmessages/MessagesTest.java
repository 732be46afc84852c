/*
 * Robolectric tests that feed NotificationService hand-built posted notifications and then check,
 * through DBHelper, the screens and a broadcast counter, what was stored and shown. setUp marks
 * storage mounted, grants MainActivity.PERMISSIONS and counts local "msg" broadcasts in
 * msgBroadcasts. The screen tests reuse the AppStartTest helpers start, row, text and drawableOf,
 * and openChat turns a row click into a running ViewChatACtivity. After each post or UI change the
 * main looper is idled, so queued work has run before anything is asserted.
 */
package com.teltezo.viewdeletedmessages;

import static com.teltezo.viewdeletedmessages.AppStartTest.drawableOf;
import static com.teltezo.viewdeletedmessages.AppStartTest.row;
import static com.teltezo.viewdeletedmessages.AppStartTest.start;
import static com.teltezo.viewdeletedmessages.AppStartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Robolectric's application context; each test builds its own DBHelper and system services
     * from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Raised by the receiver registered in setUp; JUnit 4 makes a new instance for each test, so
     * every test starts counting from zero.
     */
    private int msgBroadcasts;

    @Before
    public void setUp() {
        // Storage is reported as mounted and the permissions are granted before any code under
        // test runs, so that code sees both as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS);
        // Counts each local broadcast with action "msg"; tests compare this count with the number
        // of posts they expect to be stored.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                msgBroadcasts++;
            }
        }, new IntentFilter("msg"));
    }

    /** Plays WhatsApp's part: a notification posted as it posts one. */
    private static void post(String pkg, String title, String text, int flags) {
        // Only the title, the text and the flags are set on this otherwise empty notification.
        Notification notification = new Notification();
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
        // OR-ing lets a caller add FLAG_GROUP_SUMMARY, while passing 0 leaves the default flags as
        // they are.
        notification.flags |= flags;
        // A fresh service is built and created for every post.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // The package is passed as both package and op package, with id 1, no tag, no original
        // user handle and the current time as post time.
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis()));
        // Runs whatever the service queued on the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void singleAndGroupMessagesAreSavedAndNotified() {
        post("com.whatsapp", "Alice", "Hello", 0);
        // A title such as "Team (2 messages): Bob" is expected to split into group "Team" and
        // sender "Bob", with the count suffix dropped.
        post("com.whatsapp", "Team (2 messages): Bob", "Hi all", 0);

        DBHelper db = new DBHelper(app);
        List<ChatMain> chats = db.getChatsNoti();
        assertEquals(2, chats.size());
        assertEquals("Alice", chats.get(0).getChat());
        assertEquals("single", chats.get(0).getType());
        assertEquals("Team", chats.get(1).getChat());
        assertEquals("group", chats.get(1).getType());
        assertEquals("Hello", db.getSingleChatMessages("Alice").get(0).getMessage());
        assertEquals("Bob", db.getGroupMessages("Team").get(0).getName());
        // Stored times must match a four-digit year, then month and day, then hours, minutes and
        // seconds, then three more digits.
        assertTrue(db.timeViewChat("Alice", "Hello").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\d{3}"));
        assertTrue(db.timeViewChatGroup("Team", "Bob", "Hi all").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\d{3}"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is expected to raise its own notification with id 1 and the asserted title.
        assertEquals("WhatsApp Deleted", shadowOf(shadowOf(manager).getNotification(1)).getContentTitle());
        // Two new messages give two broadcasts, one each.
        assertEquals(2, msgBroadcasts);
    }

    @Test
    public void repostsOtherAppsSummariesAndEmptyPostsSaveNothing() {
        post("com.whatsapp", "Alice", "Hello", 0);
        post("com.whatsapp", "Team: Bob", "Hi all", 0);
        // An exact repeat of the first post; only one message may be stored for this chat.
        post("com.whatsapp", "Alice", "Hello", 0);
        // With the count suffix removed this is the same group, sender and text as the earlier
        // group post, so it must count as a repeat.
        post("com.whatsapp", "Team (2 messages): Bob", "Hi all", 0);
        // A post from another package, a group summary and a post with null text are each expected
        // to store nothing.
        post("com.other.app", "Carol", "Not WhatsApp", 0);
        post("com.whatsapp", "WhatsApp", "3 messages from 2 chats", Notification.FLAG_GROUP_SUMMARY);
        post("com.whatsapp", "Dave", null, 0);

        DBHelper db = new DBHelper(app);
        assertEquals(2, db.getChatsNoti().size());
        assertEquals(1, db.getSingleChatMessages("Alice").size());
        assertEquals(1, db.getGroupMessages("Team").size());
        // Only the two first-time messages raise a broadcast.
        assertEquals(2, msgBroadcasts);
    }

    @Test
    public void chatsPageShowsANewContactWhileOpen() {
        MainActivity activity = start();
        // Posting after the activity has started checks that the chat list updates without a
        // restart.
        post("com.whatsapp", "Erin", "Are you there?", 0);

        RecyclerView chats = activity.findViewById(R.id.recyclerView);
        assertEquals(1, chats.getAdapter().getItemCount());
        assertEquals("Erin", text(row(activity, R.id.recyclerView, 0), R.id.contact_name));
        assertEquals("Are you there?", text(row(activity, R.id.recyclerView, 0), R.id.contact_last_message));
    }

    @Test
    public void tappingAChatOpensItsMessagesWithTheirTimes() {
        DBHelper db = new DBHelper(app);
        // Rows are written straight through DBHelper before start(), and the test relies on the
        // single chat at position 0 and the group at 1, in save order.
        db.saveChatsNoti("Alice", "single");
        db.saveMessages("Alice", "First", "2026-12-01 10:00:00 000");
        db.saveMessages("Alice", "Second", "2026-12-01 10:05:00 000");
        db.saveChatsNoti("Team", "group");
        db.saveGroupMessage("Team", "Bob", "Lunch?", "2026-12-02 11:00:00 000");
        MainActivity activity = start();

        ListView single = openChat(activity, 0, "single", "Alice");
        assertEquals(2, single.getCount());
        // The later message is at index 1, so messages are expected oldest first.
        assertEquals("Second", text(single.getChildAt(1), R.id.message_text));
        assertEquals("2026-12-01 10:05:00 000", text(single.getChildAt(1), R.id.message_time));

        ListView group = openChat(activity, 1, "group", "Team");
        assertEquals(1, group.getCount());
        assertEquals("Bob", text(group.getChildAt(0), R.id.message_sender));
        assertEquals("Lunch?", text(group.getChildAt(0), R.id.message_text));
        assertEquals("2026-12-02 11:00:00 000", text(group.getChildAt(0), R.id.message_time));
    }

    private static ListView openChat(MainActivity activity, int position, String type, String name) {
        // Robolectric records activity starts instead of running them, so the intent is checked
        // and then used to build the chat screen by hand.
        row(activity, R.id.recyclerView, position).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewChatACtivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("type"));
        assertEquals(name, intent.getStringExtra("value"));
        ViewChatACtivity chat = Robolectric.buildActivity(ViewChatACtivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The chat screen is expected to use the chat name as its title.
        assertEquals(name, chat.getTitle());
        return chat.findViewById(R.id.messages);
    }

    @Test
    public void chatAdapterRowsReportTheirCurrentPositionAndDropTheCheckWhenUnselected() {
        MainActivity activity = start();
        RecyclerView chats = activity.findViewById(R.id.recyclerView);
        final List<Integer> longClicked = new ArrayList<>();
        List<ChatS> list = new ArrayList<>();
        list.add(new ChatS("Ann", "2026-12-01 10:00:00 000", "hi", 0));
        chatAdapter adapter = new chatAdapter(list, activity, chats, new chatAdapter.ClickAdapterListener() {
            public void onRowClicked(int position) {
            }

            public void onRowLongClicked(int position) {
                longClicked.add(position);
            }
        });
        chats.setAdapter(adapter);
        // Without an item animator the inserted row settles as soon as the looper idles, so view
        // positions match adapter positions.
        chats.setItemAnimator(null);
        shadowOf(Looper.getMainLooper()).idle();
        // Inserting at 0 moves the first chat to position 1; its long-click must then report 1,
        // its current position, not the 0 it was bound at.
        adapter.add(0, new ChatS("Ben", "2026-12-01 11:00:00 000", "yo", 0));
        shadowOf(Looper.getMainLooper()).idle();
        row(activity, R.id.recyclerView, 1).performLongClick();
        assertEquals(Arrays.asList(1), longClicked);

        // The shared static chatfragment.actionMode is given a live, do-nothing mode before
        // selecting, and is set back to null afterwards so no later test sees it.
        chatfragment.actionMode = activity.startSupportActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        adapter.toggleSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // A selected row shows the check icon in place of its avatar.
        assertEquals(R.drawable.ic_check_circle_black_24dp, drawableOf(row(activity, R.id.recyclerView, 1), R.id.pic));
        // The second toggle unselects the row; once the mode has ended and been cleared, the row
        // must show the default avatar again.
        adapter.toggleSelection(1);
        chatfragment.actionMode.finish();
        chatfragment.actionMode = null;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.default_avatar, drawableOf(row(activity, R.id.recyclerView, 1), R.id.pic));
    }

    @Test
    public void autostartStartsTheServiceAgain() {
        // onReceive is called directly with action "RestartService", and the receiver is expected
        // to start NotificationService, which Robolectric records rather than runs.
        new autostart().onReceive(app, new Intent("RestartService"));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
    }
}
