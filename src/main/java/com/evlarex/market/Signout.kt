package com.evlarex.market

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * The drawer's log-out item: forgets the saved account (the "activity" preferences) and starts the
 * app afresh, so MainActivity opens Signup as on a new install.
 */
class Signout : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The preferences are cleared before MainActivity starts, so it finds no saved mobile.
        getSharedPreferences("activity", MODE_PRIVATE).edit().clear().apply()
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK drops the back stack, so Back cannot return to a signed-in
        // screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}
