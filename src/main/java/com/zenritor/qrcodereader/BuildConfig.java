package com.zenritor.qrcodereader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.coc.qrCodeReader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final String API_BASE_URL = "https://www.vendor-one.example/QRReader/index.php/";
  public static final String CONGRATS_BASE_URL = "https://www.vendor-one.example/congratulations/";
  public static final String CONGRATS_BASE_URL_ZH = "https://vendor-two.example/congratulations/";
  public static final String EMAIL_WARRANTY_BASE_URL = "https://vendor-one.example/catalog/";
  public static final String MODEL_BASE_URL = "https://vendor-one.example/catalog/";
  public static final String MODEL_BASE_URL_ZH = "https://vendor-two.example/catalog/";
  public static final boolean SHOW_LOG = Boolean.parseBoolean("false");
}
