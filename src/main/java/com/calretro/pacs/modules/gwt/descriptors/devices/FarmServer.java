package com.calretro.pacs.modules.gwt.descriptors.devices;

import java.io.Serializable;

/**
 * One server of the farm as the farm page lists it: id, name, address, roles, whether it is down and whether it may be taken down.
 */
public class FarmServer implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String ip;
    private String roles;
    private boolean down;
    private boolean buttonDownEnabled;

    public FarmServer() {
    }

    public FarmServer(String id, String name, String ip, String roles, boolean down, boolean buttonDownEnabled) {
        this.id = id;
        this.name = name;
        this.ip = ip;
        this.roles = roles;
        this.down = down;
        this.buttonDownEnabled = buttonDownEnabled;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getRoles() {
        return roles;
    }

    public boolean isDown() {
        return down;
    }

    public boolean isButtonDownEnabled() {
        return buttonDownEnabled;
    }
}
