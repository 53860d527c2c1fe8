// Stand-in for the Hyphenate chat SDK (not served): the groups of the signed-in user (none, as nobody is signed in).
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
    private final List<EMGroup> groups = new ArrayList<>();
    private final List<EMGroupChangeListener> listeners = new ArrayList<>();

    public synchronized EMGroup getGroup(String groupId) {
        for (EMGroup group : groups) {
            if (group.getGroupId().equals(groupId)) {
                return group;
            }
        }
        return null;
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        if (!EMClient.getInstance().isLoggedInBefore()) {
            throw new HyphenateException(HyphenateException.USER_NOT_LOGIN, "User is not logged in");
        }
        synchronized (this) {
            return new ArrayList<>(groups);
        }
    }

    /**
     * Listeners are only stored in this stub and never called, whereas the Hyphenate SDK notifies
     * them of group events.
     */
    public synchronized void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }
}
