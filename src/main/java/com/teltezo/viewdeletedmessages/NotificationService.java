package com.teltezo.viewdeletedmessages;

import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's service. As a notification listener it saves each message that a WhatsApp
 * notification brings. While it runs it watches WhatsApp's media folders: each file that appears
 * is copied into "Whats Deleted/.cache", and when WhatsApp deletes the file its copy moves into
 * "Whats Deleted" and a "med" broadcast tells the Media page.
 */
public class NotificationService extends NotificationListenerService {
    private static final String TAG = "NotificationService";
    private static final String WHATSAPP = "com.whatsapp";
    /**
     * Held here so that the observers are not collected while they watch.
     */
    private final List<FileObserver> observers = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Watching also starts here, because the system binds a notification listener without
        // necessarily calling onStartCommand.
        watchMedia();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start watches afresh. watchMedia first drops the old observers, so repeated starts
        // do not stack them.
        watchMedia();
        // This asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopWatching();
        super.onDestroy();
    }

    /**
     * A single chat is titled with the contact's name; a group message "Group: Sender", or
     * "Group (3 messages): Sender". WhatsApp posts a conversation again when more messages come,
     * so a message that the chat already holds is not saved twice.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        // Only WhatsApp's notifications count, and its group summaries are passed over.
        if (!WHATSAPP.equals(sbn.getPackageName()) || (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
            return;
        }
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        // Without both a title and a text there is no chat or message to save.
        if (title == null || text == null) {
            return;
        }
        String name = title.toString();
        String message = text.toString();
        // The fields run from largest to smallest with fixed widths, so these times sort as text.
        // The milliseconds part keeps messages in the same second apart.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.getDefault()).format(new Date());
        DBHelper db = new DBHelper(this);
        // lastIndexOf puts any earlier ": " into the group part and takes only what follows the
        // last one as the sender.
        int colon = name.lastIndexOf(": ");
        if (colon < 0) {
            // The time lookup doubles as the duplicate test: text already saved in this chat
            // returns a time and is not saved again. Two equal texts in one chat keep only the
            // first.
            if (db.timeViewChat(name, message) == null) {
                db.saveChatsNoti(name, "single");
                db.saveMessages(name, message, time);
            }
        } else {
            // "Group (3 messages): Sender" gives "Group", and "(1 message)" is stripped the same
            // way.
            String group = name.substring(0, colon).replaceFirst(" \\(\\d+ messages?\\)$", "");
            String sender = name.substring(colon + 2);
            if (db.timeViewChatGroup(group, sender, message) == null) {
                db.saveChatsNoti(group, "group");
                db.saveGroupMessage(group, sender, message, time);
            }
        }
    }

    /**
     * Watches each folder under WhatsApp/Media and their sub-folders, as they are now.
     */
    private void watchMedia() {
        stopWatching();
        watchFolders(new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media").listFiles());
    }

    private void watchFolders(File[] files) {
        // listFiles gives null for a missing or unreadable folder.
        if (files == null) {
            return;
        }
        for (File folder : files) {
            if (folder.isDirectory()) {
                // FileObserver does not watch sub-folders, so each one gets its own observer.
                FileObserver observer = new MediaObserver(folder);
                observer.startWatching();
                observers.add(observer);
                watchFolders(folder.listFiles());
            }
        }
    }

    private void stopWatching() {
        for (FileObserver observer : observers) {
            observer.stopWatching();
        }
        observers.clear();
    }

    private class MediaObserver extends FileObserver {
        private final File folder;

        MediaObserver(File folder) {
            // CLOSE_WRITE catches a file written in place and MOVED_TO one moved in already
            // finished. A later event copies the file again and overwrites the earlier copy.
            super(folder.getPath(), CREATE | CLOSE_WRITE | MOVED_TO | DELETE);
            this.folder = folder;
        }

        @Override
        public void onEvent(int event, String path) {
            // path is null for events on the watched folder itself.
            if (path == null) {
                return;
            }
            // Every folder shares one cache keyed by file name only, so files with the same name
            // in different folders share a copy.
            File cache = new File(Environment.getExternalStorageDirectory(), "Whats Deleted/.cache");
            File copy = new File(cache, path);
            if ((event & DELETE) != 0) {
                // Only a file with a cached copy is restored, and the broadcast goes out only when
                // the move succeeds.
                if (copy.renameTo(new File(cache.getParentFile(), path))) {
                    LocalBroadcastManager.getInstance(NotificationService.this).sendBroadcast(new Intent("med"));
                }
            } else if ((event & (CREATE | CLOSE_WRITE | MOVED_TO)) != 0 && new File(folder, path).isFile()) {
                // The cache may have been removed since the last copy. mkdirs does nothing when it
                // exists.
                cache.mkdirs();
                copyFile(new File(folder, path), copy);
            }
        }
    }

    private static void copyFile(File source, File target) {
        // An IOException is logged and swallowed, so the observer keeps running. A partly written
        // target may remain.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            Log.d(TAG, "copyFile: " + e.getMessage());
        }
    }
}
