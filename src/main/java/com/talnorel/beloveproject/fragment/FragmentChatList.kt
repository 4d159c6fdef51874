/*
 * Shows the user's chat list in a RecyclerView and a preview of the latest admin chat message in
 * the same screen. setChatList takes the friends map from ChatUtil, adds the user to it and asks
 * ChatUtil for the chat list; setChatSnapshotToAdapter then refills the chatLists array the
 * adapter shares, newest first. That reload runs on onStart, on a ChatService friend-active
 * broadcast and on swipe-to-refresh. A filter panel of three checkboxes feeds Online and Favorite
 * flags to the adapter. The broadcast receiver, the chat list listener and the Realtime Database
 * listener are all released in onDestroy.
 */
package com.talnorel.beloveproject.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.ListenerRegistration
import com.talnorel.belovecambodia.adapters.ChatListAdapter
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.AdminChatActivity
import com.talnorel.beloveproject.activity.ChatActivity
import com.talnorel.beloveproject.activity.LoveMessageActivity
import com.talnorel.beloveproject.chatutil.ChatService
import com.talnorel.beloveproject.chatutil.ChatUser
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.chatutil.OnCompleteListener
import com.talnorel.beloveproject.constant.Constant
import com.talnorel.beloveproject.model.Chat
import com.talnorel.beloveproject.model.ChatList
import com.talnorel.beloveproject.model.Singleton

class FragmentChatList : Fragment() {

    lateinit var layoutHide: CardView
    lateinit var layoutShow: LinearLayout
    lateinit var btnShow: LinearLayout
    lateinit var btnHide: LinearLayout
    lateinit var tv_done: TextView
    lateinit var raAll: CheckBox
    lateinit var btnAdmin: LinearLayout
    lateinit var raOnline: CheckBox
    lateinit var raFavorite: CheckBox
    lateinit var rv: RecyclerView
    /**
     * Registration from the most recent getChatList success. setChatList removes the earlier one
     * when it is replaced, and onDestroy removes the current one.
     */
    var chatListListener: ListenerRegistration? = null
    /**
     * The same list object is handed to ChatListAdapter, so reloads must clear and refill it in
     * place rather than assign a new list.
     */
    val chatLists = arrayListOf<com.talnorel.beloveproject.model.ChatList>()
    /**
     * Keyed by user id, including the user's own entry, and used to resolve the partner of each
     * chat.
     */
    var friends: HashMap<String, ChatUser> = hashMapOf()
    var adminChat: DatabaseReference? = null
    var adminChatListener: ValueEventListener? = null
    var query: Query? = null
    /**
     * Request code for LoveMessageActivity. onActivityResult only logs when it returns RESULT_OK.
     */
    val REQUEST_CODE_SKIP = 1000

    private val friendActiveStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Reloads only once the adapter is set. Registration is paired with unregisterReceiver
            // in onDestroy.
            if (intent?.action.equals(ChatService.action_friend_active) && rv.adapter != null) {
                setChatList(rv.adapter as ChatListAdapter)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ChatService.action_friend_active)
        context?.registerReceiver(friendActiveStateReceiver, intentFilter)
        val v = inflater.inflate(R.layout.fragment_chat_list, container, false)

        btnShow = v.findViewById(R.id.lyt_show)
        btnHide = v.findViewById(R.id.lyt_close)
        layoutHide = v.findViewById(R.id.layout_setting_hide)
        layoutShow = v.findViewById(R.id.layout_setting_show)
        tv_done = v.findViewById(R.id.tv_done)
        raOnline = v.findViewById(R.id.raOnline)
        raFavorite = v.findViewById(R.id.raFavorite)
        raAll = v.findViewById(R.id.raAllConnection)
        btnAdmin = v.findViewById(R.id.layoutAdminChat)

        // Checking All unchecks Online and Favorite, and checking either of those unchecks All.
        // Unchecking does nothing, so all three can end up unchecked.
        raAll.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                raOnline.isChecked = false
                raFavorite.isChecked = false
            }
        }

        raOnline.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                raAll.isChecked = false
            }
        }

        raFavorite.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                raAll.isChecked = false
            }
        }


        // Runs after the listeners are attached, so checking All here goes through its listener.
        resetCheckFilter()

        rv = v.findViewById(R.id.rcl_chat_list)
        rv.layoutManager = LinearLayoutManager(v.context)
        // Mutual chats open ChatActivity. Others open LoveMessageActivity for a result under
        // REQUEST_CODE_SKIP. The partner id goes as a string under "likeId" in both cases, and
        // ChatActivity also gets it under "id".
        rv.adapter = ChatListAdapter(chatLists, v.context, object : ChatListAdapter.OnChatClickListener {
            override fun OnChatListClick(data: com.talnorel.beloveproject.model.ChatList) {
                if (data.isMutual) {
                    val intent = Intent(v.context, ChatActivity::class.java)
                    intent.putExtra("key", data.key)
                    intent.putExtra("name", data.name)
                    intent.putExtra("id", data.id.toString())
                    intent.putExtra("photo", data.photo)
                    intent.putExtra("likeId", data.id.toString())
                    startActivity(intent)
                } else {
                    val intent = Intent(v.context, LoveMessageActivity::class.java)
                    intent.putExtra("last_message",data.last_message)
                    intent.putExtra("name", data.name)
                    intent.putExtra("key", data.key)
                    intent.putExtra("photo", data.photo)
                    intent.putExtra("likeId", data.id.toString())
                    intent.putExtra("age", "20")
                    startActivityForResult(intent, REQUEST_CODE_SKIP)
                }
            }
        })

        btnShow.setOnClickListener {
            showLayoutFilter()
        }


        // Closing discards the pending selection by resetting to All, but it does not call
        // filterData, so the adapter keeps whatever filter was last applied.
        btnHide.setOnClickListener {
            hideLayoutFilter()
            resetCheckFilter()
        }

        // Only Online and Favorite are read, so All maps to (false, false).
        tv_done.setOnClickListener {
            hideLayoutFilter()
            val isChangedOnline = raOnline.isChecked
            val isChangedFavorite = raFavorite.isChecked
            filterData(isChangedFavorite, isChangedOnline)
        }

        // The spinner this shows is cleared by setChatList's success or error callback.
        v.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener {
            reloadChatData()
        }

        btnAdmin.setOnClickListener {
            startActivity(Intent(context, AdminChatActivity::class.java))
        }
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adminFirebase()
    }

    /**
     * Listens on admin_chats ordered by the child path user/<login user id>, starting at "user",
     * limited to the last match. If the login user or its id is null, Kotlin's nullable toString
     * makes the path segment "null". The query and listener are kept in fields so that onDestroy
     * can detach them.
     */
    private fun adminFirebase() {
        adminChat = FirebaseDatabase.getInstance().getReference("admin_chats")
        query = adminChat!!.orderByChild("user/${Singleton.loginUser?.user?.id.toString()}")
            .startAt("user")
            .limitToLast(1)
        adminChatListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                var chat: Chat? = null
                // Keeps the last child. With limitToLast(1) there is at most one, and chat stays
                // null when there are none.
                dataSnapshot.children.forEach {
                    chat = it.getValue(Chat::class.java)
                }
                // Text chats show their own text, while photo and map chats show fixed strings.
                // Any other type, or no chat at all, gives an empty preview.
                val text: String = when (chat?.type?.id) {
                    Constant.CHAT_TYPE_TEXT -> chat!!.type!!.text
                    Constant.CHAT_TYPE_PHOTO -> getString(R.string.send_a_photo)
                    Constant.CHAT_TYPE_MAP -> getString(R.string.send_a_map)
                    else -> ""
                }
                // view is null once the view is gone, so late callbacks skip the update.
                view?.findViewById<TextView>(R.id.adminWelcomeTextView)?.text = text
            }

            override fun onCancelled(error: DatabaseError) {

            }
        }

        query?.addValueEventListener(adminChatListener!!)
    }

    /**
     * The list is rebuilt each time the fragment starts, which also runs after returning from a
     * chat screen.
     */
    override fun onStart() {
        super.onStart()
        if (rv.adapter != null) {
            setChatList(rv.adapter as ChatListAdapter)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        chatListListener?.remove()
        context?.unregisterReceiver(friendActiveStateReceiver)
        try {
            // Any exception from detaching the admin listener is swallowed.
            query?.removeEventListener(adminChatListener!!)
        } catch (e: Exception) {

        }
    }

    private fun hideLayoutFilter() {
        layoutHide.visibility = View.GONE
        layoutShow.visibility = View.VISIBLE
    }

    private fun showLayoutFilter() {
        layoutHide.visibility = View.VISIBLE
        layoutShow.visibility = View.GONE
    }

    private fun resetCheckFilter() {
        raAll.isChecked = true
        raOnline.isChecked = false
        raFavorite.isChecked = false
    }

    /**
     * The friends map is refreshed before each load, so partner lookups in
     * setChatSnapshotToAdapter see current active states. Each call shows the refresh spinner, and
     * both callbacks hide it again. On error, the existing list is left unchanged.
     */
    private fun setChatList(adapter: ChatListAdapter) {
        friends = ChatUtil.getInstance()!!.getFriends()

        // Get self.
        val self = ChatUtil.getInstance()?.getUser()!!
        friends[self.id] = self

        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = true
        ChatUtil.getInstance()?.getChatList(object : OnCompleteListener<Pair<List<com.talnorel.beloveproject.chatutil.ChatList>, ListenerRegistration?>> {
            override fun onSuccess(result: Pair<List<com.talnorel.beloveproject.chatutil.ChatList>, ListenerRegistration?>) {
                val (chatLists, listenerRegistration) = result
                // An earlier load's listener is removed; this one is kept so that onDestroy can
                // remove it.
                if (chatListListener != listenerRegistration) chatListListener?.remove()
                chatListListener = listenerRegistration
                setChatSnapshotToAdapter(
                    chatLists,
                    self.id,
                    adapter
                )
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)?.isRefreshing = false
            }

            override fun onError() {
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)?.isRefreshing = false
            }
        })
    }

    /**
     * Rebuilds the display rows from ChatUtil chat lists, sorted by descending timestamp. The
     * partner is taken from friends for the last user id that is not selfID, and chats whose
     * partner is not in friends are dropped.
     */
    private fun setChatSnapshotToAdapter(
        chatLists: List<com.talnorel.beloveproject.chatutil.ChatList>,
        selfID: String,
        adapter: ChatListAdapter?
    ) {

        this.chatLists.clear()
        chatLists.sortedByDescending {
            it.timestamp
        }.forEach {
            var partner: ChatUser? = null
            for (id in it.users) {
                if (id != selfID) {
                    partner = friends[id]
                }
            }
            if (partner != null) {
                // Keeps mutual chats and one-sided likes the user received, and hides likes the
                // user sent. For users [self, "42"] with isMutual false, a liker of self is
                // dropped and a liker of "42" is kept. liker must be non-null for non-mutual
                // chats.
                if (it.isMutual || !it.liker!!.equals(selfID)) {
                    this.chatLists.add(
                        com.talnorel.beloveproject.model.ChatList(
                            partner.id.toInt(), partner.name + " ," + partner.age, partner.photo,
                            it.lastMessage, false, partner.active, it.key ?: "",
                            it.isMutual, it.favorite
                        )
                    )
                }
            }
        }
        adapter?.notifyDataSetChanged()
        // Each rebuild passes false for both flags to the adapter. The checkboxes are left as they
        // were.
        filterData(false, false)
    }

    /**
     * Hands both flags to the adapter's setFilter and then redraws all rows.
     */
    private fun filterData(isChangedFavorite: Boolean, isChangedOnline: Boolean) {
        (rv.adapter as ChatListAdapter).setFilter(isChangedFavorite, isChangedOnline)
        (rv.adapter as ChatListAdapter).notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Redraws the rows without reloading them, using whatever chatLists currently holds.
        rv.adapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_SKIP && resultCode == Activity.RESULT_OK) {
            Log.d("onResultOK", "Result OK")
        }
    }

    /**
     * Called from swipe-to-refresh. It does the same reload as onStart and the broadcast receiver.
     */
    private fun reloadChatData() {
        if (rv.adapter != null) {
            setChatList(rv.adapter as ChatListAdapter)
        }
    }
}
