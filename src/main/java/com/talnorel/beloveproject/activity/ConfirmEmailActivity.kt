/*
 * Collects the last sign-up details (email, gender, birthday and acceptance of the terms) on top
 * of the id token, location, email and auth type passed in the launching Intent. The confirm
 * button checks the form and requires an age of at least 18. It then converts the birthday from
 * the display pattern to yyyy-MM-dd and calls login. login picks the Facebook or phone-number
 * request by authType. On success it reads the Firebase instance token, registers the user with
 * ChatUtil, stores the returned token user and opens UpdateProfileActivity. The gender and
 * phoneNumber fields must be set by clicks and initView before login reads them.
 */
package com.talnorel.beloveproject.activity

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.Toast

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.talnorel.beloveproject.BaseActivity
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUser
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.constant.Utils
import com.talnorel.beloveproject.model.AuthType
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.util.DateFormater
import com.talnorel.beloveproject.util.SharePreference

import kotlinx.android.synthetic.main.activity_confirm_email.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ConfirmEmailActivity : BaseActivity() {

    /**
     * Holds the birthday being picked. initView moves it back 30 years, the date listener
     * overwrites its year, month and day, and updateDateInView formats it into birthdayTextView.
     */
    private var calendar: Calendar =  Calendar.getInstance()
    /**
     * Read from the by_phone_number extra in initView and sent only by the phone-number request.
     */
    private var phoneNumber = ""
    /**
     * Empty until a gender icon is tapped; the confirm button treats an empty value as missing.
     */
    private var gender = ""
    private lateinit var auth: FirebaseAuth
    private lateinit var authType: AuthType

    /**
     * monthOfYear is zero-based, as Calendar.MONTH is, so it is stored unchanged; the time of day
     * in calendar is left as it was.
     */
    private val dateSetListener = OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, monthOfYear)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        updateDateInView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_email)
        auth = FirebaseAuth.getInstance()
        initView()
    }

    private fun initView() {
        // The date picker opens 30 years back by default
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 30)
        // These extras are read once here and captured by the confirm-button listener below.
        val idToken = intent.getStringExtra("id_token")
        val latitude = intent.getStringExtra("latitude")
        val longitude = intent.getStringExtra("longitude")
        val email = intent.getStringExtra("email")
        phoneNumber = intent.getStringExtra("by_phone_number")
        // The cast requires auth_type to be present as an AuthType; login branches on this value.
        authType = intent.getSerializableExtra("auth_type") as AuthType
        confirmEmailTextView.setText(email)
        birthdayTextView.setOnClickListener {
            editBirthDay()
        }
        confirmButton.setOnClickListener {
            // Each missing field gets its own message, so one tap can raise several toasts and an
            // error together.
            if (confirmEmailTextView.text.toString() == ""
                || gender == ""
                || birthdayTextView.text.toString() == ""
                || !checkBox.isChecked) {

                    if (confirmEmailTextView.text.toString() == "") confirmEmailTextView.error = resources.getString(R.string.email_cant_blank)

                    if (gender == "") Toast.makeText(this, resources.getString(R.string.please_choose_gender), Toast.LENGTH_SHORT).show()

                    if (birthdayTextView.text.toString() == "")
                        Toast.makeText(this, resources.getString(R.string.birthday_cant_blank), Toast.LENGTH_SHORT).show()

                    if (!checkBox.isChecked)
                        Toast.makeText(this, getString(R.string.please_accept_terms_and_conditions), Toast.LENGTH_SHORT).show()

            } else if (!isEmailValid(confirmEmailTextView.text.toString())) {

                // Reached only when the email is non-empty but does not match
                // Patterns.EMAIL_ADDRESS.
                confirmEmailTextView.error = resources.getString(R.string.email_cant_blank)

            } else {

                // Parses the same US-English month-name pattern that updateDateInView writes, so
                // the picked text round-trips.
                val format = SimpleDateFormat("MMMM, dd, yyyy", Locale.US)
                val birthDate = format.parse(birthdayTextView.text.toString())
                // Only users aged 18 or more reach login; younger users get a toast, and the form
                // stays open.
                if(Utils.getAge(birthDate) >= 18) {
                    // Converts the month-name, two-digit-day, four-digit-year text into
                    // yyyy-MM-dd, which is the form the request sends and login parses again.
                    val formatedDate = DateFormater.formatDate(birthdayTextView.text,"MMMM, dd, yyyy" ,"yyyy-MM-dd")
                    // The spinner stays visible until a success, failure or error callback in
                    // login hides it.
                    progressBarConfirmEmail.visibility = View.VISIBLE
                    login(idToken, gender, formatedDate, latitude, longitude, confirmEmailTextView.text.toString())
                } else {
                    Toast.makeText(this, "Your birthdate can't less then 18 years!", Toast.LENGTH_SHORT).show()
                }
            }
        }
        icFemale.setOnClickListener {
            editGender("female")
        }

        icMale.setOnClickListener {
            editGender("male")
        }

        termAndConditionTextView.setOnClickListener {
            startActivity(Intent(applicationContext, PrivacyPolicyActivity::class.java))
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun login(
        idToken: String, gender: String, birthday: String, latitude: String, longitude: String,
        mail: String) {
        // Facebook sign-ups use postData. Any other AuthType uses postDataPhoneNumber, which also
        // sends phoneNumber and the constant 1.
        if (authType ==  AuthType.FACEBOOK_AUTH) {
            val request = RequestInterface.getRequestInterface().postData(idToken, gender, birthday, latitude, longitude, mail)
            this.callApi(request, { response : BaseModel<TokenUser> ->
                if (response.success) {
                    val format = SimpleDateFormat("yyyy-MM-dd")
                    val date = format.parse(birthday)
                    // The age is computed again from the yyyy-MM-dd string for the ChatUser
                    // record.
                    val age = getAge(date)
                    val instanceId =  FirebaseInstanceId.getInstance()
                    // Chat registration, saving the token user, hiding the spinner and navigation
                    // all run only after the Firebase instance id task succeeds.
                    instanceId.instanceId.addOnSuccessListener{ instance ->
                        ChatUtil.getInstance()?.registerUser(ChatUser(response.result.user.id, response.result.user.nameValidate(), response.result.user.profileValidate(),  true, age, instance.token))
                        SharePreference.saveTokenUser(applicationContext, response.result)
                        progressBarConfirmEmail.visibility = View.GONE
                        navigateToCompleteInformation()
                    }

                } else {
                    // A response with success false only hides the spinner; no message is shown.
                    progressBarConfirmEmail.visibility = View.GONE
                }
            }, { error ->
                println("debug: error ${error.message}")
                progressBarConfirmEmail.visibility = View.GONE
                // Call failures show the error's message as a short toast.
                Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
            })
        } else {
            // Follows the same success and error flow as the Facebook branch; only the request
            // differs.
            val request = RequestInterface.getRequestInterface().postDataPhoneNumber(idToken, gender, birthday, latitude, longitude, mail, phoneNumber, 1)
            this.callApi(request, { response : BaseModel<TokenUser> ->
                if (response.success) {
                    val format = SimpleDateFormat("yyyy-MM-dd")
                    val date = format.parse(birthday)
                    val age = getAge(date)
                    val instanceId =  FirebaseInstanceId.getInstance()
                    instanceId.instanceId.addOnSuccessListener{ instance ->
                        ChatUtil.getInstance()?.registerUser(ChatUser(response.result.user.id, response.result.user.nameValidate(), response.result.user.profileValidate(),  true, age, instance.token))
                        SharePreference.saveTokenUser(applicationContext, response.result)
                        progressBarConfirmEmail.visibility = View.GONE
                        navigateToCompleteInformation()
                    }

                } else {
                    progressBarConfirmEmail.visibility = View.GONE
                }
            }, { error ->
                println("debug: error ${error.message}")
                progressBarConfirmEmail.visibility = View.GONE
                Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
            })
        }


    }

    /**
     * Updates the icons first, then records the value that the confirm check and login read.
     */
    private fun editGender(value: String) {
        applyGender(value)
        gender = value
    }

    /**
     * Any value other than female or male leaves both icons unchanged.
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
        // Opens on the date currently in calendar. That is 30 years before today at first, and the
        // last picked date afterwards.
        DatePickerDialog(this@ConfirmEmailActivity,
            dateSetListener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    private fun editBirthDay() {
        setDateOfBirth()
    }

    private fun updateDateInView() {
        val myFormat = "MMMM, dd, yyyy"
        val format = SimpleDateFormat(myFormat, Locale.US)
        birthdayTextView.text = format.format(calendar.getTime())
    }

    /**
     * Subtracts the birth year from the current year, then takes one off if today's day of the
     * year is earlier than the birth day's. For example, a difference of 34 drops to 33 when today
     * is day 60 and the birthday is day 160.
     */
    fun getAge(birthDate: Date): Int {
        val dob  = Calendar.getInstance()
        val today = Calendar.getInstance()

        dob.time = birthDate

        var age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR))
            age--
        return age
    }

    private fun isEmailValid(email: String): Boolean {
        // Empty input returns false before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun navigateToCompleteInformation() {
        val i = Intent(applicationContext, UpdateProfileActivity::class.java)
        this@ConfirmEmailActivity.startActivity(i)
        // finish removes this screen, so Back does not return to the form.
        finish()
    }
}
