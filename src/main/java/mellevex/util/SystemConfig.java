/*
 * Holds a device's DICOM network settings (TCP and TLS ports, PDU size, association limit, AE
 * titles), a cloud DICOM store location and promiscuous-mode options, on top of the common
 * settings DeviceConfig handles. getSettingsFromWithDefault fills the fields from a Properties
 * set, falling back to environment variables and built-in defaults. fillSettings writes the fields
 * back under the same keys, so the two methods must stay in step when a key is added. Promiscuous
 * mode is forced off whenever isPromiscuousModeDisabled reports true, whatever the stored setting
 * says.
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
   * Returns true when TabBean reports a non-zero device count or the self device is database-only;
   * the second check runs only when the count is zero. Any exception or error in either lookup is
   * swallowed and yields false, so promiscuous mode stays allowed when those lookups fail.
   */
  public static boolean isPromiscuousModeDisabled()
  {
    try
    {
      if ( TabBean.getDeviceCount() != 0 || DotcomConfig.selfDevice().isDbOnly()) return true;
    }
    catch(Throwable t)
    {
    }
    return false;
  }

  /**
   * Static code table shared by all instances, filled once by the static block below when the
   * class loads.
   */
  private static Properties m_serviceCodes = new Properties();
  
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
  
  protected void getSettingsFromWithDefault(Properties cfg)
  {
    // Reading common part
    super.getSettingsFromWithDefault(cfg); 

    // Built-in ports used when the environment variables below are absent or not integers; each
    // parse failure is caught and leaves the default in place.
    int defaultTCPPort = 104;
    int defaultTLSPort = 2762;

    // Check environment variables
    try
    {
      defaultTCPPort = Integer.parseInt(IMEnvBase.getEnv("DICOM_PORT"));
    } catch(Throwable t) {}
    try
    {
      defaultTLSPort = Integer.parseInt(IMEnvBase.getEnv("DICOM_TLS_PORT"));
    } catch(Throwable t) {}

    // The environment-derived defaults are only passed as fallbacks, so values in the config take
    // their place. PDU_SIZE falls back to 0x10000 (65536) and MAX_ASSOCIATIONS to 16.
    m_portTCP      = getIntValue(cfg, "PORT",     defaultTCPPort);
    m_portTLS      = getIntValue(cfg, "TLS_PORT", defaultTLSPort);
    m_maxPDUSize   = getIntValue(cfg, "PDU_SIZE", 0x10000);
    m_maxAssociations = getIntValue(cfg, "MAX_ASSOCIATIONS", 16);
    m_aeTitle      = getStringValue(cfg, "AE_TITLE", IMEnvBase.getEnv("DICOM_AE_TITLE"));
    m_archiveAE    = getStringValue(cfg, "ARCHIVE_AETITLE", "");
    // The default cloud DICOM store, under the keys a GCP DICOM store device keeps it
    m_projectId    = getStringValue(cfg, "ProjectID", "");
    m_cloudRegion  = getStringValue(cfg, "CloudRegion", "");
    m_datasetId    = getStringValue(cfg, "DataSetID", "");
    m_dicomStoreId = getStringValue(cfg, "DicomStoreID", "");
    // Tab-separated list in the config; the fresh LinkedList is the fallback when the key is
    // missing.
    m_alternativeAEs = getListValue(cfg, "ALTERNATIVE_AE_TITLES", '\t', new LinkedList<String>());

    // The stored setting is read first and then overridden, so a TRUE in the config still ends as
    // FALSE when isPromiscuousModeDisabled holds.
    m_promiscuousMode = getDcBoolValue(cfg, "PROMISCUOUS_MODE", DcBool.TRUE);
    if (isPromiscuousModeDisabled())
    {
      m_promiscuousMode = DcBool.FALSE;
    }
    // 3 is kept when PROMISCUOUS_SERVICES is missing or unparsable: a null property, or a non-hex
    // or out-of-range string, makes parseInt throw, and the exception is caught.
    m_promiscuousServices = 3;
    
    try
    {
      // Parsed as hexadecimal, so "1F" yields 31 and "10" yields 16.
      m_promiscuousServices = Integer.parseInt(cfg.getProperty("PROMISCUOUS_SERVICES"),16);
    } catch(Throwable t) {}
  }
  
  protected void fillSettings(Properties cfg)
  {
    // Storing common part
    super.fillSettings(cfg);
    
    // Runs after the super call, so any TIME_ZONE entry, including one the common part may have
    // written, is left out of the stored settings.
    cfg.remove("TIME_ZONE");
    setIntValue(cfg, "PORT",     m_portTCP);
    setIntValue(cfg, "TLS_PORT", m_portTLS);
    setIntValue(cfg, "PDU_SIZE", m_maxPDUSize);
    setIntValue(cfg, "MAX_ASSOCIATIONS", m_maxAssociations);
    setStringValue(cfg, "AE_TITLE", m_aeTitle);
    // A null or empty archive AE title removes the key instead of storing an empty value.
    if (m_archiveAE != null && !m_archiveAE.isEmpty())
      setStringValue(cfg, "ARCHIVE_AETITLE", m_archiveAE);
    else
      cfg.remove("ARCHIVE_AETITLE");
    setListValue(cfg, "ALTERNATIVE_AE_TITLES", m_alternativeAEs, '\t');
    setStringValue(cfg, "ProjectID", m_projectId);
    setStringValue(cfg, "CloudRegion", m_cloudRegion);
    setStringValue(cfg, "DataSetID", m_datasetId);
    setStringValue(cfg, "DicomStoreID", m_dicomStoreId);
    
    setDcBoolValue(cfg, "PROMISCUOUS_MODE", m_promiscuousMode);
    // Stored in the form produced by ConfigQR.serviceCodes2String rather than as the raw integer.
    setStringValue(cfg, "PROMISCUOUS_SERVICES", ConfigQR.serviceCodes2String(m_promiscuousServices));
  }

  public SystemConfig()
  {
    super(null, false);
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
  /**
   * Returns null whenever m_isArchiveServer is false, even if an archive AE title is set.
   */
  public String getArchiveAETitle()
  {
    if (!m_isArchiveServer)
      return null;
    return m_archiveAE;
  }

  /**
   * Returns the live list, not a copy, so changes made by the caller alter this config.
   */
  public List<String> getAlternativeAETitles()
  {
    return m_alternativeAEs;
  }
  public DcBool getPromiscuousMode()
  {
    return m_promiscuousMode;
  }
  public void setPromiscuousMode(DcBool promiscuousMode)
  {
    m_promiscuousMode = promiscuousMode;
  }
  public int getPromiscuousServices()
  {
    return m_promiscuousServices;
  }
  public void setPromiscuousServices(int promiscuousServices)
  {
    m_promiscuousServices = promiscuousServices;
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
  public String getProjectId() { return m_projectId; }
  public String getCloudRegion() { return m_cloudRegion; }
  public String getDatasetId() { return m_datasetId; }
  public String getDicomStoreId() { return m_dicomStoreId; }
  public void setProjectId(String projectId) { m_projectId = projectId; }
  public void setCloudRegion(String cloudRegion) { m_cloudRegion = cloudRegion; }
  public void setDatasetId(String datasetId) { m_datasetId = datasetId; }
  public void setDicomStoreId(String dicomStoreId) { m_dicomStoreId = dicomStoreId; }

  public void setAETitle(String aeTitle)
  {
    m_aeTitle = aeTitle;
  }
  public void setArchiveAETitle(String aeTitle)
  {
    m_archiveAE = aeTitle;
  }
  /**
   * Replaces the contents in place rather than swapping in a new list, so references obtained from
   * getAlternativeAETitles see the new titles; a null argument leaves the list empty. The list
   * must already exist, as assigned by getSettingsFromWithDefault.
   */
  public void setAlternativeAETitles(Collection<String> aeTitles)
  {
    m_alternativeAEs.clear();
    if (aeTitles != null)
    {
      m_alternativeAEs.addAll(aeTitles);
    }
  }

  int m_portTCP;
  int m_portTLS;
  int m_maxPDUSize;
  int m_maxAssociations;
  String m_aeTitle;
  String m_archiveAE;
  String m_projectId;
  String m_cloudRegion;
  String m_datasetId;
  String m_dicomStoreId;
  DcBool m_promiscuousMode;
  int m_promiscuousServices;
  /**
   * Defaults to true; it decides whether getArchiveAETitle returns the stored title or null.
   */
  boolean m_isArchiveServer = true;
  List<String> m_alternativeAEs;
}
