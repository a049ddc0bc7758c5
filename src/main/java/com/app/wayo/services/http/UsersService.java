/*
 * Describes the backend user endpoints as Retrofit calls, covering sign-in, notifications,
 * history, SOS, subscriptions, positions, profile updates, share links, settings and version
 * checks. ServicesFactory builds it twice on the same "api/" base, once with a 30-second limit and
 * once with a 4-second limit. That lets the same method run under either limit. Token-only reads
 * put AuthToken in the query string, and most changes send a request object as the JSON body.
 * Profile edits are the exception and go as multipart form parts.
 */
package com.app.wayo.services.http;

import com.app.wayo.entities.ActiveSOS;
import com.app.wayo.entities.httpRequest.DeleteAllRequest;
import com.app.wayo.entities.httpRequest.LoginRequest;
import com.app.wayo.entities.httpRequest.RegisterBugfenderRequest;
import com.app.wayo.entities.httpRequest.digits.DigitsLoginRequest;
import com.app.wayo.entities.httpRequest.positions.SendPositionsRequest;
import com.app.wayo.entities.httpRequest.push.RegisterPushRequest;
import com.app.wayo.entities.httpRequest.shareposition.ActivateSharePositionLinkRequest;
import com.app.wayo.entities.httpRequest.shareposition.CancelActiveSharePositionLinkRequest;
import com.app.wayo.entities.httpRequest.shareposition.SharePositionLinkRequest;
import com.app.wayo.entities.httpRequest.subscription.PurchaseRequest;
import com.app.wayo.entities.httpRequest.users.CheckWayoUserRequest;
import com.app.wayo.entities.httpRequest.users.DeleteNotificationRequest;
import com.app.wayo.entities.httpRequest.users.LinkFacebookRequest;
import com.app.wayo.entities.httpRequest.users.SOSRequest;
import com.app.wayo.entities.httpRequest.users.UpdateConfigParamsRequest;
import com.app.wayo.entities.httpResponse.NotificationsResponse;
import com.app.wayo.entities.httpResponse.digits.DigitsLoginResponse;
import com.app.wayo.entities.httpResponse.historic.HistoricalResponse;
import com.app.wayo.entities.httpResponse.login.CheckResponse;
import com.app.wayo.entities.httpResponse.login.LoginRegisterResponse;
import com.app.wayo.entities.httpResponse.shareposition.SharePositionLinkResponse;
import com.app.wayo.entities.httpResponse.users.LinkFacebookAccountResponse;
import com.app.wayo.entities.httpResponse.users.SOSContactsResponse;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.entities.httpResponse.users.WayoContactResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UsersService {
    @POST("User/LoginV2")
    Call<LoginRegisterResponse> loginV2(@Body LoginRequest request);

    @POST("User/RegisterPush")
    Call<Void> registerPush(@Body RegisterPushRequest registerPushRequest);

    @POST("UserNotification/DeleteAll")
    Call<Void> deleteAllNotifications(@Body DeleteAllRequest deleteAllRequest);

    @POST("UserNotification/DeleteNotification")
    Call<Void> deleteNotification(@Body DeleteNotificationRequest deleteNotificationRequest);

    @GET("UserNotification/GetUserNotifications")
    Call<NotificationsResponse> getNotifications(@Query("AuthToken") String token, @Query("Page") int page);

    /**
     * RequestedDay is passed through as text, so the caller must format the day the way the server
     * parses it.
     */
    @GET("User/GetHistoricalData")
    Call<HistoricalResponse> getHistoricalData(@Query("AuthToken") String authToken, @Query("UserId") String userId, @Query("RequestedDay") String day);

    /**
     * The body is a bare JSON boolean, which Gson turns into a Boolean. It takes the same three
     * parameters as getHistoricalData.
     */
    @GET("User/GetIsHistoricalFree")
    Call<Boolean> getIsHistoricalFree(@Query("AuthToken") String authToken, @Query("UserId") String userId, @Query("RequestedDay") String day);

    @GET("User/GetSOSContacts")
    Call<SOSContactsResponse> getSOSContacts(@Query("AuthToken") String authToken);

    @POST("User/SetSOSContacts")
    Call<Void> setSOSContacts(@Body SOSRequest sosRequest);

    /**
     * Cancelling is a GET carrying only the token, unlike sendSOS, which posts a full SOSRequest.
     */
    @GET("User/CancelSOS")
    Call<Void> cancelSOS(@Query("AuthToken") String authToken);

    /**
     * Shares the SOSRequest body with setSOSContacts, and the reply is parsed into the ActiveSOS
     * that was started.
     */
    @POST("User/SendSOS")
    Call<ActiveSOS> sendSOS(@Body SOSRequest sosRequest);

    @POST("Subscription/addsubscription")
    Call<Void> addSubscription(@Body PurchaseRequest purchaseRequest);

    /**
     * The reply has no body, so only the HTTP status reports whether the positions were accepted.
     */
    @POST("User/PostPositions")
    Call<Void> sendPositions(@Body SendPositionsRequest request);

    @POST("User/CheckContactsV2")
    Call<WayoContactResponse> checkWayoUser(@Body CheckWayoUserRequest request);

    /**
     * All three User/Update calls are multipart forms. Each sends the token as a text part plus
     * only the one field it changes.
     */
    @Multipart
    @POST("User/Update")
    Call<UserData> updateUserAvatar(
            @Part("AuthToken") RequestBody token,
            @Part MultipartBody.Part userImage
    );

    @Multipart
    @POST("User/Update")
    Call<UserData> updateNameUser(
            @Part("AuthToken") RequestBody token,
            @Part("Name") RequestBody name
    );
    /**
     * The value is sent under the part name "Email".
     */
    @Multipart
    @POST("User/Update")
    Call<UserData> updateEmailUser(
            @Part("AuthToken") RequestBody token,
            @Part("Email") RequestBody email
    );

    /**
     * Generating and activating a link both return a SharePositionLinkResponse, while cancelling
     * returns no body.
     */
    @POST("User/GenerateSharePositionLink")
    Call<SharePositionLinkResponse> generateSharePositionLink(@Body SharePositionLinkRequest sharePositionLinkRequest);

    @POST("User/ActivateSharePositionLink")
    Call<SharePositionLinkResponse> activateSharePositionLink(@Body ActivateSharePositionLinkRequest activateSharePositionLinkRequest);

    @POST("User/CancelSharePositionLink")
    Call<Void> cancelShareLinkPositionLink(@Body CancelActiveSharePositionLinkRequest cancelActiveSharePositionLinkRequest);

    @POST("User/UpdateParams")
    Call<Void> updateConfigParams(@Body UpdateConfigParamsRequest updateConfigParamsRequest);

    @POST("User/LinkFacebookAccount")
    Call<LinkFacebookAccountResponse> linkFacebookAccount(@Body LinkFacebookRequest linkFacebookRequest);

    /**
     * Sent without an auth token, and Platform and Version go out as plain query text.
     */
    @GET("Version/Check")
    Call<CheckResponse> checkVersion(@Query("Platform") String platform, @Query("Version") String versionCode);

    /**
     * The token rides in the query string because this DELETE sends no body.
     */
    @DELETE("Subscription/CancelSubscription")
    Call<Void> cancelSubscription(@Query("AuthToken") String token);

    @POST("User/RegisterBugfenderId")
    Call<Void> registerBugfender(@Body RegisterBugfenderRequest registerBugfender);

    /**
     * Replies with a DigitsLoginResponse, not the LoginRegisterResponse that loginV2 returns.
     */
    @POST("User/LoginDigitsv2")
    Call<DigitsLoginResponse> loginDigits(@Body DigitsLoginRequest digitsLoginRequest);
}
