/*
 * Firestore model of a chat thread, plus static helpers that write threads and per-user read
 * markers under the apps/buenos_aires_buenos_aires collections. createChatThread adds a thread
 * document and then, in one batch, records it in both participants' user documents. The update
 * helpers patch single fields of an existing thread document through dotted field paths.
 * Firestore's class mapping reads and writes instances through the public fields, the no-arg
 * constructor and the getter/setter pairs.
 */
package com.velbevik.view.fragment.chat.thread;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.velbevik.view.fragment.filter.MessageFilter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChatThread {
    public String lastCreatedMessage = "";
    public Date lastUpdated;
    public String voyageID = "";
    public String displayName = "";
    public boolean wall;
    public Map<String,Map<String,Object>> users;



    /**
     * Firestore needs this constructor to build instances when reading documents; the string
     * fields keep their empty defaults until the mapper fills them.
     */
    public ChatThread(){

    }
    /**
     * If the add fails, nothing more runs and listener is never called. On success, listener fires
     * once the batch commit finishes, whether or not the commit succeeded. It receives the add
     * task, so its result is the new thread's DocumentReference, not the batch outcome.
     */
    public static void createChatThread(ChatThread chatThread, String uid, String userid, FirebaseFirestore db, final OnCompleteListener<DocumentReference> listener){
        db.collection("apps/buenos_aires_buenos_aires/threads")
                .add(chatThread)
                .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
            @Override
            public void onComplete(Task<DocumentReference> task) {
                if (task.isSuccessful()){
                    final String threadID = task.getResult().getId();
                    // Register the new thread under both participants in one batch
                    final WriteBatch batch = db.batch();
                    // Sets the nested path threads.<voyageID>.<threadID> to 1; voyage "v1" and
                    // thread "t9" give threads.v1.t9. A Firestore update fails on a missing
                    // document, and one failing write fails the whole batch.
                    batch.update(db.collection("apps/buenos_aires_buenos_aires/users").document(uid),
                            String.format("threads.%s.%s", chatThread.getVoyageID(), threadID),1);
                    batch.update(db.collection("apps/buenos_aires_buenos_aires/users").document(userid),
                            String.format("threads.%s.%s",chatThread.getVoyageID(), threadID),1);
                    Task<Void> future = batch.commit();
                    // With a null listener the batch still commits; only the notification is
                    // skipped.
                    if (listener != null) {
                        future.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> completeThreadTask) {
                                listener.onComplete(task);
                            }
                        });
                    }
                }
            }
        });
    }
    /**
     * Records message as the thread's latest, stamps lastUpdated with the device clock and marks
     * the message read for uid, all in one write. The dotted key changes only that user's entry in
     * users. No listener is attached, so this method does not observe failures.
     */
    public static void updateLastCreatedMessage(String message, String uid, String threadID, FirebaseFirestore db){
        Map<String,Object> updates = new HashMap<>();
        updates.put("lastCreatedMessage", message);
        updates.put("lastUpdated", new Date());
        updates.put(String.format("users.%s.lastReadMessage",uid), message);
        db.document(String.format("apps/buenos_aires_buenos_aires/threads/%s", threadID)).update(updates);
    }
    /**
     * Uses the id of readMessages as the message ID; a null readMessages throws
     * NullPointerException before any write.
     */
    public static void updateReadStatus(final String threadId, String uid, MessageFilter readMessages, FirebaseFirestore db){
        String id = readMessages.id;
        // The db argument is ignored here; the call uses FirebaseFirestore.getInstance() instead.
        updateLastReadCreatedMessage(id,uid,threadId,FirebaseFirestore.getInstance());
    }
    /**
     * Makes the same write as updateLastCreatedMessage without the lastCreatedMessage field, so
     * the thread's latest-message value stays as it was.
     */
    public static void updateLastReadCreatedMessage(String messageID, String uid,String threadID, FirebaseFirestore db){
        Map<String,Object> updates = new HashMap<>();
        updates.put("lastUpdated", new Date());
        updates.put(String.format("users.%s.lastReadMessage",uid),messageID);
        db.document(String.format("apps/buenos_aires_buenos_aires/threads/%s", threadID)).update(updates);
    }
    public ChatThread(String lastCreatedMessage, Date lastUpdated, String voyageID, String displayName, boolean wall, Map<String,Map<String,Object>> users){
        this.lastCreatedMessage = lastCreatedMessage;
        this.lastUpdated = lastUpdated;
        this.voyageID = voyageID;
        this.displayName = displayName;
        this.wall = wall;
        this.users = users;
    }


    public String getLastCreatedMessage() {
        return lastCreatedMessage;
    }

    public void setLastCreatedMessage(String lastCreatedMessage) {
        this.lastCreatedMessage = lastCreatedMessage;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getVoyageID() {
        return voyageID;
    }

    public void setVoyageID(String voyageID) {
        this.voyageID = voyageID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isWall() {
        return wall;
    }

    public void setWall(boolean wall) {
        this.wall = wall;
    }

    public Map<String, Map<String, Object>> getUsers() {
        return users;
    }

    public void setUsers(Map<String, Map<String, Object>> users) {
        this.users = users;
    }
}
