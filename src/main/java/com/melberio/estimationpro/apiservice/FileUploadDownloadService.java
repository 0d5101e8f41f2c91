/*
 * Retrofit declaration of three calls on relative estimation-subscription paths; each returns a
 * Call that does nothing until executed or enqueued.
 */
package com.melberio.estimationpro.apiservice;

import com.melberio.estimationpro.responsemodel.FileUploadResponse;
import com.melberio.estimationpro.responsemodel.PromoCodeResponse;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface FileUploadDownloadService {
    /**
     * Sends a single multipart part as the request body.
     */
    @Multipart
    @POST("estimation-subscription/upload-estimation-pdf")
    Call<FileUploadResponse> upload(@Part MultipartBody.Part file);

    /**
     * Returns the raw body so the caller reads the file bytes itself.
     */
    @GET("estimation-subscription/download-estimation-pdf")
    Call<ResponseBody> downloadEstimationFile(@Query("file_name") String fileName);

    @GET("estimation-subscription/subscription-detail")
    Call<PromoCodeResponse> applyPromoCode(@Query("promo_code") String promoCode);
}
