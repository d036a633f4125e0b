/*
 * Holds matching settings and a comma-separated query configuration that is read from a file and
 * re-read only when the file changes. The constructor builds a user path under the CONF location
 * and a factory path under SCHEDULER_HOME, and picks the user file if it exists, otherwise the
 * factory one. checkConfig parses the chosen file into one string array per non-empty line and
 * remembers the file's modification time, so later calls reuse the parsed fields until the file is
 * modified again.
 */
package mellevex.scheduler;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public	class	LooseMatching
{
	/**
	 * File chosen by initMatching; null means there is nothing to parse.
	 */
	File				m_configFile;
	/**
	 * Modification time recorded at the last parse, compared against the file in checkConfig.
	 */
	long				m_configFileTime;
	/**
	 * One row per non-empty config line, each holding that line's comma-separated fields.
	 */
	String[][]	m_queryFields;
	String[]		m_displayFields;
	String			m_IDField;

	String	m_plusAndClause	= "";
	String[]	m_plusTables;

	private	void	initMatching( String userFileName, String factoryFileName )
	{
		m_configFile	= null;
		m_configFileTime	= 0;
		m_queryFields	= null;

		if( null != userFileName )
		{
			m_configFile	= new File( userFileName );
			// The factory file is taken without checking that it exists; a missing file later
			// makes parsing return null.
			if( !m_configFile.exists() )	m_configFile	= new File( factoryFileName );
		}
	}//initMatching
	public	LooseMatching( String configFile, String[] displayFields, String IDField, String plusAndClause, String[] plusTables )
	{
		m_displayFields	= displayFields;
		m_IDField	= IDField;
		m_plusAndClause	= plusAndClause;
		m_plusTables	= plusTables;

		String	factoryFileName	= IMEnvBase.getEnv( "SCHEDULER_HOME" ) + "/cfg/" + configFile;
		String	userFileName	= IMEnvBase.getEnv( "CONF" ) + "/" + configFile;

		initMatching( userFileName, factoryFileName );
	}
	public	LooseMatching( String configFile, String[] displayFields, String IDField )
	{
		this( configFile, displayFields, IDField, "", null );
	}
	private	String[][]	parseConfigFile( File configFile )
	{
		String[][]	queryFields	= null;
		try
		{
			BufferedReader	br	= new BufferedReader( new FileReader( configFile ) );
			String	line	= null;
			Vector<String[]>	v	= new Vector<String[]>();
			while( null != (line = br.readLine()) )
			{
				// StringTokenizer drops empty fields, so "a,,b" yields two fields, a and b, and a
				// line made only of commas yields none and is skipped.
				StringTokenizer st = new StringTokenizer( line, "," );
				int	n	= st.countTokens();
				if( n > 0 )
				{
					int	i	= 0;
					String[]	lineFields	= new String[n];
					while( st.hasMoreTokens() )
						lineFields[i++]	= st.nextToken();
					v.add(lineFields);
				}
			}
			br.close();
			if( !v.isEmpty() )	queryFields	= v.toArray( new String[0][] );
		}
		catch( IOException ex ) {}
		return	queryFields;
	}
	private	boolean	checkConfig()
	{
		boolean	bNeedParse	= (m_configFile != null);
		// Parsing is skipped only when fields are already loaded and the file is not newer than
		// the last parse: a stored time of 1000 with lastModified 1000 skips, while 1200
		// re-parses.
		if( (m_queryFields != null) && bNeedParse && (m_configFile.lastModified() <= m_configFileTime) )
			bNeedParse	= false;
		if( bNeedParse )
		{
			m_queryFields	= parseConfigFile( m_configFile );
			m_configFileTime	= m_configFile.lastModified();
		}
		if( m_queryFields == null )		Helper.DEBUG( "LooseMatching", "queryFields: NULL" );
		else		Helper.DEBUG( "LooseMatching", "queryFields length: "+m_queryFields.length );
		// True when usable fields are loaded after the check.
		return	(m_queryFields != null);
	}
}
