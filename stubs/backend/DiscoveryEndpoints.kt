// Stand-in for the app's REST backend (not reachable here), in-memory, on loopback: discovery,
// loves and sorries, like messages, like lists and blocks.
package backend

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

private const val RECOMMEND_PAGE_SIZE = 30
private const val MATCH_PAGE_SIZE = 20
private const val LIKES_PREVIEW_SIZE = 5
private const val LIKES_PAGE_SIZE = 20
private const val POPULAR_SIZE = 10
internal const val LIKE_MESSAGES_PER_DAY = 3
private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

/** Loves and sorry codes the screens act on. */
internal const val CODE_UNFRIEND = 85524
internal const val CODE_LOVED = 85525
internal const val CODE_MATCHED = 85526

private fun <T> List<T>.page(page: Int, size: Int): List<T> = drop((page - 1).coerceAtLeast(0) * size).take(size)

/**
 * Signed-up, active users of the other gender, not blocked either way, that pass the filters:
 * age1..age2, the option ids of smoking, alcoho, status and living ("", "0" or "null" for any), and
 * hobbies (ids joined with "," or "|"; any one of them). Nearest first.
 */
private fun Store.discover(viewer: User, query: Map<String, String>): List<Pair<User, Double>> {
    val age1 = query["age1"]?.toIntOrNull()
    val age2 = query["age2"]?.toIntOrNull()
    val options = mapOf(SMOKING to "smoking", ALCOHOL to "alcoho", STATUS to "status", LIVING to "living")
        .mapNotNull { (category, parameter) -> query[parameter]?.toIntOrNull()?.takeIf { it > 0 }?.let { category to it } }
    val hobbies = query["hobbies"].orEmpty().split(',', '|').mapNotNull { it.trim().toIntOrNull() }.filter { it > 0 }
    val lat = query["lat"]?.toDoubleOrNull() ?: viewer.mlat
    val long = query["long"]?.toDoubleOrNull() ?: viewer.mlong
    return users.values.filter { user ->
        user.id != viewer.id && signedUp(user) && user.status == AccountStatus.NORMAL && user.gender != viewer.gender &&
            !blockedEitherWay(viewer.id, user.id) &&
            (age1 == null || age(user) >= age1) && (age2 == null || age(user) <= age2) &&
            options.all { (category, option) -> user.categories[category] == option } &&
            (hobbies.isEmpty() || hobbies.any { it in user.hobbyIds })
    }.map { it to distanceKm(lat, long, it.mlat, it.mlong) }
        .sortedWith(compareBy({ it.second }, { it.first.id }))
}

internal fun Store.recommend(request: Request): Answer {
    val viewer = user(request.query["uid"]) ?: return refused(404, "No such user")
    val page = request.query["page"]?.toIntOrNull() ?: 1
    return ok(discover(viewer, request.query).page(page, RECOMMEND_PAGE_SIZE).map { (user, distance) ->
        mapOf(
            "id" to "${user.id}",
            "user_name" to user.name,
            "profile_picture" to user.profilePicture,
            "mlat" to user.mlat,
            "mlong" to "${user.mlong}",
            "dob" to user.dob,
            "location_id" to "${user.locationId}",
            "distance" to "$distance",
            "age" to "${age(user)}",
            "LocationName" to locationName(user),
            "hasLike" to if (loves(viewer.id, user.id)) "1" else "0"
        )
    })
}

/**
 * Like recommend, without the users this user had loved or said sorry to when asking for page 1,
 * so the later pages of that stack keep their places while its cards are judged.
 */
internal fun Store.match(request: Request): Answer {
    val viewer = user(request.query["uid"]) ?: return refused(404, "No such user")
    val page = request.query["page"]?.toIntOrNull() ?: 1
    if (page == 1) matchStarts[viewer.id] = System.currentTimeMillis()
    val start = matchStarts[viewer.id] ?: Long.MAX_VALUE
    return ok(discover(viewer, request.query).filter { (user, _) -> (likes[viewer.id to user.id]?.time ?: Long.MAX_VALUE) >= start }
        .page(page, MATCH_PAGE_SIZE).map { (user, distance) -> userMatching(user, viewer, distance) })
}

private fun Store.lovesReceived(user: User): Int = likes.values.count { it.to == user.id && it.type == 1 }

/** The most loved active users of one gender. */
internal fun Store.popular(gender: String): Answer = ok(
    users.values.filter { it.gender == gender && signedUp(it) && it.status == AccountStatus.NORMAL }
        .sortedWith(compareBy({ -lovesReceived(it) }, { it.id }))
        .take(POPULAR_SIZE)
        .map { user ->
            mapOf(
                "id" to user.id,
                "user_name" to user.name,
                "profile_picture" to user.profilePicture,
                "mlat" to "${user.mlat}",
                "mlong" to "${user.mlong}",
                "dob" to user.dob,
                "location_id" to user.locationId,
                "distance" to "",
                "likes" to "${lovesReceived(user)}",
                "age" to "${age(user)}",
                "LocationName" to locationName(user),
                "gender" to user.gender
            )
        }
)

/** How many users love this user. */
internal fun Store.likeCount(request: Request): Answer {
    val user = user(request.segments.getOrNull(1)) ?: return refused(404, "No such user")
    return ok("${likes.values.count { it.to == user.id && it.type == 1 && !blockedEitherWay(it.from, user.id) }}")
}

/**
 * Records from's love (type 1) or sorry (2) on to; the answer code: a love is 85526 when both now
 * love each other (the match is written to Firebase), else 85525 (marked "friend" there); a sorry is
 * 85524 when either had loved the other (the app then unfriends; the links are undone here too),
 * else 200.
 */
internal fun Store.judge(from: User, to: User, type: Int, after: MutableList<() -> Unit>): Int {
    val now = System.currentTimeMillis()
    if (type == 1) {
        if (!loves(from.id, to.id)) likes[from.id to to.id] = Like(from.id, to.id, 1, now)
        if (!loves(to.id, from.id)) {
            // After a like message the entry holds that chat's key instead.
            if (likeMessages.none { it.from == from.id && it.to == to.id }) {
                after.add { ChatLinks.markLoved("${from.id}", "${to.id}") }
            }
            return CODE_LOVED
        }
        val theirs = likes.getValue(to.id to from.id)
        val first = if (theirs.time <= likes.getValue(from.id to to.id).time) to else from
        val firstProfile = chatProfile(first)
        val secondProfile = chatProfile(if (first === to) from else to)
        after.add { ChatLinks.link(firstProfile, secondProfile, true, "") }
        return CODE_MATCHED
    }
    val related = loves(from.id, to.id) || loves(to.id, from.id)
    likes[from.id to to.id] = Like(from.id, to.id, 2, now)
    if (!related) return 200
    after.add { ChatLinks.unlink("${from.id}", "${to.id}") }
    return CODE_UNFRIEND
}

/** user_like/{uid}/{like_id}?type=1 (love) or 2 (sorry). */
internal fun Store.userLike(request: Request): Answer {
    val user = user(request.segments.getOrNull(1)) ?: return refused(404, "No such user")
    val other = user(request.segments.getOrNull(2)) ?: return refused(404, "No such user to like")
    val type = request.query["type"] ?: return refused(400, "The type is required")
    if (user === other) return refused(400, "A user cannot like themselves")
    if (blockedEitherWay(user.id, other.id)) return refused(403, "Blocked")
    val code = judge(user, other, if (type == "1") 1 else 2, request.after)
    val message = when (code) {
        CODE_MATCHED -> "matched"
        CODE_LOVED -> "loved"
        CODE_UNFRIEND -> "unfriended"
        else -> "sorry"
    }
    return ok(message, code, message)
}

/** Forgets the sorry, so the user shows up in match again (MatchingFragment's return button). */
internal fun Store.restoreSorry(request: Request): Answer {
    val user = user(request.segments.getOrNull(1)) ?: return refused(404, "No such user")
    val other = user(request.segments.getOrNull(2)) ?: return refused(404, "No such user")
    if (likes[user.id to other.id]?.type != 2) return refused(404, "No sorry to restore")
    likes.remove(user.id to other.id)
    return ok("restored")
}

private fun Store.likeMessagesToday(user: User): Int {
    val today = LocalDate.now()
    return likeMessages.count {
        it.from == user.id && Instant.ofEpochMilli(it.time).atZone(ZoneId.systemDefault()).toLocalDate() == today
    }
}

/** A user may send LIKE_MESSAGES_PER_DAY like messages a day; the screens show the refusal's message. */
internal fun Store.checkLikeMessage(request: Request): Answer {
    val user = user(request.segments.getOrNull(1)) ?: return refused(404, "No such user")
    val left = LIKE_MESSAGES_PER_DAY - likeMessagesToday(user)
    if (left <= 0) return refused(429, "You can send $LIKE_MESSAGES_PER_DAY like messages a day. Try again tomorrow.")
    return ok("$left")
}

/**
 * A love with a message: counted as a love (answer codes as user_like), shown in the liked user's
 * like badge, and its chat made visible to them (or the match written, when mutual).
 */
internal fun Store.likeMessage(request: Request): Answer {
    val message = request.fields["message"] ?: ""
    val user = user(request.fields["uid"]) ?: return refused(404, "No such user")
    val other = user(request.fields["like_id"]) ?: return refused(404, "No such user to like")
    return sendLikeMessage(user, other, message, request.after)
}

internal fun Store.sendLikeMessage(user: User, other: User, message: String, after: MutableList<() -> Unit>): Answer {
    if (message.isBlank()) return refused(400, "The message is empty")
    if (user === other) return refused(400, "A user cannot like themselves")
    if (blockedEitherWay(user.id, other.id)) return refused(403, "Blocked")
    if (likeMessagesToday(user) >= LIKE_MESSAGES_PER_DAY) {
        return refused(429, "You can send $LIKE_MESSAGES_PER_DAY like messages a day. Try again tomorrow.")
    }
    likeMessages.add(LikeMessage(user.id, other.id, message, System.currentTimeMillis()))
    val code = judge(user, other, 1, after)
    if (code == CODE_LOVED) {
        val sender = chatProfile(user)
        val receiver = chatProfile(other)
        after.add { ChatLinks.link(sender, receiver, false, message) }
    }
    after.add { ChatLinks.markUnreadLike("${other.id}", "${user.id}") }
    return ok("sent", code)
}

private fun Store.likeRow(user: User, time: Long) = mapOf(
    "userID" to "${user.id}",
    "user_name" to user.name,
    "profile_picture" to user.profilePicture,
    "from_location" to locationName(user).takeIf { it != "" },
    "age" to "${age(user)}",
    "days" to "${(System.currentTimeMillis() - time) / DAY_MILLIS}"
)

/** Who loves this user (less those blocked either way and those this user said sorry to); newest first. */
private fun Store.likeYou(user: User) = likes.values
    .filter { it.to == user.id && it.type == 1 && likes[user.id to it.from]?.type != 2 && !blockedEitherWay(user.id, it.from) }
    .sortedByDescending { it.time }
    .map { likeRow(users.getValue(it.from), it.time) }

/** Whom this user loves (less those blocked either way); newest first. */
private fun Store.youLike(user: User) = likes.values
    .filter { it.from == user.id && it.type == 1 && !blockedEitherWay(user.id, it.to) }
    .sortedByDescending { it.time }
    .map { likeRow(users.getValue(it.to), it.time) }

/** The first LIKES_PREVIEW_SIZE of each list; get_all_list_likes pages through all. */
internal fun Store.listLikes(request: Request): Answer {
    val user = user(request.segments.getOrNull(1)) ?: return refused(404, "No such user")
    return ok(mapOf(
        "uid" to user.id,
        "user_name" to user.name,
        "LikeYou" to likeYou(user).take(LIKES_PREVIEW_SIZE),
        "YouLike" to youLike(user).take(LIKES_PREVIEW_SIZE)
    ))
}

/** type 0: who loves this user, 1: whom this user loves. */
internal fun Store.allListLikes(request: Request): Answer {
    val user = user(request.segments.getOrNull(1)) ?: return refused(404, "No such user")
    val page = request.query["page"]?.toIntOrNull() ?: 1
    return when (request.query["type"]) {
        "0" -> ok(likeYou(user).page(page, LIKES_PAGE_SIZE))
        "1" -> ok(youLike(user).page(page, LIKES_PAGE_SIZE))
        else -> refused(400, "The type must be 0 or 1")
    }
}

internal fun Store.blockUser(request: Request): Answer {
    val user = user(request.fields["uid"]) ?: return refused(404, "No such user")
    val other = user(request.fields["block_id"]) ?: return refused(404, "No such user to block")
    val reportId = request.fields["report_id"]?.toIntOrNull()
    if (catalogue["block_reasons"].asJsonArray.none { it.asJsonObject["id"].asInt == reportId }) return refused(400, "No such reason")
    if (user === other) return refused(400, "A user cannot block themselves")
    blocks.removeAll { it.userId == user.id && it.blockedId == other.id }
    blocks.add(Block(user.id, other.id, reportId!!, System.currentTimeMillis()))
    return ok("blocked")
}

internal fun Store.unblockUser(request: Request): Answer {
    val user = user(request.fields["uid"]) ?: return refused(404, "No such user")
    val other = user(request.fields["block_id"]) ?: return refused(404, "No such user")
    if (!blocks.removeAll { it.userId == user.id && it.blockedId == other.id }) return refused(404, "Not blocked")
    return ok("unblocked")
}

/** success=false when the user blocked nobody (BlockedUsersActivity then shows its empty view). */
internal fun Store.blockList(request: Request): Answer {
    val user = user(request.segments.getOrNull(1)) ?: return refused(404, "No such user")
    val rows = blocks.filter { it.userId == user.id }.mapNotNull { users[it.blockedId] }.map {
        mapOf("id" to "${it.id}", "name" to it.name, "photo" to it.profilePicture)
    }
    if (rows.isEmpty()) return Answer(false, 404, "No blocked users", rows)
    return ok(rows)
}
