/*
 * Describes the backend endpoints as suspend calls that Retrofit implements in ApiClient,
 * resolving each path against its base URL. Every call returns the raw Response, so callers check
 * the status code and a possibly null body themselves.
 */
package com.jallevan.offcollect.data.api

import com.jallevan.offcollect.data.model.AuthResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {
    @POST("agent_auth.php")
    suspend fun authenticateAgent(@Body request: AuthRequest): Response<AuthResponse>
    
    @POST("environmental_assessment.php")
    suspend fun getEnvironmentalAssessment(@Body request: EnvironmentalAssessmentRequest): Response<EnvironmentalAssessmentResponse>
    
    /**
     * When omitted, last_sync=0 is still sent as a query parameter.
     */
    @GET("environmental_data_sync.php")
    suspend fun getEnvironmentalData(@Query("last_sync") lastSync: Long = 0): Response<EnvironmentalDataResponse>
    
    @GET("get_agent_response_count.php")
    suspend fun getAgentResponseCount(
        @Query("agent_id") agentId: String,
        @Query("agent_username") agentUsername: String
    ): Response<AgentResponseCountResponse>
    
    @POST("check_agent_status.php")
    suspend fun checkAgentStatus(@Body request: AgentStatusRequest): Response<AgentStatusResponse>

    /**
     * A null updatedSince drops the query parameter entirely, and the token is sent verbatim, so
     * the caller supplies any scheme prefix.
     */
    @GET("forms.php")
    suspend fun getForms(
        @Header("Authorization") bearerToken: String,
        @Query("updated_since") updatedSince: String? = null
    ): Response<FormsListResponse>

    @POST("responses_submit.php")
    suspend fun submitSurvey(
        @Header("Authorization") bearerToken: String,
        @Body request: SurveySubmitRequest
    ): Response<SurveySubmitResponse>

    /**
     * Same endpoint as submitSurvey, but the JSON goes in a part named payload and each media part
     * carries its own name.
     */
    @Multipart
    @POST("responses_submit.php")
    suspend fun submitSurveyMultipart(
        @Header("Authorization") bearerToken: String,
        @Part("payload") payload: RequestBody,
        @Part media: List<MultipartBody.Part>
    ): Response<SurveySubmitResponse>

    @GET("downloadGeoJson.php")
    suspend fun downloadGeoJson(
        @Query("file") filename: String,
        @Query("api_key") apiKey: String
    ): Response<ResponseBody>

}
