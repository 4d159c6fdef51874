/*
 * Tests the photo slide screen reached from the profile editor. openProfile signs in a user with a
 * profile and opens EditProfileActivity, whose tile list has the add tile at 0 and then one tile
 * per photo; photoPaths reads the paths Backend keeps. pickImage writes a real JPEG and passes it
 * to AlbumActivity.sResult as Album's screen would. Tapping a photo tile starts the slide screen
 * for result. backToProfile waits for it to finish, hands its result code back to the profile and
 * waits for the tiles to reload. openProfile must run first, since the other helpers read user and
 * profile.
 */
package com.talnorel.beloveproject.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import backend.Backend
import backend.User
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class PhotoSlideActivityTest : AppTest() {

    /**
     * Set by openProfile; photoPaths reads its id.
     */
    private lateinit var user: User
    private lateinit var profile: EditProfileActivity

    private fun openProfile() {
        user = signInWithProfile()
        profile = openProfileEditor()
    }

    private fun tiles(): RecyclerView = profile.findViewById(R.id.locationRecyclerView)

    private fun photoPaths() = Backend.user(user.id)!!.photos.map { it.path }

    /** Picks an image on Album's screen, which hands the file to the callback the app registered. */
    private fun pickImage(from: Activity) {
        assertEquals(AlbumActivity::class.java.name, nextStarted(from).component!!.className)
        val file = File(app.filesDir, "picked.jpg")
        // A 300 by 200 bitmap saved as JPEG at quality 90, so the app gets a decodable image file.
        file.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = file.path }))
    }

    /** Taps the tile of the photo at position (the add tile is 0) and opens the slide screen. */
    private fun openSlide(position: Int): Pair<PhotoSlideActivity, Intent> {
        tiles().getChildAt(position).performClick()
        // The intent is kept so backToProfile can deliver the result to the same request.
        val intent = shadowOf(profile).nextStartedActivityForResult.intent
        val slide = open<PhotoSlideActivity>(intent)
        // The spinner going away marks the photos as loaded.
        waitFor("the photos") { slide.findViewById<View>(R.id.spinKit).visibility == View.GONE }
        return slide to intent
    }

    private fun deleteShown(slide: PhotoSlideActivity) {
        slide.findViewById<View>(R.id.delete).performClick()
        // Confirms the delete in the dialog the delete button shows.
        latestDialog().findViewById<View>(R.id.tv_yes).performClick()
    }

    private fun backToProfile(slide: PhotoSlideActivity, intent: Intent, tiles: Int) {
        waitFor("the slide screen to close") { slide.isFinishing }
        // Returns the slide screen's result code with no data, as if it had closed back to the
        // profile.
        shadowOf(profile).receiveResult(intent, shadowOf(slide).resultCode, null)
        waitFor("the photo tiles") { tiles().childCount == tiles }
    }

    @Test
    fun aPhotoIsAddedFromTheProfileAndDeletedOnTheSlideScreen() {
        openProfile()
        tiles().getChildAt(0).performClick()
        pickImage(profile)
        // Before: the add tile and one photo. After: 3 tiles for 2 photos.
        waitFor("the new photo") { tiles().childCount == 3 }
        assertEquals(2, photoPaths().size)

        val (slide, intent) = openSlide(2)
        // Tile 2 is the second of the two photos, hence "2 of 2".
        assertEquals("2 of 2", slide.textOf(R.id.toolbarTitle))
        // The added photo is second in Backend's list, so it is the one left after the first is
        // deleted.
        val added = photoPaths()[1]
        // Back to the first photo, which is the one deleted.
        slide.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        deleteShown(slide)
        // One photo left plus the add tile gives 2 tiles.
        backToProfile(slide, intent, 2)
        assertEquals(listOf(added), photoPaths())
    }

    @Test
    fun aFailedLoadHidesTheSpinner() {
        openProfile()
        Backend.unreachable = true
        // Tile 1 is the user's only photo.
        tiles().getChildAt(1).performClick()
        val slide = open<PhotoSlideActivity>(shadowOf(profile).nextStartedActivityForResult.intent)
        waitFor("the no-connection panel") { slide.findViewById<View>(R.id.lytNoConn).isShown }
        // The spinner is hidden on failure too, not only after a load.
        assertEquals(View.GONE, slide.findViewById<View>(R.id.spinKit).visibility)
    }

    @Test
    fun theLastPhotoCannotBeDeletedAndTheSlideScreenAddsOne() {
        openProfile()
        val (slide, intent) = openSlide(1)
        deleteShown(slide)
        // With a single photo the delete is refused with a message, and the screen stays open.
        waitFor("the message") { texts(slide.window.decorView).contains("Only 1 picture. You cannot delete.") }
        assertFalse(slide.isFinishing)
        assertEquals(listOf("uploads/a.jpg"), photoPaths())

        slide.findViewById<View>(R.id.lytBtnAdd).performClick()
        pickImage(slide)
        // The photo added on the slide screen makes 2 photos, so 3 tiles with the add tile.
        backToProfile(slide, intent, 3)
        assertEquals(2, photoPaths().size)
    }
}
