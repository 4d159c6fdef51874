// Stand-in for the app's REST backend (not reachable here): an in-memory server on loopback that the
// app's HTTP clients reach as their HTTP proxy. This file: the server, request parsing, routing, the
// answer envelope, the stored files, and the test hooks.
package backend

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.concurrent.Executors

internal class Upload(val fileName: String, val bytes: ByteArray)

internal class Request(
    val method: String,
    /** The path after "/api/", split at "/". */
    val segments: List<String>,
    val query: Map<String, String>,
    /** Form fields, and the plain parts of a multipart body. */
    val fields: Map<String, String>,
    val files: Map<String, Upload>,
    val json: JsonObject?,
    val authorization: String?
) {
    /** Firebase writes of this request; run after the store lock is released, before answering. */
    val after = ArrayList<() -> Unit>()
}

/** The envelope every API answer has (the app's BaseModel). */
internal class Answer(val success: Boolean, val code: Int, val message: String, val result: Any?)

internal fun ok(result: Any?, code: Int = 200, message: String = "OK") = Answer(true, code, message, result)

internal fun refused(code: Int, message: String) = Answer(false, code, message, null)

object Backend {

    internal val lock = Any()
    internal lateinit var store: Store
    private val gson = Gson()
    private var server: HttpServer? = null

    /**
     * Binds a free loopback port once (later calls return the same port) and makes it the JVM's
     * HTTP proxy, so every plain-HTTP request (Retrofit, Glide, HttpURLConnection) arrives here in
     * absolute form, e.g. "GET http://api-server.example/api/status". Every call sets the proxy
     * again: the properties are the JVM's, and a test class with its own Robolectric sandbox has
     * its own Backend, which points them at its own server.
     */
    @JvmStatic
    fun start(): Int = synchronized(this) {
        val loopback = InetAddress.getLoopbackAddress()
        val httpServer = server ?: HttpServer.create(InetSocketAddress(loopback, 0), 0).also {
            reset()
            it.createContext("/") { exchange -> handle(exchange) }
            it.executor = Executors.newCachedThreadPool { runnable -> Thread(runnable, "backend").apply { isDaemon = true } }
            it.start()
            server = it
        }
        System.setProperty("http.proxyHost", loopback.hostAddress)
        System.setProperty("http.proxyPort", httpServer.address.port.toString())
        httpServer.address.port
    }

    /** Test hook (stand-in only): while true, every request is dropped, as with no connection. */
    @JvmStatic
    @Volatile
    var unreachable = false

    /** Drops all state, the server's Firebase data with it, and reloads the catalogue. */
    @JvmStatic
    fun reset() {
        unreachable = false
        val catalogue = Catalogue.load()
        synchronized(lock) { store = Store(catalogue) }
        FirebaseFirestore.reset()
        FirebaseDatabase.reset()
        ChatLinks.watchMessages()
    }

    // Test hooks (stand-in only): seed and read the backend's state directly.

    /**
     * Adds a signed-up user. photos are paths as the app shows them (the first becomes the profile
     * picture); hobbies are catalogue hobby ids; categories map category id to child id.
     */
    @JvmStatic
    fun addUser(
        name: String,
        gender: String,
        dob: String,
        photos: List<String> = emptyList(),
        hobbies: List<Int> = emptyList(),
        categories: Map<Int, Int> = emptyMap(),
        locationId: Int = 0,
        mlat: Double = 0.0,
        mlong: Double = 0.0,
        aboutMe: String = "",
        jobTitle: String = "",
        companyName: String = "",
        schoolName: String = "",
        mail: String = "",
        firebaseUid: String = ""
    ): User = synchronized(lock) {
        val user = store.newUser(firebaseUid)
        user.name = name
        user.gender = gender
        user.dob = dob
        for (path in photos) store.addPhoto(user, path)
        user.hobbyIds.addAll(hobbies)
        user.categories.putAll(categories)
        user.locationId = locationId
        user.mlat = mlat
        user.mlong = mlong
        user.aboutMe = aboutMe
        user.jobTitle = jobTitle
        user.companyName = companyName
        user.schoolName = schoolName
        user.mail = mail
        user
    }

    /** A new API token for the user, as fb_login would give. */
    @JvmStatic
    fun tokenFor(userId: Int): String = synchronized(lock) { store.issueToken(store.users.getValue(userId)) }

    /** Records a love (type 1) or sorry (type 2) as user_like does, with its Firebase writes. */
    @JvmStatic
    fun addLike(from: Int, to: Int, type: Int) {
        val after = ArrayList<() -> Unit>()
        synchronized(lock) { store.judge(store.users.getValue(from), store.users.getValue(to), type, after) }
        for (write in after) write()
    }

    /** Sends a like message as like_message does (its love and chat links with it); false when refused. */
    @JvmStatic
    fun addLikeMessage(from: Int, to: Int, message: String): Boolean {
        val after = ArrayList<() -> Unit>()
        val answer = synchronized(lock) { store.sendLikeMessage(store.users.getValue(from), store.users.getValue(to), message, after) }
        for (write in after) write()
        return answer.success
    }

    /** Records a block as block_user does. */
    @JvmStatic
    fun addBlock(userId: Int, blockedId: Int, reportId: Int) = synchronized(lock) {
        store.blocks.add(Block(userId, blockedId, reportId, System.currentTimeMillis()))
    }

    @JvmStatic
    fun setAccountStatus(userId: Int, status: AccountStatus, suspensionReasonId: Int = 0) = synchronized(lock) {
        val user = store.users.getValue(userId)
        user.status = status
        user.suspensionReasonId = suspensionReasonId
    }

    /** A reply from the support team in the user's support chat. */
    @JvmStatic
    fun replyAsSupport(userId: Int, text: String) = ChatLinks.replyAsSupport("$userId", text)

    @JvmStatic
    fun user(id: Int): User? = synchronized(lock) { store.users[id] }

    @JvmStatic
    fun users(): List<User> = synchronized(lock) { ArrayList(store.users.values) }

    @JvmStatic
    fun likes(): List<Like> = synchronized(lock) { ArrayList(store.likes.values) }

    @JvmStatic
    fun likeMessages(): List<LikeMessage> = synchronized(lock) { ArrayList(store.likeMessages) }

    @JvmStatic
    fun blocks(): List<Block> = synchronized(lock) { ArrayList(store.blocks) }

    @JvmStatic
    fun appeals(): List<Appeal> = synchronized(lock) { ArrayList(store.appeals) }

    @JvmStatic
    fun sentMails(): List<SentMail> = synchronized(lock) { ArrayList(store.sentMails) }

    @JvmStatic
    fun ngWordReports(): List<NgWordReport> = synchronized(lock) { ArrayList(store.ngWordReports) }

    @JvmStatic
    fun unsubscriptions(): List<Unsubscription> = synchronized(lock) { ArrayList(store.unsubscriptions) }

    private fun handle(exchange: HttpExchange) {
        if (unreachable) {
            exchange.close()
            return
        }
        try {
            val path = exchange.requestURI.path ?: "/"
            if (path.startsWith("/api/")) {
                val request = parse(exchange, path.removePrefix("/api/"))
                val answer = synchronized(lock) { route(store, request) }
                for (write in request.after) write()
                if (answer == null) {
                    send(exchange, 404, "application/json; charset=UTF-8", envelope(refused(404, "No such endpoint: $path")))
                } else {
                    send(exchange, 200, "application/json; charset=UTF-8", envelope(answer))
                }
            } else {
                exchange.requestBody.readBytes()
                val file = synchronized(lock) { store.files[path.removePrefix("/")] }
                val page = synchronized(lock) { store.catalogue["pages"].asJsonObject[path]?.asString }
                when {
                    file != null -> send(exchange, 200, URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream", file)
                    page != null -> send(exchange, 200, "text/html; charset=UTF-8", page.toByteArray())
                    else -> send(exchange, 404, "text/plain; charset=UTF-8", "Not found: $path".toByteArray())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            send(exchange, 500, "text/plain; charset=UTF-8", e.toString().toByteArray())
        } finally {
            exchange.close()
        }
    }

    private fun envelope(answer: Answer): ByteArray = gson.toJson(linkedMapOf(
        "success" to answer.success,
        "code" to answer.code,
        "message" to answer.message,
        "result" to answer.result
    )).toByteArray()

    private fun send(exchange: HttpExchange, status: Int, contentType: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        // -1: no body; 0 would mean a chunked one.
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun parse(exchange: HttpExchange, apiPath: String): Request {
        val body = exchange.requestBody.readBytes()
        val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val fields = HashMap<String, String>()
        val files = HashMap<String, Upload>()
        var json: JsonObject? = null
        when {
            contentType.startsWith("application/x-www-form-urlencoded") -> fields.putAll(decodePairs(String(body, Charsets.UTF_8)))
            contentType.startsWith("multipart/form-data") ->
                parseMultipart(body, contentType.substringAfter("boundary=").trim('"'), fields, files)
            contentType.startsWith("application/json") -> json = JsonParser().parse(String(body, Charsets.UTF_8)).asJsonObject
        }
        return Request(
            exchange.requestMethod,
            apiPath.split('/').filter { it != "" },
            decodePairs(exchange.requestURI.rawQuery ?: ""),
            fields,
            files,
            json,
            exchange.requestHeaders.getFirst("Authorization")
        )
    }

    private fun decodePairs(text: String): Map<String, String> =
        text.split('&').filter { it != "" }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun parseMultipart(body: ByteArray, boundary: String, fields: MutableMap<String, String>, files: MutableMap<String, Upload>) {
        val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            val partStart = start + delimiter.size
            val next = indexOf(body, delimiter, partStart)
            if (next < 0) break
            // Each part sits between "<delimiter>\r\n" and "\r\n<next delimiter>".
            val part = body.copyOfRange(partStart + 2, next - 2)
            val headerEnd = indexOf(part, "\r\n\r\n".toByteArray(Charsets.ISO_8859_1), 0)
            val headers = String(part, 0, headerEnd, Charsets.UTF_8)
            val content = part.copyOfRange(headerEnd + 4, part.size)
            val name = Regex("""[;\s]name="([^"]*)"""").find(headers)?.groupValues?.get(1) ?: ""
            val fileName = Regex("""filename="([^"]*)"""").find(headers)?.groupValues?.get(1)
            if (fileName != null) files[name] = Upload(fileName, content) else fields[name] = String(content, Charsets.UTF_8)
            start = next
        }
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    private fun route(store: Store, request: Request): Answer? {
        val name = request.segments.firstOrNull() ?: return null
        return when ("${request.method} $name") {
            "POST fb_login" -> store.fbLogin(request)
            "GET status" -> store.status(request)
            "GET user_info" -> store.userInfo(request)
            "GET suspend" -> store.suspension(request)
            "POST send_appeal" -> store.sendAppeal(request)
            "GET unsubscribe" -> store.unsubscribeReasons(request)
            "POST unsubscribe" -> store.unsubscribe(request)
            "POST change_profile_photo" -> store.changeProfilePhoto(request)
            "POST upload_photo" -> store.uploadPhoto(request)
            "POST remove_photo" -> store.removePhoto(request)
            "POST update_profile" -> store.updateProfile(request)
            "GET user_detail" -> store.userDetail(request)
            "GET get_hobbies" -> store.hobbies(request)
            "GET yourlike" -> store.likeCount(request)
            "GET recommend_user_home" -> store.recommend(request)
            "GET match" -> store.match(request)
            "GET popular.usersFemale" -> store.popular("female")
            "GET popular.usersMale" -> store.popular("male")
            "GET user_like" -> store.userLike(request)
            "GET restore_user_sorry" -> store.restoreSorry(request)
            "GET check_like_message" -> store.checkLikeMessage(request)
            "POST like_message" -> store.likeMessage(request)
            "GET get_list_likes" -> store.listLikes(request)
            "GET get_all_list_likes" -> store.allListLikes(request)
            "POST block_user" -> store.blockUser(request)
            "POST unblock_user" -> store.unblockUser(request)
            "GET block_user_list" -> store.blockList(request)
            "POST send_mail" -> store.sendMail(request)
            "POST mail_notification" -> store.mailNotification(request)
            "POST chat_photo" -> store.chatPhoto(request)
            "GET sticker" -> store.stickers(request)
            "POST ng_word" -> store.reportNgWord(request)
            "GET all_locations" -> ok(store.catalogue["locations"])
            "GET user_tip" -> ok(store.catalogue["tips"])
            "GET search_filter" -> ok(store.searchFilter())
            "GET banner_pickup" -> ok(store.catalogue["banners"])
            "GET help_center" -> ok(store.catalogue["help_center"])
            "GET privacy" -> ok(store.catalogue["privacy"])
            "GET company_profile" -> ok(store.catalogue["company_profile"])
            "GET contact_us" -> ok(store.catalogue["contact_us"])
            "GET ng_word" -> ok(store.catalogue["ng_words"])
            "GET get_block_report" -> ok(store.catalogue["block_reasons"])
            else -> null
        }
    }
}
