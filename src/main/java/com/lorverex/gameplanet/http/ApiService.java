/*
 * Retrofit declarations for the five endpoints, with paths taken from HttpConstants and resolved
 * against BASE_URL. The POST calls serialize their argument as the request body through the
 * configured converter. The GET calls add their arguments as query parameters. Each returns an
 * Observable for ApiManager to wrap.
 */
package com.lorverex.gameplanet.http;

import static com.lorverex.gameplanet.http.HttpConstants.GET_CODE;
import static com.lorverex.gameplanet.http.HttpConstants.GET_FIRST_TOKEN;
import static com.lorverex.gameplanet.http.HttpConstants.LOGIN;
import static com.lorverex.gameplanet.http.HttpConstants.UP_DATE;
import static com.lorverex.gameplanet.http.HttpConstants.USER_INFO;

import com.lorverex.gameplanet.entity.GetCodeEntity;
import com.lorverex.gameplanet.entity.GetFirstToekn;
import com.lorverex.gameplanet.entity.LoginBean;
import com.lorverex.gameplanet.entity.LoginEntity;
import com.lorverex.gameplanet.entity.UpDateEntity;
import com.lorverex.gameplanet.entity.UserInfoEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * The map's entries become the fields of the request body.
     */
    @POST(GET_CODE)
    Observable<GetCodeEntity> getCode(@Body Map<String, String> json);

    @GET(GET_FIRST_TOKEN)
    Observable<GetFirstToekn> getFirstToken(@Query("verifycode") String verifycode);

    @POST(LOGIN)
    Observable<LoginEntity> login(@Body LoginBean json);

    @GET(USER_INFO)
    Observable<UserInfoEntity> getUserInfo();

    /**
     * For example, upDate(5) requests index/up_grade?versionId=5 under the base path.
     */
    @GET(UP_DATE)
    Observable<UpDateEntity> upDate(@Query("versionId") int versionId);
}
