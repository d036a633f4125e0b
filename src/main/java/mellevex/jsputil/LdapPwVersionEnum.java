package mellevex.jsputil;

public enum LdapPwVersionEnum {
    V1P0;

    /**
     * Returns the name of the current (most recent) LDAP password version.
     * 
     * @return The name of the current (most recent) LDAP password version
     */
    public static String getCurrentVersion() {
        return V1P0.name();
    }
	
}
