package com.calretro.pacs.modules.gwt.descriptors.settings.user;

import com.calretro.pacs.modules.gwt.session.user.Location;

import java.io.Serializable;

/**
 * What the sign-in page sends at each step of a sign-in: the user, the password, the location,
 * the chosen confirmation target and the confirmation code.
 */
public class LoginParam implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The step the sign-in page is at: the password is sent, a confirmation target was chosen,
     * or the confirmation code is sent.
     */
    public enum LOGINSTATE {PASSWORD, CHOOSETARGET, CONFIRM};

    private LOGINSTATE loginState;
    private String userId;
    private String password;
    private Location location = Location.NOT_PROVIDED;
    private LoginConfirmationTarget confirmTarget;
    private String confirmCode;

    public LoginParam() {
    }

    public LOGINSTATE getLoginState() {
        return loginState;
    }

    public void setLoginState(LOGINSTATE loginState) {
        this.loginState = loginState;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public LoginConfirmationTarget getConfirmTarget() {
        return confirmTarget;
    }

    public void setConfirmTarget(LoginConfirmationTarget confirmTarget) {
        this.confirmTarget = confirmTarget;
    }

    public String getConfirmCode() {
        return confirmCode;
    }

    public void setConfirmCode(String confirmCode) {
        this.confirmCode = confirmCode;
    }
}
