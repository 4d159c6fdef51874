// Stand-in for the app's REST backend (not reachable here), in-memory, on loopback: sign-in, account
// status, appeals and unsubscribing.
package backend

import com.google.firebase.auth.FirebaseAuth
import java.time.LocalDate

/** Categories the first-time wizard asks (UpdateHobbyActivity, then UpdateCategoryActivity). */
internal val WIZARD_CATEGORIES = listOf(ALCOHOL, SMOKING, LIVING)

/** Reason id the unsubscribe screen adds itself ("other", with a typed reason). */
private const val OTHER_REASON = 9999

internal fun isDate(text: String): Boolean = try {
    LocalDate.parse(text)
    true
} catch (e: Exception) {
    false
}

/**
 * Finds or creates the user of the Firebase id token. Gender and birthday ("yyyy-MM-dd", as
 * ConfirmEmailActivity sends them) are taken when the user has none yet; until both are known the
 * answer is code 4004, which sends the app to ConfirmEmailActivity. A phone login (isphone=1) keeps
 * the number sent.
 */
internal fun Store.fbLogin(request: Request): Answer {
    val fields = request.fields
    val firebaseUser = FirebaseAuth.verifyIdToken(fields["idToken"] ?: "")
        ?: return refused(401, "The id token is not valid")
    val gender = fields["gender"] ?: ""
    val birthday = fields["birthday"] ?: ""
    if (gender != "" && gender != "male" && gender != "female") return refused(400, "Gender must be male or female")
    if (birthday != "" && !isDate(birthday)) return refused(400, "The birthday must be yyyy-MM-dd")

    val user = users.values.firstOrNull { it.firebaseUid == firebaseUser.uid } ?: newUser(firebaseUser.uid)
    if (fields["isphone"] == "1") user.phone = fields["phone"]?.takeIf { it != "" } ?: firebaseUser.phoneNumber ?: user.phone
    fields["mail"]?.takeIf { it != "" }?.let { user.mail = it }
    fields["mlat"]?.toDoubleOrNull()?.let { user.mlat = it }
    fields["mlong"]?.toDoubleOrNull()?.let { user.mlong = it }
    if (user.gender == "") user.gender = gender
    if (user.dob == "") user.dob = birthday
    if (!signedUp(user)) return Answer(false, 4004, "Sign-up details needed: gender and birthday", null)

    return ok(mapOf("user" to loginUser(user), "token" to issueToken(user)))
}

internal fun Store.loginUser(user: User) = mapOf(
    "id" to "${user.id}",
    "user_name" to user.name,
    "gender" to user.gender,
    "profile_picture" to user.profilePicture,
    "dob" to user.dob,
    "age" to "${age(user)}",
    "mlat" to "${user.mlat}",
    "mlong" to "${user.mlong}"
)

/** Codes MainActivity acts on: 2000 active, 4000 suspended, 4001 in review. */
internal fun Store.status(request: Request): Answer {
    val user = tokenUser(request.authorization) ?: return refused(401, "Unknown token")
    return when (user.status) {
        AccountStatus.NORMAL -> ok("normal", 2000, "Active")
        AccountStatus.SUSPENDED -> ok("suspended", 4000, "Suspended")
        AccountStatus.IN_REVIEW -> ok("in_review", 4001, "In review")
    }
}

/**
 * success when the first-time wizard's required steps are done (height and weight can be skipped);
 * else the result lists what is missing and MainActivity offers the wizard again.
 */
internal fun Store.userInfo(request: Request): Answer {
    val user = tokenUser(request.authorization) ?: return refused(401, "Unknown token")
    val missing = ArrayList<String>()
    if (user.profilePicture == "") missing.add("photo")
    if (user.name == "") missing.add("name")
    if (user.aboutMe == "") missing.add("about_me")
    if (user.locationId == 0) missing.add("location")
    if (user.hobbyIds.isEmpty()) missing.add("hobbies")
    if (!user.categories.keys.containsAll(WIZARD_CATEGORIES)) missing.add("categories")
    if (user.jobTitle == "" || user.companyName == "" || user.schoolName == "") missing.add("work")
    if (missing.isEmpty()) return ok("complete")
    return Answer(false, 422, "The profile is incomplete: ${missing.joinToString(", ")}", missing.joinToString(","))
}

internal fun Store.suspension(request: Request): Answer {
    val user = tokenUser(request.authorization) ?: return refused(401, "Unknown token")
    if (user.status != AccountStatus.SUSPENDED) return refused(409, "The account is not suspended")
    val reason = catalogue.suspensionReasons.firstOrNull { it.id == user.suspensionReasonId }
    return ok(mapOf(
        "reason" to (reason?.reason ?: "Your account is suspended."),
        "resolve" to (reason?.resolve ?: emptyList())
    ))
}

/**
 * A suspended user's appeal. AppealActivity sends a subject and message; EditProfileActivity sends
 * both empty after the user fixed the profile. Either puts the account in review (code 4001).
 */
internal fun Store.sendAppeal(request: Request): Answer {
    val user = tokenUser(request.authorization) ?: return refused(401, "Unknown token")
    if (user.status != AccountStatus.SUSPENDED) return refused(409, "Only a suspended account can appeal")
    appeals.add(Appeal(user.id, request.fields["subject"] ?: "", request.fields["message"] ?: "", System.currentTimeMillis()))
    user.status = AccountStatus.IN_REVIEW
    return ok("Your appeal was sent")
}

internal fun Store.unsubscribeReasons(request: Request): Answer {
    tokenUser(request.authorization) ?: return refused(401, "Unknown token")
    return ok(catalogue["unsubscribe_reasons"])
}

/** Deletes the account; a later fb_login of the same Firebase user starts over. */
internal fun Store.unsubscribe(request: Request): Answer {
    val user = tokenUser(request.authorization) ?: return refused(401, "Unknown token")
    val reasonId = request.fields["unsid"]?.toIntOrNull()
    val reason = request.fields["reason"] ?: ""
    val listed = catalogue["unsubscribe_reasons"].asJsonArray.any { it.asJsonObject["id"].asInt == reasonId }
    if (!listed && !(reasonId == OTHER_REASON && reason.isNotBlank())) return refused(400, "Choose a reason")
    unsubscriptions.add(Unsubscription(user.id, reasonId!!, reason))

    val id = user.id
    for (like in likes.values.filter { it.from == id || it.to == id }) {
        request.after.add { ChatLinks.unlink("${like.from}", "${like.to}") }
    }
    request.after.add { ChatLinks.removeUser("$id") }
    likes.keys.removeAll { it.first == id || it.second == id }
    likeMessages.removeAll { it.from == id || it.to == id }
    blocks.removeAll { it.userId == id || it.blockedId == id }
    tokens.values.removeAll { it == id }
    for (photo in user.photos) files.remove(photo.path)
    users.remove(id)
    return ok("The account was deleted")
}
