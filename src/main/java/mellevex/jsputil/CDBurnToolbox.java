package mellevex.jsputil;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dicom.DicomMediaSession;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Button;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.MessageBox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

/** Toolbox for CD burning
 * Various usefull routins for
 * CD burning, detect the available drive or burn to a medium.
 *
 */
public class CDBurnToolbox {

    /** indicators if a process</br>
     * sign to show that the server process works
     */
    private static final String[] INDICATORS = { "-", "\\\\", "|", "/" };
    /**
     * current value of the indicator
     */
    private static int INDICATOR_POS = 0;

    public static final String CHS = "fn34pot8h20thcc34u1c1wui";

    /**
     * Returns next indicator character, the characters change on every call. Can be used
     * to produce an indicator which looks like \,|,/,- running around.
     */
    public static String getNextIndicator() {
        // Wraps around so the index cycles through the four characters on each call.
        if (INDICATOR_POS == INDICATORS.length)
            INDICATOR_POS = 0;
        return INDICATORS[INDICATOR_POS++];
    }

    /**
     * Produces a progress bar by html tabs. Will show the proportion of current value and limit.
     * The done part uses the CSS class BgSort1, the other part has no class.
     *
     * @param current current value
     * @param limit the limit, 100 percent, when current value reaches this value the action ends
     * @param session usersession
     * @return String containing the table
     */
    public static String writeProgress(double current, double limit, Session session) {
        // Percentage of done work; current 30 with limit 120 gives 25. A zero limit gives an
        // out-of-range value.
        long pos = (long) (current * 100 / limit);

        String result = "";
        result +=
            "<table border=1 width=" +
            (/*width*/
             60) +
            "% cellspacing=0 cellpadding=0><tr><td>";
        result += "\t<table border=0 cellspacing=0 cellpadding=0 width=\"100%\">";
        result += "\t\t<tr style=\"height:10px\">";
        result += "\t\t\t<td id='progress1' class=BgSort1 style=\"width: " + pos + "%;\"/>";
        result += "\t\t\t<td id='progress2' style=\"width: " + ((long) (100 - pos)) + "%;\"/>";
        result += "\t\t</tr>";
        result += "\t</table></td></tr>";
        result += "</table>";

        return result;
    }

    /**
     * No longer prints anything, only issues a deprecation warning.
     * @param out
     *    writer for the output.
     */
    public static void printProgressJS(Writer out) throws IOException {
    	Helper.deprecationWarning();
    }

    /**
     * No longer prints anything, only issues a deprecation warning.
     *
     * @param out
     *    writer for the output.
     */
    public static void printProgressBar(Writer out, String id) throws IOException {
    	Helper.deprecationWarning();
    }

    /**
     * Prepares for a CD burning, checks if everything is ready, like iso image and medium.
     * @return true if everything is ok
     *
     */
    public static boolean prepareBurn(Session session, String id, String parBack) throws Exception {
        File sessionDir = new File(DicomMediaSession.MEDIA_TEMP_DIR, "mediasession_" + id);
        File isoF = new File(sessionDir, "content/cdimage.iso");
        if (!isoF.exists()) {
            // This MessageBox is built but not returned; the caller only sees false.
            MessageBox mb = new MessageBox("Burn error", "25%");
            mb.setMessage("ISO file not found.");
            mb.addButton(new Button(parBack, "BUTTON_CANCEL", "BUTTON_NULL"));
            return false;
        }

        File detectLogFile = new File(sessionDir, "cddetect.log");
        // The old log is removed first so that its presence afterwards proves this detection run
        // wrote it.
        if (detectLogFile.exists())
             detectLogFile.delete();

        String[]                  cmd = new String[2];
        cmd[0] = IMEnvBase.getEnv("HOME") + "/component/cd/cddetect.sh";
        cmd[1] =  id;
        String[] env = new String[1];
        env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
        Process pr = Runtime.getRuntime().exec(cmd);
        InputStream inputS = pr.getInputStream();
        InputStream errorS = pr.getErrorStream();
        // Output is not read while waiting, so a script writing more than the pipe holds can block
        // here.
        pr.waitFor();

        detectLogFile = new File(detectLogFile.getPath());
        if (!detectLogFile.exists()) {
            String inputMsg = "";
            // Only bytes already buffered are read; this collects what the script printed for the
            // message.
            while (inputS.available() > 0) { inputMsg += (char)inputS.read(); }
            String errorMsg = "";
            while (errorS.available() > 0) { errorMsg += (char)errorS.read(); }
            throw new IMException("CD detection (" + cmd[0] + " " + cmd[1] + ") seems to fail without a word, "
                + "\nor writing the logfile failed!"
                + "<br> input=\"" + inputMsg + "\""
                + "<br> error=\"" + errorMsg + "\""
                + "<br> exitCode=" + pr.exitValue()
            );
        }
        pr.destroy();

        BufferedReader detectLogFileReader = null;
        try {
            detectLogFileReader = new BufferedReader(new FileReader(detectLogFile));
        } catch (FileNotFoundException fnfE) {/*can't happen*/}
        int tracknum = 0;
        boolean isRewriteable = false;
        long mediumSize = -1;

        // The log must contain a line starting with "done."; reaching its end first makes readLine
        // return null and throws.
        for (String nextLine = detectLogFileReader.readLine(); !nextLine.startsWith("done."); nextLine = detectLogFileReader.readLine()) {
            // Matches only when "erasable" is not at the very start of the line.
            if (nextLine.indexOf("erasable") > 0)
                isRewriteable = true;
            else if (nextLine.indexOf("first:") > -1) {
                int p = nextLine.indexOf("first:");
                p += 6;
                nextLine = nextLine.substring(p).trim();
                p = nextLine.indexOf("last");
                int first = 0, last = 0;
                try {
                    // Expects "first: N last M"; if parsing fails, first and last stay equal or
                    // zero and the count is 1 or 1 more than first.
                    first = Integer.parseInt(nextLine.substring(0, p - 1).trim());
                    last = first;
                    last = Integer.parseInt(nextLine.substring(p + 4).trim());
                } catch (Exception e) { //not important
                }
                tracknum = last - first + 1;
            } else if (nextLine.indexOf("ATIP start") > -1) {
                String time = nextLine.substring(nextLine.indexOf("(") + 1, nextLine.indexOf("/"));
                long minutes = Long.parseLong(time.substring(0, time.indexOf(":")));
                long seconds = Long.parseLong(time.substring(time.indexOf(":") + 1));
                // Converts minutes and seconds of the ATIP start to a size; 79:59 gives
                // (5530+68)/8 = 699.
                mediumSize = (minutes * 70 + seconds * 70 / 60) / 8;
            }
        }
        detectLogFileReader.close();

        // Ready only for a blank medium: no tracks and a size line seen.
        if (tracknum <= 0 && mediumSize >= 0)
            return true;
        else {
            MessageBox mb = new MessageBox
                (LocalizedMessage.getSimpleMessage("GENERAL_BURNING_PROBLEM"), "25%");

            // Display the correct error message
            if (mediumSize == 0 && tracknum == 0) {
                // No medium found in drive
                mb.setMessage(LocalizedMessage.getSimpleMessage("EXCEPTION_CDBURNTOOLBOX_NO_MEDIUM_FOUND_IN_DRIVE"));
            } else {

                if(isRewriteable)
                    // non empty rewritable medium
                    mb.setMessage(LocalizedMessage.getSimpleMessage("EXCEPTION_CDBURNTOOLBOX_NEMPTY_RW_MEDIUM"));
                else
                    // non empty non rewritable medium
                    mb.setMessage(LocalizedMessage.getSimpleMessage("EXCEPTION_CDBURNTOOLBOX_NEMPTY_NON_RW_MEDIUM"));
            }

            mb.addButton
                (new Button
                 ("javascript:location.reload();"
                  ,"BUTTON_RETRY"
                  ,"BUTTON_NULL"
                 )
                );
            // try to erase this rewritable medium
            if(isRewriteable)
                mb.addButton(new Button("#\" onClick=\"javascript:window.open('erase.jsp', '', popupArgs);", "BUTTON_ERASE_MEDIUM", "BUTTON_NULL"));
            // quit this..
            mb.addButton(new Button("javascript:self.history.back();", "BUTTON_BACK", "BUTTON_NULL"));
            return false;
        }
    }

    /**
     * Does the burn, or calls test burn on a given id.
     * @param id id of the medium
     * @param isTest if true burn simulation, else real burn
     * @throws Exception exc occur during burn
     */
    public static void doBurn(String id, boolean isTest) throws Exception {

        String[] cmd = new String[2];
        cmd[0] = null;
        cmd[1] = id;

        if (isTest)
            cmd[0] = "/home/devuser/bin/doBurn.sh";
        else
            cmd[0] = IMEnvBase.getEnv("HOME") + "/component/cd/doBurn.sh";

        // No environment is passed; the env array above is built but not used.
        Process pr = Runtime.getRuntime().exec(cmd);

        InputStream inputS = pr.getInputStream();
        InputStream errorS = pr.getErrorStream();

        String inputMsg = "";
        // Called right after start, so usually little or nothing is buffered yet.
        while (inputS.available() > 0) { inputMsg += (char)inputS.read(); }
        String errorMsg = "";
        while (errorS.available() > 0) { errorMsg += (char)errorS.read(); }

        try {
            // Gives the script a second to fail fast before checking whether it already ended.
            Thread.sleep(1000);
        } catch (InterruptedException e) { /* ignore */ }
        try {
            // an exit value means the burn process already ended
            pr.exitValue();

            String command = cmd[0];
            for (int i = 1; i < cmd.length; i++)
                command += " " + cmd[i];
            // Any exit within the first second, even with code 0, is treated as a failure.
            throw new IMException("CD burning (" + command + ") seems to fail without a word, "
                                  + "<br>or writing the logfile failed!!!"
                                  + "<br> input=\"" + inputMsg + "\""
                                  + "<br> error=\"" + errorMsg + "\""
                                  + "<br> exitCode=" + pr.exitValue()
                                  );
        } catch(java.lang.IllegalThreadStateException e) { /* still running, nothing goes wrong */}
    }

    /**
     * No longer displays anything, only issues a deprecation warning.
     * @param session The session of the user
     */
    public static void confirmErase(Session session) throws IOException {
    	Helper.deprecationWarning();
    }

    /**
     * Does nothing.
     */
    public static void doErase(Session session) throws IOException {
    }

    /**
     * Checks if the given process is already finished.
     * @param pr Process to be checked
     * @return true if process is finished
     */
    private static boolean isFinished(java.lang.Process pr) {
        try {
            pr.exitValue();
            return true;
        }
        catch(java.lang.IllegalThreadStateException e) { return false; }
    }

    /**
     * Does nothing.
     * @param session user session
     */
    public static void confirmBurn(Session session, String parBack) throws IOException {
    }

    /**
     * Generates a new medium identifier.
     * @return the medium identifier
     */
    public static String genMediaID() {
        String selfId = DotcomConfig.selfId();
        long t = System.currentTimeMillis();
        // Base 36 keeps the time short; the counter is cut to its last four characters.
        String encT = Long.toString(t, Character.MAX_RADIX);
        String counter = Integer.toString(Helper.getCounter(),Character.MAX_RADIX);
        if (counter.length() > 4) // we need only 4 chars
            counter = counter.substring(counter.length() - 4);

        // Characters other than letters and digits in the self id become underscores.
        String id
            = selfId.replaceAll("[^\\p{Alnum}]", "_")
            + "_"
            + encT
            + "_"
            + counter  ;
        // Keeping the tail keeps the time and counter, which vary, and cuts the fixed self id
        // first.
        if (id.length() > 16) // keep at most the last 16 chars
            id = id.substring(id.length() - 16);
        return id.toUpperCase();
    }

    /**
     * No longer prints anything, only issues a deprecation warning.
     */
    public static void printMediaListScripts
		(Session session, String refreshURL)
		throws IOException
	{
		Helper.deprecationWarning();
    }

    /**
     * No longer prints anything, only issues a deprecation warning.
     */

    public static void printMediaListTable
		(Session session, String refreshURL, String backURL) throws IOException
	{
		Helper.deprecationWarning();
    }
}
