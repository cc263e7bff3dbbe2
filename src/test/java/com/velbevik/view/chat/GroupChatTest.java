/*
 * Runs the voyage menu's chat path end to end against Firebase Auth and Firestore. The first
 * handleMenuItem call only signs in. The test then writes two chat users, and a second call opens
 * the traveller list; the users must exist before that second call so it can list them. Send with
 * an empty field must write no thread. A typed message must appear, and after the thread is left
 * and reopened it must be read back as the single MessageFilter carrying the sender's full name.
 */
package com.velbevik.view.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;
import com.velbevik.model.travel.VoyageMenuItem;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.datepicker.MapLauncher;
import com.velbevik.view.fragment.filter.MessageFilter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The voyage menu's group chat signs the traveller in to the chat with the token that the
 * server issues, then lists the voyage's travellers (ThreadInfoDialog); a message written to one
 * creates the thread and is read back in it. An empty message sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GroupChatTest {
    /**
     * Firestore collection with one document per chat user, keyed by uid; the threads collection
     * checked below sits under the same app path.
     */
    private static final String USERS = "apps/buenos_aires_buenos_aires/users";

    /** A chat user as the agency's server keeps it: threads.{voyage}.{voyage} is the role (2 = tour leader). */
    private static Map<String, Object> chatUser(String uid, String first, String last, int role) {
        // The map carries the fields the chat screens are driven by here: uid, first and last
        // name, and the nested threads map.
        Map<String, Object> user = new HashMap<>();
        user.put("uid", uid);
        user.put("firstName", first);
        user.put("lastName", last);
        String voyage = String.valueOf(VoyageFixture.VOYAGE_ID);
        // Casting role to Object makes the inner singleton map, and the HashMap copied from it,
        // typed Map<String, Object> as the user map needs.
        user.put("threads", Collections.singletonMap(voyage, new HashMap<>(Collections.singletonMap(voyage, (Object) role))));
        return user;
    }

    @Test
    public void aMessageToTheTourLeaderIsReadBackInTheThread() throws Exception {
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "voyage");
        VoyageFixture.openVoyage(d);
        // the app's list of menu links leaves the chat out, so its menu shows no item for it: the
        // test hands the voyage menu's handler the chat's link, as a tap on such an item would
        VoyageMenuItem chat = new VoyageMenuItem();
        chat.name = "Group chat";
        chat.url = "mtrip://chatsdk";
        // handleMenuItem takes a BaseMtripActivity, and after openVoyage the voyage screen is the
        // one in front.
        MapLauncher.handleMenuItem((BaseMtripActivity) d.front(), chat);
        // the first tap only signs in to the chat with the server's token (FirebaseTokenCallback)
        d.settle(3000);
        // Non-null only if the token sign-in finished during the settle above.
        FirebaseUser me = FirebaseAuth.getInstance().getCurrentUser();
        assertNotNull("signed in with the server's token", me);
        // the voyage's chat users, as the agency's server keeps them for the signed-in account
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // One document is keyed by the signed-in uid, the other by a fixed id; the set() tasks are
        // not waited on, so the settles after the next handleMenuItem give the writes time.
        db.collection(USERS).document(me.getUid()).set(chatUser(me.getUid(), "Ana", "Traveller", 1));
        db.collection(USERS).document("leader-21002").set(chatUser("leader-21002", "Carlos", "Guide", 2));

        MapLauncher.handleMenuItem((BaseMtripActivity) d.front(), chat);
        d.settle(2000);
        // The list shows each user as first and last name joined by a space, which is the text
        // clicked here.
        d.click("Carlos Guide");
        d.settle(2000);
        // nothing typed: no thread is made
        d.click("Send");
        d.settle(1000);
        assertTrue(db.collection("apps/buenos_aires_buenos_aires/threads").get().getResult().isEmpty());

        d.type("messageET", "Hola! When does the tango show start?");
        d.click("Send");
        d.settle(2000);
        // Found by its text once the sent message is shown in the open thread.
        assertNotNull(d.find("Hola! When does the tango show start?"));
        // back to the list, and the thread read back from the store
        d.click("Threads");
        d.settle(2000);
        d.click("Carlos Guide");
        d.settle(2000);
        ListView messages = (ListView) d.find("listView");
        assertEquals(1, messages.getCount());
        // Each row is a MessageFilter, and its sender name joins the first and last names stored
        // for the signed-in user.
        assertEquals("Hola! When does the tango show start?", ((MessageFilter) messages.getItemAtPosition(0)).text);
        assertEquals("Ana Traveller", ((MessageFilter) messages.getItemAtPosition(0)).senderName);
        d.close();
    }
}
