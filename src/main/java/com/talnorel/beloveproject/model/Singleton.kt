/*
 * Shares mutable app-wide state: the logged-in user, the search filter, hobbies, coordinates and
 * two flags.
 */
package com.talnorel.beloveproject.model

object Singleton {
    var loginUser: TokenUser? = null
    var filter: Filter? = Filter(null, null, null, null, null, null)
    var hobbies: Hobbies? = Hobbies(null, null, null, null)
    var actionClick: Boolean? = false
    var latitude: String? = null
    var longtitude: String? = null
    var checkLikeMessage: Boolean? = false

    /**
     * Renamed on the JVM so it does not clash with the getLoginUser getter generated for
     * loginUser.
     */
    @JvmName("loginUserOf")
    fun getLoginUser(): TokenUser? = loginUser

}
