/*
 * Mutable data holder for an integer id, a name, a kh_name and a description.
 */
package com.talnorel.beloveproject.model

data class BlockReport(
    var id:Int,
    var name:String,
    var kh_name:String,
    var description:String
)
