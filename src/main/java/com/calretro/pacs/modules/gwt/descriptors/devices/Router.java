package com.calretro.pacs.modules.gwt.descriptors.devices;

import java.io.Serializable;

/**
 * A router: the on-premise relay that devices of a cloud site are reached through; its id, its name and its status.
 */
public class Router implements Serializable {
    private static final long serialVersionUID = 1L;

    private String routerId;
    private String routerName;
    private String routerStatus;

    public Router() {
    }

    public String getRouterId() {
        return routerId;
    }

    public void setRouterId(String routerId) {
        this.routerId = routerId;
    }

    public String getRouterName() {
        return routerName;
    }

    public void setRouterName(String routerName) {
        this.routerName = routerName;
    }

    public String getRouterStatus() {
        return routerStatus;
    }

    public void setRouterStatus(String routerStatus) {
        this.routerStatus = routerStatus;
    }
}
