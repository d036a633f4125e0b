/*
 * Gathers the viewer settings for a media: a language suffix, a profile XML and a profile.ini
 * resource, taken from profileUser where it is set and otherwise from requestingUser. collect()
 * must run before the getters, which return null until then. With no pacs, the values are computed
 * from local user data. With a pacs, they are fetched through an MCSGetViewerProfile call, and the
 * ini file is copied into a new temporary directory. close() deletes that directory, so a remote
 * ini resource is usable only until the object is closed.
 */
package com.calretro.pacs.mcs.rmi;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.viewer.XmlRoutines;
import com.calretro.rmisubstitute.RmiFileTransfer;
import com.calretro.rmisubstitute.call.mcs.MCSGetViewerProfile;
import com.calretro.rmisubstitute.param.FileResource;

import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.DirectoryRemover;
import mellevex.util.LocalizedMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ViewerFiles implements AutoCloseable {
    static Logger logger = LogManager.getLogger(ViewerFiles.class);
    
    Session session;
    String pacs;
    String profileUser;
    String requestingUser;
    String profileXml;
    String language;
    FileResource profileIniFile;
    /**
     * Set only by the remote path of collect; close() removes the directory it names.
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

    
    /**
     * @return the profileXml
     */
    public String getProfileXml() {
        return profileXml;
    }


    /**
     * @return the language
     */
    public String getLanguage() {
        return language;
    }


    /**
     * @return the profileIniFile
     */
    public FileResource getProfileIni() {
        return profileIniFile;
    }


    public void collect() throws Exception {
        if (pacs == null) {
            // Local
            language = calcLanguage();
            profileXml = calcProfileXml();
            profileIniFile = calcProfileIni();
            logger.debug("ViewerFiles collect locally " + language + ", " + (profileXml != null) + ", " + (profileIniFile != null));
            return;
        }
        // Remote

        logger.debug("ViewerFiles collect remote from " + pacs);
        MCSGetViewerProfile.Result remoteFiles = (MCSGetViewerProfile.Result) RMISubstitute.invoke(session, new MCSGetViewerProfile(pacs, profileUser, requestingUser));
        language = remoteFiles.getLanguage();
        profileXml = remoteFiles.getProfile();
        // The temporary directory is created under the TMP environment path whether or not an ini
        // file arrives, and close() removes it in either case.
        tempDir = Files.createTempDirectory(Paths.get(IMEnv.getEnv("TMP")), "mediaviewerfiles");
        FileResource iniFile = remoteFiles.getIniFile();
        if (iniFile != null) {
            RmiFileTransfer.fetchResource(remoteFiles.getIniFile(), false, tempDir.toFile());
            // The resource points into tempDir, so it stops being valid after close().
            profileIniFile = new FileResource.AbsoluteFileResource( tempDir.resolve(iniFile.getFileName()).toString());
        }
        logger.debug("ViewerFiles collect remote " + language + ", " + (profileXml != null) + ", " + (profileIniFile != null));
    }
    
    /**
     * Only the first non-null user is asked, so if profileUser is set but has no locale,
     * requestingUser is not tried. An empty suffix and "_en_US" both map to null.
     */
    private String calcLanguage() {
        String lang = null;
        if (profileUser != null) {
            lang = LocalizedMessage.getUserLocaleAsNamePostfix(profileUser, session);
        } else if (requestingUser != null) {
            lang = LocalizedMessage.getUserLocaleAsNamePostfix(requestingUser, session);
        }
        if (lang == null) return null;
        if (lang.isEmpty() || "_en_US".equals(lang)) return null;
        return lang;
    }

    /**
     * Unlike the language, this falls back to requestingUser when profileUser's directory has no
     * profile.ini.
     */
    private FileResource calcProfileIni() {
        UserFile iniFile = null;
        if (profileUser != null) {
            iniFile = new UserDir(profileUser).getUserFile("profile.ini");
            if (iniFile.exists())
                return iniFile.toResource();
        }
        if (requestingUser != null) {
            iniFile = new UserDir(requestingUser).getUserFile("profile.ini");
            if (iniFile.exists())
                return iniFile.toResource();
        }
        return null;
    }
    
    /**
     * Falls back to requestingUser when profileUser has no profile XML or its lookup fails.
     */
    private String calcProfileXml() {
        String profile = null;
        if (profileUser != null) {
            profile = getProfileXml(profileUser);
            if (profile != null) {
                return profile;
            }
        }
        if (requestingUser != null) {
            return getProfileXml(requestingUser);
        }
        return null;
    }
    
    /**
     * Looks up the user's primary group through the user manager and loads the XML for that user
     * and group; any exception on the way yields null.
     */
    private String getProfileXml(String user) {
        try {
            UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
            String groupId = um.getUserByUserId(session.getEnvelope(), user).getPrimaryGroup().getId();
            return XmlRoutines.getXml(user, groupId);
        } catch (Exception e) {}        
        return null;        
    }
    
    @Override
    public void close() throws Exception {
        // tempDir is still null before collect and after a local collect, so close does nothing
        // then.
        if (tempDir != null) {
            new DirectoryRemover().remove(tempDir, false);
        }
    }

    
}
