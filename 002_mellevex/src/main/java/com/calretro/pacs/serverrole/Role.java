/*
 * Defines the server roles, each with a role file name and eight capability flags, and maps each
 * one to a lowercase XML value for JAXB binding. The per-role accessors expose single flags. The
 * static helpers combine the flags of a collection of roles: most return true as soon as any role
 * needs the feature, while isDownable needs every role to be downable. getByFileName maps a role
 * file name such as "stream.role" back to its constant.
 */
package com.calretro.pacs.serverrole;

import java.util.Collection;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * Server roles and their specifications.
 */
@XmlEnum(String.class)
public enum Role {

    /**
     * Constructor arguments run in the order fileName, data, cache, localCache, users, media,
     * intracom, downable, attachment, so Stream reads as data false, cache true, localCache true,
     * users false, media false, intracom true, downable true, attachment false.
     */
    @XmlEnumValue("application")
    Application("application.role", true, true, false, true, true, true, false, true),
    @XmlEnumValue("registration")
    Registration("registration.role", true, true, true, false, false, true, true, true),
    @XmlEnumValue("stream")
    Stream("stream.role", false, true, true, false, false, true, true, false),
    @XmlEnumValue("database")
    Database("database.role", false, false, false, false, false, false, false, false),
    @XmlEnumValue("web")
    Web("web.role", true, true, false, true, true, false, false, true),
    @XmlEnumValue("balancer")
    Balancer("balancer.role", false, false, false, false, false, false, false, false),
    @XmlEnumValue("forward")
    Forward("forward.role", true, false, false, false, false, true, false, false),
    @XmlEnumValue("media")
    Media("media.role", true, false, false, true, true, true, false, false);

    private String roleFileName;
    private boolean data;
    private boolean cache;
    private boolean localCache;
    private boolean users;
    private boolean media;
    private boolean intracom;
    private boolean downable;
    private boolean attachment;

    private Role(String roleFileName, boolean data, boolean cache, boolean localCache, boolean users, boolean media, boolean intracom, boolean downable, boolean attachment) {
        this.roleFileName = roleFileName;
        this.data = data;
        this.cache = cache;
        this.localCache = localCache;
        this.users = users;
        this.media = media;
        this.intracom = intracom;
        this.downable = downable;
        this.attachment = attachment;
    }

    public boolean needData() {
        return data;
    }

    public boolean needCache() {
        return cache;
    }

    public boolean needLocalCache() {
        return localCache;
    }

    public boolean needUsers() {
        return users;
    }

    public boolean needMedia() {
        return media;
    }

    public boolean needIntracom() {
        return intracom;
    }

    public boolean isDownable() {
        return downable;
    }
    
    public boolean needAttachment() {
        return attachment;
    }

    /**
     * Linear scan over values() using an exact, case-sensitive match, so "web.role" gives Web
     * while "Web.role" or null gives null.
     */
    public static Role getByFileName(String roleFileName) {
        if (roleFileName == null) {
            return null;
        }
        for (Role role : values()) {
            if (roleFileName.equals(role.roleFileName)) {
                return role;
            }
        }
        return null;
    }
    
    /**
     * Any-match fold: an empty collection gives false, and a null collection or null element
     * throws NullPointerException; the other need* helpers below follow the same pattern.
     */
    public static boolean needData(Collection<Role> roles) {
        for (Role role : roles) {
            if (role.needData()) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean needCache(Collection<Role> roles) {
        for (Role role : roles) {
            if (role.needCache()) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean needLocalCache(Collection<Role> roles) {
        for (Role role : roles) {
            if (role.needLocalCache()) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean needUsers(Collection<Role> roles) {
        for (Role role : roles) {
            if (role.needUsers()) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean needMedia(Collection<Role> roles) {
        for (Role role : roles) {
            if (role.needMedia()) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean needIntracom(Collection<Role> roles) {
        for (Role role : roles) {
            if (role.needIntracom()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * All-match fold, the reverse of the others: an empty collection gives true, {Stream,
     * Registration} gives true, and adding Web makes it false because Web is not downable.
     */
    public static boolean isDownable(Collection<Role> roles) {
        for (Role role : roles) {
            if (!role.isDownable()) {
                return false;
            }
        }
        return true;
    }
    
    public static boolean needAttachment(Collection<Role> roles) {
        for (Role role : roles) {
            if (role.needAttachment()) {
                return true;
            }
        }
        return false;
    }
}
