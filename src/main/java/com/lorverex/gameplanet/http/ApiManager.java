/*
 * Static entry points for each backend call. Each one gets the Retrofit service from the Api
 * singleton, calls one endpoint, and applies the shared thread transformer. Callers subscribe to
 * the returned Observable. The request runs on the IO scheduler, and its result or error arrives
 * on the Android main thread, so subscribers can update views directly.
 */
package com.lorverex.gameplanet.http;

import com.lorverex.gameplanet.entity.GetCodeEntity;
import com.lorverex.gameplanet.entity.GetFirstToekn;
import com.lorverex.gameplanet.entity.LoginBean;
import com.lorverex.gameplanet.entity.LoginEntity;
import com.lorverex.gameplanet.entity.UpDateEntity;
import com.lorverex.gameplanet.entity.UserInfoEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import org.json.JSONObject;

public class ApiManager {

    /**
     * An unchecked exception that carries a message for the caller; its package-private
     * constructor limits creation to this package.
     */
    public static class HttpRuntimeException extends RuntimeException {
        HttpRuntimeException(String detailMessage) {
            super(detailMessage);
        }
    }

    public static Observable<GetCodeEntity> getCode(Map<String, String> params) {
        ApiService apiService = Api.getInstance().getApiService();
        Observable<GetCodeEntity> observable = apiService.getCode(params);
        // compose applies the thread switching to this upstream only; each call builds a fresh
        // transformer.
        return observable.compose(httpTransformer());
    }

    /**
     * The string is sent as the verifycode query parameter.
     */
    public static Observable<GetFirstToekn> getFirstToken(String params) {
        ApiService apiService = Api.getInstance().getApiService();
        Observable<GetFirstToekn> observable = apiService.getFirstToken(params);
        return observable.compose(httpTransformer());
    }

    public static Observable<LoginEntity> login(LoginBean params) {
        ApiService apiService = Api.getInstance().getApiService();
        Observable<LoginEntity> observable = apiService.login(params);
        return observable.compose(httpTransformer());
    }

    public static Observable<UserInfoEntity> getUserInfo() {
        ApiService apiService = Api.getInstance().getApiService();
        Observable<UserInfoEntity> observable = apiService.getUserInfo();
        return observable.compose(httpTransformer());
    }

    /**
     * versionId goes out as a query parameter; for example, 12 becomes versionId=12.
     */
    public static Observable<UpDateEntity> upDate(int versionId) {
        ApiService apiService = Api.getInstance().getApiService();
        Observable<UpDateEntity> observable = apiService.upDate(versionId);
        return observable.compose(httpTransformer());
    }

    private static <T> ObservableTransformer<T, T> httpTransformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn(io) moves the request itself off the main thread.
                // observeOn(mainThread) must come last so that every later step, including the
                // subscriber's onNext and onError, runs on the UI thread.
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    private static class NormalFilter implements Function<Object,Object>{

        //需要进行正常过滤，若为false，则直接放行返回
        private boolean needFilter = true;

        @Override
        public Object apply(Object response) throws Exception {
            String json = response.toString();
            if (!needFilter) return json;
            JSONObject jsonObject = new JSONObject(json);
            if (200 != jsonObject.getInt("returnCode")) {
                if(jsonObject.getString("returnMsg").contains("HTTP")){
                    throw new HttpRuntimeException("服务器异常");
                }else{
                    throw new HttpRuntimeException(jsonObject.getString("returnMsg"));
                }
            }
            return response;
        }
    }
}
