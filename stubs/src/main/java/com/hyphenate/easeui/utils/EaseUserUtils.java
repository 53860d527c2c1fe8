// Stand-in for the EaseUI kit (not served): looks up user profiles. No profile source is set up (nobody is
// signed in), so there is none to return.
package com.hyphenate.easeui.utils;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseUserUtils {

    public static EaseUser getUserInfo(String username) {
        return null;
    }
}
