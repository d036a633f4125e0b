/*
 * Builds a lookup of DICOM storage SOP classes (UID to name) once, when the class loads, and
 * offers those UIDs as the values of an enumeration type. The static block fills SOPCLASS_DB from
 * the first configuration file found, or from a built-in list when no file yields content. It then
 * derives two UID arrays sorted by name: a full one and one without three report-related names.
 * enumValues returns one of these arrays depending on the field manager, and displayText maps a
 * stored UID back to its name.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

public class IMTypeSPID extends IMTypeEnum
{
	/**
	 * UID-to-name table shared by every instance. It is filled only in the static block and read
	 * by displayText and by the sorting below.
	 */
	private static Properties SOPCLASS_DB = new Properties();

	/**
	 * Every loaded UID, ordered by ascending name rather than by UID.
	 */
	private static String[] ORDERED_VALUES;

	/**
	 * Same ordering as ORDERED_VALUES, minus the UIDs whose names are removed in the static block;
	 * handed to purge selector fields.
	 */
	private static String[] NON_REPORT_ORDERED_VALUES;

	// Default SOP classes file
	private static final String SOPCLASSES_ALL_FILENAME = "allStorageSOPClasses.lst";

	private static final String SOPCLASSES_FILENAME = "storageSOPClasses.lst";

	static
	{
		// Read the SOP classes from the first existing file: custom, site,
		// then default. Each line has the form UID:name.
		String fileDef = IMEnvBase.getEnv( "DICOM_HOME" ) + "/cfg/"
				+ SOPCLASSES_ALL_FILENAME;
		String fileSite = IMEnvBase.getEnv( "DICOM_HOME" ) + "/cfg/"
				+ SOPCLASSES_FILENAME;
		// The custom file sits directly under DICOM_VAR, not in a cfg subfolder as the other two
		// do.
		String fileCustom = IMEnvBase.getEnv( "DICOM_VAR" )
				+ "/storageSOPClasses.lst";

		String content = null;

		// Only the first file that exists is read, so a custom file fully replaces the site and
		// default lists rather than adding to them.
		if ( new File( fileCustom ).exists() )
			content = Helper.readTextFile( fileCustom );
		else if ( new File( fileSite ).exists() )
			content = Helper.readTextFile( fileSite );
		else if ( new File( fileDef ).exists() )
			content = Helper.readTextFile( fileDef );

		// The built-in list is used only when content is null. A file that exists but holds no
		// usable lines leaves SOPCLASS_DB empty, and both arrays end up with zero length.
		if ( content != null )
		{
			// StringTokenizer merges consecutive newlines, so it never returns empty tokens. Lines
			// are not trimmed, so any surrounding whitespace stays in the UID or the name.
			StringTokenizer st = new StringTokenizer( content, "\n" );
			while ( st.hasMoreTokens() )
			{
				String line = st.nextToken();
				if ( line.length() > 0 && !line.startsWith( "#" ) )
				{
					// The split is at the first colon only, so "1.2.3:Foo:Bar" gives UID "1.2.3"
					// and name "Foo:Bar". Lines without a colon are ignored, and a repeated UID
					// keeps the last name read.
					int colonPos = line.indexOf( ':' );
					if ( colonPos != -1 )
					{
						String UID = line.substring( 0, colonPos );
						String name = line.substring( colonPos + 1 );
						SOPCLASS_DB.setProperty( UID, name );
					}
				}
			}
		} else
		{
			// Load the hardcoded SOP classes if no configuration file was
			// found on the filesystem
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.1.27",
					"StoredPrintStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.1.29",
					"HardcopyGrayscaleImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.1.30",
					"HardcopyColorImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.1",
					"ComputedRadiographyImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.1.1",
					"DigitalXRayImageStorageForPresentation" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.1.1.1",
					"DigitalXRayImageStorageForProcessing" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.1.2",
					"DigitalMammographyXRayImageStorageForPresentation" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.1.2.1",
					"DigitalMammographyXRayImageStorageForProcessing" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.1.3",
					"DigitalIntraOralXRayImageStorageForPresentation" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.1.3.1",
					"DigitalIntraOralXRayImageStorageForProcessing" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.10",
					"StandaloneModalityLUTStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.11",
					"StandaloneVOILUTStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.11.1",
					"GrayscaleSoftcopyPresentationStateStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.12.1",
					"XRayAngiographicImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.12.2",
					"XRayFluoroscopyImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.12.3",
					"RETIRED_XRayAngiographicBiPlaneImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.128",
					"PETImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.129",
					"PETCurveStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.2",
					"CTImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.2.1",
					"EnhancedCTImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.20",
					"NuclearMedicineImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.3",
					"RETIRED_UltrasoundMultiframeImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.3.1",
					"UltrasoundMultiframeImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.4",
					"MRImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.4.1",
					"EnhancedMRImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.4.2",
					"MRSpectroscopyStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.481.1",
					"RTImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.481.2",
					"RTDoseStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.481.3",
					"RTStructureSetStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.481.4",
					"RTBeamsTreatmentRecordStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.481.5",
					"RTPlanStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.481.6",
					"RTBrachyTreatmentRecordStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.481.7",
					"RTTreatmentSummaryRecordStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.5",
					"RETIRED_NuclearMedicineImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.6",
					"RETIRED_UltrasoundImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.6.1",
					"UltrasoundImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.66",
					"RawDataStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.66.1",
					"SpatialRegistrationStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.66.2",
					"SpatialFiducialsStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.7",
					"SecondaryCaptureImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.7.1",
					"MultiframeSingleBitSecondaryCaptureImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.7.2",
					"MultiframeGrayscaleByteSecondaryCaptureImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.7.3",
					"MultiframeGrayscaleWordSecondaryCaptureImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.7.4",
					"MultiframeTrueColorSecondaryCaptureImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.77.1",
					"RETIRED_VLImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.77.1.1",
					"VLEndoscopicImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.77.1.1.1",
					"VideoEndoscopicImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.77.1.2",
					"VLMicroscopicImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.77.1.2.1",
					"VideoMicroscopicImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.77.1.3",
					"VLSlideCoordinatesMicroscopicImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.77.1.4",
					"VLPhotographicImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.77.1.4.1",
					"VideoPhotographicImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.77.1.5.1",
					"OphthalmicPhotography8BitImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.77.1.5.2",
					"OphthalmicPhotography16BitImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.77.1.5.3",
					"StereometricRelationshipStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.77.2",
					"RETIRED_VLMultiFrameImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.8",
					"StandaloneOverlayStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.88.11",
					"BasicTextSR" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.88.22",
					"EnhancedSR" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.88.33",
					"ComprehensiveSR" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.88.40",
					"ProcedureLogStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.88.50",
					"MammographyCADSR" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.88.59",
					"KeyObjectSelectionDocument" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.88.65",
					"ChestCADSR" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.9",
					"StandaloneCurveStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.9.1.1",
					"TwelveLeadECGWaveformStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.9.1.2",
					"GeneralECGWaveformStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.9.1.3",
					"AmbulatoryECGWaveformStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.9.2.1",
					"HemodynamicWaveformStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.9.3.1",
					"CardiacElectrophysiologyWaveformStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.9.4.1",
					"BasicVoiceAudioWaveformStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.12.1.1",
					"EnhancedXAImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.12.2.1",
					"EnhancedXRFImageStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.11.2",
					"ColorSoftcopyPresentationStateStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.11.3",
					"PseudoColorSoftcopyPresentationStateStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.11.4",
					"BlendingSoftcopyPresentationStateStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.104.1",
					"EncapsulatedPDFStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.67",
					"RealWorldValueMappingStorage" );
			SOPCLASS_DB.setProperty( "1.2.840.10008.5.1.4.1.1.88.67",
					"XRayRadiationDoseSR" );
			SOPCLASS_DB.setProperty( "1.2.826.0.1.3680043.2.93.1.0.1",
					"PracticeBuilderReport" );
			SOPCLASS_DB.setProperty( "1.2.826.0.1.3680043.2.93.1.0.2",
					"PracticeBuilderDictation" );
		}
		// Inverts the table into name to UID, so that TreeMap's ascending String order sorts the
		// UIDs by name. That order is case-sensitive: uppercase letters sort before lowercase. If
		// two UIDs share a name, only one survives in this map and in both arrays, and which one
		// depends on the Properties enumeration order.
		SortedMap<String, String> inversMap =
				Collections.synchronizedSortedMap( new TreeMap<String, String>() );
		Enumeration<?> e = SOPCLASS_DB.propertyNames();
		while ( e.hasMoreElements() )
		{
			String uid = (String)e.nextElement();
			String name = SOPCLASS_DB.getProperty( uid );
			
			// TreeMap.put throws NullPointerException for a null key. The handler rethrows it as a
			// RuntimeException whose message says which of map, name or uid was null.
			try
			{
			    inversMap.put( name, uid );
			}
			catch ( NullPointerException npe )
			{
                if ( inversMap == null ) {
                    throw new RuntimeException( "inversMap is NULL; UID: " + uid + "; Name: " + name );
                }
                if ( name == null ) {
                    throw new RuntimeException( "name is NULL; UID: " + uid );
                }
                if ( uid == null ) {
                    throw new RuntimeException( "uid is NULL" );
                }
                throw new RuntimeException( "UID: " + uid + "; Name: " + name );
			}
		}

		// Create array of UIDs sorted by their names
		Vector<String> sortedUIDs = new Vector<String>();
		// The keys come out in ascending name order. For example, "CTImageStorage" sorts before
		// "MRImageStorage", so the CT UID lands earlier in ORDERED_VALUES.
		Iterator<String> iter = inversMap.keySet().iterator();
		while ( iter.hasNext() )
		{
			String name = iter.next();
			sortedUIDs.add( inversMap.get( name ) );
		}
		ORDERED_VALUES = sortedUIDs.toArray( new String[ 0 ] );

		// Leave the report SOP classes out of the non-report list
		inversMap.remove( "PracticeBuilderReport" );
		inversMap.remove( "PracticeBuilderDictation" );

		// BasicTextSR is also excluded from the non-report array.
		inversMap.remove( "BasicTextSR" );

		// Create array of UIDs sorted by their names
		Vector<String> sortedNonReportUIDs = new Vector<String>();
		Iterator<String> iter1 = inversMap.keySet().iterator();
		while ( iter1.hasNext() )
		{
			String name = iter1.next();
			sortedNonReportUIDs.add( inversMap.get( name ) );
		}
		NON_REPORT_ORDERED_VALUES =
				sortedNonReportUIDs.toArray( new String[ 0 ] );
	}

	/**
	 * Returns the values of the enum
	 * 
	 * @return the values that can be stored in the enum
	 */
	@Override
	public String[] enumValues()
	{
		// The same static array is returned on every call, without copying.
		return ORDERED_VALUES;
	}

	/**
	 * Returns the values of the enum
	 * 
	 * @param fm the fieldManager for the field with this type.
	 * @return the values that can be stored in the enum
	 */
	@Override
	public String[] enumValues( IMBaseFieldManager fm )
	{
		// Purge selectors get the list without report SOP classes
		TableBrokerFacade tb =
				(TableBrokerFacade)Connector.getInstance().get(
						TableBrokerFacade.Caller );

		// The broker is fetched from the Connector singleton on each call. Only field managers it
		// reports as purge selectors receive the reduced array.
		if ( tb.isPurgeSelectorFieldManager( fm ) )
		{
			return NON_REPORT_ORDERED_VALUES;
		}

		// All other fields get the base class behaviour for this field manager, not necessarily
		// ORDERED_VALUES.
		return super.enumValues( fm );
	}

	/**
	 * Returns the value of the enumeration for the specified internal value.
	 * Note: The internal value is what is stored in the database
	 * 
	 * @param session Session, the user's session
	 * @param value String, the SOP class UID
	 * @return String, the displayable version of the type
	 */
	@Override
	public String displayText( Session session, String value )
	{
		// A null value gives "", and a UID missing from the table also gives "" through the
		// getProperty default. For example, a stored "1.2.840.10008.5.1.4.1.1.2" shows as
		// "CTImageStorage" when the built-in list is in use.
		return value == null ? "" : SOPCLASS_DB.getProperty( value, "" );
	}

}
