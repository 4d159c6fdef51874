// Stand-in for the app's REST backend (not reachable here), in-memory, on loopback: mail, settings
// and chat extras (the plain catalogue answers are routed in Backend).
package backend

internal fun Store.sendMail(request: Request): Answer {
    val fields = request.fields
    val user = user(fields["user_id"]) ?: return refused(404, "No such user")
    val subject = fields["subject"] ?: ""
    val body = fields["body"] ?: ""
    if (subject.isBlank() || body.isBlank()) return refused(400, "The subject and the message are required")
    sentMails.add(SentMail(fields["mail"] ?: "", subject, body, user.id))
    return ok("sent")
}

/** Stores value (0 or 1) for the user's notification type (MessageSetUpActivity: 2 likes, 3 messages). */
internal fun Store.mailNotification(request: Request): Answer {
    val user = user(request.segments.getOrNull(1)) ?: return refused(404, "No such user")
    val type = request.fields["type"]?.toIntOrNull() ?: return refused(400, "The type is required")
    val value = request.fields["value"]?.toIntOrNull()
    if (value != 0 && value != 1) return refused(400, "The value must be 0 or 1")
    user.mailNotifications[type] = value
    return ok("saved")
}

internal fun Store.chatPhoto(request: Request): Answer {
    val upload = request.files["file"] ?: return refused(400, "No file")
    return ok(storeFile(upload))
}

internal fun Store.stickers(request: Request): Answer {
    tokenUser(request.authorization) ?: return refused(401, "Unknown token")
    return ok(catalogue["sticker_groups"])
}

/** ngid is the list of NG word ids the chat screen caught, in List.toString form ("[3, 7]"). */
internal fun Store.reportNgWord(request: Request): Answer {
    val user = tokenUser(request.authorization) ?: return refused(401, "Unknown token")
    val known = catalogue["ng_words"].asJsonArray.map { it.asJsonObject["id"].asInt }
    val ids = Regex("\\d+").findAll(request.fields["ngid"] ?: "").map { it.value.toInt() }.filter { it in known }.toList()
    if (ids.isEmpty()) return refused(400, "No such NG word")
    ngWordReports.add(NgWordReport(user.id, ids))
    return ok("reported")
}
