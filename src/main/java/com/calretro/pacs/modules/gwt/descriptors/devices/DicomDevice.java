/*
 * Describes one DICOM device on top of BaseServiceDevice: its AE title, send and receive values,
 * connection counts per DicomResourceType, supported SOP classes, mapping and redirect strings,
 * and a nested DicomConfig. Construction fills the map, the list and the config with empty
 * objects, so they are non-null until a setter replaces them, possibly with null. Getters hand out
 * the stored collections and config themselves, not copies, so edits made through them change this
 * device.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DicomDevice extends BaseServiceDevice {
  private static final long serialVersionUID = 1L;
  protected Integer recvTo;
  protected Integer sendTo;
  /**
   * A resource type with no entry gives null from get, not zero, so readers must treat a missing
   * key as unset.
   */
  protected Map<DicomResourceType, Integer> resources;
  protected String aeTitle;
  protected DicomConfig dicomConf = new DicomConfig();
  protected List<DeviceSopClass> sopClasses;
  protected String drcMapping;
  protected String redirUrl;
  protected String redirProt;
  protected String restOfConfig;
  protected String m_QRFilter;
  protected String drcMappingOut;
  protected Integer relpriInbound;
  protected Integer relpriOutbound;
  protected boolean optionIgnoreAEConflict;

  /**
   * Reachable only from inside this class or by reflection; it builds a device typed DICOM through
   * the public constructor.
   */
  private DicomDevice() {
    this(DeviceType.DICOM);
  }

  /**
   * Callers pick the DeviceType but always get a fresh HashMap, ArrayList and the default
   * DicomConfig, whatever the type.
   */
  public DicomDevice(DeviceType type) {
    super(type);
    resources = new HashMap<DicomResourceType, Integer>();
    sopClasses = new ArrayList<DeviceSopClass>();
    optionIgnoreAEConflict = false;
  }

  @Override
  public int test() {
    // gotta re-implement this!!!!
    return 0;
  }

  public Integer getRecvTo() {
    return recvTo;
  }

  public void setRecvTo(Integer recvTo) {
    this.recvTo = recvTo;
  }

  public Integer getSendTo() {
    return sendTo;
  }

  public void setSendTo(Integer sendTo) {
    this.sendTo = sendTo;
  }

  public Map<DicomResourceType, Integer> getResources() {
    return resources;
  }

  public void setResources(Map<DicomResourceType, Integer> resources) {
    this.resources = resources;
  }

  public String getAeTitle() {
    return aeTitle;
  }

  public void setAeTitle(String aeTitle) {
    this.aeTitle = aeTitle;
  }

  public DicomConfig getDicomConf() {
    return dicomConf;
  }

  public void setDicomConf(DicomConfig dicomConf) {
    this.dicomConf = dicomConf;
  }

  public List<DeviceSopClass> getSopClasses() {
    return sopClasses;
  }

  public void setSopClasses(List<DeviceSopClass> sopClasses) {
    this.sopClasses = sopClasses;
  }

  public String getDrcMapping() {
    return drcMapping;
  }

  public void setDrcMapping(String drcMapping) {
    this.drcMapping = drcMapping;
  }

  public String getRedirUrl() {
    return redirUrl;
  }

  public void setRedirUrl(String redirUrl) {
    this.redirUrl = redirUrl;
  }

  public String getRedirProt() {
    return redirProt;
  }

  public void setRedirProt(String redirProt) {
    this.redirProt = redirProt;
  }

  public String getRestOfConfig() {
    return restOfConfig;
  }

  public void setRestOfConfig(String restOfConfig) {
    this.restOfConfig = restOfConfig;
  }

  public String getQRFilter() {
    return m_QRFilter;
  }

  /**
   * QRFilter is read and written under this name while the value lives in m_QRFilter.
   */
  public void setQRFilter(String QRFilter) {
    m_QRFilter = QRFilter;
  }

  /**
   * Only ever sets the flag to true; nothing in this class clears it, so once set it stays for the
   * object's lifetime.
   */
  public void setIgnoreAEConflict() {
    this.optionIgnoreAEConflict = true;
  }

  public boolean isIgnoreAEConflict() {
    return optionIgnoreAEConflict;
  }

  public String getDrcMappingOut() {
    return drcMappingOut;
  }

  public void setDrcMappingOut(String drcMappingOut) {
    this.drcMappingOut = drcMappingOut;
  }

  public Integer getRelpriInbound() {
    return relpriInbound;
  }

  public void setRelpriInbound(Integer relpriInbound) {
    this.relpriInbound = relpriInbound;
  }

  public Integer getRelpriOutbound() {
    return relpriOutbound;
  }

  public void setRelpriOutbound(Integer relpriOutbound) {
    this.relpriOutbound = relpriOutbound;
  }
}
