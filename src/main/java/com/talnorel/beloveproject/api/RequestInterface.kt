/*
 * Declares the server's HTTP endpoints as Retrofit methods, each returning an RxJava Observable of
 * a BaseModel reply, and builds one shared client on Constant.baseAPIURL. Form methods send
 * url-encoded fields, multipart methods send a file part plus named parts, and GET methods put
 * values in the path or query. Several methods share one path, above all update_profile, and
 * differ only in the field names they send and the type value the caller passes. Nothing goes over
 * the network until the Observable is subscribed, and ApiModelHelper.observe can put that work on
 * the io scheduler.
 */
package com.talnorel.beloveproject.api

import com.talnorel.beloveproject.constant.Constant
import com.talnorel.beloveproject.model.Banner
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.BlockReport
import com.talnorel.beloveproject.model.Category
import com.talnorel.beloveproject.model.CompanyProfile
import com.talnorel.beloveproject.model.ContactUs
import com.talnorel.beloveproject.model.FaqCategory
import com.talnorel.beloveproject.model.GroupSticker
import com.talnorel.beloveproject.model.Hobbie
import com.talnorel.beloveproject.model.Hobbies
import com.talnorel.beloveproject.model.LikeYou
import com.talnorel.beloveproject.model.ListLikes
import com.talnorel.beloveproject.model.Location
import com.talnorel.beloveproject.model.NGWord
import com.talnorel.beloveproject.model.Notification
import com.talnorel.beloveproject.model.PopularUserDetail
import com.talnorel.beloveproject.model.Privacy
import com.talnorel.beloveproject.model.RecommendUser
import com.talnorel.beloveproject.model.SearchFilterResponse
import com.talnorel.beloveproject.model.Suspend
import com.talnorel.beloveproject.model.TokenUser
import com.talnorel.beloveproject.model.Unsubscribe
import com.talnorel.beloveproject.model.UserBlock
import com.talnorel.beloveproject.model.UserMatching
import com.talnorel.beloveproject.model.UserTip
import com.talnorel.beloveproject.model.YouLike
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.ArrayList

interface RequestInterface {

    @FormUrlEncoded
    @POST("fb_login")
    fun postData(@Field("idToken")  idToken: String ,
                 @Field("gender")   gender    : String,
                 @Field("birthday") birthday : String,
                 @Field("mlat")     mlat: String,
                 @Field("mlong")    mlong: String,
                 @Field("mail")     mail: String?): Observable<BaseModel<TokenUser>>

    /**
     * Same fb_login path as postData with phone and isphone added; isPhone is written as its
     * decimal text, e.g. 1 gives isphone=1.
     */
    @FormUrlEncoded
    @POST("fb_login")
    fun postDataPhoneNumber(@Field("idToken")  idToken: String ,
                 @Field("gender")   gender    : String,
                 @Field("birthday") birthday : String,
                 @Field("mlat")     mlat: String,
                 @Field("mlong")    mlong: String,
                 @Field("mail")     mail: String?,
                 @Field("phone")     phoneNumber: String,
                 @Field("isphone")  isPhone: Int): Observable<BaseModel<TokenUser>>

    /**
     * The file part brings its own name and headers; uid must be a RequestBody built by the caller
     * because it goes as a separate named part.
     */
    @Multipart
    @POST("upload_photo")
    fun uploadPhoto(@Part file : MultipartBody.Part,
                    @Part("uid") uid : RequestBody): Observable<BaseModel<String>>

    /**
     * Only the file part is sent; the String inside BaseModel is whatever the reply's data holds,
     * read by Gson.
     */
    @Multipart
    @POST("chat_photo")
    fun uploadFile(@Part file : MultipartBody.Part): Observable<BaseModel<String>>

    @FormUrlEncoded
    @POST("remove_photo")
    fun removePhoto(@Field("id") id : Int): Observable<BaseModel<Any>>

    /**
     * update_profile serves many methods here, so the caller must pass the type value that matches
     * the field names each one sends.
     */
    @FormUrlEncoded
    @POST("update_profile")
    fun updateProfile(@Field("id") id : Int,
                      @Field("type") type : Int,
                      @Field("name") name : String,
                      @Field("dob") dob : String,
                      @Field("gender") gender : String): Observable<BaseModel<Any>>

    /**
     * height goes as a String, so any unit or format is up to the caller.
     */
    @FormUrlEncoded
    @POST("update_profile")
    fun updateHeight(@Field("id") id: Int,
                     @Field("type") type: Int,
                     @Field("height") height: String): Observable<BaseModel<Any>>

    @FormUrlEncoded
    @POST("update_profile")
    fun updateWeight(@Field("id") id: Int,
                     @Field("type") type: Int,
                     @Field("weight") weight: String): Observable<BaseModel<Any>>

    @FormUrlEncoded
    @POST("update_profile")
    fun addNewHobbie(@Field("id") id: Int,
                     @Field("type") type: Int,
                     @Field("name") name: String): Observable<BaseModel<Any>>

    @FormUrlEncoded
    @POST("update_profile")
    fun updateEmail(@Field("id") id: Int,
                    @Field("type") type: Int,
                    @Field("mail") mail: String): Observable<BaseModel<Any>>

    /**
     * help_center takes no parameters and its reply is read as a list of FaqCategory.
     */
    @GET("help_center")
    fun getData(): Observable<BaseModel<List<FaqCategory>>>

    @GET("get_hobbies")
    fun getHobbies(@Query("uid") uid: String?): Observable<BaseModel<ArrayList<Hobbie>>>

    @POST("update_profile")
    fun updateHobbie(@Body registrationData: Hobbies): Observable<BaseModel<Any>>

    /**
     * The ids are Strings here while unBlockuser takes Ints; both end up as plain form text.
     */
    @FormUrlEncoded
    @POST("block_user")
    fun sendBlockUser(@Field("uid") uid : String,
                        @Field("block_id") block_id : String,
                        @Field("report_id") report_id : String): Observable<BaseModel<Any>>

    @FormUrlEncoded
    @POST("unblock_user")
    fun unBlockuser(@Field("uid") uid : Int,
                    @Field("block_id") block_id : Int ): Observable<BaseModel<Any>>

    /**
     * uid and like_id are Ints written as decimal text next to the message field.
     */
    @FormUrlEncoded
    @POST("like_message")
    fun sendLikeMessage(@Field("message") message : String,
                        @Field("uid") uid : Int,
                        @Field("like_id") like_id : Int): Observable<BaseModel<Any>>

    @FormUrlEncoded
    @POST("update_profile")
    fun updateAboutMe(@Field("id") id : Int ,
                      @Field("type") type : Int,
                      @Field("about_me") about_me : String ): Observable<BaseModel<Any>>

    /**
     * age1, age2 and hobbies are nullable and left out of the query when null. lat and long are
     * Doubles written by their toString, e.g. 35.6 gives lat=35.6. The key alcoho is sent exactly
     * as spelled.
     */
    @GET("match")
    fun getUserMatching(@Query("uid") uid : Int,
                        @Query("age1") age1 : String?,
                        @Query("age2") age2 : String?,
                        @Query("smoking") smoking : String,
                        @Query("alcoho") alcoho : String,
                        @Query("lat") lat : Double,
                        @Query("long") long : Double,
                        @Query("hobbies") hobbies : String?,
                        @Query("page") page : Int): Observable<BaseModel<List<UserMatching>>>

    /**
     * Every parameter but uid is a non-null String, so the caller formats numbers and coordinates
     * itself and all eleven keys are always sent.
     */
    @GET("recommend_user_home")
    fun getRecommendUser(@Query("uid") uid : Int,
                        @Query("age1") age1 : String,
                        @Query("age2") age2 : String,
                        @Query("status") status : String,
                        @Query("smoking") smoking : String,
                        @Query("living") living : String,
                        @Query("alcoho") alcoho : String,
                        @Query("lat") lat : String,
                        @Query("long") long : String,
                        @Query("hobbies") hobbies : String,
                        @Query("page") page : String): Observable<BaseModel<List<RecommendUser>>>


    /**
     * Retrofit URL-encodes the value and puts it in place of {uid}, e.g. uid "15" gives
     * yourlike/15.
     */
    @GET("yourlike/{uid}")
    fun getLikes(@Path("uid") uid: String): Observable<BaseModel<String>>

    /**
     * Two overloads share this path and differ only in the Kotlin type of type, Int or String;
     * both produce the same query, e.g. 1 gives ?type=1.
     */
    @GET("user_like/{uid}/{like_id}")
    fun userLikeorSorry(@Path("uid") uid : String,
                        @Path("like_id") like_id: String,
                        @Query("type") type: Int): Observable<BaseModel<String>>

    @GET("user_like/{uid}/{like_id}")
    fun userLikeorSorry(@Path("uid") uid : String,
                        @Path("like_id") like_id: String,
                        @Query("type") type: String): Observable<BaseModel<String>>

    /**
     * getUserPhoto and getUserCategory share the user_detail path; the declared return type
     * decides whether Gson reads one UserMatching or a list of Category.
     */
    @GET("user_detail/{id}/{uid}")
    fun getUserPhoto(@Path("id") id : Int,
                     @Path("uid") uid : Int): Observable<BaseModel<UserMatching>>

    @GET("user_detail/{id}/{uid}")
    fun getUserCategory(@Path("id") id : Int,
                        @Path("uid") uid : Int,
                        @Query("cat_id") cateId : Int): Observable<BaseModel<List<Category>>>

    @GET("banner_pickup")
    fun getBanner(): Observable<BaseModel<List<Banner>>>

    @GET("all_locations")
    fun getLocationList(): Observable<BaseModel<List<Location>>>

    /**
     * The dot is part of the relative path and is appended to the base URL as written; the same
     * holds for getPopularMale.
     */
    @GET("popular.usersFemale")
    fun getPopularFemale(): Observable<BaseModel<List<PopularUserDetail>>>

    @GET("popular.usersMale")
    fun getPopularMale(): Observable<BaseModel<List<PopularUserDetail>>>

    /**
     * The uid String goes straight into the path with no conversion.
     */
    @GET("get_list_likes/{uid}")
    fun getListLike(@Path("uid") uid: String): Observable<BaseModel<ListLikes>>

    /**
     * uid travels in the path while type and value travel in the form body.
     */
    @FormUrlEncoded
    @POST("mail_notification/{uid}")
    fun updateMailNotification(@Path("uid") uid: String, @Field("type") type : Int,
                               @Field("value") value : Int): Observable<BaseModel<Any>>

    /**
     * getAllLikeYou and getAllYouLike call the same path with page and type as query text; only
     * the declared return type makes Gson read LikeYou or YouLike items.
     */
    @GET("get_all_list_likes/{uid}")
    fun getAllLikeYou(@Path("uid") uid: String,
                      @Query("page") page: String,
                      @Query("type") type: String): Observable<BaseModel<List<LikeYou>>>

    @GET("get_all_list_likes/{uid}")
    fun getAllYouLike(@Path("uid") uid: String,
                      @Query("page") page: String,
    @Query("type") type: String): Observable<BaseModel<List<YouLike>>>

    /**
     * Same part layout as uploadPhoto, sent to change_profile_photo instead.
     */
    @Multipart
    @POST("change_profile_photo")
    fun updateProfileImage(@Part file : MultipartBody.Part,
                      @Part("uid") uid : RequestBody): Observable<BaseModel<String>>

    /**
     * All three text fields are non-null, so each is always sent, even when empty.
     */
    @FormUrlEncoded
    @POST("update_profile")
    fun updateWork(@Field("id") id: Int,
                   @Field("type") type: Int,
                   @Field("job_title") job_title: String,
                   @Field("company_name") company_name: String,
                   @Field("school_name") school_name: String): Observable<BaseModel<Any>>
    @FormUrlEncoded
    @POST("update_profile")
    fun updateLocation(@Field("id") id: Int,
                       @Field("type") type: Int,
                       @Field("location_id") location_id: String): Observable<BaseModel<Any>>

    /**
     * parent_id is filled from the parameter called name, and the Boolean isComplete is sent as
     * the text "true" or "false".
     */
    @FormUrlEncoded
    @POST("update_profile")
    fun updateCategory(@Field("id") id: Int,
                       @Field("type") type: Int,
                       @Field("parent_id") name: Int,
                       @Field("value_id") valueId: Int,
                       @Field("iscomplete") isComplete: Boolean): Observable<BaseModel<Any>>

    @GET("ng_word")
    fun getNGWord(): Observable<BaseModel<List<NGWord>>>

    /**
     * Retrofit sends the Authorization value exactly as given and adds no scheme prefix, so any
     * prefix must already be in token.
     */
    @GET("user_info")
    fun getUserInfo(@Header("Authorization") token : String,@Query("uid") uId : String): Observable<BaseModel<String>>

    @GET("sticker")
    fun getSticker(@Header("Authorization") token: String): Observable<BaseModel<List<GroupSticker>>>

    /**
     * ngIdList is one String, so several ids have to be joined by the caller before the call.
     */
    @FormUrlEncoded
    @POST("ng_word")
    fun postNgWord(@Header("Authorization") token: String,@Field("ngid") ngIdList : String): Observable<BaseModel<String>>

    @GET("unsubscribe")
    fun getUnsubscribe(@Header("Authorization") token: String): Observable<BaseModel<List<Unsubscribe>>>

    /**
     * unsid is an Int written as decimal text beside the reason field.
     */
    @FormUrlEncoded
    @POST("unsubscribe")
    fun postUnsubscribe(@Header("Authorization") token: String,@Field("unsid") id : Int,@Field("reason") reason: String): Observable<BaseModel<String>>

    /**
     * Mixes a path uid with a type query, e.g. uid "7" and type 2 give get_notification/7?type=2.
     */
    @GET("get_notification/{uid}")
    fun getNotificationSetting(@Path("uid") uid: String,@Query("type") type : Int): Observable<BaseModel<Notification>>

    @GET("company_profile")
    fun getCompanyProfile(): Observable<BaseModel<CompanyProfile>>

    @GET("contact_us")
    fun getContactUs(): Observable<BaseModel<ContactUs>>

    /**
     * Takes uid and like_id in the path, the same layout as user_like.
     */
    @GET("restore_user_sorry/{uid}/{like_id}")
    fun restoreUser(@Path("uid") uid : String,
                    @Path("like_id") like_id: String): Observable<BaseModel<Any>>

    @GET("check_like_message/{uid}")
    fun checkLikeMessage(@Path("uid") uid : String): Observable<BaseModel<Any>>

    @GET("user_tip")
    fun getUserTip(): Observable<BaseModel<List<UserTip>>>

    @GET("search_filter")
    fun getSearchFilter(): Observable<BaseModel<SearchFilterResponse>>

    @GET("status")
    fun userStatus(@Header("Authorization") token: String): Observable<BaseModel<String>>

    /**
     * The reply's data is read as a list of UserBlock.
     */
    @GET("block_user_list/{uid}")
    fun getUserBlockList(@Path("uid") uid : String): Observable<BaseModel<List<UserBlock>>>

    @GET("get_block_report")
    fun getBlockReport(): Observable<BaseModel<List<BlockReport>>>

    /**
     * Sends the Authorization header along with subject and message as form fields.
     */
    @FormUrlEncoded
    @POST("send_appeal")
    fun sendAppealMessage(@Header("Authorization") token: String,@Field("subject") subject: String,@Field("message") message: String): Observable<BaseModel<String>>

    /**
     * No Authorization header is sent here, unlike sendAppealMessage; all four fields are non-null
     * Strings.
     */
    @FormUrlEncoded
    @POST("send_mail")
    fun sendEmail(@Field("mail") mail: String,@Field("subject") subject: String, @Field("body") body: String,@Field("user_id") user_id : String): Observable<BaseModel<String>>

    /**
     * Combines the Authorization header with a uid query and reads a single Suspend object.
     */
    @GET("suspend")
    fun getSuspend(@Header("Authorization") token: String,@Query("uid") uid: String): Observable<BaseModel<Suspend>>

    @GET("privacy")
    fun getPrivacy(): Observable<BaseModel<Privacy>>

    /**
     * The client is built once, on the first use of the companion object, and then reused.
     * Retrofit rejects a base URL whose path does not end in a slash, and the relative paths above
     * resolve beneath it.
     */
    companion object {
        // Shared Retrofit client using RxJava2 call adapters and Gson conversion
        val requestInterface: RequestInterface = Retrofit.Builder()
                .baseUrl(Constant.baseAPIURL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RequestInterface::class.java)

        // The property requestInterface already gives Java a getRequestInterface() getter, so this
        // function needs another JVM name to avoid a clashing signature.
        @JvmName("requestInterfaceOf")
        fun getRequestInterface(): RequestInterface = requestInterface
    }

}
