/*
 * Starts query/retrieve transfers and looks up the hosts that offer them. retrieveStudy checks its
 * inputs, builds a quoted command line for the retrieve.sh script under QR_HOME and hands it to
 * the script context as a child shell task. retrieveStudies splits newline-separated study lists
 * and calls retrieveStudy once for each destination and study pair. getQRHosts reads host IDs from
 * the database, and getcurrentQRHost uses that list to pick a default host when none is given.
 */
package mellevex.jsputil;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMGeneralException;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScriptContext;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class QRToolbox {

        /**
         * Only a null destination or study is rejected here, while the image server must also be
         * non-empty; an absent user simply drops the -u option.
         */
        public static void retrieveStudy( IMScriptContext context, String study, String destination, String imageServer, String tab, String user
                        ) throws IMGeneralException {
                if ( null == destination )
                        throw new IMGeneralException( "No destination host selected.", tab, "Retrieve error", null);
                if ( null == imageServer || "".equals(imageServer) )
                        throw new IMGeneralException( "No image server selected.", tab, "Retrieve error", null);
                if ( null == study )
                        throw new IMGeneralException( "No study selected.", tab, "Retrieve error", null);
                try {
                        // Each value is escaped and wrapped in double quotes so spaces and quote
                        // characters stay inside one shell argument.
                        String script = IMEnvBase.getEnv("QR_HOME") + "/retrieve.sh -h \"" + escapeShellArg(imageServer) + "\" -d \"" + escapeShellArg(destination) 
                        + "\" -s \"" + escapeShellArg(study) +"\""+ (user==null?"":" -u \""+escapeShellArg(user)+"\"");
                       
                        context.createChildTask( "QR_RETRIEVE",
                        script,
                        TaskType.ShellScript);

                } catch ( Throwable th) {
                        // Any failure while building or creating the task, including an unchecked
                        // one, is reported as the same retrieve error, so the caller sees no
                        // partial detail.
                        throw new IMGeneralException( "An error occurred when retrieve started.", tab, "Retrieve error", null);
                }
        }

        // Escapes the characters that keep their special meaning inside a double-quoted shell argument
        private static String escapeShellArg( String value ) {
                StringBuilder sb = new StringBuilder();
                for (int i=0; i<value.length(); i++) {
                        char c = value.charAt(i);
                        // For example a"b$c becomes a\"b\$c; every other character, including
                        // single quotes, passes through unchanged.
                        if ( c == '\\' || c == '"' || c == '$' || c == '`' )
                                sb.append('\\');
                        sb.append(c);
                }
                return sb.toString();
        }

        /**
         * Each entry of studies may hold several study values separated by newlines, so the result
         * is the flattened list of all of them.
         */
        public static void retrieveStudies( IMScriptContext context, String[] studies, String[] destinations, String imageServer, String tab, String user
                        ) throws IMGeneralException {
        	
                if ( null == destinations || destinations.length == 0 )
                        throw new IMGeneralException( "No destination host selected.", tab, "Retrieve error", null);

                if ( null == imageServer || "".equals(imageServer) )
                        throw new IMGeneralException( "No image server selected.", tab, "Retrieve error", null);

                //Calculate number of studies
                int nStudies = 0;
                // A null studies array or a null entry makes the count fail, and the catch turns
                // this into zero, so both end in the "No studies selected" error. StringTokenizer
                // skips empty tokens, so "A\n\nB" counts as 2.
                try {
                for (int i=0; i<studies.length; i++) {
                StringTokenizer st = new StringTokenizer( studies[i], "\n");
                nStudies += st.countTokens();
                }
                } catch( Throwable th ) {
                nStudies = 0;
                }
                if ( nStudies == 0 )
                throw new IMGeneralException( "No studies selected.", tab, "Retrieve error", null);

                String[] studyList = new String[nStudies];
                int studyCounter = 0;
                for (int i=0; i<studies.length; i++) {
                // This pass tokenizes the same strings the same way as the counting pass, so it
                // fills studyList exactly.
                StringTokenizer st = new StringTokenizer( studies[i], "\n");
                while( st.hasMoreTokens() )
                studyList[studyCounter++] = st.nextToken();
                }

                // Destinations form the outer loop; for example 3 studies and 2 destinations
                // create 6 tasks. If one call throws, the tasks already created stay created.
                for (int i=0; i<destinations.length; i++)
                for (int j=0; j<studyList.length; j++)
                retrieveStudy( context, studyList[j], destinations[i], imageServer, tab, user );
        }

        public static int getLimit( String hostName ) {
                DeviceConfig cfg = new DeviceConfig( hostName );
                return cfg.getQueryRetrieveLimit();
        }
        
        public  static List<String> getQRHosts() {
    		List<String> result = new ArrayList<String>();
    		// The table names come from the environment, and only devices offering the QR_P
    		// service are returned.
    		try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(
    				"select ID  from "+IMEnvBase.getEnv("TARGETTBL")+", "+IMEnvBase.getEnv("DEVSERVTBL")+" where ID=DEVICE AND SERVICE='QR_P'" );
    				ResultSet rs = sps.executeQuery()) {
    			while ( rs.next() ) {
    				String host = rs.getString("ID" );
    				result.add( host );
    			}
    		}catch( SQLException se )
    		{
    			// On a SQL error the rows read so far are returned, which may be an empty list.
    			Helper.ERRORLOG("QRToolbox.getQRHosts", "SQL error: " + se.getMessage() );
    		}
    		return result;
    	}
        
        /**
         * A non-empty qrHost is returned unchanged. Otherwise the sole configured host is used
         * when exactly one exists, and with zero or several hosts the null or empty input is
         * returned as is.
         */
        public static String getcurrentQRHost(String qrHost) {
        	
        	List<String> qrHosts = getQRHosts();
    		String parHost = qrHost;
    		if (parHost == null || parHost.length() == 0) {
    			if (qrHosts.size() == 1) {
    				
    				parHost = qrHosts.get(0);
    				
    			}
    		}
    		return parHost;
        }

}
