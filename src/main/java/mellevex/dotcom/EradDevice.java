/*
 * Abstract device model that keeps a set of device interfaces, a server version split into integer
 * parts, and six optional named settings groups. The RMI constructor builds this state from an
 * RmiEradDevice, and addCommonInfoTo writes it back, for use by each subclass's toRmiDevice.
 * dcSerialize writes the superclass fields first, then interfaces, version and each present
 * settings group. dcDeserialize reverses this by resetting all state and passing every subfield to
 * deserializeField. The query methods read flags from the settings groups, or search the DICOM
 * interfaces by service or AE title. writeRemoteConfig serializes a whole device map under one
 * root.
 */
package mellevex.dotcom;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.rmisubstitute.param.dotcom.RmiDeviceInterface;
import com.calretro.rmisubstitute.param.dotcom.RmiDicomInterface;
import com.calretro.rmisubstitute.param.dotcom.RmiEradDevice;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class EradDevice extends Device
{
  /**
   * A HashSet when built from an id or by dcDeserialize, but a TreeSet ordered by id when built
   * from an RMI device, so iteration order depends on how the object was made.
   */
  Set<DeviceInterface> m_interfaces;
  /**
   * May hold null entries: deserializeField pads the list to four parts with null, and dcSerialize
   * stops at the first null.
   */
  ArrayList<Integer> m_serverVersion;
  /**
   * Each group is null when absent; the getters then return null, and addCommonInfoTo and
   * dcSerialize skip it.
   */
  DeviceProperties m_archiveSettings, m_limitSettings,
    m_processModeSettings, m_hl7ServerSettings, m_dicomSettings,
    m_schedulerSettings;
  static final EnumSet<DeviceType> ERAD_DEVICES = EnumSet.of( DeviceType.PARENT,
                                                              DeviceType.CHILD,
                                                              DeviceType.BACKUP_SOURCE,
                                                              DeviceType.BACKUP_TARGET,
                                                              DeviceType.MEDIA_CREATOR,
                                                              DeviceType.MEDIA_PACS  );
  static Logger logger = LogManager.getLogger(EradDevice.class);

  /**
   * Leaves every field null; dcDeserialize allocates the collections, so it must run before any
   * method touches the interfaces or version.
   */
  protected EradDevice()
  {
  }

  /**
   * Starts an empty device: no interfaces, no version parts, every settings group absent.
   */
  public EradDevice( String id )
  {
    super( id );
    m_interfaces = new HashSet<DeviceInterface>();
    m_serverVersion = new ArrayList<Integer>();
    m_archiveSettings = m_limitSettings = m_processModeSettings = m_hl7ServerSettings =
      m_dicomSettings = m_schedulerSettings = null;

      // getTagName is dispatched to the subclass while it is still under construction, so an
      // override must not rely on the subclass's own fields.
      m_dcName = getTagName();
  }

  EradDevice( RmiEradDevice rmiDevice )
  {
    super( rmiDevice );
    // Compares ids case-insensitively and falls back to an exact compare on ties, so "ab" and "AB"
    // stay two entries and only exactly equal ids collapse into one.
    m_interfaces = new TreeSet<DeviceInterface>( new Comparator<DeviceInterface>() {
        public int compare( DeviceInterface o1, DeviceInterface o2 )
        {
          int res = o1.getId().compareToIgnoreCase( o2.getId() );
          return res == 0 ? o1.getId().compareTo( o2.getId() ) : res;
        }
      } );

    for ( RmiDeviceInterface iface : rmiDevice.getInterfaces() )
    {
      // DICOM interfaces become DicomInterface so that the instanceof checks in the search methods
      // can find them; every other kind becomes a plain DeviceInterface.
      if ( iface instanceof RmiDicomInterface )
        m_interfaces.add( new DicomInterface( (RmiDicomInterface)iface ) );
      else
        m_interfaces.add( new DeviceInterface( iface ) );
    }
    m_serverVersion = new ArrayList<Integer>();
    m_serverVersion.addAll( Arrays.asList( rmiDevice.getVersionParts() ) );

    // Each group gets the same name that deserializeField recognizes, so a serialized device reads
    // back into the same fields.
    m_archiveSettings = ( rmiDevice.getArchiveSettings() == null ?
                          null :
                          new DeviceProperties( "ArchiveSettings",
                                                new IMProperties(
                                                  rmiDevice.getArchiveSettings() ) ) );
    m_limitSettings = ( rmiDevice.getLimitSettings() == null ?
                        null :
                        new DeviceProperties( "LimitSettings",
                                              new IMProperties(
                                                rmiDevice.getLimitSettings() ) ) );
    m_processModeSettings = ( rmiDevice.getProcessModeSettings() == null ?
                              null :
                              new DeviceProperties( "ProcessModeSettings",
                                                    new IMProperties(
                                                      rmiDevice.getProcessModeSettings() ) ) );
    m_hl7ServerSettings = ( rmiDevice.getHL7ServerSettings() == null ?
                            null :
                            new DeviceProperties( "HL7ServerSettings",
                                                  new IMProperties(
                                                    rmiDevice.getHL7ServerSettings() ) ) );
    m_dicomSettings = ( rmiDevice.getDICOMSettings() == null ?
                        null :
                        new DeviceProperties( "DICOMSettings",
                                              new IMProperties(
                                                rmiDevice.getDICOMSettings() ) ) );
    m_schedulerSettings = ( rmiDevice.getSchedulerSettings() == null ?
                            null :
                            new DeviceProperties( "SchedulerSettings",
                                                  new IMProperties(
                                                    rmiDevice.getSchedulerSettings() ) ) );
    m_dcName = getTagName();
  }

  /**
   * Fills the settings, version parts and interfaces of an RMI object that the caller has already
   * created; subclasses call it from toRmiDevice after setting the id.
   */
  void addCommonInfoTo( RmiEradDevice rmiDevice )
  {
    if ( m_archiveSettings != null )
      rmiDevice.setArchiveSettings( new Properties( m_archiveSettings.getProperties() ) );
    if ( m_limitSettings != null )
      rmiDevice.setLimitSettings( new Properties( m_limitSettings.getProperties() ) );
    if ( m_processModeSettings != null )
      rmiDevice.setProcessModeSettings( new Properties( m_processModeSettings.getProperties() ) );
    if ( m_hl7ServerSettings != null )
      rmiDevice.setHL7ServerSettings( new Properties( m_hl7ServerSettings.getProperties() ) );
    if ( m_dicomSettings != null )
      rmiDevice.setDICOMSettings( new Properties( m_dicomSettings.getProperties() ) );
    if ( m_schedulerSettings != null )
      rmiDevice.setSchedulerSettings( new Properties( m_schedulerSettings.getProperties() ) );

    rmiDevice.setVersionParts( getVersionParts() );

    for ( DeviceInterface iface : m_interfaces )
      rmiDevice.addInterface( iface.toRmiInterface( null ) );
  }

  public abstract RmiEradDevice toRmiDevice();
  abstract String getTagName();

  /**
   * Omits the interfaces and version fields when they are empty, and each settings group when it
   * is null, so a bare device serializes to only the superclass fields.
   */
  protected void dcSerialize( DCCompositeField self )
  {
    super.dcSerialize( self );

    if ( !m_interfaces.isEmpty() )
    {
      DCCompositeField dcInterfaces = new DCCompositeField( "Interfaces" );
      for ( Iterator<DeviceInterface> i=m_interfaces.iterator(); i.hasNext(); )
      {
        DeviceInterface iface = i.next();
        DCCompositeField dcIface = iface.dcSerialize();
        dcInterfaces.addSubField( dcIface );
      }
      self.addSubField( dcInterfaces );
    }
    if ( !m_serverVersion.isEmpty() )
    {
      StringBuilder sb = new StringBuilder();

      for ( Integer i : m_serverVersion )
      {
        // Parts after the first null are dropped: [3, 2, null, 7] appends ".3.2" and yields "3.2".
        if ( i == null ) break;
        sb.append( "." + i );
      }
      // substring(1) removes the leading dot; if the first part is null, nothing was appended and
      // the value is "".
      DCStringField dcVersion = new DCStringField( "ServerVersion", sb.length() > 0 ? sb.substring( 1 ) : "" );
      self.addSubField( dcVersion );
    }
    if ( m_archiveSettings != null )
    {
      DCCompositeField dcArchive = m_archiveSettings.dcSerialize();
      self.addSubField( dcArchive );
    }
    if ( m_limitSettings != null )
    {
      DCCompositeField dcLimit = m_limitSettings.dcSerialize();
      self.addSubField( dcLimit );
    }
    if ( m_processModeSettings != null )
    {
      DCCompositeField dcProcessMode = m_processModeSettings.dcSerialize();
      self.addSubField( dcProcessMode );
    }
    if ( m_hl7ServerSettings != null )
    {
      DCCompositeField dcHL7Server = m_hl7ServerSettings.dcSerialize();
      self.addSubField( dcHL7Server );
    }
    if ( m_dicomSettings != null )
    {
      DCCompositeField dcDicomServer = m_dicomSettings.dcSerialize();
      self.addSubField( dcDicomServer );
    }
    if ( m_schedulerSettings != null )
    {
      DCCompositeField dcSchedulerSettings = m_schedulerSettings.dcSerialize();
      self.addSubField( dcSchedulerSettings );
    }
  }

  protected void dcDeserialize( DCCompositeField dccf )
    throws DCException
  {
    super.dcDeserialize( dccf );

    // Reset before reading so that nothing from an earlier state survives; a field absent from the
    // input leaves its member empty or null.
    m_interfaces = new HashSet<DeviceInterface>();
    m_serverVersion = new ArrayList<Integer>();
    m_archiveSettings = m_limitSettings = m_processModeSettings =
      m_hl7ServerSettings = m_dicomSettings = m_schedulerSettings = null;

    DCField[] fields = dccf.getSubFields();

    // A device with no subfields at all is rejected, even though an empty device would serialize
    // without error.
    if ( fields == null )
      throw new DCException( "No subfields for EradDevice configuration" );

    // The boolean result is ignored here, so fields with unknown names are skipped without error.
    for ( DCField field : fields )
      deserializeField( field );
  }
  /**
   * Returns true when the name is one of this class's fields, and false otherwise, leaving the
   * state unchanged.
   */
  protected boolean deserializeField( DCField field )
    throws DCException
  {
    if ( "Interfaces".equals( field.getName() ) )
    {
      DCField[] dcInterfaces = getSubFieldsFrom( field );
      // An Interfaces field with no children leaves the set empty but still counts as handled.
      if ( dcInterfaces == null )
        return true;

      for ( int ii=0; ii < dcInterfaces.length; ii++ )
      {
        // Children named neither DicomInterface nor DeviceInterface are skipped silently.
        if ( "DicomInterface".equals( dcInterfaces[ii].getName() ) )
        {
          DicomInterface di = (DicomInterface)createDCSerializableObjectFrom( dcInterfaces[ii] );
          m_interfaces.add( di );
        }
        else if ( "DeviceInterface".equals( dcInterfaces[ii].getName() ) )
        {
          DeviceInterface di = (DeviceInterface)createDCSerializableObjectFrom( dcInterfaces[ii] );
          m_interfaces.add( di );
        }
      }
      return true;
    }
    if ( "ServerVersion".equals( field.getName() ) )
    {
      String verStr = getStringFrom( field );
      // Splits on a literal dot: "10.2.1" gives [10, 2, 1], then padding gives [10, 2, 1, null];
      // five or more parts are kept unpadded, and an empty or non-numeric part makes parseInt
      // throw NumberFormatException.
      String verParts[] = verStr.split( "[.]" );
      for ( String verPart : verParts )
          m_serverVersion.add( Integer.parseInt( verPart ) );
      while ( m_serverVersion.size() < 4 )
          m_serverVersion.add( null );
      return true;
    }
    if ( "ArchiveSettings".equals( field.getName() ) )
    {
      // A repeated field replaces the group read earlier.
      m_archiveSettings = (DeviceProperties)createDCSerializableObjectFrom( field );
      return true;
    }
    if ( "LimitSettings".equals( field.getName() ) )
    {
      m_limitSettings = (DeviceProperties)createDCSerializableObjectFrom( field );
      return true;
    }
    if ( "ProcessModeSettings".equals( field.getName() ) )
    {
      m_processModeSettings = (DeviceProperties)createDCSerializableObjectFrom( field );
      return true;
    }
    if ( "HL7ServerSettings".equals( field.getName() ) )
    {
      m_hl7ServerSettings = (DeviceProperties)createDCSerializableObjectFrom( field );
      return true;
    }
    if ( "DICOMSettings".equals( field.getName() ) )
    {
      m_dicomSettings = (DeviceProperties)createDCSerializableObjectFrom( field );
      return true;
    }
    if ( "SchedulerSettings".equals( field.getName() ) )
    {
      m_schedulerSettings = (DeviceProperties)createDCSerializableObjectFrom( field );
      return true;
    }
    return false;
  }

  public IMProperties getArchiveSettings()
  {
    return ( m_archiveSettings == null ? null : m_archiveSettings.getProperties() );
  }

  public IMProperties getLimitSettings()
  {
    return ( m_limitSettings == null ? null : m_limitSettings.getProperties() );
  }

  public IMProperties getProcessModeSettings()
  {
    return ( m_processModeSettings == null ? null : m_processModeSettings.getProperties() );
  }

  public IMProperties getHL7ServerSettings()
  {
    return ( m_hl7ServerSettings == null ? null : m_hl7ServerSettings.getProperties() );
  }

  /**
   * True only when HL7_TOGGLE is exactly "on"; a missing key counts as "off", and the match is
   * case-sensitive.
   */
  public boolean hasHL7()
  {
    if ( m_hl7ServerSettings == null )
      return false;

    return "on".equals( m_hl7ServerSettings.getProperty( "HL7_TOGGLE", "off") );
  }

  public IMProperties getDICOMSettings()
  {
    return ( m_dicomSettings == null ? null : m_dicomSettings.getProperties() );
  }

  public IMProperties getSchedulerSettings()
  {
    return ( m_schedulerSettings == null ? null : m_schedulerSettings.getProperties() );
  }
  /**
   * True only when Enabled is exactly "true"; a missing group or key gives false.
   */
  public boolean hasScheduler()
  {
    return( m_schedulerSettings == null ?
      false :
      "true".equals( m_schedulerSettings.getProperty( "Enabled" ) ) 
    );
  }
  
  public void addInterface( DeviceInterface deviceInterface )
  {
    m_interfaces.add( deviceInterface );
  }
  /**
   * True only when ProcessMode is exactly "Database".
   */
  public boolean isDbOnly()
  {
    return( m_processModeSettings == null ?
      false :
      "Database".equals( m_processModeSettings.getProperty( "ProcessMode" ) )
    );
  }

  /**
   * Requires both database-only mode and NoObjectTable set to exactly "yes".
   */
  public boolean isNoObjectTable()
  {
    return ( isDbOnly() && m_processModeSettings != null &&
            "yes".equals( m_processModeSettings.getProperty( "NoObjectTable") ) );
  }

  /**
   * EnterpriseCluster defaults to "single", and only "multiple" gives true; the result is written
   * to the debug log before it is returned.
   */
  public boolean hasMultipleClusters()
  {
    if ( m_processModeSettings == null )
      return false;

    IMEnv.debugLog( "hasMultipleClusters("+m_id+") :: " +
                    "multiple".equals( m_processModeSettings.getProperty( "EnterpriseCluster", "single" ) ) );

    return "multiple".equals( m_processModeSettings.getProperty( "EnterpriseCluster", "single" ) );
  }

  /**
   * No process settings or a single cluster gives true. Otherwise PropagateOrders decides:
   * "always" gives true, "never" gives false, and anything else, including the default
   * "completed", gives true only for a null status. With the default and status "SCHEDULED" the
   * result is false.
   */
  public boolean propagateOrdersToThisServer( String status )
  {
    if ( m_processModeSettings == null )
      return true;

    if ( !hasMultipleClusters() )
      return true;

    String prop = m_processModeSettings.getProperty( "PropagateOrders", "completed" );
    Helper.DEBUG( "PropagateOrders:"+prop );

    if ( "always".equals( prop ) )
      return true;
    if ( "never".equals( prop ) )
      return false;
    return ( status == null );
  }
  
  /**
   * Writes the root with DeviceId, and then a DeviceTable only when the map is non-null. An empty
   * map gives an empty DeviceTable, and devices appear in the map's value order.
   */
  public static void writeRemoteConfig(Writer w, String deviceId, Map<String, Device> devices) throws IOException
  {
    DCRoot dcRoot = new DCRoot("RemoteConfig");
    DCStringField dcDeviceId = new DCStringField("DeviceId", deviceId);
    dcRoot.addSubField(dcDeviceId);
    if (devices != null)
    {
      DCCompositeField dcDeviceTable = new DCCompositeField("DeviceTable");
      for (Iterator<Device> i = devices.values().iterator(); i.hasNext();)
      {
        Device dev = i.next();
        DCCompositeField dcDevice = dev.dcSerialize();
        dcDeviceTable.addSubField(dcDevice);
      }
      dcRoot.addSubField(dcDeviceTable);
    }
    dcRoot.save(w);
  }

  /**
   * The array has the list's size, including any null padding entries.
   */
  public Integer[] getVersionParts()
  {
    return m_serverVersion.toArray( new Integer[m_serverVersion.size()] );
  }

  /**
   * Returns the live set, so callers that add or remove entries change this device.
   */
  public Set<DeviceInterface> getInterfaces() { return m_interfaces; }

  /**
   * Collects the device of each DICOM interface offering QR_P, and with autoRetrieveOnly also
   * ARtv; duplicates are kept, and no match gives an empty array.
   */
  public String[] getQRDevices( boolean autoRetrieveOnly )
  {
    Vector<String> v = new Vector<String>();

    for ( Iterator<DeviceInterface> i=m_interfaces.iterator(); i.hasNext(); )
    {
      DeviceInterface iface = i.next();
      if ( iface instanceof DicomInterface )
      {
        DicomInterface diface = (DicomInterface)iface;
        if ( diface.hasService( "QR_P" ) &&
             ( !autoRetrieveOnly || diface.hasService( "ARtv" ) ) )
          v.add( diface.getDevice() );
      }
    }
    return v.toArray( new String[0] );
  }

  /**
   * Exact, case-sensitive match on the AE title; a null title gives an empty array.
   */
  @Deprecated
  public String[] getDevicesForAETitle( String AETitle )
  {
    Vector<String> v = new Vector<String>();
    if ( AETitle != null )
    {
      for ( Iterator<DeviceInterface> i=m_interfaces.iterator(); i.hasNext(); )
      {
        DeviceInterface iface = i.next();
        if ( iface instanceof DicomInterface )
        {
          DicomInterface diface = (DicomInterface)iface;
          if ( AETitle.equals( diface.getAETitle() ) )
            v.add( diface.getDevice() );
        }
      }
    }
    return v.toArray( new String[0] );
  }
  /**
   * Null or blank aeTitles returns source unchanged. Otherwise each title is tried in order
   * against DICOM interfaces that have that title and offer QR_P. An interface whose id equals
   * source returns source at once, and exactly one other match returns that match's id. For "A\B",
   * where A matches X and Y and B matches only Z, the method logs A as ambiguous and returns Z. If
   * no title resolves, every title is logged and the method returns null.
   */
  public String getRetrieveDevice( String source, String aeTitles )
  {
    String result;
    int counter;
    if ( aeTitles != null && !aeTitles.isBlank() )
    {
      // The regex "\\\\" matches a single backslash, the separator between titles.
      String[] splittedAETitles = aeTitles.split("\\\\");
      for (String ae: splittedAETitles)
      {
        result = null;
        counter = 0;
        for ( Iterator<DeviceInterface> i=m_interfaces.iterator(); i.hasNext(); )
        {
          DeviceInterface iface = i.next();
          if ( iface instanceof DicomInterface )
          {
            DicomInterface diface = (DicomInterface)iface;
            if ( !ae.equals( diface.getAETitle() ) ) continue;
            if ( diface.getServices().contains( DicomService.QR_P.getServiceCode() ) )
            {
              if ( diface.getId().equals( source ) )
              {
                return source;
              }
              counter++;
              result = diface.getId();
            }
          }
        }
        // An ambiguous title is only logged, and the search moves on to the next title.
        if ( counter > 1 )
          Helper.ERRORLOG(LocalizedMessage.getEnglishMessage("QR_MULTIPLEDEVICE") + " AETITLE:" + ae);
        else if ( result != null )
        {
          return result;
        }
      }
      for (String ae: splittedAETitles)
      {
        Helper.ERRORLOG(LocalizedMessage.getEnglishMessage("QR_NODEVICE") + " AETITLE:" + ae);
      }
      return null;
    }
    return source;
  }

  /**
   * Returns DICOM interfaces offering the service, in set iteration order, or an empty array.
   */
  public DicomInterface[] getInterfacesSupporting( String service )
  {
    Vector<DicomInterface> v = new Vector<DicomInterface>();

    for ( Iterator<DeviceInterface> i=m_interfaces.iterator(); i.hasNext(); )
    {
      DeviceInterface iface = i.next();
      if ( iface instanceof DicomInterface )
      {
        DicomInterface diface = (DicomInterface)iface;
        if ( diface.hasService( service ) )
          v.add( diface );
      }
    }
    return v.toArray( new DicomInterface[0] );
  }

  public void printInterfaces( Writer out )
    throws IOException
  {
    // Writes nothing for an empty set; otherwise each interface's print output follows a " --> "
    // prefix.
    if ( !m_interfaces.isEmpty() )
    {
      for ( Iterator<DeviceInterface> i=m_interfaces.iterator(); i.hasNext(); )
      {
        DeviceInterface iface = i.next();
        out.write( " --> " );
        iface.print( out );
      }
    }
  }
}
