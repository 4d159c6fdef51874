/*
 * Lets the logged-in user block another user, giving a reason picked from a server-supplied list.
 * onCreate reads the saved language, then requests the reasons, which arrive asynchronously and
 * become radio buttons in points_radio_group. Save needs the block checkbox on, then asks for
 * confirmation. Yes sends the block request, and on success updates chat state through ChatUtil.
 * It then either returns RESULT_OK to the caller or opens MainActivity, depending on the "ok"
 * extra.
 */
package com.talnorel.beloveproject.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.google.firebase.database.ValueEventListener
import com.talnorel.beloveproject.BaseActivity
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.chatutil.OnCompleteListener
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.BlockReport
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.User
import com.talnorel.beloveproject.util.SetImage

import kotlinx.android.synthetic.main.activity_block_or_report.*
import kotlinx.android.synthetic.main.yes_no_dialog.view.*

class BlockOrReport : BaseActivity() {
    // Overwritten for every reason in setUpRadioButton, so after loading it holds the id of the
    // last reason in the list.
    var id: Int = 0
    lateinit var user: User
    // Read from Singleton when the activity is constructed; the !! throws a NullPointerException
    // at that point if no user is logged in.
    var uId = Singleton.loginUser!!.user.id
    // Mirrors the block checkbox and starts true, so until the checkbox reports a change, Save
    // behaves as if blocking is confirmed.
    var check = true
    var language = ""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_block_or_report)

        readLanguage()
        getReportDescription()
        // The lateinit user is assigned here, before any click handler can read user.userName or
        // user.userId.
        user = intent.getParcelableExtra("userData")
        // Chooses the exit path after a successful block: "fromLikeList" returns a result to the
        // caller, and any other value, null included, is passed on to MainActivity as "okes".
        val okes = intent.getStringExtra("ok")
        imv_back.setOnClickListener {
            finish()
        }

        chBlockUser.setOnCheckedChangeListener { compoundButton, isChecked ->
            check = isChecked
        }

        tvSave.setOnClickListener {
            if (check) {
                // The tag holds the BlockReport id set in setUpRadioButton, sent to the server as
                // a string. With no reason listed yet (not loaded or failed) none is checked.
                val checkedRadioButtonId = points_radio_group.checkedRadioButtonId
                val radioButton = findViewById<RadioButton>(checkedRadioButtonId)
                    ?: return@setOnClickListener showMessage(getString(R.string.something_went_wrong))
                val des_id = radioButton.tag.toString()
                val dialogView =
                    LayoutInflater.from(this).inflate(R.layout.yes_no_dialog, null)
                val dialog = AlertDialog.Builder(this)
                    .setView(dialogView)
                    .show()
                // A transparent window background leaves only the inflated yes_no_dialog layout's
                // own background visible.
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialogView.tv_msg_desc.text =
                    getString(R.string.do_you_want_to_block) + " " + user.userName + " ?"
                dialogView.tv_yes.setOnClickListener {
                    // The failure lambda is empty, so on an API error the dialog stays open and
                    // nothing is shown.
                    callApi(
                        RequestInterface.getRequestInterface()
                            .sendBlockUser(uId, user.userId, des_id),
                        {
                            // Starts the asynchronous ChatUtil updates; finish() runs without
                            // waiting for them.
                            blockUser(user.userId)
                            if (okes == "fromLikeList") {
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                val mainActivity = Intent(this, MainActivity::class.java)
                                mainActivity.putExtra("okes", okes)
                                startActivity(mainActivity)
                                finish()
                            }
                        },
                        {

                        })

                }

                dialogView.tv_no.setOnClickListener {
                    dialog.dismiss()
                }

            } else {
                val message = getString(R.string.please_check_block_this_user)
                showMessage(message)
            }
        }

    }


    // Marks the chat and the like as seen before blocking the friend
    fun blockUser(friendId: String) {
        var chatId = ""
        // With the safe calls, nothing happens when ChatUtil.getInstance() returns null.
        ChatUtil.getInstance()?.getChatIdFromFriendId(

            friendId,
            object : OnCompleteListener<Pair<String, ValueEventListener?>> {
                override fun onSuccess(result: Pair<String, ValueEventListener?>) {
                    // "friend" or "null" is taken as having no chat id, so only the
                    // chat-seen step is skipped; seenLike and blockUser still run.
                    if (result.first != "friend" && result.first != "null") {
                        chatId = result.first
                        ChatUtil.getInstance()?.seen(chatId)
                    }
                    ChatUtil.getInstance()?.seenLike(friendId)
                    ChatUtil.getInstance()?.blockUser(friendId)
                }

                override fun onError() {

                }

            })
    }

    // Runs after readLanguage in onCreate, so the saved language is already set when the labels
    // are built. The error lambda is empty, so on failure the group stays empty.
    private fun getReportDescription() {
        callApi(
            RequestInterface.getRequestInterface().getBlockReport(),
            { result: BaseModel<List<BlockReport>> ->
                setUpRadioButton(result.result)
            },
            {

            })

    }

    // Adds one RadioButton per reason without assigning ids; RadioGroup gives each child without
    // an id a generated one, which is what checkedRadioButtonId returns in the Save handler. For
    // example, at density 2.0 each row is 120 px tall with 20 px of start padding.
    private fun setUpRadioButton(result: List<BlockReport>) {
        val density = this.resources.displayMetrics.density
        var first = true
        for (item in result) {
            val radioButton = RadioButton(this)

            val layoutParams = RadioGroup.LayoutParams(
                this,
                null
            )
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
            layoutParams.height = (60 * density).toInt()

            radioButton.layoutParams = layoutParams


            radioButton.background =
                ContextCompat.getDrawable(this, R.drawable.border_bottom_grey)
            radioButton.setPadding((10 * density).toInt(), 0, 0, 0)
            radioButton.layoutDirection = View.LAYOUT_DIRECTION_RTL
            radioButton.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            radioButton.setTextColor(
                ContextCompat.getColor(this, R.color.gray80)
            )
            // The first state, negated state_checked, matches unchecked buttons, which are tinted
            // dark gray; checked buttons take the second color.
            radioButton.buttonTintList = ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_checked),
                    intArrayOf(android.R.attr.state_checked)
                ), intArrayOf(
                    Color.DKGRAY,
                    Color.rgb(241, 102, 110)
                )
            )

            Log.d("ooooo", language)
            // Only "km" selects kh_name; every other value, including "null" from readLanguage,
            // falls back to description.
            if (language == "km") {
                radioButton.text = item.kh_name
            } else {

                radioButton.text = item.description
            }
            // Stored as an Int; the Save handler calls toString() on it, so an id of 5 is sent as
            // "5".
            radioButton.tag = item.id
            id = item.id
            radioButton.requestLayout()

            points_radio_group.addView(radioButton)

            // The first flag makes exactly one button preselected when the list is non-empty.
            if(first){
                radioButton.isChecked = true
                first = false
            }


        }

    }


    // Shows a short Snackbar on the LinearLayouts view, with an accent-colored background and an
    // info icon before the text.
    fun showMessage(message: String) {
        val snackbar =
            Snackbar.make(LinearLayouts, message, Snackbar.LENGTH_SHORT)
        val sbView = snackbar.view
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        val textView =
            sbView.findViewById<View>(android.support.design.R.id.snackbar_text) as TextView
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info, 0, 0, 0)
        // The value is in raw pixels, not dp, so the gap varies with screen density.
        textView.compoundDrawablePadding = 23
        snackbar.show()
    }

    // Reads "My_Lang" from the "Settings" preferences through the static SetImage.context. If that
    // context is null, the nullable chain yields null, and toString() turns it into "null".
    private fun readLanguage() {
        val context: Context? = SetImage.context
        val prefs: SharedPreferences? = context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val savedLanguage = prefs?.getString("My_Lang", "")
        language = savedLanguage.toString()

    }
}
