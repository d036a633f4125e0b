/*
 * Command-line tool that either lists devices or exports them into a backup tarball. The
 * constructor does all the work: once the superclass has handled the arguments, it fetches the
 * devices not in the exclusion list, then prints them or builds one XML document per device. That
 * map goes to the inherited backupFileProcessor, which writes and archives the files before the
 * work directory is deleted. Failures set the error state, and main exits with the resulting
 * status.
 */
package com.calretro.pacs.services.settings.service.tools;

import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.jamesmurty.utils.XMLBuilder2;

import mellevex.util.Helper;

import java.util.HashMap;
import java.util.Map;

public class ExportDevices extends AbstractImportExport
{
	private ExportDevices(String [] args, int minNumOfArgs ) {
		super( args, minNumOfArgs, true );
		// Help output or an argument error ends the run here, before any device is fetched.
		if ( isHelpModeOrErrorOccurs() ) {
			verboseOut( "exitstatus: " + getExitStatus() );
			return;
		}
		try {
			devices = settings.getDevices( systemEnvelope, excludeDeviceIds );
		} catch ( SessionException | UserlandException e ) {
			verboseErr( Helper.throwable2String( e ) );
			System.err.println( "Getting devices was unsuccessful." );
			setErrorOccurs();
			return;
		}
		
		// List mode prints the devices and returns before any file or directory is created.
		if ( isListDevices ) {
			printListDeviceHeader();
			for ( BaseDevice device : devices ) {
				printListDeviceDetail( device );
			}
			return;
		}
		
		try {
			backupFileProcessor.createBackupFile( getDatabaseXmlBuilder(), getDeviceIds() );
			// cleanup runs only when createBackupFile returns normally, deleting the work
			// directory once the archive exists.
			backupFileProcessor.cleanup();
		}
		catch ( Exception e ) {
			verboseErr( Helper.throwable2String( e ) );
			System.err.println( "Creating backup file was unsuccessful." );
			setErrorOccurs();
			return;
		}
	}
	
	@Override
	protected Boolean processDistinctArgument( String arg, String optionValue ) {
		String errorMessageFixPart = arg + "\n" + getUsageMessage();
		if ( arg == null || arg.isEmpty() ) {
			System.err.println( "An arg parameter is blank." );
			return Boolean.FALSE;
		}
		if ( arg.startsWith( "-" ) ) {
			System.err.println( "Invalid option: " + errorMessageFixPart );
			return Boolean.FALSE;
		}
		System.err.println( "Invalid parameter: " + errorMessageFixPart );
		return Boolean.FALSE;		
	}
	
	public static void main( String [] args ) {
		final int MIN_NUM_OF_ARGS = 1;
			
		ExportDevices exportDevices = new ExportDevices( args, MIN_NUM_OF_ARGS );
		System.exit( exportDevices.getExitStatus() );
	}
	
	/**
	 * Each key becomes a file name in the work directory, e.g. id "dev1" gives dev1.xml. Devices
	 * that share an id keep only the last XML, because put replaces the earlier entry.
	 */
	private Map<String, XMLBuilder2> getDatabaseXmlBuilder () {
		Map<String, XMLBuilder2> xmls = new HashMap<String, XMLBuilder2>();
		
        verboseOut( "Exporting devices:" );
        for ( BaseDevice device : devices ) {
        	verboseOut( "  " + device.getId() + " ... " );
        	// Root element
            XMLBuilder2 xmlDevice = XMLBuilder2.create( Xmlize.XML_FIELDS.DEVICE.getTagName() );
            Xmlize.writeDeviceXmlData( xmlDevice, device );
            xmls.put( device.getId() + ".xml", xmlDevice );
        }
        
        return xmls;	
	}
	
	@Override
	final protected String getUsageMessage() {
		
        StringBuilder sbUsageMessage = new StringBuilder();
        sbUsageMessage.append( "Usage:\nexportdevices ")
    		.append( getCommonUsageMessagePart( true ) )
    		.append( getCommonUsageMessagePart( false ) );
        return sbUsageMessage.toString();
		
	}
}
