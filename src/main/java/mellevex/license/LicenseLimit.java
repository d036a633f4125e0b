/*
 * Lists the license limits, each pairing a display label with the name used in the license XML.
 */
package mellevex.license;

public enum LicenseLimit {
	DEVICES("# Devices", "Devices"),
	ORDERS("# Orders", "Orders"),
	STUDIES("# Studies", "Studies"),
	USERS("# Users", "Users"),
	FARMSERVERS("# Servers in the Farm (HPS only!)", "FarmServers");		
	private String label;
	private String xml;
	
	LicenseLimit(String label, String xml) { this.label = label; this.xml = xml; }
	
	public String getLabel() { return label; }
	/**
	 * Matched against command-line names, so the arguments "Users 5" store 5 under limit_USERS.
	 */
	public String getXml() { return xml; }
}
