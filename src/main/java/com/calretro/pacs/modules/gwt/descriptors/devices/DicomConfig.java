/*
 * Holds one device's DICOM settings as a plain mutable bean: each field has a getter that returns
 * it and a setter that overwrites it, with no checks or logic between them. Every field is a boxed
 * or reference type, so a new instance reports null for all settings and callers can tell an unset
 * value from false or zero. It is Serializable, so each field type has to be serializable as well;
 * the enum types among them are serializable by the language.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import java.io.Serializable;

public class DicomConfig implements Serializable {
  /**
   * Kept fixed so serialized instances stay readable after compatible changes such as added
   * fields; changing it makes earlier serialized forms fail to load.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Null until set; TransferSyntax.getBySetting returns null for an unknown setting, so passing
   * its result straight in can leave this null.
   */
  private TransferSyntax preferredTS;
  private String storescuFlags;
  /**
   * Boolean rather than boolean: unboxing a null from this or the other Boolean getters into a
   * primitive throws NullPointerException, so callers must test for null first.
   */
  private Boolean caseInsensitive;
  private Boolean emptyMatching;
  private AutoYesNo hardEdit;
  private String timeZone;
  private Boolean removePrivateTags;
  /**
   * These Integer limits and timeouts follow the same rule; the class fixes no unit or range, and
   * null means no value was stored.
   */
  private Integer queryRetrieveLimit;
  private Integer sendTimeout;
  private Integer receiveTimeout;
  private Integer connectionTimeout;
  private Integer waitTimeout;
  private Boolean sendingUpdates;
  private Boolean propagateDelete;
  private Boolean keepAliveBetweenStudies;
  private MigrationMode migrationMode;
  private Boolean cdWriter;
  private Boolean passJobInfo;
  /**
   * The Google Cloud DICOM store a device stands for; null where the system default applies.
   */
  private String projectId;
  /**
   * With projectId these make up the remaining store identifiers; each is set independently, so a
   * caller can see some filled and others null.
   */
  private String cloudRegion;
  private String datasetId;
  private String dicomStoreId;

  /**
   * Leaves every setting null; DicomDevice creates one this way at declaration, so its config
   * starts empty rather than absent.
   */
  public DicomConfig() {
  }

  public TransferSyntax getPreferredTS() {
    return preferredTS;
  }

  /**
   * Stores the reference as given, null included; the same holds for every setter below.
   */
  public void setPreferredTS(TransferSyntax prefferedTS) {
    this.preferredTS = prefferedTS;
  }

  public String getStorescuFlags() {
    return storescuFlags;
  }

  public void setStorescuFlags(String storescuFlags) {
    this.storescuFlags = storescuFlags;
  }

  public Boolean getCaseInsensitive() {
    return caseInsensitive;
  }

  public void setCaseInsensitive(Boolean caseInsensitive) {
    this.caseInsensitive = caseInsensitive;
  }

  public Boolean getEmptyMatching() {
    return emptyMatching;
  }

  public void setEmptyMatching(Boolean emptyMatching) {
    this.emptyMatching = emptyMatching;
  }

  public AutoYesNo getHardEdit() {
    return hardEdit;
  }

  public void setHardEdit(AutoYesNo hardEdit) {
    this.hardEdit = hardEdit;
  }

  public String getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  public Boolean getRemovePrivateTags() {
    return removePrivateTags;
  }

  public void setRemovePrivateTags(Boolean removePrivateTags) {
    this.removePrivateTags = removePrivateTags;
  }

  public Integer getQueryRetrieveLimit() {
    return queryRetrieveLimit;
  }

  public void setQueryRetrieveLimit(Integer queryRetrieveLimit) {
    this.queryRetrieveLimit = queryRetrieveLimit;
  }

  public Integer getSendTimeout() {
    return sendTimeout;
  }

  public void setSendTimeout(Integer sendTimeout) {
    this.sendTimeout = sendTimeout;
  }

  public Integer getReceiveTimeout() {
    return receiveTimeout;
  }

  public void setReceiveTimeout(Integer reciveTimeout) {
    this.receiveTimeout = reciveTimeout;
  }

  public Integer getConnectionTimeout() {
    return connectionTimeout;
  }

  public void setConnectionTimeout(Integer connectionTimeout) {
    this.connectionTimeout = connectionTimeout;
  }

  public Integer getWaitTimeout() {
    return waitTimeout;
  }

  public void setWaitTimeout(Integer waitTimeout) {
    this.waitTimeout = waitTimeout;
  }

  public Boolean getSendingUpdates() {
    return sendingUpdates;
  }

  public void setSendingUpdates(Boolean sendingUpdates) {
    this.sendingUpdates = sendingUpdates;
  }

  public Boolean getPropagateDelete() {
    return propagateDelete;
  }

  public void setPropagateDelete(Boolean propagateDelete) {
    this.propagateDelete = propagateDelete;
  }

  public Boolean getKeepAliveBetweenStudies() {
    return keepAliveBetweenStudies;
  }

  public void setKeepAliveBetweenStudies(Boolean keepAliveBetweenStudies) {
    this.keepAliveBetweenStudies = keepAliveBetweenStudies;
  }

  public Boolean getCdWriter() {
    return cdWriter;
  }

  public void setCdWriter(Boolean cdWriter) {
    this.cdWriter = cdWriter;
  }

  public Boolean getPassJobInfo() {
    return passJobInfo;
  }

  public void setPassJobInfo(Boolean passJobInfo) {
    this.passJobInfo = passJobInfo;
  }

  public MigrationMode getMigrationMode() {
    return migrationMode;
  }

  public void setMigrationMode(MigrationMode migrationMode) {
    this.migrationMode = migrationMode;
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

  public String getDicomStoreId() {
    return dicomStoreId;
  }

  public void setDicomStoreId(String dicomStoreId) {
    this.dicomStoreId = dicomStoreId;
  }
}
