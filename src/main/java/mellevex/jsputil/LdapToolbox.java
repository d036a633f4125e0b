/*
 * Authenticates users against an LDAP directory by running the ldapsearch command-line tool and
 * reading its text output. Connection settings for an LDAP id are loaded from a database table
 * into LDAPConfig. verifyPW first searches with the configured search bind to find the user's dn.
 * It then repeats the search bound as that dn with the given password, and an exit code of 0
 * counts as success. parseSearchResult turns the output into properties.
 */
package mellevex.jsputil;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class LdapToolbox {

	/**
	 * A line starting with a space or tab continues the previous one, and only its first character
	 * is dropped, so "dn: uid=a,o" followed by " u=x" becomes "dn: uid=a,ou=x". A line is parsed
	 * only when the next non-continuation line arrives, so the last one needs the extra call after
	 * the loop. Empty lines are skipped by the tokenizer. A repeated attribute name overwrites the
	 * earlier value, so only the last value survives.
	 */
	public static Properties parseSearchResult(String srcResult) {
		Properties result = new Properties();
		StringTokenizer st = new StringTokenizer(srcResult, "\n");
		String lastLine = "";
		while (st.hasMoreTokens()) {
			String nextLine = st.nextToken();
			if (nextLine.startsWith(" ") || nextLine.startsWith("\t")) {
				lastLine += nextLine.substring(1);
			} else {
				// On the first pass lastLine is empty, and parseLine ignores it.
				parseLine(lastLine, result);
				lastLine = nextLine;
			}
		}
		parseLine(lastLine, result);
		return result;
	}

	private static void parseLine(String line, Properties result) {
		if (line == null || line.length() == 0 || line.startsWith("#"))
			return;

		// Splitting at the first colon lets values such as URIs contain further colons.
		int p = line.indexOf(":");

		if (p < 0)
			return;

		// The MIME decoder ignores line separators inside the encoded text, and the decoded bytes
		// are turned into a String with the platform default charset.
		if (line.length() > p + 1 && line.charAt(p + 1) == ':') // "::" means the value is base64 encoded
			result.setProperty(line.substring(0, p).trim(), new String(Base64.getMimeDecoder().decode(line.substring(p + 2).trim())));
		else
			result.setProperty(line.substring(0, p).trim(), line.substring(p + 1).trim());
	}

	/* Escapes the characters that have a special meaning in an LDAP search filter */
	private static String escapeFilterValue(String value) {
		// A null value passes through as null.
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Each special character becomes a backslash plus two hex digits, so "a*b" becomes
			// "a\2ab".
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Holds one row of the LDAP configuration table selected by LDAPID, and its fields cannot
	 * change after construction.
	 */
	public static class LDAPConfig {
		public final String m_id;
		public final String m_uri;
		public final String m_searchBase;
		public final String m_uidFilter;
		public final String m_searchBind;
		public final String m_searchPwd;

		public LDAPConfig(String ldapId) throws SQLException, IMException {
			m_id = ldapId;
			try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
					"select * from " + IMEnv.getEnv("LDAPCONFTBL") + " where LDAPID=?", ldapId);
					ResultSet rs = sps.executeQuery()) {
				// Only the first matching row is read, and a missing id raises IMException with a
				// localized message.
				if (!rs.next()) {
					throw new IMException(LocalizedMessage.getCompoundMessage("EXCEPTION_ERROR_LDAP_ID_MISSING",
							new Format[] { null }, new Object[] { ldapId }, true));
				}
				m_uri = rs.getString("LDAP_SERVER_URI");
				m_searchBase = rs.getString("LDAP_SEARCH_BASE");
				m_uidFilter = rs.getString("LDAP_UID_FILTER");
				m_searchBind = rs.getString("LDAP_SEARCH_BIND");
				m_searchPwd = rs.getString("LDAP_SEARCH_PASSWORD");
			}
		}

		public String getLdapUidFilter(String uid) {
			String filter = m_uidFilter;
			// An empty or null filter column falls back to an inetOrgPerson uid filter. The uid is
			// escaped before replacing $$USID$$, so uid "a*" yields
			// "(&(objectClass=inetOrgPerson)(uid=a\2a))".
			if (filter == null || filter.length() == 0) {
				filter = "(&(objectClass=inetOrgPerson)(uid=$$USID$$))";
			}
			return Helper.replace(filter, "$$USID$$", escapeFilterValue(uid));
		}

	};

	public static boolean verifyPW(String ldapId, String uid, String passwd) throws SQLException, IMException {
		// An empty or null password returns false before any configuration or directory lookup.
		if (passwd == null || passwd.length() < 1) {
			return false;
		}
		LDAPConfig config = new LDAPConfig(ldapId);
		// The dn lookup runs under the search bind from the configuration, not under the user's
		// credentials.
		String dn = getUserInfo(config, uid, new String[] { "dn" }).getProperty("dn");
		if (dn == null || dn.length() == 0) {
			Helper.ERRORLOG("Querying LDAP for UID " + uid + " did not return a dn.");
			return false;
		}

		List<String> cmd = new ArrayList<>();
		cmd.add("ldapsearch");
		cmd.add("-H");
		cmd.add(config.m_uri);
		cmd.add("-x");
		cmd.add("-LLL");
		if (config.m_searchBase != null && config.m_searchBase.length() > 0) {
			cmd.add("-b");
			cmd.add(config.m_searchBase);
		}
		cmd.add("-D");
		cmd.add(dn);
		cmd.add("-w");
		cmd.add(passwd);
		cmd.add(config.getLdapUidFilter(uid));
		cmd.add("dn");

		RunCommandResult rcr = Helper.runCommandEx(cmd.toArray(new String[0]), new String[0]);
		// The command output is ignored, and only ldapsearch's exit status decides the result.
		return rcr.getExitCode() == 0;

	}

	/**
	 * Binds with the search dn only when one is configured, and adds the password only alongside
	 * that dn. A null fields array requests no specific attributes.
	 */
	private static Properties getUserInfo(LDAPConfig config, String uid, String[] fields) {
		List<String> cmd = new ArrayList<>();
		cmd.add("ldapsearch");
		cmd.add("-H");
		cmd.add(config.m_uri);
		cmd.add("-x");
		cmd.add("-LLL");
		if (config.m_searchBase != null && config.m_searchBase.length() > 0) {
			cmd.add("-b");
			cmd.add(config.m_searchBase);
		}
		if (config.m_searchBind != null && config.m_searchBind.length() > 0) {
			cmd.add("-D");
			cmd.add(config.m_searchBind);
			if (config.m_searchPwd != null && config.m_searchPwd.length() > 0) {
				cmd.add("-w");
				cmd.add(config.m_searchPwd);
			}
		}
		cmd.add(config.getLdapUidFilter(uid));
		if (fields != null) {
			for (String field : fields) {
				cmd.add(field);
			}
		}

		RunCommandResult rcr = Helper.runCommandEx(cmd.toArray(new String[0]), new String[0]);
		return parseSearchResult(rcr.getOutput());
	}

	public static boolean isLdap(String user) throws SQLException {
		try {
			// A null user is not LDAP, an IMException from the auth-target lookup also yields
			// false, and SQLException propagates.
			return user != null && !"EP".equals(MelviLorToolbox.getAuthTarget(user));
		} catch (IMException ime) {
			return false;
		}
	}
}
