/*
 * Holds one workstation sign-on: user, ip, user agent, cookie code and sign-on time, set once in
 * the constructor with no setters. Its id joins user id, ip and cookie code with &&, so user u1 on
 * host h1 with cookie c9 gives u1&&h1&&c9. The user agent and time are not part of it.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.entities.BaseEntityId;

import java.util.Date;

public class UserWorkstationEntity extends BaseEntityId<String> {

    private String userId;
    private String ip;
    private String userAgent;
    private String cookieCode;
    private Date signonTime;

    public UserWorkstationEntity(String userId, String ip, String userAgent, String cookieCode, Date signonTime) {
        this.userId = userId;
        this.ip = ip;
        this.userAgent = userAgent;
        this.cookieCode = cookieCode;
        this.signonTime = signonTime;
    }

    /**
     * Static so the key can be built from parts without an entity; a null part appears in it as
     * the text null.
     */
    public static String getId(String userId, String ip, String cookieCode){
        return userId + "&&" +  ip + "&&" + cookieCode;
    }

    @Override
    public String getId(){
        return getId(userId, ip, cookieCode);
    }

    public String getUserId() {
        return userId;
    }

    public String getIp() {
        return ip;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getCookieCode() {
        return cookieCode;
    }

    public Date getSignonTime() {
        return signonTime;
    }
}
