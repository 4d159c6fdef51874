/*
 * Holds a user's job, company and school by uid, serializable through Java serialization.
 */
package com.talnorel.beloveproject.model

import java.io.Serializable

data class Work(
    var uid: String,
    var job_title: String,
    var company_name: String,
    var school_name: String
): Serializable
