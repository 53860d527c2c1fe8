// Stand-in for the Hyphenate chat SDK (not served): told when the user leaves a group or a group ends.
package com.hyphenate;

public interface EMGroupChangeListener {
    void onUserRemoved(String groupId, String groupName);

    void onGroupDestroyed(String groupId, String groupName);
}
