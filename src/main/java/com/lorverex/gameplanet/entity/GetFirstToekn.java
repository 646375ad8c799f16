/*
 * Holds the answer that carries the pre-login token: an int returnCode and nested data with the
 * token string. The fields have only getters, so JSON parsing fills them.
 */
package com.lorverex.gameplanet.entity;

/**
 * Answer of token: the token used before login.
 */
public class GetFirstToekn {
    private int returnCode;
    private ReturnDataBean returnData;

    public int getReturnCode() {
        return returnCode;
    }

    public ReturnDataBean getReturnData() {
        return returnData;
    }

    public static class ReturnDataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
