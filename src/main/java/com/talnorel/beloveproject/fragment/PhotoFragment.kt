/*
 * Base fragment that sets up the Album picker with MediaLoader in onCreate and gives subclasses
 * selectImageProfile. That method opens a three-column image picker with the camera enabled and at
 * most one selection. The chosen files are stored and passed to onReceiveImage, which does nothing
 * here, so subclasses override it to use the images.
 */
package com.talnorel.beloveproject.fragment

import android.os.Bundle
import android.support.v4.app.Fragment

import com.talnorel.beloveproject.util.MediaLoader
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig
import com.yanzhenjie.album.AlbumFile

import java.util.ArrayList

open class PhotoFragment : BaseFragment() {
    private var mAlbumFiles = ArrayList<AlbumFile>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs on each onCreate of any subclass, so the picker is configured before
        // selectImageProfile can be called.
        Album.initialize(AlbumConfig.newBuilder(context)
                .setAlbumLoader(MediaLoader())
                .build()
        )
    }

    protected fun selectImageProfile() {
        Album.image(this)
                .multipleChoice()
                .camera(true)
                .columnCount(3)
                .selectCount(1)
                .onResult(object : Action<ArrayList<AlbumFile>> {
                    override fun onAction(result: ArrayList<AlbumFile>) {
                        mAlbumFiles = result
                        onReceiveImage(mAlbumFiles)
                    }
                })
                .start()
    }

    open fun onReceiveImage(files: ArrayList<AlbumFile>) {
    }

}
