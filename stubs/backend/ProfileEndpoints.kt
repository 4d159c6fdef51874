// Stand-in for the app's REST backend (not reachable here), in-memory, on loopback: profiles,
// photos, hobbies, categories and the user detail.
package backend

import com.google.gson.JsonObject
import java.util.UUID

internal const val STATUS = 1
internal const val ALCOHOL = 2
internal const val SMOKING = 3
internal const val LIVING = 4

/** Keeps an upload; the path is what the app puts after Constant.BASE_URL. */
internal fun Store.storeFile(upload: Upload): String {
    val path = "uploads/${UUID.randomUUID().toString().replace("-", "")}.${upload.fileName.substringAfterLast('.', "jpg")}"
    files[path] = upload.bytes
    return path
}

/** Adds the uploaded photo first among the user's photos and makes it the profile picture. */
internal fun Store.changeProfilePhoto(request: Request): Answer {
    val user = user(request.fields["uid"]) ?: return refused(404, "No such user")
    val upload = request.files["file"] ?: return refused(400, "No file")
    val photo = addPhoto(user, storeFile(upload))
    user.photos.remove(photo)
    user.photos.add(0, photo)
    user.profilePicture = photo.path
    return ok(photo.path)
}

internal fun Store.uploadPhoto(request: Request): Answer {
    val user = user(request.fields["uid"]) ?: return refused(404, "No such user")
    val upload = request.files["file"] ?: return refused(400, "No file")
    return ok(addPhoto(user, storeFile(upload)).path)
}

/** The last photo stays (PhotoSlideActivity: "Only 1 picture. You cannot delete."). */
internal fun Store.removePhoto(request: Request): Answer {
    val id = request.fields["id"]?.toIntOrNull()
    val user = users.values.firstOrNull { user -> user.photos.any { it.id == id } } ?: return refused(404, "No such photo")
    if (user.photos.size == 1) return refused(409, "Only 1 picture. You cannot delete.")
    val photo = user.photos.first { it.id == id }
    user.photos.remove(photo)
    files.remove(photo.path)
    if (user.profilePicture == photo.path) user.profilePicture = user.photos[0].path
    return ok("removed")
}

/**
 * Form types: 1 name, dob and gender (dob and gender can each be changed once), 2 about me, 3 the
 * user's own hobby, 4 location, 5 weight, 6 height, 7 mail, 8 a category's option, 9 work. A JSON
 * body (the app's Hobbies) sets the user's hobbies.
 */
internal fun Store.updateProfile(request: Request): Answer {
    request.json?.let { return updateHobbies(it) }
    val fields = request.fields
    val user = user(fields["id"]) ?: return refused(404, "No such user")
    when (fields["type"]) {
        "1" -> {
            val name = fields["name"] ?: ""
            val dob = fields["dob"] ?: ""
            val gender = fields["gender"] ?: ""
            if (name.isBlank()) return refused(400, "The name is required")
            if (dob != "" && !isDate(dob)) return refused(400, "The birthday must be yyyy-MM-dd")
            if (gender != "" && gender != "male" && gender != "female") return refused(400, "Gender must be male or female")
            val dobChanged = dob != "" && dob != user.dob
            val genderChanged = gender != "" && gender != user.gender
            if (dobChanged && user.dobEdited) return refused(409, "The birthday can be changed only once")
            if (genderChanged && user.genderEdited) return refused(409, "The gender can be changed only once")
            user.name = name
            if (dobChanged) {
                if (user.dob != "") user.dobEdited = true
                user.dob = dob
            }
            if (genderChanged) {
                if (user.gender != "") user.genderEdited = true
                user.gender = gender
            }
        }
        "2" -> user.aboutMe = fields["about_me"] ?: ""
        "3" -> {
            val name = fields["name"]?.trim() ?: ""
            if (name == "") return refused(400, "The hobby name is required")
            val hobby = user.personalHobby?.copy(name = name) ?: Hobby(nextHobbyId++, name)
            user.personalHobby = hobby
            user.hobbyIds.add(hobby.id)
        }
        "4" -> {
            val locationId = fields["location_id"]?.toIntOrNull()
            if (locationId !in catalogue.locations) return refused(400, "No such location")
            user.locationId = locationId!!
        }
        "5" -> user.weight = fields["weight"]?.toDoubleOrNull() ?: return refused(400, "The weight must be a number")
        "6" -> user.height = fields["height"]?.toDoubleOrNull() ?: return refused(400, "The height must be a number")
        "7" -> user.mail = fields["mail"]?.takeIf { it.isNotBlank() } ?: return refused(400, "The mail is required")
        "8" -> {
            val category = catalogue.category(fields["parent_id"]?.toIntOrNull() ?: 0) ?: return refused(400, "No such category")
            val child = category.children.firstOrNull { "${it.id}" == fields["value_id"] }
                ?: return refused(400, "No such option of ${category.name}")
            user.categories[category.id] = child.id
        }
        "9" -> {
            user.jobTitle = fields["job_title"] ?: ""
            user.companyName = fields["company_name"] ?: ""
            user.schoolName = fields["school_name"] ?: ""
        }
        else -> return refused(400, "Unknown update type")
    }
    user.updatedAt = timestamp()
    return ok("updated")
}

/**
 * The user's hobbies become those of hobbiesId ("1,2" or "1|2"), or else those named in hobbies
 * (names, or ids as text); "No answer" and unknown entries pick nothing.
 */
private fun Store.updateHobbies(body: JsonObject): Answer {
    val user = users[body["id"]?.takeIf { !it.isJsonNull }?.asInt] ?: return refused(404, "No such user")
    val ids = body["hobbiesId"]?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        .split(',', '|').mapNotNull { it.trim().toIntOrNull() }
    val entries = body["hobbies"]?.takeIf { !it.isJsonNull }?.asJsonArray?.map { it.asString.trim() }.orEmpty()
    val chosen = if (ids.isNotEmpty()) {
        ids.filter { hobbyName(user, it) != null }
    } else {
        entries.mapNotNull { entry ->
            entry.toIntOrNull()?.takeIf { hobbyName(user, it) != null }
                ?: catalogue.hobbies.entries.firstOrNull { it.value.equals(entry, true) }?.key
                ?: user.personalHobby?.takeIf { it.name.equals(entry, true) }?.id
        }
    }
    user.hobbyIds.clear()
    user.hobbyIds.addAll(chosen)
    user.updatedAt = timestamp()
    return ok("updated")
}

internal fun hobbyJson(id: Int, name: String, personal: Boolean, selected: Boolean) = mapOf(
    "id" to id,
    "name" to name,
    "isPersonal" to personal,
    "isSelected" to selected,
    "status" to if (personal) "1" else "0"
)

/** Catalogue hobbies, then the user's own one (status "1"), each with isSelected for that user. */
internal fun Store.hobbies(request: Request): Answer {
    val user = request.query["uid"]?.let { user(it) ?: return refused(404, "No such user") }
    val list = catalogue.hobbies.map { (id, name) -> hobbyJson(id, name, false, user?.hobbyIds?.contains(id) == true) }
    val own = user?.personalHobby?.let { listOf(hobbyJson(it.id, it.name, true, it.id in user.hobbyIds)) }.orEmpty()
    return ok(list + own)
}

internal fun categoryJson(category: CatalogueCategory, childs: List<CatalogueChild>) = mapOf(
    "id" to category.id,
    "name" to category.name,
    "kh_name" to category.kh_name,
    "childs" to childs.map { mapOf("id" to it.id, "name" to it.name, "kh_name" to it.kh_name) }
)

/** UserMatching: user as seen by viewer, distance in km. */
internal fun Store.userMatching(user: User, viewer: User, distance: Double) = mapOf(
    "id" to "${user.id}",
    "fb_id" to user.firebaseUid,
    "profile_picture" to user.profilePicture,
    "gender" to user.gender,
    "user_name" to user.name,
    "dob" to user.dob,
    "about_me" to user.aboutMe,
    "mlat" to user.mlat,
    "mlong" to user.mlong,
    "weight" to user.weight,
    "height" to user.height,
    "job" to user.jobTitle,
    "created_at" to user.createdAt,
    "updated_at" to user.updatedAt,
    "online" to tokens.containsValue(user.id),
    "mail" to user.mail,
    "distance" to distance,
    "photos" to user.photos.map {
        mapOf("id" to it.id, "users_id" to it.userId, "photo" to it.path, "created_at" to it.createdAt, "updated_at" to it.createdAt)
    },
    "age" to age(user),
    "LocationName" to locationName(user),
    "has_hobbies" to user.hobbyIds.mapNotNull { id ->
        hobbyName(user, id)?.let { hobbyJson(id, it, id == user.personalHobby?.id, true) }
    },
    // Every category, with the user's option as its only child when one is chosen.
    "category" to catalogue.categories.map { category ->
        categoryJson(category, category.children.filter { it.id == user.categories[category.id] })
    },
    "user_match" to if (loves(viewer.id, user.id) && loves(user.id, viewer.id)) 1 else 0,
    "hasLike" to if (loves(viewer.id, user.id)) 1 else 0,
    "work" to mapOf("uid" to "${user.id}", "job_title" to user.jobTitle, "company_name" to user.companyName, "school_name" to user.schoolName),
    "dob_edit" to if (user.dobEdited) "1" else "0",
    "location_id" to "${user.locationId}",
    "gender_edit" to if (user.genderEdited) "1" else "0",
    "like_message" to if (likeMessages.any { it.from == viewer.id && it.to == user.id }) 1 else 0
)

/**
 * user_detail/{id}/{uid}: user id as seen by viewer uid. With cat_id: that category's options for
 * the user id.
 */
internal fun Store.userDetail(request: Request): Answer {
    request.query["cat_id"]?.let { catId ->
        user(request.segments.getOrNull(1)) ?: return refused(404, "No such user")
        val category = catalogue.category(catId.toIntOrNull() ?: 0) ?: return refused(404, "No such category")
        return ok(category.children.map { mapOf("id" to it.id, "name" to it.name, "kh_name" to it.kh_name, "childs" to emptyList<Any>()) })
    }
    val user = user(request.segments.getOrNull(1)) ?: return refused(404, "No such user")
    val viewer = user(request.segments.getOrNull(2)) ?: return refused(404, "No such viewer")
    return ok(userMatching(user, viewer, distanceKm(viewer.mlat, viewer.mlong, user.mlat, user.mlong)))
}

internal fun Store.searchFilter(): Map<String, Any> {
    fun filter(id: Int): Map<String, Any> {
        val category = catalogue.category(id)!!
        return mapOf(
            "id" to category.id,
            "name" to category.name,
            "children" to category.children.map { mapOf("id" to it.id, "name" to it.name, "kh_name" to it.kh_name) }
        )
    }
    return mapOf("Smoking" to filter(SMOKING), "Alcoho" to filter(ALCOHOL))
}
