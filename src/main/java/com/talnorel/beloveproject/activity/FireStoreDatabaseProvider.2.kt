package com.talnorel.beloveproject.activity

import com.google.firebase.firestore.FirebaseFirestore

@Suppress("SpellCheckingInspection")
private object FireStoreDatabaseProvider : Function0<FirebaseFirestore> {
    /**
     * Every call returns the same default Firestore instance from the library.
     */
    override fun invoke(): FirebaseFirestore = FirebaseFirestore.getInstance()
}
