/*
 * An immutable pairing of a chat user with a thread id and a tour-leader flag, whose toString
 * yields a display name.
 */
package com.velbevik.view.fragment.filter;

import com.velbevik.view.fragment.chat.thread.User;

/**
 * A fellow traveller of a voyage in the chat list, with the id of the thread shared with the
 * current user (null when none exists yet).
 */
public class UserFilter {
    public final User user;
    public final String threadID;
    public final boolean tourLeader;

    public UserFilter(User user, String threadID, boolean tourLeader) {
        this.user = user;
        this.threadID = threadID;
        this.tourLeader = tourLeader;
    }

    @Override
    public String toString() {
        // Missing name parts become empty and the result is trimmed, so a first name "Jo" with no
        // last name gives "Jo". With neither part, the user name is used instead, and "null" when
        // that is null too.
        final String name = ((user.firstName == null ? "" : user.firstName) + " "
                + (user.lastName == null ? "" : user.lastName)).trim();
        return name.isEmpty() ? String.valueOf(user.userName) : name;
    }
}
