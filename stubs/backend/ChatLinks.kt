// Stand-in for the app's REST backend (not reachable here), in-memory, on loopback: the Firebase
// writes it makes where the app's chat screens read them (matches, like-message chats, unread likes),
// and its side of sent messages (chat summaries, unread marks, support replies).
// Called outside Backend's lock.
package backend

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** What the chat screens show of a user, taken under Backend's lock. */
internal class ChatProfile(val id: String, val name: String, val photo: String, val age: Int)

internal fun Store.chatProfile(user: User) = ChatProfile("${user.id}", user.name, user.profilePicture, age(user))

internal object ChatLinks {

    /**
     * The chat of first (who loved first) and second: the Chats document holding both (reused when
     * the app already made one, else added; its id is the chat key), the friend entries in the
     * Realtime Database and the Firestore friends arrays. One-sided (a like message) links only
     * first's side, so second sees first's chat; mutual links both.
     */
    fun link(first: ChatProfile, second: ChatProfile, mutual: Boolean, message: String) {
        val firestore = FirebaseFirestore.getInstance()
        val chats = firestore.collection("Chats")
        val existing = chats.whereArrayContains("users", first.id).get().result!!
            .firstOrNull { (it.get("users") as? List<*>)?.contains(second.id) == true }
        val fields = HashMap<String, Any?>(existing?.data ?: mapOf("users" to listOf(first.id, second.id)))
        fields.putIfAbsent("lastMessage", "")
        fields.putIfAbsent("lastSender", "")
        fields.putIfAbsent("seen", listOf<String>())
        fields.putIfAbsent("favorite", listOf<String>())
        fields["isMutual"] = mutual
        fields["liker"] = first.id
        if (message != "") {
            fields["lastMessage"] = message
            fields["lastSender"] = first.id
        }
        fields["timestamp"] = System.currentTimeMillis()
        val chatKey = if (existing != null) {
            chats.document(existing.id).set(fields)
            existing.id
        } else {
            chats.add(fields).result!!.id
        }

        val friends = FirebaseDatabase.getInstance().reference.child("users")
        friends.child(first.id).child("friends").child(second.id).setValue(chatKey)
        if (mutual) friends.child(second.id).child("friends").child(first.id).setValue(chatKey)

        ensureUserDocument(first)
        ensureUserDocument(second)
        val users = firestore.collection("User")
        users.document(first.id).update("friends", FieldValue.arrayUnion(second.id))
        if (mutual) users.document(second.id).update("friends", FieldValue.arrayUnion(first.id))
    }

    /**
     * A one-sided love without a chat yet: users/{from}/friends/{to} = "friend", which the detail
     * screens read as "loved, no chat" (and ChatUtil.addFriend then makes no chat document of its own).
     */
    fun markLoved(from: String, to: String) {
        FirebaseDatabase.getInstance().reference.child("users").child(from).child("friends").child(to).setValue("friend")
    }

    /** Undoes link and markLoved on both sides. */
    fun unlink(a: String, b: String) {
        val friends = FirebaseDatabase.getInstance().reference.child("users")
        friends.child(a).child("friends").child(b).removeValue()
        friends.child(b).child("friends").child(a).removeValue()
        val users = FirebaseFirestore.getInstance().collection("User")
        users.document(a).update("friends", FieldValue.arrayRemove(b))
        users.document(b).update("friends", FieldValue.arrayRemove(a))
    }

    /** Counts a like message in the liked user's badge (users/{to}/unreadLike/{from}). */
    fun markUnreadLike(to: String, from: String) {
        FirebaseDatabase.getInstance().reference.child("users").child(to).child("unreadLike").child(from).setValue(true)
    }

    /** The last message key each chat was summarised for, so other writes under a chat don't count. */
    private val summarised = HashMap<String, String>()

    /**
     * Watches every chat's messages (chats/{key}/message), as a database trigger on the server
     * would: a new message becomes the chat's summary in Firestore (lastMessage, lastSender,
     * timestamp, seen by its sender only) and an unread mark (users/{member}/unread/{sender}) for
     * every other member.
     */
    fun watchMessages() {
        synchronized(summarised) { summarised.clear() }
        FirebaseDatabase.getInstance().reference.child("chats").addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) = summarise(snapshot)
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) = summarise(snapshot)
            override fun onChildRemoved(snapshot: DataSnapshot) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        })
    }

    private fun summarise(chat: DataSnapshot) {
        val key = chat.key ?: return
        val last = chat.child("message").children.lastOrNull() ?: return
        if (synchronized(summarised) { summarised.put(key, last.key!!) } == last.key) return
        val message = last.value as? Map<*, *> ?: return
        val sender = message["user_id"]?.toString() ?: return
        val type = message["type"] as? Map<*, *>
        val text = when ((type?.get("id") as? Number)?.toInt()) {
            1 -> type?.get("text")?.toString() ?: ""
            3 -> "Location"
            else -> "Photo"
        }
        val document = FirebaseFirestore.getInstance().collection("Chats").document(key)
        val members = (document.get().result!!.get("users") as? List<*>)?.map { it.toString() } ?: return
        document.update(mapOf("lastMessage" to text, "lastSender" to sender, "timestamp" to System.currentTimeMillis(), "seen" to listOf(sender)))
        val users = FirebaseDatabase.getInstance().reference.child("users")
        members.filter { it != sender }.forEach { users.child(it).child("unread").child(sender).setValue(true) }
    }

    /** A message from the support team ("0") into the user's support chat (admin_chats). */
    fun replyAsSupport(userId: String, text: String) {
        FirebaseDatabase.getInstance().reference.child("admin_chats").push().setValue(mapOf(
            "sent_date" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()),
            "type" to mapOf("id" to 1, "text" to text, "url" to "", "latitude" to "", "longitude" to ""),
            "user_id" to "0",
            "name" to "BeLoves Team",
            "user" to mapOf(userId to "user")
        ))
    }

    fun removeUser(id: String) {
        FirebaseDatabase.getInstance().reference.child("users").child(id).removeValue()
    }

    /**
     * A user who never signed in on this device has no User document; give them the one
     * ChatUtil.registerUser would write, so the chat lists can show them.
     */
    private fun ensureUserDocument(profile: ChatProfile) {
        val document = FirebaseFirestore.getInstance().collection("User").document(profile.id)
        if (document.get().result!!.exists()) return
        val fields = hashMapOf<String, Any?>(
            "name" to profile.name,
            "photo" to profile.photo,
            "age" to profile.age,
            "active" to true,
            "firebaseToken" to "",
            "block" to listOf<String>(),
            "blocked" to listOf<String>(),
            "liked" to listOf<String>(),
            "friends" to listOf<String>()
        )
        for (flag in listOf("Chat", "Like", "Match", "LikeMessage", "InAppMessage", "InAppLike", "EmailMessage", "EmailLike", "EmailMatching")) {
            fields["enablePush$flag"] = true
        }
        document.set(fields)
    }
}
