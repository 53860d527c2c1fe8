/*
 * Pixel and date formatting helpers, plus a lookup of the app's version name.
 */
package com.solrivia.safety.common

import android.content.Context
import android.content.res.Resources
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Context.getDp(dp: Int): Int {
    // Adds 0.5 before truncating so the result rounds; for example, 3 dp at density 1.5 is 4.5 +
    // 0.5 = 5 px.
    return (dp * resources.displayMetrics.density + 0.5f).toInt()
}

val Float.dp: Float
    get() = this * Resources.getSystem().displayMetrics.density

fun getFormatString(date: Date): String {
    return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
}

object CommonUtil {
    fun getVersionName(ctx: Context): String {
        // Empty string when versionName is null.
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
    }
}
