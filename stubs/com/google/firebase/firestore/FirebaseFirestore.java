// Stand-in for Cloud Firestore (a hosted document database): an in-memory document store for this
// process. Documents live under slash-separated paths; listeners hear, on the main thread, each
// change to what they watch.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Document path to its fields, in insertion order. */
    final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    final List<Runnable> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long nextId = 1;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, trim(path));
    }

    public DocumentReference document(String path) {
        return new DocumentReference(this, trim(path));
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    static String trim(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    synchronized String newId() {
        // Ids are sequential, so the first is doc00000001, while Firestore makes random
        // 20-character ids.
        return String.format("doc%08d", nextId++);
    }

    /** Runs every registered listener on the main thread. */
    void changed() {
        final List<Runnable> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (final Runnable r : copy) {
            mainHandler.post(r);
        }
    }

    /** Hands the snapshot on now, then after each write that changes it, as Firestore's listeners do. */
    <T> ListenerRegistration register(final java.util.concurrent.Callable<T> snapshot, final EventListener<T> listener) {
        return register(new Runnable() {
            private Object last;

            @Override
            public void run() {
                try {
                    final T now = snapshot.call();
                    final Object state = now instanceof DocumentSnapshot ? ((DocumentSnapshot) now).state() : ((QuerySnapshot) now).state();
                    if (last == null || !last.equals(state)) {
                        last = state;
                        listener.onEvent(now, null);
                    }
                } catch (Exception e) {
                    // A failing snapshot throws on the main thread, while Firestore passes the
                    // error to the listener as its second argument.
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private ListenerRegistration register(final Runnable listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        mainHandler.post(listener);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                synchronized (FirebaseFirestore.this) {
                    listeners.remove(listener);
                }
            }
        };
    }
}
