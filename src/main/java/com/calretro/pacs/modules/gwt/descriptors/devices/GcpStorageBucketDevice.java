/*
 * Holds the settings of a storage bucket device: the project, the bucket name and the service
 * account's client id, email, key id and private key. The constructor fixes the device type, and
 * each value is a plain string set and read through its own accessors. Every field stays null
 * until its setter is called, and no setter checks or converts its value.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

/**
 * A Google Cloud Storage bucket used as a device: the project, the bucket and the service account
 * that reaches it.
 */
public class GcpStorageBucketDevice extends BaseServiceDevice {
    private static final long serialVersionUID = 1L;

    /**
     * The bucket and the service account that reaches it.
     */
    private String projectId;
    private String bucketName;
    private String clientId;
    private String clientEmail;
    private String privateKeyId;
    private String privateKey;

    /**
     * The type always comes from the base class as GCP_STORAGE_BUCKET, since no constructor takes
     * a type.
     */
    public GcpStorageBucketDevice() {
        super(DeviceType.GCP_STORAGE_BUCKET);
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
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

    /**
     * The key is stored exactly as given, and the getter returns that same string.
     */
    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
}
