package mellevex.runonce;

import com.calretro.pacs.util.ServerCfg;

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
 * Class which performs conversion of the 'matching.cfg' and/or 'matching2.cfg' files, renaming obsolete field names.
 */

public class ConvertMatchingCfg {

    /**
     * Maps one field name to its new name; any other name, including one with surrounding spaces,
     * is returned unchanged.
     */
    static String getNewFieldName(String name) {
        if ("THEDATE".equals(name)) {
            return "THEDATETIME";
        } else if ("PBDATETIME".equals(name)) {
            return "PBDATE";
        }
        return name;
    }

    /**
     * Converts a configuration file.
     * The old field 'THEDATE' becomes 'THEDATETIME' and 'PBDATETIME' becomes 'PBDATE'.
     * @param f Loaded configuration file (e.g. matching.cfg or matching2.cfg)
     * @throws IOException if the file can not be read or the temporary file can not be written or moved
     */
    static void convertFile(File f) throws IOException {
        if (!f.exists()) {
            return;
        }
        StringBuilder sb = new StringBuilder(512);
        try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
            String line = null;
            final StringBuilder newLine = new StringBuilder(64);
            // Each line is split on commas and rejoined with a leading comma per token, which is
            // then stripped below.
            while (null != (line = reader.readLine())) {
                newLine.setLength(0);
            	// StringTokenizer drops empty tokens, so ",," collapses to one separator and
            	// leading or trailing commas disappear.
            	StringTokenizer st = new StringTokenizer(line, ",");
                while (st.hasMoreTokens()) {
                    String fld = st.nextToken();
                    newLine.append(",");
                    newLine.append(ConvertMatchingCfg.getNewFieldName(fld));
                }
                
                // A line with no tokens stays empty instead of failing on substring(1).
                if (0 == newLine.length()) {
                    sb.append(newLine.toString());
                }
                else {
                    sb.append(newLine.substring(1));
                }
                sb.append("\n");
            }
        }
        
        // Writing to a sibling temp file then moving it over the original means a failed write
        // never leaves a half-written config.
        final File tempFile = new File(f.getAbsolutePath() + ".tmp");
        try {
	        try (FileWriter writer = new FileWriter(tempFile)) {
	            writer.write(sb.toString());
	        }
	        Files.move(tempFile.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException ioEx) {
    		// On failure the temp file is removed and the original stays as it was; the exception
    		// is rethrown to the caller.
    		if (tempFile.exists()) {
    			tempFile.delete();
    		}
        	throw ioEx;
        }
    }
    
    /**
     * A missing config file counts as converted: convertFile returns silently and the flag is
     * still written.
     */
    static void checkAndConvert(String configFileName, String flagFileName) {
        if (new File(flagFileName).exists()) {
            // Was already converted...
            return;
        }

         try {
             convertFile(new File(configFileName));
             Helper.writeTextFile(flagFileName, "DONE");
         }
         catch (Throwable th) {
             System.err.println("An exception caught while converting " + configFileName);
             th.printStackTrace();
         }
    }
    
    /**
     * Entry point for conversion of matching.cfg and matching2.cfg.
     * @param args unused
     */
    public static void main(String[] args) throws IOException {
        final String flagFileName = IMEnvBase.getEnv("DATA") + "/update_flags/convertMatchingCfg";
        final String flagFileName2 = IMEnvBase.getEnv("DATA") + "/update_flags/convertMatching2Cfg";
    	final String configFileName  = ServerCfg.MATCHING.pathString();
    	final String configFileName2 = ServerCfg.MATCHING2.pathString();
        
        
        checkAndConvert(configFileName, flagFileName);
        
        checkAndConvert(configFileName2, flagFileName2);
    }
}
