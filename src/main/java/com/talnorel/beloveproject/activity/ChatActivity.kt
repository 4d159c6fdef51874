/*
 * Shows and sends the messages of one conversation stored in Firebase Realtime Database under
 * chats/<key>/message. onCreate reads the intent extras, opens the database references and then
 * calls getChat. getChat builds a live ChildEventListener, and queryChat loads the newest page
 * once, builds the ChatAdapter and then attaches that listener from the last loaded key onward.
 * Older pages are inserted at the front of the shared chats list when the list is scrolled to its
 * top. Text, uploaded photos, map snapshots and stickers are all pushed as a map of the same
 * shape, and text first passes through a banned-word filter.
 */
package com.talnorel.beloveproject.activity

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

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
import com.talnorel.beloveproject.chatutil.OnCompleteListener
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

import kotlinx.android.synthetic.main.activity_chat.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.ParseException
import java.util.Date
import java.util.UUID
import java.util.regex.Pattern

/**
 * Implements StickerListener, so taps in the sticker panel arrive in onStickerItemClick.
 */
class ChatActivity : PhotoActivity(), StickerListener {
    lateinit var view: View
    lateinit var tvReloading: TextView
    lateinit var imvReload: ImageView
    lateinit var imvReloading: ProgressBar
    var myChat: DatabaseReference? = null
    /**
     * Copied from the partner's profile field enablePushChat by the listener in getChatUserData,
     * and written into the push field of every outgoing message.
     */
    var shouldPushToPartner: Boolean = false
    /**
     * Chat room id from the "key" extra. Every read and write in this class goes through
     * chats/key/message.
     */
    internal var key = ""
    /**
     * Set to the number of messages held right after the first page is shown.
     */
    var oldChatLenght:Int = 0
    /**
     * Records whether the sticker panel is open. The sticker button flips it.
     */
    var expanded: Boolean = false
    var params: ViewGroup.LayoutParams? = null
    /**
     * Index last computed by the header scroll listener and passed to
     * StickerGroupAdapter.notifyScroll.
     */
    var position: Int = 0
    var groupHeaderLayoutManager :RecyclerView.LayoutManager? = null
    var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Read once when the activity is built. The !! means a logged-in user must exist before this
     * screen opens.
     */
    internal var userName = Singleton.loginUser!!.user.nameValidate()
    private var stickerGroupHeaderAdapter : StickerGroupHeaderAdapter = StickerGroupHeaderAdapter()
    /**
     * Maps a Firebase child key to its index in chats for photo messages that arrived with an
     * empty url. onChildChanged uses that index to swap in the finished message.
     */
    internal var pendingImage: MutableMap<String, Int> = HashMap()
    internal var userId = Singleton.loginUser!!.user.id
    var users: ArrayList<User> = ArrayList()
    /**
     * The same list instance is handed to ChatAdapter, so every insert or replace here is followed
     * by a notify call on the adapter.
     */
    val chats: ArrayList<Chat> = ArrayList()
    internal var chatAdapter: ChatAdapter? = null
    var databaseHelper: SQLiteHelper? = null
    /**
     * Partner id. It is first parsed from the "likeId" extra and later overwritten from the "id"
     * extra in getChatUserData.
     */
    internal var likeId: Int = 0
    var handler: Handler = Handler()

    @RequiresApi(23)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        // Vertical manager for the sticker header list. getSticker installs it, and scrollListener
        // casts it back to LinearLayoutManager.
        groupHeaderLayoutManager= LinearLayoutManager(SetImage.context, LinearLayoutManager.VERTICAL, false)
        // Holds the sticker panel's layout params. Only their height is changed, either 0 for
        // closed or a third of the screen for open.
        params = findViewById<LinearLayout>(R.id.stickerLayout).layoutParams


        findViewById<LinearLayout>(R.id.imv_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.imv_map).setOnClickListener {
            openMap()
        }
        val name = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tvName).text = name
        // toInt throws if the extra is missing or is not a number.
        likeId = intent.getStringExtra("likeId").toInt()

        key = intent.getStringExtra("key")

        findViewById<ImageView>(R.id.camera).setOnClickListener {
            selectImage()
        }

        initFirebase()
        loadNgWord()
        getChat()

        findViewById<RecyclerView>(R.id.rclChat).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)


                // This runs only when the list is at the very top but can still scroll down, and no
                // older page is still on its way. The older page ends at firstChildKey, and no live
                // listener is attached for it.
                if (!rclChat.canScrollVertically(-1) && rclChat.canScrollVertically(1) && !loadingOlderPage) {
                    loadingOlderPage = true
                    // Passing null as the listener makes queryChat take the older-page path. The
                    // rows are inserted at the front and no live listener is attached.
                    queryChat(firstChildKey,null)
                }

            }

        })


        // The button is disabled while a text is in flight. sendText enables it again in the push
        // completion when the write succeeds.
        findViewById<ImageView>(R.id.btnSend).setOnClickListener {

               if (validation()){
                   btnSend.isEnabled = false
                sendText()
                }
            else{
                   Toast.makeText(this, "Cannot sent the message!", Toast.LENGTH_SHORT).show()
               }
        }

        //Seen and set read messages
        ChatUtil.getInstance()?.seen(key)

        //Check internet
        lytNoConn.visibility = View.GONE
        // checkInternet returns a view placed in lytNoConn. Its reload text, wired below, reruns
        // getChat.
        view = checkInternet(this, lytNoConn)
        tvReloading = view.findViewById<TextView>(R.id.txtReloadMatching)
        imvReload = view.findViewById<ImageView>(R.id.ic_reloadMatching)
        imvReloading = view.findViewById<ProgressBar>(R.id.reloadProgressMatching)
        if (!verifyAvailableNetwork(this)) {
            lytNoConn.visibility = View.VISIBLE
        }

        tvReloading.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                imvReloading.visibility = View.VISIBLE
                imvReload.visibility = View.GONE
                // getChat repeats the whole setup. getChatUserData clears chats and users, and a
                // fresh first page and live listener replace the old ones.
                getChat()
            }
        })

     findViewById<ImageView>(R.id.sticker).setOnClickListener {
        // The panel height is a third of the display height, so a 1920 px tall screen gives a 640
        // px panel.
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val height = metrics.heightPixels
        hideSoftKeyboard()
        if (expanded) {
            expanded = false
            params!!.height = 0
            findViewById<LinearLayout>(R.id.stickerLayout).layoutParams = params
        } else {
            expanded = true
            params!!.height = height/3
            findViewById<LinearLayout>(R.id.stickerLayout).layoutParams = params
            // Groups are loaded each time the panel opens. getSticker decides between the API and
            // the SQLite cache.
            getSticker()

        }
    }

        //group Header sticker
          scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisiblePosition = (groupHeaderLayoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                val firstVisiblePosition = (groupHeaderLayoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // For example, with dy = 12 and items 3 to 5 fully visible, position becomes 5.
                // With dy = -12 it becomes 3.
                position = if (dy > 0) {
                    lastVisiblePosition
                } else {
                    firstVisiblePosition
                }
                (groupStickerRecyclerView.adapter as StickerGroupAdapter).notifyScroll(position)
                groupStickerRecyclerView.scrollToPosition(position)

            }
        }
        groupHeaderStickerRecyclerView.addOnScrollListener(scrollListener!!)

    }



    /**
     * databaseHelper stores banned words and cached sticker groups. myChat is the "chats" root
     * that every message path hangs off.
     */
    private fun initFirebase() {
        databaseHelper = SQLiteHelper(this)
        myChat = FirebaseDatabase.getInstance().getReference("chats")

    }


    /**
     * Detaches the live message listener and the Firestore profile listener, so their callbacks
     * stop touching views after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (childEventListener != null) {
            myChat?.child(key)?.child("message")?.removeEventListener(childEventListener!!)
        }

        if (friendProfileListener != null) {
            friendProfileListener!!.remove()
        }
    }



    /**
     * Each picked file is uploaded and sent as its own photo message, with empty text and
     * coordinates.
     */
    override fun onReceiveImage(files: ArrayList<AlbumFile>) {
        super.onReceiveImage(files)

        for (f in files) {
            sendFile(File(f.path), Constant.CHAT_TYPE_PHOTO,"","","")
        }

    }

    /**
     * Request code that onActivityResult matches to recognize the ShareLocation result.
     */
    var REQUEST_CODE_MAP = 111
    /**
     * Partner's push token. getChat reads it from the ChatUtil friends map, the profile listener
     * keeps it current, and every outgoing message carries it.
     */
    internal var likeFirebaseToken = ""

    /**
     * Corrects the image angle, compresses it into a new file and uploads it as the multipart part
     * "file". The !! throws if the compressor returns no file. The message is pushed from the
     * upload callback through chatData.
     */
    private fun sendFile(file: File, typeId: Int, text: String, latitude: String, longitude: String) {

        val bitmapCompressor = BitmapCompressor(this)
        bitmapCompressor.correctImageAngle(this, file)
        val compressedFile = bitmapCompressor.saveBitmapToFile(file)!!
        val filePart = Utils.prepareFilePart(compressedFile, "file")
        // If disposable is null, the subscription is not added to it.
        disposable?.add(ApiModelHelper.observe(RequestInterface.requestInterface.uploadFile(filePart)).subscribe({ result ->

            if (result.success) {
                // The message is written only after the upload succeeds, with the server path
                // prefixed by BASE_URL. If the upload fails, nothing is sent and a toast says why.
                chatData(ChatType(typeId, text, Constant.BASE_URL + result.result, latitude, longitude))
            } else {
                Toast.makeText(applicationContext, result.message, Toast.LENGTH_SHORT).show()
            }

        }, { throwable ->
            Toast.makeText(applicationContext, throwable.message.toString(), Toast.LENGTH_SHORT).show()
        }))


    }

    /**
     * The partner's token comes from the friends map keyed by likeId as a string. If the partner
     * is missing there, the !! throws and the catch block runs instead.
     */
    fun getChat() {
        try {
            likeFirebaseToken = ChatUtil.getInstance()!!.getFriends()[likeId.toString()]!!.firebaseToken
            // On reload the old live listener is removed, and the new one again drops its first
            // child, the repeated last loaded message.
            childEventListener?.let { myChat!!.child(key).child("message").removeEventListener(it) }
            shouldAddChild = false
            // This is the live listener for new and updated messages. queryChat attaches it only
            // after the first page is listed.
            childEventListener = object : ChildEventListener {


                override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
                    if (shouldAddChild) {
                        // When no message is listed yet, the first live message also becomes the
                        // key that older-page loading ends at.
                        if (chats.size == 0) {
                            firstChildKey = dataSnapshot.key
                        }
                        ChatUtil.getInstance()?.seen(key) //Seen and set read messages
                     val chat = dataSnapshot.getValue<Chat>(Chat::class.java)
                        chats.add(chat!!)
                    val type = chat?.type
                    if (type != null) {
                        if (type.id == Constant.CHAT_TYPE_PHOTO) {
                            if (type.url.equals("")) {
                                // The index is chats.size - 1, taken right after the add, so it
                                // points at this message's row.
                                pendingImage[dataSnapshot.key!!] = chats.size - 1
                            }
                        }
                    }
                    chatAdapter?.notifyItemInserted(chats.size - 1)

                    // Each live message scrolls the list to the newest row.
                    rclChat.scrollToPosition(chats.size - 1)
                }
                else {
                    shouldAddChild = true
                }
            }

                override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {
                // an image message that was added without url is replaced once its url arrives
                val chat = dataSnapshot.getValue<Chat>(Chat::class.java)
                // The key must be in pendingImage, because pos!! throws for a message that was
                // never recorded there.
                val pos = pendingImage[dataSnapshot.key]
                chats[pos!!] = chat!!
                chatAdapter?.notifyItemChanged(pos)

            }

                override fun onChildRemoved(dataSnapshot: DataSnapshot) {

            }

                override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {

            }

                override fun onCancelled(databaseError: DatabaseError) {

            }
        }

            rclChat.layoutManager = LinearLayoutManager(this)

            // This clears chats and users before the first page fills them. users must hold both
            // people before ChatAdapter is built in queryChat.
            getChatUserData()

            // First page. The listener is passed so queryChat can tell a current request from one
            // replaced by a reload.
            queryChat(null,childEventListener!!)

            //Change icon when typing text
            message.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val message_length = message.text.length
                val messageLayout = findViewById<LinearLayout>(R.id.lytMessage)
                val messageParams = messageLayout.layoutParams as RelativeLayout.LayoutParams

                if (message_length > 0) {

                btnSend.visibility = View.VISIBLE
                messageParams.setMargins(0,0,100,0)
                messageLayout.layoutParams  = messageParams
                messageLayout.animate()

            } else {
                btnSend.visibility = View.GONE
                messageParams.setMargins(0,0,0,0)

            }



            }
            override fun afterTextChanged(s: Editable?) {}
        })

            // Focusing the text field closes the sticker panel so the keyboard and the panel do
            // not stack.
            message.onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if(hasFocus){
                    wrapHeighSticker()
                    }
                    else{
                        println("debug: not focus")
                    }
                }

            }

        message.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                wrapHeighSticker()

            }
            })
        } catch (e: Exception) {
            // Failure path: the current user id is added to the partner's Firestore friends array,
            // and the screen closes once that update completes, whether or not it succeeded.
            Toast.makeText(SetImage.context, "Query chat when error " + likeId + " " + userId, Toast.LENGTH_SHORT).show()
            fireStoreDatabase.collection("User").document(likeId.toString())
                .update("friends",FieldValue.arrayUnion(userId))
                .addOnCompleteListener { finish() }
        }
    }

    /**
     * Builds the message map used by uploaded photos and map snapshots. sendText and sendSticker
     * write the same keys. push() creates time-ordered keys, which the orderByKey paging in
     * queryChat relies on.
     */
    private fun chatData(chatType: ChatType) {
        val map = HashMap<String, Any>()
        try {
                // Only a ParseException from date formatting is caught, and then no message is
                // written.
                map["sent_date"] = Utils.formatDate(Date(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss")
                    map["type"] = chatType
                    map["user_id"] = userId
                    map["name"] = userName
                    map["firebaseToken"] = likeFirebaseToken
                    map["push"] = shouldPushToPartner; //Send to partner to notify or not
                    myChat!!.child(key).child("message").push().setValue(map).addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        message.setText("") //Empty Edittext when send done
                    }
                }
            } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * ngWords holds the banned words from the API. tempInputWords holds the tokens of the current
     * input, ngWordAfterFilter holds the matches for the current send, and idNgword holds their
     * ids for reporting.
     */
    var ngWords : ArrayList<NGWord> = ArrayList()
    var tempInputWords : ArrayList<NGWord> = ArrayList()
    var ngWordAfterFilter: ArrayList<NGWord> = ArrayList()
    var idNgword: ArrayList<Int> = ArrayList()

   /**
    * Special characters are stripped only for matching. The stripped text is split on spaces, and
    * each token is compared, ignoring case, with every banned word. For example, "Hi, bad!"
    * becomes "Hi bad", which gives the tokens "hi" and "bad", and "bad" matches if it is listed. A
    * banned word typed twice is collected twice.
    */
   private fun sendText(){
       var  originalInput = message.text.toString()
       if(findSpecialCharacter(originalInput)){
           originalInput = removeSpecialCharacter(originalInput)
       }
       for(word in ngWords){
           println("ng word "+word.ngWord)
       }
       tempInputWords = splitStringToArray(originalInput)
       for (word in tempInputWords){
           println(word.id.toString()+","+word.ngWord)
       }
       for(word in tempInputWords) {
           println(word.id)
           ngWordAfterFilter.addAll(ngWords.filter { it.ngWord.toLowerCase() == word.ngWord.toLowerCase() })
       }

      if(!ngWordAfterFilter.isEmpty()){
          Dialog.warningChatDialog(this,layoutInflater)
          idNgword.clear()
          for( word in ngWordAfterFilter){
              idNgword.add(word.id)
          }
          // idNgword.toString() sends the ids as a bracketed list such as "[4, 9]". The result and
          // any error are ignored.
          disposable?.add(callApi(RequestInterface.requestInterface.postNgWord(
                  Utils.generateToken(Singleton.loginUser?.token!!),
                  idNgword.toString()),{ },{ }))
      }

       // The text as typed is sent, with each matched word replaced by substring, ignoring case. A
       // banned word inside a longer token is also masked, even though only whole tokens are
       // reported. For example, "Hello BadWord!" becomes "Hello ******!".
       val chatMessage = replaceNGWord(message.text.toString(),ngWordAfterFilter)



       /*
               Create chat listing
                */
       val map = HashMap<String, Any>()
       try {
           map["sent_date"] = Utils.formatDate(Date(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss")
           map["type"] = ChatType(Constant.CHAT_TYPE_TEXT, chatMessage, "","","")
           map["user_id"] = userId
           map["name"] = userName
           map["firebaseToken"] = likeFirebaseToken
           map["push"] = shouldPushToPartner; //Send to partner to notify or not
           myChat!!.child(key).child("message").push().setValue(map).addOnCompleteListener { task ->
               if (task.isSuccessful) {
                   message.setText("") //Empty Edittext when send done
                   btnSend.isEnabled = true
               }
           }
           // Cleared right after the write is started, so the next send starts with no matches.
           // The masked text was already built from it.
           ngWordAfterFilter.clear()
       } catch (e: ParseException) {
           e.printStackTrace()
       }
   }

    /**
     * Uses the same map shape as sendText. Any exception is caught and printed, not only
     * ParseException.
     */
    private fun sendSticker(chatType: ChatType){
         /*
               Create chat listing
                */
        val map = HashMap<String, Any>()
        try {
            map["sent_date"] = Utils.formatDate(Date(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss")
            map["type"] = chatType
            map["user_id"] = userId
            map["name"] = userName
            map["firebaseToken"] = likeFirebaseToken
            map["push"] = shouldPushToPartner; //Send to partner to notify or not
            myChat!!.child(key).child("message").push().setValue(map).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    message.setText("") //Empty Edittext when send done
                    btnSend.isEnabled = true
                }
            }
        } catch (e: Exception) {
            println("debug: "+e)
        }
          }
    /**
     * Shared by getChat, queryChat and onDestroy. queryChat compares against this reference by
     * identity to drop a first page that belongs to a replaced listener.
     */
    internal var childEventListener: ChildEventListener? = null


    /**
     * ShareLocation starts with coordinates "0", "0". Its result comes back through
     * onActivityResult under REQUEST_CODE_MAP.
     */
    private fun openMap() {
        val intent = Intent(applicationContext, ShareLocation::class.java);
        intent.putExtra("latitude","0")
        intent.putExtra("longitude","0")
        startActivityForResult(intent, REQUEST_CODE_MAP);
    }

    /**
     * users[0] is the logged-in user and users[1] is the partner, built from the "name", "id" and
     * "photo" extras. The !! on partnerId and likeImg make those extras required.
     */
    private fun getChatUserData() {
        chats.clear()
        users.clear()
        val likeName = intent.getStringExtra("name")
        val partnerId = intent.getStringExtra("id")
        likeId = partnerId!!.toInt()
        val likeImg = intent.getStringExtra("photo")

        users.add(User(Singleton.loginUser!!.user.id,Singleton.loginUser!!.user.nameValidate(),"",
                Singleton.loginUser!!.user.profileValidate()))
        users.add(User(partnerId,likeName,"",likeImg!!))

        // Keeps the push flag and the token current while the screen is open. onDestroy removes
        // the registration.
        friendProfileListener = ChatUtil.getInstance()?.listenUserProfile(partnerId, object : OnCompleteListener<ChatUser> {
            override fun onSuccess(result: ChatUser) {
                shouldPushToPartner = result.enablePushChat
                likeFirebaseToken = result.firebaseToken
            }

            override fun onError() {

            }
        })
    }

    /**
     * Only an empty field fails. Text made only of spaces passes.
     */
    private fun validation():Boolean{
    var mess:String = message.text.toString()
    if(mess == "" || mess.equals("",true)){
        return false
    }
        return true
    }

    /**
     * Key of the oldest listed message. The next older page ends at this key.
     */
    var firstChildKey:String?= null
    /**
     * Set before an older page is requested and cleared in its callback, so scrolling at the top
     * does not start overlapping requests.
     */
    var loadingOlderPage: Boolean = false
    /**
     * Key of the last child seen in the most recent page. After the first page this is the newest
     * message, and the live listener starts there.
     */
    var lastChildKey:String?= null
    var friendProfileListener: ListenerRegistration? = null
    /**
     * Lets the live listener skip its first onChildAdded, which repeats the newest message already
     * listed.
     */
    internal var shouldAddChild: Boolean = false
    private val fireStoreDatabase: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }


    /**
     * A map result carries a Bitmap under "imagemap" plus "latitude" and "longitude". It is saved
     * to a file and sent as a map message with those coordinates as strings.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_CANCELED){//image from map
            if (requestCode == REQUEST_CODE_MAP) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val bitmap = data!!.extras!!.get("imagemap") as Bitmap
                    sendFile(bitmapToFile(bitmap), Constant.CHAT_TYPE_MAP, "","${data!!.extras!!.get("latitude").toString()}","${data!!.extras!!.get("longitude").toString()}")

                }
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app's private "Images" directory, under
     * a random UUID name. If writing fails, the path is still returned.
     */
    private fun bitmapToFile(bitmap: Bitmap): File {
        // Get the context wrapper
        val wrapper = ContextWrapper(applicationContext)

        // Initialize a new file instance to save bitmap object
        var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        file = File(file, "${UUID.randomUUID()}.jpg")

        try {
            // Compress the bitmap and save in jpg format
            val stream: OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        }catch (e: IOException){
            e.printStackTrace()
        }
        // Return the saved bitmap file
        return file
    }

    var numberChild: Int = 0

    /**
     * There are two modes. With no end key, it lists the newest 15 messages, builds the adapter
     * and attaches the live listener. With an end key, it fetches 16 keys up to and including that
     * key and inserts the 15 older ones at the front.
     */
    private fun queryChat(endChildKey: String?, childEventListener: ChildEventListener?) {
        val refChat = myChat!!.child(key).child("message")
       val  query: Query
        if (endChildKey != null) {

             query = refChat.orderByKey().endAt(endChildKey).limitToLast(16)

        } else {
             query = refChat.limitToLast(15)
        }
        // A message gets showTimeStamp when it is at least 5*60*1000 ms (five minutes) after the
        // last marked message. The first message of the page is the reference and is not marked
        // here.
        var preTimeStamp = ""
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A first page asked for before a reload is dropped: the reload's own query lists it.
                if (endChildKey == null && childEventListener !== this@ChatActivity.childEventListener) return

                // Cleared only for older pages, since only they set the flag.
                if (endChildKey != null) loadingOlderPage = false
                var index = 0


                for (d in dataSnapshot.children) {
                    val chat = d.getValue(Chat::class.java)!!
                    lastChildKey = d.key

                    if(index>0){
                        try {
                            if((Utils.getMillisFromTwoTimeStamp(preTimeStamp,chat.sent_date)) >= 5*60*1000){
                                chat.showTimeStamp = true
                                preTimeStamp = chat.sent_date
                            }
                            }catch (e: ParseException) {
                            e.printStackTrace()
                        }
                    }
                    else{
                        preTimeStamp = chat.sent_date
                        // Index 0 is the oldest child in the page, so firstChildKey moves back
                        // with each page loaded.
                        firstChildKey = d.key
                    }
                    if (endChildKey == null) {
                        chats.add(chat)
                    } else {
                        // The last child equals endChildKey, which is already on screen, so it is
                        // skipped. For example, with 16 children k1 to k16, where k16 is the old
                        // first key, k1 to k15 go to rows 0 to 14 in order.
                        if (endChildKey != null && index < dataSnapshot.childrenCount - 1) {
                            chats.add(index, chat)
                            chatAdapter?.notifyItemInserted(index)

                        }
                    }
                    index++
                }

                if (endChildKey == null){



                    oldChatLenght = chats.size
                    // A new adapter is built over chats and users for each first page, so a reload
                    // replaces the whole list view.
                    chatAdapter = ChatAdapter(chats, users, this@ChatActivity)
                    rclChat.adapter = chatAdapter
                    rclChat.scrollToPosition(chats.size - 1)

                    // Removed before attaching, so a repeated first page does not register the
                    // listener twice.
                    myChat!!.child(key).child("message").removeEventListener(childEventListener!!)

                    if (lastChildKey != null) {

                        // startAt is inclusive, so the first event repeats lastChildKey.
                        // shouldAddChild, still false from getChat, drops it.
                        myChat!!.child(key).child("message").orderByKey().startAt(lastChildKey).addChildEventListener(childEventListener)
                    } else {

                        shouldAddChild = true//no message loaded yet, so every child added from now on is new
                        myChat!!.child(key).child("message").orderByKey().addChildEventListener(childEventListener)
                    }
                }


                // Any delivered page hides the no-connection banner.
                lytNoConn.visibility = View.GONE


            }


            override fun onCancelled(databaseError: DatabaseError) {


            }



        })

    }

    /**
     * Each word is stored in SQLite and kept in ngWords. sendText reads only ngWords, so until
     * this call returns successfully, no word is masked.
     */
    private fun loadNgWord(){
        callApi(RequestInterface.requestInterface.getNGWord(),{
            response ->
            run {
                if(response.success){
                    for(word in response.result){
                           databaseHelper!!.insertNgWord(NGWord(word.id,word.ngWord))
                    }
                    ngWords.addAll(response.result)
                }
            }
        },{ })
    }

    /**
     * Every occurrence of each word is replaced, ignoring case, by six asterisks no matter how
     * long the word is.
     */
    private fun replaceNGWord(originalInput:String,ngWord:ArrayList<NGWord>):String{
        var  finalOutput = originalInput
        print("original $finalOutput \n")
        //Replace it
        for(word in ngWord){
                if (finalOutput.contains(word.ngWord, true)){
                   finalOutput = finalOutput.replace(word.ngWord,"******",true)
            }
        }
        return finalOutput
    }

    /**
     * The input is lowercased and split wherever there is a space, together with any whitespace
     * around it. The ids are token positions, not banned-word ids. A leading space yields an empty
     * first token.
     */
    private fun splitStringToArray(input:String):ArrayList<NGWord>{
        val resultArray = arrayListOf<NGWord>()
        val inputLowerCase = input.toLowerCase()
        var id = 0
        inputLowerCase.split("\\s* \\s*".toRegex()).forEach {
            resultArray.add(NGWord(id,it))
            id = id+1
        }
        return resultArray
            }

    /**
     * Returns true if any character is not a letter a to z of either case, a digit or a space. For
     * example, "héllo" and a tab both return true.
     */
    private fun findSpecialCharacter(input:String):Boolean {
        val pattern = Pattern.compile(
                "[^a-z0-9 ]",
                Pattern.CASE_INSENSITIVE)
        val match = pattern.matcher(input)
       return match.find()
    }

    /**
     * Deletes the same characters that findSpecialCharacter detects, so "don't!" becomes "dont".
     */
    private fun removeSpecialCharacter(input: String):String{
        return  Regex("[^A-Za-z0-9 ]").replace(input, "")
    }

    var groupStickers : ArrayList<GroupSticker> = ArrayList()
    var stickers : ArrayList<Sticker> = ArrayList()
    /**
     * With an empty SQLite cache, groups come from the API and replace the list. Otherwise the
     * cached groups are appended only when their count differs from what is already held. Both
     * paths attach a horizontal tab list and a vertical header list over the same groupStickers.
     */
    private fun getSticker(){
        if(databaseHelper!!.queryGroupSticker() == null|| databaseHelper!!.queryGroupSticker().size == 0 ){
            callApi(RequestInterface.requestInterface.getSticker(Utils.generateToken(Singleton.loginUser?.token!!)), { response ->
                if (response.success) {
                    // Cleared first so opening the panel again replaces the groups instead of
                    // appending them.
                    groupStickers.clear()
                    groupStickers.addAll(response.result)

                    groupStickerRecyclerView.layoutManager =LinearLayoutManager(groupStickerRecyclerView.context, LinearLayoutManager.HORIZONTAL, false);
                    groupStickerRecyclerView.adapter = StickerGroupAdapter(groupStickers,groupStickerRecyclerView.context,groupStickerListener(groupStickerRecyclerView,this))
                    groupHeaderStickerRecyclerView.layoutManager = groupHeaderLayoutManager
                    groupHeaderStickerRecyclerView.adapter = StickerGroupHeaderAdapter(groupStickers)
                }
            }, { })
        }
        else{
            if(groupStickers.size != databaseHelper!!.queryGroupSticker().size){
                groupStickers.addAll(databaseHelper!!.queryGroupSticker())

                groupStickerRecyclerView.layoutManager =LinearLayoutManager(groupStickerRecyclerView.context, LinearLayoutManager.HORIZONTAL, false);
                groupStickerRecyclerView.adapter = StickerGroupAdapter(groupStickers,groupStickerRecyclerView.context,groupStickerListener(groupStickerRecyclerView,this))
                groupHeaderStickerRecyclerView.layoutManager = groupHeaderLayoutManager
                groupHeaderStickerRecyclerView.adapter = StickerGroupHeaderAdapter(groupStickers)
            }
        }

    }

    // selecting a sticker group scrolls the sticker list to that group
    private fun groupStickerListener(recyclerView: RecyclerView, activity: ChatActivity): GroupStickerListener {
        // The tab index drives both StickerGroupAdapter.notifyScroll and the header list scroll,
        // so the tab and its section move together.
        return object : GroupStickerListener {
            override fun onGroupStickerClick(position: Int, view: View) {
                (recyclerView.adapter as StickerGroupAdapter).notifyScroll(position)
                activity.groupHeaderStickerRecyclerView.scrollToPosition(position)
            }
        }
    }

    /**
     * The sticker is sent as a photo message with its image URL and the coordinates held in
     * Singleton. The !! means both coordinates must be set.
     */
    override fun onStickerItemClick(sticker: Sticker) {
        val stickerUrl = sticker.image
        sendSticker(ChatType(Constant.CHAT_TYPE_PHOTO,"",stickerUrl,Singleton.latitude!!, Singleton.longtitude!!))
    }

    /**
     * Collapses the sticker panel by setting its height to 0.
     */
    private fun wrapHeighSticker(){
        params!!.height = 0
        findViewById<LinearLayout>(R.id.stickerLayout).layoutParams = params
    }




}
