/*
 * Finds the character set used for DICOM text, from charset.cfg. It tries PB_CHARSET as a Java
 * charset name, then PB_DCM_CHARSET through the DICOM charset registry, then falls back to
 * ISO-8859-1. The result is cached in a static field, so the file is read only until a value is
 * first set.
 */
package mellevex.dcprocessing;

import mellevex.dicom.Herelod;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.IMProperties;

import java.nio.charset.Charset;

public class DcmCharset {

    static Charset dcmCharset = null;
   
    public static Charset getDcmCharset() {
        if (dcmCharset != null) {
            return dcmCharset;
        }
        IMProperties cfg = IMEnv.getConfigProperties(IMEnvBase.getEnv("CONF") + "/charset.cfg");
        try {
            // Charset.forName throws for a missing (null) or unknown name, which sends control to
            // the DICOM lookup.
            dcmCharset = Charset.forName(cfg.getProperty("PB_CHARSET"));
            return dcmCharset;
        } catch (Throwable e) {
            // maybe it is dicom charset
            try {
                dcmCharset = Herelod.DCM_CHARSET_REGISTRY.get(cfg
                        .getProperty("PB_DCM_CHARSET")); 
                // A registry miss gives null, which falls through to the default.
                if (dcmCharset != null) {
                    return dcmCharset;
                }
            } catch (Throwable e1) {
                // fall back to the default below
            }
        } 
        // default
        dcmCharset = Charset.forName("ISO-8859-1");
        return dcmCharset;
    }
}
