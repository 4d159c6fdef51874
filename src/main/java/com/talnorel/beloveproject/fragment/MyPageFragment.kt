/*
 * Shows the logged-in user's page: profile picture, "name ,age", like count, and actions to edit
 * the profile, log out, preview the picture or pick a new one. getProfile reloads
 * Singleton.loginUser from SharePreference on view creation and on every resume, then fills the
 * header views. A picked image arrives through PhotoFragment's picker in onReceiveImage, is
 * rotated, compressed and uploaded. On success the returned URL goes into Singleton.loginUser,
 * into the "token_user" preferences and into ChatUtil's user, before getProfile redraws. The like
 * count loads once per view creation.
 */
package com.talnorel.beloveproject.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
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
import com.talnorel.beloveproject.activity.EditProfileActivity
import com.talnorel.beloveproject.activity.MainActivity
import com.talnorel.beloveproject.activity.PreviewImageActivity
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.constant.Utils
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.util.BitmapCompressor
import com.talnorel.beloveproject.util.PhotoUrlConvert
import com.talnorel.beloveproject.util.SetImage
import com.talnorel.beloveproject.util.SharePreference
import com.yanzhenjie.album.AlbumFile

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody

class MyPageFragment : PhotoFragment() {

    /**
     * These views are bound in onCreateView; touching them earlier throws because they are
     * lateinit.
     */
    lateinit var imvProfile : CircleImageView
    lateinit var iconBrowse : ImageView
    lateinit var tvUserName : TextView
    lateinit var lytEditProfile : RelativeLayout
    lateinit var lytLogout: RelativeLayout

    private var mAlbumFiles = ArrayList<AlbumFile>()
    /**
     * Read once when the fragment object is constructed, so it throws if no user is logged in then
     * and keeps that id even if Singleton.loginUser changes later.
     */
    var uId = Singleton.loginUser!!.user.id

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_page, container, false)
        imvProfile = view.findViewById(R.id.imvProfile)
        tvUserName = view.findViewById(R.id.tvUserName)
        lytEditProfile = view.findViewById(R.id.lytEditProfile)
        lytLogout = view.findViewById(R.id.lytLogout)
        iconBrowse = view.findViewById(R.id.iconBrowse)

        // Must come after the findViewById calls, because getProfile writes into imvProfile and
        // tvUserName.
        getProfile()
        getLikes()

        lytEditProfile.setOnClickListener {
            val intent = Intent(context, EditProfileActivity::class.java)
            // EditProfileActivity is always opened here with "is_suspend" set to false.
            intent.putExtra("is_suspend",false)
            startActivity(intent)
        }

        lytLogout.setOnClickListener {
            (activity as MainActivity).logout()
        }


        imvProfile.setOnClickListener {
            val intent = Intent(context, PreviewImageActivity::class.java)
            intent.putExtra("url", PhotoUrlConvert.convertUrl(Singleton.loginUser!!.user.profileValidate()))
            startActivity(intent)
        }

        iconBrowse.setOnClickListener {
            selectImageProfile()
        }

        return view
    }

    private fun getLikes(){
        callApi(RequestInterface
                .getRequestInterface()
                .getLikes(uId),
                {
                    // The count arrives as a string: "0" shows "N/A", while "5" shows "5 " plus
                    // the like string resource. The callback uses view!!, so it throws if the
                    // fragment's view is gone when the result arrives.
                    if (it.result == "0"){
                        view!!.findViewById<TextView>(R.id.txtLikes).text = "N/A"
                    }else{
                        view!!.findViewById<TextView>(R.id.txtLikes).text = it.result + " " + getString(R.string.like)
                    }

                },
                GetLikesErrorHandler)
    }

    /**
     * Each picked file is uploaded in its own request; the picker in PhotoFragment limits
     * selection to one.
     */
    override fun onReceiveImage(files: ArrayList<AlbumFile>) {
        super.onReceiveImage(files)
        for (f in files) {
            val url = f.path
            val file = File(url)
            sendFile(file, uId.toInt())
        }
    }

    private fun sendFile(file: File, userId: Int) {
        // The image is rotated to its correct angle before compression; context!! throws if the
        // fragment is detached.
        var bitmapCompressor = BitmapCompressor(context!!)
        bitmapCompressor.correctImageAngle(context!!, file)

        val fileCompressed = bitmapCompressor.saveBitmapToFile(file)

        // saveBitmapToFile may return null, which the !! turns into an exception; "file" is the
        // multipart part name.
        val imgFile = Utils.prepareFilePart(fileCompressed!!, "file")
        val userIds = RequestBody.create(MultipartBody.FORM, userId.toString())

        // The spinner is shown here and hidden again in all three outcomes below: success, a false
        // success flag, and a request error.
        view!!.findViewById<ProgressBar>(R.id.progress_barProfile).visibility = View.VISIBLE

        // With a null disposable the safe call skips its argument entirely, so no request is made.
        disposable?.add(
                ApiModelHelper.observe(
                        RequestInterface.getRequestInterface().updateProfileImage(imgFile, userIds))
                        .subscribe(
                                {
                                    if (it.success){
                                        view!!.findViewById<ProgressBar>(R.id.progress_barProfile).visibility = View.GONE

                                        val result = it.result;
                                        Toast.makeText(context, "Upload completed", Toast.LENGTH_LONG).show()
                                        Log.d("Response result", result)

                                        val url_pp = PhotoUrlConvert.convertUrl(result)

                                        // Singleton is updated and saved before getProfile,
                                        // because getProfile replaces Singleton.loginUser with
                                        // whatever SharePreference.getTokenUser returns.
                                        Singleton.loginUser?.user?.profile_picture = url_pp
                                        saveProfile(Singleton.loginUser!!)

                                        ChatUtil.getInstance()?.user?.photo = url_pp
                                        // Unlike the line above, this throws if ChatUtil has no
                                        // instance or no user.
                                        ChatUtil.getInstance()?.updateUser(ChatUtil.getInstance()?.user!!)

                                        getProfile()

                                    }else{
                                        view!!.findViewById<ProgressBar>(R.id.progress_barProfile).visibility = View.GONE
                                    }
                                },
                                {
                                    view!!.findViewById<ProgressBar>(R.id.progress_barProfile).visibility = View.GONE
                                    println("debug: ${it.message}")
                                })
        )
    }

    private fun saveProfile(loginUser: TokenUser) {
        val gson = Gson()
        val strToken = gson.toJson(loginUser)
        // The user is stored as Gson JSON under key "token_user" in the private file "token_user";
        // apply commits in memory at once and writes to disk in the background.
        val mPrivatePref = context!!.getSharedPreferences("token_user", Context.MODE_PRIVATE)
        val editPrefs = mPrivatePref.edit()
        editPrefs.putString("token_user", strToken)
        editPrefs.apply()
        Singleton.loginUser = loginUser
    }

    /**
     * Reloading on every resume picks up changes made elsewhere, for example after returning from
     * EditProfileActivity.
     */
    override fun onResume() {
        super.onResume()
        getProfile()
    }

    private fun getProfile(){
        // The cast throws if no stored user is returned.
        Singleton.loginUser = SharePreference.getTokenUser(context!!) as TokenUser
        val pp = Singleton.loginUser!!.user.profileValidate()

        Log.d("Profile", pp)

        val userName = Singleton.loginUser!!.user.nameValidate()
        val age = Singleton.loginUser!!.user.age

        SetImage.setImageCircleWithContext(context!!,  PhotoUrlConvert.convertUrl(pp), R.mipmap.ic_user, imvProfile)
        // A name "A" and age 25 render as "A ,25".
        tvUserName.text = "${userName} ," + age
    }
}
