/*
 * Robolectric tests of DBHelper's table calls. Each test writes rows through the helper and reads
 * them back, covering the chats and messages tables, the notification tables and their clear
 * calls, the names listing, and the backup copy. The backup test checks its result through the
 * latest toast text.
 */
package com.teltezo.viewdeletedmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own helper.
     */
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    @Test
    public void createChatKeepsOneRowPerNameWithItsNewestMessage() {
        db.createCHAT(new ChatS("Ann", "2026-12-01 10:00:00 000", "hi", 1));
        db.createCHAT(new ChatS("Ben", "2026-12-01 12:00:00 000", "yo", 2));
        // Saving the same name again keeps a single row: the datetime and last message become the
        // new ones, but cond stays 1 from the first save, not 7.
        db.createCHAT(new ChatS("Ann", "2026-12-02 09:30:00 000", "bye", 7));

        List<ChatS> chats = db.getAllChats();
        assertEquals(2, chats.size());
        ChatS ann = chats.get(0);
        assertEquals("Ann", ann.getName());
        assertEquals("2026-12-02 09:30:00 000", ann.getDatetime());
        assertEquals("bye", ann.getLastmsg());
        assertEquals(1, ann.getCond());
        assertEquals("Ben", chats.get(1).getName());
    }

    @Test
    public void messagesAreListedAndDeletedWithTheirChats() {
        db.createCHAT(new ChatS("Ann", "2026-12-01 10:00:00 000", "two", 0));
        db.createCHAT(new ChatS("Ben", "2026-12-01 11:00:00 000", "three", 0));
        // Messages are tied to a chat through grp; the chat's list is expected newest first, so
        // "two" comes before "one".
        db.createMSG(new MessegE("Ann", "one", "Ann", 0, "2026-12-01 09:00:00 000"));
        db.createMSG(new MessegE("Ann", "two", "Ann", 0, "2026-12-01 10:00:00 000"));
        db.createMSG(new MessegE("Ben", "three", "Ben", 0, "2026-12-01 11:00:00 000"));

        List<MessegE> ann = db.getAllMsgfromchat("Ann");
        assertEquals(2, ann.size());
        assertEquals("two", ann.get(0).getMsg());
        assertEquals("2026-12-01 10:00:00 000", ann.get(0).getDatetime());

        // Deletes by message text; then deleting a chat takes its messages with it, and
        // deleteallchats empties every chat's messages too.
        db.deleteMsg("one");
        assertEquals(1, db.getAllMsgfromchat("Ann").size());
        db.deleteChat("Ann");
        assertEquals(0, db.getAllMsgfromchat("Ann").size());
        assertEquals(1, db.getAllChats().size());
        db.deleteallchats();
        assertEquals(0, db.getAllChats().size());
        assertEquals(0, db.getAllMsgfromchat("Ben").size());
    }

    @Test
    public void clearCallsEmptyTheirTables() {
        db.saveChatsNoti("Ann", "single");
        db.saveMessages("Ann", "hi", "2026-12-01 10:00:00 000");
        db.saveGroupMessage("Team", "Bob", "yo", "2026-12-01 10:00:00 000");

        // Each clear call empties its own table, so all three are needed to empty chats, single
        // messages and group messages.
        db.clearChats();
        db.clearSingleMessages();
        db.clearGroupMessages();

        assertEquals(0, db.getChatsNoti().size());
        assertEquals(0, db.getSingleChatMessages("Ann").size());
        assertEquals(0, db.getGroupMessages("Team").size());
    }

    @Test
    public void namesListsEachContactOnce() {
        db.saveMessages("Ann", "hi", "2026-12-01 10:00:00 000");
        db.saveMessages("Ben", "yo", "2026-12-01 10:01:00 000");
        // Three saves from two contacts should list two names, one for each contact.
        db.saveMessages("Ann", "bye", "2026-12-01 10:02:00 000");

        assertEquals(2, db.names().size());
    }

    @Test
    public void backupWritesACopyOrSaysRetry() throws Exception {
        db.createCHAT(new ChatS("Ann", "2026-12-01 10:00:00 000", "hi", 0));
        // Closed before the copy; the copy is then opened read-only and must hold the one chats
        // row.
        db.closeDB();
        File copy = File.createTempFile("backup", ".db");

        db.backup(copy.getPath());
        assertEquals("Backup Completed", ShadowToast.getTextOfLatestToast());
        SQLiteDatabase opened = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(opened, "chats"));
        opened.close();

        // A path under a regular file cannot be created, so backup must fail and show the retry
        // toast.
        db.backup(new File(copy, "inside-a-file.db").getPath());
        assertEquals("Unable to backup database. Retry", ShadowToast.getTextOfLatestToast());
        assertTrue(copy.delete());
    }
}
