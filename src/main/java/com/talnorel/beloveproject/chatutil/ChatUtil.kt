/*
 * Keeps the signed-in chat user and works with two Firebase stores: Firestore holds the User and
 * Chats documents, while the Realtime Database holds per-user friends entries, unread markers and
 * each chat's messages. A single shared instance is created by init. Init restores the user saved
 * as JSON in SharedPreferences and starts ChatService when one is found. Most methods read
 * instance?.user or this.user and throw when no one is signed in, so init and then a restored user
 * or registerUser must come first. Listener methods patch a local list on each snapshot and pass
 * that same list to the callback, together with the registration the caller must remove; signOut
 * undoes the sign-in state.
 */
package com.talnorel.beloveproject.chatutil

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.gson.Gson
import com.talnorel.beloveproject.constant.Constant
import com.talnorel.beloveproject.model.ChatType
import java.util.Date
import kotlin.jvm.internal.Ref

class ChatUtil {

    /**
     * The signed-in user, restored from the "user" preference in initChatUtil or set after
     * registerUser succeeds; signOut sets it back to null. Its id keys every per-user query and
     * path below.
     */
    var user: ChatUser? = null
    /**
     * signOut replaces friends, likeds and blockUsers with empty collections; within this class
     * nothing else writes them.
     */
    var friends = HashMap<String, ChatUser>()
    var likeds = HashMap<String, ChatUser>()
    var blockUsers = ArrayList<String>()

    /**
     * Context passed to init, kept for the life of the shared instance and used later to start and
     * stop ChatService.
     */
    internal var context:Context? = null
    /**
     * Preferences file "chat" holding the user as JSON under "user"; registerUser and updateUser
     * write it, and signOut removes it.
     */
    internal var sharePreference: SharedPreferences? = null
    internal var gson: Gson? = null

    internal var database: FirebaseDatabase? = null
    @SuppressLint("StaticFieldLeak")
    internal var firestoreDatabase: FirebaseFirestore? = null
    /**
     * Registration from the latest getChatList call. Each call overwrites it, so signOut removes
     * only the most recent chat listener.
     */
    var chatListener: ListenerRegistration? = null

    /**
     * The property user already gives Java a getUser method, so this explicit getter takes the JVM
     * name userOf to avoid a signature clash.
     */
    @JvmName("userOf")
    fun getUser(): ChatUser? = user

    /**
     * Renamed friendsOf on the JVM for the same reason as userOf, since the friends property
     * already produces getFriends.
     */
    @JvmName("friendsOf")
    fun getFriends(): HashMap<String, ChatUser> = friends

    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: ChatUtil? = null

        /**
         * Creates the shared instance only on the first call; later calls keep the first context
         * and do not reload the saved user.
         */
        fun init(context: Context){

            if (instance == null) {
                instance = ChatUtil()
                instance?.initChatUtil(context)
            }

        }

        /**
         * Renamed instanceOf on the JVM because the instance property already produces
         * getInstance.
         */
        @JvmName("instanceOf")
        fun getInstance(): ChatUtil? = instance
    }

    /**
     * Context, Gson and preferences are set first because restoring the user needs them; the
     * Firebase handles are set last, after ChatService may already have been started.
     */
    private fun initChatUtil(context: Context) {

        this.context = context
        this.gson = Gson()
        this.sharePreference = context.getSharedPreferences("chat", Context.MODE_PRIVATE)

        // getString falls back to "" when no user has been saved, so a first run skips the restore
        // below.
        val userString = this.sharePreference?.getString("user", "")

        if (userString != "") {

            this.user = this.gson?.fromJson(userString, ChatUser::class.java)

            // ChatService receives the same JSON string in the "user" extra; if starting it
            // throws, the exception is swallowed and the restored user stays in place.
            val intent = Intent(context, ChatService::class.java)
            intent.putExtra("user", userString)
            try {
                context.startService(intent)
            } catch (e: Exception) {
            }
        }

        this.database = FirebaseDatabase.getInstance()
        this.firestoreDatabase = FirebaseFirestore.getInstance()
    }

    // MARK: Chat
    fun getChatList(onCompleteListener: OnCompleteListener<Pair<List<ChatList>, ListenerRegistration?>>) {

        // chatList lives as long as the listener and is patched by every snapshot; callers receive
        // this same list object each time, not a copy.
        val chatList = ArrayList<ChatList>()
        // Declared before the assignment because the lambda captures the variable itself, so the
        // Pair it reports carries the registration.
        var chatListener: ListenerRegistration? = null

        // Listens to every Chats document whose users array holds the current id. If no user is
        // signed in, the cast of the null id throws. Snapshot errors are not passed to the
        // callback.
        chatListener = this.firestoreDatabase!!.collection("Chats")
            .whereArrayContains("users", this.user?.id as Any)
            .addSnapshotListener { snapshots, exception ->

                if (snapshots?.documentChanges != null && snapshots.documentChanges.size > 0) {

                    // The callback fires once per document change, so a snapshot with three
                    // changes reports three times, each time with the list as patched so far.
                    for (dc in snapshots.documentChanges) {

                        when (dc.type) {

                            DocumentChange.Type.ADDED, DocumentChange.Type.MODIFIED -> {

                                val chat = dc.document.toObject(ChatList::class.java)
                                // The document id becomes the key used below to find and replace
                                // an already listed chat.
                                chat.key = dc.document.id
                                // Firestore maps the Kotlin isMutual property to "mutual"; the
                                // documents carry "isMutual". A chat without a liker has "".
                                chat.isMutual = dc.document.getBoolean("isMutual") ?: false
                                chat.liker = chat.liker ?: ""

                                // Replace an already listed chat in place, otherwise append it
                                val listed = chatList.firstOrNull { it.key == chat.key }
                                // Replacing at the same index keeps the order stable: with [A, B,
                                // C] and B modified, the result is [A, B', C] rather than B' moved
                                // to the end.
                                if (listed == null)
                                    chatList.add(chat)
                                else {
                                    val indexOf = chatList.indexOf(listed)
                                    if (indexOf != -1) {
                                        chatList.removeAt(indexOf)
                                        chatList.add(indexOf, chat)
                                    }
                                }

                                onCompleteListener.onComplete(
                                    true,
                                    Pair(chatList, chatListener)
                                )
                            }

                            else -> {
                                // Any other change type, that is a removal, drops the chat whose
                                // key equals the document id.
                                chatList.removeAll { it.key == dc.document.id }

                                onCompleteListener.onComplete(
                                    true,
                                    Pair(chatList, chatListener)
                                )
                            }
                        }
                    }
                }

                // Also reports an empty list, so a user with no chats still gets one callback;
                // after the last chat is removed, this fires in addition to the removal callback
                // above.
                if (chatList.size == 0) {

                    onCompleteListener.onComplete(true, Pair(chatList, chatListener))
                }
            }
        this.chatListener = chatListener
    }

    /**
     * Order matters. addFriend runs first, then the partner is loaded and checked for blocks, then
     * an existing chat is reused or a new one is created. Only then is an optional first message
     * sent, into the chat's messages in the Realtime Database, where ChatActivity reads them. An
     * empty message only ensures the chat exists. The callback data is the chat id.
     */
    fun requestChat(message: String, friendID: String, onCompleteListener: OnCompleteListener<String>) {

        // Taken from the shared instance; the block check below dereferences it with !!, so a
        // signed-in user is required.
        val user = instance?.user

        // addFriend runs first. When no friends entry exists, it adds a Chats document for both
        // users and calls back only after that add completes, so the lookup below can find that
        // chat.
        this.addFriend(friendID, object : OnCompleteListener<String> {

            override fun onComplete(state: Boolean, result: String?) {

                firestoreDatabase!!.collection("User")
                    .document(friendID)
                    .get()
                    .addOnSuccessListener { snapshot ->

                        val partner = snapshot.toObject(ChatUser::class.java)!!
                        // toObject does not carry the document id, so it is set from the snapshot;
                        // the !! above makes a missing User document for friendID throw.
                        partner.id = snapshot.id

                        // A block in either direction ends the request with false and no data: the
                        // partner lists this user in blocked, or this user lists the partner in
                        // block.
                        if ((partner.blocked.contains(user!!.id)) || (user.block.contains(partner.id))) {
                            onCompleteListener.onComplete(false, null)
                            return@addOnSuccessListener
                        }

                        // whereArrayContainsAny matches chats holding either id, so the loop keeps
                        // only a chat that holds both. For users [me, X] the check fails; for
                        // [friendID, me] it succeeds and that chat id is reused.
                        firestoreDatabase!!.collection("Chats")
                            .whereArrayContainsAny("users", arrayListOf(user.id, friendID))
                            .get().addOnSuccessListener { snapshots ->

                                var isChatExist = false
                                // Stays empty unless a matching chat is found; it is read only
                                // when isChatExist is true.
                                var chatId = ""

                                for (document in snapshots!!.documents) {

                                    val dic = document.data!!
                                    val users = dic["users"] as ArrayList<String>

                                    if (user.id in users && friendID in users) {
                                        isChatExist = true
                                        chatId = document.id
                                        break
                                    }
                                }

                                if (isChatExist) {

                                    // An empty message reports only the existing chat id.
                                    // Otherwise the message is pushed under
                                    // chats/<chatId>/message, and the callback reports the push
                                    // outcome with the same id.
                                    if (message == "")
                                        onCompleteListener.onComplete(true, chatId)
                                    else
                                        database!!.reference.child("chats")
                                            .child(chatId)
                                            .child("message")
                                            .push()
                                            .setValue(getChatHashMap(message, user, partner))
                                            .addOnCompleteListener {
                                                onCompleteListener.onComplete(it.isSuccessful, chatId)
                                            }

                                } else {

                                    // A new chat starts inactive, with empty favorite and seen
                                    // lists, this user as createdBy and both ids in users.
                                    val chatMap = HashMap<String, Any>()

                                    chatMap["active"] = false
                                    chatMap["favorite"] = arrayListOf<String>()
                                    chatMap["seen"] = arrayListOf<String>()
                                    chatMap["createdBy"] = user.id
                                    chatMap["users"] = arrayListOf(user.id, friendID)
                                    chatMap["createdAt"] =
                                        com.talnorel.beloveproject.constant.Utils.formatDate(
                                            Date(),
                                            "yyyy-MM-dd",
                                            "yyyy-MM-dd HH:mm:ss"
                                        )

                                    // Only a failed add reports false. Once the chat is added,
                                    // active is set to the partner's enablePushChat, and the flow
                                    // continues whatever the outcome of that update.
                                    firestoreDatabase!!.collection("Chats")
                                        .add(chatMap)
                                        .addOnCompleteListener { chatRequest ->

                                            if (!chatRequest.isSuccessful) {
                                                onCompleteListener.onComplete(false, null)
                                                return@addOnCompleteListener
                                            }

                                            firestoreDatabase!!.collection("Chats")
                                                .document(chatRequest.result!!.id)
                                                .update("active", partner.enablePushChat)
                                                .addOnCompleteListener {

                                                    // Same message handling as for an existing chat,
                                                    // keyed by the new document id.
                                                    if (message == "")
                                                        onCompleteListener.onComplete(true, chatRequest.result!!.id)
                                                    else
                                                        database!!.reference.child("chats")
                                                            .child(chatRequest.result!!.id)
                                                            .child("message")
                                                            .push()
                                                            .setValue(getChatHashMap(message, user, partner))
                                                            .addOnCompleteListener {
                                                                onCompleteListener.onComplete(it.isSuccessful, chatRequest.result!!.id)
                                                            }
                                                }

                                        }
                                }

                            }
                    }
            }
        })
    }

    fun setFavoriteChat(chatID: String) {

        val user = instance?.user

        this.firestoreDatabase!!.collection("Chats")
            .document(chatID)
            .get()
            .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot?> {

                override fun onSuccess(snapshot: DocumentSnapshot?) {

                    val matchChat = snapshot!!.toObject(ChatList::class.java)!!

                    // Toggles membership: with favorite [a, b], user a gives [b] and user c gives
                    // [a, b, c]. The whole array from this read is then written back.
                    if (!matchChat.favorite.contains(user?.id)) {
                        matchChat.favorite.add(user!!.id)
                    } else {
                        matchChat.favorite.remove(user!!.id)
                    }

                    val updateObject = HashMap<String, Any>()
                    updateObject["favorite"] = matchChat.favorite

                    firestoreDatabase!!.collection("Chats")
                        .document(chatID)
                        .update(updateObject)
                }
            })
    }

    /**
     * Reports the entry once: a chat key, "friend" (liked, no chat yet) or "null" (none).
     */
    fun getChatIdFromFriendId(friendID: String, onCompleteListener: OnCompleteListener<in Pair<String, ValueEventListener>>) {

        // The holder is handed to the listener before its element is set. It is filled when
        // getChatIdFromFriendPrivate returns the reference being listened to.
        val dbRef = Ref.ObjectRef<DatabaseReference>()

        // ChatIdFromFriendIdListener detaches the value listener after the first read.
        dbRef.element = getChatIdFromFriendPrivate(friendID, ChatIdFromFriendIdListener(onCompleteListener, dbRef))
    }

    /**
     * Watches users/<me>/friends/<friendID> in the Realtime Database and returns that reference so
     * the caller can detach the listener.
     */
    internal fun getChatIdFromFriendPrivate(friendID: String, onCompleteListener: OnCompleteListener<Pair<String, ValueEventListener>>): DatabaseReference {

        val user = instance?.user

        val dbRef = this.database!!.reference.child("users")
            .child(user!!.id)
            .child("friends")
            .child(friendID)

        // An absent entry is reported as "null".
        dbRef.addValueEventListener(ChatIdFromFriendPrivateListener(onCompleteListener))

        return dbRef
    }

    fun getFriendList(onCompleteListener: OnCompleteListener<Pair<List<ChatUser>, ListenerRegistration?>>): ListenerRegistration {

        // As in getChatList, this list persists across snapshots and the same object is handed to
        // each callback.
        val userList = ArrayList<ChatUser>()
        var userListener: ListenerRegistration? = null

        // Matches User documents whose friends array holds the current id. An error reports false
        // with no data and skips that snapshot.
        userListener = this.firestoreDatabase!!.collection("User")
            .whereArrayContains("friends", this.user?.id as Any)
            .addSnapshotListener { snapshots, exception ->

                if (exception != null) {
                    onCompleteListener.onComplete(false, null)
                    return@addSnapshotListener
                }

                if (snapshots!!.documentChanges != null && snapshots.documentChanges.size > 0) {

                    for (dc in snapshots.documentChanges) {

                        when (dc.type) {

                            DocumentChange.Type.ADDED, DocumentChange.Type.MODIFIED -> {

                                // Fields are copied one by one from the mapped document into a
                                // fresh ChatUser whose id is the document id. Each !! throws if
                                // the document cannot be mapped or that copied field is null.
                                val friend = ChatUser()
                                friend.id = dc.document.id
                                friend.active = dc.document.toObject(ChatUser::class.java)?.active!!
                                friend.createdAt = dc.document.toObject(ChatUser::class.java)?.createdAt
                                friend.updatedAt = dc.document.toObject(ChatUser::class.java)?.updatedAt
                                friend.name = dc.document.toObject(ChatUser::class.java)?.name!!
                                friend.photo = dc.document.toObject(ChatUser::class.java)?.photo!!
                                friend.age = dc.document.toObject(ChatUser::class.java)?.age!!
                                friend.friends = dc.document.toObject(ChatUser::class.java)?.friends
                                friend.liked = dc.document.toObject(ChatUser::class.java)?.liked
                                friend.firebaseToken = dc.document.toObject(ChatUser::class.java)?.firebaseToken!!
                                friend.block = dc.document.toObject(ChatUser::class.java)?.block!!
                                friend.blocked = dc.document.toObject(ChatUser::class.java)?.blocked!!

                                // A listed user is replaced, and dropped when now inactive. The
                                // caller is notified either way.
                                userList.removeAll { it.id == friend.id }
                                // Remove-then-add moves a modified active user to the end: [A, B,
                                // C] with B modified gives [A, C, B], while B turning inactive
                                // gives [A, C].
                                if (friend.active) {
                                    userList.add(friend)
                                }

                                onCompleteListener.onComplete(true, Pair(userList, userListener))
                            }

                            else -> {
                                // Removals drop the user whose id equals the document id.
                                userList.removeAll { it.id == dc.document.id }
                                onCompleteListener.onComplete(true, Pair(userList, userListener))
                            }
                        }
                    }
                }

                // Ensures a callback even when the query has no matches; it fires again after the
                // last user is removed.
                if (userList.size == 0) {
                    onCompleteListener.onComplete(true, Pair(userList, userListener))
                }
            }

        // The same registration is also passed in every Pair the callback receives.
        return userListener
    }

    fun getLikedList(onCompleteListener: OnCompleteListener<Pair<List<ChatUser>, ListenerRegistration?>>): ListenerRegistration {

        // Mirrors getFriendList for User documents whose liked array holds the current id.
        val userList = ArrayList<ChatUser>()
        var userListener: ListenerRegistration? = null

        userListener = this.firestoreDatabase!!.collection("User")
            .whereArrayContains("liked", this.user?.id as Any)
            .addSnapshotListener { snapshots, exception ->

                if (exception != null) {
                    onCompleteListener.onComplete(false, null)
                    return@addSnapshotListener
                }

                if (snapshots!!.documentChanges != null && snapshots.documentChanges.size > 0) {

                    for (dc in snapshots.documentChanges) {

                        when (dc.type) {

                            DocumentChange.Type.ADDED, DocumentChange.Type.MODIFIED -> {

                                val liker = ChatUser()
                                liker.id = dc.document.id
                                liker.active = dc.document.toObject(ChatUser::class.java)?.active!!
                                liker.createdAt = dc.document.toObject(ChatUser::class.java)?.createdAt
                                liker.updatedAt = dc.document.toObject(ChatUser::class.java)?.updatedAt
                                liker.name = dc.document.toObject(ChatUser::class.java)?.name!!
                                liker.photo = dc.document.toObject(ChatUser::class.java)?.photo!!
                                liker.age = dc.document.toObject(ChatUser::class.java)?.age!!
                                // Unlike getFriendList, liked and firebaseToken are not copied
                                // here, so they keep the values of a fresh ChatUser.
                                liker.friends = dc.document.toObject(ChatUser::class.java)?.friends
                                liker.block = dc.document.toObject(ChatUser::class.java)?.block!!
                                liker.blocked = dc.document.toObject(ChatUser::class.java)?.blocked!!

                                userList.removeAll { it.id == liker.id }
                                if (liker.active) {
                                    userList.add(liker)
                                }
                                onCompleteListener.onComplete(true, Pair(userList, userListener))
                            }

                            else -> {
                                userList.removeAll { it.id == dc.document.id }
                                onCompleteListener.onComplete(true, Pair(userList, userListener))
                            }
                        }
                    }
                }

                if (userList.size == 0) {
                    onCompleteListener.onComplete(true, Pair(userList, userListener))
                }
            }

        return userListener
    }

    fun getBlockList(onCompleteListener: OnCompleteListener<ArrayList<String>>): BlockAndBlockedListener {

        // userIds holds the last merged result, while block and blocked hold the latest full
        // result of each listener. Each listener merges its own fresh list with the other
        // listener's last one.
        var userIds = ArrayList<String>()
        var block = ArrayList<String>()
        var blocked = ArrayList<String>()

        // Users whose block array holds this id, that is, users who blocked this user, since
        // blockUser adds the target to the caller's block and the caller to the target's blocked.
        val blockListener = this.firestoreDatabase!!.collection("User")
            .whereArrayContains("block", this.user?.id as Any)
            .addSnapshotListener { snapshots, exception ->

                if (exception != null) {
                    onCompleteListener.onComplete(false, null)
                    return@addSnapshotListener
                }

                // Each snapshot rebuilds block from all matching documents, not just the changes,
                // then appends blocked entries not already present. Example: block [a, b] and
                // blocked [b, c] give [a, b, c].
                if (snapshots!!.documents.size > 0) {

                    block = arrayListOf()

                    for (snapshot in snapshots) {
                        block.add(snapshot.id)
                    }

                    userIds = ArrayList(block)

                    for (item in blocked) {
                        if (!userIds.contains(item))
                            userIds.add(item)
                    }

                    onCompleteListener.onComplete(true, userIds)

                } else {

                    // With no matches, block empties and the result is a copy of blocked alone.
                    block = arrayListOf()

                    userIds = ArrayList(block)

                    for (item in blocked) {
                        if (!userIds.contains(item))
                            userIds.add(item)
                    }

                    onCompleteListener.onComplete(true, userIds)
                }
            }

        // Users whose blocked array holds this id, that is, users this user has blocked with
        // blockUser.
        val blockedListener = this.firestoreDatabase!!.collection("User")
            .whereArrayContains("blocked", this.user?.id as Any)
            .addSnapshotListener { snapshots, exception ->

                if (exception != null) {
                    onCompleteListener.onComplete(false, null)
                    return@addSnapshotListener
                }

                if (snapshots!!.documents.size > 0) {

                    blocked = arrayListOf()

                    for (snapshot in snapshots) {
                        blocked.add(snapshot.id)
                    }

                    // Same merge with blocked first: blocked [b, c] and block [a, b] give [b, c,
                    // a], so the order depends on which listener fired last.
                    userIds = ArrayList(blocked)

                    for (item in block) {
                        if (!userIds.contains(item))
                            userIds.add(item)
                    }

                    onCompleteListener.onComplete(true, userIds)

                } else {

                    blocked = arrayListOf()

                    userIds = ArrayList(blocked)

                    for (item in block) {
                        if (!userIds.contains(item))
                            userIds.add(item)
                    }

                    onCompleteListener.onComplete(true, userIds)
                }
            }

        // Both registrations are returned together; each must be removed to stop the callbacks.
        return BlockAndBlockedListener(blockListener, blockedListener)
    }

    fun listenUserProfile(id: String, onCompleteListener: OnCompleteListener<in ChatUser>): ListenerRegistration {

        // Reports on every change to the User document with this id; an error or a document
        // without data reports false with no user.
        val listener = this.firestoreDatabase!!.collection("User")
            .document(id)
            .addSnapshotListener { snapshot, e ->

                if (e != null) {
                    onCompleteListener.onComplete(false, null)
                    return@addSnapshotListener
                }

                if (snapshot!!.data == null) {
                    onCompleteListener.onComplete(false, null)
                    return@addSnapshotListener
                }

                val user = snapshot.toObject(ChatUser::class.java)!!
                // The given id is set on the mapped user, since toObject does not fill it.
                user.id = id

                onCompleteListener.onComplete(true, user)
            }

        return listener
    }

    fun getUserProfile(id: String, onCompleteListener: OnCompleteListener<in ChatUser>) {

        // One-shot read with the same rules as listenUserProfile; a failed read also reports
        // false.
        this.firestoreDatabase!!.collection("User")
            .document(id)
            .get()
            .addOnSuccessListener { snapshot ->

                if (snapshot.data == null) {
                    onCompleteListener.onComplete(false, null)
                    return@addOnSuccessListener
                }

                val user = snapshot.toObject(ChatUser::class.java)!!
                user.id = snapshot.id

                onCompleteListener.onComplete(true, user)
            }
            .addOnFailureListener {
                onCompleteListener.onComplete(false, null)
            }
    }

    fun seen(chatKey: String) {

        // Marks the chat as read for the current user. Unread markers are cleared for each chat
        // member, and the user is added to the chat's seen list.
        val user = instance?.user

        this.firestoreDatabase!!.collection("Chats")
            .document(chatKey)
            .get()
            .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot?> {

                override fun onSuccess(snapshot: DocumentSnapshot?) {

                    val matchChat = snapshot!!.toObject(ChatList::class.java)

                    // Runs for each id in users, the own id included, and clears
                    // users/<me>/unread/<id> and users/<me>/unreadLike/<id>. A missing chat
                    // document maps to null, and nothing happens.
                    matchChat?.users?.forEach { item ->

                        database!!.reference.child("users")
                            .child(user!!.id)
                            .child("unread")
                            .child(item)
                            .removeValue()

                        database!!.reference.child("users")
                            .child(user.id)
                            .child("unreadLike")
                            .child(item)
                            .removeValue()

                        // The check sits inside the loop but writes at most once: with users [me,
                        // f] and seen [], the first pass adds me and updates seen, and the second
                        // pass finds me already present.
                        if (!matchChat.seen.contains(user.id)) {
                            matchChat.seen.add(user.id)

                            val updateObject = HashMap<String, Any>()
                            updateObject["seen"] = matchChat.seen

                            firestoreDatabase!!.collection("Chats")
                                .document(chatKey)
                                .update(updateObject)
                        }
                    }
                }
            })
    }

    /**
     * With a friend id, only that friend's unreadLike entry is removed; with null, the current
     * user's whole unreadLike node is removed.
     */
    fun seenLike(friendID: String? = null) {

        val user = instance?.user

        if (friendID != null) {
            this.database!!.reference.child("users")
                .child(user!!.id)
                .child("unreadLike")
                .child(friendID)
                .removeValue()
        }
        else {
            this.database!!.reference.child("users")
                .child(user!!.id)
                .child("unreadLike")
                .removeValue()
        }
    }

    fun seenAll(context: Context) {

        // Clears both unread nodes of the current user, then broadcasts an intent that carries
        // only the ChatService.action_admin_notification_seen action.
        val user = instance?.user
        this.database!!.reference.child("users")
            .child(user!!.id)
            .child("unread")
            .removeValue()

        this.database!!.reference.child("users")
            .child(user.id)
            .child("unreadLike")
            .removeValue()

        val intent = Intent()
        intent.action = ChatService.action_admin_notification_seen
        context.sendBroadcast(intent)
    }

    // MARK: Authentication
    fun registerUser(user: ChatUser): Task<Void>? {

        // The profile is written with update, which in Firestore fails when the User document does
        // not exist yet. That failure path passes this map on to RegisterUserWriteListener.
        val userMap = HashMap<String, Any?>()

        userMap["name"] = user.name
        userMap["photo"] = user.photo
        // Registration always marks the user active, unlike updateUser, which writes the user's
        // own active value.
        userMap["active"] = true
        userMap["age"] = user.age
        userMap["firebaseToken"] = user.firebaseToken
        userMap["enablePushChat"] = user.enablePushChat
        userMap["enablePushLike"] = user.enablePushLike
        userMap["enablePushMatch"] = user.enablePushMatch
        userMap["enablePushLikeMessage"] = user.enablePushLikeMessage
        userMap["enablePushInAppMessage"] = user.enablePushInAppMessage
        userMap["enablePushInAppLike"] = user.enablePushInAppLike
        userMap["enablePushEmailMessage"] = user.enablePushEmailMessage
        userMap["enablePushEmailLike"] = user.enablePushEmailLike
        userMap["enablePushEmailMatching"] = user.enablePushEmailMatching

        return this.firestoreDatabase!!.collection("User")
            .document(user.id)
            .update(userMap)
            .addOnSuccessListener(object : OnSuccessListener<Void> {

                override fun onSuccess(result: Void?) {

                    // On success the user is saved as JSON, becomes the current user, and
                    // ChatService is started with the same JSON. This is the state initChatUtil
                    // restores on the next launch.
                    val userString = gson?.toJson(user)

                    sharePreference?.edit()?.putString("user", userString)?.apply ()

                    this@ChatUtil.user = user

                    val intent = Intent(context, ChatService::class.java)
                    intent.putExtra("user", userString)

                    context?.startService(intent)
                }
            })
            .addOnFailureListener(OnFailureListener {

                // The empty relation lists are added only on failure. A successful update leaves
                // existing block, blocked, liked and friends arrays as they are, because update
                // writes only the listed fields.
                userMap["block"] = arrayListOf<String>()
                userMap["blocked"] = arrayListOf<String>()

                userMap["liked"] = arrayListOf<String>()
                userMap["friends"] = arrayListOf<String>()

                RegisterUserWriteListener(this, user, userMap).onFailure(it)
            })
    }

    // MARK: Friend
    fun addFriend(friendID: String, onCompleteListener: OnCompleteListener<String>) {

        // Two independent writes start here. A one-time read of users/<me>/friends/<friendID> in
        // the Realtime Database decides the reported chat id, while the liked update at the end
        // runs without waiting for it.
        this.database!!.reference.child("users")
            .child(this.user!!.id)
            .child("friends")
            .child(friendID)
            .addListenerForSingleValueEvent(object : ValueEventListener {

                override fun onDataChange(snapshot: DataSnapshot) {

                    // With no entry yet, a new Chats document for both users is added and its id
                    // reported, or false with no data if the add fails.
                    if (snapshot.value == null) {

                        val chatMap = HashMap<String, Any>()
                        chatMap["active"] = false
                        chatMap["favorite"] = arrayListOf<String>()
                        chatMap["seen"] = arrayListOf<String>()
                        chatMap["createdBy"] = user!!.id
                        chatMap["users"] = arrayListOf(user?.id, friendID)
                        chatMap["createdAt"] = com.talnorel.beloveproject.constant.Utils.formatDate(
                            Date(),
                            "yyyy-MM-dd",
                            "yyyy-MM-dd HH:mm:ss"
                        )

                        firestoreDatabase!!.collection("Chats")
                            .add(chatMap)
                            .addOnCompleteListener { chatRequest ->
                                if (chatRequest.isSuccessful)
                                    onCompleteListener.onComplete(true, chatRequest.result!!.id)
                                else
                                    onCompleteListener.onComplete(false, null)
                            }
                    }
                    else {
                        // An existing entry is taken as the chat id; a value that is not a string
                        // makes this cast throw.
                        onCompleteListener.onComplete(true, snapshot.value as String)
                    }
                }

                // A cancelled read calls neither branch, so the caller's listener is never
                // invoked.
                override fun onCancelled(error: DatabaseError) {}
            })

        // arrayUnion adds this id to the friend's liked array only if it is absent, so repeated
        // calls leave one entry.
        this.firestoreDatabase!!.collection("User")
            .document(friendID)
            .update("liked", FieldValue.arrayUnion(this.user!!.id))
    }

    fun unfriend(friendID: String) {

        // Removes the entry under the friend's own friends node keyed by this user, not the entry
        // under this user's node.
        this.database!!.reference.child("users")
            .child(friendID)
            .child("friends")
            .child(this.user!!.id)
            .removeValue()

        // The three removals are separate writes that are not awaited; arrayRemove changes nothing
        // when the id is absent.
        this.firestoreDatabase!!.collection("User")
            .document(friendID)
            .update("friends", FieldValue.arrayRemove(this.user!!.id))

        this.firestoreDatabase!!.collection("User")
            .document(friendID)
            .update("liked", FieldValue.arrayRemove(this.user!!.id))
    }

    fun signOut() {

        // Without a signed-in user there is nothing to undo.
        if (this.user == null)
            return

        // Marks the user inactive and blanks the push token in Firestore. This runs before user is
        // cleared because it needs the id.
        val userMap = HashMap<String, Any>()
        userMap["active"] = false
        userMap["firebaseToken"] = ""

        this.firestoreDatabase!!.collection("User")
            .document(this.user!!.id)
            .update(userMap)

        Log.d("Logout", "1")
        // Stops the listener from the last getChatList call.
        this.chatListener?.remove()

        this.user = null
        this.friends = HashMap<String, ChatUser>()
        this.likeds = HashMap<String, ChatUser>()
        this.blockUsers = ArrayList<String>()

        // Removing the saved JSON keeps the next initChatUtil from restoring the user or starting
        // ChatService.
        this.sharePreference?.edit()?.remove("user")?.apply()

        this.context!!.stopService(Intent(this.context, ChatService::class.java))
    }

    // MARK: User
    fun updateUser(user: ChatUser): Task<Void> {

        // Unlike registerUser, this writes the user's own active value. It saves the JSON locally
        // before the Firestore write and whatever its result, and leaves this instance's user
        // field unchanged.
        val userMap = HashMap<String, Any?>()
        userMap["name"] = user.name
        userMap["age"] = user.age
        userMap["photo"] = user.photo
        userMap["active"] = user.active
        userMap["firebaseToken"] = user.firebaseToken
        userMap["enablePushChat"] = user.enablePushChat
        userMap["enablePushLike"] = user.enablePushLike
        userMap["enablePushLikeMessage"] = user.enablePushLikeMessage
        userMap["enablePushMatch"] = user.enablePushMatch
        userMap["enablePushInAppMessage"] = user.enablePushInAppMessage
        userMap["enablePushInAppLike"] = user.enablePushInAppLike
        userMap["enablePushEmailMessage"] = user.enablePushEmailMessage
        userMap["enablePushEmailLike"] = user.enablePushEmailLike
        userMap["enablePushEmailMatching"] = user.enablePushEmailMatching

        val userString = this.gson?.toJson(user)

        this.sharePreference?.edit()?.putString("user", userString)?.apply()

        return this.firestoreDatabase!!.collection("User")
            .document(user.id)
            .update(userMap)
    }

    // MARK: Func
    fun getChatHashMap(message: String, user: ChatUser, partner: ChatUser): HashMap<String, Any?> {

        // Builds one message entry for chats/<chatId>/message, holding the sender's id and name,
        // the partner's push token and a push flag copied from the partner's
        // enablePushLikeMessage.
        val chatMap = HashMap<String, Any?>()

        chatMap["sent_date"] = com.talnorel.beloveproject.constant.Utils.formatDate(
            Date(),
            "yyyy-MM-dd",
            "yyyy-MM-dd HH:mm:ss"
        )
        chatMap["type"] = ChatType(Constant.CHAT_TYPE_TEXT, message, "", "", "")
        chatMap["user_id"] = user.id
        chatMap["name"] = user.name
        chatMap["firebaseToken"] = partner.firebaseToken

        if (partner.enablePushLikeMessage) {
            chatMap["push"] = true
        } else {
            chatMap["push"] = false
        }

        return chatMap
    }

    fun blockUser(userID: String) {

        // Blocking writes both sides: the target goes into this user's block array and this user
        // into the target's blocked array, which getBlockList reads back. arrayUnion keeps each id
        // at most once.
        val user = instance?.user
        this.firestoreDatabase!!.collection("User")
            .document(user!!.id)
            .update("block", FieldValue.arrayUnion(userID))

        // The two updates are separate writes, not a batch, so one can succeed while the other
        // fails.
        this.firestoreDatabase!!.collection("User")
            .document(userID)
            .update("blocked", FieldValue.arrayUnion(user.id))
    }

    fun unblockUser(userID: String) {

        // Reverses blockUser with arrayRemove, which changes nothing when the id is absent.
        val user = instance?.user
        this.firestoreDatabase!!.collection("User")
            .document(user!!.id)
            .update("block", FieldValue.arrayRemove(userID))

        this.firestoreDatabase!!.collection("User")
            .document(userID)
            .update("blocked", FieldValue.arrayRemove(user.id))
    }
}
