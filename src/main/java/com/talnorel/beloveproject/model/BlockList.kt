/*
 * Mutable holder of a name and a photo string; as a plain class, it has no generated equals or
 * copy.
 */
package com.talnorel.beloveproject.model

class BlockList(
    var name:String,
    var photo:String
)
