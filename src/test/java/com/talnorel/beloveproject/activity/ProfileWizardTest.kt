/*
 * Runs the profile wizard a new user passes after sign-up, screen by screen: photo, name, about
 * me, height, weight, location, hobbies, three category questions, work, thanks and tips, ending
 * at MainActivity. signedUp puts the user in Backend, saves its token and login to SharePreference
 * and registers the chat user. Each screen then leads to the next through next, which checks the
 * class of the activity a screen started and opens it. loaded, tapRow and shows wait for loads
 * that finish later. The first test reads the finished profile back through RequestInterface; the
 * others check each screen's refusals, skips and no-connection reload.
 */
package com.talnorel.beloveproject.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import backend.User
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.UpdateCategoryActivity
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUser
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.model.LoginUser
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.util.SharePreference
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

class ProfileWizardTest : AppTest() {

    /**
     * A fresh folder for each test holds the picked PNG and is removed after it.
     */
    @get:Rule
    val temp = TemporaryFolder()

    /**
     * Set by signedUp; the full wizard test uses it again to check getUserInfo at the end.
     */
    private lateinit var token: String

    /** A user just signed up (gender and birthday only), logged in as ConfirmEmailActivity leaves it. */
    private fun signedUp(hobbies: List<Int> = emptyList(), locationId: Int = 0): User {
        // Name left empty. hobbies and locationId let a test start with a hobby and location
        // already kept.
        val user = Backend.addUser("", "female", "1995-04-02", hobbies = hobbies, locationId = locationId)
        token = Backend.tokenFor(user.id)
        SharePreference.saveTokenUser(app, TokenUser(LoginUser("${user.id}", "", "female", "", "1995-04-02", "30", "11.5564", "104.9282"), token))
        ChatUtil.instance!!.registerUser(ChatUser("${user.id}", "", "", true, 30, "device-token"))
        // Registration finishes later, and the wizard's screens update this chat user, so the test
        // waits until it exists.
        waitFor("the chat user") { ChatUtil.instance!!.user != null }
        return user
    }

    private inline fun <reified T : Activity> next(from: Activity): T {
        val intent = nextStarted(from)
        // A screen that goes anywhere else fails here with both class names.
        assertEquals(T::class.java.name, intent.component!!.className)
        return open(intent)
    }

    private fun <T : Activity> loaded(activity: T): T {
        // Only for screens that show spinKit: it going to GONE marks their data as loaded.
        waitFor("the screen to load") { activity.findViewById<View>(R.id.spinKit).visibility == View.GONE }
        return activity
    }

    private fun type(activity: Activity, field: Int, text: String) = activity.findViewById<EditText>(field).setText(text)

    private fun click(activity: Activity, view: Int) = activity.findViewById<View>(view).performClick()

    private fun tapRow(activity: Activity, position: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.locationRecyclerView)
        // The adapter appears only once the list's data has arrived.
        waitFor("the list") { list.adapter != null }
        list.scrollToPosition(position)
        // Scrolling asks for a layout, so the test waits until none is pending and the row is
        // bound before tapping it.
        waitFor("row $position") { !list.isLayoutRequested && list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun shows(activity: Activity, message: Int) {
        // Searches every text in the window, so a message in a dialog or in a view both count.
        waitFor("the message") { texts(activity.window.decorView).contains(app.getString(message)) }
    }

    @Test
    fun theWholeWizardFillsTheProfileAndEndsInMainActivity() {
        val user = signedUp()
        val profile = loaded(open<UpdateProfileActivity>(Intent(app, UpdateProfileActivity::class.java)))
        click(profile, R.id.uploadImageButton)
        // The upload button opens Album's picker.
        assertEquals(AlbumActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        val photo = temp.newFile("me.png")
        ImageIO.write(BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo)
        // Album's own screen hands the picked file to the app's callback.
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = photo.path; mediaType = AlbumFile.TYPE_IMAGE }))
        click(profile, R.id.nextButton)

        val name = loaded(next<UpdateNameActivity>(profile))
        type(name, R.id.nameEditText, "Sophea")
        click(name, R.id.nextButton)
        val aboutMe = loaded(next<UpdateAboutMeActivity>(name))
        // By the time the about-me screen opens, the typed name is also on the chat user.
        assertEquals("Sophea", ChatUtil.instance!!.user!!.name)
        type(aboutMe, R.id.aboutMeEditText, "I like rivers and music.")
        click(aboutMe, R.id.nextButton)
        val height = next<UpdateHeightActivity>(aboutMe)
        type(height, R.id.heightEditText, "162")
        click(height, R.id.nextButton)
        val weight = next<UpdateWeightActivity>(height)
        type(weight, R.id.edtWeight, "51")
        click(weight, R.id.nextButton)
        val location = next<UpdateLocationActivity>(weight)
        // Row 1 of the location list; the finished profile reads Siem Reap.
        tapRow(location, 1)
        click(location, R.id.nextButton)

        val hobby = next<UpdateHobbyActivity>(location)
        waitFor("the hobbies") { hobby.findViewById<RecyclerView>(R.id.locationRecyclerView).adapter != null }
        click(hobby, R.id.lytBtnAdd)
        // The add-hobby start intent is kept so its result can be handed back to the same request.
        val addRequest = shadowOf(hobby).nextStartedActivity
        val addHobby = open<AddHobbyActivity>(addRequest)
        type(addHobby, R.id.hobbieName, "Kayaking")
        click(addHobby, R.id.save)
        waitFor("the own hobby") { addHobby.isFinishing }
        // RESULT_OK makes the hobby screen reload, now with Kayaking shown in tvOther.
        shadowOf(hobby).receiveResult(addRequest, Activity.RESULT_OK, null)
        waitFor("the list again") { hobby.findViewById<TextView>(R.id.tvOther).text.toString() == "Kayaking" }
        // These two taps pick the two hobbies the finished profile lists, Music and Kayaking.
        tapRow(hobby, 1)
        tapRow(hobby, 7)
        click(hobby, R.id.nextButton)

        var category = next<UpdateCategoryActivity>(hobby)
        // Each category question is its own UpdateCategoryActivity, started by the one before.
        // After the third answer, row 2, the next screen is UpdateWorkActivity, so category is not
        // moved on.
        for (row in listOf(1, 0, 2)) {
            tapRow(category, row)
            click(category, R.id.nextButton)
            if (row != 2) category = next(category)
        }
        val work = loaded(next<UpdateWorkActivity>(category))
        type(work, R.id.jobEditText, "Designer")
        type(work, R.id.companyEditText, "Mekong Studio")
        type(work, R.id.collegeEditText, "RUPP")
        click(work, R.id.nextButton)
        val thanks = next<ThankYouActivity>(work)
        click(thanks, R.id.nextButton)
        val tips = loaded(next<UserTipActivity>(thanks))
        // Three taps go through the tips; the last one starts MainActivity.
        repeat(3) { click(tips, R.id.nextButton) }
        assertEquals(MainActivity::class.java.name, nextStarted(tips).component!!.className)

        // Reads the user's own profile, with the same id as both arguments; blockingFirst waits
        // for the reply.
        val detail = RequestInterface.getRequestInterface().getUserPhoto(user.id, user.id).blockingFirst().result
        assertEquals(Backend.user(user.id)!!.photos.single().path, detail.profile_picture)
        assertEquals("Sophea", detail.user_name)
        assertEquals("I like rivers and music.", detail.about_me)
        assertEquals(162.0, detail.height, 0.0)
        assertEquals(51.0, detail.weight, 0.0)
        assertEquals("Siem Reap", detail.locationName)
        assertEquals(listOf("Music", "Kayaking"), detail.has_hobbies!!.map { it.name })
        // firstOrNull turns a category with no chosen child into "", so the list reads one blank
        // and then the three answers picked.
        assertEquals(listOf("", "Sometimes", "Never", "With friends"), detail.category.map { it.childs.firstOrNull()?.name ?: "" })
        assertEquals(listOf("Designer", "Mekong Studio", "RUPP"), detail.work!!.let { listOf(it.job_title, it.company_name, it.school_name) })
        // The token saved by signedUp still works after the wizard.
        assertTrue(RequestInterface.getRequestInterface().getUserInfo(token, "${user.id}").blockingFirst().success)
    }

    @Test
    fun emptyPhotoNameAndAboutMeAreRefused() {
        signedUp()
        val profile = loaded(open<UpdateProfileActivity>(Intent(app, UpdateProfileActivity::class.java)))
        click(profile, R.id.nextButton)
        // Without a picked photo, Next only shows a toast.
        assertEquals(app.getString(R.string.choose_image), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(profile).nextStartedActivity)

        val name = loaded(open<UpdateNameActivity>(Intent(app, UpdateNameActivity::class.java)))
        type(name, R.id.nameEditText, "")
        click(name, R.id.nextButton)
        shows(name, R.string.please_input_your_name)
        assertNull(shadowOf(name).nextStartedActivity)

        val aboutMe = loaded(open<UpdateAboutMeActivity>(Intent(app, UpdateAboutMeActivity::class.java)))
        // Spaces alone count as blank.
        type(aboutMe, R.id.aboutMeEditText, "   ")
        click(aboutMe, R.id.nextButton)
        assertEquals(app.getString(R.string.text_cant_blank), aboutMe.findViewById<EditText>(R.id.aboutMeEditText).error)
        // Gives a late start time to appear before checking that none did.
        settle(200)
        assertNull(shadowOf(aboutMe).nextStartedActivity)
    }

    @Test
    fun heightAndWeightAreAskedForButCanBeSkipped() {
        val user = signedUp()
        // A blank height and a weight of "0.0" make both screens start empty.
        val height = open<UpdateHeightActivity>(Intent(app, UpdateHeightActivity::class.java).putExtra("height", "").putExtra("weight", "0.0"))
        click(height, R.id.nextButton)
        assertEquals(app.getString(R.string.please_enter_height), height.findViewById<EditText>(R.id.heightEditText).error)
        assertNull(shadowOf(height).nextStartedActivity)
        // Skip moves on without saving, so the height stays at 0.0 on the server.
        click(height, R.id.skipButton)

        val weight = next<UpdateWeightActivity>(height)
        click(weight, R.id.nextButton)
        assertEquals(app.getString(R.string.please_enter_weight), weight.findViewById<EditText>(R.id.edtWeight).error)
        assertNull(shadowOf(weight).nextStartedActivity)
        click(weight, R.id.skipButton)

        next<UpdateLocationActivity>(weight)
        assertEquals(0.0, Backend.user(user.id)!!.height, 0.0)
        assertEquals(0.0, Backend.user(user.id)!!.weight, 0.0)
    }

    @Test
    fun theHobbyScreenOpensForAProfileWithNoHobbyListAndOffersReloadWithoutTheServer() {
        signedUp()
        Backend.unreachable = true
        // The hobby screen is opened without a hobby list in its extras; showBtnAdd is its only
        // extra.
        val hobby = open<UpdateHobbyActivity>(Intent(app, UpdateHobbyActivity::class.java).putExtra("showBtnAdd", true))
        waitFor("the no-connection panel") { hobby.findViewById<View>(R.id.lytNoConn).isShown }
        Backend.unreachable = false
        click(hobby, R.id.txtReloadMatching)
        waitFor("the hobbies") { hobby.findViewById<RecyclerView>(R.id.locationRecyclerView).adapter != null }
    }

    @Test
    fun theKeptLocationIsSavedAndNoHobbyIsRefused() {
        // The user starts with hobby 2 and location 3 already kept.
        val user = signedUp(hobbies = listOf(2), locationId = 3)
        val location = open<UpdateLocationActivity>(Intent(app, UpdateLocationActivity::class.java))
        waitFor("the locations") { location.findViewById<RecyclerView>(R.id.locationRecyclerView).adapter != null }
        // Next without tapping a row keeps and saves location 3.
        click(location, R.id.nextButton)

        val hobby = next<UpdateHobbyActivity>(location)
        assertEquals(3, Backend.user(user.id)!!.locationId)
        // Travel, the user's hobby, comes checked, also when its row is drawn again; unchecking it
        // leaves none.
        val hobbies = hobby.findViewById<RecyclerView>(R.id.locationRecyclerView)
        waitFor("the hobbies") { hobbies.adapter != null }
        hobbies.adapter!!.notifyItemChanged(2)
        tapRow(hobby, 2)
        click(hobby, R.id.nextButton)
        shows(hobby, R.string.please_select_hobbies)
        assertNull(shadowOf(hobby).nextStartedActivity)
        // The refusal leaves the server's hobbies as they were.
        assertEquals(setOf(2), Backend.user(user.id)!!.hobbyIds)
    }

    @Test
    fun emptyWorkFieldsAreEachRefused() {
        signedUp()
        val work = loaded(open<UpdateWorkActivity>(Intent(app, UpdateWorkActivity::class.java)))
        type(work, R.id.companyEditText, "Mekong Studio")
        click(work, R.id.nextButton)

        // Each blank field gets its own error, and the filled company field gets none.
        assertEquals("Field can't blank!", work.findViewById<EditText>(R.id.jobEditText).error)
        assertNull(work.findViewById<EditText>(R.id.companyEditText).error)
        assertEquals("Field can't blank!", work.findViewById<EditText>(R.id.collegeEditText).error)
        settle(200)
        assertNull(shadowOf(work).nextStartedActivity)
        // Nothing is saved when any field is refused, not even the company typed.
        assertEquals("", Backend.user(Backend.users().single().id)!!.companyName)
    }
}
