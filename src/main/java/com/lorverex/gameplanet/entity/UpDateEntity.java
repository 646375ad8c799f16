/*
 * Holds the upgrade-check answer. isUpdte is a string, so callers compare it with "1", while
 * isNecessary is an int compared with 1. AccountTest drives the flow where both are set: a dialog,
 * then a download.
 */
package com.lorverex.gameplanet.entity;

/**
 * Answer of index/up_grade.
 */
public class UpDateEntity {
    private int returnCode;
    private ReturnDataBean returnData;

    public int getReturnCode() {
        return returnCode;
    }

    public ReturnDataBean getReturnData() {
        return returnData;
    }

    public static class ReturnDataBean {
        /**
         * "1": a newer version is out.
         */
        private String isUpdte;
        /**
         * 1: the update is forced.
         */
        private int isNecessary;
        private String appUrl;

        public String getIsUpdte() {
            return isUpdte;
        }

        public int getIsNecessary() {
            return isNecessary;
        }

        public String getAppUrl() {
            return appUrl;
        }
    }
}
