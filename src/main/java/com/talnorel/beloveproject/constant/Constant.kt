/*
 * Holds app-wide keys, codes and a few shared lists in a companion object, so callers read them as
 * Constant.NAME without creating an instance. The values fall into groups: preference and intent
 * keys, Firestore collection names, suspension status codes, chat message types, broadcast
 * actions, and Firebase path names built from a prefix. Members declared var have private setters,
 * so they can only be reassigned from inside this class.
 */
package com.talnorel.beloveproject.constant

import com.talnorel.beloveproject.model.FilterItem
import com.talnorel.beloveproject.model.ProfilePhoto

class Constant {

    companion object {
        var BASE_URL = "http://api-server.example/"
            private set
        /**
         * Built once from BASE_URL when the companion initializes by appending "api/"; it is not
         * recomputed if BASE_URL is reassigned later.
         */
        var baseAPIURL = "${BASE_URL}api/"
            private set
        const val ID_TOKEN = "id_token"
        const val U_ID = "u_id"
        const val TOKEN_USER = "token_user"
        const val VERIFICATION_ID = "verification_id"
        const val AUTH_TYPE = "auth_type"
        const val COLLECTION_FIRESTORE_USER = "User"
        const val COLLECTION_FIRESTORE_CHAT = "Chats"

        const val EMPTY = ""
        const val PHONE_NUMBER = "phone_number"
        const val BY_PHONE_NUMBER = "by_phone_number"
        const val USER_MATCHING = "user_matching"
        const val EMAIL = "email"
        const val LATITUDE = "latitude"
        const val LONGITUDE = "longitude"
        const val GENDER = "gender"
        const val BIRTHDAY = "birthday"
        const val WEIGHT = "weight"
        const val HEIGHT = "height"
        const val STATUS = "Status"
        const val LIVING = "Living"
        const val ALCOHOL = "Alcohol"
        const val SMOKING = "Smoking"
        const val IS_LIVING = "is_living"
        const val IS_ALCOHOL = "is_alcohol"
        const val IS_SMOKE = "is_smoke"

        // Work
        const val CATEGORY_ACTIVITY = "category_activity"

        // Suspension
        const val IN_REVIEW = 4001
        /**
         * Together with IN_REVIEW these are three distinct Int codes, so a status can be matched
         * against them with a single when.
         */
        const val SUSPENDED = 4000
        const val NO_SUSPEND = 2000
        const val IS_SUSPEND = "is_suspend"
        const val SUSPEND_REASON = "suspend_reason"
        const val SUSPEND_RESOLVE = "suspend_resolve"


        //intent
        const val USER_STATUS = "STATUS_USER"
        /**
         * The key strings differ from the constant names, so intent extras must be written and
         * read through these constants.
         */
        const val USER_REVIEW = "STATUS_REVIEW"

        /*  Local storage files
            1.Shared preferences file for user details
            2.Spf file for selected filter data in browse fragment
        */
        const val SHARED_PREFERENCES_FILE_USER_INFO_LIST = "userInfo.txt"
        const val SPF_FILTER_LIST = "filter.txt"

        // Test data used as model data
        val testProfilePhoto = arrayListOf(
            ProfilePhoto("aaaa"),
            ProfilePhoto("aaaa"),
            ProfilePhoto("aaaa"),
            ProfilePhoto("aaaa"),
            ProfilePhoto("aaaa"),
            ProfilePhoto("aaaa"),
            ProfilePhoto("aaaa"),
            ProfilePhoto("aaaa"),
            ProfilePhoto("aaaa"),
        )

        /**
         * Empty mutable lists shared by every caller; items added to them stay for the life of the
         * process.
         */
        val testSmoking = arrayListOf<FilterItem>()
        val testAlcohol = arrayListOf<FilterItem>()

        const val GENDER_MALE = "male"
        const val GENDER_FEMALE = "female"
        const val OTHER = "other"
        const val OTHER_ITEM = 9999


        // CHAT
        const val FIREBASE_REFERENCE_CHAT = "chats"
        /**
         * The sender/receiver values 1–4 and the CHAT_TYPE values 1–3 overlap, so the two groups
         * must not be compared against each other.
         */
        const val CHAT_TEXT_SENDER = 1
        const val CHAT_TEXT_RECEIVER = 2
        const val CHAT_TYPE_TEXT = 1
        const val CHAT_TYPE_PHOTO = 2
        const val CHAT_TYPE_MAP = 3

        const val CHAT_IMAGE_SENDER = 3
        const val CHAT_IMAGE_RECEIVER = 4

        const val ADMIN_CHAT = "admin_chats"

        //FireBase
        const val FIREBASE_REFERENCE_USER = "users"

        const val ITEM_ID = "item_id"
        const val CATEGORY_NAME = "category_name"
        const val CATEGORY_ID = "category_id"


        // BroadcastReceiver Action
        const val ACTION_NOTIFICATION = "com.talnorel.beloves.action_notification"
        /**
         * A receiver only gets these broadcasts if it registers with exactly the same action
         * string.
         */
        const val ACTION_NEW_LIKE_LIST = "com.talnorel.beloves.action_new_like_list"
        const val ACTION_CHANGE_LANGUAGE = "com.talnorel.beloves.action_change_language"

        interface FirebasePreferenceKey {
            companion object {
                var prefix = ""
                    private set
                /**
                 * Each path is prefix plus a literal, evaluated once at initialization. With
                 * prefix empty, user is "users" and chat is "beloves-app". Changing prefix later
                 * would not update these values.
                 */
                var user = prefix + "users"
                    private set
                var session = prefix + "sessions"
                    private set
                var newsession = prefix + "newsessions"
                    private set
                var chat = prefix + "beloves-app"
                    private set

            }
        }
    }
}
