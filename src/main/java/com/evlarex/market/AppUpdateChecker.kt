package com.evlarex.market

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.evlarex.market.stubs.PlayStore

/**
 * Compares the installed version with the newest one published in the store and offers the store
 * page when they differ. [checkForUpdate]'s argument asks for a toast when the app is up to date.
 */
class AppUpdateChecker(private val activity: Activity) {
    fun checkForUpdate(showUpToDate: Boolean) {
        // The store lookup runs off the main thread. Only the dialog and the toast go back to the
        // UI thread.
        Thread {
            val latest = PlayStore.latestVersion(activity.packageName)
            val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
            activity.runOnUiThread {
                // Any difference in the version text counts as an update, not only a newer one. A
                // null latest is treated as up to date.
                if (latest != null && latest != installed) {
                    AlertDialog.Builder(activity)
                        .setMessage("A new version $latest is available.")
                        .setPositiveButton("Update") { _, _ ->
                            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                        }
                        .setNegativeButton("Later", null)
                        .show()
                } else if (showUpToDate) {
                    Toast.makeText(activity, "You have the latest version", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }
}
