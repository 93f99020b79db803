/*
 * Holds the shared API key, the server addresses and the two status strings that HttpUtil compares
 * with the server's ResultStatus field.
 */
package com.mellevia.tsg123.util;

public class Constants {

    public final static String API_KEY = "YOUR_API_KEY";

    public final static String API_URL = "http://test.booksite.example/api/index";
    public final static String API_AUDIO = "http://test.booksite.example/uploads/arm/";
    public final static String API_URL_IMG = "http://test.booksite.example/";

    public final static String SUCCESS = "Success";
    public final static String ERROR = "Error";
}
