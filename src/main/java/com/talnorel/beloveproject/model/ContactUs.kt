/*
 * Mutable data class with id, name, discription and phone, all strings.
 */
package com.talnorel.beloveproject.model

data class ContactUs (
 var id :String,
 var name:String,
 var discription:String,
 var phone:String)
