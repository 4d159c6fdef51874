/*
 * Tests MainActivity's my-page tab: the user's name and age, the like count, the edit-profile
 * link, and changing the avatar through the album picker. myPage() selects tabMyPage on the bottom
 * navigation and returns the view of the fragment tagged "mypage", keeping the activity in main
 * for nextStarted. The avatar test hands the picker a real PNG file, then follows the upload
 * through Backend, the saved token user and ChatUtil's user, and on to the preview screen.
 */
package com.talnorel.beloveproject.fragment

import android.support.design.widget.BottomNavigationView
import android.view.View
import android.widget.TextView
import backend.Backend
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.EditProfileActivity
import com.talnorel.beloveproject.activity.MainActivity
import com.talnorel.beloveproject.activity.PreviewImageActivity
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.util.PhotoUrlConvert
import com.talnorel.beloveproject.util.SharePreference
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class MyPageFragmentTest : AppTest() {

    private lateinit var main: MainActivity

    private fun myPage(): View {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigations).selectedItemId = R.id.tabMyPage
        return main.supportFragmentManager.findFragmentByTag("mypage")!!.view!!
    }

    @Test
    fun myPageShowsTheUserAndTheLikeCountAndOpensEditing() {
        val login = signIn()
        val fan = Backend.addUser("Chenda", "female", "1997-01-01")
        // login.user.id is a string, so it is turned into an Int for Backend. The like of type 1
        // gives the single like shown.
        Backend.addLike(fan.id, login.user.id.toInt(), 1)
        val page = myPage()
        // Name and age are joined as "Dara ,<age>", with no space after the comma.
        assertEquals("Dara ,${login.user.age}", page.findViewById<TextView>(R.id.tvUserName).text)
        waitFor("the like count") { page.findViewById<TextView>(R.id.txtLikes).text == "1 Likes" }

        page.findViewById<View>(R.id.lytEditProfile).performClick()
        val edit = nextStarted(main)
        assertEquals(EditProfileActivity::class.java.name, edit.component!!.className)
        // The default of true makes the check fail if is_suspend is missing; it must be sent as
        // false.
        assertFalse(edit.getBooleanExtra("is_suspend", true))
    }

    @Test
    fun aNewAvatarIsUploadedAndPreviewed() {
        val id = signIn().user.id
        val page = myPage()
        page.findViewById<View>(R.id.iconBrowse).performClick()
        assertEquals(AlbumActivity::class.java.name, nextStarted(main).component!!.className)

        val picked = File(app.cacheDir, "picked.png")
        // A 300 by 300 RGB image written as PNG into the cache directory gives the picker a real
        // file to upload.
        ImageIO.write(BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", picked)
        // The album's result callback is called directly with that file, as a pick would call it.
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = picked.path }))
        // The upload counts as done once the user's picture path in Backend is no longer the one
        // set at sign-in.
        waitFor("the upload") { Backend.user(id.toInt())!!.profilePicture != "uploads/Dara.jpg" }
        val url = PhotoUrlConvert.convertUrl(Backend.user(id.toInt())!!.profilePicture)
        // The converted URL must reach both the saved TokenUser and ChatUtil's user photo.
        waitFor("the new avatar") { (SharePreference.getTokenUser(app) as TokenUser).user.profile_picture == url }
        assertEquals(url, ChatUtil.instance!!.user!!.photo)

        page.findViewById<View>(R.id.imvProfile).performClick()
        val preview = nextStarted(main)
        assertEquals(PreviewImageActivity::class.java.name, preview.component!!.className)
        assertEquals(url, preview.getStringExtra("url"))
    }
}
