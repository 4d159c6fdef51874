/*
 * Shows a user's photos in a swipeable pager whose toolbar counts the current position, lets the
 * viewer delete the photo on screen, and uploads newly picked images. On create, getPhotoSlide
 * fetches the photos for the userId extra, installs a PhotoSlidePagerAdapter and wires the delete
 * dialog. On a request error it shows the no-connection layout, whose reload text repeats the
 * fetch. Deletes and uploads are added to the inherited disposable. When a response has success
 * set, they set RESULT_OK and finish, so the caller gets a result.
 */
package com.talnorel.beloveproject.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.PhotoSlidePagerAdapter
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.constant.Utils
import com.talnorel.beloveproject.model.Photo
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.util.BitmapCompressor
import com.talnorel.beloveproject.util.SetImage
import com.yanzhenjie.album.AlbumFile

import java.io.File

import kotlinx.android.synthetic.main.activity_photo_slide.*

import okhttp3.MultipartBody
import okhttp3.RequestBody

class PhotoSlideActivity: PhotoActivity() {

    var profilePhotos: ArrayList<Photo> = ArrayList()
    /**
     * Assigned only after a successful photo request; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var photoSlideAdapter: PhotoSlidePagerAdapter
    /**
     * Holds whatever checkInternet returns; the reload text, icon and progress views below are
     * looked up inside it.
     */
    lateinit var view: View
    lateinit var tvReloading: TextView
    lateinit var imvReload: ImageView
    lateinit var imvReloading: ProgressBar

    @SuppressLint("PrivateResource", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_slide)

        getPhotoSlide()
        lytNoConn.visibility = View.GONE
        view = checkInternet(this, lytNoConn)
        tvReloading = view.findViewById(R.id.txtReloadMatching)
        imvReload = view.findViewById(R.id.ic_reloadMatching)
        imvReloading = view.findViewById(R.id.reloadProgressMatching)
        // Tapping the reload text shows the progress bar in place of the icon and repeats the
        // whole fetch. On success that builds a new adapter and adds another page listener.
        tvReloading.setOnClickListener {
            imvReloading.visibility = View.VISIBLE
            imvReload.visibility = View.GONE
            getPhotoSlide()
        }

        lytBtnAdd.setOnClickListener{
            selectImage()
        }

    }

    private fun getPhotoSlide(){
        // userId.toInt() below throws if this extra is missing or not numeric. The outer catch
        // swallows that, so no request is sent.
        val userId = intent.getStringExtra("userId")
        val imgIndex = intent.getStringExtra("imgIndex")
        val photoId = intent.getStringExtra("photoId")
        // Defaults to 0 when absent and is compared in the delete dialog, independent of how many
        // photos the response holds.
        val sizePhoto = intent.getIntExtra("sizePhoto",0)

            try {
                spinKit.visibility = View.VISIBLE
                // With a safe call the argument is evaluated only when disposable is non-null, so
                // a null disposable means no request is made at all.
                disposable?.add(
                    ApiModelHelper
                        .observe(RequestInterface.getRequestInterface().getUserPhoto(userId.toInt(), userId.toInt()))
                        .subscribe({ res ->
                            if (res.success) {
                                lytDetail.visibility = View.VISIBLE
                                lytNoConn.visibility = View.GONE
                                delete.visibility = View.VISIBLE
                                val items = res.result.photos
                                setBackable(true)
                                photoSlideAdapter = PhotoSlidePagerAdapter(this, items)
                                try{
                                    viewPager.adapter = photoSlideAdapter
                                    // On the first load the pager starts on item 0, so with 5
                                    // photos the title reads "1 of 5".
                                    toolbarTitle.text = "${viewPager.currentItem + 1} of ${items.size}"
                                    // Each successful fetch adds one more listener; all of them
                                    // write the same title, so the text stays correct.
                                    viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
                                        override fun onPageScrollStateChanged(state: Int) {

                                        }

                                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                                        }

                                        override fun onPageSelected(position: Int) {
                                            toolbarTitle.text = "${position + 1} of ${items.size}"

                                        }

                                    })
                                    // imgIndex is the zero-based start page: "2" with 5 photos
                                    // scrolls to the third page, and onPageSelected sets "3 of 5".
                                    // A null or non-numeric value throws, the empty catch swallows
                                    // it, and the pager stays where it is.
                                    viewPager.setCurrentItem(Integer.parseInt(imgIndex),true)
                                }catch (e: Exception){

                                }

                                // Set on every successful fetch; each call replaces the previous
                                // click listener, and items refers to that fetch's list.
                                delete.setOnClickListener {
                                    val dialogView = LayoutInflater.from(SetImage.context).inflate(R.layout.yes_no_dialog, null)
                                    val mAlertDialog = AlertDialog.Builder(this)
                                        .setView(dialogView)
                                        .show()
                                    // Clears the dialog window's default background, so only the
                                    // inflated layout is drawn.
                                    mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                    mAlertDialog.findViewById<TextView>(R.id.tv_title)!!.text = getString(R.string.remove)
                                    mAlertDialog.findViewById<TextView>(R.id.tv_msg_desc)!!.text = getString(R.string.do_you_want_to_remove_this_photo)
                                    dialogView.findViewById<LinearLayout>(R.id.tv_yes).setOnClickListener {
                                            // The check uses the caller's sizePhoto extra, not
                                            // items.size. With sizePhoto 2 the dialog closes and a
                                            // snackbar refuses; with any other value, including
                                            // the default 0, the delete request is sent.
                                            if(sizePhoto == 2){
                                                mAlertDialog.dismiss()
                                                showMessage("Only 1 picture. You cannot delete.")
                                            }else{
                                                // The id removed is that of the page currently
                                                // shown.
                                                deletePhoto(items[viewPager.currentItem].id)
                                                mAlertDialog.dismiss()
                                            }
                                    }
                                    dialogView.findViewById<LinearLayout>(R.id.tv_no).setOnClickListener {
                                        mAlertDialog.dismiss()
                                    }
                                }
                            }
                            // Runs both on success and when the success flag is false; with a
                            // false flag the layouts keep their previous visibility.
                            spinKit.visibility = View.GONE
                        }, {
                            // Any request error switches to the no-connection layout and hides
                            // delete and the spinner.
                            spinKit.visibility = View.GONE
                            lytDetail.visibility = View.GONE
                            lytNoConn.visibility = View.VISIBLE
                            delete.visibility = View.GONE
                        })
                )
            } catch (e: Exception) {

            }
    }

    /**
     * Only a response with success set has an effect; a false flag or an error leaves the activity
     * open and shows no message.
     */
    internal fun deletePhoto(photoId: Int){
        disposable?.add(ApiModelHelper
            .observe(RequestInterface.getRequestInterface().removePhoto(photoId))
            .subscribe({ res ->
                if(res.success){
                    // Finishing returns RESULT_OK to the caller.
                    setResult(Activity.RESULT_OK)
                    finish()

                }
            },{

            })
        )
    }

    override fun onReceiveImage(files: ArrayList<AlbumFile>) {
        super.onReceiveImage(files)
        // Each picked file starts its own upload, and the first successful response finishes the
        // activity.
        for (imageFile in files) {
            val file = File(imageFile.path)
            // loginUser!! throws when no user is logged in.
            uploadFile(file, Singleton.loginUser!!.user.id.toInt())
        }
    }

    private fun uploadFile(imageFile: File, uid: Int) {
        val compressor = BitmapCompressor(this)
        // The angle step runs on the original file before saveBitmapToFile produces the file that
        // is uploaded. update!! throws if that call returns null.
        compressor.correctImageAngle(this, imageFile)
        val update = compressor.saveBitmapToFile(imageFile)
        val fileBody = Utils.prepareFilePart(update!!, "file")
        // The user id travels as a plain form text part next to the multipart file part named
        // "file".
        val userId = RequestBody.create(MultipartBody.FORM, uid.toString())
        disposable?.add(
            ApiModelHelper
                .observe(RequestInterface.getRequestInterface().uploadPhoto(fileBody, userId))
                .subscribe({ res ->
                    if (res.success) {
                        // As in deletePhoto, errors and false flags are ignored and the activity
                        // stays open.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }, {

                })
        )
    }

    internal fun showMessage(message: String) {
        // The snackbar is anchored to container and shown for the short duration.
        val snackbar = Snackbar.make(container, message, Snackbar.LENGTH_SHORT)
        val sbView = snackbar.view
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
        val textView = sbView.findViewById(R.id.snackbar_text) as TextView
        // Puts the info icon at the start of the text; the padding of 23 is in pixels, not dp.
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info, 0, 0, 0)
        textView.compoundDrawablePadding = 23
        snackbar.show()
    }
}
