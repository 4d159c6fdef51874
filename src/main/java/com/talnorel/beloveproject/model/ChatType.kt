/*
 * Data class for a chat item whose text, url and coordinates are all strings.
 */
package com.talnorel.beloveproject.model

data class ChatType (
    var id :Int,
    var text :String,
    var url :String,
    var latitude:String,
    var longitude:String
){
    constructor():this( 0,"","","","")
}
