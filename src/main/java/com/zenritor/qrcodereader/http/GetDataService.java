/*
 * Declares the HTTP endpoints as a Retrofit interface; each method returns a Call that the caller
 * runs with execute or enqueue to get a parsed model. Every method sends a language header. All
 * methods except login, registration and password change also send a token header, so only those
 * three need no token. Plain POSTs take a prepared RequestBody, while the two multipart calls send
 * a serial_no part plus a list of file parts. Paths are relative and resolve against the base URL
 * given to the Retrofit builder.
 */
package com.zenritor.qrcodereader.http;

import com.zenritor.qrcodereader.data.LoginResponse;
import com.zenritor.qrcodereader.data.PasswordChangeResponse;
import com.zenritor.qrcodereader.data.ProductRegisterResponse;
import com.zenritor.qrcodereader.data.ProductResponse;
import com.zenritor.qrcodereader.data.ProfileResponse;
import com.zenritor.qrcodereader.data.QRSuccessResponse;
import com.zenritor.qrcodereader.data.RegisterResponse;
import com.zenritor.qrcodereader.data.StockResponse;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * <h2>Services for the Application,Which will use Retrofit for Http Service </h2>
 */
public interface GetDataService {

    /**
     * The reply is expected to be a bare JSON array, which is parsed straight into a List of
     * ProductResponse.
     */
    @GET("Qrreader/homePage")
    Call<List<ProductResponse>> getProducts(@Header("language") String language, @Header("token") String token);

    @GET("Qrreader/userDetails")
    Call<ProfileResponse> getProfile(@Header("language") String language, @Header("token") String token);

    @POST("Login/loginDetails")
    Call<LoginResponse> getLoginToken(@Header("language") String language,
                                      @Body RequestBody requestBody);

    @POST("Registration/saveUserDetails")
    Call<RegisterResponse> registerUser(@Header("language") String language,
                                        @Body RequestBody requestBody);

    @POST("ChangePassword/updatePassword")
    Call<PasswordChangeResponse> changePassword(@Header("language") String language,
                                                @Body RequestBody requestBody);

    @POST("Qrreader/updateUserDetails")
    Call<RegisterResponse> updateUser(@Header("language") String language,
                                      @Header("token") String token,
                                      @Body RequestBody requestBody);

    /**
     * Stock lookup is a POST with a body rather than a GET, and the count comes back as a string
     * inside StockResponse.
     */
    @POST("Qrreader/stock_Details")
    Call<StockResponse> getStockDetails(@Header("language") String language,
                                        @Header("token") String token,
                                        @Body RequestBody requestBody);

    @POST("Qrreader/deleteRegister")
    Call<RegisterResponse> deleteProducts(@Header("language") String language,
                                          @Header("token") String token,
                                          @Body RequestBody requestBody);

    @POST("Qrreader/sendWarrantyCertificate")
    Call<QRSuccessResponse> sendWarrantyEmail(@Header("language") String language,
                                              @Header("token") String token, @Body RequestBody requestBody);

    /**
     * The serial_no RequestBody is sent as-is under that form name. The unnamed List part must
     * hold MultipartBody.Part values, which already carry their own form names and file bodies.
     */
    @Multipart
    @POST("Qrreader/register")
    Call<ProductRegisterResponse> registerProduct(@Header("language") String language,
                                                  @Header("token") String token, @Part("serial_no") RequestBody serialNo, @Part List<MultipartBody.Part> list);

    /**
     * Same multipart layout as registerProduct, but the reply is parsed as QRSuccessResponse.
     */
    @Multipart
    @POST("Qrreader/proofDetails")
    Call<QRSuccessResponse> editProofDocument(@Header("language") String language,
                                              @Header("token") String token, @Part("serial_no") RequestBody serialNo, @Part List<MultipartBody.Part> list);

}
