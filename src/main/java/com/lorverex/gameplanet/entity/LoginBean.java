/*
 * The body is write-only: it has setters but no getters, so its fields are only read when turned
 * into JSON under their own names. AppTest's register fills all five fields with register 1 and
 * invitation code STAR1.
 */
package com.lorverex.gameplanet.entity;

/**
 * JSON body of user/login. register is 2 for a login and 1 for a registration.
 */
public class LoginBean {
    private String userMobile;
    private String code;
    /**
     * If never set, this stays 0, which is neither 1 nor 2.
     */
    private int register;
    private String invitationCode;
    private String nickName;

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRegister(int register) {
        this.register = register;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
