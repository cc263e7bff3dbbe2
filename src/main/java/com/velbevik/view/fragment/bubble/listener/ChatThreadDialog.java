/*
 * Shows one Firestore chat thread live and sends new messages into it. onActivityCreated needs a
 * signed-in user, then listens to that user's document for the sender name and, once a thread id
 * is known, to the thread document for the title and to its messages ordered by "created". A send
 * either adds a message to the existing thread, or first creates the thread with both users and
 * then starts listening to it and sends. The static handlers get the dialog from listener classes
 * and share its fields; they check for null views because onDestroy clears them.
 */
package com.velbevik.view.fragment.bubble.listener;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.fragment.bubble.BubbleDrawableFactory;
import com.velbevik.view.fragment.chat.thread.ChatThread;
import com.velbevik.view.fragment.chat.thread.ChatMessage;
import com.velbevik.view.fragment.chat.thread.User;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.FirestoreDialogFragment;
import com.velbevik.view.fragment.filter.MessageFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One chat thread: its messages, oldest first, and a field to write a new one. Without a thread id
 * the first message creates the thread with the other traveller (KY_OTHER_UID).
 */
public class ChatThreadDialog extends FirestoreDialogFragment {

    /**
     * Threads collection path; each thread's messages live in its "messages" subcollection.
     */
    static final String THREADS = "apps/buenos_aires_buenos_aires/threads";
    private static final String KY_THREAD = "thread_id";
    private static final String KY_VOYAGE = "voyage_id";
    private static final String KY_OTHER_UID = "other_uid";

    /**
     * Set in onActivityCreated from the signed-in user; handleActionClick sends nothing while it
     * is null.
     */
    private String uid;
    /**
     * Blank until a thread exists; handleActionClick reads it to choose between sending directly
     * and creating the thread first.
     */
    private String threadID;
    /**
     * Latest copy of the signed-in user's document; while it is null, messages carry an empty
     * sender name.
     */
    private User me;
    private TextView titleView;
    private ListView listView;
    private EditText messageEdit;
    private View sendButton;
    /**
     * All three registrations are removed in onDestroy, so no snapshot callback outlives the
     * dialog.
     */
    private ListenerRegistration threadRegistration;
    private ListenerRegistration messagesRegistration;
    private ListenerRegistration userRegistration;

    /**
     * Everything travels as fragment arguments; threadID may be null, and then otherUid is what
     * the first message's new thread is created with.
     */
    public static void show(FragmentManager fm, String threadID, String voyageID, String otherUid, String title) {
        BaseDialog.dismissTag(fm, ChatThreadDialog.class.toString());
        final ChatThreadDialog dialog = new ChatThreadDialog();
        dialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        final Bundle args = new Bundle();
        args.putString(KY_THREAD, threadID);
        args.putString(KY_VOYAGE, voyageID);
        args.putString(KY_OTHER_UID, otherUid);
        args.putString(BaseDialog.KY_TITLE, title);
        dialog.setArguments(args);
        dialog.show(fm, ChatThreadDialog.class.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.chat_thread_dialog, container, false);
        titleView = (TextView) view.findViewById(R.id.titleTV);
        // The passed title shows at once; handleDocumentEvent later replaces it with the thread's
        // displayName when that is not blank.
        titleView.setText(getArguments().getString(BaseDialog.KY_TITLE));
        listView = (ListView) view.findViewById(R.id.listView);
        messageEdit = (EditText) view.findViewById(R.id.messageET);
        sendButton = view.findViewById(R.id.sendBtn);
        sendButton.setOnClickListener(new ActionClickListener(this));
        view.findViewById(R.id.backBtn).setOnClickListener(new DismissClickListener(this));
        view.findViewById(R.id.threadsBtn).setOnClickListener(new SecondaryClickListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user there is no uid to send as, so the dialog closes itself.
        if (user == null) {
            dismiss();
            return;
        }
        uid = user.getUid();
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        userRegistration = db.collection(ThreadInfoDialog.USERS).document(uid).addSnapshotListener(new InfoEventListener(this));
        listenToThread(this, db, getArguments().getString(KY_THREAD));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeListener(threadRegistration);
        removeListener(messagesRegistration);
        removeListener(userRegistration);
        // The handlers test these views for null, so callbacks that arrive after destruction touch
        // no UI.
        titleView = null;
        listView = null;
        messageEdit = null;
        sendButton = null;
    }

    private static void listenToThread(ChatThreadDialog dialog, FirebaseFirestore db, String threadID) {
        // threadID is stored even when blank, which keeps the "no thread yet" state so the next
        // send creates one.
        dialog.threadID = threadID;
        if (CommonUtils.isBlank(threadID)) {
            return;
        }
        final DocumentReference thread = db.collection(THREADS).document(threadID);
        dialog.threadRegistration = thread.addSnapshotListener(new DocumentEventListener(dialog, db));
        // Ascending order puts the newest message last, which handleQuerySnapshot relies on for
        // scrolling and read status.
        dialog.messagesRegistration = thread.collection("messages").orderBy("created", Query.Direction.ASCENDING)
                .addSnapshotListener(new QuerySnapshotListener(dialog));
    }

    /** Send button: writes the typed text, creating the thread first when there is none. */
    static void handleActionClick(ChatThreadDialog dialog) {
        final String text = dialog.messageEdit.getText().toString().trim();
        // Text that is only whitespace is dropped after trim.
        if (text.isEmpty() || dialog.uid == null) {
            return;
        }
        // Stays disabled until the write finishes or thread creation fails, so one tap sends one
        // message.
        dialog.sendButton.setEnabled(false);
        // The name is first and last joined with a space, then trimmed: "Ana" with an empty last
        // name gives "Ana", not "Ana ".
        final String name = dialog.me == null ? "" : (CommonUtils.orEmpty(dialog.me.firstName) + " " + CommonUtils.orEmpty(dialog.me.lastName)).trim();
        final ChatMessage message = new ChatMessage(text, dialog.uid, name, new Date());
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        if (!CommonUtils.isBlank(dialog.threadID)) {
            sendMessage(dialog, db, message);
            return;
        }
        final Bundle args = dialog.getArguments();
        // Both participants become keys of the users map with empty values; the voyage and title
        // come from the arguments.
        final Map<String, Map<String, Object>> users = new HashMap<>();
        users.put(dialog.uid, new HashMap<String, Object>());
        users.put(args.getString(KY_OTHER_UID), new HashMap<String, Object>());
        final ChatThread thread = new ChatThread("", new Date(), CommonUtils.orEmpty(args.getString(KY_VOYAGE)),
                CommonUtils.orEmpty(args.getString(BaseDialog.KY_TITLE)), false, users);
        // Creation runs asynchronously; ThreadLoadCompleteListener calls handleThreadLoadComplete,
        // which sends the held message.
        ChatThread.createChatThread(thread, dialog.uid, args.getString(KY_OTHER_UID), db,
                new ThreadLoadCompleteListener(dialog, db, message));
    }

    private static void sendMessage(ChatThreadDialog dialog, FirebaseFirestore db, ChatMessage message) {
        final Task<DocumentReference> task = db.collection(THREADS).document(dialog.threadID).collection("messages").add(message);
        // Three listeners on one task: record it as the thread's last message, reset the input,
        // and log a failure.
        task.addOnCompleteListener(new ThreadTaskCompleteListener(dialog, message));
        task.addOnCompleteListener(new ResultCompleteListener(dialog));
        task.addOnFailureListener(FailureReporter.INSTANCE);
    }

    /** The new thread is stored: listen to it and send the first message. */
    @SuppressWarnings("unchecked")
    static void handleThreadLoadComplete(ChatThreadDialog dialog, FirebaseFirestore db, ChatMessage message, Task task) {
        // The dialog may have closed while the write ran; then nothing is listened to or sent.
        if (dialog.isActivityUnavailable()) {
            return;
        }
        if (!task.isSuccessful()) {
            // On failure the button comes back and the typed text stays, so the user can try
            // again.
            reportFailure(task.getException());
            dialog.sendButton.setEnabled(true);
            return;
        }
        // The new thread document's id; listening starts here because onActivityCreated had no
        // thread id.
        listenToThread(dialog, db, ((Task<DocumentReference>) task).getResult().getId());
        sendMessage(dialog, db, message);
    }

    /** The message is stored: it becomes the thread's last one, read by its sender. */
    @SuppressWarnings("unchecked")
    static void handleThreadTaskComplete(ChatThreadDialog dialog, ChatMessage message, Task task) {
        // The message document's id is recorded only after a successful add.
        if (task.isSuccessful() && dialog.threadID != null) {
            ChatThread.updateLastCreatedMessage(((Task<DocumentReference>) task).getResult().getId(), message.senderID,
                    dialog.threadID, FirebaseFirestore.getInstance());
        }
    }

    /** Clears the field once the message is stored; the button comes back either way. */
    static void handleResultComplete(ChatThreadDialog dialog, Task task) {
        // sendButton is null after onDestroy, so a write that finishes after close touches no
        // view.
        if (dialog.isActivityUnavailable() || dialog.sendButton == null) {
            return;
        }
        if (task.isSuccessful()) {
            // The field is cleared only on success, so text that failed can be sent again.
            dialog.messageEdit.setText("");
        }
        dialog.sendButton.setEnabled(true);
    }

    /** Back to the list of travellers. */
    static void handleSecondaryClick(ChatThreadDialog dialog) {
        ThreadInfoDialog.show(dialog.getFragmentManager());
        dialog.dismiss();
    }

    /** The thread document: its name is the title. */
    static void handleDocumentEvent(ChatThreadDialog dialog, FirebaseFirestore db, DocumentSnapshot snapshot, FirebaseFirestoreException e) {
        if (dialog.handleResult(e, snapshot) || dialog.titleView == null) {
            return;
        }
        // Only a non-blank name replaces the title that came in the arguments.
        final String name = snapshot.getString("displayName");
        if (!CommonUtils.isBlank(name)) {
            dialog.titleView.setText(name);
        }
    }

    /** The signed-in user's document: names the messages they send. */
    static void handleInfoEvent(ChatThreadDialog dialog, DocumentSnapshot snapshot, FirebaseFirestoreException e) {
        if (dialog.handleResult(e, snapshot)) {
            return;
        }
        // Replaced on every change, so later messages carry the current name.
        dialog.me = snapshot.toObject(User.class);
    }

    /** The messages: shown as bubbles, own ones on the right; the last one is marked read. */
    static void handleQuerySnapshot(ChatThreadDialog dialog, QuerySnapshot snapshot, FirebaseFirestoreException e) {
        if (dialog.handleError(e) || snapshot == null || dialog.listView == null) {
            return;
        }
        // The list is rebuilt from the whole snapshot on each change, with each message's document
        // id copied onto it.
        final List<MessageFilter> messages = new ArrayList<>();
        for (DocumentSnapshot document : snapshot.getDocuments()) {
            final MessageFilter message = document.toObject(MessageFilter.class);
            message.id = document.getId();
            messages.add(message);
        }
        dialog.listView.setAdapter(new MessageAdapter(dialog, messages));
        // setSelection scrolls the new adapter to the newest message at the bottom.
        dialog.listView.setSelection(messages.size() - 1);
        if (!messages.isEmpty()) {
            // Only the newest message is handed to updateReadStatus, with this thread and user.
            ChatThread.updateReadStatus(dialog.threadID, dialog.uid, messages.get(messages.size() - 1), FirebaseFirestore.getInstance());
        }
    }

    /**
     * A null exception is ignored, so callers can pass task.getException() unchecked.
     */
    static void reportFailure(Exception e) {
        if (e != null) {
            AppUtils.logThrowable(e, false);
        }
    }

    /**
     * Rows come from chat_message_item, whose root must be a LinearLayout for the gravity cast in
     * getView.
     */
    private static final class MessageAdapter extends ArrayAdapter<MessageFilter> {
        private final String uid;

        MessageAdapter(ChatThreadDialog dialog, List<MessageFilter> messages) {
            super(dialog.getContext(), R.layout.chat_message_item, R.id.messageTV, messages);
            this.uid = dialog.uid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            final MessageFilter message = getItem(position);
            // A message is the user's own when its senderID equals uid; with no uid, none are.
            final boolean mine = uid != null && uid.equals(message.senderID);
            final TextView text = (TextView) view.findViewById(R.id.messageTV);
            text.setText(message.text);
            // Own messages get the bubble for false, others the one for true; own rows hide the
            // sender name and align to the end, others align to the start.
            text.setBackground(BubbleDrawableFactory.getBubbleDrawable(getContext(), !mine));
            ((TextView) view.findViewById(R.id.senderTV)).setText(mine ? "" : message.senderName);
            ((android.widget.LinearLayout) view).setGravity(mine ? android.view.Gravity.END : android.view.Gravity.START);
            return view;
        }
    }
}
