/*
 * Builds and saves the settings form for three numbered external application slots kept in a
 * properties config. getSettingsForm makes one SettingExternalApplicationData per slot, filled
 * from properties whose keys are a base name plus the slot number, together with the choice lists
 * for application type and launch target. XML drop choices come from speech_recognition.cfg under
 * the CONF directory. saveSettings compares each submitted field with the stored value, puts
 * changed values into the shared properties object and records each one on a
 * ModifyServerSettingsEvent. It then removes keys that the chosen type does not use. The
 * properties are written, proliferated and the event sent only when the event holds at least one
 * changed value.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingExternalApplicationData;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ExternalApplicationConfig;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.viewer.reader.SimpleConfigFile;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;

import mellevex.imsession.IMEnvBase;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

public class ExternalApplicationsSection extends Section {
	/**
	 * Section id given to the SettingSection that getSettingsForm builds.
	 */
	public static ServerSettingsSection SECTION = ServerSettingsSection.EXTERNALAPPLICATIONS;
	
	/**
	 * Reader over two config files, one in the CONF directory and one under CASES_HOME/cfg; every
	 * stored value in this class is read through it.
	 */
	private static final DualPropsConfigReader CONF_EXTERNAL_APP = new DualPropsConfigReader(IMEnvBase.getEnv("CONF")+ "/externalApplications.cfg", 
			IMEnvBase.getEnv("CASES_HOME")+ "/cfg/externalApplications.cfg");
	/**
	 * Custom config file that saved properties are written to and then proliferated from.
	 */
	private static final SimpleConfigFile CUSTOM_CONF_EXTERNAL_APP = new SimpleConfigFile("CONF", "externalApplications.cfg");
	
	private static final String SPEECH_RECOGNITION_CONF = "speech_recognition.cfg";
	/**
	 * Both form loops run slots 1 to this count, and getSettingId maps only ids 1 to 3, so raising
	 * it without extending getSettingId gives slots with a null setting id.
	 */
	private static final int EXTERNAL_APPLICATIONS_COUNT = 3;

    /**
     * Key prefixes; the slot number is appended, so slot 2's URL is stored under applicationUrl2.
     */
    private static final String APPLICATION_NAME = "applicationName";
    private static final String APPLICATION_TYPE = "applicationType";
    private static final String APPLICATION_URL = "applicationUrl";
    private static final String APPLICATION_LAUNCH_IN = "applicationLaunchIn";
    private static final String MULTIPLE_STUDIES_ENABLED = "multipleStudiesEnabled";
    private static final String XML_DROP_APPLICATION = "xmlDropApplication";


    @Override
    public SettingSection getSettingsForm(Session session) throws EPException, OwnXMLParseException {
        SettingSection externalApplicationsSection = new SettingSection(SECTION);
        externalApplicationsSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_EXTERNAL_APPLICATION_SETTING"));
        // Slots are added in order 1, 2, 3, each read independently from the config.
        for (int i = 1; i <= EXTERNAL_APPLICATIONS_COUNT; i++) {
        	externalApplicationsSection.addSetting(setExternalApplications(i));
        }
        return externalApplicationsSection;
    }

    @Override
    public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException {
        // One properties object is shared by all three slot saves and changed in place; it reaches
        // disk only through setExternalApplicationProperies below.
        IMProperties properties = CONF_EXTERNAL_APP.getProperties();

        ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createServerlogEvent(
                "DicomSrvToolbox",
                session.getUser().getUserId(),
                session.getSessionId());

        for (int i = 1; i <= EXTERNAL_APPLICATIONS_COUNT; i++) {
        	setExternalApplicationDetailsToSave(i, event, properties, section);
        }
        
        // Key removals done for a slot's type do not add to the event, so a save whose only effect
        // is pruning keys is not written.
        if (!event.getChangedValues().isEmpty()) {
        	setExternalApplicationProperies(session, properties);
        	LogToolbox.sendEvent(event);
        }
        
    	return new ServerSettingResult();
    }
    
    private static String getExternalsAppsProperty(String property) {
    	// Returns null when the key is absent, which callers compare and store as is.
    	return CONF_EXTERNAL_APP.getProperty(property, null);
    }
    
    private static void setExternalApplicationProperies(Session session, IMProperties properties) {
    	// The whole properties object is written before proliferating, so the proliferated file
    	// already holds the new values.
    	properties.recWrite(CUSTOM_CONF_EXTERNAL_APP.toPath().toString());
    	proliferatetExternalAppincationCfg(session);
    }
    
    private static void proliferatetExternalAppincationCfg(Session session) {
        CUSTOM_CONF_EXTERNAL_APP.proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
    }    

    /**
     * Label is a compound message with the slot number as its one argument. Absent keys leave null
     * values, and Boolean.valueOf(null) is false, so a slot with no stored flag shows multiple
     * studies off.
     */
    private static SettingExternalApplicationData setExternalApplications(int id) {
        SettingExternalApplicationData applicationData = new SettingExternalApplicationData(getSettingId(id));
        applicationData.setLocalizedLabel(LocalizedMessage.getCompoundMessage(
                "MELVILOR_EXTERNAL_APPLICATION", new Format[] {null},
                new Object[] { "" + id }, false));

        String availableApplicationType = getExternalsAppsProperty(APPLICATION_TYPE + id);
        String availableApplicationName = getExternalsAppsProperty(APPLICATION_NAME + id);
        String availableApplicationUrl = getExternalsAppsProperty(APPLICATION_URL + id);
        String availableApplicationLaunchIn = getExternalsAppsProperty(APPLICATION_LAUNCH_IN + id);
        Boolean multipleStudiesEnabled = Boolean.valueOf(getExternalsAppsProperty(MULTIPLE_STUDIES_ENABLED + id));
        String availableXmlDropApplication = getExternalsAppsProperty(XML_DROP_APPLICATION + id);

        for (SettingExternalApplicationData.ExternalApplications app : SettingExternalApplicationData.ExternalApplications.values()) {
        	// Every application type is offered except XML_DROP, which is offered only when the
        	// speech recognition file lists at least one XML entry.
        	if (!app.getConfigValue().equals(SettingExternalApplicationData.ExternalApplications.XML_DROP.getConfigValue()) ||
        		(app.getConfigValue().equals(SettingExternalApplicationData.ExternalApplications.XML_DROP.getConfigValue()) && getXmlDropApplicationList().size() > 0)) {
        		applicationData.addOpenWorkstationBy(app.getConfigValue(), LocalizedMessage.getSimpleMessage(app.getMessageResource())); 
        	}
        }
        
        // All launch-in options are offered regardless of the stored type.
        for (SettingExternalApplicationData.LaunchIn app : SettingExternalApplicationData.LaunchIn.values()) {
            applicationData.addApplicationLaunchIn(app.getConfigValue(), LocalizedMessage.getSimpleMessage(app.getMessageResource())); 
        }

        // Stored values are set unchecked, so a value not among the offered items, or null, is
        // passed to the form unchanged.
        applicationData.setSelectedApplicationType(availableApplicationType);
        applicationData.setApplicationName(availableApplicationName);
        applicationData.setApplicationURL(availableApplicationUrl);
        applicationData.setSelectedApplicationLaunchIn(availableApplicationLaunchIn);
        applicationData.setMultipleStudiesEnabled(multipleStudiesEnabled);
        
        // The XML drop list and its selection are set only when the file has entries; each entry
        // is paired with the name ExternalApplicationConfig gives it.
        if (getXmlDropApplicationList().size() > 0) {
        	for (String xmlDropApplication : getXmlDropApplicationList()) {
        		applicationData.addXmlDropApplications(xmlDropApplication, ExternalApplicationConfig.getXmlDropApplicationName(xmlDropApplication));  
        	}
            applicationData.setSelectedXmlDropApplication(availableXmlDropApplication);
        }

        return applicationData;
    }
    
    private static ModifyServerSettingsEvent setExternalApplicationDetailsToSave(int id, ModifyServerSettingsEvent event, IMProperties properties, SettingSection section) {
    	// The submitted section must hold a SettingExternalApplicationData under this slot's
    	// setting id, or the cast fails.
    	SettingExternalApplicationData externalApplication = (SettingExternalApplicationData)section.getSetting(getSettingId(id));
    	
    	String externalApplicationType = APPLICATION_TYPE + id;
    	String externalApplicationName = APPLICATION_NAME + id;
    	String externalApplicationUrl = APPLICATION_URL + id;
    	String externalApplicationLaunchIn = APPLICATION_LAUNCH_IN + id;
    	String externalXmlDropApplication = XML_DROP_APPLICATION + id;
    	String externalApplicationMultipleStudies = MULTIPLE_STUDIES_ENABLED + id;
    	
		String oldApplicationType = getExternalsAppsProperty(externalApplicationType);
		String applicationType = externalApplication.getSelectedApplicationType();
		String oldApplicationName = getExternalsAppsProperty(externalApplicationName);
		// Name, URL and XML drop choice are trimmed, with null kept as null; type and launch-in
		// are used as submitted.
		String applicationName = getPropertyValue(externalApplication.getApplicationName());
		String oldApplicationUrl = getExternalsAppsProperty(externalApplicationUrl);
		String applicationUrl = getPropertyValue(externalApplication.getApplicationURL());
		String oldApplicationLaunchIn = getExternalsAppsProperty(externalApplicationLaunchIn);
		String applicationLaunchIn = externalApplication.getSelectedApplicationLaunchIn();
		String oldXmlDropApplication = getExternalsAppsProperty(externalXmlDropApplication);
		String xmlDropApplication = getPropertyValue(externalApplication.getSelectedXmlDropApplication());
		String oldMultipleStudiesEnabled = getExternalsAppsProperty(externalApplicationMultipleStudies);
		boolean multipleStudiesEnabled = externalApplication.isMultipleStudiesEnabled();
		
		// For each field a change both updates the property and logs old and new value on the
		// event.
		if (LogToolbox.isValueChanged(oldApplicationType, applicationType)) {
			properties.setProperty(externalApplicationType, applicationType);
			event.appendChangedValue(externalApplicationType, oldApplicationType, applicationType);
		}
		
		if (LogToolbox.isValueChanged(oldApplicationName, applicationName)) {
			properties.setProperty(externalApplicationName, applicationName);
			event.appendChangedValue(externalApplicationName, oldApplicationName, applicationName);
		}

		if (LogToolbox.isValueChanged(oldApplicationUrl, applicationUrl)) {
			properties.setProperty(externalApplicationUrl, applicationUrl);
			event.appendChangedValue(externalApplicationUrl, oldApplicationUrl, applicationUrl);
		}
		
		if (LogToolbox.isValueChanged(oldApplicationLaunchIn, applicationLaunchIn)) {
			properties.setProperty(externalApplicationLaunchIn, applicationLaunchIn);
			event.appendChangedValue(externalApplicationLaunchIn, oldApplicationLaunchIn, applicationLaunchIn);
		}
		
		if (LogToolbox.isValueChanged(oldXmlDropApplication, xmlDropApplication)) {
			properties.setProperty(externalXmlDropApplication, xmlDropApplication);
			event.appendChangedValue(externalXmlDropApplication, oldXmlDropApplication, xmlDropApplication);
		}
		
		if (LogToolbox.isValueChanged(oldMultipleStudiesEnabled, multipleStudiesEnabled)) {
			// The flag is stored as the text true or false.
			properties.setProperty(externalApplicationMultipleStudies, Boolean.toString(multipleStudiesEnabled));
			event.appendChangedValue(externalApplicationMultipleStudies, oldMultipleStudiesEnabled, Boolean.toString(multipleStudiesEnabled));
		}
		
		// applicationType must not be null here, as equals is called on it. Removal runs after the
		// updates above, so a changed field that the type then removes is still logged but not
		// stored; for example, choosing NONE after editing the URL logs the URL change and drops
		// the key.
		if (applicationType.equals(SettingExternalApplicationData.ExternalApplications.NONE.getConfigValue())) {
			properties.remove(externalApplicationName);
			properties.remove(externalXmlDropApplication);
			properties.remove(externalApplicationUrl);
			properties.remove(externalApplicationLaunchIn);
			properties.remove(externalApplicationMultipleStudies);
		} else if (applicationType.equals(SettingExternalApplicationData.ExternalApplications.XML_DROP.getConfigValue())) {
			properties.remove(externalApplicationName);
			properties.remove(externalApplicationUrl);
			properties.remove(externalApplicationLaunchIn);
		} else if (applicationType.equals(SettingExternalApplicationData.ExternalApplications.URL.getConfigValue())) {
			properties.remove(externalXmlDropApplication);
		}
    	
    	return event;
    }

    /**
     * Maps slot 1, 2 or 3 to its setting id; any other id returns null.
     */
    private static ServerSetting getSettingId(int id) {
        ServerSetting serverSetting = null;
        if (id == 1)
        	serverSetting = ServerSetting.EXTERNAL_APPLICATION_1;
        else if(id == 2)
        	serverSetting = ServerSetting.EXTERNAL_APPLICATION_2;
        else if(id == 3)
        	serverSetting = ServerSetting.EXTERNAL_APPLICATION_3;
        return serverSetting;
    }
    
    /**
     * Rereads the file on every call. A line is kept when it is non-empty, does not start with #,
     * and contains .xml in any case; for example Dict.XML is kept, and a line with leading spaces
     * before # is kept too because only the first character is checked. Kept lines are not
     * trimmed. A missing file gives an empty list silently; other read errors go to
     * Helper.defaultCatch and the lines read so far are returned.
     */
    private static List<String> getXmlDropApplicationList() {
    	List<String> options = new ArrayList<String>();
    	
    	try (BufferedReader br = new BufferedReader(new FileReader(IMEnvBase.getEnv("CONF") + "/" + SPEECH_RECOGNITION_CONF))) {
    	    String line;
    	    while ((line = br.readLine()) != null) {
    	        if (!line.isEmpty() && !line.startsWith("#") && line.toLowerCase().contains(".xml")) {
    	        	options.add(line);
    	        }
    	    }
    	 }
        catch (FileNotFoundException e) {
        } catch (IOException e) {
            Helper.defaultCatch(e);
        }

    	return options;
    }
    
    private static String getPropertyValue(String value) {
    	// Null passes through unchanged.
    	return null != value ? value.trim() : value;
    }

}
