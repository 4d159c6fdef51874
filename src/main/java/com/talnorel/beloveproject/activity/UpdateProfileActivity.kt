/*
 * Lets the signed-in user pick one profile photo from the gallery or camera, previews it, and
 * uploads it before moving on to UpdateNameActivity. onCreate first runs initView, which reads the
 * user id, sets up Album with MediaLoader and shows the stored photo through getProfile. It then
 * runs initAction, which wires the buttons. mAlbumFiles and isSuccess are shared between the
 * picker, the next button and the upload callbacks. sendFile compresses and posts the chosen file,
 * and on success writes the new photo URL to Singleton, shared preferences and the chat user.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.constant.Utils
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.util.BitmapCompressor
import com.talnorel.beloveproject.util.MediaLoader
import com.talnorel.beloveproject.util.PhotoUrlConvert
import com.talnorel.beloveproject.util.SetImage
import com.talnorel.beloveproject.util.SharePreference
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig
import com.yanzhenjie.album.AlbumFile

import io.reactivex.functions.Consumer

import java.io.File

import kotlinx.android.synthetic.main.activity_update_profile.*

import okhttp3.MultipartBody
import okhttp3.RequestBody

class UpdateProfileActivity : BaseActivity() {

    /**
     * Replaced as a whole by each picker result and empty until the user picks; a non-empty list
     * makes the next button upload instead of skipping.
     */
    private var mAlbumFiles : ArrayList<AlbumFile> = ArrayList()
    private var uid: String = ""
    /**
     * Becomes true when the stored user already has a photo or an upload succeeds, and false after
     * a failed or errored upload.
     */
    private var isSuccess: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_profile)
        initView()
        initAction()
    }

    private fun initView(){
        val loginUser = Singleton.loginUser
        // Throws if there is no login user or id; sendFile later calls toInt on it, so it must be
        // numeric text.
        uid = loginUser?.user?.id!!
        // Album must be initialized here before selectImageProfile can open the picker.
        Album.initialize(AlbumConfig.newBuilder(applicationContext)
                .setAlbumLoader(MediaLoader())
                .build()
        )
        getProfile()

    }

    private fun initAction(){
        uploadImageButton.setOnClickListener {
            selectImageProfile()
        }

        nextButton.setOnClickListener {
            // Blocks only when nothing was picked and no photo exists yet.
            if(mAlbumFiles.isEmpty() && !isSuccess) Toast.makeText(applicationContext, resources.getString(R.string.choose_image),Toast.LENGTH_SHORT).show()
            else {
                // With an existing photo and no new pick, it goes straight to the next screen.
                // Otherwise the button is disabled so repeated taps cannot start duplicate
                // uploads. The picker allows one selection, so the loop normally sends a single
                // request.
                if(isSuccess && mAlbumFiles.size == 0) startActivity(Intent(applicationContext, UpdateNameActivity::class.java)) else{
                    nextButton.isEnabled = false
                    for (albumFile in mAlbumFiles){
                        val filePath = albumFile.path
                        val imageFile = File(filePath)
                        sendFile(imageFile,uid.toInt())
                    }
                }
            }
        }
    }

    private fun getProfile(){
        loading(true)
        val loginUser = Singleton.loginUser
        // A null or empty result means the stored profile has no photo, which leaves isSuccess
        // false.
        val photo = loginUser!!.user.profileValidate()
        if (!photo.isNullOrEmpty()) isSuccess = true
        SetImage.setImageCircleWithContext(applicationContext!!,PhotoUrlConvert.convertUrl(photo),R.mipmap.ic_user,profileCircleImageView)

        loading(false)
    }
        private fun selectImageProfile() {
        Album.image(this)
                .multipleChoice()
                .camera(true)
                .columnCount(3)
                .selectCount(1)
                .onResult(Action<ArrayList<AlbumFile>> { result ->
                    mAlbumFiles = result
                    // The preview decodes the full original file; the compressed copy is only made
                    // at upload time.
                    profileCircleImageView.setImageBitmap(BitmapFactory.decodeFile(result[0].path))
                })
                .start()
    }

    private fun sendFile(file:File, uid: Int){
        val compressor = BitmapCompressor(applicationContext)
        // Runs on the original file before saveBitmapToFile makes the copy that gets uploaded.
        compressor.correctImageAngle(applicationContext, file)
        // Throws if saveBitmapToFile returns null; the part is sent under the form name "file".
        val filePart = Utils.prepareFilePart(compressor.saveBitmapToFile(file)!!,"file")
        val uidBody = RequestBody.create(MultipartBody.FORM, "$uid")

        loading(true)
        // Because of the safe call, the request is neither built nor subscribed when disposable is
        // null.
        disposable?.add(
            ApiModelHelper.observe(RequestInterface.getRequestInterface().updateProfileImage(filePart, uidBody))
                .subscribe(Consumer<BaseModel<String>> { response: BaseModel<String> ->
                    if (response.success) {
                        loading(false)
                        isSuccess = true
                        val photo = PhotoUrlConvert.convertUrl(response.result)
                        // Updates the cached user first, then saveProfile persists that same
                        // object.
                        Singleton.loginUser?.user?.profile_picture = photo
                        saveProfile(Singleton.loginUser!!)
                        ChatUtil.getInstance()?.user?.photo = photo
                        // The !! throws if ChatUtil has no current user.
                        ChatUtil.getInstance()?.updateUser(ChatUtil.getInstance()?.user!!)
                        // Re-enabled before navigating so the button works if the user comes back
                        // to this screen.
                        nextButton.isEnabled = true
                        startActivity(Intent(applicationContext,UpdateNameActivity::class.java))
                    } else {
                        nextButton.isEnabled = true
                        loading(false)
                        // After a failure the picked file stays in mAlbumFiles, so the next tap
                        // retries the upload.
                        isSuccess = false
                        Toast.makeText(applicationContext, resources.getString(R.string.update_unsuccessfully),Toast.LENGTH_SHORT).show()

                    }
                }, Consumer<Throwable> { error: Throwable ->
                    nextButton.isEnabled = true
                    println("debug: ${error.message}")
                    loading(false)
                    isSuccess = false
                    Toast.makeText(applicationContext, resources.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()

                }))

    }

    /**
     * Keeps shared preferences and Singleton.loginUser pointing at the same updated user.
     */
    private fun saveProfile(data: TokenUser) {
        SharePreference.saveTokenUser(applicationContext, data)
        Singleton.loginUser = data
    }

    private fun loading(isShow: Boolean) {
        spinKit.visibility = (if (isShow) View.VISIBLE else View.GONE)
    }

}
