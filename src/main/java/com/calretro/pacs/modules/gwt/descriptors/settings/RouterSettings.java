/*
 * Serializable bean of eleven String fields that are read and written only through plain
 * accessors. There is no validation, default or derived value, so each field stays null until its
 * setter runs. Values pass through unchanged in both directions, so callers decide their format.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import java.io.Serializable;

/**
 * What a router registers itself with in the cloud: its id, name and status, and the cloud project's service account and service addresses.
 */
public class RouterSettings implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes instances serialized under the
     * old id fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String routerId;
    private String routerName;
    private String routerStatus;
    private String projectId;
    private String cloudRegion;
    private String clientId;
    private String clientEmail;
    private String privateKeyId;
    /**
     * Held exactly as given; getPrivateKey returns the same reference that setPrivateKey stored,
     * with no encoding or transformation here.
     */
    private String privateKey;
    /**
     * Kept as plain text; nothing here parses it or checks its form, and the same holds for
     * mppsUrl.
     */
    private String queryServiceUrl;
    private String mppsUrl;

    public RouterSettings() {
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

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getCloudRegion() {
        return cloudRegion;
    }

    public void setCloudRegion(String cloudRegion) {
        this.cloudRegion = cloudRegion;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public String getPrivateKeyId() {
        return privateKeyId;
    }

    public void setPrivateKeyId(String privateKeyId) {
        this.privateKeyId = privateKeyId;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getQueryServiceUrl() {
        return queryServiceUrl;
    }

    public void setQueryServiceUrl(String queryServiceUrl) {
        this.queryServiceUrl = queryServiceUrl;
    }

    public String getMppsUrl() {
        return mppsUrl;
    }

    public void setMppsUrl(String mppsUrl) {
        this.mppsUrl = mppsUrl;
    }
}
