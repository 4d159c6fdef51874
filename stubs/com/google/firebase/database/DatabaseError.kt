// Stand-in for the Firebase Realtime Database's DatabaseError (not served here). The in-memory
// database has no access rules and no network, so no call ever reports one.
package com.google.firebase.database

/**
 * This stub holds only a message. The real class also has a code, details and toException.
 */
class DatabaseError internal constructor(val message: String)
