/*
 * Extension helpers on AppTest and one builder of backend users. logInMan puts the signed-in man
 * exactly at the GPS fix that cleanState installs. woman places matches by latitude from that same
 * point: woman(name) sits on it, while a lat of 11.60 puts her about 4.8 km north. databaseValue
 * and openProfile both block on waitFor until the data or the screen is there.
 */
package com.talnorel.beloveproject

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import backend.Backend
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.util.SharePreference
import org.robolectric.Robolectric

// Setup shared by the matching, detail, like-message and block tests.

/** A signed-up man near the GPS fix, logged in as the login screens leave him: stored token user, chat user, location. */
fun AppTest.logInMan(): backend.User {
    val me = Backend.addUser("Dara", "male", "1995-05-01", mlat = 11.5564, mlong = 104.9282)
    // logIn leaves Singleton untouched, so the in-memory login the screens read is set here as
    // well.
    Singleton.loginUser = logIn(me)
    Singleton.latitude = "11.5564"
    Singleton.longtitude = "104.9282"
    SharePreference.setStatusUserTip(true, app)
    return me
}

/** A woman with two photos, a hobby and a category, lat degrees north (nearer first in discovery). */
fun woman(name: String, lat: Double = 11.5564): backend.User = Backend.addUser(
    name, "female", "1998-03-02", photos = listOf("uploads/$name-1.jpg", "uploads/$name-2.jpg"),
    hobbies = listOf(1), categories = mapOf(1 to 11), mlat = lat, mlong = 104.9282, aboutMe = "About $name"
)

/** The Realtime Database value at path, as the app would read it once. */
fun AppTest.databaseValue(path: String): Any? {
    var value: Any? = null
    var read = false
    FirebaseDatabase.getInstance().reference.child(path).addListenerForSingleValueEvent(object : ValueEventListener {
        // Only a successful read sets read. A cancelled read leaves waitFor to time out after ten
        // seconds.
        override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value; read = true }
        override fun onCancelled(error: DatabaseError) {}
    })
    waitFor("the database") { read }
    return value
}

/** Starts a profile screen on the user, as the lists do, and waits for the name to show. */
fun <T : Activity> AppTest.openProfile(screen: Class<T>, user: backend.User, extra: Pair<String, String>? = null): T {
    // The id is put in as a String extra, not a number.
    val intent = Intent(app, screen).putExtra("userId", "${user.id}")
    extra?.let { intent.putExtra(it.first, it.second) }
    val activity = Robolectric.buildActivity(screen, intent).setup().get()
    // For a user named X, this waits until the text starts with "X, ", which happens once the
    // profile has loaded.
    waitFor("the profile") { activity.findViewById<TextView>(R.id.txtName_in_matching_detail).text.startsWith("${user.name}, ") }
    return activity
}
