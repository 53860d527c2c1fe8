/*
 * Builds a new short toast per call, so rapid calls queue one after another.
 */
package com.fenrilio.young.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示短提示
 */
public class ToastUtil {

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

}
