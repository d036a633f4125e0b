/*
 * Fixed table of DICOM service kinds, each with a service code, a CWL support flag, a numeric
 * code, a GUI label (null for the first five) and a list code; getByServiceCode maps a code back
 * to its constant.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

public enum DicomService {
  AGet("AGet", false, 0, null, "AGet"),
  ARtv("ARtv", false, 0, null, "ARtv"),
  AFwd("AFwd", false, 0, null, "AFwd"),
  UnEd("UnEd", false, 0, null, "UnEd"),
  Sync("Sync", false, 0, null, "Sync"),
  StrU("StrU", false, 1, "Store", "Str_U"),
  StrP("StrP", false, 0, "Store", "Str_P"),
  QR_U("QR_U", true, 2, "Q/R", "QR_U"),
  QR_P("QR_P", false, 0, "Q/R", "QR_P"),
  MWLU("MWLU", true, 4, "MWL", "MWL_U"),
  MWLP("MWLP", false, 0, "MWL", "MWL_P"),
  /**
   * The nonzero dcmCode values 1, 2, 4, 64 and 256 are distinct powers of two, so an OR of any of
   * them still shows which were included.
   */
  ComU("ComU", false, 64, "Commit", "Com_P"),
  MPPS("MPPS", false, 256, "MPPS", "MPPS_U");


  String m_serviceCode;
  boolean m_cwlSupport;
  int m_dcmCode;
  String listCode;
  String m_guiLabel;

  /**
   * Argument order is serviceCode, cwl flag, dcmCode, guiLabel, listCode; listCode comes last,
   * after the label.
   */
  DicomService(String serviceCode, boolean cwlCode, int dcmCode, String guiLabel, String listCode) {
    this.m_serviceCode = serviceCode;
    this.m_cwlSupport = cwlCode;
    this.m_dcmCode = dcmCode;
    this.m_guiLabel = guiLabel;
    this.listCode = listCode;
  }

  public String getServiceCode() {
    return m_serviceCode;
  }

  public boolean doesCWLSupportService() {
    return m_cwlSupport;
  }

  public int getDcmCode() {
    return m_dcmCode;
  }

  public String getGuiLabel() {
    return m_guiLabel;
  }

  public String getListCode() {
    return listCode;
  }

  /**
   * Exact, case-sensitive match: "QR_U" gives QR_U, while "qr_u", an unknown code or null gives
   * null rather than an exception.
   */
  public static DicomService getByServiceCode(String serviceCode) {
    for (DicomService service : DicomService.values()) {
      if (service.getServiceCode().equals(serviceCode)) {
        return service;
      }
    }
    return null;
  }
}
