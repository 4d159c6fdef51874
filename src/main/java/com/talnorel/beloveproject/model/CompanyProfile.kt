/*
 * Mutable data class holding a company's id, name and discription as strings.
 */
package com.talnorel.beloveproject.model

data class CompanyProfile(
    var id:String,
    var name:String,
    var discription:String
)
