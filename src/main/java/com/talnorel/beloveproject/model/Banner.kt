/*
 * Mutable data holder for a banner's integer id, image string and link string.
 */
package com.talnorel.beloveproject.model

data class Banner(var id:Int, var image: String, var link: String)
