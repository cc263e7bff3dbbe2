/*
 * Holds a user's profile: id, role, display name and photo path as public fields, with contact,
 * identity and flag data behind accessors. Every accessor pair for the string fields takes a
 * Context, and the static role check accepts any role string.
 */
package com.velbevik.model;

import android.content.Context;

public final class UserProfile {
    public int userId;

    private String firstName;

    private String lastName;

    private String email;

    private String address;

    private String phone;

    private String website;

    private String avatarUrl;

    public String photoPath;

    public String displayName;

    private String passportNumber;

    private String nationality;

    public String role;

    private boolean flagged;

    /**
     * True for null and for every role except traveler and tour_leader, compared
     * case-insensitively: Traveler gives false, while guide and null give true.
     */
    public static boolean isNotTravelerOrLeader(String role) {
        return !"traveler".equalsIgnoreCase(role) && !"tour_leader".equalsIgnoreCase(role);
    }

    //region getters and setters

    public void setFirstName(String firstName, Context context) {
        // Each setter stores its argument as given, null included; the null branch assigns the
        // same value again, so the field ends equal to the argument.
        this.firstName = firstName;
        if (firstName == null)
            this.firstName = null;
    }

    /**
     * Each getter returns the stored value unchanged, or null when it was never set.
     */
    public String getFirstName(Context context) {
        if (firstName == null)
            return null;

        return firstName;
    }

    public void setLastName(String lastName, Context context) {
        this.lastName = lastName;
        if (lastName == null)
            this.lastName = null;
    }

    public String getLastName(Context context) {
        if (lastName == null)
            return null;

        return lastName;
    }

    public void setAddress(String address, Context context) {
        this.address = address;
        if (address == null)
            this.address = null;
    }

    public String getAddress(Context context) {
        if (address == null)
            return null;

        return address;
    }

    public void setPhone(String phone, Context context) {
        this.phone = phone;
        if (phone == null)
            this.phone = null;
    }

    public String getPhone(Context context) {
        if (phone == null)
            return null;

        return phone;
    }

    public void setWebsite(String website, Context context) {
        this.website = website;
        if (website == null)
            this.website = null;
    }

    public String getWebsite(Context context) {
        if (website == null)
            return null;

        return website;
    }

    public void setAvatarUrl(String avatarUrl, Context context) {
        this.avatarUrl = avatarUrl;
        if (avatarUrl == null)
            this.avatarUrl = null;
    }

    public String getAvatarUrl(Context context) {
        if (avatarUrl == null)
            return null;

        return avatarUrl;
    }

    public void setEmail(String email, Context context) {
        this.email = email;
        if (email == null)
            this.email = null;
    }

    public String getEmail(Context context) {
        if (email == null)
            return null;

        return email;
    }

    public void setPassportNumber(String passportNumber, Context context) {
        this.passportNumber = passportNumber;
        if (passportNumber == null)
            this.passportNumber = null;
    }

    public String getPassportNumber(Context context) {
        if (passportNumber == null)
            return null;

        return passportNumber;
    }

    public void setNationality(String nationality, Context context) {
        this.nationality = nationality;
        if (nationality == null)
            this.nationality = null;
    }

    public String getNationality(Context context) {
        if (nationality == null)
            return null;

        return nationality;
    }

    /**
     * flagged starts false and changes only through this setter.
     */
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isFlagged() {
        return flagged;
    }

    //endregion
}
