/*
 * Displays the image named by the "url" extra in the photo view without cropping, and closes when
 * the back icon is tapped.
 */
package com.talnorel.beloveproject.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.util.SetImage

import kotlinx.android.synthetic.main.activity_preview_image.*

class PreviewImageActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_image)

        imv_back.setOnClickListener {
            finish()
        }
        // A missing extra gives null, which is passed on to SetImage as is.
        val imgPath = intent.getStringExtra("url")
        SetImage.setImageViewNoCrop(imgPath,photo)

    }
}
