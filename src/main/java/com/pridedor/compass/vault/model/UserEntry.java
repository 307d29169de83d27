/*
 * A mutable holder for one user ID string, which stays null until set.
 */
package com.pridedor.compass.vault.model;

public class UserEntry {
    String userID;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

}
