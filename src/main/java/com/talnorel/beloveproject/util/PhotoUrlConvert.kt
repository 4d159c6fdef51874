/*
 * Turns a stored photo path into a full URL by prefixing Constant.BASE_URL, unless the string
 * already contains "http".
 */
package com.talnorel.beloveproject.util

import com.talnorel.beloveproject.constant.Constant

class PhotoUrlConvert {

    companion object{
        fun convertUrl(profileUrl: String): String{
            return if (!profileUrl.contains("http")){
                Constant.BASE_URL + profileUrl
            }else{
                profileUrl
            }
        }
    }
}
