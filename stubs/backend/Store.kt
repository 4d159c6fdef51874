// Stand-in for the app's REST backend (not reachable here), in-memory, on loopback: its records and
// the catalogue (backend/catalogue.json). Everything here is guarded by Backend's lock.
package backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.Period
import java.util.Date
import java.util.Locale

enum class AccountStatus { NORMAL, SUSPENDED, IN_REVIEW }

/** A user record. Read it while the app is idle; the backend changes it under its lock. */
class User(val id: Int, var firebaseUid: String) {
    var phone = ""
    var name = ""
    /** "male" or "female"; "" until sign-up. */
    var gender = ""
    /** "yyyy-MM-dd"; "" until sign-up. */
    var dob = ""
    var mail = ""
    var aboutMe = ""
    var mlat = 0.0
    var mlong = 0.0
    var weight = 0.0
    var height = 0.0
    var locationId = 0
    var profilePicture = ""
    val photos = ArrayList<Photo>()
    /** Catalogue hobby ids and the id of the user's own hobby, when picked. */
    val hobbyIds = LinkedHashSet<Int>()
    /** The user's own hobby (update_profile type 3); null when none. */
    var personalHobby: Hobby? = null
    /** Category id to the chosen child id. */
    val categories = LinkedHashMap<Int, Int>()
    var jobTitle = ""
    var companyName = ""
    var schoolName = ""
    var dobEdited = false
    var genderEdited = false
    var status = AccountStatus.NORMAL
    var suspensionReasonId = 0
    /** mail_notification type to value (0 or 1). */
    val mailNotifications = HashMap<Int, Int>()
    val createdAt: String = timestamp()
    var updatedAt: String = createdAt
}

data class Photo(val id: Int, val userId: Int, val path: String, val createdAt: String)

data class Hobby(val id: Int, val name: String)

/** type 1 = love, 2 = sorry; the latest judgement of from on to. */
data class Like(val from: Int, val to: Int, val type: Int, val time: Long)

data class LikeMessage(val from: Int, val to: Int, val message: String, val time: Long)

data class Block(val userId: Int, val blockedId: Int, val reportId: Int, val time: Long)

data class Appeal(val userId: Int, val subject: String, val message: String, val time: Long)

data class SentMail(val mail: String, val subject: String, val body: String, val userId: Int)

data class NgWordReport(val userId: Int, val ngWordIds: List<Int>)

data class Unsubscription(val userId: Int, val reasonId: Int, val reason: String)

internal class CatalogueCategory(val id: Int, val name: String, val kh_name: String, val children: List<CatalogueChild>)

internal class CatalogueChild(val id: Int, val name: String, val kh_name: String)

internal class SuspensionReason(val id: Int, val reason: String, val resolve: List<String>)

internal class Catalogue(val json: JsonObject) {
    val locations: Map<Int, String> = json.getAsJsonArray("locations").associate {
        it.asJsonObject["id"].asInt to it.asJsonObject["name"].asString
    }
    val hobbies: Map<Int, String> = json.getAsJsonArray("hobbies").associate {
        it.asJsonObject["id"].asInt to it.asJsonObject["name"].asString
    }
    val categories: List<CatalogueCategory> = Gson().fromJson(json["categories"], Array<CatalogueCategory>::class.java).toList()
    val suspensionReasons: List<SuspensionReason> =
        Gson().fromJson(json["suspension_reasons"], Array<SuspensionReason>::class.java).toList()

    operator fun get(name: String): JsonElement = json[name]

    fun category(id: Int): CatalogueCategory? = categories.firstOrNull { it.id == id }

    companion object {
        fun load(): Catalogue {
            val stream = Catalogue::class.java.classLoader.getResourceAsStream("backend/catalogue.json")
                ?: throw IllegalStateException("backend/catalogue.json is not on the class path")
            return Catalogue(JsonParser().parse(stream.reader(Charsets.UTF_8).use { it.readText() }).asJsonObject)
        }
    }
}

internal class Store(val catalogue: Catalogue) {
    val users = LinkedHashMap<Int, User>()
    val tokens = HashMap<String, Int>()
    val likes = LinkedHashMap<Pair<Int, Int>, Like>()
    val likeMessages = ArrayList<LikeMessage>()
    val blocks = ArrayList<Block>()
    val appeals = ArrayList<Appeal>()
    val sentMails = ArrayList<SentMail>()
    val ngWordReports = ArrayList<NgWordReport>()
    val unsubscriptions = ArrayList<Unsubscription>()
    /** When each user last asked match for page 1. */
    val matchStarts = HashMap<Int, Long>()
    /** Stored uploads by path ("uploads/<name>"). */
    val files = HashMap<String, ByteArray>()
    var nextUserId = 1
    var nextPhotoId = 1
    var nextHobbyId = 1000

    fun newUser(firebaseUid: String): User {
        val user = User(nextUserId++, firebaseUid)
        users[user.id] = user
        return user
    }

    /** The user of a "Bearer <token>" header, or null. */
    fun tokenUser(authorization: String?): User? =
        authorization?.removePrefix("Bearer ")?.let { tokens[it] }?.let { users[it] }

    fun user(id: String?): User? = id?.trim()?.toIntOrNull()?.let { users[it] }

    fun issueToken(user: User): String {
        val token = java.util.UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user.id
        return token
    }

    fun addPhoto(user: User, path: String): Photo {
        val photo = Photo(nextPhotoId++, user.id, path, timestamp())
        user.photos.add(photo)
        if (user.profilePicture == "") user.profilePicture = path
        return photo
    }

    fun loves(from: Int, to: Int): Boolean = likes[from to to]?.type == 1

    fun blockedEitherWay(a: Int, b: Int): Boolean =
        blocks.any { (it.userId == a && it.blockedId == b) || (it.userId == b && it.blockedId == a) }

    fun signedUp(user: User): Boolean = user.gender != "" && user.dob != ""

    fun age(user: User): Int =
        if (user.dob == "") 0 else Period.between(LocalDate.parse(user.dob), LocalDate.now()).years

    fun locationName(user: User): String = catalogue.locations[user.locationId] ?: ""

    /** Catalogue hobbies and the user's own one, by id. */
    fun hobbyName(user: User, id: Int): String? =
        catalogue.hobbies[id] ?: user.personalHobby?.takeIf { it.id == id }?.name
}

internal fun timestamp(time: Date = Date()): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time)

/** Great-circle distance in km, to one decimal. */
internal fun distanceKm(lat1: Double, long1: Double, lat2: Double, long2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLong = Math.toRadians(long2 - long1)
    val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLong / 2) * Math.sin(dLong / 2)
    return Math.round(6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 10) / 10.0
}
