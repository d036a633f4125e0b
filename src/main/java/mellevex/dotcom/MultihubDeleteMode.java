package mellevex.dotcom;

/**
 * Defines the possible modes of deleting a study in multi-hub environment.
 */
public enum MultihubDeleteMode
{
	NUKE("delete", "MELVILOR_DICOMSRV_MULTIHUB_DELETE_DELETE"),
	OBSOLETE("obsolete", "MELVILOR_DICOMSRV_MULTIHUB_DELETE_OBSOLETE"),
	/**
	 * AUTO has no GUI label, so getGuiLabel returns null for it.
	 */
	AUTO("auto", null),
	INHERIT("inherit", "MELVILOR_DICOMSRV_MULTIHUB_DELETE_INHERIT") ;
	
	/** This is the text value used in the configuration */
	String configValue ;
	
	/** This is the corresponding label for GUI */
	String guiLabel ;

	/** This is the factory default mode */
	public static final MultihubDeleteMode FACTORY_DEFAULT = NUKE ;

	MultihubDeleteMode(String configValue, String guiLabel)
	{
		this.configValue = configValue ;
		this.guiLabel = guiLabel ; }

	public String getConfigValue() {
		return configValue ; }
	public String getGuiLabel() {
		return guiLabel ; }

	/**
	 * Searches the enum corresponding to the given config string value.
	 * Comparison ignores upper and lower case.
	 * If none of the values matches, it returns defaultValue.
	 *
	 * @param value        Config setting string.
	 * @param defaultValue Returned when nothing matches.
	 * @return Enum corresponding to config setting or passed default mode.
	 */
	public static MultihubDeleteMode settingToMode(String value,
				MultihubDeleteMode defaultValue)

	{
		if (value != null)
		{
			for (MultihubDeleteMode mode : MultihubDeleteMode.values())
			{
				// Every constant has a non-null configValue, so only the input needs the null
				// check above; "DELETE" matches NUKE.
				if (0 == mode.configValue.compareToIgnoreCase(value)) {
					return mode ; }} }

		return defaultValue ; } }
