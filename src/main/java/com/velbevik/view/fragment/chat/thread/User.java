/*
 * Firestore-mapped user profile holding names, a uid, a login-flag map and a nested threads map.
 * Equality is decided by uid alone, and a per-id role is read from threads.
 */
package com.velbevik.view.fragment.chat.thread;

import com.velbevik.tools.CommonUtils;

import java.util.Map;

public class User {
    public String firstName;
    public String lastName;
    public String userName;
    public String uid;
    public Map<String,Map<String,Object>> threads;
    public Map<String, Boolean> hasLoggedIn;

    /**
     * Leaves threads null; only setThreads or Firestore mapping of a document fills it.
     */
    public User(String firstName, String lastName, String userName, String uid,Map<String,Boolean> hasLoggedIn){
        this.firstName = firstName;
        this.lastName = lastName;
        this.userName = userName;
        this.uid = uid;
        this.hasLoggedIn = hasLoggedIn;
    }

    public User (){

    }
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Map<String, Map<String,Object>> getThreads() {
        return threads;
    }

    public void setThreads(Map<String,Map<String, Object>> threads) {
        this.threads = threads;
    }
    /**
     * Compares uid case-insensitively after passing this object's uid through CommonUtils.orEmpty.
     * A null uid on the other user gives false, because equalsIgnoreCase(null) returns false.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof User) {
            User otherUser = (User) other;
            return (CommonUtils.orEmpty(uid)).equalsIgnoreCase(otherUser.uid);
        } else {
            return false;
        }
    }
    // A stored role value of 2 marks the user as tour leader
    public boolean isTourLeader(final String id) {
        final Map<String, Map<String, Object>> map = this.threads;
        if (map != null) {
            final Map<String, Object> entry = map.get((Object) id);
            if (entry == null) {
                return false;
            }
            // Uses id twice: once to pick the entry in threads, then again as the key inside that
            // entry.
            final Object role = entry.get((Object) id);
            if (role == null) {
                return false;
            }
            // Calling toString and then parseDouble lets Long 2, Double 2.0 and the string "2" all
            // match. A value of 1 yields false, and a non-numeric value throws
            // NumberFormatException.
            if (Double.parseDouble(role.toString()) == 2.0) {
                return true;
            }
        }
        return false;
    }

}
