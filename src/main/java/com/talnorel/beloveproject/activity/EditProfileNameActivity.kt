/*
 * Edits the signed-in user's name, gender and date of birth, starting from values passed in the
 * intent, and sends them to the server when the user saves. Each gender or birthday change must
 * first be confirmed in a yes/no dialog, and the birthday is then chosen in a date picker that
 * rejects anyone under 18. The chosen date is kept only as the birthday label's text: onCreate and
 * updateDateInView write it as "MMMM, dd, yyyy", and getProfileName parses it back to "yyyy-MM-dd"
 * for the request. After a successful save, the chat user's name and age are updated and RESULT_OK
 * is returned.
 */
package com.talnorel.beloveproject.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.icu.util.GregorianCalendar
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.constant.Utils
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.api.RequestInterface

import kotlinx.android.synthetic.main.activity_edit_profile_name.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class EditProfileNameActivity : BaseActivity() {

    /**
     * Sets the date the picker opens on. It starts 30 years before today and then holds the last
     * accepted pick.
     */
    private var calendar = Calendar.getInstance()
    /**
     * Holds the gender value sent on save. It changes only when the user confirms a change in
     * editGender.
     */
    private var gender = ""
    private lateinit var dateOfBirthDialogTitle: String
    private lateinit var genderDialogTitle: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile_name)

        // With no pick yet, the picker opens on today's month and day, 30 years back.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 30)

        dateOfBirthDialogTitle = getString(R.string.change_date_only_once)
        genderDialogTitle = getString(R.string.change_gender_only_once)
        gender      = intent.getStringExtra("gender")
        val name        = intent.getStringExtra("name")
        val doBirth     = intent.getStringExtra("dob")
        val isDobEdited = intent.getStringExtra("isDobEdited")
        val isGenderEdited = intent.getStringExtra("isGenderEdited")
        // An extra of "1" locks the field. Any other value or a missing extra leaves it editable.
        if(isDobEdited == "1"){
            //set disable to editBirthDay
            birthdayTextView.isEnabled = false
        }

        if(isGenderEdited == "1"){
            //set onClick to show "you cannot change the gender"
            lytGender.setOnClickListener {
                showMessage(getString(R.string.you_cannot_change_gender))
            }
            icFemale.isEnabled = false
            icMale.isEnabled = false
        }

        tvName.setText(name)
        applyGender(gender)
        // Converts the server form to the label form, so "1990-03-07" is shown as "March, 07,
        // 1990".
        birthdayTextView.text = SimpleDateFormat("MMMM, dd, yyyy", Locale.US).format(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(doBirth.toString()))

        imv_back.setOnClickListener {
            finish()
        }
        birthdayTextView.setOnClickListener {
            editBirthDay()
        }
        icFemale.setOnClickListener {
            editGender("female")
        }
        icMale.setOnClickListener {
            editGender("male")
        }
        tvSave.setOnClickListener {
            getProfileName()
        }
    }

    @SuppressLint("ServiceCast")
    private fun getProfileName() {
        // This reverses the conversion in onCreate, so "March, 07, 1990" becomes "1990-03-07" for
        // the request.
        val birthday = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(SimpleDateFormat("MMMM, dd, yyyy", Locale.US).parse(birthdayTextView.text.toString()))
        // An empty name sends no request. The keyboard is hidden so the snackbar can be seen.
        if (tvName.text.toString() != "") {
            disposable?.add(ApiModelHelper.observe(RequestInterface.requestInterface.updateProfile(Singleton.loginUser!!.user!!.id!!.toInt(), 1, tvName.text.toString(), birthday, gender))
                .subscribe({ model ->
                    if (model.success) {
                        // Locale.US matches the English month names written by onCreate and
                        // updateDateInView, so parse reads them back.
                        val fmt = SimpleDateFormat("MMMM, dd, yyyy", Locale.US)

                        val dateOfBirth = fmt.parse(birthdayTextView.text.toString())
                        // The label is parsed again here to compute the age that is stored on the
                        // chat user.
                        ChatUtil.instance?.user?.name = tvName.text.toString()
                        ChatUtil.instance?.user?.age = Utils.getAge(dateOfBirth)
                        // Pushes the edited name and age to the chat user record. This happens
                        // only after the server reports success.
                        ChatUtil.instance?.updateUser(ChatUtil.instance?.user!!)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }, {
                    // A request error shows a generic message and keeps the screen open. A
                    // response with success false does neither.
                    showMessage(getString(R.string.something_went_wrong))
                }))
        } else {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(lytContain.windowToken, 0)
            showMessage(getString(R.string.please_input_your_name))

        }
    }

    private fun editBirthDay() {
        // Birthday edits pass through this confirmation first. Only "yes" opens the date picker.
        val mDialogView    = LayoutInflater.from(this).inflate(R.layout.yes_no_dialog_no_title, null)
        val mAlertDialog   = AlertDialog.Builder(this).setView(mDialogView).show()
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mAlertDialog.findViewById<TextView>(R.id.tv_msg_desc)!!.text  = dateOfBirthDialogTitle

        mDialogView.findViewById<View>(R.id.tv_yes).setOnClickListener {
            setDateOfBirth()
            mAlertDialog.dismiss()
        }
        mDialogView.findViewById<View>(R.id.tv_no).setOnClickListener {
            mAlertDialog.dismiss()
        }
    }

    private fun editGender(value: String) {
        val mDialogView = LayoutInflater.from(this).inflate(R.layout.yes_no_dialog_no_title, null, false)
        val mAlertDialog = AlertDialog.Builder(this).setView(mDialogView).show()
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mAlertDialog.findViewById<TextView>(R.id.tv_msg_desc)!!.text = genderDialogTitle

        // The icons and the gender field change only on "yes". "No" leaves both as they were.
        mDialogView.findViewById<View>(R.id.tv_yes).setOnClickListener {
            applyGender(value)
            gender = value
            mAlertDialog.dismiss()
        }
        mDialogView.findViewById<View>(R.id.tv_no).setOnClickListener {
            mAlertDialog.dismiss()
        }
    }

    /**
     * Any value other than "female" or "male" leaves both icons unchanged.
     */
    private fun applyGender(value: String) {
        if (value == "female") {
            icFemale.setImageResource(R.drawable.img_user_female_active)
            icMale.setImageResource(R.drawable.img_user_male_inactive2)
        } else if (value == "male") {
            icMale.setImageResource(R.drawable.img_user_male_active)
            icFemale.setImageResource(R.drawable.img_user_femail_inactive1)
        }
    }

    private fun setDateOfBirth() {
        DatePickerDialog(
            this@EditProfileNameActivity, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    private val dateSetListener =  object : DatePickerDialog.OnDateSetListener {
        @RequiresApi(Build.VERSION_CODES.N)
        override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            // Rejects any date later than the same day 18 years ago. If today is 1 June, then 2
            // June eighteen years back is rejected and 1 June is accepted.
            val pickedDate = GregorianCalendar(year, monthOfYear, dayOfMonth)
            // cal is today's date moved back 18 years, which is the latest birth date that is
            // allowed.
            val cal = GregorianCalendar()
            cal.add(Calendar.YEAR, -18)
            if (cal.before(pickedDate)) {
                showMessage(getString(R.string.age_need_to_be_over_18))

            } else {
                // calendar changes only on an accepted date, so a rejected pick keeps the previous
                // date for the next time the picker opens.
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, monthOfYear)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateDateInView()
            }
        }
    }
    private fun updateDateInView() {
        val sdf = SimpleDateFormat("MMMM, dd, yyyy", Locale.US)
        birthdayTextView!!.text = sdf.format(calendar.time)
    }

    private fun showMessage(message:String){
        // The snackbar is attached to the gender layout. It uses the accent colour and has an info
        // icon at the start of its text.
        val snackbar = Snackbar.make(lytGender, message, Snackbar.LENGTH_SHORT)
        snackbar.view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        val tv = snackbar.view.findViewById<TextView>(android.support.design.R.id.snackbar_text)
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info, 0, 0, 0)
        tv.compoundDrawablePadding = 23
        snackbar.show()
    }
}
