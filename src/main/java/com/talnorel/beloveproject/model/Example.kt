/*
 * Data class with an id and nullable service_name and photo, plus a companion helper that gets
 * data through the request interface.
 */
package com.talnorel.beloveproject.model

import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface
import io.reactivex.Observable

data class Example(
    var id :Int,
    var service_name:String?,
    var photo:String?
){
    companion object {
        /**
         * Passes getData() through ApiModelHelper.observe and returns an observable of BaseModel
         * wrapping FaqCategory items.
         */
        fun getExamples(): Observable<BaseModel<List<FaqCategory>>> {
            return ApiModelHelper.observe(RequestInterface.getRequestInterface().getData())
        }
    }
}
