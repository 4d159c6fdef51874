/*
 * Runs phone-number sign-in. The user picks a country prefix and types a number, and Firebase
 * PhoneAuthProvider verifies it. Its callbacks either pass the verification id to
 * VerificationActivity or, when Firebase verifies without a typed code, sign in here directly.
 * After the Firebase sign-in, a freshly refreshed ID token goes to the backend with the
 * coordinates received through the intent. On success the user is registered with ChatUtil, the
 * result is saved and MainActivity opens; code 4004 leads to ConfirmEmailActivity instead. The
 * loading helper pairs the progress spinner with the login button's enabled state on every path.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.SpinnerAdapter
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUser
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.model.AuthType
import com.talnorel.beloveproject.util.Dialog
import com.talnorel.beloveproject.util.SharePreference
import kotlinx.android.synthetic.main.activity_phone_login.*
import java.util.concurrent.TimeUnit

class PhoneLoginActivity : BaseActivity() {
    lateinit var auth: FirebaseAuth
    /**
     * Filled from the launching intent's extras; login forwards both to the API request and to
     * ConfirmEmailActivity.
     */
    var latitude: String? = null
    var longitude: String? = null
    lateinit var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
    private lateinit var resendToken: PhoneAuthProvider.ForceResendingToken
    /**
     * flag and country are parallel lists given to SpinnerAdapter, so a new country needs its flag
     * and prefix at the same index in both.
     */
    private val flag = listOf(R.drawable.cambodia_flag)
    private val country = listOf("+855")
    /**
     * Empty until onCodeSent stores the id Firebase returns.
     */
    private var _verificationId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_login)
        initData()
        initView()
        // initCallBacks runs after the click listener is set, but a click cannot be handled before
        // onCreate returns, so callbacks is assigned before initAuthentication reads it.
        initCallBacks()
    }

    private fun initData() {
        latitude = intent.getStringExtra("latitude")
        longitude = intent.getStringExtra("longitude")
    }

    private fun initView() {
        onBack(true)
        initAction()
        initSpinner()
    }

    private fun initCallBacks() {
        callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            // Firebase can verify without the user typing the code, so this path signs in directly
            // and skips VerificationActivity.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                signInWithPhoneAuthCredential(credential)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                // Hides the spinner and re-enables the button before any dialog, so the user can
                // retry whichever error branch follows.
                loading(false, true)
                // Invalid credentials and unknown errors show Firebase's own message, while the
                // request-quota case shows a localized try-again text.
                if (e is FirebaseAuthInvalidCredentialsException) {
                    Log.d("firebase", "invalid ${e.localizedMessage}")
                    Dialog.errorDialog(
                        this@PhoneLoginActivity, getString(R.string.sorry),
                        e.localizedMessage, layoutInflater
                    ) {
                    }
                } else if (e is FirebaseTooManyRequestsException) {
                    Log.d("firebase", "quota exceed ${e.localizedMessage}")
                    Dialog.errorDialog(
                        this@PhoneLoginActivity, getString(R.string.sorry),
                        getString(R.string.tem_block_try_again), layoutInflater
                    ) {
                    }
                } else {
                    Log.d("firebase", "error ${e.localizedMessage}")
                    Dialog.errorDialog(
                        this@PhoneLoginActivity, getString(R.string.sorry),
                        e.localizedMessage, layoutInflater
                    ) {
                    }
                }
            }

            override fun onCodeSent(
                verificationId: String, token: PhoneAuthProvider.ForceResendingToken
            ) {
                super.onCodeSent(verificationId, token)
                _verificationId = verificationId
                resendToken = token
                loading(false, true)
                val i = Intent(applicationContext, VerificationActivity::class.java)
                // The phone number passed on is the unmasked digits without the country prefix.
                i.putExtra("verification_id", _verificationId)
                i.putExtra(
                    "phone_number",
                    "${phoneNumber.unMaskedText}"
                )
                startActivity(i)
            }
        }
    }

    private fun onBack(canBack: Boolean) {
        if (canBack) {
            backIcon.setOnClickListener {
                onBackPressed()
            }
        }
    }

    private fun initAction() {
        loginButton.setOnClickListener {
            // A blank unmasked number only marks the field with an error and starts no
            // verification.
            if (phoneNumber == null || phoneNumber.unMaskedText == "") {
                phoneNumber.setError(resources.getString(R.string.phone_number_cant_blank))
            } else {
                // Shows the spinner and disables the button so a second tap cannot start another
                // verification; each callback path later calls loading(false, true).
                loading(true, false)
                val convertPhone = phoneNumber.unMaskedText.toString()
                // With "+855" selected and "12345678" typed, this builds "+85512345678", the
                // prefixed form passed to verifyPhoneNumber.
                val phone = countryPhoneCode.selectedItem.toString() + convertPhone
                initAuthentication(phone)
            }
        }
    }

    private fun initSpinner() {
        val spinner = countryPhoneCode
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Selection changes are only printed; the chosen prefix is read from selectedItem
                // when the button is tapped.
                println("debug: position $position id $id ")
                println("debug: selected item ${countryPhoneCode.selectedItem}")
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        val adapter = SpinnerAdapter(this@PhoneLoginActivity.applicationContext, flag, country)
        spinner.adapter = adapter
    }

    private fun initAuthentication(phoneNumber: String) {
        // Waits up to 30 seconds for automatic code retrieval, and passing this activity ties the
        // callbacks to its lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phoneNumber,
            30,
            TimeUnit.SECONDS,
            this,
            callbacks
        )
    }

    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        auth = FirebaseAuth.getInstance()
        auth.signInWithCredential(credential).addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                loading(false, true)
                // getIdToken(true) forces a token refresh, so the backend receives a current token
                // instead of a cached one.
                val user = task.result!!.user
                user.getIdToken(true).addOnCompleteListener {
                    if (it.isSuccessful) {
                        val token = it.result?.token
                        // The backend gets the number without its country prefix, as typed in the
                        // field.
                        login(token!!, latitude, longitude, phoneNumber.unMaskedText.toString())
                    } else {
                        loading(false, true)
                        Toast.makeText(
                            applicationContext,
                            resources.getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } else if (task.isCanceled)
                // Cancelled and other completed-but-unsuccessful results only reset the loading
                // state, with no message.
                loading(false, true)
            else if (task.isComplete)
                loading(false, true)
            else {
                loading(false, true)
                Toast.makeText(
                    applicationContext, "error ${task.exception}",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    fun login(idToken: String, latitude: String?, longitude: String?, phoneNumber: String) {
        callApi(
            RequestInterface.getRequestInterface().postDataPhoneNumber(idToken, "", "", latitude!!, longitude!!, "", phoneNumber, 1),
            {
                // A successful response carries the user record used both for chat registration
                // and for the saved session.
                if (it.success) {
                    loading(false, true)
                    val age = it.result.user.age
                    // Registration, saving and navigation happen only inside this success
                    // listener; if fetching the instance id fails, none of them run.
                    FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(object :
                        OnSuccessListener<InstanceIdResult> {
                        override fun onSuccess(result: InstanceIdResult) {
                            ChatUtil.getInstance()?.registerUser(
                                ChatUser(
                                    it.result.user.id,
                                    it.result.user.nameValidate(),
                                    it.result.user.profileValidate(),
                                    true,
                                    age.toInt(),
                                    result.token
                                )
                            )
                            // The saved response is stored through SharePreference.saveTokenUser
                            // before MainActivity is started.
                            SharePreference.saveTokenUser(
                                this@PhoneLoginActivity.applicationContext,
                                it.result
                            )
                            val intent = Intent(this@PhoneLoginActivity.applicationContext, MainActivity::class.java)
                            startActivity(intent)
                            // finishAffinity closes this screen and the activities below it, so
                            // Back from MainActivity does not return to login.
                            finishAffinity()
                        }
                    })
                } else {
                    loading(false, true)
                    // Code 4004 continues the sign-up on the email confirmation screen
                    if (it.code == 4004) {
                        // Passes the ID token, coordinates, an empty email, the phone number and
                        // PHONE_AUTH on, and finish removes this screen from the back stack.
                        val i = Intent(this, ConfirmEmailActivity::class.java)
                        i.putExtra("id_token", idToken)
                        i.putExtra("latitude", latitude)
                        i.putExtra("longitude", longitude)
                        i.putExtra("email", "")
                        i.putExtra("by_phone_number", phoneNumber)
                        i.putExtra("auth_type", AuthType.PHONE_AUTH)
                        startActivity(i)
                        finish()
                    } else {
                        // Any other failure code just shows the server message and leaves the
                        // screen usable, since loading was already reset.
                        Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
                    }
                }
            }, {
                // Handles a failed request, as opposed to an unsuccessful response: it resets
                // loading and shows the exception message.
                loading(false, true)
                Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
            }
        )
    }

    /**
     * isLoading controls the spinner and isClicking the button; callers pass (true, false) when
     * work starts and (false, true) whenever it ends.
     */
    fun loading(isLoading: Boolean, isClicking: Boolean) {
        spinKit.visibility = if (isLoading) View.VISIBLE else View.GONE
        loginButton.isEnabled = isClicking
    }
}
