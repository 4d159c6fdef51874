package com.talnorel.beloveproject.chatutil

import com.google.firebase.firestore.ListenerRegistration

/**
 * BlockAndBlockedListener holds the listener registrations for the user's block and blocked collections
 */
data class BlockAndBlockedListener(val blockListener: ListenerRegistration, val blockedListener: ListenerRegistration)
