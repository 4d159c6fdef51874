/*
 * Builds and shows the app's custom popups: a call prompt, warnings, an error, an account
 * suspension notice, success, review, a single OK notice, an unsubscribe confirmation and a
 * complete-information prompt. Each function follows the same sequence: inflate a layout with no
 * parent, look up its buttons and text views, hand the view to an AlertDialog.Builder, create the
 * dialog, make the window background transparent, wire the clicks, then show it. dialogCall alone
 * returns its dialog unshown, so the caller controls display and dismissal; every other function
 * shows the dialog at once and returns nothing. No state is kept between calls, so each invocation
 * builds a fresh view and dialog.
 */
package com.talnorel.beloveproject.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.intf.InformationDialogListener
import com.talnorel.beloveproject.intf.unSubscribeDialogListener

object Dialog {


    /**
     * InflateParams is suppressed because the layout is inflated with a null root; the root's own
     * layout params are then dropped, and the dialog window decides the view's size.
     */
    @SuppressLint("InflateParams")
    fun dialogCall(context: Context, onCallClick: View.OnClickListener, onCancelClick: View.OnClickListener): AlertDialog {


        val builder = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.dialog_call, null)
        builder.setView(v)

        val call_tv = v.findViewById<TextView>(R.id.call)
        // Clicks are only forwarded to the caller's listeners, and neither handler dismisses the
        // dialog, so the caller must close it through the returned reference.
        call_tv.setOnClickListener { view -> onCallClick.onClick(view) }
        val cancel_tv = v.findViewById<TextView>(R.id.cancel)
        cancel_tv.setOnClickListener { view -> onCancelClick.onClick(view) }

        val dialog = builder.create()
        // The window exists once create() has run, which is why the !! holds here; a transparent
        // background lets the inflated layout's own background and shape act as the visible frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Returned without show(); the caller decides when to display it.
        return dialog
    }


    /**
     * Differs from warningDialog only in the layout it inflates; the OK control is a LinearLayout,
     * so the whole row is the tap target.
     */
    @SuppressLint("InflateParams")
    fun warningChatDialog(context: Context, layoutInflater: LayoutInflater) {
        val builder = AlertDialog.Builder(context)
        val customDialogLayout = layoutInflater.inflate(R.layout.warning_chat_dialog, null)
        val okButton = customDialogLayout.findViewById<LinearLayout>(R.id.buttonOk)
        builder.setView(customDialogLayout)
        val alertDialog = builder.create()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The listener captures alertDialog, so it can only be attached after create() has
        // produced the dialog.
        okButton.setOnClickListener { alertDialog.dismiss() }
        // Only outside taps are blocked; the back key still cancels, because setCancelable is left
        // at its default.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    @SuppressLint("InflateParams")
    fun warningDialog(context: Context, layoutInflater: LayoutInflater) {
        val builder = AlertDialog.Builder(context)
        val customDialogLayout = layoutInflater.inflate(R.layout.warning_dialog, null)
        val okButton = customDialogLayout.findViewById<LinearLayout>(R.id.buttonOk)
        builder.setView(customDialogLayout)
        val alertDialog = builder.create()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        okButton.setOnClickListener { alertDialog.dismiss() }
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Reuses the warning_dialog layout and overwrites its title, description and button label.
     * That layout must contain titleTextView, descriptionTextView and btnTextView, or findViewById
     * returns null and the text assignment throws.
     */
    @SuppressLint("InflateParams")
    fun errorDialog(context: Context, title: String, message: String, layoutInflater: LayoutInflater, onButtonClick: () -> Unit) {
        val builder = AlertDialog.Builder(context)
        val customDialogLayout = layoutInflater.inflate(R.layout.warning_dialog, null)
        val okButton = customDialogLayout.findViewById<LinearLayout>(R.id.buttonOk)

        val titleTextView = customDialogLayout.findViewById<TextView>(R.id.titleTextView)
        val descriptionTextView = customDialogLayout.findViewById<TextView>(R.id.descriptionTextView)
        val btnTextView = customDialogLayout.findViewById<TextView>(R.id.btnTextView)

        titleTextView.text = title
        descriptionTextView.text = message
        btnTextView.text = context.getString(R.string.ok)

        builder.setView(customDialogLayout)
        val alertDialog = builder.create()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // dismiss() runs before onButtonClick, so the callback sees this dialog already closed and
        // can open another one without stacking it on top.
        okButton.setOnClickListener {
            alertDialog.dismiss()
            onButtonClick()
        }

        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    @SuppressLint("InflateParams")
    fun informationDialog(context: Context, layoutInflater: LayoutInflater, listener: InformationDialogListener) {
        val dialogCreate = AlertDialog.Builder(context)
        val customDialog = layoutInflater.inflate(R.layout.suspend_dialog_view, null)
        val spannableBuilder = SpannableStringBuilder()
        val text = context.resources.getString(R.string.suspend_account)
        val suspendAccountText = SpannableString(text)
        val suspendAccountClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                Toast.makeText(context, "click 1", Toast.LENGTH_SHORT).show()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(context, R.color.colorPrimary)
            }
        }
        suspendAccountText.setSpan(suspendAccountClick, 0, suspendAccountText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableBuilder.append(suspendAccountText)

        val reActivateButton = customDialog.findViewById<Button>(R.id.reActivateButton)
        val suspendDescription = customDialog.findViewById<TextView>(R.id.suspendContextTextView)
        suspendDescription.text = spannableBuilder.toString()
        suspendDescription.isClickable = true
        suspendDescription.movementMethod = LinkMovementMethod.getInstance()



        dialogCreate.setView(customDialog)
        val createdDialog = dialogCreate.create()
        createdDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Together with setCanceledOnTouchOutside(false) below, this leaves no user path to close
        // the dialog except the reactivate button.
        createdDialog.setCancelable(false)
        // The click only notifies the listener and does not dismiss createdDialog. No reference to
        // the dialog is returned either, so it stays on screen after onClick returns.
        reActivateButton.setOnClickListener {
            listener.onClick()
        }
        createdDialog.setCanceledOnTouchOutside(false)
        createdDialog.show()
    }

    /**
     * No click handlers are attached, so with outside taps disabled the back key is the only way
     * for the user to close this dialog.
     */
    @SuppressLint("InflateParams")
    fun successDialog(context: Context, layoutInflater: LayoutInflater, titleValue: String, contentValue: String) {
        val builder = AlertDialog.Builder(context)
        val customDialogLayout = layoutInflater.inflate(R.layout.success_dialog, null)
        val title = customDialogLayout.findViewById<TextView>(R.id.titleTextView)
        val content = customDialogLayout.findViewById<TextView>(R.id.contentTextView)

        // Both strings are shown as given; an empty titleValue or contentValue simply leaves that
        // text view blank.
        title.text = titleValue
        content.text = contentValue


        builder.setView(customDialogLayout)
        val alertDialog = builder.create()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Unlike informationDialog, this dialog stays cancelable with the back key, and its OK click
     * notifies the listener without dismissing.
     */
    @SuppressLint("InflateParams")
    fun inReviewDialog(context: Context, layoutInflater: LayoutInflater, listener: InformationDialogListener) {
        val builder = AlertDialog.Builder(context)
        val customDialogLayout = layoutInflater.inflate(R.layout.review_dialog_view, null)
        val okButton = customDialogLayout.findViewById<TextView>(R.id.okButton)

        builder.setView(customDialogLayout)
        val alertDialog = builder.create()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        okButton.setOnClickListener {
            listener.onClick()
        }
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    @SuppressLint("InflateParams")
    fun singleOkDialog(context: Context, layoutInflater: LayoutInflater, listener: InformationDialogListener) {
        val builder = AlertDialog.Builder(context)
        val customDialogLayout = layoutInflater.inflate(R.layout.ok_dialog, null)
        // The message comes from a fixed string resource, so every call shows the same text
        // whatever the caller wants.
        val title = context.resources.getString(R.string.your_message_has_been_sent_successfully)

        val okButton = customDialogLayout.findViewById<TextView>(R.id.btnTextView)
        val tvMsgDesc = customDialogLayout.findViewById<TextView>(R.id.tv_msg_desc)
        // The !! throws NullPointerException if ok_dialog has no view with the id tv_msg_desc.
        tvMsgDesc!!.text = title




        builder.setView(customDialogLayout)
        val alertDialog = builder.create()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // As in inReviewDialog, the click leaves the dialog open; any closing must follow from
        // what the listener does.
        okButton.setOnClickListener { listener.onClick() }
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    @SuppressLint("InflateParams")
    fun unSubscribeDialog(context: Context, layoutInflater: LayoutInflater, listener: unSubscribeDialogListener) {
        val builder = AlertDialog.Builder(context)
        val customDialogLayout = layoutInflater.inflate(R.layout.unsubscribe_layout_view, null)
        val noButton = customDialogLayout.findViewById<TextView>(R.id.noButton)
        val yesButton = customDialogLayout.findViewById<TextView>(R.id.yesButton)
        builder.setView(customDialogLayout)
        val alertDialog = builder.create()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // No closes the dialog without notifying the listener, so the listener hears only about
        // confirmation.
        noButton.setOnClickListener { alertDialog.dismiss() }
        // onYes() runs while the dialog is still showing, and dismiss() follows once the callback
        // returns; an exception in onYes would leave the dialog open.
        yesButton.setOnClickListener {
            listener.onYes()
            alertDialog.dismiss()
        }
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    @SuppressLint("InflateParams")
    fun completeInfoDialog(context: Context, layoutInflater: LayoutInflater, listener: InformationDialogListener) {
        val dialogCreate = AlertDialog.Builder(context)
        val customDialog = layoutInflater.inflate(R.layout.complete_information_dialog, null)
        val reActivateButton = customDialog.findViewById<TextView>(R.id.okButton)
        dialogCreate.setView(customDialog)
        val createdDialog = dialogCreate.create()
        createdDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The listener runs first and the dialog then closes itself, the same order as the Yes
        // path of unSubscribeDialog.
        reActivateButton.setOnClickListener {
            listener.onClick()
            createdDialog.dismiss()
        }
        // Outside taps are ignored here too, but the back key can still cancel the dialog without
        // calling the listener.
        createdDialog.setCanceledOnTouchOutside(false)
        createdDialog.show()
    }
}
