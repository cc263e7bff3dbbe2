/*
 * Writes chat threads and users through ChatThread's static helpers into a FirebaseFirestore
 * instance and reads the documents back to check the stored fields. Users live under USERS and
 * threads under THREADS, keyed by uid and by thread id. A user's threads field maps a voyage id to
 * a map from thread id to a number. Writes that complete asynchronously are awaited by idling the
 * main looper before reading.
 */
package com.velbevik.view.fragment.chat.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.velbevik.view.fragment.filter.MessageFilter;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The group chat's threads and read markers, written and read back through the document store. */
@RunWith(RobolectricTestRunner.class)
public class ChatThreadTest {

    private static final String USERS = "apps/buenos_aires_buenos_aires/users";
    private static final String THREADS = "apps/buenos_aires_buenos_aires/threads";

    /**
     * A minimal user document holding only its uid; tests add fields to the returned map.
     */
    private static Map<String, Object> user(String uid) {
        final Map<String, Object> data = new HashMap<>();
        data.put("uid", uid);
        return data;
    }

    @Test
    public void createdThreadIsStoredAndRegisteredUnderBothUsers() throws Exception {
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection(USERS).document("ann").set(user("ann"));
        db.collection(USERS).document("bob").set(user("bob"));
        // One-slot array, so the anonymous listener can hand its task back out of the callback.
        final Task<?>[] added = new Task<?>[1];
        ChatThread.createChatThread(new ChatThread("", new Date(), "v7", "Ann and Bob", false, null), "ann", "bob", db,
                new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(Task<DocumentReference> task) {
                        added[0] = task;
                    }
                });
        // Runs the main looper's queued work so the batch completes and the listener fires before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("listener called once the batch is done", added[0]);
        final String threadID = ((DocumentReference) added[0].getResult()).getId();
        final ChatThread stored = db.document(THREADS + "/" + threadID).get().getResult().toObject(ChatThread.class);
        assertEquals("Ann and Bob", stored.displayName);
        assertEquals("v7", stored.voyageID);
        for (String uid : new String[]{"ann", "bob"}) {
            final User user = db.collection(USERS).document(uid).get().getResult().toObject(User.class);
            // Both participants get the new thread id under voyage v7 with the value 1; it is read
            // as a Number because the store returns whole numbers as Long.
            assertEquals(1, ((Number) user.threads.get("v7").get(threadID)).intValue());
        }
    }

    @Test
    public void threadWithUnknownUsersIsStoredButListenerStillCalled() {
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        final boolean[] called = new boolean[1];
        ChatThread.createChatThread(new ChatThread("", new Date(), "v8", "Solo", false, null), "nobody1", "nobody2", db,
                new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(Task<DocumentReference> task) {
                        called[0] = task.isSuccessful();
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(called[0]);
        // The users were never created, and storing the thread does not create them.
        assertFalse(db.collection(USERS).document("nobody1").get().getResult().exists());
    }

    @Test
    public void lastMessageAndReadMarkersAreUpdatedPerUser() {
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Date(0) sets lastUpdated to the epoch, so the later check that it is above 0 proves the
        // update rewrote it.
        db.collection(THREADS).document("t1").set(new ChatThread("", new Date(0), "v9", "T", false, null));

        ChatThread.updateLastCreatedMessage("m1", "ann", "t1", db);
        DocumentSnapshot thread = db.document(THREADS + "/t1").get().getResult();
        assertEquals("m1", thread.getString("lastCreatedMessage"));
        // The sender's own read marker moves to the message it sent.
        assertEquals("m1", thread.getString("users.ann.lastReadMessage"));
        assertTrue(((Date) thread.get("lastUpdated")).getTime() > 0);

        final MessageFilter read = new MessageFilter();
        read.id = "m2";
        // The filter's id, m2, becomes bob's read marker.
        ChatThread.updateReadStatus("t1", "bob", read, db);
        thread = db.document(THREADS + "/t1").get().getResult();
        assertEquals("bob's marker moves, the last message stays", "m1", thread.getString("lastCreatedMessage"));
        assertEquals("m2", thread.getString("users.bob.lastReadMessage"));
        assertEquals("m1", thread.getString("users.ann.lastReadMessage"));
    }

    @Test
    public void aTourLeaderRoleStoredAsADecimalNumberIsRead() {
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        final Map<String, Object> data = user("lea");
        // The role is stored as the double 2.0 in the thread map keyed by the voyage's own id, and
        // isTourLeader must still read it.
        data.put("threads", Collections.singletonMap("v3", Collections.singletonMap("v3", (Object) 2.0)));
        db.collection(USERS).document("lea").set(data);
        final User lea = db.collection(USERS).document("lea").get().getResult().toObject(User.class);
        assertTrue(lea.isTourLeader("v3"));
    }
}
