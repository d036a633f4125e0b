package mellevex.license;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.EradLicenseReqKeystoreParam;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.http.IMRemoteHttpCommand;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.OperLogEntry;
import mellevex.util.Syslog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The license creator tool.
 * <p>
 * It contains the main methods to create the different types of licenses.
 */
public class LicenseCreator {

	/**
	 * Reset ANSI colors
	 */
	public static final String ANSI_RESET = "\u001B[0m";
	
	/**
	 * Red color in output
	 */
	public static final String ANSI_RED = "\u001B[31m";

	/**
	 * The logger to the operational log
	 */
	private static final Syslog OPER_LOGGER = new Syslog("LicenseCreator", 0, IMEnvBase.getEnv("LOG_FACILITY"));

	/**
	 * The directory where the copies of the licenses are stored.
	 */
	private static final String REPO = IMEnvBase.getEnv("DATA") + "/licenses";
	/**
	 * The Plugin element name when containing Users changes
	 */
	private static final String PLUGINUSERS = "Users";
	
	/**
	 * Wendia communication details
	 */
	public static final String
		WENDIA_PROTOCOL = "https", 
		WENDIA_HOST = "portal.example";
	public static final int WENDIA_PORT = 8443;
	public static final String
		WENDIA_TOKEN_PAGE = "/Token", 
		WENDIA_SITE_PAGE = "/pobg6/api/v20/organization",
		// Site valid statuses
		WENDIA_STATUS_LIVE = "0", 
		WENDIA_STATUS_PENDING = "1", 
		WENDIA_STATUS_INSTALL = "2",
		// Support Status valid statuses
		WENDIA_SUPPORTSTATUS_EMPTY = "",
		WENDIA_SUPPORTSTATUS_NO = "0", 
		WENDIA_SUPPORTSTATUS_YES = "1",
		WENDIA_SUPPORTSTATUS_8_5 = "2";
	
	/**
	 * The data returned by the Wendia test
	 */
	public static class SiteEnabled {
		/**
		 * Store the enabled flag
		 */
		private boolean m_enabled;
		/**
		 * Store if there were multiple accounts with the site id
		 */
		private boolean m_multiple;
		/**
		 * Store the problem if not found
		 */
		private String m_problem;

		/**
		 * The only constructor requires all fields
		 * @param enabled the enabled flag
		 * @param multiple is there multiple accounts with the same site id?
		 * @param problem if both of the previous is false, store the problem here
		 */
		SiteEnabled(boolean enabled, boolean multiple, String problem) {
			m_enabled = enabled;
			m_multiple = multiple;
			m_problem = problem;
		}

		/**
		 * Enabled true or false
		 * @return enabled
		 */
		public boolean isEnabled() {
			return m_enabled;
		}

		/**
		 * Enabled setter
		 * @param m_enabled the enabled flag
		 */
		public void setEnabled(boolean m_enabled) {
			this.m_enabled = m_enabled;
		}

		/**
		 * One or multiple accounts?
		 * @return is there multiple accounts with the same site id?
		 */
		public boolean isMultiple() {
			return m_multiple;
		}

		/**
		 * One or multiple accounts?
		 * @param m_multiple is there multiple accounts with the same site id?
		 */
		public void setMultiple(boolean m_multiple) {
			this.m_multiple = m_multiple;
		}

		/**
		 * Get problem text
		 * @return get the problem text when not enabled
		 */
		public String getProblem() {
			return m_problem;
		}

		/**
		 * Set problem text
		 * @param problem the problem found during the test to be set here
		 */
		public void setProblem(String problem) {
			this.m_problem = problem;
		}
		
	}

	/**
	 * Creates the signature in Base64 from the given string: the SHA512 digest of the input is encrypted with the
	 * private key. The encrypted digest is also written to a file in the temp directory.
	 *
	 * @param input the license XML as a String to be used for signature creation
	 * @return the Base64 encoded signature as a String
	 */
	public static String getSignature(String input) throws Exception {
		// The private key is read from this fixed path as raw PKCS#8 bytes; a missing file stops
		// signing before any crypto work starts.
		String fileName = "/home/medsrv/var/boci.boc";
		if (!new File(fileName).exists()) throw new IMException("Private Key File Not Found!");

		Path pathKey = Paths.get(fileName);
		byte[] key = Files.readAllBytes(pathKey);
		Helper.DEBUG("length of key:" + key.length);

		//signature
		Cipher cipher = Cipher.getInstance("RSA");

		KeyFactory kf = KeyFactory.getInstance("RSA");
		PrivateKey pkey = kf.generatePrivate(new PKCS8EncodedKeySpec(key));
		cipher.init(Cipher.ENCRYPT_MODE, pkey);

		// message digest
		byte[] data = input.getBytes();

		// The SHA512 digest is 64 bytes, so only those 64 bytes are encrypted, never the whole
		// license text, whatever its length.
		MessageDigest digester = MessageDigest.getInstance("SHA512");
		byte[] digest = digester.digest(data);
		Helper.DEBUG("length of data:" + data.length);
		Helper.DEBUG("length of digest:" + digest.length);
		Helper.DEBUG("digest:" + digest);

		// writing the signature as base 64 string
		byte[] encoded = cipher.doFinal(digest);
		// Each call overwrites this same file, so it only ever holds the signature of the most
		// recent license.
		Path pathout = Paths.get("/home/medsrv/data/tmp/signature.txt");
		Files.write(pathout, encoded);

		// The MIME encoder inserts line breaks every 76 characters, so the returned text can span
		// several lines.
		return Base64.getMimeEncoder().encodeToString(encoded);
	}

	/**
	 * Creates a license file from a license request file, the license type (license, change or extension), and the Map
	 * of parameters coming from the form. The resulting license is saved to the given file.
	 *
	 * @param req the license request read
	 * @param fileToSave where to save the license
	 * @param type license type
	 * @param params the parameters from the form
	 * @throws Exception
	 */
	public static void createLicenseFromRequestAndForm(eRADLicenseRequest req, String fileToSave, String type,
			Map<String, String[]> params) throws Exception {
		String xml = getLicenseStringFromRequestAndForm(req, type, params);
		Helper.writeTextFile(fileToSave, xml);
	}

	/**
	 * Creates the license object itself. Full license creation is done here, including signature and parts from form.
	 * @param req the one license request read
	 * @param type license type
	 * @param params the parameters from the form
	 * @return the full license object, ready to print to XML String, the license itself containing signature from those
	 * @throws Exception
	 */
	public static eRADLicense getLicenseFromRequestAndForm(eRADLicenseRequest req, String type, Map<String, String[]> params) throws Exception {
		eRADLicense lic = new eRADLicense(type);
		lic.getFromLicenseReq(req);
		// special stuff for handling translation from form to license
		IMProperties inv = new IMProperties();
		inv.setProperty("type", type);

		IMLicenseElement validity = lic.getElementByTag("Validity");
		if (validity == null)
			throw new IMException("Validity not found for Dates!");

		// Extensions keep the Services, Plugins and SiteID taken from the request; only the dates
		// are rebuilt from the form.
		if (!"extension".equals(type)) {
			Services serv = new Services(inv, params);
			serv.createTree();
			lic.addChild(serv);

			Plugins plug = new Plugins(inv, params);
			plug.createTree();
			lic.addChild(plug);

			// The request's SiteID is dropped first so that Validity ends up holding exactly one
			// SiteID, the one built from the form.
			validity.removeFirstChild("SiteID"); // remove the one from the request
			SiteID site = new SiteID(inv, params);
			site.createTree();
			validity.addChild(site);
		}

		Dates dates = new Dates(inv, params);
		dates.createTree();
		validity.addChild(dates);

		// the signature part
		String xml = lic.getXML();
		String sign = getSignature(xml);

		lic.addChild(new Signature(inv, sign));
		return lic;
	}

	/**
	 * Creates a license XML string from a license request file, the license type (license, change or extension), and the Map
	 * of parameters coming from the form.
	 *
	 * @param req the license request read
	 * @param type license type
	 * @param params the parameters from the form
	 * @throws Exception
	 */
	public static String getLicenseStringFromRequestAndForm(eRADLicenseRequest req, String type, Map<String, String[]> params) throws Exception {
		eRADLicense lic = getLicenseFromRequestAndForm(req, type, params);
		return lic.getXML();
	}

	/**
	 * Saves the given XML document to the repository, in it's proper subdirectory
	 *
	 * @param xml the license as XML string to be saved
	 * @param siteID the siteID of the license/request eventually replaced to form
	 */
	public static void putXMLToRepo(String xml, String siteID, String type) {
		// A null or empty site id still gets a folder, so the copy is never written straight into
		// the repository root.
		if (siteID == null || siteID.length() == 0)
			siteID = "___unknown___";

		String filename = REPO + "/" + siteID + "/";

		GregorianCalendar cal = new GregorianCalendar();
		// The timestamp has second resolution, e.g. 2024-03-05 09:07:02-lo.xml; two licenses of
		// the same type for one site within a second overwrite each other.
		StringBuffer strDate = new StringBuffer(String.valueOf(cal.get(Calendar.YEAR)));
		strDate.append('-').append(Helper.getIntWithZeros(cal.get(Calendar.MONTH) + 1, 2)).append('-').append(Helper.getIntWithZeros(cal.get(Calendar.DAY_OF_MONTH), 2))
		.append(' ').append(Helper.getIntWithZeros(cal.get(Calendar.HOUR_OF_DAY), 2)).append(':').append(Helper.getIntWithZeros(cal.get(Calendar.MINUTE), 2))
		.append(':').append(Helper.getIntWithZeros(cal.get(Calendar.SECOND), 2));
		filename += strDate + "-";
		// The suffix marks the type: le for extension, lc for change, and lo for everything else,
		// including "license".
		if ("extension".equals(type)) {
			filename += "le.xml";
		}
		else if ("change".equals(type)) {
			filename += "lc.xml";
		}
		else {
			filename += "lo.xml";
		}
		Helper.writeTextFile(filename, xml);
	}

	/**
	 * Helper function to print out error messages on the console
	 * @param mess simple mess String to add to the error
	 */
	private static void printError(String mess) {
		System.out.println(ANSI_RED + "ERROR: " + mess + ANSI_RESET);
		Helper.ERRORLOG(mess);
	}
	
	/**
	 * Helper function for console printout of usage
	 */
	private static void printUsage() {
		System.out.println("Usage:");
		System.out.println("createLicense.sh -u <userid> -p <password> -f <reqfile> [-f <reqfile>...] [-d <targetdir>] [{service} 'false'/'true'] [{limitation} <limit>] [{pluginname} 'false'/'true'] [{pluginname}Users <number>] [Expiry <numberofdays>] [SiteID <siteid>] ");
		System.out.println("\t\t-h                \t     \t : prints this help");
		System.out.println("\t\t-u\t\t\t\t\t\t\t\t\t\t\t \t : the user's id who wishes to create the license");
		System.out.println("\t\t-p\t\t\t\t\t\t\t\t\t\t\t\t : the user's password who wishes to create the license");
		System.out.println("\t\t-f reqfile [-f reqfile...] : the collected license request files. Filenames can be absolute or relative to the actual directory.");
		System.out.println("\t\t \t\t\t\t\t\tJust be aware not to use the same filenames from different folders ");
		System.out.println("\t\t \t\t\t\t\t\t(because saved license names are using the name of the request file and thus could overwrite one another)");
		System.out.println("\t\t-d directory               : the directory to save the licenses. Default is /home/medsrv/tmp/licenses");
		System.out.println("\t\t{service} false/true       : {service} is any of the licensed Services as in the license xml (default: everything is true except MCS)");
		System.out.println("\t\t{limitation} number        : {limitation} is any of the limitations as in the license xml (Users, Devices, Studies, Orders) (default is 0 meaning unlimited)");
		System.out.println("\t\t{pluginname} false/true    : {pluginname} is any of the licensed Plugins as in the license xml, ShortName of the plugin (default: everything is true)");
		System.out.println("\t\t{pluginname}Users number   : {pluginname} is the same as previous line, but 'Users' added. (example: AVIUsers). The 'number'" +
				"is the number of users allowed for this plugin (default is 0 meaning unlimited)");
		System.out.println("\t\tExpiry numberofdays        : the # of days the license will expire, min. 1, max. 183  (default is 183)");
		System.out.println("\t\tSiteID siteid              : the site id. If given, all licenses will use this. If not given, the one coming from the license request is used ");
		System.out.println("\t\t                                (in this case it may be different for the different license requests)");
	}
	
	/**
	 * This is a script calling point into the license creator.
	 * <p>
	 * Expected parameters (as name-value pairs): -h for usage
	 * 1. -u userID who is producing the license
	 * 2. -p the password of that user in the User Manager
	 * 3. -f License request file(s) (more than one can be given, if there are, they will be used one by one)
	 * 4. -d saveDir: where to save the licenses (default: temp directory's Licenses subdirectory
	 * 5. {Services and their values} (see LicenseService) (names are exactly as in that xml!)
	 * 6. {LicenseLimits and their values} (see LicenseLimits) (names are exactly as in that xml!)
	 * 7. {Plugins and their values} (names are exactly as in the pld xml as a short name)
	 * 8. expiry days (string number)
	 * 9. SiteID to set if needed
	 *
	 * @param args the arguments of the call
	 */
	public static void main(String[] args) {

		// Help is honoured only when -h is the sole argument.
		if (args.length == 1 && "-h".equals(args[0])) {
			printUsage();
			System.exit(0);
		}
		
		// Every argument is a name followed by its value, so an odd count means a value is missing
		// and later args[actParam + 1] would overrun.
		if (args.length % 2 != 0) {
			printError("Odd number of parameters!");
			printUsage();
			System.exit(1);
		}

		Session sess = null;
		try {
			sess = LoginServiceToolbox.getSystemSession(new EradLicenseReqKeystoreParam());
		} catch (Throwable th) {
			printError("Session problem:" + Helper.throwable2String(th));
			System.exit(1);
		}
		
		Map<String, String[]> params = new HashMap<>();
		String user = null, pw = null;
		// start with defaults, delete those which are not on
		for (LicenseService license : LicenseService.values()) {
			if (LicenseService.MCS.equals(license)) {
				// MCS is false by default
				MahagoniToolbox.delProperty(params, "lic_" + license.name());
			} else {
				MahagoniToolbox.setProperty(params, "lic_" + license.name(), "true");
			}
		}
		
		Map<String, Plugin> plugins = LicenseToolbox.getPluginsFromPld();
		// default to true!
		for (String name : plugins.keySet()) {
			MahagoniToolbox.setProperty(params, "pllic_" + name, "true");
		}
		String actDir = IMEnvBase.getEnv("TMP") + "/Licenses";
		String paramSiteID = null;
		List<String> reqFiles = new ArrayList<>();
		
		// The lookup order is services, limits, plugins, then fixed options, so a service or
		// plugin named like an option wins over it.
		for (int actParam = 0; actParam < args.length; actParam = actParam + 2) {
			boolean found = false;
			// is service?
			for (LicenseService license : LicenseService.values()) {
				if (license.getXml().equals(args[actParam])) {
					found = true;
					
					// Any value other than "false" leaves the item enabled, so "true" or a typo
					// simply keeps the default.
					if ("false".equals(args[actParam + 1])) {
						System.out.println("setting " + args[actParam] + " to false by parameter");
						MahagoniToolbox.delProperty(params, "lic_" + license.name());
					}
					break;
				}
			}
			if (found) continue;
			
			LicenseLimit[] limits = LicenseLimit.values();
			for (LicenseLimit limit: limits) {
				if (limit.getXml().equals(args[actParam])) {
					found = true;
					
					// Limit values are stored unchecked as given.
					String actLimit = args[actParam + 1];
					System.out.println("setting " + args[actParam] + " to " + actLimit + " by parameter");
					MahagoniToolbox.setProperty(params, "limit_" + limit.name(), actLimit);
					break;
				}
			}
			if (found) continue;
			
			// is it plugin?
			for (String name : plugins.keySet()) {
				Plugin plug = plugins.get(name);
				String shortName = plug.getShortName();
				if (shortName == null) continue;
				
				if (shortName.equals(args[actParam])) {
					found = true;
					
					if ("false".equals(args[actParam + 1])) {
						System.out.println("setting " + args[actParam] + " to false by parameter");
						MahagoniToolbox.delProperty(params, "pllic_" + name);
					}
					break;
				} else if ((shortName + PLUGINUSERS).equals(args[actParam])) {
					found = true;
										
					// contract: the name parameter: args[actParam], the number stored in the value: args[actParam + 1]
					String actLimit = args[actParam + 1];
					System.out.println("setting " + args[actParam] + " to " + actLimit + " by parameter");
					MahagoniToolbox.setProperty(params, "pluser_" + name, actLimit);
					break;
				} 
			}
			if (found) continue;
			
			switch (args[actParam]) {
			case "-f" :
				reqFiles.add(args[actParam + 1]);
				break;
			case "-d" :
				actDir = args[actParam + 1];
				System.out.println("Directory to save license files: " + actDir);
				break;
			case "-u": 
				user = args[actParam + 1];
				break;
			case "-p":
				pw = args[actParam + 1];
				break;
			case "Expiry": 
				System.out.println("Setting Expiry to " + args[actParam + 1] + " by parameter");
				MahagoniToolbox.setProperty(params, "expiry", args[actParam + 1]);
				break;
			case "SiteID":
				paramSiteID = args[actParam + 1];
				System.out.println("Setting SiteID to " + paramSiteID + " by parameter");
				MahagoniToolbox.setProperty(params, "siteid", paramSiteID);
				break;
			default:
				printError("Unrecognized parameter:'" + args[actParam] + "'");
				printUsage();
				System.exit(1);
			}
		}
		
		// Credentials are verified only after all arguments parse, so an unknown argument exits
		// before any user manager call.
		if (user == null || pw == null) {
			printError("User or password parameter is missing!");
			printUsage();
			System.exit(1);
		}
		
		try {
			UserManagerFacade userManager = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);
			boolean checkPassword = userManager.checkPassword(user, pw);
			if (!checkPassword) {
				printError("User or password is incorrect!");
				System.exit(1);
			}
		}
		catch (Exception e) {
			printError("User or password check problem:" + Helper.throwable2String(e));
			System.exit(1);
		}

		
		if (reqFiles.size() == 0) {
			printError("License request file parameter is missing!");
			printUsage();
			System.exit(1);
		}
		
		String type = "license"; // the script creates new licenses only
		// A bad or missing request file is reported and skipped, so the remaining files are still
		// processed.
		for (int i = 0; i < reqFiles.size(); i++) {
			String reqName = reqFiles.get(i);
			if (!new File(reqName).exists()) {
				printError("License request file doesn't exist: " + reqName);
				continue;
			}

			System.out.println("Creating license file from request: " + reqName);
			eRADLicenseRequest licreq = new eRADLicenseRequest(type);
			try {
				licreq.createFromXML(reqName);
			} catch (Exception e) {
				printError("The license request is incorrect: " + Helper.throwable2String(e));
				continue;
			}

			String siteID = paramSiteID;
			// Without a SiteID argument each request's own id is written into params, replacing
			// the previous file's id, so each license gets its own site.
			if (siteID == null) { // if coming from parameter, it was parameter even before - otherwise take from request and put to parameter as well
				siteID = licreq.getSiteID();
				System.out.println("Setting SiteID to " + siteID + " from the license request");
				MahagoniToolbox.setProperty(params, "siteid", siteID);
			}

			try {
				eRADLicense lic = getLicenseFromRequestAndForm(licreq, type , params);
				String xml = lic.getXML();
				File reqFile = new File(reqName);
				// Output names come only from the request's file name, so same-named requests from
				// different folders overwrite each other here.
				String licName = actDir  + "/" + "License-" + reqFile.getName();
				Helper.writeTextFile(licName, xml);
				System.out.println("License file created: " + licName); 
	
				// Besides the file in the target directory, a timestamped copy goes to the
				// repository under the site id.
				putXMLToRepo(xml, siteID, type);
				
				OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.OTHER, "User_CreateLicense");
				logEntry.setField(OperLogEntry.FIELD.MESSAGE, ((("license".equals(type)) ? "new" : type) + " license created (with script) for Site ID:" + siteID));
				logEntry.log(sess, OPER_LOGGER, 6);
				
			} catch (IMGeneralException ge) {
				printError("License generation failed, " + ge.getPlainText());
			} catch (Exception e) {				
				printError("License generation failed, " + Helper.throwable2String(e));
			}
		}
	}

	/**
	 * Get the validation token from Wendia
	 *
	 * @param user ecm user
	 * @param pw ecm password
	 * @return the token for the communication if found, otherwise null
	 */
	public static String getToken(String user, String pw) {
		IMProperties requestHeaders = new IMProperties();
		requestHeaders.setProperty("Content-Type", "application/x-www-form-urlencoded");
		requestHeaders.setProperty("Accept", "application/json");
		IMProperties responseHeaders = new IMProperties();
		// The credentials are sent as a URL-encoded form in the password grant style, each value
		// encoded separately so that & or = in them stay intact.
		String postdata = "grant_type=password";
		postdata += "&username=" + Helper.URLEncodeUTF8(user);
		postdata += "&password=" + Helper.URLEncodeUTF8(pw);
		IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(WENDIA_PROTOCOL, WENDIA_HOST, WENDIA_PORT, WENDIA_TOKEN_PAGE);
		String ret = rhc.call(postdata, requestHeaders, responseHeaders);
		if (ret == null) {
			Helper.ERRORLOG("Getting token: null returned from call!");
			return null;
		}
		Object jValue = null;
		try {
			// A parse failure leaves jValue null, which is reported below as a null token value.
			jValue = new JSONParser().parse(ret);
		} catch (ParseException e) {
			Helper.defaultCatch(e);
		}
		if (jValue == null) {
			Helper.ERRORLOG("Getting token value is null!");
			return null;
		}
		
		if (jValue instanceof JSONObject) {
			JSONObject jElem = (JSONObject) jValue;
			String accessToken = Helper.getJsonString(jElem, "access_token");
			Helper.DEBUG("Token found: " + (accessToken != null));
			return accessToken;
		} 
		Helper.ERRORLOG("Getting token NOT JSONObject!");
		return null;
	}

	/**
	 * Is the Site's status and status enabled?
	 *
	 * @param status the given Status
	 * @param supportStatus the given Support Status
	 * @return true if enabled
	 */
	private static boolean isDataEnabled(String status, String supportStatus) {
		// Enabled requires the status to be 0, 1 or 2 and the support status to be one of the four
		// listed values; a null or any other value disables the site.
		return (WENDIA_STATUS_INSTALL.equals(status) || WENDIA_STATUS_LIVE.equals(status) || WENDIA_STATUS_PENDING.equals(status)) &&
				(WENDIA_SUPPORTSTATUS_EMPTY.equals(supportStatus) || WENDIA_SUPPORTSTATUS_YES.equals(supportStatus) 
					|| WENDIA_SUPPORTSTATUS_NO.equals(supportStatus) || WENDIA_SUPPORTSTATUS_8_5.equals(supportStatus));
	}

	/**
	 * Check if a site id is enabled in Wendia (installation in creation or Live status) and returns 
	 * the SiteEnabled data.
	 *
	 * @param siteid the site id to check
	 * @param user eCM user
	 * @param pw eCM password
	 * @return the data found by the test
	 */
	public static SiteEnabled isSiteEnabled(String siteid, String user, String pw) {
		Helper.DEBUG("Getting site data for site id: " + siteid);
		String token = getToken(user, pw);
		if (token == null) {
			return new SiteEnabled(false, false, "Authentication Token is null!");
		}
		IMProperties siteRequestHeaders = new IMProperties();
		siteRequestHeaders.setProperty("Content-Type", "application/x-www-form-urlencoded");
		siteRequestHeaders.setProperty("Authorization", "Bearer " + token);
		IMProperties siteResponseHeaders = new IMProperties();
		//filters
		String params = "?filter=" + Helper.URLEncodeUTF8("Virtual.SiteId=" + siteid);
		params += "&fields=" + Helper.URLEncodeUTF8("Virtual.Status,Virtual.SupportStatus");
		IMRemoteHttpCommand siteRhc = new IMRemoteHttpCommand(WENDIA_PROTOCOL, WENDIA_HOST, WENDIA_PORT, WENDIA_SITE_PAGE + params);
		String sitePostData = null;
		String sitedata = siteRhc.call(sitePostData, siteRequestHeaders, siteResponseHeaders);
		if (sitedata == null) {
			Helper.ERRORLOG("sitedata call returned null!");
			return new SiteEnabled(false, false, "Sites data call from eCM returned null");
		}
		Object sites = null;
		try {
			sites = new JSONParser().parse(sitedata);
		} catch (ParseException e) {
			Helper.defaultCatch(e);
		}
		if (sites == null) {
			Helper.ERRORLOG("sites data is null!");
			return new SiteEnabled(false, false, "Sites data from eCM is null");
		}
		
		if (sites instanceof JSONArray) {
			JSONArray sitesJSON = (JSONArray) sites;
			
			// The site must match exactly one account; several matches return a separate multiple
			// flag so callers can tell that case apart from a plain failure.
			if (sitesJSON.size() > 1) {
				return new SiteEnabled(false, true, "Multiple Accounts found with this Site ID");
			} else if (sitesJSON.size() == 0) {
				return new SiteEnabled(false, false, "There is no Account with this Site ID");
			}

			// get the only element
			Iterator it = sitesJSON.iterator();
			if (it.hasNext()) {
				Object site = it.next();
				if (site instanceof JSONObject) {
					JSONObject siteJSON = (JSONObject) site;
					
					Object data = Helper.getJsonElement(siteJSON, "Data");
					if (!(data instanceof JSONObject)) {
						Helper.ERRORLOG("Not JSON Object (data)");
						return new SiteEnabled(false, false, "Not JSON Object (data)");
					}
					
					JSONObject dataJSON = (JSONObject) data;
					String status = Helper.getJsonString(dataJSON, "Virtual.Status");
					String supportStatus = Helper.getJsonString(dataJSON, "Virtual.SupportStatus");
					Helper.DEBUG("Status found: " + status);
					Helper.DEBUG("SupportStatus found: " + supportStatus);
					boolean enabled = isDataEnabled(status, supportStatus);
					// The problem text is empty only when the site is enabled.
					return new SiteEnabled(enabled, false, 
							enabled ? ""
							: "The Account with this site id is not eligible by Status + Support Status. Status is: '" 
									+ status + "', Support Status is: '" 
									+ supportStatus + "'");
				}
				return new SiteEnabled(false, false, "Not JSON Object (site)");
			}

			return new SiteEnabled(false, false, "Default, shouldn't be here...");
		}
		Helper.ERRORLOG("Not JSON Array");
		return new SiteEnabled(false, false, "Site data from eCM is not JSON Array");
	}
}
