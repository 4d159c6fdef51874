/*
 * Shared base for the chat tests, where one user at a time is signed in on this device. signIn
 * clears ChatUtil and the chat preferences, logs the user in, and then builds the ChatService from
 * the intent the app started. It keeps the service's controller, so the next signIn or the After
 * hook destroys it, and only one service runs at a time. match, chat and rows read the Firestore
 * data and the chat screens that the tests assert on.
 */
package com.talnorel.beloveproject.chatutil

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import backend.Backend
import backend.User
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.talnorel.beloveproject.AppTest
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.MainActivity
import com.talnorel.beloveproject.model.Chat
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.util.SharePreference
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.LocalDate

/** Base of the chat tests: one user at a time signs in on this device; another user is another device. */
abstract class ChatTest : AppTest() {

    /**
     * Null until the first signIn, then replaced on each later one.
     */
    private var service: ServiceController<ChatService>? = null

    @After
    fun stopChatService() {
        service?.destroy()
    }

    /** A signed-up user of 30. */
    fun newUser(name: String, gender: String): User =
        Backend.addUser(name, gender, LocalDate.now().minusYears(30).toString(), photos = listOf("uploads/$name.jpg"))

    /** Signs in as a login screen does, and runs the ChatService it starts as the system would. */
    fun signIn(user: User) {
        service?.destroy()
        // Clearing the chat preferences and ChatUtil's instance keeps one user's chat state out of
        // the next sign-in.
        app.getSharedPreferences("chat", Context.MODE_PRIVATE).edit().clear().commit()
        ChatUtil.instance = null
        ChatUtil.init(app)
        Singleton.loginUser = logIn(user)
        var started: Intent? = null
        // Robolectric only records startService calls, so the test waits for the recorded intent
        // and runs the service itself.
        waitFor("the chat service") { started = shadowOf(app).nextStartedService; started != null }
        // startCommand(0, 1) passes no flags and start id 1.
        service = Robolectric.buildService(ChatService::class.java, started).create().startCommand(0, 1)
        settle()
    }

    /** The Chat tab, from the bottom navigation (the user tips already seen). */
    fun openChatTab(): MainActivity {
        SharePreference.setStatusUserTip(true, app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tabChat).performClick()
        settle()
        return main
    }

    /** Both love each other, so the backend writes their match; the key of their chat. */
    fun match(a: User, b: User): String {
        Backend.addLike(a.id, b.id, 1)
        Backend.addLike(b.id, a.id, 1)
        // chat throws if no Chats document lists both users yet.
        return chat(a, b).id
    }

    /** Their Chats document. */
    fun chat(a: User, b: User): DocumentSnapshot = FirebaseFirestore.getInstance().collection("Chats")
        .whereArrayContains("users", "${a.id}").get().result!!.first { (it.get("users") as List<*>).contains("${b.id}") }

    /** Each message a chat screen lists: sent (odd view types) or received, then its text or type. */
    fun rows(chat: Activity, chats: List<Chat>): List<String> {
        // With no adapter set, there are no rows.
        val adapter = chat.findViewById<RecyclerView>(R.id.rclChat).adapter ?: return emptyList()
        return (0 until adapter.itemCount).map {
            // Adapter position it is paired with chats[it], so chats must be in the adapter's
            // order. Type id 1 shows its text, and any other shows its id, for example type id 3
            // in a received row reads received type 3.
            val type = chats[it].type!!
            (if (adapter.getItemViewType(it) % 2 == 1) "sent " else "received ") + if (type.id == 1) type.text else "type ${type.id}"
        }
    }
}
