/*
 * Helpers for the DICOM media pages: an HTML select that switches the search between server and
 * client, the list of configured local media shares, a host's name and workgroup from an external
 * script, and study import. Import runs either directly through ddimport0.sh, checking its exit
 * code and two output files, or through an ImportDicomMedia command run at the registration role.
 * uploadStudy links these steps: it forwards the call when the target hub is another server,
 * otherwise fetches a zip, unpacks it into shared temp space and starts the import.
 */
package mellevex.jsputil;

import com.calretro.pacs.intracom.cmds.ImportDicomMedia;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RmiFileTransfer;
import com.calretro.rmisubstitute.call.UploadStudyCall;
import com.calretro.rmisubstitute.param.FileResource;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.exception.IMSambaAuthRequiredException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.meta.Meta;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class DicomDirToolbox {
    
    static final int BUFFER_SIZE = 4096;
                        
    static public void doRedirection( Session is,  String message, long delay) throws IOException {
        mellevex.util.Helper.deprecationWarning();

    } // doRedirection

    // --provides a dummy view (overview) for browsing
    public static String getBrowserView(Session is, String parMedia, String relativeDir) {
        return null;
    }

    /**
     * Runs a remotedir command for getting the hostname and workgroup of a host
     *
     */
	public static String [] getHostProps(String ip) throws IMException {
	// Both entries start empty, so a missing hostname or workgroup line yields "" rather than
	// null.
	String [] result =new String[2];
	result[0]="";
	result[1]="";
        // cmd[0] is the ASROOT value itself, run with remotedir.asr, gethostbyip and the address
        // as its arguments.
        String [] cmd = {
            IMEnvBase.getEnv("ASROOT")
            ,"remotedir.asr"
            ,"gethostbyip"
            ,ip
        }; // cmd
        String [] env = {
            "HOME=" + IMEnvBase.getEnv("HOME")
            ,"USER=" + IMEnvBase.getEnv("USER")
        }; // env
        RunCommandResult rcr = Helper.runCommandEx(cmd, env );
        // Any nonzero exit becomes an IMException carrying the exit code, error text, output and
        // the program path.
        if (rcr.getExitCode() != 0)
            throw new IMException("getHostByIP failed for "+ip+": " + rcr.getExitCode() + "_" + rcr.getError() + "_" + rcr.getOutput() + " \"" + cmd[0] + "\"" );
        // Output is read as name=value lines: hostname=PC1 sets result[0] to PC1 and workgroup=LAB
        // sets result[1] to LAB. Names match case-insensitively, lines with no name or no value
        // are skipped, and a later repeat overwrites an earlier one.
        StringTokenizer lines = new StringTokenizer(rcr.getOutput(), "\n")
        ;while ( lines.hasMoreTokens()) {
            StringTokenizer words = new StringTokenizer( lines.nextToken(), "=" );
	    if(!words.hasMoreTokens())continue;
            String name = words.nextToken().toLowerCase();
	    if (!words.hasMoreTokens()) continue;
            if ("hostname".equals(name)) {
                result[0] = words.nextToken();
            } else if ("workgroup".equals(name))  {
                result[1] = words.nextToken();
            }
        }
        return result;
    }

    /**
     * Get Authentication data (Samba auth. data)
     * share - the shared dir, always returns null
     *
     */
    public static String[] getAuthInfo(Session is, String share) {

        return null;
    } // getAuth


    /**
     * Samba shared properties, always returns null
     *
     */
    public static IMProperties getSambaShares(Session is) throws IMSambaAuthRequiredException, IMException {
    	
    	return null;
        
    	
    } // getSMBShared


    /**
     * It returns the configured local shares,
     * the CD if none is configured
     *
     */
    public static IMProperties getLocalShares() {

        
        // Reads a share-name to path table from dicomMedia.cfg; when nothing is loaded, a single
        // CD entry at /mnt/cdrom is used.
        IMProperties localShares = new IMProperties();
        localShares.recRead(IMEnvBase.getEnv("ARCHIVE_VAR") + "/dicomMedia.cfg");
        if(localShares.isEmpty())
            localShares.setProperty("CD", "/mnt/cdrom");
        return localShares;
    } // getLS
    
    /**
     * Tests whether the share is among the local shares
     */
    public static boolean isShareLocal(String share) {
        
        // The configuration is read again on each call, so edits to dicomMedia.cfg show up in the
        // next call.
        return getLocalShares().containsKey(share);
    }
    

    /**
     * Mount point of a share, always returns null
     *
     */
    public static String getMountPoint(Session is, String share) {
    	
    	return null;
        

    } // getMP


    public static String addMountPoint(Session is, String share) throws IMException {
    	
    	return null;
        
    	
    } // addMPoint

    /**
     * This function returns the html code of the cMode select box
     */
    public static String getModeSelect( Session is, String actual, String urlParams ) throws IOException {
        // The onchange script navigates to dicomdir.jsp with cMode=Server for the first option and
        // cMode=Client for the second, and appends urlParams as given to both URLs, so extra
        // parameters must start with &.
        StringBuffer res = new StringBuffer();
        res.append("<nobr><font size=\"4\">")
           .append(LocalizedMessage.getSimpleMessage("MELLEVEX_JSPUTIL_DICOMDIRTOOLBOX_SEARCH_ON"))
           .append(": <select name=\"cMode\" onchange='if( selectedIndex == 0 ) ")
           .append("document.location.href=\"/archive/dicomdir.jsp?cMode=Server")
           ;
        if( null != urlParams )
            res.append( urlParams );
        res.append("\"; else if( selectedIndex == 1 ) ")
           .append("document.location.href=\"/archive/dicomdir.jsp?cMode=Client");
        if( null != urlParams )
            res.append( urlParams );
        res.append("\";'>")
           .append( "<option value=\"0\"" + ("Server".equals(actual) ? " selected " : "" )  + ">")
           .append( LocalizedMessage.getSimpleMessage("GENERIC_SERVER", true) )
           .append( "<option value=\"1\"" + ("Client".equals(actual) ? " selected " : "" )  + ">")
           .append( LocalizedMessage.getSimpleMessage("GENERIC_CLIENT", true) )
           .append("</select></font></nobr>");
        return res.toString();
    }   

    public static String importStudies(List<String> studies, String mediaDirName, boolean deleteDir, String user) {
        // mediaDirName is resolved under SHARED_TMP, and ddlist.out and storescu.out are read from
        // that directory after the script ends.
        Path mediaDir = Paths.get(IMEnvBase.getEnv("SHARED_TMP")).resolve(mediaDirName);
        List<String> cmdGet = new ArrayList<>();
        cmdGet.add(IMEnvBase.getEnv("CD_HOME")+"/ddimport0.sh");
        // The argument order is script, optional -d, media directory, then one argument for each
        // study.
        if( deleteDir )
            cmdGet.add("-d");
        cmdGet.add(mediaDir.toString());
        for( String study : studies )
        {
            // Before the script runs, each study whose metadata already exists gets a user file
            // naming the importer.
            Meta meta = Meta.createMeta(study);
            if (meta.exists()) {
                Helper.writeTextFile(meta.getLocation() + "/user", user);
            }
            cmdGet.add(study);
        }
        Helper.DEBUG("importStudies", "command:" + Helper.toString(cmdGet));
        RunCommandResult rc = Helper.runCommandEx(cmdGet.toArray(new String[0]),null);
        String ddlistproblem = Helper.readTextFile(mediaDir.resolve("ddlist.out").toString());
        String storescuproblem = Helper.readTextFile(mediaDir.resolve("storescu.out").toString());
        // Checks run in order: nonzero exit, then any ddlist.out text, then any storescu.out text;
        // the first hit is returned as the message, and null means success.
        if( rc.getExitCode() != 0 )
            return "command failed, Err: " + rc.getError() + " Out: " + rc.getOutput();
        else if (ddlistproblem != null && ddlistproblem.length() > 0) {
            return "ddlist.sh command failed!, output:" + ddlistproblem;
        }
        else if (storescuproblem != null && storescuproblem.length() > 0) {
            return "storescu command failed!, output:" + storescuproblem;
        }
        else {
            Helper.DEBUG("importStudies", "command seems to be OK, output:" + rc.getOutput());
            return null;
        }
    }
    
    public static String startImporting( Session is,  String[] studies, String mediaDir, boolean deleteDir ) throws Exception {
        ImportDicomMedia importDicomMedia = new ImportDicomMedia(is.getUser().getUserId(), Arrays.asList(studies), mediaDir, deleteDir);
        String result = importDicomMedia.runAt(Role.Registration);
        // An empty result from the command becomes null, so null means success here as it does in
        // importStudies.
        return "".equals(result) ? null : result;
    }
    
    public static boolean uploadStudy(Session sess, UploadStudyCall.Attributes attributes){
        String target = attributes.getTargetHUB();
        Helper.DEBUG("uploadStudy called with targhethub:"+target);
        // A missing or empty target hub means this server.
        if(target == null || "".equals(target))
            target = DotcomConfig.selfId();
        try{
            // For another hub, the call is sent to the server named as the route toward that hub,
            // and its Boolean answer is returned.
            if(!target.equals(DotcomConfig.selfId())) {
                String proxyID = DotcomConfig.getConfig().getServerNameTowards(target);
                Helper.DEBUG("uploadStudy redirected to:"+proxyID);
                
                Boolean res = RMISubstitute.<Boolean>invokeThere(
                                RMISubstitute.createContext(sess),
                                proxyID,
                                new UploadStudyCall(attributes));
                
                return res;
            }
            String origDevice = attributes.getOrigDevice();
            Helper.DEBUG("uploadStudy fetch study from "+origDevice);
            FileResource.DeviceIdResolver resolver = new FileResource.DeviceIdResolver(origDevice);	
            FileResource fileRes = new FileResource.AbsoluteFileResource(attributes.getFilename(), resolver);
            // Both temp names use the current time in milliseconds; the zip is fetched under TMP
            // and unpacked under SHARED_TMP, and only the short name is passed on as the media
            // directory.
            String zipDirName = IMEnvBase.getEnv("TMP") + "/importstudies.ZIP." + System.currentTimeMillis();
            RmiFileTransfer.fetchResource(fileRes, false, new File(zipDirName));
            String shortTempName = "importstudies."+System.currentTimeMillis();
            String tmpDirName = IMEnvBase.getEnv("SHARED_TMP") + "/" + shortTempName;
            Helper.extractFilesFromZip(zipDirName+"/"+fileRes.getFileName(), tmpDirName, false );
            // deleteDir is true and the returned message is not checked, so true here means only
            // that the fetch, unpack and start did not throw.
            startImporting( sess,  attributes.getStudyUIDs(), shortTempName, true);
            return true;

        } catch (Throwable th ){
            // Any failure, local or forwarded, is logged and reported as false.
            Helper.defaultCatch(th);
            return false;
        }
    }
} // DDT
