/*
 * Splash screen that lets the user in only after location permission and GPS are on, then sends
 * them to login or to the main screen. onCreate builds the MainActivity intent, copies
 * notification extras into it through checkIntent, and starts location work. Every onResume checks
 * permission again. Once it is granted, checkGpsLocation waits two seconds, then either asks for
 * GPS or gets a fix and stores it in Singleton. With a stored token user, it syncs or registers
 * the chat profile with the Firebase instance token before opening MainActivity, finishing this
 * activity after each hand-off.
 */
package com.talnorel.beloveproject.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import android.widget.TextView

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.SQLite.SQLiteHelper
import com.talnorel.beloveproject.chatutil.ChatUser
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.chatutil.OnCompleteListener
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.util.LocateHelper
import com.talnorel.beloveproject.util.LocationHelper
import com.talnorel.beloveproject.util.OnReceiveLocationListener
import com.talnorel.beloveproject.util.SharePreference
import kotlinx.android.synthetic.main.activity_start_up.*
import kotlinx.android.synthetic.main.ok_dialog.*

@Suppress("DEPRECATED_IDENTITY_EQUALS")
class StartUpActivity : AppCompatActivity() {

    // Request code passed to requestPermissions; onRequestPermissionsResult acts only on this
    // value.
    val PERMISSIONS_REQUEST: Int = 1
    // Created in onCreate before checkIntent adds extras to it, and read later by the location
    // callbacks when opening the main screen.
    lateinit var mainIntent: Intent
    // Kept as strings; if locationHelper is null, the safe call gives null and toString() turns it
    // into the text "null".
    var latitude: String? = null
    var longitude: String? = null
    var locationHelper: LocationHelper? = null
    var databaseHelper: SQLiteHelper? = null

    // Runs after onCreate and again whenever the activity comes back, for example from app
    // settings, so the permission and GPS checks repeat and each pass can post another delayed
    // location task.
    override fun onResume() {
        super.onResume()
        checkLocationPermission()
    }

    @RequiresApi(23)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_up)
        databaseHelper = SQLiteHelper(this)
        mainIntent = Intent(this@StartUpActivity, MainActivity::class.java)
        // Must follow the assignment of mainIntent; reading the lateinit property earlier would
        // throw.
        checkIntent()
        LocateHelper.startLocate(this)
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { }
    }

    @SuppressLint("SetTextI18n")
    private fun checkLocationPermission() {
        // Three outcomes: already granted goes on to the GPS check; a previous denial (rationale
        // true) shows the settings dialog; otherwise the system prompt is shown and its answer
        // arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                alertDialogOk("You need to turn on location permission.")
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), PERMISSIONS_REQUEST)
            }
        } else {
            checkGpsLocation()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        when (requestCode) {
            // An empty grantResults array, as when the request is interrupted, is handled the same
            // as a denial.
            PERMISSIONS_REQUEST -> if (grantResults.isEmpty() || grantResults[0] !== PackageManager.PERMISSION_GRANTED) {
                val inflater = LayoutInflater.from(this@StartUpActivity)
                val alertView = inflater.inflate(R.layout.ok_dialog, null)
                val alertDialog = AlertDialog.Builder(this@StartUpActivity).setView(alertView).show()
                // A transparent window background leaves only the inflated ok_dialog layout
                // visible.
                alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                alertDialog.tv_msg_desc.text = "You need to turn on location permission."
                // The dialog cannot be cancelled, so its button is the only way out; it opens this
                // app's details screen, and returning there triggers onResume and a fresh check.
                alertDialog.setCancelable(false)
                val okBtn = alertView.findViewById<TextView>(R.id.btnTextView)

                okBtn.setOnClickListener {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", packageName, null)
                    intent.data = uri
                    startActivity(intent)
                    alertDialog.dismiss()
                }
            }

        }

    }

    private fun checkGpsLocation() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.from_bottom)
        // Plays the from_bottom animation on the logo while the delayed work below waits.
        logo.animation = animation
        val handler = Handler()

        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With GPS off, this branch only asks the user to enable it and requests no location; the
        // next onResume runs this check again.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            handler.postDelayed({
                locationHelper = LocationHelper(this)
                locationHelper?.askToTurnOnGPS()
            }, 2000)

        } else {
            // Both branches act after 2000 ms through a Handler created here on the calling
            // thread.
            handler.postDelayed({
                locationHelper = LocationHelper(this)
                locationHelper?.getLocation(object : OnReceiveLocationListener {
                    override fun onReceiveLocation() {
                        latitude = locationHelper?.latitude.toString()
                        longitude = locationHelper?.longtitude.toString()
                        // Shared through Singleton so that later screens can read the coordinates.
                        Singleton.latitude = latitude
                        Singleton.longtitude = longitude

                        // "empty" means no user is stored, so the user has to log in
                        if (SharePreference.getTokenUser(applicationContext) != "empty") {
                            // The stored value is cast to TokenUser; anything else other than
                            // "empty" would throw ClassCastException.
                            Singleton.loginUser = SharePreference.getTokenUser(applicationContext) as TokenUser
                            // The instance token arrives asynchronously and is saved as the chat
                            // user's firebaseToken in every path below.
                            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
                                override fun onSuccess(task: InstanceIdResult) {
                                    // If ChatUtil already holds a user, the remote profile is
                                    // fetched and overwritten with local login data; if the fetch
                                    // fails or no user is held, a new ChatUser is built and
                                    // registered. Every path then opens the main screen.
                                    if (ChatUtil.getInstance()?.user != null) {
                                        ChatUtil.getInstance()?.getUserProfile(Singleton.loginUser!!.user.id, object : OnCompleteListener<ChatUser> {
                                            override fun onSuccess(result: ChatUser) {
                                                ChatUtil.getInstance()?.user = result
                                                ChatUtil.getInstance()?.user?.id = Singleton.loginUser!!.user.id
                                                ChatUtil.getInstance()?.user?.name = Singleton.loginUser!!.user.nameValidate()
                                                ChatUtil.getInstance()?.user?.photo = Singleton.loginUser!!.user.profileValidate()
                                                ChatUtil.getInstance()?.user?.age = Singleton.loginUser!!.user.age.toInt()
                                                ChatUtil.getInstance()?.user?.firebaseToken = task.token
                                                ChatUtil.getInstance()?.user?.active = true
                                                // The updated user is sent, and MainActivity starts
                                                // right after without waiting for any result from
                                                // the call.
                                                ChatUtil.getInstance()?.updateUser(ChatUtil.getInstance()?.user!!)
                                                startActivity(mainIntent)
                                                finish()
                                            }

                                            override fun onError() {
                                                // The argument order is id, name, photo, active flag
                                                // true, age, token, the same values the success path
                                                // sets field by field.
                                                val user = ChatUser(Singleton.loginUser!!.user.id, Singleton.loginUser!!.user.nameValidate(),
                                                        Singleton.loginUser!!.user.profileValidate(), true, Singleton.loginUser!!.user.age.toInt(), task.token)
                                                ChatUtil.getInstance()?.registerUser(user)
                                                startActivity(mainIntent)
                                                finish()
                                            }

                                        })
                                    } else {
                                        val user = ChatUser(Singleton.loginUser!!.user.id, Singleton.loginUser!!.user.nameValidate(),
                                                Singleton.loginUser!!.user.profileValidate(), true, Singleton.loginUser!!.user.age.toInt(), task.token)
                                        ChatUtil.getInstance()?.registerUser(user)
                                        startActivity(mainIntent)
                                        finish()
                                    }

                                }

                            })


                        } else {
                            // No stored user, so the login screen opens and MainActivity is never
                            // started.
                            val intent = Intent(this@StartUpActivity, LogInActivity::class.java)
                            startActivity(intent)
                            finish()
                        }

                    }
                })
            }, 2000)
        }
    }

    // Builds the same non-cancelable dialog used for a denied permission, with the message passed
    // in, and its button leads to this app's settings page.
    private fun alertDialogOk(msg: String) {
        val inflater = LayoutInflater.from(this@StartUpActivity)
        val alertView = inflater.inflate(R.layout.ok_dialog, null)
        val alertDialog = AlertDialog.Builder(this@StartUpActivity).setView(alertView).show()
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.tv_msg_desc.text = msg
        alertDialog.setCancelable(false)
        val okBtn = alertView.findViewById<TextView>(R.id.btnTextView)
        okBtn.setOnClickListener {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
            alertDialog.dismiss()
        }
    }

    // Forwards notification data to MainActivity. Code "1" forwards code, key and userID, which
    // becomes "id". Codes "2", "3" and "4" forward only the code; for example code "3" puts just
    // "code"="3" on mainIntent. A missing or other code adds nothing.
    private fun checkIntent() {
        if (intent.hasExtra("code")) {
            if (intent.getStringExtra("code") == "1") {
                mainIntent.putExtra("code", "1")
                mainIntent.putExtra("key", intent.getStringExtra("key"))
                mainIntent.putExtra("id", intent.getStringExtra("userID"))
            } else if (intent.getStringExtra("code") == "2" || intent.getStringExtra("code") == "3" || intent.getStringExtra("code") == "4") {
                mainIntent.putExtra("code", intent.getStringExtra("code"))
            }
        }
    }

}
