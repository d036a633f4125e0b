/*
 * Carries the external application setting: the configured name, URL, application type, launch
 * target and multi-study flag. It also holds two value-label option lists, one for how a
 * workstation is opened and one for the launch target. Two nested enums turn stored config strings
 * into typed choices, falling back to a default, and give each choice a message resource key.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

/**
 * container for the external application settings info
 */
public class SettingExternalApplicationData extends SettingType implements  Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public static enum ExternalApplications {
		NONE("none", "APPLICATION_TYPE_NONE"), URL("url", "APPLICATION_TYPE_URL"), XML_DROP("xmlDrop", "APPLICATION_TYPE_XML_DROP");
		
		String configValue;
		String msgResource;

		/**
		 * The fallback fromConfig returns when the value is null or matches no configValue.
		 */
		static ExternalApplications defaultValue = NONE;
		
		private ExternalApplications(String configValue, String msgResource) {
			this.configValue = configValue;
			this.msgResource = msgResource;
		}
		
		public String getConfigValue() {
			return configValue;
		}
		
		public String getMessageResource() {
			return msgResource;
		}
		
		/**
		 * Matching ignores case, so "XMLDROP" gives XML_DROP, while "xml_drop" matches nothing and
		 * falls back to NONE.
		 */
		public static ExternalApplications fromConfig(String value) {
			if (value == null)
				return defaultValue;
			
			for (ExternalApplications mode: ExternalApplications.values()) {
				if (value.equalsIgnoreCase(mode.configValue))
					return mode;
			}
			return defaultValue;
		}
	}

	public static enum LaunchIn {
		NEW_WINDOW("newWindow", "APPLICATION_LAUNCH_IN_NEW_WINDOW"), NEW_TAB("newTab", "APPLICATION_LAUNCH_IN_NEW_TAB"), SAME_TAB("sameTab", "APPLICATION_LAUNCH_IN_SAME_TAB");
		
		String configValue;
		String msgResource;

		static LaunchIn defaultValue = NEW_WINDOW;
		
		private LaunchIn(String configValue, String msgResource) {
			this.configValue = configValue;
			this.msgResource = msgResource;
		}
		
		public String getConfigValue() {
			return configValue;
		}
		
		public String getMessageResource() {
			return msgResource;
		}
		
		/**
		 * Follows the same rules as ExternalApplications.fromConfig: "newtab" yields NEW_TAB, and
		 * null or unknown input such as "popup" yields NEW_WINDOW.
		 */
		public static LaunchIn fromConfig(String value) {
			if (value == null)
				return defaultValue;
			
			for (LaunchIn mode: LaunchIn.values()) {
				if (value.equalsIgnoreCase(mode.configValue))
					return mode;
			}
			return defaultValue;
		}
	}

	/**
	 * These option lists are created only by the ServerSetting constructor, so the add methods
	 * need an object built that way.
	 */
	private KeyValueList<String, String> openWorkstationBy;
	private KeyValueList<String, String> applicationLaunchIn;
	
	private String selectedType;
	private String applicationName;
	private String applicationURL;
	/**
	 * The selected type and launch values are plain strings; nothing here checks them against the
	 * enums' config values.
	 */
	private String selectedApplicationType;
	private String selectedApplicationLaunchIn;
	private boolean multipleStudiesEnabled;

	/**
	 * Leaves both option lists null, so calling either add method then throws
	 * NullPointerException.
	 */
	public SettingExternalApplicationData() {
	}
	
	/**
	 * Takes the id from the setting constant's name and starts with empty option lists, no name,
	 * URL or launch selection, and multiple studies disabled.
	 */
	public SettingExternalApplicationData(ServerSetting ss) {
		super(ss.name());
		this.openWorkstationBy = new KeyValueList<String, String>();
		this.applicationLaunchIn = new KeyValueList<String, String>();
		this.applicationName = null;
		this.applicationURL = null;
		this.selectedApplicationLaunchIn = null;
		this.multipleStudiesEnabled = false;
	}
	
	public void addOpenWorkstationBy(String value, String label) {
		this.openWorkstationBy.add(value, label);
	}
	
	public KeyValueList<String, String> getOpenWorkstationBy() {
		return openWorkstationBy;
	}
	
	public void addApplicationLaunchIn(String value, String label) {
		this.applicationLaunchIn.add(value, label);
	}
	
	public KeyValueList<String, String> getApplicationLaunchIn() {
		return applicationLaunchIn;
	}
	
	public String getSelectedType() {
		return selectedType;
	}

	public void setSelectedType(String selectedType) {
		this.selectedType = selectedType;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getApplicationURL() {
		return applicationURL;
	}

	public void setApplicationURL(String applicationURL) {
		this.applicationURL = applicationURL;
	}

	public String getSelectedApplicationType() {
		return selectedApplicationType;
	}

	public void setSelectedApplicationType(String selectedApplicationType) {
		this.selectedApplicationType = selectedApplicationType;
	}

	public String getSelectedApplicationLaunchIn() {
		return selectedApplicationLaunchIn;
	}

	public void setSelectedApplicationLaunchIn(String selectedApplicationLaunchIn) {
		this.selectedApplicationLaunchIn = selectedApplicationLaunchIn;
	}
	
	public boolean isMultipleStudiesEnabled() {
		return multipleStudiesEnabled;
	}
	
	public void setMultipleStudiesEnabled(boolean multipleStudiesEnabled) {
		this.multipleStudiesEnabled = multipleStudiesEnabled;
	}
}
