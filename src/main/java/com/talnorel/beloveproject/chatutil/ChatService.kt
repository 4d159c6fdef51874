/*
 * Keeps a signed-in chat user's lists and badge count live in the background. onCreate registers
 * AdminChatReceiver for the two admin actions. Once ChatUtil has a user, onStartCommand attaches
 * Firestore snapshot listeners on the User collection for the block, blocked, friends and liked
 * fields. It also attaches Realtime Database listeners that count the children under the user's
 * unread and unreadLike nodes. Every registration is kept so that onDestroy can remove it. The
 * three counters are shared: any count change rebuilds allNotification and sends it out.
 */
package com.talnorel.beloveproject.chatutil

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.ListenerRegistration
import kotlin.jvm.internal.Ref

/**
 * Runs while a chat user is signed in: keeps ChatUtil's friend, liked and block lists up to date,
 * tells the screens when they change (action_friend_active), and counts the unread chats, likes and
 * support messages for the badge (saved in prefs "notification" and sent as action_notification_count).
 */
class ChatService : Service() {

    companion object {
        const val action_admin_notification = "com.talnorel.beloves.action_admin_notification"
        const val action_admin_notification_seen = "com.talnorel.beloves.action_admin_notification_seen"
        const val action_friend_active = "com.talnorel.beloves.action_friend_active"
        const val action_notification_count = "com.talnorel.beloves.action_notification_count"
    }

    var notificationChat = 0
    var notificationLike = 0
    var notificationAdmin = 0
    /**
     * The sum of the three counts above. For example, 2 unread chats, 3 likes and 1 admin message
     * give 6.
     */
    var allNotification = 0

    private val adminChatReceiver = AdminChatReceiver(this)
    private val registrations = ArrayList<ListenerRegistration>()
    /**
     * Each reference is kept together with its own listener, because removeEventListener needs
     * that same instance.
     */
    private val unreadReferences = ArrayList<Pair<DatabaseReference, ValueEventListener>>()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val intentFilter = IntentFilter()
        intentFilter.addAction(action_admin_notification)
        intentFilter.addAction(action_admin_notification_seen)
        registerReceiver(adminChatReceiver, intentFilter)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val chatUtil = ChatUtil.instance
        val user = chatUtil?.user
        // A non-empty registrations list means listening has already started, so a repeated start
        // attaches no duplicate listeners. If there is no chat user yet, nothing happens and a
        // later start can try again.
        if (chatUtil != null && user != null && registrations.isEmpty()) {
            listen(chatUtil, user.id)
        }
        // START_STICKY has the system restart a killed service. The intent is never read here, so
        // a null intent on restart changes nothing.
        return START_STICKY
    }

    private fun listen(chatUtil: ChatUtil, userId: String) {
        val users = chatUtil.firestoreDatabase!!.collection("User")
        val friendActive = object : OnCompleteListener<Pair<ArrayList<ChatUser>, ListenerRegistration>> {
            override fun onSuccess(result: Pair<ArrayList<ChatUser>, ListenerRegistration>) {
                sendBroadcast(Intent(action_friend_active))
            }
        }
        val blockChanged = object : OnCompleteListener<ArrayList<String>> {
            override fun onSuccess(result: ArrayList<String>) {
                // Duplicates are dropped before storing, so ids a, b, a become a, b.
                chatUtil.blockUsers = ArrayList(result.distinct())
                sendBroadcast(Intent(action_friend_active))
            }
        }

        val block = Ref.ObjectRef<ArrayList<String>>().apply { element = ArrayList() }
        val blocked = Ref.ObjectRef<ArrayList<String>>().apply { element = ArrayList() }
        // Both block listeners receive these same three boxes, with the first and last swapped, so
        // what one listener writes the other can read.
        val blockUserIds = Ref.ObjectRef<ArrayList<String>>().apply { element = ArrayList() }
        registrations.add(users.whereArrayContains("block", userId).addSnapshotListener(BlockListener(block, blockUserIds, blocked, blockChanged)))
        registrations.add(users.whereArrayContains("blocked", userId).addSnapshotListener(BlockedListener(blocked, blockUserIds, block, blockChanged)))

        // The box exists before the listener is made, so the listener can hold its own
        // registration. The box is filled in as soon as addSnapshotListener returns.
        val friendRegistration = Ref.ObjectRef<ListenerRegistration>()
        friendRegistration.element = users.whereArrayContains("friends", userId).addSnapshotListener(FriendListListener(ArrayList(), friendActive, friendRegistration))
        registrations.add(friendRegistration.element)
        val likedRegistration = Ref.ObjectRef<ListenerRegistration>()
        likedRegistration.element = users.whereArrayContains("liked", userId).addSnapshotListener(LikedListListener(ArrayList(), friendActive, likedRegistration))
        registrations.add(likedRegistration.element)

        val userNode = chatUtil.database!!.reference.child("users").child(userId)
        countChildren(userNode.child("unread")) { notificationChat = it }
        countChildren(userNode.child("unreadLike")) { notificationLike = it }
    }

    private fun countChildren(reference: DatabaseReference, setCount: (Int) -> Unit) {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // childrenCount is a Long. Each change replaces only this count before the total
                // is rebuilt.
                setCount(snapshot.childrenCount.toInt())
                allNotification = notificationChat + notificationLike + notificationAdmin
                sendBroadcastNotification()
            }

            override fun onCancelled(error: DatabaseError) {}
        }
        reference.addValueEventListener(listener)
        unreadReferences.add(Pair(reference, listener))
    }

    fun sendBroadcastNotification() {
        // The total is stored under key notification in prefs notification and broadcast with an
        // extra of the same name. apply writes in the background.
        getSharedPreferences("notification", Context.MODE_PRIVATE).edit().putInt("notification", allNotification).apply()
        sendBroadcast(Intent(action_notification_count).putExtra("notification", allNotification))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in onCreate. The listeners attached in listen are then
        // detached one by one.
        unregisterReceiver(adminChatReceiver)
        registrations.forEach { it.remove() }
        unreadReferences.forEach { it.first.removeEventListener(it.second) }
    }
}
