/*
 * Fills a media content directory with viewer executables, start files and per-user viewer
 * settings. copyUserFiles copies fixed files from VIEWER_HOME and MCS_HOME, then builds a
 * ViewerFiles and calls collect. collect gathers profile XML, profile.ini and a language suffix,
 * either from local user data (pacs null) or from a remote PACS through MCSGetViewerProfile. A
 * remote profile.ini lands in a temp directory that close deletes, so it must be copied before the
 * try-with-resources block ends. Regular files already in the target are left in place.
 */
package com.calretro.pacs.mcs.back;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.viewer.XmlRoutines;
import com.calretro.rmisubstitute.RmiFileTransfer;
import com.calretro.rmisubstitute.call.mcs.MCSGetViewerProfile;
import com.calretro.rmisubstitute.param.FileResource;

import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.DirectoryRemover;
import mellevex.util.LocalizedMessage;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ViewerFiles implements AutoCloseable {
  static Logger logger = LogManager.getLogger(ViewerFiles.class);

  Session session;
  String pacs;
  String profileUser;
  String requestingUser;
  /**
   * These three fields are filled by collect; they stay null until then, or when nothing was
   * found.
   */
  String profileXml;
  String language;
  FileResource profileIniFile;
  /**
   * Set only by a remote collect, and removed by close.
   */
  Path tempDir;

  public ViewerFiles(Session session, String pacs, String profileUser, String requestingUser) {
    this.session = session;
    this.pacs = pacs;
    this.profileUser = profileUser;
    this.requestingUser = requestingUser;
    this.tempDir = null;
    logger.debug("ViewerFiles constructor " + pacs + ", " + profileUser + ", " + requestingUser);
  }

  public String getProfileXml() {
    return profileXml;
  }

  public String getLanguage() {
    return language;
  }

  public FileResource getProfileIni() {
    return profileIniFile;
  }

  /**
   * The getters return nothing useful until this has run. In the remote branch, failures of the
   * invoke, the temp-directory creation or the fetch propagate as exceptions.
   */
  public void collect() throws Exception {
    if(pacs == null) {
      language = calcLanguage();
      profileXml = calcProfileXml();
      profileIniFile = calcProfileIni();
      logger.debug("ViewerFiles collect locally " + language + ", " + (profileXml != null) + ", " + (profileIniFile != null));
    } else {
      logger.debug("ViewerFiles collect remote from " + pacs);
      // Fetch files from remote PACS and copy into the TMP directory
      MCSGetViewerProfile.Result remoteFiles = RMISubstitute.invoke(session, new MCSGetViewerProfile(pacs, profileUser, requestingUser));
      language = remoteFiles.getLanguage();
      profileXml = remoteFiles.getProfile();

      // The temp directory is created under TMP with the prefix "mediaviewerfiles".
      tempDir = Files.createTempDirectory(Paths.get(IMEnv.getEnv("TMP")), "mediaviewerfiles");

      FileResource iniFile = remoteFiles.getIniFile();
      if(iniFile != null) {
        RmiFileTransfer.fetchResource(remoteFiles.getIniFile(), false, tempDir.toFile());
        // The resource now points at the local copy, named by the remote file name, so later
        // copies read from tempDir.
        profileIniFile = new FileResource.AbsoluteFileResource(tempDir.resolve(iniFile.getFileName()).toString());
      }
      logger.debug("ViewerFiles collect remote " + language + ", " + (profileXml != null) + ", " + (profileIniFile != null));
    }
  }

  /**
   * profileUser is checked first, and requestingUser is consulted only when profileUser is null.
   * There is no fallback when profileUser's locale is null. An empty suffix or "_en_US" yields
   * null, so no language file gets copied.
   */
  private String calcLanguage() {
    String lang = null;
    if(profileUser != null) {
      lang = LocalizedMessage.getUserLocaleAsNamePostfix(profileUser, session);
    } else if(requestingUser != null) {
      lang = LocalizedMessage.getUserLocaleAsNamePostfix(requestingUser, session);
    }
    if(lang == null)
      return null;
    if(!lang.isEmpty() && !"_en_US".equals(lang))
      return lang;
    return null;
  }

  /**
   * Unlike calcLanguage, this falls back to requestingUser's profile.ini when profileUser's file
   * does not exist.
   */
  private FileResource calcProfileIni() {
    UserFile iniFile = null;
    if(profileUser != null) {
      iniFile = new UserDir(profileUser).getUserFile("profile.ini");
      if(iniFile.exists()) {
        return iniFile.toResource();
      }
    }
    if(requestingUser != null) {
      iniFile = new UserDir(requestingUser).getUserFile("profile.ini");
      if(iniFile.exists()) {
        return iniFile.toResource();
      }
    }
    return null;
  }

  /**
   * This uses the same fallback as the ini lookup: profileUser's XML first, then requestingUser's
   * when the first gives null.
   */
  private String calcProfileXml() {
    String profile = null;
    if(profileUser != null) {
      profile = getProfileXml(profileUser);
      if(profile != null)
        return profile;
    }
    if(requestingUser != null) {
      return getProfileXml(requestingUser);
    }
    return null;
  }

  /**
   * Any exception, such as an unknown user or a missing primary group, becomes null so that the
   * caller can try the next user.
   */
  private String getProfileXml(String user) {
    try {
      UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
      String groupId = um.getUserByUserId(session.getEnvelope(), user).getPrimaryGroup().getId();
      return XmlRoutines.getXml(user, groupId);
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public void close() throws Exception {
    // After a local collect tempDir stays null and nothing is removed.
    if(tempDir != null) {
      new DirectoryRemover().remove(tempDir, false);
    }
  }

  /**
   * An existing regular file is kept. If the target is a symlink or a directory, Files.copy
   * without REPLACE_EXISTING throws FileAlreadyExistsException.
   */
  static void copy(Path source, Path target) throws IOException {
    if (Files.isRegularFile(target, LinkOption.NOFOLLOW_LINKS)) {
      return;
    }
    logger.debug("copy " + source + " to " + target);
    Files.copy(source, target);
  }

  /**
   * Replaces each ${NAME} (uppercase letters and underscores) with its IMEnvBase value; for
   * example, "p=${MCS_HOME}/x" with MCS_HOME=/opt/mcs becomes "p=/opt/mcs/x". An unset name drops
   * the placeholder. Unlike copy, this overwrites the target, and every line ends with '\n'.
   */
  static void resolveEnvCopy(Path source, Path target) throws IOException {
    Pattern pattern = Pattern.compile("(\\$\\{([A-Z_]+)\\})");
    logger.debug("resolve-copy " + source + " to " + target);

    try (BufferedReader br = new BufferedReader(new FileReader(source.toFile()));
         FileWriter fw = new FileWriter(target.toFile())) {
      String line = null;
      while(null != (line = br.readLine())) {
        Matcher matcher = pattern.matcher(line);
        int lastMatchPos = 0;
        while(matcher.find()) {
          // Writes the literal text between the previous match and this one before the
          // replacement.
          fw.write(line, lastMatchPos, matcher.start() - lastMatchPos);
          String envValue = IMEnvBase.getEnv(matcher.group(2));
          if(envValue != null)
            fw.write(envValue);
          lastMatchPos = matcher.end();
        }
        // Writes the text after the last match, or the whole line when nothing matched.
        fw.write(line, lastMatchPos, line.length() - lastMatchPos);
        fw.write('\n');
      }
    }
  }

  /**
   * Copies are skipped when VIEWER_HOME or MCS_HOME is unset. A missing source file under a set
   * home makes Files.copy or FileReader throw.
   */
  public static void copyUserFiles(Session session, String contentDir, String pacs, String profileUser, String requestingUser) throws Exception {
    Path contentPath = Paths.get(contentDir);

    String viewerHome = IMEnvBase.getEnv("VIEWER_HOME");
    String mcsHome = IMEnvBase.getEnv("MCS_HOME");

    if(viewerHome != null) {
      copy(Paths.get(viewerHome + "/epcdview.exe"), contentPath.resolve("epcdview.exe"));
      copy(Paths.get(viewerHome + "/epcdview.x64.exe"), contentPath.resolve("epcdview.x64.exe"));
    }

    if(mcsHome != null) {
      copy(Paths.get(mcsHome + "/resources/epcdstart.vbs"), contentPath.resolve("epcdstart.vbs"));
      resolveEnvCopy(Paths.get(mcsHome + "/resources/autorun.inf"), contentPath.resolve("autorun.inf"));
    }

    // The try-with-resources block keeps tempDir alive until profile.ini has been copied out, then
    // deletes it.
    try(ViewerFiles viewerFiles = new ViewerFiles(session, pacs, profileUser, requestingUser)) {
      viewerFiles.collect();
      String profileXml = viewerFiles.getProfileXml();
      if(profileXml != null) {
        Path targetProfile = contentPath.resolve("profile.xml");
        if (!Files.isRegularFile(targetProfile, LinkOption.NOFOLLOW_LINKS)) {
          // getBytes uses the platform default charset to encode the XML.
          try(InputStream in = new ByteArrayInputStream(profileXml.getBytes())) {
            Files.copy(in, targetProfile);
          }
        }
      }
      FileResource userProfileIni = viewerFiles.getProfileIni();
      if(userProfileIni != null) {
        copy(userProfileIni.getAbsolute().toPath(), contentPath.resolve("profile.ini"));
      }
      String language = viewerFiles.getLanguage();
      if(language != null) {
        // A suffix such as "_de_DE" selects VIEWERDEFAULTS_HOME/Viewer_de_DE.properties, which is
        // copied as Viewer.properties. A missing file is skipped without error.
        Path languageFile = Paths.get(IMEnvBase.getEnv("VIEWERDEFAULTS_HOME") + "/Viewer" + language + ".properties");
        if(Files.isRegularFile(languageFile)) {
          copy(languageFile, contentPath.resolve("Viewer.properties"));
        }
      }
    }
  }
}
