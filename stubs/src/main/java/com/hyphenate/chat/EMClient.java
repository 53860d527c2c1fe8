// Stand-in for the Hyphenate chat SDK (not served): the chat client. Nobody is signed in to the chat service here, so
// requests that need an account are refused.
package com.hyphenate.chat;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final EMGroupManager groupManager = new EMGroupManager();

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public boolean isLoggedInBefore() {
        return false;
    }

    public boolean updateCurrentUserNick(String nickname) {
        return isLoggedInBefore();
    }
}
