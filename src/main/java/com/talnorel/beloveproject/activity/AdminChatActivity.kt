/*
 * Runs a chat between the logged-in user and an admin team, stored under the "admin_chats" node of
 * the Firebase Realtime Database. onCreate wires the views, then calls initFirebase, getChat and
 * loadNgWord in that order. getChat builds a live child listener and hands it to queryChat, which
 * loads the newest page into the shared chats list, installs the ChatAdapter and attaches the
 * listener from the last loaded key so later messages are appended. Scrolling to the top calls
 * queryChat again for older pages, which are inserted at the head of the same list. Text, photo,
 * map and sticker messages are all pushed as one map shape carrying a user entry keyed by the own
 * id. Text is matched against a word list from the API, and matches are masked and reported;
 * photos and map snapshots are uploaded first and only their url is pushed.
 */
package com.talnorel.beloveproject.activity

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.SQLite.SQLiteHelper
import com.talnorel.beloveproject.adapter.ChatAdapter
import com.talnorel.beloveproject.adapter.StickerGroupAdapter
import com.talnorel.beloveproject.adapter.StickerGroupHeaderAdapter
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUser
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.constant.Constant
import com.talnorel.beloveproject.constant.Utils
import com.talnorel.beloveproject.intf.GroupStickerListener
import com.talnorel.beloveproject.intf.StickerListener
import com.talnorel.beloveproject.model.Chat
import com.talnorel.beloveproject.model.ChatType
import com.talnorel.beloveproject.model.GroupSticker
import com.talnorel.beloveproject.model.NGWord
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.Sticker
import com.talnorel.beloveproject.model.User
import com.talnorel.beloveproject.util.BitmapCompressor
import com.talnorel.beloveproject.util.Dialog
import com.talnorel.beloveproject.util.SetImage
import com.yanzhenjie.album.AlbumFile

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.ParseException
import java.util.Date
import java.util.UUID
import java.util.regex.Pattern

import okhttp3.MultipartBody

/**
 * Implements StickerListener so sticker taps come back to onStickerItemClick; picked images arrive
 * from PhotoActivity through onReceiveImage.
 */
class AdminChatActivity : PhotoActivity(), StickerListener {

    /**
     * Set in initFirebase and dereferenced with !! by every send and query, so nothing that
     * queries or pushes may run before initFirebase.
     */
    var adminChat: DatabaseReference? = null
    var myChat: DatabaseReference? = null
    internal var chatAdapter: ChatAdapter? = null
    /**
     * Key of the oldest message on screen, the end point of the next older page; set from each
     * page's first row, and by the live listener when it adds the first message to an empty list.
     */
    var firstChildKey: String? = null
    /**
     * After queryChat's loop, the key of the page's last row; after the first page this is the
     * newest loaded message, where the live listener starts.
     */
    var lastChildKey: String? = null
    /**
     * True from a top-of-list request until that older page arrives in onDataChange, so repeated
     * scroll events cannot ask for the same page twice.
     */
    var loadingOlderPage = false
    var oldChatLenght = 0
    /**
     * False while the live listener's first onChildAdded is still due; that first callback is
     * swallowed because the listener starts at an already shown message.
     */
    internal var shouldAddChild = false
    lateinit var view: View
    var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Whether the sticker panel is open; flipped only by the sticker icon.
     */
    var expanded = false
    /**
     * Header position last computed by scrollListener and pushed to the group strip.
     */
    var position = 0
    var groupHeaderLayoutManager: RecyclerView.LayoutManager? = null
    var numberChild = 0
    /**
     * One list shared by the group strip and the header list, so both adapters stay in step.
     */
    var groupStickers = ArrayList<GroupSticker>()
    /**
     * Words of the message being sent, each paired with its position in the message.
     */
    var tempInputWords = ArrayList<NGWord>()
    /**
     * Full word list from loadNgWord; empty until that call returns, so earlier messages match
     * nothing.
     */
    var ngWords = ArrayList<NGWord>()
    /**
     * Words matched in the current message; filled by sendText and cleared once its push has
     * started.
     */
    var ngWordAfterFilter = ArrayList<NGWord>()
    /**
     * Ids of the matched words, rebuilt for each message and reported to the API as one string.
     */
    var idNgword = ArrayList<Int>()
    /**
     * Index 0 is the logged-in user and index 1 the admin entry with id "0"; the list is passed to
     * ChatAdapter together with chats.
     */
    var users = ArrayList<User>()
    /**
     * Messages in display order, oldest first; ChatAdapter reads this same list, so every change
     * here needs a matching notify call.
     */
    val chats = ArrayList<Chat>()
    var databaseHelper: SQLiteHelper? = null
    lateinit var imvReload: ImageView
    lateinit var imvReloading: ProgressBar
    lateinit var tvReloading: TextView
    /**
     * The live listener now in use; queryChat compares against it by identity to drop first pages
     * from a replaced reload.
     */
    internal var childEventListener: ChildEventListener? = null
    var REQUEST_CODE_MAP = 111
    /**
     * Read from Singleton.loginUser when the activity object is built, so a login user must exist
     * before this screen opens or the !! throws.
     */
    internal var userName = Singleton.loginUser!!.user.nameValidate()
    internal var userId = Singleton.loginUser!!.user.id
    /**
     * Firebase key to list index for photo messages that arrived without a url.
     */
    internal var pendingImage: MutableMap<String, Int> = HashMap()
    /**
     * Filled by the profile listener on user "0" set up in getChatUserData.
     */
    var shouldPushToPartner = false
    internal var likeFirebaseToken = ""
    internal var likeId: Int = 0
    internal var key: String = ""
    private val firestoreDatabase: FirebaseFirestore by lazy {
        FirebaseFirestore.getInstance()
    }
    var params: ViewGroup.LayoutParams? = null
    var friendProfileListener: ListenerRegistration? = null
    var handler: Handler = Handler()

    /**
     * Needs API level M; the layout manager, sticker panel, input box and scroll listeners are all
     * set up here before initFirebase, getChat and loadNgWord.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_chat)

        databaseHelper = SQLiteHelper(this)
        // Kept as a field because scrollListener casts it to LinearLayoutManager to read visible
        // positions, and getSticker attaches it to the header list.
        groupHeaderLayoutManager = LinearLayoutManager(SetImage.context, LinearLayoutManager.VERTICAL, false)
        val adminStickerLayout = findViewById<LinearLayout>(R.id.adminStickerLayout)
        // The same LayoutParams object is changed by the sticker icon and by wrapHeighSticker and
        // assigned back so the new height is laid out.
        params = adminStickerLayout.layoutParams

        findViewById<LinearLayout>(R.id.imv_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.imv_map).setOnClickListener {
            openMap()
        }

        findViewById<TextView>(R.id.tvName).text = "BeLoves Team"

        findViewById<ImageView>(R.id.camera).setOnClickListener {
            selectImage()
        }

        // This listener is the only path that asks for older pages.
        findViewById<RecyclerView>(R.id.rclChat).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // reached the top of a scrollable chat: load the older messages
                if (!findViewById<RecyclerView>(R.id.rclChat).canScrollVertically(-1)) {
                    // The list must also be able to scroll down. This keeps a short list, one that
                    // fits on screen, from loading older pages on every scroll event. While an
                    // older page is on its way, the same page is not asked for again.
                    if (findViewById<RecyclerView>(R.id.rclChat).canScrollVertically(1) && !loadingOlderPage) {
                        loadingOlderPage = true
                        queryChat(firstChildKey, null)
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.btnSend).setOnClickListener {
            // validation only checks that the box is not empty; the word filtering happens later
            // in sendText.
            if (validation()) {
                // Disabled so a second tap cannot push the same text twice; the success callback
                // of the push turns it back on.
                findViewById<ImageView>(R.id.btnSend).isEnabled = false

                sendText()
            } else {
                Toast.makeText(this, "Cannot sent the message!", Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.GONE
        // checkInternet returns the view shown inside lytNoConn; its reload text and icons are
        // looked up from it.
        view = checkInternet(this, findViewById<RelativeLayout>(R.id.lytNoConn))
        tvReloading = view.findViewById(R.id.txtReloadMatching)
        imvReload = view.findViewById(R.id.ic_reloadMatching)
        imvReloading = view.findViewById(R.id.reloadProgressMatching)

        // Shown at start without a network; queryChat hides it once any page arrives.
        if (!verifyAvailableNetwork(this)) {
            findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.VISIBLE
        }
        // Swaps the icon for a spinner and reruns getChat, which replaces the live listener and
        // reloads the first page.
        tvReloading.setOnClickListener {
            imvReloading.visibility = View.VISIBLE
            imvReload.visibility = View.GONE
            getChat()
        }

        // Collapsed means height 0; expanded means a third of the screen height, e.g. 1920 px
        // gives 640 px. Each expansion calls getSticker, which rebuilds the lists only when
        // needed.
        findViewById<ImageView>(R.id.adminStickerIcon).setOnClickListener(View.OnClickListener {
            val metrics = DisplayMetrics()
            this.windowManager.defaultDisplay.getMetrics(metrics)
            val height = metrics.heightPixels

            hideSoftKeyboard()
            if (expanded) {
                expanded = false
                params!!.height = 0
                adminStickerLayout.layoutParams = params
            } else {
                expanded = true
                params!!.height = height / 3
                adminStickerLayout.layoutParams = params
                getSticker()
            }
        })

        // Keeps the group strip in step with the header list: scrolling down uses the last fully
        // visible header, scrolling up the first visible one, and the strip highlights and scrolls
        // to that index.
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) {
                    position = (groupHeaderLayoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition();
                } else {
                    position = (groupHeaderLayoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                }
                (findViewById<RecyclerView>(R.id.adminGroupStickerRecyclerView).adapter as StickerGroupAdapter).notifyScroll(position)
                findViewById<RecyclerView>(R.id.adminGroupStickerRecyclerView)?.scrollToPosition(position)
            }
        }
        findViewById<RecyclerView>(R.id.adminGroupHeaderStickerRecyclerView)?.addOnScrollListener(scrollListener!!)

        // Focusing or tapping the input collapses the sticker panel so the keyboard and the panel
        // do not share the screen.
        findViewById<EditText>(R.id.message).setOnFocusChangeListener{ view, hasFocus ->
            if (hasFocus) {
                wrapHeighSticker()
            } else {
                println("debug: not focus")
            }
        }

        findViewById<EditText>(R.id.message).setOnClickListener {
            wrapHeighSticker()

            }

        // initFirebase must come first, because getChat and queryChat use adminChat.
        initFirebase()

        getChat()
        loadNgWord()
    }

    private fun initFirebase() {
        val database = FirebaseDatabase.getInstance()
        // Only adminChat is used by the chat code in this class.
        myChat = database.getReference("chats")
        adminChat = database.getReference("admin_chats")
    }

    /**
     * Detaches the live chat listener and the admin profile listener so neither calls back into
     * this activity after it is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (childEventListener != null) {
            adminChat?.removeEventListener(childEventListener!!)
        }
        friendProfileListener?.remove()
    }

    /**
     * Each file starts its own upload, so the photo messages are pushed in the order their uploads
     * finish.
     */
    override fun onReceiveImage(files: ArrayList<AlbumFile>) {
        super.onReceiveImage(files)
        for (albumFile in files) {
            val path = albumFile.path
            sendFile(File(path), Constant.CHAT_TYPE_PHOTO, "", "", "")
        }
    }

    /**
     * The file is passed through correctImageAngle and saveBitmapToFile, and the result is
     * uploaded as part "file". On success the returned path is appended to Constant.BASE_URL to
     * form the message url. On failure only a toast is shown and nothing is pushed.
     */
    private fun sendFile(file: File, type_id: Int, text: String, latitude: String, longtitude: String) {
        val new_file: File
        val compressor = BitmapCompressor(this)
        compressor.correctImageAngle(this, file)
        new_file = compressor.saveBitmapToFile(file)!!
        val files = arrayOfNulls<MultipartBody.Part>(1)
        files[0] = Utils.prepareFilePart(new_file, "file")
        disposable?.add(ApiModelHelper.observe(RequestInterface.getRequestInterface().uploadFile(files[0]!!))
                .subscribe({ uploadResponse ->
                    println("debug: $uploadResponse")
                    if (uploadResponse.success) {
                        chatData(ChatType(type_id, text, Constant.BASE_URL + uploadResponse.result, latitude, longtitude))
                    } else {
                        Toast.makeText(applicationContext, uploadResponse.message, Toast.LENGTH_SHORT).show()
                    }
                }) { throwable ->
                    Toast.makeText(applicationContext, throwable.message.toString(), Toast.LENGTH_SHORT).show()
                    Log.d("Response", throwable.message)
                })
    }

    /**
     * Resets the chat: replaces the live listener, clears and refills the user list, asks
     * queryChat for the first page, and hooks the input box's text watcher.
     */
    fun getChat() {

        try {
            // On reload the old live listener is removed, and the new one again drops its first
            // child, the repeated last loaded message.
            childEventListener?.let { adminChat!!.removeEventListener(it) }
            shouldAddChild = false
            // Created here but attached only after the first page loads, in queryChat; until then
            // its callbacks do nothing.
            childEventListener = object : ChildEventListener {
                override fun onCancelled(databaseError: DatabaseError) {}
                override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {}

                override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {}

                override fun onChildRemoved(dataSnapshot: DataSnapshot) {}
                override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                    if (shouldAddChild) {
                        // When nothing was loaded before, the first live message becomes the
                        // oldest key, so a later scroll to the top pages back from it.
                        if (chats.size == 0) {
                            firstChildKey = dataSnapshot.key
                        }
                        val chat = dataSnapshot.getValue(Chat::class.java)
                        chats.add(chat!!)
                        if (chat.type?.id == Constant.CHAT_TYPE_PHOTO) {
                            // image message whose upload url is not there yet
                            if (chat.type?.url.equals("")) {
                                pendingImage[dataSnapshot.key!!] = chats.size - 1
                            }
                        }
                        // Inserted at the end and scrolled to, so new messages always show at the
                        // bottom.
                        chatAdapter?.notifyItemInserted(chats.size - 1)
                        findViewById<RecyclerView>(R.id.rclChat).scrollToPosition(chats.size - 1)
                    } else {
                        shouldAddChild = true
                    }
                }
            }
            // A fresh layout manager on each reload, set before the adapter is attached in
            // queryChat.
            findViewById<RecyclerView>(R.id.rclChat).setLayoutManager(LinearLayoutManager(this));
            // Clears chats and users, so it must run before queryChat refills them.
            getChatUserData()
            queryChat(null, childEventListener!!)
            // While the box has text, the send button is shown and the message bar gets a 100 px
            // right margin to make room for it; when the box is empty the button is hidden.
            findViewById<EditText>(R.id.message).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val messageLength = findViewById<EditText>(R.id.message).getText().length
                    val messageParams = findViewById<LinearLayout>(R.id.lytMessage).getLayoutParams() as RelativeLayout.LayoutParams
                    if (messageLength > 0) {
                        messageParams.setMargins(0, 0, 100, 0)
                        findViewById<LinearLayout>(R.id.lytMessage).setLayoutParams(messageParams)
                        findViewById<ImageView>(R.id.btnSend).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<ImageView>(R.id.btnSend).setVisibility(View.GONE)
                        messageParams.setMargins(0, 0, 0, 0)
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        } catch (e: Exception) {
            firestoreDatabase
                    .collection("User")
                    .document(likeId.toString())
                    .update("friends", FieldValue.arrayUnion(userId))
                    .addOnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            Toast.makeText(this@AdminChatActivity, task.exception?.message.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }

        }
    }

    /**
     * Pushes a photo or map message built by sendFile. The map has the same shape as in sendText
     * and sendSticker.
     */
    private fun chatData(chatType: ChatType) {
        val msg: Map<String, Any> = HashMap()
        try {
            val currentDate = Date()
            // Send time as a string from Utils.formatDate; queryChat later reads these strings
            // back to decide where timestamps show. If formatting throws ParseException, nothing
            // is pushed.
            val reqString = Utils.formatDate(currentDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss")

            (msg as HashMap<String, Any>)["sent_date"] = reqString
                    (msg)["type"] = chatType
                    (msg as HashMap<String, Any>)["user_id"] = userId
                    (msg)["name"] = userName
                    (msg)["user"] = hashMapOf(Singleton.loginUser?.user?.id.toString() to "user")
            // push() makes a new child key. On success the input box is cleared, even for a photo
            // or map, and the send button is enabled again.
            adminChat!!.push().setValue(msg).addOnCompleteListener(object : OnCompleteListener<Void?> {
                override fun onComplete(task: Task<Void?>) {
                    if (task.isSuccessful) {
                        findViewById<EditText>(R.id.message).setText("")
                        findViewById<ImageView>(R.id.btnSend).setEnabled(true)
                    }
                }
            })
        } catch (e: ParseException) {
            e.printStackTrace()
        }

    }

    /**
     * Checks the typed text against ngWords, warns and reports matches, then pushes the text with
     * matches masked. Matching uses a cleaned copy; the pushed text starts from the box's own
     * content.
     */
    private fun sendText() {
        var realMessage = this.findViewById<EditText>(R.id.message).text.toString()
        //find special character "() & # !
        if (findSpecialCharacter(realMessage)) {
            // Keeps only ASCII letters, digits and spaces for matching, so "bad!" can match the
            // word "bad".
            realMessage = removeSpecialCharacter(realMessage)
        }
        // The message is lowercased and split at spaces, so only whole words can match here.
        tempInputWords = splitStringToArray(realMessage)
        for (input in tempInputWords) {
            println(input.id)
            // Each input word adds every list entry equal to it ignoring case; "bad bad" adds the
            // same entry twice.
            ngWordAfterFilter.addAll(ngWords.filter {
                it.ngWord!!.toLowerCase() == input.ngWord!!.toLowerCase()
            })
        }

        if (ngWordAfterFilter.isNotEmpty()) {
            // The warning dialog does not stop the send; the message still goes out below.
            Dialog.warningChatDialog(this@AdminChatActivity, layoutInflater)
            idNgword.clear()
            for (i in 0 until ngWordAfterFilter.size) {
                idNgword.add(ngWordAfterFilter[i].id)
            }
            println("debug: id $idNgword")

            // The ids are sent as the list's text form, e.g. "[3, 7]"; the reply is only printed
            // and errors are only logged.
            disposable?.add(callApi(
                    RequestInterface.getRequestInterface().postNgWord(Utils.generateToken(Singleton.loginUser?.token!!), idNgword.toString()),
                    { baseModelResponse ->
                        println("debug: $baseModelResponse")
                    },
                    { e ->
                        e.printStackTrace()
                    }))

        }
        // The message is sent as typed. Every occurrence of a matched word is replaced, ignoring
        // case, including inside longer words: "Bad badge!" becomes "****** ******ge!".
        var replaceString = replaceNGWord(this.findViewById<EditText>(R.id.message).text.toString(), ngWordAfterFilter)

        // Same map shape as chatData; the type is a text ChatType holding the masked text.
        val msg: Map<String, Any> = HashMap()
        try {
            val currentDate = Date()
                    val reqString = Utils.formatDate(currentDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss")

                    (msg as HashMap<String, Any>)["sent_date"] = reqString
                    (msg)["type"] = ChatType(Constant.CHAT_TYPE_TEXT,replaceString,"","","")
                    (msg as HashMap<String, Any>)["user_id"] = userId
                    (msg)["name"] = userName
                    (msg)["user"] = hashMapOf(Singleton.loginUser?.user?.id.toString() to "user")

            adminChat!!.push().setValue(msg).addOnCompleteListener(object : OnCompleteListener<Void?> {
                override fun onComplete(task: Task<Void?>) {
                    if (task.isSuccessful) {
                        findViewById<EditText>(R.id.message).setText("")
                        findViewById<ImageView>(R.id.btnSend).setEnabled(true)
                    }
                }
            })


            // Cleared so the next message starts with no matches.
            ngWordAfterFilter.clear()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the location picker at 0, 0; its answer comes back in onActivityResult.
     */
    private fun openMap() {
        val mapIntent = Intent(applicationContext, ShareLocation::class.java)
        mapIntent.putExtra("latitude", "0")
        mapIntent.putExtra("longitude", "0")
        // REQUEST_CODE_MAP is the request code checked in onActivityResult.
        startActivityForResult(mapIntent, REQUEST_CODE_MAP)

    }


    /**
     * Empties both lists, then puts the own user first and the admin entry second for ChatAdapter.
     * It starts a profile listener on user "0" that fills the push settings, and keeps its
     * registration so onDestroy can remove it.
     */
    fun getChatUserData() {
        chats.clear()
        users.clear()
        users.add(User(Singleton.loginUser!!.user.id, Singleton.loginUser!!.user.nameValidate(), "", Singleton.loginUser!!.user.profileValidate()))
        users.add(User("0", "BeLoves Team", "", "https://www.clipartmax.com/png/middle/248-2487966_matthew-man-avatar-icon-png.png"))
        friendProfileListener = ChatUtil.getInstance()?.listenUserProfile("0", object : com.talnorel.beloveproject.chatutil.OnCompleteListener<ChatUser> {
            override fun onSuccess(result: ChatUser) {
                shouldPushToPartner = result.enablePushChat
                likeFirebaseToken = result.firebaseToken
            }

            override fun onError() {}
        })

    }


    /**
     * True only when the box holds at least one character; text of only spaces passes.
     */
    private fun validation(): Boolean {
        val message = findViewById<EditText>(R.id.message).text.toString()
        return if (message.isEmpty()) {
            false
        } else message.equals("", ignoreCase = true).not()
    }



    /**
     * Only a successful answer to REQUEST_CODE_MAP is handled. Its "imagemap" bitmap is written to
     * a file and sent as a map message with the returned latitude and longitude.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == REQUEST_CODE_MAP) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        val mBundle = data.extras
                        sendFile(bitmapToFile(mBundle!!["imagemap"] as Bitmap), Constant.CHAT_TYPE_MAP, "", mBundle!!["latitude"].toString(), mBundle!!["longitude"].toString())
                    }
                }
            }
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the app-private "Images" folder under a random
     * UUID name. An IOException is only printed, and the file is returned either way.
     */
    private fun bitmapToFile(bitmap: Bitmap): File {
        val wrapper = ContextWrapper(applicationContext)
                var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        file = File(file, "${UUID.randomUUID()}.jpg")
        try {
            val stream: OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return file
    }

    /**
     * A null endChildKey means the first page, with a live listener to attach afterwards; a key
     * means an older page ending at that key, loaded once.
     */
    private fun queryChat(endChildKey: String?, childEventListener: ChildEventListener?) {
        try {
            val query: Query = when {
                // Messages are sorted by the value under user/<own id>, which every send writes as
                // "user", so startAt("user") keeps only this user's messages; among equal values
                // they sort by key. Older pages end at ("user", oldest key) and ask for 15 + 1
                // because the last row returned is the current oldest message, which is already
                // shown.
                endChildKey != null -> adminChat!!.orderByChild("user/${Singleton.loginUser?.user?.id}")!!.startAt("user").endAt("user", endChildKey).limitToLast(15 + 1)
                else -> adminChat!!.orderByChild("user/${Singleton.loginUser?.user?.id}")!!.startAt("user").limitToLast(15)
            }

            // Reads the page once; live updates come only through the child listener attached
            // below.
            query.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // A first page asked for before a reload is dropped: the reload's own query lists it.
                    if (endChildKey == null && childEventListener !== this@AdminChatActivity.childEventListener) return
                    // An older page has arrived, so the next top-of-list scroll may ask again.
                    if (endChildKey != null) loadingOlderPage = false
                    // The first row is the reference time. A later row gets showTimeStamp only
                    // when at least 300000 ms have passed since the reference, and then becomes
                    // the reference. For 10:00, 10:03 and 10:06, only 10:06 is flagged.
                    var previousTimeStamp = ""
                    var i = 0
                    for (chatSnapShot in dataSnapshot.children) {
                        val chat = chatSnapShot.getValue(Chat::class.java)
                        lastChildKey = chatSnapShot.key
                        when {
                            i > 0 -> {
                                // Add Timestamp when 5 minutes passed since the last shown one
                                try {
                                    val timeDiff = Utils.getMillisFromTwoTimeStamp(previousTimeStamp, chat!!.sent_date)
                                    if (timeDiff >= 300000) {
                                        chat.showTimeStamp = true
                                        previousTimeStamp = chat.sent_date.toString()
                                    }
                                } catch (e1: ParseException) {
                                    e1.printStackTrace()
                                }
                            }
                            else -> {
                                previousTimeStamp = chat!!.sent_date.toString()
                                // The page's first row is the new oldest key, used as the end
                                // point of the next older page.
                                firstChildKey = chatSnapShot.key
                            }
                        }
                        when {
                            endChildKey == null -> {
                                // First page rows are appended in order; no notify is needed
                                // because the adapter is created after the loop.
                                chats.add(chat!!)
                            }
                            // Older page rows go in at index i, so they keep their order at the
                            // head of the list. The last row is skipped because it is the message
                            // already on screen: of 16 rows, 15 are inserted, and of 5 rows, 4.
                            endChildKey != null && i < dataSnapshot.childrenCount - 1 -> {
                                chats.add(i, chat!!)
                                chatAdapter?.notifyItemInserted(i)
                            }
                        }
                        i++
                    }

                    // For the first page only, the adapter is created, the list jumps to the
                    // newest message and the live listener is attached.
                    if (endChildKey == null) {
                        oldChatLenght = chats.size
                        chatAdapter = ChatAdapter(chats, users, this@AdminChatActivity)
                        findViewById<RecyclerView>(R.id.rclChat).adapter = chatAdapter
                        findViewById<RecyclerView>(R.id.rclChat).scrollToPosition(chats.size - 1)
                        // Removes the listener before adding it again, so it is never attached
                        // twice.
                        adminChat!!.removeEventListener(childEventListener!!)
                        // startAt("user", lastChildKey) includes the newest loaded message again,
                        // and shouldAddChild, still false, swallows it.
                        if (lastChildKey != null) {
                            adminChat!!.orderByChild("user/${Singleton.loginUser?.user?.id}")!!.startAt("user", lastChildKey)!!.addChildEventListener(childEventListener)
                        } else {
                            // An empty chat has no key to start from, so the listener covers all
                            // of this user's messages and shows the first arrival at once.
                            shouldAddChild = true
                            adminChat!!.orderByChild("user/${Singleton.loginUser?.user?.id}")!!.startAt("user")!!.addChildEventListener(childEventListener)
                        }
                    }
                    // Any answer from the database means the connection works, so the offline
                    // layer is hidden.
                    findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.GONE
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            })
        } catch (e: Exception) {
            println("firebase: error ${e.message}")
        }
    }

    /**
     * Stores each word in SQLite and appends the whole list to ngWords; sendText uses only the
     * in-memory list. A failed call is only logged.
     */
    private fun loadNgWord() {
        callApi(
                RequestInterface.getRequestInterface().getNGWord(),
                { response ->
                    if(response.success) {
                        for (ngWord in response.result) {
                            databaseHelper!!.insertNgWord(NGWord(ngWord.id, ngWord.ngWord))
                        }
                        ngWords.addAll(response.result)
                    }
                },
                { e ->
                    e.printStackTrace()
                })
    }

    /**
     * Each listed word is replaced ignoring case, in list order, with six stars whatever its
     * length; words not found leave the text unchanged.
     */
    private fun replaceNGWord(originalInput: String, ngWord: ArrayList<NGWord>): String {
        var originalString = originalInput
        print("original $originalString \n")

        for (j in ngWord.indices) {
            if (originalString.contains(ngWord[j].ngWord!!, true)) {
                originalString = originalString.replace(ngWord[j].ngWord!!, "******", true)
            }
        }
        return originalString
    }

    /**
     * The text is lowercased and split at each space together with the whitespace around it, and
     * each part is paired with its position: "hi there" gives (0, "hi") and (1, "there"). Tabs
     * alone do not split, and a leading space gives an empty first part.
     */
    private fun splitStringToArray(input: String): ArrayList<NGWord> {
        val ngWordInputArray = ArrayList<NGWord>()
        val inputString = input.toLowerCase()
        val myStringArray = inputString.split("\\s* \\s*".toRegex()).toTypedArray()

        var i = 0
        while (i < myStringArray.size) {
            val myWord = NGWord(i, myStringArray[i])
            i++
            ngWordInputArray.add(myWord)
        }
        return ngWordInputArray
    }
    //find special character in input
    private fun findSpecialCharacter(input: String): Boolean {
        // Matches any character that is not an ASCII letter, digit or space, so "ok" gives false
        // and "ok!" or any accented letter gives true.
        val p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE)
        val m = p.matcher(input)
        return m.find()
    }

    private fun removeSpecialCharacter(input: String): String {
        // Removes the same characters that findSpecialCharacter looks for: "don't!" becomes
        // "dont".
        return input.replace("[^A-Za-z0-9 ]".toRegex(), "")
    }
    /**
     * With no sticker groups in the database, they are fetched from the API and replace
     * groupStickers. Otherwise the stored groups are added when the in-memory count differs from
     * the stored count, so reopening the panel with equal counts keeps the current adapters.
     */
    private fun getSticker() {
        val stickerInDb = databaseHelper!!.queryGroupSticker()
        if (stickerInDb == null || stickerInDb.size == 0 ) {
            callApi(
                    RequestInterface.getRequestInterface().getSticker(Utils.generateToken(Singleton.loginUser?.token!!)),
                    { response ->
                        if (response.success) {
                            groupStickers.clear()
                            groupStickers.addAll(response.result)
                            // The group strip scrolls sideways; tapping a group highlights it and
                            // scrolls the header list to the same index, mirroring scrollListener
                            // in the other direction.
                            findViewById<RecyclerView>(R.id.adminGroupStickerRecyclerView).layoutManager = LinearLayoutManager(findViewById<RecyclerView>(R.id.adminGroupStickerRecyclerView).context, LinearLayoutManager.HORIZONTAL, false)
                            findViewById<RecyclerView>(R.id.adminGroupStickerRecyclerView).adapter = StickerGroupAdapter(groupStickers, findViewById<RecyclerView>(R.id.adminGroupStickerRecyclerView).context, object : GroupStickerListener {
                                override fun onGroupStickerClick(position: Int, view: View) {
                                    (findViewById<RecyclerView>(R.id.adminGroupStickerRecyclerView).adapter as StickerGroupAdapter).notifyScroll(position)
                                    findViewById<RecyclerView>(R.id.adminGroupHeaderStickerRecyclerView).scrollToPosition(position)
                                }
                            })
                            // The header list uses the shared groupHeaderLayoutManager that
                            // scrollListener reads positions from.
                            findViewById<RecyclerView>(R.id.adminGroupHeaderStickerRecyclerView).layoutManager = groupHeaderLayoutManager
                            findViewById<RecyclerView>(R.id.adminGroupHeaderStickerRecyclerView).adapter = StickerGroupHeaderAdapter(groupStickers)
                        }
                    },
                    { e ->
                        e.printStackTrace()
                    })
        } else {
            // Rebuilds the same pair of lists as the API branch, from the stored groups.
            if(groupStickers.size != stickerInDb.size){
                groupStickers.addAll(stickerInDb)
                findViewById<RecyclerView>(R.id.adminGroupStickerRecyclerView).layoutManager = LinearLayoutManager(findViewById<RecyclerView>(R.id.adminGroupStickerRecyclerView).context, LinearLayoutManager.HORIZONTAL, false)
                findViewById<RecyclerView>(R.id.adminGroupStickerRecyclerView).adapter = StickerGroupAdapter(groupStickers, findViewById<RecyclerView>(R.id.adminGroupStickerRecyclerView).context, object : GroupStickerListener {
                    override fun onGroupStickerClick(position: Int, view: View) {
                        (findViewById<RecyclerView>(R.id.adminGroupStickerRecyclerView).adapter as StickerGroupAdapter).notifyScroll(position)
                        findViewById<RecyclerView>(R.id.adminGroupHeaderStickerRecyclerView).scrollToPosition(position)
                    }
                })
                findViewById<RecyclerView>(R.id.adminGroupHeaderStickerRecyclerView).layoutManager = groupHeaderLayoutManager
                findViewById<RecyclerView>(R.id.adminGroupHeaderStickerRecyclerView).adapter = StickerGroupHeaderAdapter(groupStickers)
            }

        }
    }

    /**
     * Pushes the same map shape as chatData and sendText; on success the input is cleared and the
     * send button enabled again.
     */
    private fun sendSticker(chatType: ChatType) {
        val msg: Map<String, Any> = HashMap()
        try {
            val currentDate = Date()
            val reqString = Utils.formatDate(currentDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss")

            (msg as HashMap<String, Any>)["sent_date"] = reqString
            (msg)["type"] = chatType
            (msg as HashMap<String, Any>)["user_id"] = userId
            (msg)["name"] = userName
            (msg)["user"] = hashMapOf(Singleton.loginUser?.user?.id.toString() to "user")

            adminChat!!.push().setValue(msg).addOnCompleteListener(object : OnCompleteListener<Void?> {
                override fun onComplete(task: Task<Void?>) {
                    if (task.isSuccessful) {
                        findViewById<EditText>(R.id.message).setText("")
                        findViewById<ImageView>(R.id.btnSend).setEnabled(true)
                    }
                }
            })
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    override fun onStickerItemClick(sticker: Sticker) {
        val stickerUrl = sticker.image
        // A sticker is sent as a photo message whose url is the sticker image. It carries
        // Singleton's latitude and longitude, which must be set or the !! throws.
        sendSticker(ChatType(Constant.CHAT_TYPE_PHOTO, "", stickerUrl, Singleton.latitude!!, Singleton.longtitude!!))
    }

    /**
     * Collapses the sticker panel to height 0 through the shared params; expanded is not changed
     * here.
     */
    private fun wrapHeighSticker() {
        params!!.height = 0
        findViewById<LinearLayout>(R.id.adminStickerLayout).layoutParams = params
    }

}
