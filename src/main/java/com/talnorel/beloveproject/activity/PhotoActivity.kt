/*
 * Serves as an open base for screens that let the user pick photos. onCreate sets up the Album
 * picker with MediaLoader. selectImage, for subclasses, opens the picker. The picked files are
 * stored and passed to onReceiveImage, which subclasses override. This means selectImage only
 * works after super.onCreate has run.
 */
package com.talnorel.beloveproject.activity

import android.os.Bundle

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.util.MediaLoader
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig
import com.yanzhenjie.album.AlbumFile

import java.util.ArrayList

open class PhotoActivity : NetworkActivity() {
    private var mAlbumFiles: java.util.ArrayList<AlbumFile> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)
        // The picker is set up here, so selectImage must not be called before this point.
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(MediaLoader())
                .build())
    }
    protected fun selectImage() {
        // Up to 6 images can be picked, from a 3-column grid, and taking a new photo with the
        // camera is allowed.
        Album.image(this) // Image selection.
                .multipleChoice()
                .camera(true)
                .columnCount(3)
                .selectCount(6)
                .onResult(object : Action<java.util.ArrayList<AlbumFile>> {
                    override fun onAction(result: java.util.ArrayList<AlbumFile>) {
                        mAlbumFiles = result
                        onReceiveImage(mAlbumFiles)
                    }
                })
                .start()
    }
    /**
     * Does nothing by default. Subclasses override it to use the picked files.
     */
    open fun onReceiveImage(files: ArrayList<AlbumFile>) {

    }
}
