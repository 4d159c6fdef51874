/*
 * Shows the signed-in user's profile for editing. The profile data comes from the API, fills the
 * views, and ties each row to an editor activity started for a result. getPhotoList is the one
 * refresh path: onCreate, the reload control, every RESULT_OK editor result and every successful
 * photo upload call it again. Each call rebuilds the photo strip, category rows and click
 * listeners from the newest response. Picked photos are compressed and uploaded one at a time, and
 * network state switches between the detail layout and the no-connection layout.
 */
package com.talnorel.beloveproject.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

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

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Image picks come back through onReceiveImage, overridden from PhotoActivity. Both the edit rows
 * and the photo strip lead back here through onActivityResult.
 */
class UpdateEditProfile : PhotoActivity() {

    /**
     * String form of the stored user's id. getPhotoList turns it back into an Int with toInt, so
     * it must hold digits. A null id becomes the text "null", and parsing that throws.
     */
    private lateinit var userId: String
    /**
     * Loaded once in onCreate and read again in onReceiveImage to get the uploader's id.
     */
    var currentUser: TokenUser? = null
    /**
     * Filled by readLanguage. "km" shows kh_name on category rows, and any other value shows name.
     */
    var language =""
    /**
     * Position 0 is always the empty "add photo" placeholder, and the server photos follow it. The
     * list is cleared and refilled on every successful load.
     */
    val photoList = ArrayList<Photo>()
    lateinit var view: View
    /**
     * Replaced with a new adapter on each successful load, so it holds the listener tied to the
     * latest response.
     */
    var photoAdapter: ProfilePhotoAdapter? = null
    /**
     * These three views come from the view that checkInternet returns, not from the activity
     * layout. They form the reload control of the no-connection screen.
     */
    lateinit var tvReloading: TextView
    lateinit var imvReload: ImageView
    lateinit var imvReloading: ProgressBar
    /**
     * Each editor gets its own code from 200 to 209. onActivityResult matches these codes to
     * decide when to reload.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        // The stored token user is required here. A null or other type makes this cast throw
        // before any view is set up.
        currentUser = SharePreference.getTokenUser(applicationContext) as TokenUser
        userId = currentUser?.user?.id.toString()
        // Must run before the first load, because the category rows read language when they are
        // built.
        readLanguage()
        setBackable(true)

        // Only this first load is wrapped. An exception thrown synchronously, such as
        // NumberFormatException from uid.toInt(), is swallowed here. The later calls from reload,
        // results and uploads are not wrapped.
        try {
            getPhotoList(userId)
        }catch (e:Exception){

        }

        // The no-connection layout is hidden before checkInternet runs. It is shown again just
        // below only when no network is found.
        lytNoConn.visibility=View.GONE
        view = checkInternet(this, lytNoConn)
        tvReloading=view.findViewById(R.id.txtReloadMatching)
        imvReload=view.findViewById(R.id.ic_reloadMatching)
        imvReloading=view.findViewById(R.id.reloadProgressMatching)



        if(!verifyAvailableNetwork(this)){
            lytNoConn.visibility=View.VISIBLE
            lytProfileDetail.visibility = LinearLayout.GONE
        }

        // A tap switches the reload icon to the progress bar. The layouts are swapped back and the
        // profile reloaded only when the network is available; else the icon comes back.
        tvReloading.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                imvReloading.visibility=View.VISIBLE
                imvReload.visibility=View.GONE
                if(verifyAvailableNetwork(this@UpdateEditProfile)){
                    lytNoConn.visibility=View.GONE
                    lytProfileDetail.visibility= LinearLayout.VISIBLE
                    getPhotoList(userId)
                }else{
                    imvReloading.visibility=View.GONE
                    imvReload.visibility=View.VISIBLE
                }
            }

        })
        // Opens the yes/no confirmation first. Nothing is unsubscribed from this screen directly.
        unSubscribeButton.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                confirmMessage()
            }
        })

    }

    @SuppressLint("SetTextI18n")
    fun getPhotoList(uid:String){

        spinKit.visibility = View.VISIBLE
        lytDetailInfo.visibility =View.GONE

        // The photo strip scrolls horizontally, from left to right.
        locationRecyclerView.layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.HORIZONTAL,
            false
        )

        // Running position for the server photos. It starts at 0, the same value the placeholder
        // gets.
        var index = 0
        // The same uid is passed as both arguments of getUserPhoto. The call result is handed to
        // disposable when disposable is not null.
        disposable?.add(
            callApi(
                RequestInterface.getRequestInterface()
                    .getUserPhoto(uid.toInt(), uid.toInt()),
                    { response ->
                        println("debug: response $response")
                        if (response.success) {
                            // Both the old adapter and the list are emptied before refilling, so a
                            // reload does not stack a second copy of the photos.
                            photoAdapter?.clear()
                            photoList.clear()
                            // empty first entry serves as the "add photo" slot
                            photoList.add(Photo(0, 0, "", "", ""))
                            // With three server photos, photoList ends with four entries. The
                            // placeholder comes first, then the photos with positions 0, 1 and 2.
                            for (item in response.result.photos) {
                                val photo = Photo(item.id, index, item.photo, "", "")
                                photoList.add(photo)
                                index++
                            }

                            tvNameValue.text = response.result.user_name
                            tvAboutMeDesc.text = response.result.about_me
                            tvLocationDesc.text = response.result.locationName
                            tvHeightDesc.text = "${response.result.height} cm"
                            tvWeightDesc.text = "${response.result.weight} kg"
                            tvWorkDesc.text = response.result.work?.job_title
                            tvEmailDesc.text = response.result.mail
                            // Hobby names are joined with commas and no spaces. For example, Music
                            // and Chess become "Music,Chess".
                            val hobby = response.result.has_hobbies?.joinToString(",") {
                                it.name.toString()
                            }
                            tvHobbieDesc.text = hobby

                            Singleton.loginUser?.user?.user_name = response.result.user_name.toString()

                            Singleton.loginUser?.user?.age = response.result.age.toString()

                            saveProfile(Singleton.loginUser!!.user)

                            // Every listener below is registered again on each load and captures
                            // this response, so an editor always opens with the values from the
                            // latest load. Inside these lambdas, intent is the Activity's own
                            // intent property, so each tap replaces it with the launched Intent.
                            layoutName.setOnClickListener {
                                intent = Intent(this, EditProfileNameActivity::class.java)
                                intent.putExtra("id", response.result.id)
                                intent.putExtra("name", response.result.user_name)
                                intent.putExtra("gender", response.result.gender)
                                intent.putExtra("dob", response.result.dob)
                                intent.putExtra("isGenderEdited", response.result.gender_edit)
                                intent.putExtra("isDobEdited", response.result.dob_edit)
                                startActivityForResult(
                                    intent,
                                    REQUEST_CODE_PROFILE_NAME
                                )
                            }
                            layoutAboutMe.setOnClickListener {
                                intent = Intent(this, AboutMeActivity::class.java)
                                intent.putExtra("id", response.result.id)
                                intent.putExtra("aboutMe", response.result.about_me)
                                startActivityForResult(
                                    intent,
                                    REQUEST_CODE_ABOUT_ME
                                )
                            }

                            layoutEmail.setOnClickListener {

                                intent = Intent(this, EditEmailActivity::class.java)
                                intent.putExtra("id", response.result.id)
                                intent.putExtra("email", response.result.mail)
                                startActivityForResult(
                                    intent,
                                    REQUEST_CODE_EMAIL
                                )
                            }
                            lytHeight.setOnClickListener {
                                intent = Intent(this, EditHeightActivity::class.java)
                                intent.putExtra("id", response.result.id)
                                intent.putExtra("height", response.result.height.toString())
                                startActivityForResult(
                                    intent,
                                    REQUEST_CODE_HEIGHT
                                )
                            }
                            lytWeight.setOnClickListener {
                                intent = Intent(this, EditWeightActivity::class.java)
                                intent.putExtra("id", response.result.id)
                                intent.putExtra("weight", response.result.weight.toString())
                                startActivityForResult(
                                    intent,
                                    REQUEST_CODE_WEIGHT
                                )
                            }

                            lytLocation.setOnClickListener {
                                intent = Intent(this, EditLocationActivity::class.java)
                                intent.putExtra("id", response.result.id)
                                intent.putExtra("locationId", response.result.location_id)
                                intent.putExtra("location", response.result.locationName)
                                startActivityForResult(
                                    intent,
                                    REQUEST_CODE_LOCATION
                                )

                            }
                            lytHobbie.setOnClickListener {
                                intent = Intent(this, UpdateHobbyActivity::class.java)
                                intent.putExtra("showBtnAdd", true)
                                // An empty hobby list sends the marker "empty". A null list fails
                                // the size check, goes to the else branch, and puts a null extra.
                                if(response.result.has_hobbies?.size==0){
                                    intent.putExtra("hobbies", "empty")
                                }else{
                                    // The editor gets hobby ids, not names, for example "3,7".
                                    val items = response.result.has_hobbies?.joinToString(",") {
                                        it.id.toString()
                                    }

                                    intent.putExtra("hobbies", items)
                                }

                                startActivityForResult(intent,REQUEST_CODE_HOBBIE)
                            }
                            lytWork.setOnClickListener {

                                intent = Intent(this, EditWorkActivity::class.java)
                                intent.putExtra("work", response.result.work)
                                startActivityForResult(
                                    intent,
                                    REQUEST_CODE_WORK
                                )

                            }
                            // The old category rows are removed so that a reload rebuilds them
                            // instead of adding duplicates.
                            lytStatus.removeAllViews()
                            // Each category becomes one row built in code. The row is a
                            // size50H-tall RelativeLayout with a grey bottom border. The name sits
                            // on the left, and the child value and a right arrow sit at the end,
                            // all centred vertically.
                            for (category in response.result.category) {
                                val tv = TextView(this)
                                val tv1 = TextView(this)
                                val lytField = RelativeLayout(this)
                                val image = ImageView(this)
                                val lLayout = RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT
                                )

                                val param =
                                    RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT
                                    )
                                param.addRule(RelativeLayout.CENTER_VERTICAL)
                                val params1 =
                                    RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT
                                    )
                                // The child value and the arrow are both pinned to the end. The
                                // value's size20 end margin keeps it clear of the size16-wide
                                // arrow icon.
                                params1.addRule(RelativeLayout.ALIGN_PARENT_END)
                                params1.addRule(RelativeLayout.CENTER_VERTICAL)
                                params1.setMargins(
                                    0,
                                    0,
                                    resources.getDimension(R.dimen.size20).toInt(),
                                    0
                                )
                                val param2 =
                                    RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT
                                    )
                                param2.addRule(RelativeLayout.ALIGN_PARENT_END)
                                param2.addRule(RelativeLayout.CENTER_VERTICAL)
                                param2.setMargins(0, 0, 0, 0)
                                param2.width = resources.getDimension(R.dimen.size16).toInt()
                                param2.height = param2.width

                                lLayout.height = resources.getDimension(R.dimen.size50H).toInt()
                                lytField.layoutParams = lLayout
                                lytField.setBackgroundResource(R.drawable.border_bottom_grey)
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                                tv.setTextColor(Color.parseColor("#000000"))
                                tv1.setTextColor(Color.parseColor("#a49d9d"))
                                tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)

                                // Only the category name is localised. The child value in tv1
                                // always uses x.name.
                                if (language == "km") {
                                    tv.text = category.kh_name
                                } else {
                                    tv.text = category.name
                                }
                                tv1.setTextColor(Color.parseColor("#a49d9d"))
                                image.setImageResource(
                                    R.drawable.ic_right_arrow
                                )
                                val margin =
                                    LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                    )

                                margin.setMargins(0, 0, 0, 0)
                                // Each pass overwrites tv1's text and the row's listener. With
                                // children A then B, the row shows B's name and opens the editor
                                // with B's id. When there are no children, itemId "0" is sent.
                                if (category.childs.size > 0) {
                                    for (x in category.childs) {
                                        tv1.text = x.name
                                        lytField.setOnClickListener {
                                            intent =
                                                Intent(
                                                    this,
                                                    EditCategoryActivity::class.java
                                                )
                                            intent.putExtra("uId", response.result.id)
                                            intent.putExtra(
                                                "categoryId",
                                                category.id.toString()
                                            )
                                            intent.putExtra(
                                                "itemId",
                                                x.id.toString()
                                            )
                                            intent.putExtra("cateName", category.name)
                                            startActivityForResult(
                                                intent,
                                                REQUEST_CODE_CATEGORY
                                            )
                                        }

                                    }
                                } else {

                                    lytField.setOnClickListener {
                                        intent =
                                            Intent(
                                                this,
                                                EditCategoryActivity::class.java
                                            )
                                        intent.putExtra("uId", response.result.id)
                                        intent.putExtra("categoryId", category.id.toString())
                                        intent.putExtra("itemId", "0")
                                        intent.putExtra("cateName", category.name)
                                        startActivityForResult(
                                            intent,
                                            REQUEST_CODE_CATEGORY
                                        )
                                    }
                                }
                                tv1.layoutParams = params1
                                tv.layoutParams = param
                                image.layoutParams = param2
                                lytField.addView(tv)
                                lytField.addView(tv1)
                                lytField.addView(image)
                                lytStatus.addView(lytField)

                            }

                            // A tap on the placeholder opens the image picker. A tap on any entry
                            // with a photo opens the slide view, which is started for a result so
                            // that changes there can trigger a reload.
                            photoAdapter =
                                ProfilePhotoAdapter(
                                    photoList,
                                    object : OnPhotoClickListener {
                                        override fun onPhotoClick(photo: Photo) {
                                            if (photo.photo.isEmpty()) {
                                                selectImage()
                                            } else {
                                                val intent = Intent(this@UpdateEditProfile, PhotoSlideActivity::class.java)
                                                // sizePhoto counts the placeholder, so three server
                                                // photos send 4.
                                                intent.putExtra("sizePhoto", photoList.size)
                                                // The photos are passed as the toString text of the
                                                // response list, not as structured data.
                                                intent.putExtra("photoUrl", response.result.photos.toString())
                                                intent.putExtra("userId", userId)
                                                intent.putExtra("imgIndex", photo.users_id.toString())
                                                intent.putExtra("photoId", photo.id.toString())
                                                startActivityForResult(intent,REQUEST_CODE_ADDPHOTO)
                                            }
                                        }
                                    }
                                )
                            // The adapter is attached only after the views are filled and the
                            // spinner is hidden.
                            spinKit.visibility = View.GONE
                            lytDetailInfo.visibility = View.VISIBLE
                            locationRecyclerView.adapter = photoAdapter
                        }


                    },
                    { error ->
                        println("debug: error ${error.message}")
                        println("debug: error ${error.localizedMessage}")
                        lytNoConn.visibility=View.VISIBLE
                        lytProfileDetail.visibility = LinearLayout.GONE
                        imvReloading.visibility=View.GONE
                        imvReload.visibility=View.VISIBLE
                    }
                )
        )
    }

    /**
     * Every request code from 200 to 209 reloads the profile, but only on RESULT_OK. A cancelled
     * result or an unknown code leaves the screen as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==REQUEST_CODE_PROFILE_NAME){
            if(resultCode== Activity.RESULT_OK){
                getPhotoList(userId.toString())
            }
        }else if(requestCode==REQUEST_CODE_ABOUT_ME){
            if(resultCode== Activity.RESULT_OK){
                getPhotoList(userId.toString())
            }
        }else if(requestCode==REQUEST_CODE_EMAIL){
            if(resultCode== Activity.RESULT_OK){
                getPhotoList(userId.toString())
            }
        }else if(requestCode==REQUEST_CODE_HEIGHT){
            if(resultCode== Activity.RESULT_OK){
                getPhotoList(userId.toString())
            }
        }else if(requestCode==REQUEST_CODE_WEIGHT){
            if(resultCode== Activity.RESULT_OK){
                getPhotoList(userId.toString())
            }
        }else if(requestCode==REQUEST_CODE_LOCATION){
            if(resultCode== Activity.RESULT_OK){
                getPhotoList(userId.toString())
            }
        }else if(requestCode==REQUEST_CODE_WORK){
            if(resultCode== Activity.RESULT_OK){
                getPhotoList(userId.toString())
            }
        }else if(requestCode==REQUEST_CODE_HOBBIE){
            if(resultCode== Activity.RESULT_OK){
                getPhotoList(userId.toString())
            }
        }else if(requestCode==REQUEST_CODE_CATEGORY){
            if(resultCode== Activity.RESULT_OK){
                getPhotoList(userId.toString())
            }
        }else if(requestCode==REQUEST_CODE_ADDPHOTO){
            if(resultCode==Activity.RESULT_OK){
                getPhotoList(userId.toString())
            }
        }
    }

    /**
     * Each picked file is uploaded on its own. Every successful upload triggers its own full
     * reload, so picking three files can reload the screen three times. currentUser and its user
     * id must be present, or the !! throws.
     */
    override fun onReceiveImage(files: ArrayList<AlbumFile>) {
        super.onReceiveImage(files)

        for (f in files) {
            uploadFile(File(f.path), currentUser?.user?.id?.toInt()!!)
        }

    }

    /**
     * The image's angle is corrected in place, and the image is then saved to a compressed copy,
     * which must not be null. That copy is sent as the multipart part "file", with the user id as
     * a plain form field. A failed upload, or a result with success false, is ignored without any
     * message.
     */
    private fun uploadFile(file: File, uid: Int) {
        val compressor = BitmapCompressor(this)
        compressor.correctImageAngle(
            this, file
        )
        val compressedFile = compressor.saveBitmapToFile(file)
        val fileToUpload = Utils.prepareFilePart(compressedFile!!, "file")
        val uId: RequestBody = RequestBody.create(MultipartBody.FORM, uid.toString())

        disposable?.add(ApiModelHelper.observe(RequestInterface.getRequestInterface().uploadPhoto(fileToUpload, uId))
            .subscribe(
                { baseResult ->
                    if (baseResult.success) {
                        getPhotoList(uid.toString())
                    }
                },
                {
                }
            ))

    }

    /**
     * Stores the user as JSON in the "userInfo.txt" preferences, under a key with the same name.
     * apply writes the value in the background. The same object is then set back on the Singleton,
     * so memory and storage match.
     */
    internal fun saveProfile(loginUser: LoginUser) {
        val gson = Gson()
        val json = gson.toJson(loginUser)

        // Uses SetImage.context, not this activity, and requires it to be set, or the !! throws.
        val pref = SetImage.context!!.getSharedPreferences(
            "userInfo.txt",
            Context.MODE_PRIVATE
        )
        val editor = pref.edit()
        editor.putString("userInfo.txt", json)
        editor.apply()
        Singleton.loginUser?.user = loginUser
    }

    /**
     * Reads "My_Lang" from the "Settings" preferences. A missing key gives an empty string. When
     * SetImage.context is null, the chain gives null, and toString turns that into "null". Neither
     * value equals "km", so both fall back to name.
     */
    private fun readLanguage() {
        val prefs: SharedPreferences? = SetImage.context?.getSharedPreferences(
            "Settings",
            Context.MODE_PRIVATE
        )
        language = prefs?.getString("My_Lang", "").toString()
    }

    /**
     * Builds the confirmation from the yes_no_dialog layout. The title and message are set after
     * show(), once the dialog's content is attached.
     */
    private fun confirmMessage() {
        val dialogView = LayoutInflater.from(SetImage.context)
            .inflate(R.layout.yes_no_dialog, null)

        val mAlertDialog = AlertDialog.Builder(SetImage.context!!)
            .setView(dialogView)
            .show()
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame.
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        (mAlertDialog as Dialog).findViewById<TextView>(R.id.tv_title).text = getString(R.string.un_subscribe)
        (mAlertDialog as Dialog).findViewById<TextView>(R.id.tv_msg_desc).text = getString(R.string.sure_to_un_subscribe)

        // Yes closes the dialog and opens the unsubscribe screen. This activity stays on the back
        // stack.
        dialogView.findViewById<LinearLayout>(R.id.tv_yes).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                mAlertDialog.dismiss()
                startActivity(Intent(applicationContext,UnsubscribeActivity::class.java))

            }
        })

        // No only closes the dialog and leaves the profile as it is.
        dialogView.findViewById<LinearLayout>(R.id.tv_no).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mAlertDialog.dismiss()
            }
        })
    }
}
