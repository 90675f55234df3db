/*
 * Retrofit calls to the certificate server: the index hash, the XML index, and each certificate
 * file fetched by name.
 */
package com.valrilix.cashier.android.pinning;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

interface PinningApiInterface {
    String ENDPOINT = "https://cert-update.example/";

    @GET("/cert/index.sha")
    Call<ResponseBody> getSHA();

    @GET("/cert/index.xml")
    Call<ResponseBody> getCertificates();

    /**
     * The streamed body is not buffered, so the caller must read it and close it.
     */
    @GET("/cert/{filename}")
    @Streaming
    Call<ResponseBody> downloadCert(@Path("filename") String filename);
}
