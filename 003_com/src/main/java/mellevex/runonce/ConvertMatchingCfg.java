/*
 * Renames two date fields in the comma-separated matching configuration files, once per file. Each
 * file has its own flag. Every line is split on commas and each field is mapped through
 * getNewFieldName. The rebuilt text goes to a temp file that then replaces the original, and the
 * flag is written only if this succeeds.
 */
package mellevex.runonce;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.StringTokenizer;

/**
to handle THEDATETIME, PBDATETIME field name changes
*/
public class ConvertMatchingCfg {
    
    /**
     * Maps THEDATE to THEDATETIME and PBDATETIME to PBDATE, and returns any other name unchanged.
     */
    static String getNewFieldName(String name) {
        if("THEDATE".equals(name))
            return "THEDATETIME";
        else if("PBDATETIME".equals(name))
            return "PBDATE";
        return name;
    }
    
    /**
    rewrite field names if the file exists
    @param f file to handle
    */
    static void convertFile(File f) throws IOException {
        if(!f.exists())
            return;
        StringBuilder sb = new StringBuilder(512);
        try(BufferedReader reader = new BufferedReader(new FileReader(f))) {
            String line = null;
            final StringBuilder newLine = new StringBuilder(64);
            // StringTokenizer skips empty tokens, so "A,,B" becomes "A,B". Each kept field gets a
            // leading comma: "THEDATE,X" builds ",THEDATETIME,X".
            while (null != (line = reader.readLine())) {
                newLine.setLength(0);
                final StringTokenizer st = new StringTokenizer(line, ",");
                while(st.hasMoreTokens()) {
                    final String fld = st.nextToken();
                    newLine.append(",");
                    newLine.append(getNewFieldName(fld));
                }
                if(newLine.length() == 0) {
                    sb.append(newLine.toString());
                }
                else {
                    // Drops the leading comma. A blank or all-comma line stays empty but still
                    // ends with a newline.
                    sb.append(newLine.substring(1));
                }
                sb.append("\n");
            }
        }
        // Writing a sibling .tmp file and then moving it over the original leaves the original
        // intact if the write fails. On failure the temp file is deleted and the error rethrown.
        final File tempFile = new File(f.getAbsolutePath() + ".tmp");
        try {
            try(FileWriter writer = new FileWriter(tempFile)) {
                writer.write(sb.toString());
            }
            Files.move(tempFile.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch(IOException ioEx) {
            if(tempFile.exists()) {
                tempFile.delete();
            }
            throw ioEx;
        }
    }
    
    /**
     * A missing config file counts as converted, because convertFile just returns. Any Throwable
     * is printed and leaves no flag, so the next run retries.
     */
    static void checkAndConvert(String configFileName, String flagFileName) {
        if (new File(flagFileName).exists()) {
            //flag file exist no need to update anything anymore
            return;
            }
        try {
            ConvertMatchingCfg.convertFile(new File(configFileName));
            // create the flag file
            Helper.writeTextFile(flagFileName, "DONE");
        } catch (Throwable th) {
            System.err.println("An exception caught while converting " + configFileName);
            th.printStackTrace();
        }
    }
    
    
    public static void main(String []args) throws IOException {
        String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/" + "convertMatchingCfg";
        String flagFileName2 = IMEnvBase.getEnv("DATA") + "/update_flags/" + "convertMatching2Cfg";
        String configFileName = IMEnvBase.getEnv("CONF") + "/matching.cfg";
        String configFileName2 = IMEnvBase.getEnv("CONF") + "/matching2.cfg";
        // The separate flags let one file finish while the other is retried on a later run.
        ConvertMatchingCfg.checkAndConvert(configFileName, flagFileName);
        ConvertMatchingCfg.checkAndConvert(configFileName2, flagFileName2);
    }

   
}
