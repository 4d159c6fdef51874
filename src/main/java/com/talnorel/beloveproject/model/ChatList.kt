/*
 * Holds one chat list entry in mutable properties, which are set either all at once by the full
 * constructor or to fixed defaults by the empty one.
 */
package com.talnorel.beloveproject.model

class ChatList {

    var id :Int
    var name:String
    var photo:String
    var last_message:String
    var isLike:Boolean
    var isActive:Boolean
    var key:String
    var isMutual:Boolean
    var favorite:List<String>

    /**
     * isMutual is the only parameter with a default (false), so callers may leave it out, while
     * favorite keeps the list reference it is given.
     */
    constructor(
        id: Int,
        name: String,
        photo: String,
        last_message: String,
        isLike: Boolean,
        isActive: Boolean,
        key: String,
        isMutual: Boolean = false,
        favorite: List<String>
    ){
        this.id = id
        this.name = name
        this.photo = photo
        this.last_message = last_message
        this.isLike = isLike
        this.isActive = isActive
        this.key = key
        this.isMutual = isMutual
        this.favorite = favorite

    }

    /**
     * Every property gets a non-null value here, with isLike and isActive starting true and
     * favorite as a new empty ArrayList.
     */
    constructor(){
        this.id = 0
        this.name = ""
        this.photo = ""
        this.last_message = ""
        this.isLike = true
        this.isActive = true
        this.key = ""
        this.isMutual = false
        this.favorite = ArrayList()
    }
}
