/*
 * Robolectric tests of app start-up with storage mounted. Each seeds the database or the "Whats
 * Deleted" folder, starts MainActivity, and lets the main looper run so the lists fill. It then
 * reads the rows back through the static helpers, which MediaTest also imports. One test grants
 * storage first and expects no permission request. The other starts without storage, expects the
 * request, then grants it and replays the answer. It checks that the media list is rebuilt and
 * that both alarm receivers are scheduled.
 */
package com.teltezo.viewdeletedmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Set before every test, so each one starts with storage reported as mounted.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Writes size zero bytes straight into "Whats Deleted", creating the folder if needed, and
     * returns the file so that a caller can change its time or check that it still exists.
     */
    static File savedFile(String name, int size) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "Whats Deleted");
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    static MainActivity start() {
        // setup() takes the activity through create, start and resume; idle() then runs the work
        // posted to the main looper before any row is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static View row(MainActivity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so asking
        // for such a position throws here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int drawableOf(View row, int id) {
        // getCreatedFromResId returns the resource id the drawable was loaded from, which can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsSavedChatsAndMedia() throws IOException {
        // Granted before start, so no request should be made; the last assertion checks this.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS);
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.saveChatsNoti("Alice", "single");
        db.saveMessages("Alice", "See you at eight", "2026-12-01 10:20:30 123");
        db.saveChatsNoti("Team", "group");
        db.saveGroupMessage("Team", "Bob", "Lunch?", "2026-12-02 11:00:00 000");
        // 2048 bytes is expected to show as "Size:  2 KB", with two spaces.
        savedFile("photo.jpg", 2048);

        MainActivity activity = start();

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Chats", pager.getAdapter().getPageTitle(0));
        assertEquals("Media", pager.getAdapter().getPageTitle(1));
        // Rows are expected in the order the chats were saved; the time column shows only the date
        // part of the stored time stamp.
        View alice = row(activity, R.id.recyclerView, 0);
        assertEquals("Alice", text(alice, R.id.contact_name));
        assertEquals("See you at eight", text(alice, R.id.contact_last_message));
        assertEquals("2026-12-01", text(alice, R.id.contact_time));
        // A single chat gets the default avatar, and a group chat gets the group avatar.
        assertEquals(R.drawable.default_avatar, drawableOf(alice, R.id.contact_image));
        View team = row(activity, R.id.recyclerView, 1);
        assertEquals("Team", text(team, R.id.contact_name));
        assertEquals("Lunch?", text(team, R.id.contact_last_message));
        assertEquals("2026-12-02", text(team, R.id.contact_time));
        assertEquals(R.drawable.group_avatar, drawableOf(team, R.id.contact_image));
        View photo = row(activity, R.id.recyclerVieww, 0);
        assertEquals("photo.jpg", text(photo, R.id.media_txt));
        assertEquals("Size:  2 KB", text(photo, R.id.media_size));
        // Null means the activity made no permission request.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void asksForStorageAndTheGrantRebuildsTheMediaList() throws IOException {
        // Nothing is granted here, so start-up must ask, and the media list stays empty.
        MainActivity activity = start();
        assertEquals(mediafragment.REQUEST_PERMISSION_KEY, shadowOf(activity).getLastRequestedPermission().requestCode);
        RecyclerView media = activity.findViewById(R.id.recyclerVieww);
        assertEquals(0, media.getAdapter().getItemCount());

        // The file exists before the grant, but it is expected in the list only after the answer
        // is replayed.
        savedFile("voice.aac", 100);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.PERMISSIONS);
        // Sent to the activity, which forwards it to the media page.
        activity.onRequestPermissionsResult(mediafragment.REQUEST_PERMISSION_KEY, MainActivity.PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, media.getAdapter().getItemCount());
        assertEquals("voice.aac", text(row(activity, R.id.recyclerVieww, 0), R.id.media_txt));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        List<String> receivers = new ArrayList<>();
        // Collects the target class of each scheduled alarm; only the presence of both receivers
        // is checked, not the times.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(receivers.contains(deleteAlarmReceiver.class.getName()));
        assertTrue(receivers.contains(autostart.class.getName()));
    }
}
