/*
 * Parcelable, so it can be passed between screens in an Intent. The four strings are always
 * written and read in one fixed order.
 */
package com.talnorel.beloveproject.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A user as the detail, matched, block and chat screens hand it to each other.
 */
data class User(
    var userId: String,
    var userName: String,
    var userAge: String,
    var userPhoto: String
) : Parcelable {

    /**
     * Reads in the order writeToParcel wrote. If a null string is read here, the call throws.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(userName)
        parcel.writeString(userAge)
        parcel.writeString(userPhoto)
    }

    override fun describeContents(): Int = 0

    /**
     * Parcelable needs a static field named CREATOR, which this named companion provides.
     */
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User = User(parcel)
        override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
    }
}
