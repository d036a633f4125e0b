/*
 * Multihub status values, each optionally carrying a message resource key.
 */
package mellevex.dotcom.multihub;

public enum MHStatus {
    
    OK(null),
    NUKED("MOVE_STUDY_ERROR_NUKED_TARGET");
    
	String messageResource;

	MHStatus(String messageResource) {
		this.messageResource = messageResource;
	}

	public String getMessageResource() {
		return messageResource;
	}

	/**
	 * valueOf throws for null or unknown names; catching that returns defaultValue instead.
	 */
	public static MHStatus fromString(String name, MHStatus defaultValue) {
		try {
			return MHStatus.valueOf(name);
		} catch (Throwable th) {
			return defaultValue;
		}
	}
}
