/*
 * Describes the external application settings. Two nested enums map configuration strings to
 * modes, each with a message resource key, and resolve strings without regard to case, falling
 * back to a default. The outer object holds three option lists of value to localized name, filled
 * by the add methods, plus the selected strings and flags set by the caller. The option lists
 * exist only after the ServerSetting constructor runs; the no-argument constructor leaves them
 * null, so the add methods throw on such an instance.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;

import java.io.Serializable;

public class SettingExternalApplicationData extends SettingType implements Serializable 
{
	/**
	 * Each application type pairs the string stored in configuration with a message resource key.
	 */
	public enum ExternalApplications {
		NONE( "none", "APPLICATION_TYPE_NONE" ),
		URL( "url", "APPLICATION_TYPE_URL" ),
		XML_DROP( "xmlDrop", "APPLICATION_TYPE_XML_DROP" )
		;
		
		String configValue;
		String msgResource;
		/**
		 * Value fromConfig returns for null or unmatched input.
		 */
		static ExternalApplications defaultValue = NONE;
		
		private ExternalApplications( String configValue, String msgResource ) {
			this.configValue = configValue;
			this.msgResource = msgResource;
		}
		
		public String getConfigValue( ) {
			return configValue;
		}
		
		public String getMessageResource( ) {
			return msgResource;
		}
		
		/**
		 * Checks constants in declaration order, ignoring case: "XMLDROP" gives XML_DROP, while
		 * null or "ftp" gives NONE. It never returns null.
		 */
		public static ExternalApplications fromConfig( String value ) {
			if ( value == null ) return defaultValue;
			
			for( ExternalApplications mode : values( ) ) {
				if ( value.equalsIgnoreCase( mode.configValue ) ) return mode;
			}
			
			return defaultValue;
		}
		
		
	};
	
	/**
	 * Where an application is launched; configuration strings resolve the same way as for
	 * ExternalApplications.
	 */
	public enum LaunchIn {
		NEW_WINDOW( "newWindow", "APPLICATION_LAUNCH_IN_NEW_WINDOW" ),
		NEW_TAB( "newTab", "APPLICATION_LAUNCH_IN_NEW_TAB" ),
		SAME_TAB( "sameTab", "APPLICATION_LAUNCH_IN_SAME_TAB" )
		;
		
		String configValue;
		String msgResource;
		/**
		 * NEW_WINDOW is what fromConfig returns for null or unmatched strings.
		 */
		static LaunchIn defaultValue = NEW_WINDOW;
		
		private LaunchIn( String configValue, String msgResource ) {
			this.configValue = configValue;
			this.msgResource = msgResource;
		}
		
		public String getConfigValue( ) {
			return configValue;
		}
		
		public String getMessageResource( ) {
			return msgResource;
		}
		
		/**
		 * Same lookup as ExternalApplications.fromConfig: "SAMETAB" gives SAME_TAB, "popup" gives
		 * NEW_WINDOW.
		 */
		public static LaunchIn fromConfig( String value ) {
			if ( value == null ) return defaultValue;
			
			for( LaunchIn mode : values( ) ) {
				if ( value.equalsIgnoreCase( mode.configValue ) ) return mode;
			}
			
			return defaultValue;
		}
	};
	
	private static final long serialVersionUID = 1l;
	
	/**
	 * Option lists with no setters; they are created only in the ServerSetting constructor.
	 */
	private KeyValueList<String,String> openWorkstationBy;
	private KeyValueList<String,String> applicationLaunchIn;
	private KeyValueList<String,String> xmlDropApplications;
	
	/**
	 * selectedType and selectedApplicationType are separate fields with their own setters; setting
	 * one leaves the other unchanged.
	 */
	private String selectedType;

	private String applicationName;
	private String applicationURL;
	private String selectedApplicationType;
	/**
	 * Stored as a raw string; LaunchIn.fromConfig can turn it into a mode, with unknown text
	 * falling back to NEW_WINDOW.
	 */
	private String selectedApplicationLaunchIn;
	private String selectedXmlDropApplication;
	private boolean multipleStudiesEnabled;

	
	/**
	 * Leaves all three lists null, and no setter can replace them, so every add method throws
	 * NullPointerException on this instance.
	 */
	public SettingExternalApplicationData() 
	{
	}

	public SettingExternalApplicationData( ServerSetting ss )
	{
		// Creates empty lists so the add methods can be used; the named selections start null and
		// multiple-study support starts off.
		super( ss.name( ) );
		
		openWorkstationBy = new KeyValueList<>( );
		applicationLaunchIn = new KeyValueList<>( );
		xmlDropApplications = new KeyValueList<>( );
		
		applicationName = null;
		applicationURL = null;
		selectedApplicationLaunchIn = null;
		multipleStudiesEnabled = false;
	}
	
	/**
	 * Appends to the list; no duplicate check is made here.
	 */
	public void addOpenWorkstationBy( String value, String localizedName )
	{
		openWorkstationBy.add( value, localizedName );
	}
	
	
	/**
	 * Returns the live list, so a caller's changes show in this object.
	 */
	public KeyValueList<String,String>	getOpenWorkstationBy( )
	{
		return openWorkstationBy;
	}
	
	public void addApplicationLaunchIn( String value, String localizedName )
	{
		applicationLaunchIn.add( value, localizedName );
	}
	
	public KeyValueList<String,String>	getApplicationLaunchIn( )
	{
		return applicationLaunchIn;
	}
	
	public void addXmlDropApplications( String value, String localizedName )
	{
		xmlDropApplications.add( value, localizedName );
	}
	
	public KeyValueList<String,String>	getXmlDropApplications( )
	{
		return xmlDropApplications;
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

	/**
	 * The string is not checked against the LaunchIn values.
	 */
	public void setSelectedApplicationLaunchIn(String selectedApplicationLaunchIn) {
		this.selectedApplicationLaunchIn = selectedApplicationLaunchIn;
	}

	public String getSelectedXmlDropApplication() {
		return selectedXmlDropApplication;
	}

	public void setSelectedXmlDropApplication(String selectedXmlDropApplication) {
		this.selectedXmlDropApplication = selectedXmlDropApplication;
	}

	public boolean isMultipleStudiesEnabled() {
		return multipleStudiesEnabled;
	}

	public void setMultipleStudiesEnabled(boolean multipleStudiesEnabled) {
		this.multipleStudiesEnabled = multipleStudiesEnabled;
	}

	

}
