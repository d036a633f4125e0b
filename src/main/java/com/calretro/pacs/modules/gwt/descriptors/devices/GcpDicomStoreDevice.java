/*
 * Holds the settings of a device of type GCP_DICOM_STORE. These are client id and email, project,
 * cloud region, dataset and DICOM store ids, key id and key, as-is and preferred transfer syntax,
 * and inbound and outbound mapping strings. The constructor adds DicomService.AFwd to the
 * inherited services collection, so each new instance starts with that service even though the
 * type's own mandatory set is empty. This class keeps no host, port, protocol or category, and its
 * four display overrides return empty strings.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

public class GcpDicomStoreDevice extends BaseServiceDevice {
    private static final long serialVersionUID = 1L;

    protected String clientId;
    protected String clientEmail;
    protected String projectId;
    protected String cloudRegion;
    protected String datasetId;
    protected String dicomStoreId;
    /**
     * Both transfer syntax values are kept as plain strings, not as DeviceTransferSyntax
     * constants.
     */
    protected String asIsTransferSyntax;
    protected String preferredTransferSyntax;
    protected String privateKeyId;
    protected String privateKey;
    protected String drcMapping;
    protected String drcMappingOut;
    
    public GcpDicomStoreDevice() {
        super(DeviceType.GCP_DICOM_STORE);
        // services is inherited from BaseServiceDevice. This addition is per instance and does not
        // change the mandatory set of DeviceType.GCP_DICOM_STORE.
        services.add(DicomService.AFwd);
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

    public String getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(String datasetId) {
        this.datasetId = datasetId;
    }

    /**
     * Returns the value written by setDicomStoreId; callers must use this exact getter name.
     */
    public String getDiocmStoreId() {
        return dicomStoreId;
    }

    public void setDicomStoreId(String dicomStoreId) {
        this.dicomStoreId = dicomStoreId;
    }

    public String getAsIsTransferSyntax() {
        return asIsTransferSyntax;
    }

    public void setAsIsTransferSyntax(String asIsTransferSyntax) {
        this.asIsTransferSyntax = asIsTransferSyntax;
    }

    public String getPreferredTransferSyntax() {
        return preferredTransferSyntax;
    }

    public void setPreferredTransferSyntax(String preferredTransferSyntax) {
        this.preferredTransferSyntax = preferredTransferSyntax;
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

    public String getDrcMapping() {
        return drcMapping;
    }

    public void setDrcMapping(String drcMapping) {
        this.drcMapping = drcMapping;
    }

	public String getDrcMappingOut() {
		return drcMappingOut;
	}
	
	public void setDrcMappingOut(String drcMappingOut) {
		this.drcMappingOut = drcMappingOut;
	}
	
    /**
     * Returns an empty string rather than null, as do the other three display overrides.
     */
    @Override
    public String getDisplayHostname() {
        return "";
    }

    @Override
    public String getDisplayPort() {
        return "";
    }

    @Override
    public String getDisplayProtocol() {
        return "";
    }

    @Override
    public String getDisplayCategory() {
        return "";
    }

}
