// Stand-in for Cloud Firestore's marker of a server-set date field (in-memory store, see
// FirebaseFirestore): such a field left null is set to the write time.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ServerTimestamp {
}
