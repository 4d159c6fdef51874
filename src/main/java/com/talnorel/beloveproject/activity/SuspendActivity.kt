/*
 * Shows why the current account is suspended and what the user can do about it. initData fetches
 * the reason and a list of steps for the stored user, then fills the reason text and a
 * RecyclerView when the response arrives. initView runs right after and doesn't wait for the
 * request. It sets up tappable spans in two static texts that open the privacy policy and appeal
 * screens, and wires the two buttons. resolve is filled only by the request callback, and the
 * adapter is given that same list.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Toast

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.SuspendAdapter
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.constant.Utils
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.Suspend
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.util.SharePreference

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_suspend.*

class SuspendActivity : BaseActivity() {

    private var currentUser: TokenUser? = null
    // Filled only by initData's success callback and handed to SuspendAdapter as is.
    private var resolve: ArrayList<String> = arrayListOf()
    private var reason: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suspend)

        initData()
        initView()
    }

    private fun initData() {
        // Casting to the non-null TokenUser type throws if no user is stored, so every later
        // access assumes a value is present.
        currentUser = SharePreference.getTokenUser(applicationContext) as TokenUser

        // disposable comes from BaseActivity. If it is null, the safe call skips the whole
        // expression and no request is made. The !! calls throw when the token or user id is
        // missing.
        disposable?.add(
            ApiModelHelper.observe(
                RequestInterface.getRequestInterface().getSuspend(
                    Utils.generateToken(currentUser?.token!!),
                    currentUser?.user?.id!!
                )
            ).subscribe(
                Consumer<BaseModel<Suspend>> { t ->
                    reason = t.result.reason
                    // This appends rather than replaces, so a second successful response would add
                    // its steps after the first ones.
                    resolve.addAll(t.result.resolve)
                    reasonTextView.text = reason

                    val layoutManager = LinearLayoutManager(applicationContext)
                    suspendRecyclerView.layoutManager = layoutManager
                    // The adapter is created only once data has arrived. On failure, only the
                    // toast shows, and the reason text and the list stay empty.
                    suspendRecyclerView.adapter = SuspendAdapter(applicationContext, resolve)
                },
                Consumer<Throwable> { error ->
                    Toast.makeText(
                        applicationContext,
                        resources.getString(R.string.something_went_wrong),
                        Toast.LENGTH_LONG
                    ).show()
                }
            )
        )
    }

    private fun initView() {
        val contentText: String = resources.getString(R.string.suspend_account)
        val noteText: String = resources.getString(R.string.noteTextView)
        val content: SpannableString = SpannableString(contentText)
        val note: SpannableString = SpannableString(noteText)
        val ssb: SpannableStringBuilder = SpannableStringBuilder()
        val bss: StyleSpan = StyleSpan(Typeface.BOLD)

        val clickPrivacy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View?) {
                startActivity(
                    Intent(
                        applicationContext,
                        PrivacyPolicyActivity::class.java
                    )
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Draws the span in the primary color without the default underline. The appeal
                // span below looks the same.
                ds.color = ContextCompat.getColor(applicationContext, R.color.colorPrimary);
                ds.isUnderlineText = false;
            }
        }

        val clickAppeal: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View?) {
                startActivity(
                    Intent(
                        applicationContext,
                        AppealActivity::class.java
                    )
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(applicationContext, R.color.colorPrimary);
                ds.isUnderlineText = false;
            }
        }

        // These offsets are hard-coded and must fall inside the string resource: the text needs at
        // least 69 characters here, and the note text needs at least 67, or setSpan throws.
        content.setSpan(clickPrivacy, 50, 69, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        note.setSpan(bss, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        note.setSpan(clickAppeal, 51, 67, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        contentTextView.text = content
        noteTextView.text = note
        ssb.append("Note * ")

        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        contentTextView.movementMethod = LinkMovementMethod.getInstance()
        noteTextView.movementMethod = LinkMovementMethod.getInstance()

        letStartButton.setOnClickListener {
            val intent = Intent(applicationContext, EditProfileActivity::class.java)
            // The "is_suspend" extra is set to true for EditProfileActivity to read.
            intent.putExtra("is_suspend", true)
            startActivity(Intent(intent))
        }

        cancelButton.setOnClickListener {
            finish()
            // finishAffinity closes the other activities in this task, and System.exit then ends
            // the process.
            finishAffinity()
            System.exit(0)
        }
    }
}
