/*
 * Holds the verification-code answer: a string returnCode and nested data whose isRegister decides
 * between login and registration. The fields have only getters, so only JSON parsing fills them,
 * and a missing key leaves null or 0.
 */
package com.lorverex.gameplanet.entity;

/**
 * Answer of user/get_verify.
 */
public class GetCodeEntity {
    private String returnCode;
    private ReturnDataBean returnData;

    public String getReturnCode() {
        return returnCode;
    }

    public ReturnDataBean getReturnData() {
        return returnData;
    }

    public static class ReturnDataBean {
        /**
         * 1: the phone belongs to a registered user.
         */
        private int isRegister;

        public int getIsRegister() {
            return isRegister;
        }
    }
}
