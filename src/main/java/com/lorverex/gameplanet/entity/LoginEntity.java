/*
 * Holds the login answer: an int returnCode, a message and nested user data. AppTest's register
 * takes the token from getReturnData().getUserToken(), and logIn stores it under "token", which
 * Api then sends with each request.
 */
package com.lorverex.gameplanet.entity;

/**
 * Answer of user/login.
 */
public class LoginEntity {
    private int returnCode;
    private String returnMsg;
    private ReturnDataBean returnData;

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public ReturnDataBean getReturnData() {
        return returnData;
    }

    public static class ReturnDataBean {
        private String userToken;
        private String userID;
        private String userNick;

        public String getUserToken() {
            return userToken;
        }

        public String getUserID() {
            return userID;
        }

        public String getUserNick() {
            return userNick;
        }
    }
}
