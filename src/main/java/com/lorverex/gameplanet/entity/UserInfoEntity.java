/*
 * Holds the profile answer, with every field typed as a string, numbers included. After
 * MainActivity starts, AccountTest expects these values stored under the keys mobile, nickname,
 * zhima, idCard, chainId, total and num.
 */
package com.lorverex.gameplanet.entity;

/**
 * Answer of user/user_info.
 */
public class UserInfoEntity {
    private int returnCode;
    private ReturnDataBean returnData;

    public int getReturnCode() {
        return returnCode;
    }

    public ReturnDataBean getReturnData() {
        return returnData;
    }

    public static class ReturnDataBean {
        private String userMobile;
        private String nickName;
        private String zhima;
        private String idCard;
        private String chainId;
        /**
         * For a freshly registered account, this and zhima, idCard and num arrive as "0", per
         * AccountTest.
         */
        private String lastTotal;
        private String num;

        public String getUserMobile() {
            return userMobile;
        }

        public String getNickName() {
            return nickName;
        }

        public String getZhima() {
            return zhima;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getChainId() {
            return chainId;
        }

        public String getLastTotal() {
            return lastTotal;
        }

        public String getNum() {
            return num;
        }
    }
}
