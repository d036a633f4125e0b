/*
 * Gathers the versions of the installed server, its companion packages, components and MySQL
 * setup, and turns them into key/value lists for display. getInstance keeps one shared object and
 * fills it through collectVersionInfo. That method first queries rpm packages, and falls back to
 * the build version parsed from the commit description when the query fails. It then reads the
 * MySQL modes, versions and bind address, and lists component folders when not running from rpm.
 * The data is cached for an hour; after that, the next getInstance call collects again into the
 * same object.
 */
package mellevex.jsputil;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.toolbox.BuildInfo;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;
import mellevex.util.ValTokenizer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReleaseAndPatchInfo
{
  /* Helper class to hold information about the patches/release for server, IPC, etc */
  static String VERSION;
  static String REVISION;
  public static final String VERSION_UNKNOWN    = "Unknown";

  public static final String DAPPS_COMPONENTS_START   = "==components==";
  public static final String DAPPS_COMPONENTS_END     = "==/components==";

  static
  {
    // Example: "server-8.0-12-345-6789-gabc" gives VERSION "8.0-12-345" and REVISION "6789"; any
    // string that does not match leaves "Unknown" and "0".
    Pattern versionPattern = Pattern.compile("^server-([0-9].[0-9]-[0-9]+-[0-9]+)-([0-9]+)-.+$");
    Matcher versionMatcher = versionPattern.matcher(BuildInfo.GIT_COMMIT_PRETTY);
    Helper.DEBUG("String to match: " + BuildInfo.GIT_COMMIT_PRETTY);
    if (versionMatcher.find())
    {
      VERSION = versionMatcher.group(1);
      REVISION = versionMatcher.group(2);
    }
    else
    {
      Helper.DEBUG("Did not find.");
      VERSION = VERSION_UNKNOWN;
      REVISION = "0";
    }
  }

  enum ReleaseType {
    /*
     * The server is running directly in the integration environment
     */
    Integration("Integration"),
    /*
     * The server is running as an RPM package
     */
    Rpm("Cloned");
    
    /**
     * Display label for the type; Rpm is shown as "Cloned", not under its constant name.
     */
    String m_name;
    
    ReleaseType(String name) {
      m_name = name;
    }
    
    public String getTypeName() {
      return m_name;
    }
  }
  
  enum MysqlClientMode {
    EMBEDDED,
    SYSTEM;
    
    /**
     * Matches by exact constant name. A null, unknown or differently cased value makes valueOf
     * throw, and the result is null, which the check methods report as Invalid.
     */
    static MysqlClientMode cfgToMode(String cfg) {
      try {
        return MysqlClientMode.valueOf(cfg);
      } catch (Exception e) {
        return null;
      }
    }
  }

  enum MysqlServerMode {
    EMBEDDED,
    SYSTEM,
    REMOTE;
    
    /**
     * Same lookup as the client mode, so anything other than EMBEDDED, SYSTEM or REMOTE yields
     * null.
     */
    static MysqlServerMode cfgToMode(String cfg) {
      try {
        return MysqlServerMode.valueOf(cfg);
      } catch (Exception e) {
        return null;
      }
    }
  }
  
  /**
   * Which package supplies the MySQL server on rpm installs, as found by detectMysqlProvider; null
   * when it is not detected.
   */
  enum MysqlProvider {
    EMBEDDED,
    SYSTEM
  }
  
  
  /**
   * OK means the mode is acceptable. Invalid means a needed mode or provider is missing or not
   * allowed. Mismatch means both are known but do not fit together.
   */
  public static enum MysqlModeStatus {
    OK,
    Invalid,
    Mismatch,
    ;
  }
  
  /**
   * Stays Integration unless collectRpmVersionInfo finds the server package, so the mode checks
   * and component listing depend on that collection.
   */
  ReleaseType     m_releaseType = ReleaseType.Integration;

  String              m_serverVersion = null;
  String              m_viewerVersion = null;
  String              m_pluginVersion = null;
  String              m_asrootVersion = null;
  String              m_platformVersion = null;
  String              m_evalVersion;
  String              m_paasVersion = null;
  /**
   * Keyed by component name and sorted, so getComponentVersions lists components alphabetically;
   * filled from "component-" rpm packages or from the component folder listing.
   */
  TreeMap<String, String> m_componentVersions = new TreeMap<String, String>();
  
  MysqlClientMode     m_mysqlClientMode = null;
  MysqlServerMode     m_mysqlServerMode = null;
  MysqlProvider       m_mysqlProvider;
  String              m_mysqlClientVersion = null;
  String              m_mysqlServerVersion = null;
  String              m_mysqlHostName = null;
  String              m_mysqlBindAddress = null;
  
  /**
   * Name to version pairs read between the components markers of the desktopapps package
   * description.
   */
  TreeMap<String, String> m_dappsComponentVersions = new TreeMap<String, String>();

  public ReleaseAndPatchInfo()
  {
  }

  public KeyValueList<String, String> getComponentVersions()
  {
    KeyValueList<String, String> list = new KeyValueList<String, String >();
    String ver;
    // Entries whose value is null are left out of the returned list.
    for (String component : m_componentVersions.keySet())
    {
      ver = m_componentVersions.get(component);
      if (ver != null)
      {
        list.add(component, ver);
      }
    }
    return list;
  }

  public KeyValueList<String, String> getDAPPSComponentVersions()
  {
    KeyValueList<String, String> list = new KeyValueList<String, String >();
    String ver;
    for (String component : m_dappsComponentVersions.keySet())
    {
      ver = m_dappsComponentVersions.get(component);
      if (ver != null)
      {
        list.add(component, ver);
      }
    }
    return list;
  }
  
  public ReleaseType getReleaseType()
  {
    return m_releaseType;
  }

  public void setReleaseType(ReleaseType releaseType)
  {
    m_releaseType = releaseType;
  }


  
  public String getServerVersion()
  {
    return m_serverVersion;
  }

  public void setServerVersion(String serverVersion)
  {
    m_serverVersion = serverVersion;
  }

  public String getViewerVersion()
  {
    return m_viewerVersion;
  }

  public void setViewerVersion(String viewerVersion)
  {
    m_viewerVersion = viewerVersion;
  }

  public String getPluginVersion()
  {
    return m_pluginVersion;
  }

  public void setPluginVersion(String pluginVersion)
  {
    m_pluginVersion = pluginVersion;
  }


  public String getAsrootVersion()
  {
    return m_asrootVersion;
  }

  public void setAsrootVersion(String asrootVersion)
  {
    m_asrootVersion = asrootVersion;
  }

  public String getPlatformVersion()
  {
    return m_platformVersion;
  }

  public void setPlatformVersion(String platformVersion)
  {
    m_platformVersion = platformVersion;
  }

  public String getPlaasVersion()
  {
    return m_paasVersion;
  }

  public String getPaasVersion()
  {
    return m_paasVersion;
  }

  public void setPaasVersion(String paasVersion)
  {
    m_paasVersion = paasVersion;
  }

  
  Map<String, String> rpm() {
    Vector<String> cmd = new Vector<String>();
    cmd.add("/bin/bash");
    cmd.add("-c");
    // Runs through bash because of the pipe. grep exits non-zero when no line matches, so a system
    // without these packages also yields null here.
    cmd.add("rpm -q -a | grep -e medsrv -e erad");
    String rpmOutput = runCommand(cmd.toArray(new String[cmd.size()]));
    if (rpmOutput == null) {
      Helper.INFOLOG("Running rpm failed - probably not an RPM based system");
      return null;
    }
    Map<String, String> map = new HashMap<>();
    // Example: "medsrv8.0-server-12-345.x86_64" maps key "server" to "8.0-12-345"; hyphenated
    // names such as "component-solr" stay whole in the key.
    Pattern pattern = 
            Pattern.compile("medsrv([\\p{Digit}]+\\.[\\p{Digit}]+)-([\\p{Alnum}-]+)-([\\p{Digit}]+)-([\\p{Digit}]+).*");
    // Example: "erad-platform-2.1.3-4.el7" stores "2.1.3-4" under "platform".
    Pattern platformPattern = Pattern.compile("erad-platform-(\\p{Digit}+\\.\\p{Digit}+\\.\\p{Digit}+-\\p{Digit}+).*");
    try (BufferedReader br = new BufferedReader(new StringReader(rpmOutput))) {
      String line;
      while (null != (line = br.readLine())) {
        Helper.DEBUG("ReleaseAndPatchInfo", "rpm output line: " + line);
        Matcher mPlat = platformPattern.matcher(line);
        // Lines matching neither pattern are ignored.
        if (mPlat.matches()) {
          map.put("platform", mPlat.group(1));
          Helper.DEBUG("Added to map (platform) '" + mPlat.group(1) + "'");
        } else {
          Matcher m = pattern.matcher(line);
          if (m.matches()) {
            map.put(m.group(2), m.group(1) + "-" + m.group(3) + "-" + m.group(4));
          }
        }
      }
    } catch (IOException e) {
      Helper.ERRORLOG("ReleaseAndPatchInfo", "Processing rpm output failed: " +
              Helper.throwable2String(e));
      return null;
    }

    return map;
  }
  
  /**
   * Returns false when rpm cannot be queried or no server package exists; only then does the
   * caller fall back to the build VERSION. A true result also switches the release type to Rpm.
   */
  boolean collectRpmVersionInfo() {
    Map<String, String> map = rpm();
    if (map == null) {
      return false;
    }
    
    m_serverVersion = map.get("server");
    if (m_serverVersion == null) {
      Helper.ERRORLOG("ReleaseAndPatchInfo", "server medsrv package was not found");
      // m_serverVersion is now null, and the release type keeps its previous value;
      // collectVersionInfo overwrites the version after this false return.
      return false;
    }
    m_releaseType = ReleaseType.Rpm;
    m_viewerVersion = map.get("viewer");
    m_asrootVersion = map.get("asroot");
    m_platformVersion = map.get("platform");
    m_pluginVersion = map.get("plugins");
    m_paasVersion = map.get("viewer-launcher");
    // The desktopapps package stands in for the paas version when no viewer-launcher package is
    // installed.
    if (m_paasVersion == null) {
      m_paasVersion = map.get("desktopapps");
    }
    // Example: key "component-solr" is stored as "solr".
    for (String pckgname : map.keySet()) {
      if (pckgname.startsWith("component-")) {
        m_componentVersions.put(pckgname.substring("component-".length()), map.get(pckgname));
      }
    }

    Vector<String> cmd = new Vector<String>();
    cmd.add("/bin/bash");
    cmd.add("-c");
    cmd.add("rpm -q --queryformat \"%{Description}\" medsrv8.0-desktopapps");
    Helper.DEBUG("dapps command:" + Helper.toString(cmd));

    String dappsOutput = runCommand(cmd.toArray(new String[cmd.size()]));
    Helper.DEBUG("dapps output:" + dappsOutput);
    if (dappsOutput == null) {
      Helper.INFOLOG("Running dapps getting version failed, got null");
      // Missing desktopapps data does not undo the rpm result, so true is still returned.
      return true;
    }

    // Lines are ignored until the start marker is seen. The end marker stops the scan, so a later
    // components block is never read.
    boolean inComponents = false;
    StringTokenizer st = new StringTokenizer(dappsOutput, "\n");
    while (st.hasMoreTokens()) {
      String line = st.nextToken();
      if (inComponents) {
        if (line.indexOf(DAPPS_COMPONENTS_END) != -1) {
          inComponents = false;
          break;
        }
        // line: "    Solr       (8.1.0-r6324)";
        line = line.trim();
        // Example: "Solr       (8.1.0-r6324)" splits at the parentheses into name "Solr" and
        // version "8.1.0-r6324". Lines without a name or either parenthesis are skipped.
        int nyitoPos = line.indexOf('(');
        if (nyitoPos == -1) {
          Helper.DEBUG("no ( in line:" + line);
          continue;
        }
        String compName = line.substring(0, nyitoPos).trim();
        if (compName.length() == 0) {
          Helper.DEBUG("no component name in line:" + line);
          continue;
        }
        line = line.substring(nyitoPos + 1);
        int zaroPos = line.indexOf(')');
        if (zaroPos == -1) {
          Helper.DEBUG("no ) in line:" + line);
          continue;
        }
        String compVer = line.substring(0, zaroPos).trim();
        m_dappsComponentVersions.put(compName, compVer);
        Helper.DEBUG("added name:" + compName + " ver:" + compVer);
      } else {
        if (line.indexOf(DAPPS_COMPONENTS_START) != -1) {
          inComponents = true;
        }
      }
    }    
    
    return true;
  }

  /**
   * Decides from the first characters of the providing package name which supplier is installed. A
   * failed query or any other name returns null, which checkMysqlClientMode reports as Invalid.
   */
  MysqlProvider detectMysqlProvider() {
    String medsrvPrefix = "medsrv-mysql-";
    String osPrefix = "mysql-community-server-";
    String [] cmd = { "rpm", "-q", "--whatprovides", "mysql-community-server" };
    String output = runCommand(cmd);
    if (output == null) {
      Helper.DEBUG("ReleaseAndPatchInfo", "detectMysqlProvider: null");
      return null;
    }
    if (output.startsWith(medsrvPrefix)) {
      Helper.DEBUG("ReleaseAndPatchInfo", "detectMysqlProvider: medsrv");
      return ReleaseAndPatchInfo.MysqlProvider.EMBEDDED;
    }
    if (output.startsWith(osPrefix)) {
      Helper.DEBUG("ReleaseAndPatchInfo", "detectMysqlProvider: os");
      return ReleaseAndPatchInfo.MysqlProvider.SYSTEM;
    }
    Helper.DEBUG("ReleaseAndPatchInfo", "detectMysqlProvider: unrecognized:" + output);
    return null;
  }
  
  String detectMysqlCommandVersion(String commandName) {
    String mysqlHome = IMEnvBase.getEnv("MYSQL_HOME");
    // MYSQL_HOME is read at each call and must point to a directory holding bin/<commandName>.
    String [] cmd = { mysqlHome + "/bin/" + commandName, "-V" };
    String output = runCommand(cmd);
    if (output == null) {
      Helper.ERRORLOG("ReleaseAndPatchInfo", "detectMysqlVersion: null");
      return null;
    }
    Helper.DEBUG("ReleaseAndPatchInfo", "detectMysqlVersion: output(dot):" + output);
    // Example: "mysql  Ver 14.14 Distrib 5.7.30, for Linux" yields "5.7.30". DOTALL lets the match
    // span output with several lines.
    String pattern = ".*Distrib ([\\p{Digit}\\.]+),.*";
    Pattern versionPattern = Pattern.compile(pattern, Pattern.DOTALL);
    Matcher m = versionPattern.matcher(output);
    if (!m.matches()) {
      Helper.ERRORLOG("ReleaseAndPatchInfo", "detectMysqlVersion: '" + output + 
              "' does not match to '" + pattern + "'");
      return null;
    }
    
    Helper.DEBUG("ReleaseAndPatchInfo", "detectMysqlVersion: " + commandName + ": " + m.group(1));
    return m.group(1);
  }
  
  /**
   * Reads both mode settings from the environment and the provider on rpm installs. For a remote
   * server it reads the host name; otherwise it reads the local bind address from the database. It
   * then asks both MySQL tools for their versions.
   */
  void collectMysqlInfo() {
    m_mysqlClientMode = ReleaseAndPatchInfo.MysqlClientMode.cfgToMode(IMEnvBase.getEnv("MYSQL_MODE"));
    m_mysqlServerMode = ReleaseAndPatchInfo.MysqlServerMode.cfgToMode(IMEnvBase.getEnv("MYSQLD_MODE"));
    if (m_releaseType == ReleaseType.Rpm) {
      m_mysqlProvider = detectMysqlProvider();
    }
    if (m_mysqlServerMode == ReleaseAndPatchInfo.MysqlServerMode.REMOTE) {
      m_mysqlHostName = IMEnvBase.getEnv("MYSQL_HOST");
    } else {
      // forget the value of an earlier collection so a single row is not taken as a duplicate
      m_mysqlBindAddress = null;
      // SHOW GLOBAL VARIABLES returns name and value columns, so column 2 is the address. SQL
      // errors are only logged and leave the address null.
      try (ResultSet rs = IMEnv.getDB().prepareStatement(
                 "show global variables like 'bind_address'").executeQuery()) {
        while (rs.next()) {
          // A second matching row means the setting is ambiguous, so the address is cleared rather
          // than picking one.
          if (m_mysqlBindAddress != null) {
            Helper.ERRORLOG("ReleaseAndPatchInfo", "MySQL has multiple 'bind_address' settings.");
            m_mysqlBindAddress = null;
            break;
          } else {
            m_mysqlBindAddress = rs.getString(2);
          }
        }
      } catch (SQLException sqle) {
        Helper.ERRORLOG("ReleaseAndPatchInfo", Helper.throwable2String(sqle));
      }
    }

    m_mysqlClientVersion = detectMysqlCommandVersion("mysql");
    m_mysqlServerVersion = detectMysqlCommandVersion("mysqladmin");
  }
    
  /**
   * Parses "ls -l" output of the component folder into name to version entries. Symbolic links
   * supply a version taken from their target's last path segment; plain folders get an empty
   * version. Null text adds nothing.
   */
  static void parseComponentLS(String lsText, Map<String, String> versionInfo) {
    if (lsText == null)
    {
      return;
    }
    Helper.ERRORLOG("ReleaseAndPatchInfo", "parseComponentLS()");
    boolean isFirst = true;
    for (ValTokenizer lines = new ValTokenizer(lsText, '\n');
            lines. hasMoreTokens();) {
      String line = lines.nextToken();
      // Only the first line is examined for skipping, and it is dropped whenever it is not a link,
      // whatever it contains.
      if (isFirst) {
        isFirst = false;
        if (! line.startsWith("l"))
        {
          // The first line may be a summary like "total 1208"; skip it.
          continue;
        }
      }
      // Removing a trailing "/" keeps it out of the folder name or the link target's last segment.
      if (line.endsWith("/")) {
        line = line.substring(0, line.length() - 1);
      }
      if (line.startsWith("l")) {
        // symbolic link
        int pos1 = line.lastIndexOf(' ');
        int pos2 = line.lastIndexOf(' ', pos1 - 1);
        int pos3 = line.lastIndexOf(' ', pos2 - 1);
        String linkTarget = line.substring(pos1 + 1);
        String linkName = line.substring(pos3 + 1, pos2);
        String linkVersion = linkTarget.substring(linkTarget.lastIndexOf('/') + 1);

        // Only when the target segment begins with the link name is the name and following
        // non-digits cut off. "solr-8.1.0" becomes "8.1.0"; a target without that prefix keeps its
        // whole last segment.
        if ((null != linkVersion) && (null != linkName) && linkVersion.startsWith(linkName))
        {
          int j = linkName.length(), m = linkVersion.length();
          // special case if component version is exact string of component name, for e.g. component/jdk
          if (j == m) {
            linkVersion = "";
          }
          // skip the non-digit part after the name, only the version is kept
          while ((j < m) && (!Character.isDigit(linkVersion.charAt(j))))
          {
            j++;
          }
          // When no digit follows the name, as in "jre-latest", j reaches m and the segment is
          // kept unchanged.
          if (j < m) {
            linkVersion = linkVersion.substring(j);
          }
        }
        versionInfo.put(linkName, linkVersion);
      } else {
        // ordinary folder: take only the folder name as component
        versionInfo.put(line.substring(line.lastIndexOf(' ') + 1), "");
      }
    }
  }

  void collectComponentVersions() {
    // Only integration setups read the folder; rpm installs get their components from "component-"
    // packages instead.
    if (m_releaseType == ReleaseType.Integration) {
      parseComponentLS(Helper.runCommand(new String[] {"ls", "-l", 
        IMEnvBase.getEnv("HOME") + "/component/"}, null), 
              m_componentVersions);
    }
  }
    
  void collectVersionInfo() {
    // The one-hour expiry is set before collecting, so a slow or failing collection still counts
    // as fresh for getInstance.
    lCacheExpires = System.currentTimeMillis() + 60 * 60 * 1000;
    
    // check rpms
    Helper.DEBUG("Collecting rpm");
    if (! collectRpmVersionInfo()) {
      Helper.DEBUG("Not rpm at all, using " + VERSION);
      m_serverVersion = VERSION;
    }
    
    collectMysqlInfo();
    
    collectComponentVersions();
    Helper.DEBUG("m_serverVersion afer collection: " + m_serverVersion);
  }

  /**
   * On rpm, the client mode must match the detected provider, and a missing mode or provider is
   * Invalid. In integration mode, only EMBEDDED is accepted.
   */
  MysqlModeStatus checkMysqlClientMode() {
    if (m_releaseType == ReleaseType.Rpm) {
      if (m_mysqlClientMode == null || m_mysqlProvider == null) {
        return MysqlModeStatus.Invalid;
      }
      if (m_mysqlClientMode == MysqlClientMode.EMBEDDED &&
              m_mysqlProvider == MysqlProvider.EMBEDDED) {
        return MysqlModeStatus.OK;
      }
      if (m_mysqlClientMode == MysqlClientMode.SYSTEM &&
              m_mysqlProvider == MysqlProvider.SYSTEM) {
        return MysqlModeStatus.OK;
      }
      return MysqlModeStatus.Mismatch;
    }
    
    // integration mode
    if (m_mysqlClientMode == MysqlClientMode.EMBEDDED) {
      return MysqlModeStatus.OK;
    }
    return MysqlModeStatus.Invalid;
  }
  
  /**
   * On rpm, an EMBEDDED client pairs with an EMBEDDED or REMOTE server and a SYSTEM client with a
   * SYSTEM or REMOTE server; an unknown client mode is Invalid. In integration mode, the client
   * mode is not consulted.
   */
  MysqlModeStatus checkMysqlServerMode() {
    if (m_releaseType == ReleaseType.Rpm) {
      if (m_mysqlClientMode == MysqlClientMode.EMBEDDED) {
        if (m_mysqlServerMode == MysqlServerMode.EMBEDDED ||
                m_mysqlServerMode == MysqlServerMode.REMOTE) {
          return MysqlModeStatus.OK;
        }
        return MysqlModeStatus.Mismatch;
      }
      if (m_mysqlClientMode == MysqlClientMode.SYSTEM) {
        if (m_mysqlServerMode == MysqlServerMode.SYSTEM ||
                m_mysqlServerMode == MysqlServerMode.REMOTE) {
          return MysqlModeStatus.OK;
        }
        return MysqlModeStatus.Mismatch;
      }
      return MysqlModeStatus.Invalid;
    }
    
    // integration mode
    
    if (m_mysqlServerMode == MysqlServerMode.EMBEDDED ||
            m_mysqlServerMode == MysqlServerMode.REMOTE) {
      return MysqlModeStatus.OK;
    }
    return MysqlModeStatus.Invalid;
  }
  
  /**
   * Builds five display rows: client version, server version, client mode, server mode, then
   * either the remote host name or the local bind address. Stored values are HTML-encoded and
   * missing ones are replaced by localized messages.
   */
  public KeyValueList<String, String> getMysqlData() {
    KeyValueList<String, String> list = new KeyValueList<>();
    
    list.add(LocalizedMessage.getSimpleMessage("GENERIC_CLIENT") + " " + 
            LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION"),
            m_mysqlClientVersion == null ? 
              LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_INVALID_MYSQL_VERSION") :
              Helper.htmlEncode(m_mysqlClientVersion, true));
    
    list.add(LocalizedMessage.getSimpleMessage("GENERIC_SERVER", true) + " " + 
            LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION"),
            m_mysqlServerVersion == null ? 
              LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_INVALID_MYSQL_VERSION") :
              Helper.htmlEncode(m_mysqlServerVersion, true));
    
    String clientMode;
    MysqlModeStatus clientStatus = checkMysqlClientMode();
    if (clientStatus == MysqlModeStatus.OK) {
      // OK is returned only for a non-null client mode, so name() cannot fail here.
      clientMode = Helper.htmlEncode(m_mysqlClientMode.name().toUpperCase());
    } else if (clientStatus == MysqlModeStatus.Invalid) {
      clientMode = Helper.htmlEncode(
          LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_INVALID_MYSQL_MODE"));
      if (m_mysqlClientMode != null) {
        clientMode += " " + Helper.htmlEncode(m_mysqlClientMode.name().toUpperCase());
      }
    } else {
      // A mismatch shows the configured mode and, when known, the provider it clashes with.
      clientMode = Helper.htmlEncode(
          LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_INVALID_MYSQL_MODE"));
      if (m_mysqlClientMode != null) {
        clientMode += " " + Helper.htmlEncode(m_mysqlClientMode.name().toUpperCase());
        if (m_mysqlProvider != null) {
          clientMode += " - " + m_mysqlProvider.name();
        }
      }
    }    

    list.add(LocalizedMessage.getSimpleMessage("GENERIC_CLIENT") + " " + 
            LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MODE"),
            clientMode);
   
    String serverMode;
    MysqlModeStatus serverStatus = checkMysqlServerMode();
    if (serverStatus == MysqlModeStatus.OK) {
      // OK is returned only for a non-null server mode, so name() is safe to call here.
      serverMode = Helper.htmlEncode(m_mysqlServerMode.name().toUpperCase());
    } else {
      serverMode = Helper.htmlEncode(
          LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_VERSION_INVALID_MYSQL_MODE"));
      if (m_mysqlServerMode != null) {
        serverMode += " " + Helper.htmlEncode(m_mysqlServerMode.name().toUpperCase());
      }
    }
    
    list.add(LocalizedMessage.getSimpleMessage("GENERIC_SERVER", true) + " " + 
            LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_MODE"),
            serverMode);

    // The host name is set only for the REMOTE server mode, so its presence selects which location
    // row is shown.
    if (m_mysqlHostName != null) {
      list.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_HOSTNAME"), 
              Helper.htmlEncode(m_mysqlHostName));
    } else {
      // local server
      list.add(LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_BINDADDRESS"), 
              Helper.htmlEncode(m_mysqlBindAddress));
    }
    
    return list;
  }
  
  /**
   * Returns the command's standard output only when it exits with code 0. A missing result or a
   * non-zero exit gives null, and an error exit is logged with its stderr.
   */
  static String runCommand(String[] cmd) {
    String output = null;
    Helper.DEBUG("ReleaseAndPatchInfo", "running: " + Helper.toString(cmd));
    RunCommandResult result = Helper.runCommandEx(cmd, null);
    if (result == null) {
      return null;
    }	
    if (result.getExitCode() != 0) {
      Helper.DEBUG("ReleaseAndPatchInfo", cmd[0] + " error: [" +
          result.getExitCode() + "] " + result.getError());
    } else {
      output = result.getOutput();
    }
    
    return output;
  }
  
  private static long lCacheExpires = 0;
  static ReleaseAndPatchInfo theInstance = null;
  
  /**
   * Creates and fills the shared object on first use. Later calls reuse it until the hour set by
   * collectVersionInfo passes, then refresh it in place. The class lock keeps collections from
   * overlapping.
   */
  public synchronized static ReleaseAndPatchInfo getInstance() {
    if (null == theInstance)
    {
      theInstance = new ReleaseAndPatchInfo();
      theInstance.collectVersionInfo();
    }

    if (System.currentTimeMillis() < lCacheExpires) {
      return theInstance;
    }
    
    Helper.DEBUG("Patch info cache expired, recreating.");
    theInstance.collectVersionInfo();
    
    return theInstance;
  }

  /**
   * getInstance, collecting the version information anew first when forceRefresh is set.
   */
  public synchronized static ReleaseAndPatchInfo getInstance(boolean forceRefresh) {
    // The nested call may already have refreshed an expired cache, and the forced refresh then
    // collects a second time.
    ReleaseAndPatchInfo info = getInstance();
    if (forceRefresh) {
      info.collectVersionInfo();
    }
    return info;
  }
}
