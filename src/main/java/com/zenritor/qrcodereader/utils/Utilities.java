/*
 * Static helpers used across the app: reformatting date text between two patterns, building
 * catalog and congratulations web addresses chosen by device language, wrapping JSON or strings as
 * OkHttp request bodies, upper-casing text, and turning a failed Retrofit response's error body
 * into an ErrorResponse. Most helpers catch exceptions, log the stack trace through QRLog and
 * return an empty or default value instead of throwing.
 */
package com.zenritor.qrcodereader.utils;

import android.text.TextUtils;

import com.zenritor.qrcodereader.data.ErrorResponse;
import com.zenritor.qrcodereader.http.RetrofitClientInstance;

import java.lang.annotation.Annotation;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Response;

@SuppressWarnings("unused")
public class Utilities {

    public enum ViewType {

        /**
         * itemType holds 1, 2 and 3, unlike the ordinals 0, 1 and 2.
         */
        Header(1), Content(2), Footer(3);

        public final int itemType;

        ViewType(int itemType) {
            this.itemType = itemType;
        }
    }

    /**
     * Both patterns use the default locale; null, empty or unparseable input gives "". Example:
     * "14:05" with input "HH:mm" and output "HH.mm" gives "14.05".
     */
    public static String convertDate(final String stringDate, final String inputFormat, final String outputFormat) {
        String finalDate = "";
        try {

            if (TextUtils.isEmpty(stringDate))
                return "";

            SimpleDateFormat formatter = new SimpleDateFormat(inputFormat);
            Date myDate = formatter.parse(stringDate);
            SimpleDateFormat newFormat = new SimpleDateFormat(outputFormat);
            finalDate = newFormat.format(myDate);
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }
        return finalDate;
    }

    public static String getModelWebUrl(String id) {
        String packageUrl = "https://shop.example/catalog/";
        // Device language "zh" switches to the second catalog host.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
            packageUrl = "https://shop-cn.example/catalog/";
        }
        // A null or empty id gives the base address alone; otherwise the id is appended right
        // after its trailing slash.
        if (TextUtils.isEmpty(id))
            return packageUrl;

        if (!TextUtils.isEmpty(id))
            packageUrl += id;

        return packageUrl;
    }

    /**
     * Same as getModelWebUrl but without the language switch.
     */
    public static String getEmailWebUrl(String id) {
        String packageUrl = "https://shop.example/catalog/";

        if (TextUtils.isEmpty(id))
            return packageUrl;

        if (!TextUtils.isEmpty(id))
            packageUrl += id;

        return packageUrl;
    }

    public static String getCongratsWebUrl() {
        String packageUrl = "https://www.shop.example/congratulations/";
        String lang = "?lang=en";
        // "ja" keeps the first host with a Japanese query, "zh" switches host and drops the query,
        // and any other language gets "?lang=en".
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ja")) {
            lang = "?lang=ja";
        } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
            lang = "";
            packageUrl = "https://shop-cn.example/congratulations/";
        }

        return packageUrl + lang;
    }

    public static RequestBody prepareRequestBody(JSONObject params) {

        // Sends the JSON text with a UTF-8 JSON content type.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());

    }

    public static RequestBody prepareMultiPartRequestBody(JSONObject params) {
        // The body is the raw JSON text labelled as multipart form data, not split into parts.
        return RequestBody.create(MultipartBody.FORM, params.toString());
    }

    public static RequestBody prepareRequestBody(JSONArray params) {
        return RequestBody.create(MultipartBody.FORM, params.toString());
    }

    public static RequestBody createPartFromString(final String descriptionString) {
        return RequestBody.create(MultipartBody.FORM, descriptionString);
    }

    public static String uppercaseLetter(String input) {
        String uppercase = "";
        try {
            // Null and empty input both return ""; toUpperCase follows the default locale.
            if (input != null) {
                if (!TextUtils.isEmpty(input)) {
                    uppercase = input.toUpperCase();
                }
            }
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }
        return uppercase;
    }

    public static ErrorResponse parseError(Response<?> response) {
        // The converter comes from the shared Retrofit instance, so the error body is parsed with
        // the same converter setup as normal responses.
        Converter<ResponseBody, ErrorResponse> converter =
                RetrofitClientInstance.getRetrofitInstance()
                        .responseBodyConverter(ErrorResponse.class, new Annotation[0]);
        // Starts as an empty ErrorResponse, which is returned for a null response, a missing error
        // body or a conversion failure.
        ErrorResponse error = new ErrorResponse();
        try {
            if(response != null){
                if (response.errorBody() != null) {
                    error = converter.convert(response.errorBody());
                }
            }
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }
        return error;
    }
}
