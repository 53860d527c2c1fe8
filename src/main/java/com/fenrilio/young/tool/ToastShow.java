/*
 * Keeps one Toast and changes its text on each call, so a new message replaces the shown one
 * instead of waiting behind it.
 */
package com.fenrilio.young.tool;

import android.content.Context;
import android.widget.Toast;

/**
 * 复用同一个Toast显示提示，避免连续提示排队
 */
public class ToastShow {

    private Toast toast;

    public ToastShow(Toast toast) {
        this.toast = toast;
    }

    public void toastShow(String text, Context context) {
        if (toast == null) {
            // The context is used only here, when no toast exists yet.
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public void toastStop() {
        if (toast != null) {
            toast.cancel();
        }
    }

}
