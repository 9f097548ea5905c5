/*
 * Declares the backend HTTP calls as a Retrofit interface, and each method returns an RxJava
 * Observable whose request Retrofit issues when it is subscribed. Most paths take the API version
 * as the {version} segment. Nine calls decode into BaseResult wrappers, while the two upload-token
 * calls return the raw ResponseBody for the caller to parse.
 */
package com.pelralor.jxc.network

import com.pelralor.jxc.entity.SignOutAppBody
import com.pelralor.jxc.entity.UserInfo
import com.pelralor.jxc.entity.VerifyPhoneNumber

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * Requests the same path and policy query as getUploadQiNiuToken.
     */
    @GET("api/qiniu/auth/upload_token.json?")
    fun updateImages(@Query("policy") fileType: String): Observable<ResponseBody>

    @GET("api/{version}/users/get_code.json")
    fun getMessageCode(@Path("version") version: String,
                       @Query("mobile") mobile: String): Observable<BaseResult<String>>

    @FormUrlEncoded
    @POST("api/{version}/users/verify_code.json")
    fun verifyMessageCode(@Path("version") version: String,
                          @Field("mobile") mobile: String,
                          @Field("code") msgCode: String): Observable<BaseResult<String>>

    @FormUrlEncoded
    @POST("api/{version}/users/verify_mobile.json")
    fun verifyPhoneNumber(@Path("version") version: String,
                          @Field("mobile") mobile: String): Observable<BaseResult<VerifyPhoneNumber>>

    /**
     * Sent as a PUT whose form body has one field for each entry in the map.
     */
    @FormUrlEncoded
    @PUT("api/{version}/users/reset_password.json")
    fun resetPassWord(@Path("version") version: String,
                      @FieldMap map: Map<String, String>): Observable<BaseResult<String>>

    @FormUrlEncoded
    @POST("api/{version}/orgs.json")
    fun createUserInfo(@Path("version") version: String,
                       @FieldMap map: Map<String, String>): Observable<BaseResult<UserInfo>>

    /**
     * Takes only the version segment and sends no query or body.
     */
    @GET("api/{version}/home/share_url")
    fun getShareUrl(@Path("version") version: String): Observable<BaseResult<String>>

    @FormUrlEncoded
    @POST("api/{version}/users/login.json")
    fun getTokenLogin(@Path("version") version: String,
                      @FieldMap map: Map<String, String>): Observable<BaseResult<UserInfo>>

    @GET("api/qiniu/auth/upload_token.json?")
    fun getUploadQiNiuToken(@Query("policy") fileType: String): Observable<ResponseBody>

    @HTTP(method = "DELETE", path = "api/{version}/users/delete_client_id.json", hasBody = true)
    fun signOutApp(@Path("version") version: String,
                   @Body signOutAppBody: SignOutAppBody): Observable<BaseResult<String>>
}
