/*
 * Lets a logged-in user pick a reason for leaving, confirm it in a dialog and post it to the
 * server, then on success wipes local session state and returns to the login screen. onCreate sets
 * the layout, then initView fetches the reason list and initAction wires the two buttons. The
 * fetched reasons get an extra "other" entry with id 9999. Row taps copy the chosen id and title
 * into selectedUnsubscribe, which the confirm path sends along with the reason text. Both network
 * calls build their token from Singleton.loginUser, which the success path sets to null before
 * leaving.
 */
package com.talnorel.beloveproject.activity

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.UnsubscribeAdapter
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.constant.Utils
import com.talnorel.beloveproject.intf.OnUnsubscribeClickListener
import com.talnorel.beloveproject.intf.unSubscribeDialogListener
import com.talnorel.beloveproject.model.Filter
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.Unsubscribe
import com.talnorel.beloveproject.util.Dialog
import com.talnorel.beloveproject.util.SharePreference

import kotlinx.android.synthetic.main.activity_unsubsribe.*

class UnsubscribeActivity : NetworkActivity() {
    private var unSubscribeList = ArrayList<Unsubscribe>()
    // Taps on a row overwrite this object's fields in place. Until a row is tapped it holds a copy
    // of the first row, which the list shows checked.
    private var selectedUnsubscribe = Unsubscribe()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unsubsribe)
        initView()
        initAction()
    }

    private fun initView() {
        // The spinner starts hidden, and the reason field stays disabled until the "other" row is
        // tapped.
        loading(false)
        reasonEditText.isEnabled = false
        setBackable(true)
        initConnection()
        getUnsubscribeList()
    }

    private fun initConnection() {
        // This does not return early, so initView still goes on to request the reason list while
        // offline.
        if (!verifyAvailableNetwork(this)) {
            layoutDisconnect.visibility = View.VISIBLE
            lytProfileDetail.visibility = View.GONE
        }
    }

    private fun initAction() {
        confirmButton.setOnClickListener {
            hideSoftKeyboard()
            // id 9999 is the "other" option, which needs a typed reason
            if (selectedUnsubscribe.id == 9999) {
                // The typed reason is checked only for "other". For listed ids the field is sent
                // as is, and row taps clear it to empty.
                if (reasonEditText.text.toString().isNotEmpty()) {
                    println("here")
                    sendUnsubscribe()
                } else {
                    loading(false)
                    Toast.makeText(applicationContext, resources.getString(R.string.please_input_reason_and_select), Toast.LENGTH_LONG).show()
                }
            } else {
                sendUnsubscribe()
            }

        }

        cancelButton.setOnClickListener {
            this.onBackPressed()
            finish()
        }
    }

    private fun sendUnsubscribe() {
        // Nothing is posted until the user answers yes in the dialog. The selected id and reason
        // text are read at that moment, not when confirm was tapped.
        Dialog.unSubscribeDialog(this, layoutInflater, object : unSubscribeDialogListener {
            override fun onYes() {
                loading(false)
                // The !! throws if no user is logged in, because the token comes from
                // Singleton.loginUser.
                callApi(RequestInterface.requestInterface.postUnsubscribe(Utils.generateToken(Singleton.loginUser?.token!!), selectedUnsubscribe.id, reasonEditText.text.toString()),
                        { response ->
                            if (response.success) {
                                loading(false)

                                // The teardown clears stored user info, filter preferences and
                                // default preferences, and signs out of chat, Firebase and
                                // Facebook. Only then does it open the login screen.
                                ChatUtil.instance?.signOut()
                                val preferences = getSharedPreferences("userInfo.txt", Context.MODE_PRIVATE)
                                preferences.edit().remove("userInfo.txt").apply()
                                applicationContext.getSharedPreferences("filter.txt", Context.MODE_PRIVATE).edit().clear().apply()
                                // The filter is reset to all-null fields, both in userInfo.txt
                                // under the key "filter.txt" and in Singleton.filter, so later
                                // screens read an empty filter rather than a missing one.
                                val filter = Filter(null, null, null, null, null, null)
                                Singleton.loginUser = null
                                val filterSerializer = Gson().toJson(filter)
                                val editor = applicationContext.getSharedPreferences("userInfo.txt", Context.MODE_PRIVATE).edit()
                                editor.putString("filter.txt", filterSerializer)
                                editor.apply()
                                Singleton.filter = filter
                                PreferenceManager.getDefaultSharedPreferences(baseContext).edit().clear().apply()
                                FirebaseAuth.getInstance().signOut()
                                LoginManager.getInstance().logOut()
                                SharePreference.setStatusUserTip(true, applicationContext)
                                SharePreference.clearTokenUser(applicationContext)
                                val intent = Intent(applicationContext, LogInActivity::class.java)
                                startActivity(intent)
                                // finishAffinity closes every activity in this task, so back
                                // cannot return to a screen that expects a logged-in user.
                                finishAffinity()
                            } else {
                                loading(false)
                                Toast.makeText(applicationContext, resources.getString(R.string.send_unsuccessfully), Toast.LENGTH_LONG).show()
                            }
                        },
                        { error ->
                            loading(false)
                            Toast.makeText(applicationContext, resources.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                        })
            }
        })
    }

    // Each call starts from a fresh empty list, so repeated loads do not duplicate rows.
    private fun getUnsubscribeList() {
        this@UnsubscribeActivity.unSubscribeList = arrayListOf()
        loading(true)
        callApi(RequestInterface.requestInterface.getUnsubscribe(Utils.generateToken(Singleton.loginUser?.token!!)),
                { response ->
                    if (response.success) {
                        loading(false)
                        unSubscribeList.addAll(response.result)
                        // "other" always goes last. For example, 3 reasons from the server give 4
                        // rows with "other" at index 3. If the server returns no reasons, index 0
                        // is "other", so the selection starts with id 9999.
                        unSubscribeList.add(Unsubscribe(9999, "other"))
                        // copy() makes a separate object, so the in-place id and title writes from
                        // row taps leave row 0 of the list unchanged.
                        selectedUnsubscribe = unSubscribeList[0].copy()
                        unsubscribeRecyclerView.layoutManager = LinearLayoutManager(applicationContext)
                        unsubscribeRecyclerView.adapter = UnsubscribeAdapter(applicationContext, unSubscribeList, object : OnUnsubscribeClickListener {
                            override fun onClick(item: Unsubscribe) {
                                if (item.id != 9999) {
                                    // Clearing the text here keeps a reason typed while "other"
                                    // was selected from being sent with a listed id.
                                    reasonEditText.isEnabled = false
                                    reasonEditText.setText("")

                                    selectedUnsubscribe.id = item.id
                                    selectedUnsubscribe.title = item.title
                                } else {
                                    selectedUnsubscribe.id = item.id
                                    selectedUnsubscribe.title = item.title
                                    reasonEditText.isEnabled = true
                                }
                            }
                        })
                    }
                },
                { error ->
                    loading(false)
                    val errorMsg = resources.getString(R.string.something_went_wrong)
                    // On failure the list stays empty and no adapter is set, so no rows are shown.
                    showSnakeBar(errorMsg)
                })
    }

    // Shows or hides the spinner. Callers pass false on each finished path of a request.
    fun loading(isLoading: Boolean) {
        spinKit.visibility = if (isLoading) View.VISIBLE else View.GONE
    }
}
