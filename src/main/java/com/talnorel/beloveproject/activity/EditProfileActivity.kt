/*
 * Shows the signed-in user's profile for editing and lets them change each part of it.
 * getPhotoList fetches the profile and photos, fills the text fields, rebuilds the photo strip and
 * the category rows, and binds each row to an editor screen opened for a result. Any editor that
 * returns RESULT_OK, and any successful photo upload, calls getPhotoList again, so the screen
 * always redraws from the server. Shared state is userId, currentUser, photoList and language, and
 * onCreate must set currentUser before initSubmitUpdateProfile reads its id and token. When the
 * is_suspend extra is true, an appeal submit button replaces the unsubscribe button.
 */
package com.talnorel.beloveproject.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.OnPhotoClickListener
import com.talnorel.beloveproject.adapter.ProfilePhotoAdapter
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.constant.Utils
import com.talnorel.beloveproject.model.LoginUser
import com.talnorel.beloveproject.model.Photo
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.util.BitmapCompressor
import com.talnorel.beloveproject.util.SetImage
import com.talnorel.beloveproject.util.SharePreference
import com.yanzhenjie.album.AlbumFile

import java.io.File

import kotlinx.android.synthetic.main.activity_edit_profile.*
import kotlinx.android.synthetic.main.yes_no_dialog.*
import kotlinx.android.synthetic.main.yes_no_dialog.view.*

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Photo picking comes from PhotoActivity: selectImage starts it, and the chosen files come back
 * through onReceiveImage.
 */
class EditProfileActivity : PhotoActivity() {

    /**
     * Holds the numeric user id as a string; getPhotoList converts it with toInt.
     */
    private lateinit var userId : String
    var photoAdapter: ProfilePhotoAdapter? = null
    /**
     * Index 0 always holds a placeholder Photo with an empty photo string. The adapter's click
     * handler treats that placeholder as the "add photo" tile.
     */
    val photoList = ArrayList<Photo>()

    /**
     * These views come from the no-connection layout that checkInternet returns. The reload
     * handler and the request error callback switch between the icon and the progress bar.
     */
    lateinit var view: View
    lateinit var imvReload: ImageView
    lateinit var tvReloading: TextView
    lateinit var imvReloading: ProgressBar
    var currentUser: TokenUser? = null

    /**
     * Set only by initSubmitUpdateProfile, when the launching intent has is_suspend set to true.
     */
    private var isSuspend = false;

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        // The stored TokenUser supplies both the user id used for every request and the token for
        // the appeal call.
        currentUser = SharePreference.getTokenUser(applicationContext) as TokenUser
        // The !! throws if the stored user or its id is null, so the screen cannot open without a
        // saved login.
        userId = currentUser?.user?.id!!
        // Must run after currentUser is assigned, because it copies the id and later reads the
        // token.
        initSubmitUpdateProfile()
        // Loads language first, so the first response already picks Khmer or default category
        // names.
        readLanguage()
        setBackable(true)

        try {
            getPhotoList(userId)
        } catch (e: Exception) {
        }

        // The no-connection layout starts hidden and is shown, with the profile hidden, only when
        // the network check fails.
        lytNoConn.visibility = View.GONE
        view = checkInternet(this, lytNoConn)
        tvReloading = view.findViewById(R.id.txtReloadMatching)
        imvReload = view.findViewById(R.id.ic_reloadMatching)
        imvReloading = view.findViewById(R.id.reloadProgressMatching)
        if (!verifyAvailableNetwork(this)) {
            lytNoConn.visibility = View.VISIBLE
            lytProfileDetail.visibility = View.GONE
        }

        // Tapping the reload text swaps the icon for a progress bar. A successful retry leaves the
        // progress bar to the request callbacks.
        tvReloading.setOnClickListener {
            imvReloading.visibility = View.VISIBLE
            imvReload.visibility = View.GONE
            // If still offline, the reload icon comes back at once.
            if (verifyAvailableNetwork(this)) {
                lytNoConn.visibility = View.GONE
                lytProfileDetail.visibility = View.VISIBLE
                getPhotoList(userId)
            } else {
                imvReloading.visibility = View.GONE
                imvReload.visibility = View.VISIBLE
            }
        }
        // Unsubscribing goes through a yes/no dialog before UnsubscribeActivity opens.
        unSubscribeButton.setOnClickListener {
            confirmMessage()
        }
    }

    /**
     * Sets suspend mode from the launching intent and wires the submit button to send an appeal.
     */
    private fun initSubmitUpdateProfile() {
        // Reads the same id that onCreate already stored, so the value is unchanged when the id is
        // present.
        userId = currentUser?.user?.id.toString()

        if (intent.getBooleanExtra("is_suspend", false)) {
            isSuspend = true

            // for user suspend only
            submitButton.visibility = View.VISIBLE
            unSubscribeButton.visibility = View.GONE
        }

        submitButton.setOnClickListener {
            // call api submit appeal
            spinKit.visibility = View.VISIBLE
            // The appeal request carries only the generated token plus two empty strings.
            disposable?.add(ApiModelHelper.observe(RequestInterface.requestInterface.sendAppealMessage(
                Utils.generateToken(currentUser?.token!!),
                "", ""
            ))
                .subscribe({

                    // On success the in-review flag is saved, StartUpActivity is started, and
                    // finishAffinity closes this task's activities. The user cannot then go back
                    // to the suspended profile.
                    if (it.success) {
                        val intent = Intent(applicationContext, StartUpActivity::class.java)
                        startActivity(intent)
                        SharePreference.saveInReviewUser(true, applicationContext)
                        finish()
                        finishAffinity()
                    } else {
                        // show error
                        loading(false)
                        Toast.makeText(applicationContext, resources.getString(R.string.update_unsuccessfully), Toast.LENGTH_SHORT).show()
                    }
                }, {
                    loading(false)
                    // show error
                    Toast.makeText(applicationContext, resources.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                })
            )
        }
    }

    /**
     * Only the value "km" changes behaviour: category rows then use kh_name instead of name.
     */
    var language = ""

    /**
     * Requests the profile and photos with uid for both parameters of getUserPhoto. A non-numeric
     * uid makes toInt throw before the request is sent. Success rebuilds every part of the screen,
     * and failure shows the no-connection layout.
     */
    @SuppressLint("SetTextI18n")
    fun getPhotoList(uid: String) {
        spinKit.visibility = View.VISIBLE
        lytDetailInfo.visibility = View.GONE
        locationRecyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Counts only the server photos, starting at 0. For example, three photos give the
        // placeholder followed by entries numbered 0, 1 and 2.
        var photoIndex = 0
        disposable?.add(
            callApi(
                RequestInterface.requestInterface.getUserPhoto(uid.toInt(), uid.toInt()),
                { response ->
                    println("debug: response $response")
                    if (response.success) {
                        // Both the adapter and the list are cleared before refilling, so repeated
                        // reloads do not pile up duplicate photos.
                        photoAdapter?.clear()
                        photoList.clear()
                        photoList.add(Photo(0, 0, "", "", ""))
                        for (item in response.result.photos) {
                            photoList.add(Photo(item.id, photoIndex, item.photo, "", ""))
                            photoIndex++
                        }

                        tvNameValue.text = response.result.user_name
                        tvAboutMeDesc.text = response.result.about_me
                        tvLocationDesc.text = response.result.locationName
                        // Height and weight are shown as the server number plus a unit suffix, for
                        // example 170 becomes "170 cm".
                        tvHeightDesc.text = response.result.height.toString() + " cm"
                        tvWeightDesc.text = response.result.weight.toString() + " kg"
                        tvWorkDesc.text = response.result.work?.job_title
                        tvEmailDesc.text = response.result.mail

                        // Names are joined with a bare comma, for example "Music,Travel". A null
                        // has_hobbies list leaves the text null.
                        val listHobbies =
                            response.result.has_hobbies?.joinToString(",") { it.name.toString() }

                        tvHobbieDesc.text = listHobbies

                        // The fresh name and age are copied into the Singleton login and
                        // persisted. The !! throws if no login is held in memory.
                        Singleton.loginUser?.user?.user_name = response.result.user_name.toString()
                        Singleton.loginUser?.user?.age = response.result.age.toString()

                        saveProfile(Singleton.loginUser!!.user)

                        // Listeners are rebound on every reload, so each one sends the values from
                        // the latest response. These handlers assign the Activity's intent
                        // property rather than a local variable.
                        layoutName.setOnClickListener {
                            intent = Intent(this, EditProfileNameActivity::class.java)
                            intent.putExtra("id", response.result.id)
                            intent.putExtra("name", response.result.user_name)
                            intent.putExtra("gender", response.result.gender)
                            intent.putExtra("dob", response.result.dob)
                            intent.putExtra("isGenderEdited", response.result.gender_edit)
                            intent.putExtra("isDobEdited", response.result.dob_edit)
                            startActivityForResult(intent, REQUEST_CODE_PROFILE_NAME)
                        }

                        layoutAboutMe.setOnClickListener {
                            intent = Intent(this, AboutMeActivity::class.java)
                            intent.putExtra("id", response.result.id)
                            intent.putExtra("aboutMe", response.result.about_me)
                            startActivityForResult(intent, REQUEST_CODE_ABOUT_ME)
                        }

                        layoutEmail.setOnClickListener {
                            intent = Intent(this, EditEmailActivity::class.java)
                            intent.putExtra("id", response.result.id)
                            intent.putExtra("email", response.result.mail)
                            startActivityForResult(intent, REQUEST_CODE_EMAIL)
                        }

                        lytHeight.setOnClickListener {
                            intent = Intent(this, EditHeightActivity::class.java)
                            intent.putExtra("id", response.result.id)
                            intent.putExtra("height", response.result.height.toString())
                            startActivityForResult(intent, REQUEST_CODE_HEIGHT)
                        }

                        lytWeight.setOnClickListener {
                            intent = Intent(this, EditWeightActivity::class.java)
                            intent.putExtra("id", response.result.id)
                            intent.putExtra("weight", response.result.weight.toString())
                            startActivityForResult(intent, REQUEST_CODE_WEIGHT)

                        }

                        lytLocation.setOnClickListener {
                            intent = Intent(this, EditLocationActivity::class.java)
                            intent.putExtra("id", response.result.id)
                            intent.putExtra("locationId", response.result.location_id)
                            intent.putExtra("location", response.result.locationName)
                            startActivityForResult(intent, REQUEST_CODE_LOCATION)

                        }

                        lytHobbie.setOnClickListener {
                            intent = Intent(this, UpdateHobbyActivity::class.java)
                            intent.putExtra("showBtnAdd", true)

                            // An empty list is sent as the literal "empty". Otherwise the ids are
                            // joined with commas, for example ids 3 and 7 give "3,7". A null list
                            // takes the else branch.
                            if (response.result.has_hobbies?.size == 0) {
                                intent.putExtra("hobbies", "empty")
                            } else {
                                val checkedId =
                                    response.result.has_hobbies?.joinToString(",") { it.id.toString() }

                                intent.putExtra("hobbies", checkedId)
                            }

                            startActivityForResult(intent, REQUEST_CODE_HOBBIE)
                        }

                        lytWork.setOnClickListener {
                            intent = Intent(this, EditWorkActivity::class.java)
                            val work = response.result.work
                            intent.putExtra("work", work)
                            startActivityForResult(intent, REQUEST_CODE_WORK)
                        }

                        // Old rows are removed first, so a reload replaces the category rows
                        // instead of adding a second set.
                        lytStatus.removeAllViews()
                        // Each category becomes one RelativeLayout row of height size50H. Its name
                        // sits at the start, vertically centred. Its current value and a 16-by-16
                        // arrow are both aligned to the end.
                        for (item in response.result.category) {
                            //Category title
                            val tvCategoryName = TextView(this)
                            val tvCurrentStatus = TextView(this)

                            val imBtnArrow = ImageView(this)
                            val lytCategoryRow = RelativeLayout(this)

                            val paramsTitle = RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )

                            val paramsStatus = RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )

                            paramsStatus.addRule(RelativeLayout.CENTER_VERTICAL)

                            val paramsCurrentStatus = RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )

                            paramsCurrentStatus.addRule(RelativeLayout.ALIGN_PARENT_END)
                            paramsCurrentStatus.addRule(RelativeLayout.CENTER_VERTICAL)
                            // The size20 end margin keeps the status text to the left of the
                            // arrow, which shares the same end alignment.
                            paramsCurrentStatus.setMargins(0, 0, resources.getDimension(R.dimen.size20).toInt(), 0)

                            val paramsArrow = RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            paramsArrow.addRule(RelativeLayout.ALIGN_PARENT_END)
                            paramsArrow.addRule(RelativeLayout.CENTER_VERTICAL)
                            paramsArrow.setMargins(0, 0, 0, 0)
                            paramsArrow.height = resources.getDimension(R.dimen.size16).toInt()
                            paramsArrow.width = resources.getDimension(R.dimen.size16).toInt()

                            paramsTitle.height = resources.getDimension(R.dimen.size50H).toInt()
                            lytCategoryRow.layoutParams = paramsTitle
                            lytCategoryRow.setBackgroundResource(R.drawable.border_bottom_grey)

                            tvCategoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                            tvCategoryName.setTextColor(Color.parseColor("#000000"))
                            tvCurrentStatus.setTextColor(Color.parseColor("#a49d9d"))
                            tvCurrentStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

                            // Any other language value, including an empty one, falls back to
                            // name.
                            if (language == "km") {
                                tvCategoryName.text = item.kh_name
                            } else {
                                tvCategoryName.text = item.name
                            }

                            tvCurrentStatus.setTextColor(Color.parseColor("#a49d9d"))

                            imBtnArrow.setImageResource(R.drawable.ic_right_arrow)
                            // Each pass overwrites the text and the listener, so only the last
                            // child stays. For example, children A then B show B and send B's id
                            // as itemId.
                            if (item.childs.size > 0) {
                                for (content in item.childs) {
                                    tvCurrentStatus.text = content.name
                                    lytCategoryRow.setOnClickListener {
                                        intent = Intent(this, EditCategoryActivity::class.java)
                                        intent.putExtra("uId", response.result.id)
                                        intent.putExtra("categoryId", item.id.toString())
                                        intent.putExtra("itemId", content.id.toString())
                                        intent.putExtra("cateName", item.name)
                                        startActivityForResult(intent, REQUEST_CODE_CATEGORY)
                                    }
                                }
                            } else {
                                // With no child selected, the editor receives itemId "0".
                                lytCategoryRow.setOnClickListener {
                                    intent = Intent(this, EditCategoryActivity::class.java)
                                    intent.putExtra("uId", response.result.id)
                                    intent.putExtra("categoryId", item.id.toString())
                                    intent.putExtra("itemId", "0")
                                    intent.putExtra("cateName", item.name)
                                    startActivityForResult(intent, REQUEST_CODE_CATEGORY)
                                }
                            }
                            tvCurrentStatus.layoutParams = paramsCurrentStatus
                            tvCategoryName.layoutParams = paramsStatus
                            imBtnArrow.layoutParams = paramsArrow
                            lytCategoryRow.addView(tvCategoryName)
                            lytCategoryRow.addView(tvCurrentStatus)
                            lytCategoryRow.addView(imBtnArrow)
                            lytStatus.addView(lytCategoryRow)
                        }

                        // A new adapter is built on each successful load. A photo with an empty
                        // string is the placeholder and opens the picker; any other photo opens
                        // the slide viewer.
                        photoAdapter = ProfilePhotoAdapter(photoList, object : OnPhotoClickListener {
                            override fun onPhotoClick(photo: Photo) {
                                if (photo.photo.isEmpty()) {
                                    selectImage()
                                } else {
                                    val intent = Intent(this@EditProfileActivity, PhotoSlideActivity::class.java)
                                    // The size counts the placeholder too, so three server photos
                                    // send 4.
                                    intent.putExtra("sizePhoto", photoList.size)
                                    intent.putExtra("photoUrl", response.result.photos.toString())
                                    intent.putExtra("userId", userId)
                                    intent.putExtra("imgIndex", photo.users_id.toString())
                                    intent.putExtra("photoId", photo.id.toString())
                                    intent.putExtra("is_suspend", false)
                                    startActivityForResult(intent, REQUEST_CODE_ADDPHOTO)
                                }
                            }
                        })
                        // This is reached only when success is true. An unsuccessful answer leaves
                        // spinKit visible and lytDetailInfo hidden.
                        spinKit.visibility = View.GONE
                        lytDetailInfo.visibility = View.VISIBLE
                        locationRecyclerView.adapter = photoAdapter
                    }
                },
                { err ->
                    println("debug: error ${err.message}")
                    println("debug: error ${err.localizedMessage}")
                    lytNoConn.visibility = View.VISIBLE
                    lytProfileDetail.visibility = View.GONE
                    imvReloading.visibility = View.GONE
                    imvReload.visibility = View.VISIBLE
                }
            )
        )
    }

    /**
     * Request codes 200 to 209 are distinct, so onActivityResult can tell which editor returned.
     */
    val REQUEST_CODE_PROFILE_NAME = 200
    val REQUEST_CODE_ABOUT_ME = 201
    val REQUEST_CODE_EMAIL = 202
    val REQUEST_CODE_HEIGHT = 203
    val REQUEST_CODE_WEIGHT = 204
    val REQUEST_CODE_LOCATION = 205
    val REQUEST_CODE_WORK = 206
    val REQUEST_CODE_HOBBIE = 207
    val REQUEST_CODE_CATEGORY = 208
    val REQUEST_CODE_ADDPHOTO = 209

    /**
     * Every known code reloads the whole profile on RESULT_OK. Cancelled results and unknown codes
     * change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_PROFILE_NAME -> {
                if (resultCode == Activity.RESULT_OK) {
                    getPhotoList(userId)
                }
            }
            REQUEST_CODE_ABOUT_ME -> {
                if (resultCode == Activity.RESULT_OK) {
                    getPhotoList(userId)
                }
            }
            REQUEST_CODE_EMAIL -> {
                if (resultCode == Activity.RESULT_OK) {
                    getPhotoList(userId)
                }
            }
            REQUEST_CODE_HEIGHT -> {
                if (resultCode == Activity.RESULT_OK) {
                    getPhotoList(userId)
                }
            }
            REQUEST_CODE_WEIGHT -> {
                if (resultCode == Activity.RESULT_OK) {
                    getPhotoList(userId)
                }
            }
            REQUEST_CODE_LOCATION -> {
                if (resultCode == Activity.RESULT_OK) {
                    getPhotoList(userId)
                }
            }
            REQUEST_CODE_WORK -> {
                if (resultCode == Activity.RESULT_OK) {
                    getPhotoList(userId)
                }
            }

            REQUEST_CODE_HOBBIE -> {
                if (resultCode == Activity.RESULT_OK) {
                    getPhotoList(userId)
                }
            }
            REQUEST_CODE_CATEGORY -> {
                if (resultCode == Activity.RESULT_OK) {
                    getPhotoList(userId)
                }
            }
            REQUEST_CODE_ADDPHOTO -> {
                if (resultCode == Activity.RESULT_OK) {
                    getPhotoList(userId)
                }
            }
        }
    }

    /**
     * Each picked file is uploaded separately, using the Singleton login id rather than userId.
     * Each successful upload triggers its own full reload, so two files can cause two reloads.
     */
    override fun onReceiveImage(files: ArrayList<AlbumFile>) {
        super.onReceiveImage(files)
        for (file in files) {
            val mFile = File(file.path)
            uploadFile(mFile, Singleton.loginUser!!.user!!.id.toInt())
        }
    }

    /**
     * The image is rotated upright before compressing, so the saved copy keeps the corrected
     * orientation. The !! throws if compression returns null. The request sends the file as the
     * "file" part and the user id as a form field.
     */
    private fun uploadFile(file: File, uid: Int) {
        val cm = BitmapCompressor(this)
        cm.correctImageAngle(this, file)

        var compressedImageFile = cm.saveBitmapToFile(file)!!
        val fileToUpload = Utils.prepareFilePart(compressedImageFile, "file")
        val uId = RequestBody.create(MultipartBody.FORM, uid.toString())
        disposable?.add(
            ApiModelHelper.observe(
                RequestInterface.requestInterface.uploadPhoto(
                    fileToUpload,
                    uId
                )
            ).subscribe({
                // Only a successful response reloads the profile. The reload uses the same id the
                // upload was sent with.
                if (it.success) {
                    getPhotoList(uid.toString())
                }
            }, {

            })
        )
    }

    /**
     * Stores the user in the Singleton login, then writes the whole login as Gson JSON under the
     * "token_user" key of the "token_user" preferences. It needs SetImage.context to be set, or
     * the !! throws. The apply call writes in the background.
     */
    internal fun saveProfile(loginUser: LoginUser) {
        Singleton.loginUser?.user = loginUser
        val gson = Gson()
        val json = gson.toJson(Singleton.loginUser)
        val sharedPreferences: SharedPreferences = SetImage.context!!.getSharedPreferences(
            "token_user",
            Context.MODE_PRIVATE
        )
        sharedPreferences.edit().putString("token_user", json).apply()
        Singleton.loginUser?.user = loginUser
    }

    /**
     * A missing "My_Lang" value gives an empty string. Missing preferences give the text "null".
     * Neither equals "km", so both fall back to default names.
     */
    private fun readLanguage() {
        val prefs = SetImage.context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        language = (prefs?.getString("My_Lang", "")).toString()
    }


    /**
     * Shows the yes/no layout in a dialog with a transparent window background, so only the
     * layout's own background shows. "Yes" dismisses the dialog before opening
     * UnsubscribeActivity, and "No" only dismisses it.
     */
    private fun confirmMessage() {
        val mDialogView =
            LayoutInflater.from(this).inflate(R.layout.yes_no_dialog, null)
        val mBuilder = AlertDialog.Builder(this).setView(mDialogView)
        val mAlertDialog = mBuilder.show()
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Title and message are set through the shown dialog, after show has attached the inflated
        // view.
        mAlertDialog.tv_title.text = getString(R.string.un_subscribe)
        mAlertDialog.tv_msg_desc.text = getString(R.string.sure_to_un_subscribe)
        mDialogView.tv_yes.setOnClickListener {
            mAlertDialog.dismiss()
            val intent = Intent(applicationContext, UnsubscribeActivity::class.java)
            startActivity(intent)
        }
        mDialogView.tv_no.setOnClickListener {
            mAlertDialog.dismiss()
        }
    }

    // shows or hides the loading spinner
    internal fun loading(isLoading: Boolean = false) {
        // Calling it with no argument hides the spinner.
        spinKit.visibility = if (isLoading) View.VISIBLE else View.GONE
    }
}
