/*
 * Defines the server roles a node can take, each bound to an XML value, a role file name and fixed
 * flags saying which services it needs. The static helpers combine a collection of roles: most
 * return true if any role in it needs the feature, while isDownable requires every role to be
 * downable. getByFileName maps a role file name back to its constant, and setLocalDB is the only
 * way a flag changes after construction.
 */
package com.calretro.pacs.serverrole;

import java.util.Collection;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum(String.class)
public enum Role {

    
    /**
     * Constructor flags in order are data, cache, localCache, users, media, intracom, downable,
     * attachment and localDB. For example, Stream needs cache, local cache and intracom, is
     * downable, and has no local database.
     */
    @XmlEnumValue(value = "application")
    Application("application.role", true, true, false, true, true, true, false, true, true),
    @XmlEnumValue(value = "registration")
    Registration("registration.role", true, true, true, false, false, true, true, true, true),
    @XmlEnumValue(value = "stream")
    Stream("stream.role", false, true, true, false, false, true, true, false, false),
    /**
     * All flags are false, so a Database role alone needs none of the listed services and is not
     * downable.
     */
    @XmlEnumValue(value = "database")
    Database("database.role", false, false, false, false, false, false, false, false, false),
    @XmlEnumValue(value = "web")
    Web("web.role", true, true, false, true, true, false, false, true, false),
    //do not need local db for balancer
    @XmlEnumValue(value = "balancer")
    Balancer("balancer.role", false, false, false, false, false, false, false, false, false),
    @XmlEnumValue(value = "forward")
    Forward("forward.role", true, true, false, false, false, true, false, false, true),
    @XmlEnumValue(value = "media")
    Media("media.role", true, true, false, false, true, true, false, false, true);

    /**
     * These fields are set once by the constructor, except localDB, which setLocalDB can change at
     * runtime.
     */
    private String roleFileName;
    private boolean data;
    private boolean cache;
    private boolean localCache;
    private boolean users;
    private boolean media;
    private boolean intracom;
    private boolean downable;
    private boolean attachment;
    private boolean localDB;

    private Role(String roleFileName, boolean data, boolean cache, boolean localCache, boolean users, boolean media, boolean intracom, boolean downable, boolean attachment, boolean localDB) {
        this.roleFileName = roleFileName;
        this.data = data;
        this.cache = cache;
        this.localCache = localCache;
        this.users = users;
        this.media = media;
        this.intracom = intracom;
        this.downable = downable;
        this.attachment = attachment;
        this.localDB = localDB;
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
     * Linear scan with an exact, case-sensitive match on the file name; for example, 'web.role'
     * gives Web. Null input or no match returns null.
     */
    public static Role getByFileName(String roleFileName) {
        if (roleFileName == null) {
            return null;
        }

        for (Role role : Role.values()) {
            if (roleFileName.equals(role.roleFileName)) {
                return role;
            }
        }

        return null;
    }

    /**
     * Returns true as soon as any role needs data. An empty collection gives false, and a null
     * collection throws a NullPointerException from the loop; the same holds for the other
     * any-role helpers.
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
     * Unlike the other helpers, this needs every role to agree: one non-downable role, such as
     * Application, gives false. An empty collection gives true.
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

    public boolean isLocalDB() {
        return localDB;
    }
    
    /**
     * Each enum constant is a single shared instance, so this changes the flag for every user of
     * that role in the JVM, and needLocalDB sees the new value.
     */
    public void setLocalDB(boolean localDB) {
        this.localDB = localDB;
    }
    
    public static boolean needLocalDB(Collection<Role> roles) {
        for (Role role : roles) {
            if (role.isLocalDB()) {
                return true;
            }
        }

        return false;
    }
}
