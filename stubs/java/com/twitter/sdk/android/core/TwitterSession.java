// Stand-in for Twitter Kit's TwitterSession (not served by any registry): the signed-in account.
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final String userName;
    private final long userId;

    public TwitterSession(String userName, long userId) {
        this.userName = userName;
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserId() {
        return userId;
    }
}
