/*
 * Accepts a BaseModel response of any type and takes no action with it.
 */
package com.talnorel.beloveproject.fragment

import com.talnorel.beloveproject.model.BaseModel

internal object RestoreUserResponseHandler : (BaseModel<Any>) -> Unit {
    override fun invoke(response: BaseModel<Any>) {
    }
}
