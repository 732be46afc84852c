/*
 * Robolectric tests of the Media page and of the code that fills "Whats Deleted". They cover
 * opening and sharing a file through the file provider, refreshing on a "med" broadcast, and
 * selecting rows with long presses then deleting them. They also run NotificationService against
 * real folders, waiting on disk because its observers report from their own thread. The last test
 * calls the delete alarm's receiver directly. Before each test, storage is mounted and the storage
 * pair is granted, so MainActivity does not ask and the media list is filled at start.
 */
package com.teltezo.viewdeletedmessages;

import static com.teltezo.viewdeletedmessages.AppStartTest.row;
import static com.teltezo.viewdeletedmessages.AppStartTest.savedFile;
import static com.teltezo.viewdeletedmessages.AppStartTest.start;
import static com.teltezo.viewdeletedmessages.AppStartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(MainActivity.PERMISSIONS);
    }

    @Test
    public void aTapOpensTheFileAndTheShareButtonSharesIt() throws IOException {
        savedFile("photo.jpg", 10);
        MainActivity activity = start();
        View photo = row(activity, R.id.recyclerVieww, 0);
        // The expected content URI uses the file provider's "external" root, with the folder's
        // space escaped as %20.
        Uri uri = Uri.parse("content://com.teltezo.viewdeletedmessages.fileprovider/external/Whats%20Deleted/photo.jpg");

        photo.findViewById(R.id.medi_click).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        assertEquals("image/*", view.getType());

        photo.findViewById(R.id.share_b).performClick();
        assertShared(shadowOf(activity).getNextStartedActivity(), uri);
        // Index 1 of the fragment list is the media page, the second page the pager added; its
        // share callback must build the same chooser as the share button.
        mediafragment media = (mediafragment) activity.getSupportFragmentManager().getFragments().get(1);
        media.onShareclick(0);
        assertShared(shadowOf(activity).getNextStartedActivity(), uri);

        savedFile("sticker.webp", 10);
        savedFile("notes", 10);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("med"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerVieww)).getAdapter().getItemCount());
        // Checks each row by its shown name, so the test does not depend on the order of the rows.
        for (int position = 0; position < 3; position++) {
            View file = row(activity, R.id.recyclerVieww, position);
            String name = text(file, R.id.media_txt);
            file.findViewById(R.id.medi_click).performClick();
            view = shadowOf(activity).getNextStartedActivity();
            assertEquals(name, view.getData().getLastPathSegment());
            assertEquals(name.equals("notes") ? "*/*" : "image/*", view.getType());
        }
    }

    private void assertShared(Intent chooser, Uri uri) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.sharing), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void longPressesSelectRowsAndDeleteRemovesTheirFiles() throws IOException {
        File first = savedFile("first.pdf", 10);
        File second = savedFile("second.mp4", 10);
        File kept = savedFile("kept.aac", 10);
        // Modification times are set one and two minutes before the first file. With the list
        // expected newest first, rows 0 and 1 are first and second, and kept is last.
        second.setLastModified(first.lastModified() - 60000);
        kept.setLastModified(first.lastModified() - 120000);
        MainActivity activity = start();

        // A long press starts the action mode, whose title counts the selected rows: one after the
        // first press, two after the second.
        row(activity, R.id.recyclerVieww, 0).findViewById(R.id.medi_click).performLongClick();
        assertEquals("1", mediafragment.actionMode.getTitle());
        row(activity, R.id.recyclerVieww, 1).findViewById(R.id.medi_click).performLongClick();
        assertEquals("2", mediafragment.actionMode.getTitle());
        // The delete item must remove the selected files from disk and from the list, leaving only
        // the unselected row.
        mediafragment.actionMode.getMenu().performIdentifierAction(R.id.item_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView media = activity.findViewById(R.id.recyclerVieww);
        assertEquals(1, media.getAdapter().getItemCount());
        assertEquals("kept.aac", text(row(activity, R.id.recyclerVieww, 0), R.id.media_txt));
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void aFileThatWhatsAppDeletesMovesIntoWhatsDeleted() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File images = new File(root, "WhatsApp/Media/WhatsApp Images");
        File voiceNotes = new File(root, "WhatsApp/Media/WhatsApp Voice Notes/202650");
        // The folders exist before the service is created, because it watches only folders present
        // when it starts. The nested voice-notes folder checks that sub-folders are watched too.
        images.mkdirs();
        voiceNotes.mkdirs();
        MainActivity activity = start();
        final int[] med = {0};
        // Counts the "med" broadcasts the service sends, one for each copy it moves.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                med[0]++;
            }
        }, new IntentFilter("med"));
        // create() runs onCreate, which starts the folder observers.
        Robolectric.buildService(NotificationService.class).create();

        File photo = arrive(images, "IMG-1.jpg");
        File note = arrive(voiceNotes, "PTT-1.opus");
        // Three files are moved in, and each must get a copy in ".cache"; the second image is
        // never deleted, so its copy must not reach "Whats Deleted".
        arrive(images, "IMG-2.jpg");
        File cache = new File(root, "Whats Deleted/.cache");
        // The observers copy files on their own thread, so the test polls the disk instead of
        // running the looper.
        waitFor(new File(cache, "IMG-1.jpg"), new File(cache, "PTT-1.opus"), new File(cache, "IMG-2.jpg"));
        assertTrue(photo.delete());
        assertTrue(note.delete());
        // Each deletion must move that file's copy out of ".cache" into "Whats Deleted".
        waitFor(new File(root, "Whats Deleted/IMG-1.jpg"), new File(root, "Whats Deleted/PTT-1.opus"));
        // Runs the main looper so the two broadcasts reach the counter and the media page before
        // the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // 5 bytes is the size arrive writes, so the copy holds the whole file.
        assertEquals(5, new File(root, "Whats Deleted/IMG-1.jpg").length());
        assertFalse(new File(root, "Whats Deleted/IMG-2.jpg").exists());
        assertEquals(2, med[0]);
        RecyclerView media = activity.findViewById(R.id.recyclerVieww);
        // Two rows are expected, one for each file WhatsApp deleted; the undeleted image's copy
        // stays hidden in ".cache".
        assertEquals(2, media.getAdapter().getItemCount());
    }

    /** Plays WhatsApp's part: a finished download is moved into its media folder. */
    private static File arrive(File folder, String name) throws IOException {
        // Written at the storage root, which is not watched, so the move into the folder gives one
        // MOVED_TO event for a file whose content is already complete.
        File download = new File(Environment.getExternalStorageDirectory(), name + ".part");
        try (FileOutputStream out = new FileOutputStream(download)) {
            out.write(new byte[5]);
        }
        File file = new File(folder, name);
        assertTrue(download.renameTo(file));
        return file;
    }

    private static void waitFor(File... files) throws InterruptedException {
        // Up to 100 checks 50 ms apart, which gives the 5 s named in the failure message.
        for (int i = 0; i < 100; i++) {
            boolean all = true;
            for (File file : files) {
                all &= file.exists();
            }
            if (all) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not there after 5 s");
    }

    @Test
    public void theDeleteAlarmRemovesCacheCopiesOlderThanAnHour() throws IOException {
        File cache = new File(Environment.getExternalStorageDirectory(), "Whats Deleted/.cache");
        cache.mkdirs();
        File old = new File(cache, "old.jpg");
        File recent = new File(cache, "recent.jpg");
        assertTrue(old.createNewFile() && recent.createNewFile());
        File saved = savedFile("saved.jpg", 1);
        long now = System.currentTimeMillis();
        // At 61 minutes the old copy is past the one-hour MAX_AGE, and at 59 minutes the recent
        // one is not. The saved file is five hours old but sits outside ".cache", so it must stay.
        old.setLastModified(now - 61 * 60 * 1000L);
        recent.setLastModified(now - 59 * 60 * 1000L);
        saved.setLastModified(now - 5 * 60 * 60 * 1000L);

        // Called directly, without scheduling an alarm; the intent's contents are not read.
        new deleteAlarmReceiver().onReceive(app, new Intent());

        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertTrue(saved.exists());
    }
}
