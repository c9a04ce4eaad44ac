package com.torralio.androidapp.account.user;

/**
 * The answer of the user sync request, read by LmfrMapper: the user under "user", null when the
 * answer holds none.
 */
public class UserResult {

    private User user;

    public User getUser() {
        return user;
    }

}
