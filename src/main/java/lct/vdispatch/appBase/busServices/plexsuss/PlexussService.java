/*
 * Declares the Retrofit endpoints the app calls for app start and update, profile, trips, payments
 * and feedback. Every method maps to a POST on a path relative to the base URL set in
 * PlexsussServiceFactory. The returned Call does nothing until execute or enqueue runs it. Request
 * models are sent as JSON bodies and responses are parsed into the matching model, using the Gson
 * converter and headers that the factory configures.
 */
package lct.vdispatch.appBase.busServices.plexsuss;

import lct.vdispatch.appBase.busServices.plexsuss.models.AppStartRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.AppStartResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.AppUpdateRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.AppUpdateResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.FeedbackCreateRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.FeedbackCreateResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.PaymentCaptureChargeRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.PaymentCaptureChargeResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.PaymentCreateChargeRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.PaymentCreateChargeResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.PaymentCreateCustomerRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.PaymentCreateCustomerResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileLoginRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileLoginResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileUpdateRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileUpdateResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.ProfileUploadAvatarReponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripCancelRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripCancelResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripCompleteRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripCompleteResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripCreateRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripCreateResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripDetailsRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripDetailsResponseModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripEstimateRequestModel;
import lct.vdispatch.appBase.busServices.plexsuss.models.TripEstimateResponseModel;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Instances come only from Retrofit.create in the factory, so paths must stay relative (no leading
 * slash) to resolve under the base URL.
 */
public interface PlexussService {
    // App
    @POST("api/v2/psg/app/start")
    Call<AppStartResponseModel> appStart(@Body AppStartRequestModel request);

    /**
     * Like every method here, it returns a Call that can run only once, so a retry needs
     * call.clone().
     */
    @POST("api/v2/psg/app/update")
    Call<AppUpdateResponseModel> appUpdate(@Body AppUpdateRequestModel request);

    // Profile
    @POST("api/v2/psg/profile/login")
    Call<ProfileLoginResponseModel> profileLogin(@Body ProfileLoginRequestModel request);

    /**
     * The whole request object is serialized as the JSON body, with field names taken from the
     * model's Java fields through the app's Gson setup.
     */
    @POST("api/v2/psg/profile/update")
    Call<ProfileUpdateResponseModel> profileUpdate(@Body ProfileUpdateRequestModel request);

    /**
     * The only method that sends multipart form data instead of a JSON body. The caller builds the
     * MultipartBody.Part, including its form name, file name and media type.
     */
    @Multipart
    @POST("api/v2/psg/profile/upload-avatar")
    Call<ProfileUploadAvatarReponseModel> profileUploadAvatar(@Part MultipartBody.Part avatar);

    // Trip
    @POST("api/v2/psg/trip/estimate")
    Call<TripEstimateResponseModel> tripEstimate(@Body TripEstimateRequestModel request);

    /**
     * Takes and returns its own request and response model types. A failing HTTP status still
     * arrives as a Response, not as an exception.
     */
    @POST("api/v2/psg/trip/create")
    Call<TripCreateResponseModel> tripCreate(@Body TripCreateRequestModel request);

    /**
     * Responses from this call are stored through AppDataHelper.saveTripDetailsResponseModel, which
     * ignores results older than what is already stored.
     */
    @POST("api/v2/psg/trip/details")
    Call<TripDetailsResponseModel> tripDetails(@Body TripDetailsRequestModel request);

    /**
     * Like the other trip calls, it is posted under the api/v2/psg/trip prefix.
     */
    @POST("api/v2/psg/trip/cancel")
    Call<TripCancelResponseModel> tripCancel(@Body TripCancelRequestModel request);

    /**
     * Its response is not passed to AppDataHelper here; the caller decides what to store.
     */
    @POST("api/v2/psg/trip/complete")
    Call<TripCompleteResponseModel> tripComplete(@Body TripCompleteRequestModel request);

    // Payment
    @POST("api/v2/psg/payment/createCustomer")
    Call<PaymentCreateCustomerResponseModel> paymentCreateCustomer(@Body PaymentCreateCustomerRequestModel request);

    /**
     * The payment paths use camelCase segments, unlike the upload-avatar path, so the exact
     * spelling must match what the server expects.
     */
    @POST("api/v2/psg/payment/createCharge")
    Call<PaymentCreateChargeResponseModel> paymentCreateCharge(@Body PaymentCreateChargeRequestModel request);

    /**
     * Like every method here, it uses the shared headers, including access_token when the
     * principal has one.
     */
    @POST("api/v2/psg/payment/captureCharge")
    Call<PaymentCaptureChargeResponseModel> paymentCaptureCharge(@Body PaymentCaptureChargeRequestModel request);

    // Feedback
    @POST("api/v2/psg/feedback/create")
    Call<FeedbackCreateResponseModel> feedbackCreate(@Body FeedbackCreateRequestModel request);
}
