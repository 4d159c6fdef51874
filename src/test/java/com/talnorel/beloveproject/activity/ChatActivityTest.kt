/*
 * Exercises one-to-one chat between two matched users through the real screens, with incoming
 * messages written straight into the Firebase database. matched() creates both users, stores the
 * chat key and sets the device coordinates. open() signs one of them in and builds ChatActivity
 * from the same extras the chat list uses. Messages are typed through send() or pushed with
 * receive(), and rows() reads the list back as direction plus text. Beyond text, the tests cover
 * NG-word masking, paging on scroll, reloads, sticker panels, photo upload, row recycling,
 * blocking from a profile and the ShareLocation map screen.
 */
package com.talnorel.beloveproject.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import backend.Backend
import backend.NgWordReport
import backend.User
import com.google.firebase.database.FirebaseDatabase
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.ChatAdapter
import com.talnorel.beloveproject.chatutil.ChatTest
import com.talnorel.beloveproject.model.ChatType
import com.talnorel.beloveproject.model.Singleton
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

class ChatActivityTest : ChatTest() {

    private lateinit var dara: User
    private lateinit var sophea: User
    /**
     * The chat key returned by match(). Both the intent and the Firebase path under chats use it,
     * so matched() must run first.
     */
    private lateinit var key: String

    private fun matched() {
        dara = newUser("Dara", "male")
        sophea = newUser("Sophea", "female")
        key = match(dara, sophea)
        // As StartUpActivity sets them from the device's fix.
        Singleton.latitude = "11.5564"
        Singleton.longtitude = "104.9282"
    }

    /** me opens the chat with partner as the chat list does. */
    private fun open(me: User, partner: User): ActivityController<ChatActivity> {
        signIn(me)
        // Signs in before building, so the screen opens as me; setup() runs the whole lifecycle to
        // visible.
        return Robolectric.buildActivity(ChatActivity::class.java, intent(partner)).setup()
    }

    private fun intent(partner: User) = Intent(app, ChatActivity::class.java).putExtra("key", key).putExtra("name", partner.name)
        .putExtra("id", "${partner.id}").putExtra("photo", partner.profilePicture).putExtra("likeId", "${partner.id}")

    private fun rows(chat: ChatActivity) = rows(chat, chat.chats)

    /** Her text, as her app writes it. */
    private fun receive(text: String) = FirebaseDatabase.getInstance().reference.child("chats").child(key).child("message").push()
        .setValue(mapOf("sent_date" to "2024-01-01 10:00:00", "type" to ChatType(1, text, "", "", ""), "user_id" to "${sophea.id}"))

    private fun send(chat: ChatActivity, text: String) {
        chat.findViewById<EditText>(R.id.message).setText(text)
        chat.findViewById<View>(R.id.btnSend).performClick()
    }

    @Test
    fun anEmptyMessageIsRefusedAndOneWithAnNgWordIsMaskedReportedAndWarnedOf() {
        matched()
        val chat = open(dara, sophea).get()
        send(chat, "")
        // An empty box is refused on the spot with a toast.
        assertEquals("Cannot sent the message!", ShadowToast.getTextOfLatestToast())
        // The NG-word list loads after the screen opens, so the masked send below is checked only
        // once the list is there.
        waitFor("the NG words") { chat.ngWords.isNotEmpty() }
        send(chat, "You are an Idiot")
        // The flagged word is stored and shown masked with asterisks, and the rest is kept as
        // typed.
        waitFor("the message") { rows(chat) == listOf("sent You are an ******") }
        assertEquals(app.getString(R.string.message_contains_ng_word), texts(latestDialog().window!!.decorView).first())
        waitFor("the report") { Backend.ngWordReports().isNotEmpty() }
        // Exactly one report is filed, and it names the sender.
        assertEquals(listOf(NgWordReport(dara.id, listOf(1))), Backend.ngWordReports())
    }

    @Test
    fun aTextIsSentAsTyped() {
        matched()
        val chat = open(dara, sophea).get()
        send(chat, "Hi Sophea, សួស្តី!")
        waitFor("the message") { rows(chat).isNotEmpty() }
        assertEquals(listOf("sent Hi Sophea, សួស្តី!"), rows(chat))
    }

    @Test
    fun afterAReloadEachTextIsListedOnce() {
        matched()
        receive("hello")
        signIn(dara)
        // Reloaded once before the first page arrives, and once after.
        val screen = Robolectric.buildActivity(ChatActivity::class.java, intent(sophea)).create()
        screen.get().findViewById<View>(R.id.txtReloadMatching).performClick()
        val chat = screen.start().postCreate(null).resume().visible().get()
        waitFor("her text") { rows(chat).isNotEmpty() }
        settle()
        assertEquals(listOf("received hello"), rows(chat))
        // A second reload comes after the page is in, and the next text must still appear just
        // once after it.
        chat.findViewById<View>(R.id.txtReloadMatching).performClick()
        receive("again")
        waitFor("her new text") { rows(chat).contains("received again") }
        settle()
        assertEquals(listOf("received hello", "received again"), rows(chat))
    }

    @Test
    fun scrollingToTheTopAgainBeforeTheOlderPageArrivesLoadsItOnce() {
        matched()
        for (i in 1..20) receive("message $i")
        val chat = open(dara, sophea).get()
        waitFor("the last page") { rows(chat).size == 15 }
        val list = chat.findViewById<RecyclerView>(R.id.rclChat)
        // The large upward scroll reaches the top and asks for the older page. The next two steps
        // leave the top and reach it again while that page is still loading.
        list.scrollBy(0, -100_000)
        list.scrollBy(0, 1)
        list.scrollBy(0, -1)
        waitFor("the older page") { rows(chat).size >= 20 }
        settle()
        // All 20 messages appear in order, and the second arrival at the top repeats none of the
        // five older ones.
        assertEquals((1..20).map { "received message $it" }, rows(chat))
    }

    @Test
    fun theStickerPanelOpenedAgainListsEachGroupOnce() {
        matched()
        val chat = open(dara, sophea).get()
        val groups = chat.findViewById<RecyclerView>(R.id.groupHeaderStickerRecyclerView)
        // The first tap loads the sticker groups and sets an adapter.
        chat.findViewById<View>(R.id.sticker).performClick()
        waitFor("the stickers") { groups.adapter != null }
        val first = groups.adapter!!
        val count = first.itemCount
        chat.findViewById<View>(R.id.sticker).performClick()
        chat.findViewById<View>(R.id.sticker).performClick()
        // The later taps set a new adapter, and its count must match the first one rather than
        // double it.
        waitFor("the stickers again") { groups.adapter !== first }
        assertEquals(count, groups.adapter!!.itemCount)
    }

    @Test
    fun aPhotoThatCannotBeUploadedIsToldOf() {
        matched()
        val chat = open(dara, sophea).get()
        chat.findViewById<View>(R.id.camera).performClick()
        val photo = File(app.filesDir, "beach.jpg")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Cut off only after the photo file exists, so the failure comes from the upload.
        Backend.unreachable = true
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = photo.path }))
        waitFor("a toast") { ShadowToast.getTextOfLatestToast() != null }
        // A photo that never uploaded adds no row.
        assertTrue(rows(chat).isEmpty())
    }

    @Test
    fun aPlaceSouthAndWestOfZeroIsShownAsReceived() {
        // Negative coordinates are still taken as a place to view, so the screen hides its share
        // button.
        val intent = Intent(app, ShareLocation::class.java).putExtra("latitude", "-33.4489").putExtra("longitude", "-70.6693")
        val view = Robolectric.buildActivity(ShareLocation::class.java, intent).setup().get()
        settle()
        assertFalse(view.findViewById<View>(R.id.btnShareLocation).isShown)
    }

    @Test
    fun theMapScreenWaitsForItsMapAndForLocationToBeGranted() {
        // Permission is denied at first, so the screen has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val intent = Intent(app, ShareLocation::class.java).putExtra("latitude", "0").putExtra("longitude", "0")
        val screen = Robolectric.buildActivity(ShareLocation::class.java, intent).create()
        val share = screen.get()
        // Tapped after create() only, before the screen has started or its map has loaded.
        share.findViewById<View>(R.id.btnShareLocation).performClick()
        screen.start().resume().visible()
        settle()
        val request = shadowOf(share).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Hands the grant back under the same request code the screen used.
        share.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        settle()
        share.findViewById<View>(R.id.btnShareLocation).performClick()
        waitFor("the map") { share.isFinishing }
        // The result carries the coordinates as doubles, unlike the string extras the screen is
        // opened with.
        assertEquals(11.5564, shadowOf(share).resultIntent.getDoubleExtra("latitude", 0.0), 0.0001)
    }

    @Test
    fun olderMessagesLoadOnceScrolledToTheTop() {
        matched()
        // As Sophea's app writes them.
        val messages = FirebaseDatabase.getInstance().reference.child("chats").child(key).child("message")
        for (i in 1..20) {
            messages.push().setValue(mapOf("sent_date" to "2024-01-01 10:00:00", "type" to ChatType(1, "message $i", "", "", ""), "user_id" to "${sophea.id}"))
        }
        val chat = open(dara, sophea).get()
        // With 20 stored, the first page runs from message 6 to message 20. Scrolling to row 0
        // loads message 1 to message 5 above them.
        waitFor("the last page") { rows(chat).size == 15 }
        assertEquals("received message 6", rows(chat).first())
        chat.findViewById<RecyclerView>(R.id.rclChat).scrollToPosition(0)
        waitFor("the older page") { rows(chat).size == 20 }
        assertEquals((1..20).map { "received message $it" }, rows(chat))
    }

    @Test
    fun aRowDrawnAgainForAnotherMessageShowsThatMessagesTimeAndPicture() {
        matched()
        val messages = FirebaseDatabase.getInstance().reference.child("chats").child(key).child("message")
        // A text and a photo, a photo still uploading (no url yet), then a text and a photo an
        // hour later, which show their time.
        for ((time, type) in listOf("10:00" to ChatType(1, "hi", "", "", ""), "10:01" to ChatType(2, "", "uploads/a.jpg", "", ""),
                "10:02" to ChatType(2, "", "", "", ""), "11:00" to ChatType(1, "later", "", "", ""), "12:00" to ChatType(2, "", "uploads/b.jpg", "", ""))) {
            messages.push().setValue(mapOf("sent_date" to "2024-01-01 $time:00", "type" to type, "user_id" to "${sophea.id}"))
        }
        val chat = open(dara, sophea).get()
        waitFor("the messages") { rows(chat).size == 5 }
        val list = chat.findViewById<RecyclerView>(R.id.rclChat)
        val adapter = list.adapter as ChatAdapter
        // A holder made for row 0's view type is bound to row 0 and then reused for row 3. The
        // time must show for row 3 even though row 0 was bound first.
        val text = adapter.createViewHolder(list, adapter.getItemViewType(0))
        adapter.bindViewHolder(text, 0)
        adapter.bindViewHolder(text, 3)
        assertEquals(View.VISIBLE, text.itemView.findViewById<View>(R.id.txt_time).visibility)
        val photo = adapter.createViewHolder(list, adapter.getItemViewType(1))
        // Row 1 has an uploaded photo and row 2 has none yet. After rebinding, the holder must
        // drop row 1's click listener and show the progress bar.
        adapter.bindViewHolder(photo, 1)
        adapter.bindViewHolder(photo, 2)
        assertFalse(photo.itemView.findViewById<View>(R.id.image).hasOnClickListeners())
        assertEquals(View.VISIBLE, photo.itemView.findViewById<View>(R.id.chatImageProgressBar).visibility)
        // Row 4 comes an hour after row 2, so the same holder now shows its time.
        adapter.bindViewHolder(photo, 4)
        assertEquals(View.VISIBLE, photo.itemView.findViewById<View>(R.id.txt_time).visibility)
    }

    @Test
    fun theAvatarBesideHerTextOpensHerProfileWhereSheCanBeBlocked() {
        matched()
        FirebaseDatabase.getInstance().reference.child("chats").child(key).child("message").push()
            .setValue(mapOf("sent_date" to "2024-01-01 10:00:00", "type" to ChatType(1, "hello", "", "", ""), "user_id" to "${sophea.id}"))
        val chat = open(dara, sophea).get()
        waitFor("her text") { rows(chat) == listOf("received hello") }
        // Tapping her avatar starts her profile with her id and fromChat as the origin.
        chat.findViewById<RecyclerView>(R.id.rclChat).getChildAt(0).findViewById<View>(R.id.imgProfile).performClick()
        val profile = shadowOf(chat).nextStartedActivity
        assertEquals(listOf("${sophea.id}", "fromChat"), listOf(profile.getStringExtra("userId"), profile.getStringExtra("intentFrom")))
        val detail = open<MatchingDetailActivity>(profile)
        waitFor("her profile") { detail.findViewById<TextView>(R.id.txtName_in_matching_detail).text.startsWith("Sophea, ") }
        detail.findViewById<View>(R.id.lytBlock).performClick()
        val block = open<BlockOrReport>(shadowOf(detail).nextStartedActivity)
        waitFor("the reasons") { block.findViewById<RadioGroup>(R.id.points_radio_group).childCount > 0 }
        // Saved without ticking a reason, the block still goes through once the dialog is answered
        // yes.
        block.findViewById<View>(R.id.tvSave).performClick()
        latestDialog().findViewById<View>(R.id.tv_yes).performClick()
        waitFor("the block") { block.isFinishing }
        assertEquals(listOf(dara.id to sophea.id), Backend.blocks().map { it.userId to it.blockedId })
    }

    @Test
    fun twoMatchedUsersExchangeTextPhotoStickerAndLocation() {
        matched()
        val daraChat = open(dara, sophea)
        send(daraChat.get(), "hi sophea")
        waitFor("the text") { rows(daraChat.get()) == listOf("sent hi sophea") }
        // Dara's screen is torn down before the sign-in switches to sophea.
        daraChat.pause().stop().destroy()

        signIn(sophea)
        // From her chat list, once the main screen has cached the stickers.
        val list = openChatTab().findViewById<RecyclerView>(R.id.rcl_chat_list)
        waitFor("her chats") { list.childCount == 1 }
        list.getChildAt(0).performClick()
        // Built from the intent started by the chat list row, so it carries the list's extras.
        val sopheaChat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(list.context as Activity).nextStartedActivity).setup()
        val chat = sopheaChat.get()
        waitFor("dara's text") { rows(chat) == listOf("received hi sophea") }
        chat.findViewById<View>(R.id.camera).performClick()
        val photo = File(app.filesDir, "beach.jpg")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Album's screen hands the picked file to the callback.
        AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = photo.path }))
        waitFor("the photo") { rows(chat).size == 2 }

        chat.findViewById<View>(R.id.sticker).performClick()
        val groups = chat.findViewById<RecyclerView>(R.id.groupHeaderStickerRecyclerView)
        waitFor("the stickers") { groups.childCount > 0 }
        // Sending the first sticker of the first group adds the third row.
        groups.getChildAt(0).findViewById<RecyclerView>(R.id.StickerRecyclerView).getChildAt(0).performClick()
        waitFor("the sticker") { rows(chat).size == 3 }

        chat.findViewById<View>(R.id.imv_map).performClick()
        val map = shadowOf(chat).nextStartedActivityForResult
        val share = Robolectric.buildActivity(ShareLocation::class.java, map.intent).setup().get()
        settle()
        share.findViewById<View>(R.id.btnShareLocation).performClick()
        waitFor("the map") { share.isFinishing }
        // The map screen's result goes back to the chat with its coordinates, and the chat sends
        // the place as the fourth row.
        shadowOf(chat).receiveResult(map.intent, shadowOf(share).resultCode, shadowOf(share).resultIntent)
        waitFor("the location") { rows(chat).size == 4 }
        // Her photo and her sticker both list as type 2, and the place lists as type 3.
        assertEquals(listOf("received hi sophea", "sent type 2", "sent type 2", "sent type 3"), rows(chat))
        sopheaChat.pause().stop().destroy()

        val daraAgain = open(dara, sophea).get()
        waitFor("sophea's messages") { rows(daraAgain) == listOf("sent hi sophea", "received type 2", "received type 2", "received type 3") }
        // Both users are recorded as having seen the chat: sophea first, then dara after he
        // reopens it.
        assertEquals(listOf("${sophea.id}", "${dara.id}"), chat(dara, sophea).get("seen"))
        // The sticker row stores the server's full image address.
        assertEquals("http://api-server.example/stickers/smile-1.png", daraAgain.chats[2].type!!.url)
        // Tapping the place row's image opens ShareLocation with the coordinates that matched()
        // set, passed as strings.
        daraAgain.findViewById<RecyclerView>(R.id.rclChat).findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.image).performClick()
        val place = shadowOf(daraAgain).nextStartedActivity
        assertEquals("11.5564" to "104.9282", place.getStringExtra("latitude") to place.getStringExtra("longitude"))
        val view = Robolectric.buildActivity(ShareLocation::class.java, place).setup().get()
        settle()
        // Opened from a received place, the map only shows it, so there is no share button.
        assertFalse(view.findViewById<View>(R.id.btnShareLocation).isShown)
    }
}
