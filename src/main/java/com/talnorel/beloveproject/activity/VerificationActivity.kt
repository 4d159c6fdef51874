/*
 * Runs the SMS-code step of phone sign-in: it takes a verification ID and number from the
 * launching intent, turns the typed code into a credential, signs in with FirebaseAuth, then
 * exchanges the fresh ID token with the app's backend. A countdown task keeps the resend link
 * hidden for 30 seconds, and a resend replaces the stored verification ID and starts a new
 * countdown. After a backend success it registers the chat user, saves the returned token user and
 * opens MainActivity; code 4004 hands off to ConfirmEmailActivity instead. The activity-level
 * handler must exist before any code arrives, since both resend and the post-sign-in delay go
 * through it.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUser
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.model.AuthType
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.util.Dialog
import com.talnorel.beloveproject.util.SharePreference
import kotlinx.android.synthetic.main.activity_verification.*
import java.util.concurrent.TimeUnit

class VerificationActivity : BaseActivity() {

    lateinit var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
    private lateinit var resendToken: PhoneAuthProvider.ForceResendingToken
    lateinit var auth: FirebaseAuth
    var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification)
        initView()
        initValue()
        // auth must be set before any credential is submitted, because
        // signInWithPhoneAuthCredential uses it without a check.
        initFireBase()
        initCallBacks()
    }

    //**************************************** init View and prepare value from previous activity ********************************************//

    private fun initView() {
        setBackable(true)


        verifyButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                hideSoftKeyboard()
                // A blank or empty code does nothing, so no request is made until the user types
                // something.
                if (code.text!!.length > 0 && !code.text.isNullOrBlank()) {
                    // Shows the spinner and disables the button so the same code cannot be
                    // submitted twice while sign-in runs.
                    loading(true, false)
                    // Pairs the current verification ID, from the intent or the latest onCodeSent,
                    // with the typed code; a code from an older send will not match a newer ID.
                    val credential: PhoneAuthCredential = PhoneAuthProvider.getCredential(_verificationId, code.text.toString())
                    signInWithPhoneAuthCredential(credential)
                }
            }
        })

        getCodeTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The resend link stays hidden while the request is pending and until the next
                // countdown ends, or the request fails.
                getCodeTextView.visibility = View.GONE
                countDownTextView.visibility = View.VISIBLE
                // Keeps the spinner hidden but re-enables the verify button, so a code already
                // received can still be entered while a new one is requested.
                loading(false, true)
                // The number is prefixed with +855, and TIME seconds doubles as the auto-retrieval
                // timeout; callbacks are bound to this activity.
                PhoneAuthProvider.getInstance().verifyPhoneNumber(
                        "+855" + number, TIME, TimeUnit.SECONDS, this@VerificationActivity,
                        object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                            override fun onVerificationCompleted(phoneAuthCredential: PhoneAuthCredential) {
                                // This callback will be invoked in two situations:
                                // 1 - Instant verification. In some cases the phone number can be instantly
                                //     verified without needing to send or enter a verification code.
                                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                                //     detect the incoming verification SMS and perform verification without
                                //     user action.
                                signInWithPhoneAuthCredential(phoneAuthCredential)
                            }

                            override fun onVerificationFailed(e: FirebaseException) {
                                loading(false, true)
                                // No code was sent, so the resend link comes back at once.
                                countDownTextView.visibility = View.GONE
                                getCodeTextView.visibility = View.VISIBLE
                                Toast.makeText(applicationContext, resources.getString(R.string.code_failed), Toast.LENGTH_SHORT).show()
                            }

                            override fun onCodeSent(
                                    verificationId: String,
                                    token: PhoneAuthProvider.ForceResendingToken
                            ) {
                                // The SMS verification code has been sent to the provided phone number, we
                                // now need to ask the user to enter the code and then construct a credential
                                // by combining the code with a verification ID.
                                super.onCodeSent(verificationId, token)
                                // Save verification ID and resending token so we can use them later
                                _verificationId = verificationId
                                // The resend token is stored here, while each resend request
                                // passes only the number.
                                resendToken = token
                                getCodeTextView.visibility = View.GONE
                                loading(false, true)
                                // Relies on handler having been created at the end of initView,
                                // which runs before any click can start a request.
                                handler!!.post(CountdownTask())
                            }
                        }
                )
            }
        })
        handler = Handler()
        // Starts the first countdown as soon as the screen opens, since a code was already sent
        // before this activity was launched.
        handler!!.post(CountdownTask())
    }

    private fun initFireBase() {
        auth = FirebaseAuth.getInstance()
    }

    private fun initValue() {
        _verificationId = intent.getStringExtra("verification_id")
        // Used both for the resend request and as the by_phone_number value sent to the backend
        // and to ConfirmEmailActivity.
        number = intent.getStringExtra("phone_number")

        phoneSentToTextView.text = resources.getString(R.string.number_sent_to, number)
    }

    private fun initCallBacks() {

    }



    /**
     * Counts down the 30-second resend wait by re-posting itself every second. Each task has its
     * own Handler, so stopping one task clears only that task's pending runs.
     */
    inner class CountdownTask : Runnable {
        var start: Long = 0
        var elapse: Long = 0

        var handler: Handler

        init {
            countDownTextView.visibility = View.VISIBLE
            // The countdown is measured from construction time, not from the first run, so a late
            // first post shortens the visible wait.
            start = System.currentTimeMillis()
            handler = Handler()
        }

        override fun run() {
            elapse = System.currentTimeMillis() - start
            if (elapse <= 30000) {
                // Shows TIME minus whole elapsed seconds; for example, 12400 ms elapsed gives 12
                // and displays 0:18.
                countDownTextView.text = this@VerificationActivity.getString(R.string.sms_can_be_resend_in) + " 0:" + (TIME - elapse / 1000).toString()
                handler.postDelayed(this, 1000)
            } else {
                countDownTextView.visibility = View.GONE
                getCodeTextView.visibility = View.VISIBLE
                // Drops any pending repost so the task stops after switching back to the resend
                // link.
                handler.removeCallbacksAndMessages(null)
            }
        }
    }


    //**************************************** signInWithPhoneAuthCredential ********************************************//


    fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        // The listener is tied to this activity, so results arriving after it stops are not
        // delivered.
        auth.signInWithCredential(credential).addOnCompleteListener(this, OnCompleteListener<AuthResult?> { task ->
            if (task.isSuccessful) {
                // Hides the spinner and re-enables the button on success, before the ID token is
                // fetched.
                loading(false, true)
                val user: FirebaseUser = task.result!!.user
                // Passing true forces a fresh ID token from the server instead of a cached one, so
                // the backend gets a token issued just after this sign-in.
                user.getIdToken(true).addOnCompleteListener(OnCompleteListener { token ->
                    if (!token.isSuccessful) {
                        Toast.makeText(applicationContext, resources.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                        return@OnCompleteListener
                    }
                    println("debug: token received")
                    Dialog.successDialog(this, layoutInflater, resources.getString(R.string.verify_success), resources.getString(R.string.verify_success_content))
                    if (handler != null) {
                        // The 500 ms delay lets the success dialog appear before login starts the
                        // backend call. The location comes from Singleton, which was set
                        // elsewhere.
                        handler?.postDelayed({
                            login(token.result?.token, Singleton.latitude, Singleton.longtitude)
                        }, 500)
                    }
                })
            } else {
                loading(false, true)
                Dialog.warningDialog(this, layoutInflater)
                // Clears the rejected code so the user types it again rather than resubmitting it.
                code.setText("")
            }
        })
    }

    fun login(idToken: String?, latitude: String?, longitude: String?) {
        val requestInterface = RequestInterface.getRequestInterface()
        // Token, latitude and longitude are force-unwrapped, so any null throws before the
        // request; the blank strings and the trailing 1 are sent as they stand.
        callApi(requestInterface.postDataPhoneNumber(idToken!!, "", "", latitude!!, longitude!!, "", number, 1),
                { response: BaseModel<TokenUser> ->
                    if (response.success) {
                        spinKit.visibility = View.GONE
                        val age=response.result.user.age
                        // Navigation happens only inside the success listener of the device-token
                        // lookup, so the chat user gets the current messaging token.
                        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { task ->
                            val deviceToken=task.token
                            ChatUtil.getInstance()?.registerUser(ChatUser(response.result.user.id, response.result.user.nameValidate(),response.result.user.profileValidate(),true,age.toInt(),deviceToken))
                            // Saved before MainActivity starts, so the next screen can read the
                            // stored token user.
                            SharePreference.saveTokenUser(applicationContext, response.result)
                            startActivity(Intent(applicationContext, MainActivity::class.java))
                            // Clears the whole task so Back cannot return to the login screens.
                            finishAffinity()
                        }
                    } else {

                        // CODE = 4004 --> UNVERIFIED EMAIL //
                        spinKit.visibility = View.GONE
                        // For 4004, the token, location and number are forwarded so
                        // ConfirmEmailActivity can finish the same phone login. Any other failure
                        // code shows the server's message.
                        if (response.code == 4004) {
                            val intent = Intent(this@VerificationActivity, ConfirmEmailActivity::class.java)
                            intent.putExtra("id_token", idToken)
                            intent.putExtra("latitude", latitude)
                            intent.putExtra("longitude", longitude)
                            intent.putExtra("by_phone_number", number)
                            intent.putExtra("auth_type", AuthType.PHONE_AUTH)
                            startActivity(intent)

                            finish()
                        } else {
                            Toast.makeText(this@VerificationActivity, response.message, Toast.LENGTH_LONG).show()
                        }

                    }
                },
                { error: Throwable ->
                    spinKit.visibility = View.GONE
                    showSnakeBar(resources.getString(R.string.something_went_wrong))
                    // Shows both a generic snackbar and the raw error message from the failed
                    // call.
                    Toast.makeText(this@VerificationActivity, error.message, Toast.LENGTH_LONG).show()

                }
        )
    }

    /**
     * isLoading controls only the spinner, while isClicking controls whether the verify button is
     * enabled.
     */
    fun loading(isLoading: Boolean, isClicking: Boolean) {
        verifyButton.isEnabled = isClicking
        spinKit.visibility = if (isLoading) View.VISIBLE else View.GONE
    }


    private val SHARED_PREFERENCES_FILE_USER_INFO_LIST = "userInfo.txt"

    /**
     * Starts empty, then is filled from the intent in initValue and replaced after each successful
     * resend.
     */
    private var _verificationId = "";
    private var number = "";
    /**
     * Countdown length in seconds; CountdownTask compares against 30000 ms directly, so changing
     * this value without changing that limit would make the two differ.
     */
    private val TIME = 30L

}
