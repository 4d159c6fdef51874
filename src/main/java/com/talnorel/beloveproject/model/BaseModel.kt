/*
 * Generic wrapper that pairs a success flag, an integer code and a message with a result of type
 * T.
 */
package com.talnorel.beloveproject.model

data class BaseModel <T>(var success:Boolean, var code:Int, var message:String, var result:T)
