/*
 * Lists the DICOM services a device can offer, each with a short code and a flag read by
 * doesCWLSupportService.
 */
package com.calretro.pacs.services.settings.client.descriptors.devices;

public enum DicomService {
    AGet("AGet", false),
    ARtv("ARtv", false),
    AFwd("AFwd", false),
    UnEd("UnEd", false),
    StrU("StrU", false),
    StrP("StrP", false),
    QR_U("QR_U", true),
    QR_P("QR_P", false),
    MWLU("MWLU", true),
    MWLP("MWLP",false),
    ComU("ComU",false),
    MPPS("MPPS", false);
    
    /**
     * Each code is spelled the same as its constant name. Only QR_U and MWLU set the flag to true.
     */
    String m_serviceCode;
    boolean m_cwlSupport;

    DicomService(String serviceCode, boolean cwlSupports) {
        m_serviceCode = serviceCode;
        m_cwlSupport = cwlSupports;
    }
    
    public String getServiceCode() {
        return m_serviceCode;
    }
    
    public boolean doesCWLSupportService() {
        return m_cwlSupport;
    }
}
