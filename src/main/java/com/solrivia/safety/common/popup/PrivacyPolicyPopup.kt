/*
 * Shows a privacy policy dialog with a web page in a WebView and stores the user's answer as the
 * "agree" flag in the private "privacy_policy" preferences. autoShow reads that flag first and
 * shows the dialog only when it is false, while show always displays it. Confirm stores true and
 * dismisses the dialog; cancel stores false, dismisses it, then notifies the caller's listener.
 */
package com.solrivia.safety.common.popup

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.solrivia.safety.common.R

object PrivacyPolicyPopup {
    fun autoShow(activity: Activity, listener: OnClickCancelListener) {
        val preferences = activity.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE)
        // The default of false means a missing value, as on first launch, counts as not agreed.
        val agreePrivacy = preferences.getBoolean("agree", false)
        if (!agreePrivacy) {
            val alertDialog = AlertDialog.Builder(activity).create()
            val alertView = View.inflate(activity, R.layout.popup_privacy_policy, null)
            val webView = alertView.findViewById<WebView>(R.id.web_view)
            webView.loadUrl("http://www.policy-site.example/privacy/mobile.html")
            alertView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                preferences.edit().putBoolean("agree", true).apply()
                alertDialog.dismiss()
            }
            alertView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                // Writing false keeps autoShow showing the dialog on later calls.
                preferences.edit().putBoolean("agree", false).apply()
                alertDialog.dismiss()
                // The listener runs after the dialog is dismissed.
                listener.onClickCancel()
            }
            alertDialog.setView(alertView)
            alertDialog.show()
        }
    }
    /**
     * Ignores the stored flag, so the dialog appears even after the user has agreed.
     */
    fun show(activity: Activity, listener: OnClickCancelListener) {
        val preferences = activity.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE)
        val alertDialog = AlertDialog.Builder(activity).create()
        val alertView = View.inflate(activity, R.layout.popup_privacy_policy, null)
        val webView = alertView.findViewById<WebView>(R.id.web_view)
        webView.loadUrl("http://www.policy-site.example/privacy/mobile.html")
        alertView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            preferences.edit().putBoolean("agree", true).apply()
            alertDialog.dismiss()
        }
        alertView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            preferences.edit().putBoolean("agree", false).apply()
            alertDialog.dismiss()
            listener.onClickCancel()
        }
        alertDialog.setView(alertView)
        alertDialog.show()
    }

    /**
     * Only cancel has a callback, and confirm notifies no one.
     */
    interface OnClickCancelListener {
        fun onClickCancel()
    }
}
