/*
 * Holds the DICOM settings of this system as typed fields: ports, PDU size, association limit, AE
 * titles, promiscuous mode and TLS fallback. getSettingsFromWithDefault fills them from a
 * Properties object, with defaults from the environment or fixed values. fillSettings writes them
 * back after the DeviceConfig part. Promiscuous mode is forced off when isPromiscuousModeDisabled
 * reports other devices or a DB-only system. Both methods extend the DeviceConfig versions and
 * call them first.
 */
package mellevex.util;

import mellevex.dotcom.DotcomConfig;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnvBase;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class SystemConfig extends DeviceConfig
{
    /**
     * Any failure while querying devices counts as "not disabled", so promiscuous mode then keeps
     * its configured value.
     */
    public static boolean isPromiscuousModeDisabled()
    {
        try
        {
            if (TabBean.getDeviceCount()!=0 || DotcomConfig.selfDevice().isDbOnly())
                return true;  // other devices present or DB-only system: promiscuous mode is disabled
        }
        catch (Throwable _ignored)
        {
        }
        return false;
    }
    
    /**
     * Maps four-character service keys to decimal bit values, for example MWLU to 4 and ComP to
     * 128. The "P" keys of the first three pairs are all 0.
     */
    private static Properties m_serviceCodes= new Properties();
    static
    {
        m_serviceCodes.setProperty("StrP", "0");
        m_serviceCodes.setProperty("StrU", "1");
        
        m_serviceCodes.setProperty("QR_P", "0");
        m_serviceCodes.setProperty("QR_U", "2");

        m_serviceCodes.setProperty("MWLP", "0");
        m_serviceCodes.setProperty("MWLU", "4");
        
        m_serviceCodes.setProperty("RM_P", "16");
        m_serviceCodes.setProperty("RM_U", "32");
        
        m_serviceCodes.setProperty("ComU", "64");
        m_serviceCodes.setProperty("ComP", "128");
    }

    int m_portTCP;
    int m_portTLS;
    int m_maxPDUSize;
    int m_maxAssociations;
    String m_aeTitle;
    String m_archiveAE;
    DcBool m_promiscuousMode;
    int m_promiscuousServices;
    
    //set archive by default 
    boolean m_isArchiveServer = true;
    
    List<String> m_alternativeAEs;
    DcBool m_tlsFallback;

    protected void getSettingsFromWithDefault(Properties cfg)
    {
        super.getSettingsFromWithDefault(cfg);
        // Ports fall back to 104 and 2762. A DICOM_PORT or DICOM_TLS_PORT variable that parses as
        // an integer overrides them, and any parse failure keeps the fixed value.
        int defaultTCPPort=104;
        int defaultTLSPort=2762;
        try
        {
            defaultTCPPort=Integer.parseInt(IMEnvBase.getEnv("DICOM_PORT"));
        }
        catch (Throwable _ignored)
        {
        }
        
        try
        {
            defaultTLSPort=Integer.parseInt(IMEnvBase.getEnv("DICOM_TLS_PORT"));
        }
        catch (Throwable _ignored)
        {
        }
        m_portTCP= getIntValue(cfg, "PORT", defaultTCPPort);
        m_portTLS= getIntValue(cfg, "TLS_PORT", defaultTLSPort);
        m_maxPDUSize= getIntValue(cfg, "PDU_SIZE", 65536);
        m_maxAssociations= getIntValue(cfg, "MAX_ASSOCIATIONS", 16);
        // The AE title default comes from the DICOM_AE_TITLE environment variable.
        m_aeTitle= getStringValue(cfg, "AE_TITLE", IMEnvBase.getEnv("DICOM_AE_TITLE"));
        m_archiveAE= getStringValue(cfg, "ARCHIVE_AETITLE", ""); //archive ae title defaults to empty, not null
        // The list value is tab-separated and defaults to a new modifiable LinkedList, which
        // setAlternativeAETitles later clears and refills in place.
        m_alternativeAEs= getListValue(cfg, "ALTERNATIVE_AE_TITLES", '\t', new LinkedList<String>());
        m_promiscuousMode= getDcBoolValue(cfg, "PROMISCUOUS_MODE", DcBool.TRUE);
        m_tlsFallback= getDcBoolValue(cfg, "ALLOW_FALLBACK_TLS", DcBool.FALSE);
        // This runs after reading the property, so a stored TRUE is still overridden whenever
        // other devices exist or the system is DB-only.
        if (isPromiscuousModeDisabled())
            m_promiscuousMode= DcBool.FALSE;

        // PROMISCUOUS_SERVICES is parsed as hexadecimal, for example "1f" gives 31. A missing key
        // makes parseInt throw, which is caught, so the value stays 3.
        m_promiscuousServices= 3;
        try
        {
            m_promiscuousServices= Integer.parseInt(cfg.getProperty("PROMISCUOUS_SERVICES"), 16);
        }
        catch (Throwable _ignored)
        {
        }
    }
    
    public SystemConfig()
    {
        
        super(null, false);
    }
    
    protected void fillSettings(Properties cfg)
    {
        super.fillSettings(cfg);
        
        // TIME_ZONE, as left by the parent's fillSettings, is removed from what this class writes.
        cfg.remove("TIME_ZONE");
        
        setIntValue(cfg, "PORT", m_portTCP);
        setIntValue(cfg, "TLS_PORT", m_portTLS);
        setIntValue(cfg, "PDU_SIZE", m_maxPDUSize);
        setIntValue(cfg, "MAX_ASSOCIATIONS", m_maxAssociations);
        setStringValue(cfg, "AE_TITLE", m_aeTitle);
                
        // This pairs with the "" default on reading: an empty archive AE title is stored by
        // leaving the key out.
        if(null == m_archiveAE || m_archiveAE.isEmpty()) //delete the property if archive is not selected
        	cfg.remove("ARCHIVE_AETITLE");
        else 
        	setStringValue(cfg, "ARCHIVE_AETITLE", m_archiveAE);
        
        setListValue(cfg, "ALTERNATIVE_AE_TITLES", m_alternativeAEs, '\t');
        setDcBoolValue(cfg, "PROMISCUOUS_MODE", m_promiscuousMode);
        // The service bitmask is written through ConfigQR.serviceCodes2String rather than as the
        // hex text that is read back.
        setStringValue(cfg, "PROMISCUOUS_SERVICES", ConfigQR.serviceCodes2String(m_promiscuousServices));
        setDcBoolValue(cfg, "ALLOW_FALLBACK_TLS", m_tlsFallback);
    }
    
    public int getPortTCP()
    {
        return m_portTCP;
    }

    public int getPortTLS()
    {
        return m_portTLS;
    }

    public int getMaxPDU()
    {
        return m_maxPDUSize;
    }
    
    public int getMaxAssociations()
    {
        return m_maxAssociations;
    }

    public String getAETitle()
    {
        return m_aeTitle;
    }

    public String getArchiveAETitle()
    {
    	// Returns null, not the stored title, when m_isArchiveServer is false.
    	if(!m_isArchiveServer)
    		return null;
        return m_archiveAE;
    }

    public List<String> getAlternativeAETitles()
    {
        return m_alternativeAEs;
    }

    public DcBool getFallbackTLS()
    {
        return m_tlsFallback;
    }

    public DcBool getPromiscuousMode()
    {
        return m_promiscuousMode;
    }
    
    public void setPromiscuousMode(DcBool promiscuousMode)
    {
        m_promiscuousMode= promiscuousMode;
    }

    public int getPromiscuousServices()
    {
        return m_promiscuousServices;
    }
    
    public void setPromiscuousServices(int promiscuousServices)
    {
        m_promiscuousServices= promiscuousServices;
    }
    
    public void setPortTCP(int port)
    {
        m_portTCP = port;
    }

    public void setPortTLS(int port)
    {
        m_portTLS = port;
    }

    public void setMaxPDU(int maxPDU)
    {
        m_maxPDUSize = maxPDU;
    }
    
    public void setMaxAssociations(int maxAssociations)
    {
        m_maxAssociations = maxAssociations;
    }

    public void setAETitle(String aeTitle)
    {
        m_aeTitle = aeTitle;
    }

    public void setArchiveAETitle(String aeTitle)
    {
        m_archiveAE = aeTitle;
    }

    public void setAlternativeAETitles(Collection<String> aeTitles)
    {
        // Clears the existing list in place, so getSettingsFromWithDefault must have run first.
        // Otherwise m_alternativeAEs is still null. A null argument leaves the list empty.
        m_alternativeAEs.clear();
        if (aeTitles!=null)
            m_alternativeAEs.addAll(aeTitles);
    }

    public void setFallbackTLS(DcBool tlsFallback)
    {
        m_tlsFallback= tlsFallback;
    }
}
