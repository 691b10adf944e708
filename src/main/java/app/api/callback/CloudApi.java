/*
 * Declares the cloud REST endpoints as a Retrofit service interface. Retrofit generates the
 * implementation, and each method only builds a Call, which sends nothing until execute() or
 * enqueue() runs it. Paths are relative to the base URL of the Retrofit instance. The sign-in
 * family takes a parameter map plus a separate sig value from the caller. Replies arrive either as
 * typed models, often wrapped in ApiResponse, or as raw ResponseBody, which is the type the
 * error-parsing callbacks in this package accept.
 */
package app.api.callback;

import app.api.ApiAuthToken;
import app.api.ApiMessage;
import app.api.MultiCamChannelConfig;
import app.api.ApiProjectData;
import app.api.ApiProjectsInfo;
import app.api.ApiRedirect;
import app.api.ApiResponse;
import app.api.ApiSalt;
import app.api.ApiShareGroup;
import app.api.ApiShareLink;
import app.api.ApiStatus;
import app.api.ApiUser;
import app.api.ApiUserEmail;
import app.api.DetectRegion;
import app.api.UploadConfig;
import app.api.UserRoles;

import app.presentation.Presentation;
import com.melvofen.android.profile.EditProfile;
import com.melvofen.android.utils.BatteryDataAnalytic;
import com.melvofen.android.video.trim.ProjectDataPost;
import com.melvofen.android.video.trim.ProjectThumbnailPost;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface CloudApi {


    /**
     * Every map entry becomes a query parameter and sig is appended as one more. A "sig" key
     * inside the map would therefore appear twice, and Retrofit rejects null map keys or values
     * when it builds the request.
     */
    @GET("salt.json")
    Call<ApiResponse<ApiSalt>> getSalt(@QueryMap Map<String, String> params,
                                       @Query("sig") String sig);

    @FormUrlEncoded
    @POST("sign_in.json")
    Call<ApiResponse<ApiAuthToken>> signIn(@FieldMap Map<String, String> params,
                                           @Field("sig") String sig);

    /**
     * Same signed form shape as signIn; both return an ApiAuthToken inside ApiResponse.
     */
    @FormUrlEncoded
    @POST("sign_up.json")
    Call<ApiResponse<ApiAuthToken>> signUp(@FieldMap Map<String, String> params,
                                           @Field("sig") String sig);

    /**
     * Takes no arguments, so the request has no form fields and nothing from this method
     * identifies the session.
     */
    @POST("sign_out.json")
    Call<ApiResponse<ApiStatus>> signOut();

    @FormUrlEncoded
    @POST("openid.json")
    Call<ApiResponse<ApiAuthToken>> loginWithOpenId(@FieldMap() Map<String, String> params,
                                                    @Field("sig") String sig);

    /**
     * Returns ApiRedirect bare, not inside ApiResponse, so the converter must parse the reply as
     * that model directly.
     */
    @GET("sso.json")
    Call<ApiRedirect> loginWithSso(@QueryMap() Map<String, String> params,
                                   @Query("sig") String sig);

    /**
     * The ApiResponse<ApiMessage> result type matches ResetPasswordCallback, which extends
     * CloudApiCallback<ApiMessage>.
     */
    @FormUrlEncoded
    @POST("reset/password.json")
    Call<ApiResponse<ApiMessage>> resetPassword(@FieldMap Map<String, String> params,
                                                @Field("sig") String sig);

    @POST("projects/{project}/video/thumbnail")
    Call<ResponseBody> uploadProjectThumbnail(@Path("project") int project,
                                            @Body ProjectThumbnailPost thumbnail);

    /**
     * A PATCH with a form body; project ids are String here but int in uploadProjectThumbnail and
     * getProjectData, and either way they only fill the path segment.
     */
    @FormUrlEncoded
    @PATCH("projects/{project}/edit")
    Call<ResponseBody> renameProject(@Path("project") String id,
                               @Field("name") String name);

    /**
     * Every address travels in one emails field; the caller decides how the addresses are joined.
     */
    @FormUrlEncoded
    @POST("projects/{project}/share/email.json")
    Call<ResponseBody> shareByEmail(@Path("project") String id,
                              @Field("emails") String emails);

    /**
     * group_ids is likewise one string holding every group id.
     */
    @FormUrlEncoded
    @POST("projects/{project}/share/group.json")
    Call<ResponseBody> shareWithGroups(@Path("project") String id,
                                    @Field("group_ids") String groupIds);

    /**
     * Has no form or body, so the path id is the only input; PublicShareCallback is a
     * Callback<ApiShareLink> matching this result type.
     */
    @POST("projects/{project}/share/public.json")
    Call<ApiShareLink> createPublicShare(@Path("project") String id);

    /**
     * Here the project id is sent as a query parameter, not a path segment.
     */
    @GET("groups.json")
    Call<ApiShareGroup> getGroups(@Query("project") int projectId);

    @GET("members.json")
    Call<ApiUserEmail> getMembers();

    /**
     * Several ids are packed by the caller into the single project_ids value.
     */
    @GET("projects_info.json")
    Call<ApiProjectsInfo> getProjectsInfo(@Query("project_ids") String projectIds);

    /**
     * Shares its path with uploadProjectData: GET reads the data, and POST sends a
     * ProjectDataPost; both return ApiProjectData.
     */
    @GET("projects/{project}/data.json")
    Call<ApiProjectData> getProjectData(@Path("project") int projectId);

    @POST("projects/{project}/data.json")
    Call<ApiProjectData> uploadProjectData(@Path("project") int projectId,
                                           @Body ProjectDataPost data);

    /**
     * The EditProfile object is serialized as the request body; the raw ResponseBody reply suits
     * the ResponseBody callbacks in this package.
     */
    @POST("user/profile/edit.json")
    Call<ResponseBody> editProfile(@Body EditProfile profile);

    @GET("user/profile.json")
    Call<ApiResponse<ApiUser>> getUserProfile();

    /**
     * The BatteryDataAnalytic object is sent as the body and the reply is left unparsed.
     */
    @POST("log.json")
    Call<ResponseBody> uploadBatteryLog(@Body BatteryDataAnalytic batteryAnalytics);

    @FormUrlEncoded
    @POST("analytics/track.json")
    Call<ApiResponse<ApiStatus>> trackRobotEvent(@Field("name") String name,
                                                 @Field("robot_uid") String robotUid,
                                                 @Field("robot_firmware") String robotFirmware,
                                                 @Field("robot_gen") int robotGen,
                                                 @Field("markers") String markerFw,
                                                 @Field("software_version") String softwareVersion);

    @POST("robot/log")
    Call<ResponseBody> uploadRobotLog(@Query("Content-Type") String contentType,
                                    @Query("client_id") String clientId,
                                    @Query("robot_uid") String robotUuid,
                                    @Query("robot_firmware") String robotFirmware,
                                    @Query("robot_gen") Integer robotGen,
                                    @Query("body_checksum") String bodySha256,
                                    @Query("sig") String sig,
                                    @Body RequestBody log);

    /**
     * One form POST carries all 22 fields. A null Integer (robotGen, robotDectChips) or null
     * String is left out of the body, while the long, boolean and int values are always present.
     * Values are sent as their text, so isProxy true becomes is_proxy=true.
     */
    @FormUrlEncoded
    @POST("videos/new")
    Call<ApiResponse<UploadConfig>> createVideoUpload(@Field("device_uid") String deviceUid,
                                                      @Field("size") long fileSize,
                                                      @Field("files") String parts,
                                                      @Field("multipart_session") String multipartSession,
                                                      @Field("part_size") long partSize,
                                                      @Field("video_name") String videoName,
                                                      @Field("project_name") String projectName,
                                                      @Field("project_intention") String intention,
                                                      @Field("video_extension") String videoFormat,
                                                      @Field("software_version") String appVersion,
                                                      @Field("timestamp") long timestamp,
                                                      @Field("created") long created,
                                                      @Field("is_proxy") boolean isProxy,
                                                      @Field("robot_firmware") String robotFirmware,
                                                      @Field("melvofen_uid") String melvofenUid,
                                                      @Field("robot_gen") Integer robotGen,
                                                      @Field("robot_dect_chips") Integer robotDectChips,
                                                      @Field("channels") String roles,
                                                      @Field("can_use_region") String region,
                                                      @Field("tag_events") String tagEvents,
                                                      @Field("pin_code") String multicamToken,
                                                      @Field("record_events") String events);

    /**
     * The action fills the second path segment, so this one method reaches every
     * videos/{id}/<action> path; for example, id "v1" with action "pause" posts to
     * videos/v1/pause.
     */
    @FormUrlEncoded
    @POST("videos/{id}/{action}")
    Call<ApiResponse<ApiStatus>> updateVideoAction(@Path("id") String videoId,
                                                   @Path("action") String action,
                                                   @Field("timestamp") long timestamp,
                                                   @Field("debug") String debug);

    /**
     * The part number goes in the form body here, unlike reportPartFailed.
     */
    @FormUrlEncoded
    @POST("videos/{id}/progress")
    Call<ApiResponse<ApiStatus>> updateVideoProgress(@Path("id") String videoId,
                                                     @Field("part") int part,
                                                     @Field("timestamp") long timestamp);

    /**
     * Uses PUT rather than POST and sends only the timestamp field.
     */
    @FormUrlEncoded
    @PUT("videos/{id}/complete")
    Call<ApiResponse<ApiStatus>> completeVideo(@Path("id") String videoId,
                                               @Field("timestamp") long timestamp);

    /**
     * The part number is a path segment: id "v1" with part 3 posts to videos/v1/part_failed/3.
     */
    @FormUrlEncoded
    @POST("videos/{id}/part_failed/{part}")
    Call<ApiResponse<ApiStatus>> reportPartFailed(@Path("id") String videoId,
                                                  @Path("part") int part,
                                                  @Field("timestamp") long timestamp,
                                                  @Field("debug") String debug);

    /**
     * With no converter supplying one, Retrofit turns the JSONObject into text with toString(), so
     * the whole report arrives as JSON text in one form field.
     */
    @FormUrlEncoded
    @POST("report")
    Call<ResponseBody> sendReport(@Field("report") JSONObject report);

    /**
     * Both int flags are sent as decimal text, and the reply is parsed as MultiCamChannelConfig
     * without an ApiResponse wrapper.
     */
    @FormUrlEncoded
    @POST("multicam/{pin_code}/restart.json")
    Call<MultiCamChannelConfig> restartMulticam(@Path("pin_code") String pinCode,
                                                   @Field("dual_camera") int dualCamera,
                                                   @Field("refresh") int something);

    /**
     * The pin code fills the path; record_events is one string field and has_host_video an int
     * flag.
     */
    @FormUrlEncoded
    @POST("multicam/{pin_code}/end.json")
    Call<ApiStatus> endMulticam(@Path("pin_code") String pinCode,
                                     @Field("record_events") String recordEvents,
                                     @Field("has_host_video") int version);


    /**
     * Returns the same bare MultiCamChannelConfig as restartMulticam, with only the dual_camera
     * flag as input.
     */
    @FormUrlEncoded
    @POST("multicam/create.json")
    Call<MultiCamChannelConfig> createMulticam(@Field("dual_camera") int dualCamera);

    @GET("presentations/{id}")
    Call<ApiResponse<Presentation>> getPresentation(@Path("id") String id);

    @GET("user/profile/roles.json")
    Call<UserRoles> getUserRoles();

    /**
     * Mark and unmark differ only in the last path segment, and none of these four favorite calls
     * sends a body.
     */
    @POST("group/{groupId}/favorite/mark")
    Call<ResponseBody> markGroupFavorite(@Path("groupId") String groupId);

    @POST("group/{groupId}/favorite/unmark")
    Call<ResponseBody> unmarkGroupFavorite(@Path("groupId") String groupId);

    /**
     * Same mark and unmark pattern as the group calls, keyed by customer id.
     */
    @POST("customer/{customerId}/favorite/mark")
    Call<ResponseBody> markCustomerFavorite(@Path("customerId") String customerId);

    @POST("customer/{customerId}/favorite/unmark")
    Call<ResponseBody> unmarkCustomerFavorite(@Path("customerId") String customerId);

    /**
     * timestamp is a boxed Long, so null leaves that field out of the form.
     */
    @FormUrlEncoded
    @POST("livestream")
    Call<ResponseBody> startLivestream(@Field("app") String app,
                               @Field("timestamp") Long timestamp,
                               @Field("type") String type);

    /**
     * All five track*Event methods post to the same track.json path. The bracketed names such as
     * eventProperties[projectName] are literal form keys, which the form encoder percent-encodes,
     * so each property arrives as its own key.
     */
    @FormUrlEncoded
    @POST("track.json")
    Call<ResponseBody> trackProjectEvent(@Field("eventName") String eventName,
                                            @Field("eventProperties[swBaseFirmware]") String baseFirmware,
                                            @Field("eventProperties[swBaseGen]") String baseGen,
                                            @Field("eventProperties[swMarkersPaired]") String markersPaired,
                                            @Field("eventProperties[swPrimaryMarkerFw]") String primaryMarkerFw,
                                            @Field("eventProperties[containsSlides]") String containsSlides,
                                            @Field("eventProperties[projectName]") String projectName,
                                            @Field("eventProperties[melvofenConnected]") String melvofenConnected);

    /**
     * Sends the same keys as trackProjectEvent except projectName.
     */
    @FormUrlEncoded
    @POST("track.json")
    Call<ResponseBody> trackSlidesEvent(@Field("eventName") String eventName,
                                           @Field("eventProperties[swBaseFirmware]") String baseFirmware,
                                           @Field("eventProperties[swBaseGen]") String baseF,
                                           @Field("eventProperties[swMarkersPaired]") String markersPaired,
                                           @Field("eventProperties[swPrimaryMarkerFw]") String primaryMarkerFw,
                                           @Field("eventProperties[containsSlides]") String containsSlides,
                                           @Field("eventProperties[melvofenConnected]") String melvofenConnected);

    /**
     * Replaces containsSlides and projectName with swTargetAudioMode.
     */
    @FormUrlEncoded
    @POST("track.json")
    Call<ResponseBody> trackAudioModeEvent(@Field("eventName") String eventName,
                                              @Field("eventProperties[swBaseFirmware]") String baseFirmware,
                                              @Field("eventProperties[swBaseGen]") String baseGen,
                                              @Field("eventProperties[swMarkersPaired]") String markersPaired,
                                              @Field("eventProperties[swPrimaryMarkerFw]") String primaryMarkerFw,
                                              @Field("eventProperties[swTargetAudioMode]") String targetAudioMode,
                                              @Field("eventProperties[melvofenConnected]") String melvofenConnected);

    /**
     * The value passed as camera1 is sent under the containsSlides key, and cameraFeeds travels
     * under its own key.
     */
    @FormUrlEncoded
    @POST("track.json")
    Call<ResponseBody> trackCameraFeedsEvent(@Field("eventName") String eventName,
                                                @Field("eventProperties[swBaseFirmware]") String baseFirmware,
                                                @Field("eventProperties[swBaseGen]") String baseGen,
                                                @Field("eventProperties[swMarkersPaired]") String markersPaired,
                                                @Field("eventProperties[swPrimaryMarkerFw]") String primaryMarkerFw,
                                                @Field("eventProperties[containsSlides]") String camera1,
                                                @Field("eventProperties[cameraFeeds]") String cameraFeeds,
                                                @Field("eventProperties[melvofenConnected]") String melvofenConnected);

    /**
     * The only track method without a melvofenConnected field; it adds the livestream app name and
     * mode.
     */
    @FormUrlEncoded
    @POST("track.json")
    Call<ResponseBody> trackLivestreamEvent(@Field("eventName") String eventName,
                                               @Field("eventProperties[swBaseFirmware]") String baseFirmware,
                                               @Field("eventProperties[swBaseGen]") String baseGen,
                                               @Field("eventProperties[swMarkersPaired]") String markersPaired,
                                               @Field("eventProperties[swPrimaryMarkerFw]") String primaryMarkerFw,
                                               @Field("eventProperties[swLivestreamAppName]") String appName,
                                               @Field("eventProperties[swLivestreamMode]") String mode);

    @GET("dect_region.json")
    Call<ApiResponse<DetectRegion>> getDectRegion();
}
