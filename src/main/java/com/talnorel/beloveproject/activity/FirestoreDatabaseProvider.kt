/*
 * Supplies the shared FirebaseFirestore instance whenever it is invoked.
 */
package com.talnorel.beloveproject.activity

import com.google.firebase.firestore.FirebaseFirestore

private object FirestoreDatabaseProvider : () -> FirebaseFirestore { override fun invoke(): FirebaseFirestore = FirebaseFirestore.getInstance() }
