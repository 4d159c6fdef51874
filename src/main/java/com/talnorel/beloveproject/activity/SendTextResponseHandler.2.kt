package com.talnorel.beloveproject.activity

import com.talnorel.beloveproject.model.BaseModel

private object SendTextResponseHandler : Function1<BaseModel<String>, Unit> {
    override fun invoke(response: BaseModel<String>) {
        // Prints the whole response through its toString.
        println("debug: response " + response)
        if (response.success) {
        } else {
        }
    }
}
