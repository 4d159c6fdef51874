/*
 * Shows a compose screen addressed to the "email" intent extra and sends the typed subject and
 * body through RequestInterface.sendEmail, along with the logged-in user's id. The request is
 * added to BaseActivity's disposable, so it is only issued while that container is non-null. A
 * successful response opens a confirmation dialog whose button closes the activity. Empty fields
 * are reported with styled snackbars instead of sending.
 */
package com.talnorel.beloveproject.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.util.SetImage

public class ComposeActivity : BaseActivity() {
    @SuppressLint("SetTextI18n")
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compose)
        (findViewById(R.id.imv_back) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The raw address is kept for the request, while the EditText shows it after the "to"
        // label and a colon.
        var email = getIntent().getStringExtra("email")
        (findViewById(R.id.email) as EditText).setText(getString(R.string.to)+ ": "+ email)

        (findViewById(R.id.imvSend) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both fields must be non-empty for anything to be sent; whitespace-only text
                // passes because the comparison is with "" and nothing is trimmed.
                if((findViewById(R.id.subject) as EditText).getText().toString() !="" &&
                        (findViewById(R.id.body) as EditText).getText().toString() != "" )
                {
                    if (disposable != null){
                       // Singleton.loginUser is force-unwrapped, so sending assumes a logged-in
                       // user; a null user throws a NullPointerException at this point.
                       disposable!!.add(ApiModelHelper.observe(RequestInterface.getRequestInterface().sendEmail(email,
                               (findViewById(R.id.subject) as EditText).getText().toString(), (findViewById(R.id.body) as EditText).getText().toString(),
                               Singleton.loginUser!!.user.id
                       )).subscribe({ response ->
                           if (response.success) {
                               // Only a response with success set opens the dialog; an
                               // unsuccessful response or an error leaves the screen as it is.
                               msgSuccess()
                           }
                       }, { throwable ->

                       }))
                    }
                }
                // These checks run independently of the send branch, so with both fields empty
                // both messages are requested.
                if((findViewById(R.id.subject) as EditText).getText().toString() ==""){
                   showMessage("Subject can't blank!")
               }
                if((findViewById(R.id.body) as EditText).getText().toString() ==""){
                    showMessage("Messages can't blank!")
                }
            }
        })
    }

   /**
    * Inflates the dialog layout with SetImage.context rather than this activity, then shows it in
    * an AlertDialog built on this activity.
    */
   fun msgSuccess(){
        var view = LayoutInflater.from(SetImage.context).inflate(R.layout.message_send_dialog,
                null)
       var mAlertDialog = AlertDialog.Builder(this)
               .setView(view)
               .show()
       // A transparent window background lets only the inflated layout's own drawing show.
       mAlertDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

       (mAlertDialog.findViewById<View>(R.id.tv_yes) as TextView).setOnClickListener(object : View.OnClickListener{
           override fun onClick(v: View?) {
               // The dialog is dismissed before finish so its window closes ahead of the activity.
               mAlertDialog.dismiss()
               finish()
           }
       })
    }
    /**
     * Builds a short snackbar anchored to lytCompose, recolors it with colorAccent and places the
     * ic_info icon left of the text with 23 px padding.
     */
    fun showMessage(msg: String) {
        var snackBar = Snackbar.make((findViewById(R.id.lytCompose) as LinearLayout), msg, Snackbar.LENGTH_SHORT)
        var snackView: View = snackBar.getView();
        snackView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        var textView = snackView.findViewById<TextView>(R.id.snackbar_text);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info, 0, 0, 0);
        textView.setCompoundDrawablePadding(23);
        snackBar.show();
    }
}
