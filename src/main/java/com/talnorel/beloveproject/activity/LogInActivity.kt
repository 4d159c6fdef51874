/*
 * Signs a user in either through Facebook or by handing off to phone-number login. For Facebook,
 * onFbLogin starts the SDK login, and handleFacebookAccessToken exchanges the Facebook token for a
 * Firebase sign-in and a Firebase ID token. Only after that does it send a Graph request, whose
 * callback passes that ID token, the stored location and the email to login. login posts these to
 * the backend through callApi. Success registers a chat user, saves the returned token user and
 * opens MainActivity, while error code 4004 routes to ConfirmEmailActivity. onActivityResult must
 * feed the shared CallbackManager, or the Facebook callback never fires.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUser
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.model.AuthType
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.util.LocationHelper
import com.talnorel.beloveproject.util.SharePreference

import kotlinx.android.synthetic.main.activity_log_in.*

class LogInActivity : NetworkActivity() {

    // This one instance is shared by registerCallback in onFbLogin and by onActivityResult, and
    // both must use it for the login result to reach the callback.
    private val callbackManager = CallbackManager.Factory.create()
    lateinit var locationHelper: LocationHelper
    private lateinit var auth: FirebaseAuth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_in)
        locationHelper = LocationHelper(this)
        initView()
    }

    private fun initView() {
        auth = FirebaseAuth.getInstance()
        buttonFacebook.setOnClickListener {
            // The spinner is hidden again on cancel, on a Facebook or API error, and on every login
            // response path.
            avi.show()
            onFbLogin()
        }
        buttonPhoneNumber.setOnClickListener {
            val phoneIntent = Intent(applicationContext, PhoneLoginActivity::class.java)
            // Forwards the location currently held in Singleton to PhoneLoginActivity under the
            // latitude and longitude keys.
            phoneIntent.putExtra("latitude", Singleton.latitude);
            phoneIntent.putExtra("longitude", Singleton.longtitude);
            startActivity(phoneIntent)
        }
    }

    private fun onFbLogin() {
        // Login is started before the callback is registered, which works because the result only
        // arrives later through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(
            this,
            listOf("public_profile", "email")
        )
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult?) {
                // loginResult is asserted non-null, and its access token drives the Firebase
                // exchange.
                handleFacebookAccessToken(loginResult!!.accessToken)
                val currentUser = auth.currentUser
                if (currentUser != null) {
                    var idTokenTask = currentUser.getIdToken(true)
                    if (idTokenTask != null) {
                        idTokenTask?.addOnCompleteListener({ task ->

                        })
                    }
                }
            }

            override fun onCancel() {
                avi.hide()
            }

            override fun onError(exception: FacebookException?) {
                avi.hide()
                Toast.makeText(this@LogInActivity, exception?.message, Toast.LENGTH_LONG).show()
            }

        })
    }

    private fun handleFacebookAccessToken(token: AccessToken?) {
        // The Graph callback below captures this variable. It is assigned only in the ID-token
        // listener, right before executeAsync, so it is already set whenever that callback runs.
        var idToken: String? = null
        val request = GraphRequest.newMeRequest(token, { `object`, response ->
            try {
                // Gender and birthday are passed empty even though the request asks for birthday
                // and gender fields, so only the email is read from the response.
                login(
                    idToken!!,
                    "",
                    "",
                    Singleton.latitude!!,
                    Singleton.longtitude!!,
                    mail = response.jsonObject.getString("email")
                )
            } catch (ex: Exception) {
                // Any exception while reading the email repeats the login with an empty email, for
                // example a response without an email field or with no JSON body.
                login(idToken!!, "", "", Singleton.latitude!!, Singleton.longtitude!!, "")
            }
        })
        val parameters = Bundle()
        parameters.putString("fields", "birthday,gender,email")
        request.parameters = parameters
        // token must be non-null here, and its string becomes the Firebase Facebook credential.
        val credential = FacebookAuthProvider.getCredential(token!!.token)
        // The graph request is sent only once the Firebase ID token has been fetched
        auth.signInWithCredential(credential).addOnCompleteListener(this, OnCompleteListener<AuthResult> { task ->
            if (task.isSuccessful) {
                val currentUser = auth.currentUser
                if (currentUser != null) {
                    // Passing true forces Firebase to issue a fresh ID token rather than return a
                    // cached one.
                    var idTokenTask = currentUser.getIdToken(true)
                    if (idTokenTask != null) {
                        idTokenTask.addOnCompleteListener { task ->
                            if (task.isSuccessful()) {
                                idToken = task.result!!.token
                                request.executeAsync()
                            }
                        }
                    }
                }
            }
        })
    }

    private fun login(
        idToken: String,
        gender: String,
        birthday: String,
        latitude: String,
        longitude: String,
        mail: String
    ) {
        println("token $idToken")
        // The gender and birthday arguments aren't sent, because postData always receives empty
        // strings in those positions. They only reach ConfirmEmailActivity on the 4004 path.
        callApi(RequestInterface.getRequestInterface().postData(idToken, "", "", latitude, longitude, mail),
            { response: BaseModel<TokenUser> ->
                if (response.success) {
                    val age = response.result.user.age
                    // Saving the user, hiding the spinner and opening MainActivity all wait on
                    // this instance ID lookup, and its token becomes the push token given to
                    // ChatUser.
                    FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(
                        OnSuccessListener { instanceIdResult ->
                            ChatUtil.getInstance()?.let {
                                val id = response.result.user.id
                                val password = response.result.user.nameValidate()
                                val nickName = response.result.user.profileValidate()
                                val age = age.toInt()
                                it.registerUser(
                                    ChatUser(id, password, nickName, true, age, instanceIdResult.token)
                                )
                            }
                            // Persists the whole response result before MainActivity starts and
                            // this activity finishes.
                            SharePreference.saveTokenUser(applicationContext, response.result)
                            avi.hide()
                            val profileIntent = Intent(applicationContext, MainActivity::class.java)
                            startActivity(profileIntent)
                            finish()
                        })
                } else {
                    avi.hide()
                    // Only code 4004 leads anywhere. It carries every login input to
                    // ConfirmEmailActivity. Any other failure shows the server's message.
                    if (response.code==4004){
                        val intent = Intent(this,ConfirmEmailActivity::class.java)
                        intent.putExtra("id_token", idToken)
                        intent.putExtra("gender", gender)
                        intent.putExtra("birthday", birthday)
                        intent.putExtra("latitude", latitude)
                        intent.putExtra("longitude", longitude)
                        intent.putExtra("email", mail)
                        // by_phone_number is sent empty and auth_type is set to FACEBOOK_AUTH,
                        // because this path only comes from Facebook login.
                        intent.putExtra("by_phone_number", "")
                        intent.putExtra("auth_type", AuthType.FACEBOOK_AUTH)
                        startActivity(intent)
                        finish()
                    } else {
                        Toast.makeText(this, response.message, Toast.LENGTH_LONG).show()
                    }
                }
            },
            { error ->
                avi.hide()
                // Network or call failures hide the spinner and show the error text, and the user
                // stays on this screen to retry.
                Toast.makeText(this, error.message, Toast.LENGTH_LONG).show()
            })
    }

    // Forwarding the result lets the Facebook SDK finish the login started in onFbLogin and invoke
    // its registered callback.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

}
