/*
 * Holds the server base URL and endpoint paths; the paths have no leading slash, so they append
 * after the base's trailing "/ray/".
 */
package com.lorverex.gameplanet.http;

public interface HttpConstants {
    String BASE_URL = "https://api2.planet-api.example/v1/ray/";
    String GET_FIRST_TOKEN = "token";
    String LOGIN = "user/login";
    String USER_INFO = "user/user_info";
    String GET_CODE = "user/get_verify";
    String UP_DATE = "index/up_grade";
}
