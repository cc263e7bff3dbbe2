/*
 * Lists the other users who travel on one voyage and opens a chat with the one tapped.
 * onActivityCreated queries USERS for the signed-in uid, and the first snapshot holding a document
 * goes to FIRST_VOYAGE, which takes the first voyage key from the user's threads map and then
 * listens to the whole USERS collection. Each snapshot of that collection rebuilds the list,
 * pairing every other traveller with the thread id they share with the signed-in user, if there is
 * one.
 */
package com.velbevik.view.fragment.bubble.listener;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ar.gob.buenosaires.baturismo.R;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.velbevik.view.fragment.chat.thread.User;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.FirestoreDialogFragment;
import com.velbevik.view.fragment.filter.UserFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Group chat entry: the signed-in user's fellow travellers of a voyage, tour leaders first; a tap
 * opens the thread shared with that traveller (created on the first message).
 */
public class ThreadInfoDialog extends FirestoreDialogFragment {

    /**
     * Users collection path; ChatThreadDialog also reads the signed-in user's document from it.
     */
    static final String USERS = "apps/buenos_aires_buenos_aires/users";

    /** Receives the signed-in user's own document, found by uid. */
    public interface InfoCallback {
        void onUserLoaded(ThreadInfoDialog dialog, User user);
    }

    /** Lists the travellers of the first voyage the user chats in. */
    private static final InfoCallback FIRST_VOYAGE = new InfoCallback() {
        @Override
        public void onUserLoaded(ThreadInfoDialog dialog, User user) {
            // A user with no threads map, or an empty one, gets no list and the dialog stays
            // empty.
            if (user.threads == null || user.threads.isEmpty()) {
                return;
            }
            // The first key the map's iterator yields is taken as the voyage.
            final String voyageID = user.threads.keySet().iterator().next();
            dialog.usersRegistration = FirebaseFirestore.getInstance().collection(USERS)
                    .addSnapshotListener(new InfoQueryListener(dialog, user.uid, voyageID));
        }
    };

    private ListView listView;
    /**
     * Set by handleInfoQuery and read by the row click listener; null until the first list
     * arrives.
     */
    private String voyageID;
    private ListenerRegistration userRegistration;
    private ListenerRegistration usersRegistration;

    public static void show(FragmentManager fm) {
        BaseDialog.dismissTag(fm, ThreadInfoDialog.class.toString());
        final ThreadInfoDialog dialog = new ThreadInfoDialog();
        dialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        dialog.setArguments(new Bundle());
        dialog.show(fm, ThreadInfoDialog.class.toString());
    }

    /** Tour leaders first, then by name. */
    static int compareBubbles(UserFilter a, UserFilter b) {
        if (a.tourLeader != b.tourLeader) {
            // Example: a leader against a non-leader gives -1, so the leader sorts first; two
            // leaders, or two non-leaders, fall through to a case-insensitive compare of toString.
            return a.tourLeader ? -1 : 1;
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.chat_thread_list_dialog, container, false);
        view.findViewById(R.id.backBtn).setOnClickListener(new InfoDismissClickListener(this));
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                final UserFilter item = (UserFilter) parent.getItemAtPosition(position);
                // item.threadID is null when no shared thread was found, so ChatThreadDialog
                // creates one on the first message.
                ChatThreadDialog.show(getFragmentManager(), item.threadID, voyageID, item.user.uid, item.toString());
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            dismiss();
            return;
        }
        // whereEqualTo on "uid" finds the user's document by that field, not by document id.
        userRegistration = FirebaseFirestore.getInstance().collection(USERS).whereEqualTo("uid", user.getUid())
                .addSnapshotListener(new InfoCallbackListener(this, user.getUid(), FIRST_VOYAGE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeListener(userRegistration);
        removeListener(usersRegistration);
        listView = null;
    }

    /** The user's own document: handed to the callback once. */
    static void handleInfoCallback(ThreadInfoDialog dialog, String uid, InfoCallback callback, QuerySnapshot snapshot, FirebaseFirestoreException e) {
        // usersRegistration is set by FIRST_VOYAGE, so later snapshots of the user's own document
        // are ignored and the callback runs once; an empty result waits for a later snapshot.
        if (dialog.handleError(e) || snapshot == null || snapshot.isEmpty() || dialog.usersRegistration != null) {
            return;
        }
        final User user = snapshot.getDocuments().get(0).toObject(User.class);
        // The uid from FirebaseAuth is written onto the loaded object, replacing any stored value.
        user.uid = uid;
        callback.onUserLoaded(dialog, user);
    }

    /** All users: lists the others who travel on voyageID, with the thread each shares with uid. */
    static void handleInfoQuery(ThreadInfoDialog dialog, String uid, String voyageID, QuerySnapshot snapshot, FirebaseFirestoreException e) {
        if (dialog.handleError(e) || snapshot == null || dialog.listView == null) {
            return;
        }
        dialog.voyageID = voyageID;
        Map<String, Object> mine = null;
        final ArrayList<User> others = new ArrayList<>();
        for (DocumentSnapshot document : snapshot.getDocuments()) {
            final User user = document.toObject(User.class);
            // Users without an entry for this voyage are not on it and are skipped.
            if (user.threads == null || !user.threads.containsKey(voyageID)) {
                continue;
            }
            // The signed-in user's own thread ids for the voyage are kept as mine and not listed.
            if (uid.equals(user.uid)) {
                mine = user.threads.get(voyageID);
            } else {
                others.add(user);
            }
        }
        final ArrayList<UserFilter> items = new ArrayList<>();
        for (User user : others) {
            String threadID = null;
            if (mine != null) {
                // A shared thread is a key found in both users' maps for this voyage, other than
                // the voyage id itself; with several matches the last one iterated wins. Example:
                // other {t7, t9} and mine {t7} give t7; with mine null the id stays null.
                for (String key : user.threads.get(voyageID).keySet()) {
                    if (!key.equals(voyageID) && mine.containsKey(key)) {
                        threadID = key;
                    }
                }
            }
            items.add(new UserFilter(user, threadID, user.isTourLeader(voyageID)));
        }
        // The items are ordered by BubbleComparator.INSTANCE.
        Collections.sort(items, BubbleComparator.INSTANCE);
        // A new adapter is built for each snapshot; each row shows the UserFilter's toString in
        // nameTV.
        dialog.listView.setAdapter(new ArrayAdapter<>(dialog.getContext(), R.layout.chat_user_item, R.id.nameTV, items));
    }
}
