/*
 * Acts as the entry screen for notification settings. It sends each of four rows to a detail
 * screen, with a "value" extra that names the group. "Message" and "Get Like" go to
 * MessageSetUpActivity. "Matching" and "Get and Message" go to NoInAppMessageActivity. It also
 * swaps the settings panel for a no-connection panel when the network is down. That panel's reload
 * control checks the network again on demand.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.talnorel.beloveproject.R
import kotlinx.android.synthetic.main.activity_notification_setting.*

class NotificationSettingActivity : BaseActivity() {
    lateinit var view: View
    lateinit var tvReloading: TextView
    lateinit var imvReload: ImageView
    lateinit var imvReloading: ProgressBar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_setting)
        imv_back.setOnClickListener {
            finish()
        }
        lyt_message.setOnClickListener {
            openNotificationSet("Message")
        }
        lyt_matching.setOnClickListener {
            noInAppNotification("Matching")
        }
        lyt_get_like.setOnClickListener {
            openNotificationSet("Get Like")
        }
        lyt_get_like_and_msg.setOnClickListener {
            noInAppNotification("Get and Message")
        }
        // The no-connection panel starts hidden and is shown only if the check below fails.
        lytNoConn.visibility = View.GONE
        // The reload text, icon and spinner are looked up inside the view that checkInternet
        // returns, not in the activity layout.
        view = checkInternet(this, lytNoConn)
        tvReloading = view.findViewById(R.id.txtReloadMatching)
        imvReload = view.findViewById(R.id.ic_reloadMatching)
        imvReloading = view.findViewById(R.id.reloadProgressMatching)
        // Connectivity is checked only once here. After that the panels change only through the
        // reload tap below.
        if (!verifyAvailableNetwork(this)) {
            lytNoConn.visibility = View.VISIBLE
            lytDetail.visibility = View.GONE
        }
        tvReloading.setOnClickListener {
            // The spinner replaces the reload icon on every tap. The panels swap back only once
            // the network is available; else the reload icon comes back.
            imvReloading.visibility = View.VISIBLE
            imvReload.visibility = View.GONE
            if (verifyAvailableNetwork(this)) {
                lytNoConn.visibility = View.GONE
                lytDetail.visibility = View.VISIBLE
            } else {
                imvReloading.visibility = View.GONE
                imvReload.visibility = View.VISIBLE
            }
        }
    }

    // Used for the "Message" and "Get Like" rows, and passes the row's tag under the key "value".
    private fun openNotificationSet(value: String) {
        val openIntent = Intent(this, MessageSetUpActivity::class.java)
        openIntent.putExtra("value", value)
        startActivity(openIntent)
    }

    // The string must match exactly what NoInAppMessageActivity compares. Any other value opens
    // that screen with no switches bound.
    private fun noInAppNotification(value: String) {
        val openIntent = Intent(this, NoInAppMessageActivity::class.java)
        openIntent.putExtra("value", value)
        startActivity(openIntent)
    }
}
