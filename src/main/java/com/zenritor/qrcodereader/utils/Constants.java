/*
 * Holds app-wide constants: a network timeout in milliseconds, two integer codes, the expected
 * prefix of scanned QR text, and nested groups for endpoint addresses, shared-preference keys and
 * request parameter names.
 */
package com.zenritor.qrcodereader.utils;

/**
 * <h1>Class for Constants</h1>
 */

public class Constants {

    /**
     * 30 * 1000 gives 30000 milliseconds, that is 30 seconds.
     */
    public static final int TIME_OUT = 30 * 1000;
    public static int EMPTY_DATA = 28;
    public static int USER_NOT_EXIST = 11;
    public static String QR_CODE_PREFIX = "shopvendor.example/catalog/";


    /**
     * API Url used in Application
     */
    public static class API {
        public static String URL_HOST = "https://www.shopvendor.example/QRReader/index.php/";
        public static String URL_LOGIN = URL_HOST + "/signin";
        public static String URL_REGISTRATION = URL_HOST + "/register";

    }

    public static class SharedPrefKey {
        public static String TOKEN_LOGIN = "token";

    }

    public static class Params {
        public static String ORGANISATION_ID = "organisationId";
        public static String AFFILIATED_ID = "affiliateId";
    }
}
