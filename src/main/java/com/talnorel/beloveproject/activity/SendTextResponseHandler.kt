/*
 * Logs the whole response received after sending a text message.
 */
package com.talnorel.beloveproject.activity

import com.talnorel.beloveproject.model.BaseModel

private object SendTextResponseHandler : (BaseModel<String>)-> Unit { override fun invoke(response: BaseModel<String>) { println("debug: response $response") } }
