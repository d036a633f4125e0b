/*
 * Runs DICOM objects through the herelod service (one file with Herelod.process, or a batch with
 * batchherel), or through the herelo executable in parseObjectNow, and reads the textual dataset
 * it returns into a DicomItem. A parser is built either for a study/file pair in the DATA
 * repository or for a standalone path. The parse methods resolve the input path and, when
 * processing is requested, call calcOutputDirNames to make uniquely named working directories,
 * then hand those paths and the compression settings to herelod. Class-wide settings and the tag
 * table are loaded once in the static initializer, and each instance copies the settings when it
 * is built. cleanup removes the working directories that were made.
 */
package mellevex.dicom;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.BenchTimer;
import mellevex.util.Helper;
import mellevex.util.StreamRedirecter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class DicomParser
{
	String m_study;
	String m_file;
	// If not null, this overrides the study/file.
	String m_fileName;
	/**
	 * Processed and cache output locations, set by calcOutputDirNames; a null processed directory
	 * makes herelod only dump the dataset, and a null cache directory passes no cache prefix.
	 */
	String m_processedDir;
	String m_cacheDir;
	boolean m_noCached;
	/**
	 * Per-instance copy of the class-wide bit mask, changed by the force* methods and passed to
	 * herelod.
	 */
	int m_compressionFlags;
	float m_cmpThumbrate;


	/**
	 * Bits of the CompressionFlags property in the self.rec config file.
	 *
	 *  0. No compression
	 *  1. Generate compressed CW3 thumbnails
	 *  2. Generate compressed CW3 images 
	 *  4. No legacy CW1 thumbnails
	**/
	public enum CompressionFlag
	{
		CW3THUMBS( 1 ),
		CW3IMAGES( 2 ),
		NOCW1THUMBS( 4 ),
		/**
		 * Bits 8 and 16 are tested as stated in the code; their values combine by OR with the bits
		 * above.
		 */
		FORCECW1MEDIA( 8 ),
		NORAWFILES( 16 );

		private final int m_val;
		private CompressionFlag( int val )
		{
			m_val = val;
		}

		/**
		 * Tests the class-wide configured mask, not any instance's m_compressionFlags, so it keeps
		 * reporting the config value after a force* call.
		 */
		public boolean isSet()
		{
			return( isSetIn( DicomParser.compressionFlags ) );
		}

		/**
		 * True when any bit overlaps; for example, bits 6 with NOCW1THUMBS (4) gives 6 & 4 = 4, so
		 * true.
		 */
		public boolean isSetIn( int bits )
		{
			return( ( bits & m_val ) != 0 );
		}
	};

	int m_specificFrame = 0;
	static int compressionFlags;
	static float thumbRate;

	DicomItem m_dataset;

	/**
	 * The subtraction clears the bit in the instance copy, which starts equal to the config value;
	 * for example, config 5 gives 5 - 4 = 1. forceRAW does the same with 16.
	 */
	public void forceCW1Thumb(){ if( CompressionFlag.NOCW1THUMBS.isSet() ) m_compressionFlags -= 0x04; }
	public void forceRAW(){ if( CompressionFlag.NORAWFILES.isSet() ) m_compressionFlags -= 0x10; }
	/**
	 * ORs in CW3THUMBS and CW3IMAGES; for example, 4 becomes 7. The other bits are kept.
	 */
	public void forceCW3(){ m_compressionFlags |= 3; }
	public void setThumbCmpRate( float cmpThumbRate ){ m_cmpThumbrate = cmpThumbRate; }
	/**
	 * Must be called before parsing: calcOutputDirNames then skips the cache directory, and
	 * getCacheDirectory returns null.
	 */
	public void dontCreateCached(){ m_noCached = true; }
	/** Output of a study object goes to the global processed and cache repositories (the default), or else to the local cache. */
	private boolean useGlobalCache = true;
	/**
	 * Must be set before parsing; false sends both processed and cache output to the LOCALCACHE
	 * repository.
	 */
	public void setUseGlobalCache(boolean useGlobal){ useGlobalCache = useGlobal; }
	// Frame number passed on to herelod.
	public void requestSpecificFrame( int frame ){ m_specificFrame = frame; }

	// Parse an object of the DATA repository, reading its dataset.
	public DicomParser( String study, String file )
	throws NullPointerException
	{
		this( study, file, true );
	}

	// Parse an object of the DATA repository. A dataset is read if readDataSet is set.
	public DicomParser( String study, String file, boolean readDataSet )
		throws NullPointerException
	{
		if( study == null )
			throw new NullPointerException( "DicomParser: study cannot be null" );
		if( file == null )
			throw new NullPointerException( "DicomParser: file cannot be null" );
		m_study = study;
		m_file = file;
		m_fileName = null;
		// Without a dataset, parseObject sends verbose=false and returns true without reading
		// herelod's output.
		m_dataset = readDataSet ? new DicomItem( true ) : null;
		m_processedDir = null;
		m_cacheDir = null;
		m_noCached = false;
		// Copying the static values lets forceCW1Thumb, forceRAW and forceCW3 change this parser
		// without affecting others.
		m_compressionFlags = compressionFlags;
		m_cmpThumbrate = thumbRate;
	}

	/**
	 * Optional timer; when set, parse and parseObject mark checkpoints 4 to 8 and store times 26
	 * and 27 around the herelod call.
	 */
	public BenchTimer bt = null;
	/**
	 * Flat group/element pairs, two ints per tag, in the same order as imageTagNames: the fixed
	 * tags below come first, then the database tags.
	 */
	public static int[] imageTags;
	public static String[] imageTagNames;

	/**
	 * Fixed tags placed at the front of imageTags; their count goes to batchherel as the number of
	 * once-only tags. They are initialized before the static block at the end of the class, so
	 * fillImageTags can read them.
	 */
	static DcmTag[] dcmTagsOnce = new DcmTag[] {
		new DcmTag( 0x08, 0x0020, "STYDATE"),
		new DcmTag( 0x08, 0x0030, "STYTIME"),
		new DcmTag( 0x08, 0x0050, "ACCN"),
		new DcmTag( 0x08, 0x0080, "INSTNAME"),
		new DcmTag( 0x08, 0x1030, "STYDESCR"),
		new DcmTag( 0x10, 0x0010, "PNAME"),
		new DcmTag( 0x10, 0x0020, "PID")
	};
	/**
	 * Assigned textually before the static block, so the query built there by fillImageTags is not
	 * overwritten.
	 */
	public static String imageInsertQuery = null;
	/** The tags of the object table (those the registration reads), as a cloud store's metadata is asked for them. */
	public static DicomTag[] DicomTagsToQuery;
	/**
	 * Indexes into the database-derived tags, not into imageTagNames, which is offset by the 7
	 * fixed tags. For example, FNAME as the third database tag gives idx_FNAME = 2 and the name at
	 * imageTagNames[9]. Each stays -1 when no column has that name.
	 */
	public static int idx_FNAME = -1;
	public static int idx_SIZE = -1;
	public static int idx_DIRTY = -1;
	public static int idx_NOOFFRAMES = -1;
	public static int idx_OMODALITY = -1;

	// Parse a file outside the DATA repository; its dataset is always read.
	public DicomParser( String fileName )
		throws NullPointerException
	{
		if( fileName == null )
			throw new NullPointerException( "DicomParser: fileName cannot be null" );
		m_study = null;
		m_file = null;
		m_fileName = fileName;
		m_dataset = new DicomItem( true );
		m_processedDir = null;
		m_cacheDir = null;
		m_noCached = false;
		m_compressionFlags = compressionFlags;
		m_cmpThumbrate = thumbRate;
	}

	/**
	 * Resets both directories, then picks their locations: under IMAGE_TMP for files starting with
	 * "PbR" (with no cache), otherwise inside the study's repository directories. Unless inplace,
	 * it adds a hidden "." + prefix subdirectory. Returns false when any directory can't be made.
	 */
	boolean calcOutputDirNames( String prefix, boolean inplace )
	{
		// Check or create directories in processedrepository and cacherepository
		m_cacheDir = null;
		m_processedDir = null;
		if( m_file != null &&  m_file.startsWith( "PbR" ) )
		{
			m_processedDir = IMEnvBase.getEnv( "IMAGE_TMP" ) + "/" + prefix;
			Helper.DEBUG( "PROCESS", m_processedDir );
			m_cacheDir = null;
		}
		else
		{
			// createDirectory gives the study directory in the chosen repository, or null, which
			// aborts.
			m_processedDir = RepositoryHandler.createDirectory( useGlobalCache ? Repository.PROCESSED : Repository.LOCALCACHE, m_study, false );
			if( m_processedDir == null )
			{
				Helper.ERRORLOG( "DicomParser.parse", "Study processed directory does not exist and could not be created: " + m_study );
				return( false );
			}
			if ( !inplace )
				m_processedDir = m_processedDir + "/." + prefix;

			if (!m_noCached)
			{
				m_cacheDir = RepositoryHandler.createDirectory( useGlobalCache ? Repository.CACHE : Repository.LOCALCACHE, m_study, false );
				if( m_cacheDir == null )
				{
					Helper.ERRORLOG( "DicomParser.parse", "Study cache directory does not exist and could not be created: " + m_study );
					return( false );
				}
				if ( !inplace )
					m_cacheDir = m_cacheDir + "/." + prefix;
			}
		}

		File processedDir = null;
		if( m_processedDir != null )
		{
			processedDir = new File( m_processedDir );
			// mkdir creates one level only, so the parent (study directory or IMAGE_TMP) must
			// already exist.
			if( !processedDir.exists() && !processedDir.mkdir() )
			{
				Helper.ERRORLOG( "DicomParser.parse", "Working directory for study in processed repository could not be created: " + m_study );
				return( false );
			}
		}

		if( m_cacheDir != null && !m_noCached )
		{
			File cacheDir = new File( m_cacheDir );
			if( !cacheDir.exists() && !cacheDir.mkdir() )
			{
				// Removes the processed working directory made above, so a failed call doesn't
				// leave it alone; File.delete removes only an empty directory.
				processedDir.delete();
				return( false );
			}
		}
		return( true );
	}

	/*
	 * Parses the object by running the "herelo" executable and reading the dataset from its output.
	 */
	boolean parseObjectNow()
		throws IOException, InterruptedException
	{
		// Command layout: herelo -e, then -d (dump only, no processed directory) or -v, then
		// optional -c cache prefix, the input file, and the output prefix. The environment array
		// holds only CONF, so the child gets no other variables.
		Vector<String> cmd = new Vector<String>();
		String[] env = new String[1];
		cmd.add( IMEnvBase.getEnv( "DCVIEWER_HOME" ) + "/herelo" );
		cmd.add( "-e" );
		cmd.add( m_processedDir == null ? "-d" : "-v" );
		if( m_cacheDir != null )
		{
			cmd.add( "-c" );
			cmd.add( m_cacheDir + "/" + m_file );
		}
		cmd.add( m_fileName );
		if( m_processedDir != null )
			cmd.add( m_processedDir + "/" + m_file );
		env[0] = "CONF=" + IMEnvBase.getEnv( "CONF" );

		IMEnv.debugLog( "DICOMPARSER: calling herelo " + cmd );
		BufferedReader br = null;
		Process proc = Runtime.getRuntime().exec( cmd.toArray( new String[0] ), env );

		// Start stderr stream redirector
		StreamRedirecter stderr = new StreamRedirecter( proc.getErrorStream() );
		// Draining stderr on its own thread keeps the child from blocking on a full stderr pipe
		// while stdout is read here.
		stderr.start();

		boolean rValue = false;
		try
		{
			br = new BufferedReader( new InputStreamReader( proc.getInputStream() ) );
			// Stdout is read to its end before waitFor; waiting first could block once the output
			// fills the pipe buffer.
			rValue = m_dataset.read( br );
		}
		catch( Throwable th )
		{
			if( br != null ) br.close();
			proc.destroy();
			throw new IOException( "Dicomparser.java, error at herelo: " + Helper.throwable2String( th ) );
		}
		if( br != null )
			br.close();

		int exitCode = proc.waitFor();
		proc.destroy();
		// Succeeds only when the dataset was read and herelo exited with 0.
		return( rValue && exitCode == 0 );
	}

	boolean parseObject()
		throws IOException, InterruptedException
	{
		if( bt != null )
			bt.benchTime( 5 );

		String outputFile = null;
		String cacheFile = null;
		// Output prefixes are the working directory plus "/" plus m_file, while the input is
		// m_fileName; verbose asks for the dataset only when there is one to fill.
		boolean verbose = m_dataset != null;
		boolean dumpOnly = false;

		if( m_processedDir == null )
			dumpOnly = true;
		 else
			outputFile = m_processedDir + "/" + m_file;

		if( m_cacheDir != null )
			cacheFile = m_cacheDir + "/" + m_file;

		IMEnv.debugLog( "DICOMPARSER: calling herelod inputFile:" + m_fileName + " outputPrefix:" + outputFile +
			" cachePrefix:" + cacheFile + " verbose:" + verbose + " dumpOnly:" + dumpOnly + " escapeNewLines:true" +
			" needOptimize:true noCached:" + m_noCached + " compressionFlags:" + m_compressionFlags +
			" cmpThumbRate:" + m_cmpThumbrate + " specificFrame:" + m_specificFrame );

		String output = "";
		try
		{
			if( bt != null )
				bt.benchTime( 6 );

			if( bt != null )
			{
				bt.benchTime( 7 );
				bt.storeTime( 26 );
			}

			// The two true arguments are escapeNewLines and needOptimize, matching the log line
			// above.
			output = Herelod.process( m_fileName, outputFile, cacheFile, verbose, dumpOnly,
					true, true, m_noCached, m_compressionFlags, m_cmpThumbrate, m_specificFrame );

			if( bt != null ) bt.storeTime( 27 );
		}
		catch( HerelodNotRunningException ex )
		{
			Helper.ERRORLOG( "DicomParser", "herelod is not running" );
			throw new IOException( "DicomParser.java, herelod is not running" );
		}
		catch( HerelodInternalException ex )
		{
			Helper.ERRORLOG( "DicomParser", ex.getMessage() );
			throw new IOException( "DicomParser.java, " + ex.getMessage() );
		}
		catch( HerelodTimeoutException ex )
		{
			Helper.ERRORLOG( "DicomParser", "herelod times out " + ex.getMessage() );
			throw new IOException( "DicomParser.java, herelod times out "  + ex.getMessage() );
		}


		if( bt != null )
			bt.benchTime( 8 );

		// With no dataset, the result is true whatever herelod printed, since no reading is done.
		boolean rValue = false;
		if( m_dataset != null )
		{
			BufferedReader br = null;
			try
			{
				br = new BufferedReader( new StringReader( output ) );
				rValue = m_dataset.read( br );
			}
			catch( Throwable th )
			{
				Helper.ERRORLOG( "DicomParser", "error reading dataset: " + Helper.throwable2String( th ) );
				throw new IOException( "DicomParser.java, error reading dataset: " + Helper.throwable2String( th ) );
			}
			finally
			{
				if( br != null ) br.close();
			}
		}
		else
			rValue = true;

		return( rValue );
	}

	// Parse the file m_file of study m_study as a dicom object. If bProcess is set, the output files are written into
	// directories whose names are created by concatenating prefix, the current time millisec, and an increasing counter.
	public boolean parse( boolean bProcess, String prefix )
		throws UnsupportedOperationException, IOException, InterruptedException
	{
		// Checks that the object exists in the study's DICOM directory, then builds a unique
		// prefix; for example, "imp" becomes "imp_<millis>.<counter>", a hidden ".imp_…"
		// directory. Without bProcess no directories are computed, so a fresh parser only dumps.
		// m_fileName is set only after the existence check.
		if( bt != null )
			bt.benchTime( 4 );

		if( m_study == null )
			throw new UnsupportedOperationException( "parse(boolean) can only be used when parsing objects in the DATA repository" );

		String strStudyDir = RepositoryHandler.getLocation( Repository.DICOM, m_study );

		String fullFileName = strStudyDir + "/" + m_file;
		if( !new File( fullFileName ).exists() )
		{
			Helper.ERRORLOG( "DicomParser.parse", "DICOM object does not exist: " + m_file );
			return( false );
		}
		if( bProcess && !calcOutputDirNames( prefix + "_" + System.currentTimeMillis() + "." + Helper.getCounter(), false ) )
			return( false );
		m_fileName = fullFileName;
		return( parseObject() );
	}

	// The herelod dump of a file's dataset, with the class-wide compression settings; frame 0
	// means no specific frame.
	public static String getDump( String file )
		throws HerelodNotRunningException, HerelodTimeoutException, HerelodInternalException
	{
		// Static variant using the configured flags and thumb rate, with no output or cache
		// prefix, dump only, and no specific frame.
		return Herelod.process( file, null, null, true, true, true, true, false, compressionFlags, thumbRate, 0 );
	}

	public static int getNumTags()
	{
		// Two ints per tag, so the count is half the array length.
		return( imageTags.length / 2 );
	}

	public static int getNumTagsOnce()
	{
		return( dcmTagsOnce.length );
	}

	public static int getNumTagsPerFile()
	{
		// Equals the number of tags read from the database.
		return( getNumTags() - getNumTagsOnce() );
	}

	/**
	 * A name-only tag gets group and element 0, which fillImageTags leaves out of
	 * DicomTagsToQuery.
	 */
	static class DcmTag
	{
		DcmTag( String name )
		{
			this.name = name;
			group = element = 0;
		}
		DcmTag( int group, int element, String name )
		{
			this.group = group;
			this.element = element;
			this.name = name;
		}
		int getGroup()
		{
			return( group );
		}
		int getElement()
		{
			return( element );
		}
		int group;
		int element;
		String name;
	};

	/**
	 * Splits at the comma and reads both halves as hex; for example, "0028,0008" gives group 0x28
	 * and element 0x08. A missing comma, a null tag or non-hex text throws, and the catch returns
	 * a name-only tag instead.
	 */
	static DcmTag parseTag( String tag, String dbname )
	{
		try
		{
			int pos = tag.indexOf( "," );
			int group = Integer.parseInt( tag.substring( 0, pos ), 16 );
			int elem = Integer.parseInt( tag.substring( pos + 1 ), 16 );
			return( new DcmTag( group, elem, dbname ) );
		}
		catch( Throwable e )
		{
			return( new DcmTag( dbname ) );
		}
	}

	/**
	 * Reads the DICOMTAG/DBNAME rows for table Dcobject and skips rows without DBNAME. It builds
	 * an insert with one placeholder per column; for example, FNAME and SIZE give "INSERT INTO
	 * Dcobject (FNAME,SIZE) VALUES (?,?)". The fixed tags are not columns there. On SQLException
	 * it keeps the rows read so far.
	 */
	static void fillImageTags()
	{
		LinkedList<DcmTag> tagList = new LinkedList<DcmTag>();
		StringBuilder dbNames = new StringBuilder( 256 );
		StringBuilder dbValues = new StringBuilder( 256 );
		String q = "SELECT DICOMTAG, DBNAME from Dcfields natural left join Dctables where TABLENAME='Dcobject'";
		try( ResultSet rs = IMEnv.getDB().createStatement().executeQuery( q ) )
		{
			while( rs.next() )
			{
				String dbname = rs.getString( "DBNAME" );
				if( dbname == null )
					continue;
				DcmTag tag = parseTag( rs.getString( "DICOMTAG" ), dbname );
				tagList.add( tag );
				dbNames.append( ',' ).append( dbname );
				dbValues.append( ",?" );
			}
		}
		catch( SQLException e )
		{
			Helper.defaultCatch( e );
		}
		imageInsertQuery = "INSERT INTO Dcobject (" + dbNames.substring( 1 ) + ") VALUES (" + dbValues.substring( 1 ) + ")";

		DcmTag[] dcmTags = tagList.toArray( new DcmTag[tagList.size()] );
		// Layout is the fixed tags at indexes 0 to 6, then the database tags, in both arrays.
		int numTags = dcmTags.length + dcmTagsOnce.length;
		imageTags = new int[numTags * 2];
		imageTagNames = new String[numTags];
		for( int i = 0; i < dcmTagsOnce.length; ++i )
		{
			imageTagNames[i] = dcmTagsOnce[i].name;
			imageTags[i * 2] = dcmTagsOnce[i].getGroup();
			imageTags[i * 2 + 1] = dcmTagsOnce[i].getElement();
		}
		for( int i = 0; i < dcmTags.length; ++i )
		{
			imageTagNames[dcmTagsOnce.length + i] = dcmTags[i].name;
			imageTags[( dcmTagsOnce.length + i ) * 2] = dcmTags[i].getGroup( );
			imageTags[( dcmTagsOnce.length + i) * 2 + 1] = dcmTags[i].getElement();
			if( "FNAME".equals( dcmTags[i].name ) )
				idx_FNAME = i;
			if( "SIZE".equals( dcmTags[i].name ) )
				idx_SIZE = i;
			if( "DIRTY".equals( dcmTags[i].name ) )
				idx_DIRTY = i;
			if ( "NOOFFRAMES".equals( dcmTags[i].name ) )
				idx_NOOFFRAMES = i;
			if ( "OMODALITY".equals( dcmTags[i].name ) )
				idx_OMODALITY = i;
		}
		List<DicomTag> toQuery = new ArrayList<DicomTag>();
		// Group 0 marks tags without a parsable DICOM tag, so only real tags are asked for.
		for( int i = 0; i < imageTags.length; i += 2 )
			if( imageTags[i] != 0 )
				toQuery.add( new DicomTag( imageTags[i], imageTags[i + 1] ) );
		DicomTagsToQuery = toQuery.toArray( new DicomTag[0] );
	}

	// directory of the study on the disk. Set by parseImages
	private String m_strStudyDir = null;

	/**
	 * Loads defaults, then CompressionFlags and ThumbRate from $CONF/self.rec, falling back to 0
	 * and 0.01 when a value doesn't parse. It then builds the tag tables.
	 */
	static
	{
		compressionFlags = 0;
		thumbRate = 0.01f;
		String strCmpFlags = IMEnv.getConfigProperty( IMEnvBase.getEnv( "CONF" ) + "/self.rec", "CompressionFlags", "0" );
		if (strCmpFlags != null) {
			try {
				compressionFlags = Integer.parseInt ( strCmpFlags );
			} catch (NumberFormatException e) {
				compressionFlags = 0;
			}
		}

		String strThnRate = IMEnv.getConfigProperty( IMEnvBase.getEnv( "CONF" ) + "/self.rec", "ThumbRate", "0.01" );
		if (strThnRate != null) {
			try {
				thumbRate = Float.parseFloat ( strThnRate );
			} catch (NumberFormatException e) {
				thumbRate = 0.01f;
			}
		}

		imageTags = null;
		imageTagNames = null;
		fillImageTags();
    }

	// returns the directory in the local filesystem where the study is stored.
	// Requires that parseImages is called to work properly
	public String getStudyDirectory(){ return( m_strStudyDir ); }


	/**
	 * Joins the values as hex with ';'; for example, {8, 0x20} gives "8;20". It is called for the
	 * debug log line in parseImages.
	 */
	String intsToString( int[] array )
	{
		String ret = "";
		for ( int i = 0; i < array.length; ++i )
		{
			if ( i > 0 )
			{
				ret += ";";
			}
			ret += Integer.toHexString( array[i] );
		}
		return ret;
	}
	//
	// Parse the list of images in the "filenames" array in one herelod batch and return the ';'-separated results.
	// If bProcess is set, the output files are written into directories whose names are created by concatenating
	// prefix, the current time millisec, and an increasing counter.
	public String[] parseImages( String[] filenames, boolean bProcess, String prefix )
		throws UnsupportedOperationException, IOException, InterruptedException
	{
		// Processes all named files of the study in one herelod call, using the study directory
		// (with a trailing slash) as the input directory. Returns null when that directory is
		// missing or working directories can't be made. Verbose is true in both branches.
		if( m_study == null )
			throw new UnsupportedOperationException( "parse(boolean) can only be used when parsing objects in the DATA repository" );
		m_strStudyDir = RepositoryHandler.getLocation( Repository.DICOM, m_study ) + "/";
		if( !new File( m_strStudyDir ).exists() )
		{
			Helper.ERRORLOG( "DicomParser.parse", "Study directory does not exist: " + m_study );
			return( null );
		}

		if ( bProcess && !calcOutputDirNames( prefix + "_" + System.currentTimeMillis() + "." + Helper.getCounter(), false ) )
		{
			return( null );
		}
		String outputDir = null;
		String cacheDir = null;
		boolean verbose = false;
		boolean dumpOnly = false;

		if ( m_processedDir == null )
		{
			dumpOnly = true;
			verbose = true;
		}
		else
		{
			outputDir = m_processedDir + "/";
			verbose = true;
		}
		if ( m_cacheDir != null )
			cacheDir = m_cacheDir + "/";

		IMEnv.debugLog( "DICOMPARSER: calling herelod with batch of " + filenames.length + " images inputDir:" +
				m_strStudyDir + " outputDir:" + outputDir + " cacheDir:" + cacheDir + " verbose:" + verbose + " dumpOnly:" + dumpOnly +
				" escapeNewLines:true needOptimize:true noCached:" + m_noCached + " compressionFlags:" + m_compressionFlags +
				" cmpThumbRate:" + m_cmpThumbrate+ " numTags:" + getNumTags()
				+ " numTagsOnce:" + getNumTagsOnce() + " tags:" + intsToString( imageTags ) );
		Herelod herelod = null;
		try
		{
			herelod = Herelod.getInstance();
			byte[] resultBytes = herelod.batchherel( m_strStudyDir, outputDir, cacheDir, verbose,
					dumpOnly, true, true, m_noCached, getNumTagsOnce(), imageTags, filenames, m_compressionFlags, m_cmpThumbrate );
			IMEnv.debugLog( "DICOMPARSER: batch herelod returned " + resultBytes.length + " bytes." );

			String results = Herelod.GetConvertedResult( resultBytes );
			// The limit -1 keeps trailing empty fields; for example, "a;;b;" gives 4 values, so
			// positions stay aligned.
			String[] ret = results.split( ";", -1 );

			IMEnv.debugLog( "DICOMPARSER: batch herelod results converted to " + ret.length + " values." );
			return( ret );
		}
		catch( HerelodNotRunningException ex )
		{
			Helper.ERRORLOG( "DicomParserBatch", "herelod is not running" );
			throw new IOException( "DicomParser.java, herelod is not running" );
		}
		catch( HerelodInternalException ex )
		{
			Helper.ERRORLOG( "DicomParserBatch", ex.getMessage() );
			throw new IOException( "DicomParser.java, " + ex.getMessage() );
		}
		catch( HerelodTimeoutException ex )
		{
			Helper.ERRORLOG( "DicomParserBatch", "herelod times out " + ex.getMessage() );
			throw new IOException( "DicomParser.java, batch herelod times out "  + ex.getMessage() );
		}
		catch( Exception e )
		{
			Helper.ERRORLOG( "DicomParserBatch", e.toString() );
			throw e;
		}
	}

	// Parse the object named by m_fileName. ASSUMPTION is that this file does not reside in the DATA repository
	boolean parse()
		throws IOException, InterruptedException
	{
		// Only for parsers built from a standalone file name; their directories stay null, so
		// herelod dumps only.
		if( m_study != null )
			throw new UnsupportedOperationException( "parse(String) can only be used when parsing objects not residing in the DATA repository" );
		return( parseObject() );
	}


	public DicomItem getDataset(){ return( m_dataset ); }
	public String getFileName(){ return( m_fileName ); }
	public String getStudy(){ return( m_study ); }
	public String getFile(){ return( m_file ); }
	public String getProcessedDirectory(){ return( m_processedDir ); }

	public String getCacheDirectory()
	{
		// Returns null whenever caching was turned off, even if a cache path was stored.
		if (m_noCached) return( null );
		else return( m_cacheDir );
	}

	// Cleanup allocated temporary directories.
	public void cleanup()
	{
		// Deletes each working directory recursively and nulls the field, so a second call does
		// nothing.
		if( m_processedDir != null )
		{
			Helper.removeDirectoryRecursively( m_processedDir );
			m_processedDir = null;
		}
		if( m_cacheDir != null )
		{
			Helper.removeDirectoryRecursively( m_cacheDir );
			m_cacheDir = null;
		}
	}
}
