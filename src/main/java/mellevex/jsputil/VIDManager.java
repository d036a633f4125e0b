/*
 * Keeps per-vid files under the LOGIN_TMP directory that hold, for each study, a bracketed header
 * line followed by the text of its FingerPrint, and reads them back as FingerPrint objects or raw
 * strings. createVIDFile writes the file from fingerprints that come from a passed map, from the
 * existing file, or from a batch RMI call. addToVidFile and updateInVidFile read the whole file,
 * change one study and rewrite it. Writers and these read-modify-write updates share one lock per
 * vid; the plain readers do not take it.
 */
package mellevex.jsputil;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.call.studybatch.BatchStudyCaller;
import com.calretro.rmisubstitute.call.studybatch.StudyGetFingerprintExecutable;
import com.calretro.rmisubstitute.param.RmiObjectFingerprint;

import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class VIDManager implements Serializable
{
      private static final long serialVersionUID = 1L;
	
	/** params for createVIDFile(). */
	public static enum OpenMode
	{
		/** append to the existing entries (risky. only used if you know what you are doing)*/
		APPEND,
		/** overwrite all file entries. */
		INITIAL,
		/** insert new entries */
		UPDATE
	};

       /**
        * Marker line a vid section may hold; readers keep it out of the text given to
        * FingerPrint.readFrom and may instead add an entry keyed by this text.
        */
       static final String UNKNOWN_CHANGE_LINE="UNKNOWN CHANGE";

	/**
	 * Passes no map, so fingerprints come from the existing file in UPDATE mode for studies it
	 * already lists, and otherwise from RMI.
	 */
	static Properties createVIDFile( Session session, String vid, String[] studies, OpenMode openMode ) throws Exception
	{	return createVIDFile( session, vid, studies, openMode, null );
	}

	/**
	 * Writes one [study] section per entry of studies, in array order, and returns Properties
	 * mapping each study to its ETag, a '|' and the section text. When fingerprintMap is given it
	 * is the only source and no RMI call is made, so it needs an entry for every study.
	 */
	private static Properties createVIDFile( Session session, String vid, String[] studies, OpenMode openMode, Map<String,FingerPrint> fingerprintMap ) throws Exception 
	{
	    // The file is LOGIN_TMP/<vid>.vid; mkdirs creates the directory if needed, so opening the
	    // writer does not fail on a missing parent.
	    File loginDir = new File(IMEnvBase.getEnv("LOGIN_TMP") );
	    loginDir.mkdirs();
	    File vidFile = new File( loginDir, vid + ".vid" );
		
	    Properties vidContent = new Properties();
	    // Held across the read of the old file, the RMI fetch and the write, so two writers for
	    // the same vid cannot interleave their sections.
	    synchronized( getVidMutex(vid) )
	    {
	    	Map<String,FingerPrint> oldFingerprintMap = null;
	    	String[] addedStudies = studies;
	    	// UPDATE fetches only the studies the file lacks. With A and B on file and studies {B,
	    	// C}, addedStudies is {C} and B keeps its stored fingerprint. A is dropped because the
	    	// writer truncates. The file must already exist, since reading it opens a FileReader.
	    	if( openMode == OpenMode.UPDATE )
	    	{
	    		oldFingerprintMap = readStudyFingerprintsFromVID(vid);
	    		Set<String> addedStudySet = new HashSet<>();
	    		addedStudySet.addAll( Arrays.asList( studies ) );
	    		addedStudySet.removeAll( oldFingerprintMap.keySet() );
	    		addedStudies = addedStudySet.toArray( String[]::new );
	    	}	    	
	    	else
	    	{	oldFingerprintMap = new HashMap<>();
	    	}
	    	// Only APPEND keeps the existing content; INITIAL and UPDATE truncate the file when
	    	// the writer opens.
	    	BufferedWriter vidWriter = new BufferedWriter( new FileWriter( vidFile, openMode == OpenMode.APPEND ) );
	    	Helper.DEBUG("getting fresh fingerprints for studies " + Helper.toString(addedStudies) );
	    	HashMap<String, Vector<RmiObjectFingerprint>> rmiRes = fingerprintMap != null ? null 
	    			: BatchStudyCaller.makeCallCombined( RMISubstitute.createContext( session ), 
	    			addedStudies, new StudyGetFingerprintExecutable() );
		
	    	for( String study : studies )
	    	{
	    		vidWriter.write( "[" + study + "]" + "\n" );
	    		StringWriter studyVidWriter = new StringWriter(8192);
	    		// Source order: the passed map, else the fingerprint read from the file, else the
	    		// RMI result converted by FingerPrint.fromRmi.
	    		FingerPrint fp = fingerprintMap != null ? fingerprintMap.get( study ) 
	    				:oldFingerprintMap.containsKey(study) ? oldFingerprintMap.get(study)
	    						:FingerPrint.fromRmi( rmiRes.get( study ) );
			
	    		String eTag = null;
	    		try
	    		{	
	    			// If the digest algorithm is unavailable, the ETag is left null and the
	    			// section is still written.
	    			eTag = fp.toETag();
	    		}
	    		catch( NoSuchAlgorithmException e )
	    		{	eTag = null;
	    		}
	    		fp.writeTo( studyVidWriter );
	    		String studyVidContent = studyVidWriter.toString();
	    		if( vidContent != null )
	    		{	vidContent.setProperty( study, eTag + "|" + studyVidContent );
	    		}
	    		vidWriter.write( studyVidContent );
	    	}	
	    	vidWriter.close();

	    }
	    return vidContent;
	}

	/**
	 * Interning makes every call with the same vid return the same String object, so synchronizing
	 * on it locks per vid across the JVM. Java monitors are reentrant, so the updaters that hold
	 * it can call createVIDFile, which locks it again.
	 */
	private static String getVidMutex( String vid )
	{	return ( "VID_MUTEX_" + vid ).intern();
	}

	/** updates the fingerprint for a given (new) object in the vid. */
	public static void addToVidFile( Session session, String vid, String study, RmiObjectFingerprint rof ) throws Exception
	{	String vidFileName = IMEnvBase.getEnv("LOGIN_TMP") + "/" + vid + ".vid";
		File vidFile = new File( vidFileName );
		if( vidFile.exists() )
		{	
			synchronized( getVidMutex( vid ) )
			{
				Map<String,FingerPrint> fingerPrints = readStudyFingerprintsFromVID( vid );
				// Only a study already in the file is extended; nothing happens for unknown
				// studies or when the file is missing.
				if( fingerPrints.containsKey( study ) )
				{
					// The file is rewritten in INITIAL mode from the in-memory map only when
					// addObject reports a change.
					if( fingerPrints.get( study ).addObject( rof ) )
					{	createVIDFile( session, vid, fingerPrints.keySet().toArray( new String[0] ), OpenMode.INITIAL, fingerPrints );
					}
				}
			}
		}
	}

	/** updates the fingerprint for a given (changed) object in the vid. */
	public static void updateInVidFile( Session session, String vid, String study, FingerPrint fp) throws Exception
	{	String vidFileName = IMEnvBase.getEnv("LOGIN_TMP") + "/" + vid + ".vid";
		File vidFile = new File( vidFileName );
		if( vidFile.exists() )
		{	
			synchronized( getVidMutex( vid ) )
			{	Map<String,FingerPrint> fingerPrints = readStudyFingerprintsFromVID( vid );
				// Unlike addToVidFile, this also adds a study that is absent from the file, and it
				// replaces the fingerprint outright.
				fingerPrints.put( study, fp );
				// Sections in the rewritten file follow the HashMap's key order, not the previous
				// file order.
				createVIDFile( session, vid, fingerPrints.keySet().toArray( new String[0] ), OpenMode.INITIAL, fingerPrints );
			}
		}
	}

	/**
	 * Parses every section. Lines starting with NA- are dropped, and the remaining body lines are
	 * joined without line breaks for FingerPrint.readFrom. A section with no body lines gets no
	 * entry. A missing file throws.
	 */
	public static HashMap<String,FingerPrint> readStudyFingerprintsFromVID( String vid ) throws IOException 
	{
	    String vidFileName = IMEnvBase.getEnv("LOGIN_TMP") + "/" + vid + ".vid";
	    File vidFile = new File( vidFileName );
	    BufferedReader vidReader = new BufferedReader( new FileReader( vidFile ) );

	    HashMap<String,FingerPrint> fingerprints = new HashMap<>();

	    String line = null, curStudy = null;
	    StringBuilder sb = new StringBuilder( 1024 );
            boolean hasUnknownChange=false;


	    while( null != ( line = vidReader.readLine() ) ) 
	    {
	    	if( line.startsWith("[") ) 
	    	{
	    		// A section is flushed when the next header starts; the same step after the loop
	    		// flushes the last section.
	    		if( curStudy != null && sb.length() > 0 )
	    		{	
                                    FingerPrint fp = FingerPrint.readFrom( new StringReader( sb.toString() ) );
                                    if( hasUnknownChange )
                                    {   fp.add( UNKNOWN_CHANGE_LINE, UNKNOWN_CHANGE_LINE, true, "19700101", "000000" );
                                    }
                                    fingerprints.put(curStudy, fp );
	    		}
	    		// Removes every [ and ], so the header [1.2.3] yields the key 1.2.3.
	    		curStudy = line.replaceAll("[\\]\\[]", "");
	    		sb.setLength(0);
                        hasUnknownChange=false;
	    	}
	    	else if( line.startsWith( "NA-" ) )
	    	{	continue; 
	    	}
                else if( UNKNOWN_CHANGE_LINE.equals( line ) )
                {   hasUnknownChange=true;
                }
	    	else
	    	{	sb.append( line );
	    	}
	    }

	    if( curStudy != null && sb.length() > 0 ) 
	    {
                FingerPrint fp = FingerPrint.readFrom( new StringReader( sb.toString() ) );
                if( hasUnknownChange )
                {   fp.add( UNKNOWN_CHANGE_LINE, UNKNOWN_CHANGE_LINE, true, "19700101", "000000" );
                }
                fingerprints.put(curStudy, fp );
	    }
	    vidReader.close();
	    return fingerprints;
	}


	/**
	 * 
	 * @param vid - the current vid
	 * @param study - the study to search for
	 * @param sb - in / out parameter. in: a string buffer. out: the fingerprint string for the given study. if no fingerprint is found, the sb stays empty.
	 * @param withNewLines : true: result sb contains newlines. false: the result sb is committed to one line.
	 */
	static boolean readStudyFingerPrintFromVID( String vid, String study, StringBuilder sb, boolean withNewLines) throws IOException 
	{
	    // Scans to the header equal to study, copies that section's body lines into sb until the
	    // next header, and returns whether the marker line appeared in it.
	    String vidFileName = IMEnvBase.getEnv("LOGIN_TMP") + "/" + vid + ".vid";
	    File vidFile = new File( vidFileName );
	    BufferedReader vidReader = new BufferedReader( new FileReader( vidFile ) );

            try
            {
                String line = null;
                boolean isStudyFound = false;
                
                boolean hasUnknownChange=false;
                    
                while( null != ( line = vidReader.readLine() ) ) 
                {
                    if( !line.startsWith("[")) 
                    {
                            if(!isStudyFound) continue;

                            // An NA- line in the wanted section ends the scan at once with false,
                            // leaving in sb any lines copied before it.
                            if( line.startsWith( "NA-" ) )
                            {   return false; 
                            }

                            if( UNKNOWN_CHANGE_LINE.equals( line ) )
                            {   hasUnknownChange=true;
                            }
                            else
                            {
                              sb.append( line );
                              if( withNewLines )
                              {	sb.append("\n");
                              }
                            }
                    }
                    else
                    {
                            if(isStudyFound) break;

                            String vidStudy = line.replaceAll("[\\]\\[]", "");
                            isStudyFound = study.equals( vidStudy );
                    }
                }
                // Clears sb, including anything the caller put there, when no header matched.
                if(!isStudyFound)
                {	sb.setLength(0);
                }
                return hasUnknownChange;
            }
            finally
            {
		vidReader.close();
            }
	}

	/**
	 * Returns the raw section text, or null when the study is absent or has no body lines; the
	 * marker line is not part of the string.
	 */
	public static String getStudyFingerPrintStringFromVID( String vid, String study,
			boolean withNewLines ) throws IOException
	{	StringBuilder sb = new StringBuilder();
		readStudyFingerPrintFromVID( vid, study, sb, withNewLines );
		if( sb.length() == 0 )
		{	return null;
		}
		return sb.toString();
	}


	/**
	 * The marker entry is added only when the section had the marker line and includeUnknown is
	 * true; returns null when there is no section text.
	 */
	public static FingerPrint getStudyFingerPrintFromVID( String vid, String study, boolean includeUnknown ) throws IOException
	{	StringBuilder sb = new StringBuilder();
		boolean hasUnknownChange=readStudyFingerPrintFromVID( vid, study, sb, false );
		if( sb.length() == 0 )
		{	return null;
		}

		FingerPrint fp = FingerPrint.readFrom( new StringReader( sb.toString() ) );
                if( hasUnknownChange  && includeUnknown )
                {   fp.add( UNKNOWN_CHANGE_LINE, UNKNOWN_CHANGE_LINE, true, "19700101", "000000" );
                }
        return fp;
    }

	/**
	 * Reads the current fingerprints from the local store rather than a vid file; a study repeated
	 * in the collection overwrites its earlier entry.
	 */
	public static HashMap<String, FingerPrint> getLocalFingerPrints(Collection<String> studies)
			throws SQLException, IMException 
	{
		HashMap<String, FingerPrint> fingerprints = new HashMap<String, FingerPrint>();
		for (String study : studies) {
			FingerPrint fp = FingerPrint.getCurrentFingerprint(study, false);
			fingerprints.put(study, fp);
		}
		return fingerprints;
	}

}
