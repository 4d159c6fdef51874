/*
 * Plain class holding three mutable strings read through getters; as it is not a data class,
 * equality stays by reference.
 */
package com.talnorel.beloveproject.model

class Partner(var partnerId: String,var partnerName: String,var partnerPhoto: String)  {

    fun Partner() {

    }

    fun getId(): String {
        return partnerId
    }

    fun getName(): String {
        return partnerName
    }

    fun getPhoto(): String {
        return partnerPhoto
    }

}
