/*
 * Archives one DICOM object of a study and returns a retry-or-done code from put. put skips prior
 * and order studies, optionally compresses the object, and applies hard edits found in PbR
 * objects. It then copies the prepared file into an expiry-dated archive directory and checks the
 * copy byte for byte. For a new study, addStudy works out that directory with applyRules and
 * records it, with the study's fields, in the archive table. That row is also saved as a
 * replayable insert.sql under the study's .info directory, and checkNoArchive moves files parked
 * in the NoArchive directory once the archive directory is known. Configuration and the archive
 * column list are static and shared by all instances. Each instance holds the state of a single
 * put: m_preparedFile, m_obsInfo and m_fileContent are set inside put before the lower-level
 * methods read them.
 */
package mellevex.archive;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.list.UserList;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.store.SpsTools;

import mellevex.dicom.DataExtractor;
import mellevex.dicom.DicomCache;
import mellevex.dicom.DicomElement;
import mellevex.dicom.DicomFile;
import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomParser;
import mellevex.dicom.DicomSequence;
import mellevex.dicom.SingleFileDataExtractor;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.types.date.TimeStamp;
import mellevex.util.Helper;
import mellevex.util.IMPropsConfigReader;
import mellevex.util.IMPropsConfiguration;
import mellevex.util.LockMgr;
import mellevex.util.OperLogEntry;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class Archive
{
	//-----------------------------------
	public static final LockMgr PUT_LOCKS = new LockMgr();
	//-----------------------------------
	private static final Syslog OPER_LOGGER = new Syslog("archive", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
	
	//-----------------------------------
	private static final String ARCHIVE_DIR=IMEnvBase.getEnv("ARCHIVE_DIR");

	//-----------------------------------
	// configuration
	private static String ms_cfgMountPoint=null;
	/**
	 * Archive-table column names read once by readArchiveTags; null until then, and
	 * replaceFromWorklist, insertStudyFromFile and updateStudyFromFile dereference it, so
	 * readArchiveTags must run first.
	 */
	private static HashSet<String> ms_archiveTags=null;
	/**
	 * Starts from the environment and is replaced by the ArchiveTempDir setting whenever checkCfg
	 * reloads the configuration.
	 */
	private static String ms_cfgNoArchive = IMEnvBase.getEnv("ARCHIVE_TEMPDIR");
	/**
	 * Stored as years times 10000, so adding it to a yyyymmdd integer moves only the year part;
	 * 180000 equals the default Age of 18 used by checkCfg.
	 */
	private static int ms_cfgRulesAgeYears = 180000;
	/**
	 * Seven years in the same times-10000 form, matching the KeepYears default in checkCfg.
	 */
	private static int ms_cfgRulesKeepYears = 70000;
	/**
	 * Duplicate-key error code; insertStudyFromFile turns it into a result of 0 so addStudy falls
	 * back to an update.
	 */
	static final int ER_DUP_ENTRY = 1062;

	//the user list filter
	private static final UserList ARCHIVE_FILTER;

	// guards the creation of study directories in the archive
	private static Object MONITOR;

	/**
	 * Any failure while getting the user list becomes a RuntimeException, which fails class
	 * initialization and makes Archive unusable in this JVM.
	 */
	static
	{
		TableBrokerFacade tb = null;
		try
		{
		   tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		   ARCHIVE_FILTER=tb.getUserList();
		}
		catch (Exception ex)
		{
		   throw new RuntimeException(ex);
		}
		
		ARCHIVE_FILTER.setUser("@system");
		ARCHIVE_FILTER.setList(".archive");
		MONITOR = new Object();
	}

	// the configuration reader
	static final IMPropsConfigReader ARCHIVE_CONFIG_READER = new IMPropsConfigReader(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg");
	/**
	 * Shared by all instances: written by checkCfg on reload and again by every constructor, and
	 * read by compressFile and put.
	 */
	static Properties ms_archiveConfig = null;

	/**
	 * Synchronized so concurrent callers never see a half-applied reload; settings change only
	 * when checkAndLoad returns 1, and any other result keeps the current static values.
	 */
	private static synchronized void checkCfg()
	{
		int n = ARCHIVE_CONFIG_READER.checkAndLoad();
		if(n == 1)
		{
			ms_archiveConfig = ((IMPropsConfiguration) ARCHIVE_CONFIG_READER.getConfiguration()).getProperties();
			
			// A missing MountPoint becomes an empty string, not null, so after the first reload
			// addStudy always takes its mount-point branch.
			ms_cfgMountPoint = ms_archiveConfig.getProperty("MountPoint", "");
			
			ms_cfgNoArchive = ms_archiveConfig.getProperty("ArchiveTempDir");
			if(ms_cfgNoArchive == null || "".equals(ms_cfgNoArchive)) // missing or empty key: fall back to the environment
				ms_cfgNoArchive = IMEnvBase.getEnv("ARCHIVE_TEMPDIR");

			// Reset to the defaults first, so a non-numeric Age or KeepYears, whose
			// NumberFormatException is ignored below, falls back to 18 and 7 years rather than the
			// previous value.
			ms_cfgRulesAgeYears = 180000;
			ms_cfgRulesKeepYears = 70000;

			try
			{
				// Example: Age=20 gives 200000, which added to a birth value of 19500315 yields
				// 19700315.
				ms_cfgRulesAgeYears = Integer.parseInt(ms_archiveConfig.getProperty("Age", "18")) * 10000;
			}
			catch(NumberFormatException e)
			{
			}
			try
			{
				ms_cfgRulesKeepYears = Integer.parseInt(ms_archiveConfig.getProperty("KeepYears", "7")) * 10000;
			}
			catch(NumberFormatException e)
			{
			}
		}
	}

	//-----------------------------------
	// internal services
	/**
	* create the given directory if it does not exist and check its content
	*
	* @param dir the archive directory
	* @return true if dir is a valid directory
	*/
	private static boolean checkAndCreateDirectory(File dir)
	{
		// The result of mkdirs is not checked; the isDirectory test below covers both a failed
		// creation and an existing plain file at that path.
		if(!dir.exists())
			dir.mkdirs();

		if(!dir.isDirectory())
		{
			Helper.ERRORLOG("ArchivePut", "Archive dir " + dir.getPath() + " could not be ctreated");
			return false;
		}

		return true;
	}

	/**
	 * Status written to ARCHST: -100 when the study's ObsInfo reports it obsolete, otherwise 10;
	 * m_obsInfo is only set inside put, so this relies on being called from there.
	 */
	private int getArchiveStatus(String expireDir)
	{
		return m_obsInfo.isStudyObsolete() ? -100 : 10;
	}

   //-----------------------------------
   /**
    * copies a file into the destination directory through a temporary file
    * @param srcFileName the source file
    * @param destDir the destination directory
    * @param destFileName the destination file name
    * @return the size of the source file
    */
   private static long copyFile(String srcFileName, File destDir, String destFileName) throws IOException
   {
      long nFileSize = 0;
      
      File fileSrc = new File(srcFileName);
      // The data is written to a hidden '.name.bak' file and renamed onto the real name only after
      // every byte is copied, so the real name never holds a partly written object.
      File fileDest = new File(destDir, "." + destFileName + ".bak");
		File realDest= new File(destDir,destFileName);
      try
      {
         try ( FileInputStream isSrc = new FileInputStream(fileSrc);
      		 FileOutputStream osDest = new FileOutputStream(fileDest)) 
		 		{
		    // The returned size is the source length read before copying, not a count of bytes
		    // written.
		    nFileSize=fileSrc.length();
            
            byte[] buffer = new byte[4096];
            int nRead = 0;
            // read returns -1 at end of stream, which ends the loop; a 0 would end it too.
            while(0 < (nRead = isSrc.read(buffer)))
               osDest.write(buffer, 0, nRead);
	    Helper.renameTo(fileDest, realDest);
         }
      }
      catch(IOException ioEx)
      {
         // Removes the partial temp file before rethrowing, so a failed copy leaves no '.bak'
         // leftovers and the caller aborts.
         fileDest.delete();
         Helper.ERRORLOG("ArchivePut", "Error when copying " + destFileName + " to " + destDir.getPath() + ": " + ioEx.getMessage());
         throw ioEx;
      }
      return nFileSize;
   }
   
   /**
    * Parses the repository object once and caches it in m_fileContent, so later calls return at
    * once; it returns true or throws, never false.
    */
   private boolean parseDicomFile() throws IOException, InterruptedException
   {
      if(m_fileContent!=null)
         return true;
    
      try
      {
         DicomParser dParser = DicomCache.getDicomDump(m_studyDirectory + "/" + m_file);
         m_fileContent = DicomFile.createDicomFile(dParser);
         return true;
      }
      catch(IOException ioEx)
      {
         Helper.ERRORLOG("ArchivePut", "Error parsing DICOM object " + m_studyDirectory + "/" + m_file + ": " + ioEx.getMessage());
         throw ioEx;
      }
      catch (InterruptedException intEx)
      {
         Helper.ERRORLOG("ArchivePut", "Parsing DICOM object " + m_studyDirectory + "/" + m_file + " has been interrupted: " + intEx.getMessage());
         throw intEx;
      }
   }
   
   /**
    * Gives an extractor for any file; when the path matches the already parsed m_fileContent it
    * reuses that parse instead of reading the file again.
    */
   private SingleFileDataExtractor getDataExtractor(String filename) throws IOException, InterruptedException
   {
	   if(m_fileContent!=null)
	   {
		   File f1 = new File(m_fileContent.getDicomParser().getFileName());
		   File f2 = new File(filename);
		   // File.equals compares path strings, so the same file reached by a different path
		   // string is parsed again.
		   if(f1.equals(f2)) return new SingleFileDataExtractor(m_fileContent, null);
	   }
	   
	   try
	   {
		   DicomParser dParser = DicomCache.getDicomDump(filename);
           DicomFile dicomFile = DicomFile.createDicomFile(dParser);
		   return new SingleFileDataExtractor(dicomFile, null);
	   }
	   catch(IOException ioEx)
	   {
		   Helper.ERRORLOG("ArchivePut", "Error parsing DICOM object " + m_studyDirectory + "/" + m_file + ": " + ioEx.getMessage());
		   throw ioEx;
	   }
	   catch (InterruptedException intEx)
	   {
		   Helper.ERRORLOG("ArchivePut", "Parsing DICOM object " + m_studyDirectory + "/" + m_file + " has been interrupted: " + intEx.getMessage());
		   throw intEx;
	   }
   }
   
   /**
    * Loads the archive column names once; later calls return at the null check without querying.
    */
   private static void readArchiveTags() throws SQLException
   {
      if (ms_archiveTags != null)
         return;
         
      // The names go into a local set and are published by one assignment, so the static field is
      // either null or a full set; a thread that passed the null check before the assignment
      // queries again and replaces it with an equal set.
      synchronized (ARCHIVE_DIR)
      {
         // Selects the database names of study-table fields whose column IDs are also listed for
         // the 'Archive' table; rows with a null DBNAME are dropped below.
         try (SmartPreparedStatement sps = 
               EPDBConnector.getCachedSps("SELECT DICOMTAG, DBNAME FROM Dcfields natural join Dctables where TABLENAME='Dcstudy' AND COLID in (select COLID from Dctables where TABLENAME='Archive') order by ID");
         	ResultSet rsFields = sps.executeQuery())
         {
            HashSet<String> archiveTags = new HashSet<String>();
            while(rsFields.next())
            {
               String dbname = rsFields.getString("DBNAME");
               if(dbname != null)
               {
                  archiveTags.add(dbname);
               }
            }
            
			ms_archiveTags = archiveTags;
		 }
      }
   }
   
   /**
    * Copies the study's row from the study table into the archive table with the directory and
    * status appended. Example with tags {PID, PNAME}, directory 202701/1 and status 10: REPLACE
    * <archive> (PID,PNAME,ARCHDIR,ARCHST) SELECT PID,PNAME,'202701/1',10 FROM <study> WHERE
    * STYIUID=?.
    */
   private int replaceFromWorklist(String expireDir, int status) throws SQLException
   {
   	   String selectFields="";
   	   String insertFields="";
       Iterator<String> it = ms_archiveTags.iterator();
       while(it.hasNext())
       {
          String dbname = it.next();
          insertFields+=","+dbname;
          selectFields+=","+dbname;
       }
       insertFields+=",ARCHDIR,ARCHST";
       // Both lists start with a comma per entry, and substring(1) below strips only the first
       // one.
       selectFields+=",'"+expireDir+"',"+String.valueOf(status);
       
       String replaceQuery = "REPLACE "+IMEnvBase.getEnv("ARCHIVETBL")+" ("+insertFields.substring(1)+") SELECT "+selectFields.substring(1)+" FROM "+IMEnvBase.getEnv("STUDYTBL")+" WHERE STYIUID=?";
	   try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(replaceQuery))
		{
			sps.setStringArg(1, m_study);
			IMEnv.debugLog("Archive::replaceFromWorklist() query: " + replaceQuery);
			// The row count is 0 when the study table has no row for this UID, which makes
			// addStudy build the row from the file instead.
			int res=sps.executeUpdate();
			IMEnv.debugLog("Archive::replaceStudyFromFile() query returns: " + res);
			return res;
		}
   }
   
   /**
    * Inserts an archive row from the DICOM header values and returns the row count, or 0 when the
    * row already exists.
    */
   private int insertStudyFromFile(DataExtractor dEx, String expireDir, int status, int numofobj) throws SQLException
   {
	   String fields = "";
	   List<Object> params=new LinkedList<>();
	   Iterator<String> it = ms_archiveTags.iterator();
	   
	   while(it.hasNext())
	   {
		   String dbname = it.next();
		   if("NUMOFOBJ".equals(dbname)) 
           {
              //written separately below
              continue;
           }
		   String value = dEx.getValueForDbName(dbname, false);
		   // A tag without a value is left out of the column list, so that column gets its table
		   // default.
		   if(value != null)
		   {
			   fields += "," + dbname;
			   if("MAINST".equals(dbname))
			   {
				   // MAINST is bound as an integer; a non-numeric value throws
				   // NumberFormatException out of this method.
				   params.add(Integer.parseInt(value));
			   }
			   else
			   {
				   params.add(value);
			   }
		   }
	   }

	   fields += ",ARCHDIR,ARCHST,NUMOFOBJ";
	   params.add(expireDir);
	   params.add(status);
	   params.add(numofobj);
	   
	   // createInClause gets the parameter count, so placeholders and values line up; e.g. two
	   // tags with values plus the three fixed columns give five.
	   String insertQuery = "insert " + IMEnvBase.getEnv("ARCHIVETBL") + " (" + fields.substring(1) + ") VALUES " + SpsTools.createInClause(params.size());
	   
	   	int res=0;
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(insertQuery))
		{
			sps.fillObjArgs(params);
			IMEnv.debugLog("Archive::insertStudyFromFile() query: " + insertQuery + ", params: " + Helper.toString(params));
			res=sps.executeUpdate();
		}
		catch (SQLException sqlEx)
		{
			// A duplicate key means the archive row already exists; 0 tells addStudy to update it
			// instead, while any other SQL error propagates.
			if (ER_DUP_ENTRY == sqlEx.getErrorCode())
			{
				res=0;
			}
			else
				throw sqlEx;
		}
		IMEnv.debugLog("Archive::insertStudyFromFile() query returns: " + res);
		return res;
   }
   
   	/**
   	 * Updates the existing archive row from the header values; columns without a value keep their
   	 * stored contents.
   	 */
   	private int updateStudyFromFile(DataExtractor dEx, String expireDir, int status, int numOfObj) throws SQLException
   	{
		StringBuffer updateQuery = new StringBuffer("update " + IMEnvBase.getEnv("ARCHIVETBL") + " SET " );
		List<Object> params=new LinkedList<>();
	   Iterator<String> it = ms_archiveTags.iterator();
	   
	   while(it.hasNext())
	   {
		   String dbname = it.next();
           if("NUMOFOBJ".equals(dbname)) 
           {
              //written separately below
              continue;
           }
		   String value = dEx.getValueForDbName(dbname, false);
		   if(value != null)
		   {
			   if("MAINST".equals(dbname))
			   {
					int intValue=0;
					try
					{
						intValue=Integer.parseInt(value);
					}
					catch(Throwable ignored) {}
					// MAINST is overwritten only by a positive integer; a missing, unparsable or
					// non-positive value keeps the stored status.
					if(intValue>0)
					{
						updateQuery.append("MAINST=?,");
						params.add(intValue);
					}
			   }
			   else
			   {
					updateQuery.append(dbname + "=?,");
					params.add(value);
			   }
		   }
	   }

	   // Every tag appended above ends with '=?,', so these fixed columns close the SET list
	   // without a trailing comma; the parameters are added in the same order as the placeholders.
	   updateQuery.append("ARCHDIR=?, ARCHST=?, NUMOFOBJ=? where STYIUID=?");
	   params.add(expireDir);
	   params.add(status);
	   params.add(numOfObj);
	   params.add(m_study);

	   IMEnv.debugLog("Archive::updateStudyFromFile() query: " + updateQuery.toString() + ", params: " + Helper.toString(params));


	   int res = -1;
	   try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(updateQuery.toString()))
	   {
		   sps.fillObjArgs(params);
		   res=sps.executeUpdate();
	   }
		 IMEnv.debugLog("Archive::updateStudyFromFile() query returns: " + res);
		 return res;
   	}

   /**
    * Serializes the study's archive-table row into a literal 'replace into' statement stored as
    * .info/insert.sql in the study's archive directory. It returns false when there is no row, the
    * row has no ARCHDIR, or the directory cannot be made, and true otherwise.
    */
   public static boolean createOrUpdateInsertSQLFile(String study, boolean overwrite) throws SQLException, ArchiveException
   {
		StringBuilder values=new StringBuilder(256);
	   String fields = "";
	   String archDir = "";
	   String resultS = "";

	   String query = "select * from " +IMEnvBase.getEnv("ARCHIVETBL") + " where STYIUID=?";

	   try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(query) )
	   {
		   sps.setStringArg(1, study);
         try (ResultSet result = sps.executeQuery() )
         {
            ResultSetMetaData rsmd = result.getMetaData();
            int numberOfColumns = rsmd.getColumnCount();
            
            if(result.next())
            {   
               for (int i = 1; i <= numberOfColumns; i++) 
               {
                  // Auto-increment columns are left out, so replaying the statement lets the table
                  // assign that value again.
                  if (rsmd.isAutoIncrement(i))
                     continue;
                     
                  fields+=","+rsmd.getColumnName(i);
                  if(rsmd.getColumnType(i)==java.sql.Types.CHAR)
                  {
                     resultS = result.getString(i);
                     if(result.wasNull())
                        values.append(", NULL");
                     else
                     {
                        // CHAR values are quoted after Helper.sqlEncode, and the ARCHDIR value is
                        // kept to build the target path; INTEGER values go in unquoted, TIMESTAMP
                        // values as quoted strings.
                        values.append(",'").append(Helper.sqlEncode(resultS)).append("'");
                        if("ARCHDIR".equals(rsmd.getColumnName(i)))
                           archDir = resultS;
                     }
                  }
                  else if(rsmd.getColumnType(i)==java.sql.Types.INTEGER)
                  {
                     int resultI = result.getInt(i);
                     if(result.wasNull())
                        values.append(", NULL");
                     else
                        values.append(",").append(resultI);
                  }
                  else if(rsmd.getColumnType(i) == java.sql.Types.TIMESTAMP)
                  {
                     resultS = result.getString(i);
                     if(result.wasNull())
                        values.append(", NULL");
                     else
                     values.append(",'").append(Helper.sqlEncode(resultS)).append("'");
                  }
                  else
                  {  
                     // Any other column type aborts the method, so the table may only hold CHAR,
                     // INTEGER and TIMESTAMP columns.
                     throw new ArchiveException("Unhandled column type: " + rsmd.getColumnType(i));
                  }
               }
            }
         }
	   }
	   // archDir is still empty when no row was found or ARCHDIR was NULL, so nothing is written.
	   if("".equals(archDir)) //no archdir no insert.sql
		   return false;

	   String insertQuery = "replace into "+IMEnvBase.getEnv("ARCHIVETBL")+" ("+fields.substring(1)+") VALUES ("+values.substring(1)+")";

	   String path = IMEnvBase.getEnv("ARCHIVE_DIR")+ "/" +archDir + "/" + study+"/.info";

	   // Everything thrown from here on is swallowed, so once the directory check passes the
	   // method returns true even if insert.sql could not be written.
	   try
	   {
		   File directory = new File(path);
		   if(!checkAndCreateDirectory(directory)) return false;

		   // The test below reduces to writing when the file is absent or overwrite is set; the
		   // text goes to insert.sql_temp in ISO-8859-1 and is then renamed, so a reader never
		   // sees a half-written insert.sql.
		   File newFile = new File(path+"/insert.sql");
		   // write it if it does not exist, overwrite an existing one only on request

		   if((newFile.exists() && overwrite) ||  !newFile.exists()  )
		   {
		   		File tempFile = new File(path+"/insert.sql_temp");
                try (FileOutputStream out = new FileOutputStream(tempFile))
                {
                   out.write(insertQuery.getBytes("ISO-8859-1")); 
                }
				Helper.renameToNotThrowsException(tempFile, newFile);
		   }

	   }
	   catch (Throwable e)
	   {

	   }
	   return true;
   }
   
   /**
     * Execute rules on study and birthdate to find archive directory. 
     */
    private static String applyRules(String studyDate, String birthDate)
    {
       // Derives the expiry directory by taking the later of birth date plus Age years and study
       // date plus KeepYears years. With the defaults, birth 19500315 gives 19680315 and study
       // 20200101 gives 20270101; the larger, 20270101, becomes "202701/1", the first six digits
       // and then the eighth. A null or malformed study date is replaced by today, and a malformed
       // birth date is ignored, so only the study rule applies.
       String sDate = studyDate == null ? "" : studyDate.trim();
       String bDate = birthDate == null ? "" : birthDate.trim();

       // check the studydate
       if((sDate.length() != 8) || !Helper.containsOnly(sDate, "0..9"))
       { 
          // the studydate is not valid,
          // use the current date instead
          String ts= Helper.getTimeDate();
          // Builds yyyymmdd from characters 0-3, 5-6 and 8-9 of the current timestamp string.
          sDate = ts.substring(0, 4) + ts.substring(5, 7) + ts.substring(8, 10);
       }
   
       // check the birth date
       // allow invalid birthdates
       if((bDate.length() != 8) || !Helper.containsOnly(bDate, "0..9"))
       { 
          // the birth date is not valid, ignore it
          bDate = null;
       }
        
       // read configuration (last-chance)
       checkCfg();
      
       // expiry by patient age, only if the birth date is known
       int nExpireAge = (bDate == null) ? 0 : Integer.parseInt(bDate) + ms_cfgRulesAgeYears;
        
       // minimum retention counted from the study date
       int nExpireKeep = Integer.parseInt(sDate) + ms_cfgRulesKeepYears;
        
       // choose the larger of both
       String nExpires = String.valueOf((nExpireAge > nExpireKeep) ? nExpireAge : nExpireKeep);

       // compute the directory, decide and return directly
       return nExpires.substring(0, 6) + "/" + nExpires.substring(7, 8);
    }

   /**
    * checks database for any information about the study in question
    * and creates the missing record
    * @param session User session
    * @return archive location of the current study
    */
   private synchronized String addStudy(Session session) throws ArchiveException, SQLException, IOException, InterruptedException
   {

      // Synchronized on this instance only, so it does not serialize different Archive objects;
      // the per-study lock in put covers that.
      String expireDir = null;
      boolean bExisting = false;
      SingleFileDataExtractor dataExtr=null;
      // Loads the column list that replaceFromWorklist, insertStudyFromFile and
      // updateStudyFromFile iterate over.
      readArchiveTags();

      try (SmartPreparedStatement sps = 
           EPDBConnector.getCachedSps("select ARCHDIR from " + IMEnvBase.getEnv("ARCHIVETBL") + " where STYIUID=?"))
      {
         sps.setStringArg(1, m_study);
      
         try (ResultSet rs = sps.executeQuery())
         {
            // does this study already exists?
            // read existing archive directory 
            if(rs.next())
            { 
               // An existing row keeps its directory; applyRules runs only for studies without
               // one.
               expireDir = rs.getString("ARCHDIR"); 
               bExisting = true;
            }
         }
      }

      
      // acquire anamnesis data for study and the number of objects for long term archives
   	  String pbDate=null;
   	  String studyDateTime=null;
   	  String paid = null;
      String accno = null;
      String descr = null;
      // -1 stays only if neither branch below sets it; a NULL NUMOFOBJ in the study table reads as
      // 0 through getInt.
      int numObjs = -1;
      
      try (SmartPreparedStatement sps = 
           EPDBConnector.getCachedSps("select * from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?"))
      {
         sps.setStringArg(1, m_study);

         try (ResultSet rsStudy = sps.executeQuery())
         {
            // make sure the log entry fields are set
            m_logEntry.setField(OperLogEntry.FIELD.STUDY, m_study);
            m_logEntry.setField(OperLogEntry.FIELD.FNAME, m_file);
            
            if(rsStudy.next())
            {
               studyDateTime = rsStudy.getString("STYDATETIME");
               pbDate= rsStudy.getString("PBDATE");
               m_logEntry.setField(OperLogEntry.FIELD.PNAME, rsStudy.getString("PNAME"));
               m_logEntry.setField(OperLogEntry.FIELD.MODALITY, rsStudy.getString("MODALITY"));
               paid = rsStudy.getString("PID");
               accno = rsStudy.getString("ACCNO");
               descr = rsStudy.getString("STYDESCR");
               numObjs = rsStudy.getInt("NUMOFOBJ");
            }
            else
            {
					// Without a study-table row the values come from the file to be archived, so
					// m_preparedFile must already be set.
					dataExtr=getDataExtractor(m_preparedFile);
					studyDateTime  = dataExtr.getValueForDbName("THEDATETIME", false);
					pbDate = dataExtr.getValueForDbName("PBDATE", false);
					m_logEntry.setField(OperLogEntry.FIELD.PNAME, dataExtr.getValueForDbName("PNAME", false));
					m_logEntry.setField(OperLogEntry.FIELD.MODALITY, dataExtr.getValueForDbName("MODALITY", false));

					paid = dataExtr.getValueForDbName("PID", false);
					accno = dataExtr.getValueForDbName("ACCNO", false);
					descr = dataExtr.getValueForDbName("STYDESCR", false);

					try
					{
						// Throwing here jumps straight to the catch below, which sets the count to
						// 1 when the study has no archive directory yet.
						if(expireDir == null) throw new Throwable(); // give up
						String[] files = Helper.getDirectoryContentAsStringArray(ARCHIVE_DIR + "/" + expireDir + "/" + m_study);
						String fname = new File(m_preparedFile).getName();
						// Counts this file plus every other non-hidden entry already in the
						// study's archive directory; e.g. a directory with the same file, '.info'
						// and two others gives 3.
						numObjs = 1;
						if(files != null)
						{
							for(int i=0; i < files.length; i++)
								if(!files[i].equals(fname) && !files[i].startsWith("."))
									++numObjs;
						}
					}
					catch (Throwable th)
					{
						numObjs = 1;
					}

		            IMEnv.debugLog("parseDicomFile:: studyDate: " + studyDateTime + " accno " + accno + " descr: " + descr + " pbDate: " + pbDate + " #objs: " + numObjs);
		         }
		      }
		   }
	   
	   m_logEntry.setField(OperLogEntry.FIELD.PID, paid);
      m_logEntry.setField(OperLogEntry.FIELD.ACCNO, accno);
      m_logEntry.setField(OperLogEntry.FIELD.STUDYDESCR, descr);
		
		final TimeStamp tsStudyDate = new TimeStamp(studyDateTime);
		m_logEntry.setField(OperLogEntry.FIELD.STUDYDATE, tsStudyDate.getDA_TM());

      // if study is not existing, create the name of the study directory
      // and write it to the database
      if(!bExisting)
      {
         // A null mount point, the state before the first configuration reload, gives a bare rules
         // path; otherwise it is prefixed, e.g. "m1/202701/1".
         if(ms_cfgMountPoint == null)
            expireDir = applyRules(tsStudyDate.getDA(), pbDate);
         else
            expireDir = ms_cfgMountPoint + "/" + applyRules(tsStudyDate.getDA(), pbDate);
      }

      // Only possible for an existing archive row whose ARCHDIR is NULL.
      if(expireDir == null) 
      {
         throw new ArchiveException("Expire dir is null for study "+m_study);
      }
      
      m_logEntry.setField(OperLogEntry.FIELD.MESSAGE, expireDir);
      
      // update the database, replace the anamnesis entry 
      int archiveStatus=getArchiveStatus(expireDir);
      
	   // take the data from the study table if present, otherwise from the file
	   if(0 == replaceFromWorklist(expireDir, archiveStatus))
	   {
		   // Worklist data is preferred: the file is parsed only when the study table had no row,
		   // and an insert that hit a duplicate key is turned into an update.
		   if(dataExtr == null)
			  dataExtr=getDataExtractor(m_preparedFile);
			  
		   if(0 == insertStudyFromFile(dataExtr, expireDir, archiveStatus, numObjs))
		   {
			   updateStudyFromFile(dataExtr, expireDir, archiveStatus, numObjs);
		   }
			   
	   }
      
      // Regenerated with overwrite so insert.sql always reflects the row just written.
      if(!createOrUpdateInsertSQLFile(m_study,true))
      {
         throw new ArchiveException("An error occurred while trying to create insert.sql file");
      }
      
      // The study-level entry is logged only when the study is new to the archive; the
      // object-level entry is logged later by the put methods.
      if(!bExisting)
          m_logEntry.log(session, OPER_LOGGER, 6);

      
      return expireDir;
   }
   
   //-----------------------------------
   // the object to be archived
   String m_study;
   /**
    * Name of the object inside m_studyDirectory, also used as its file name in the archive and
    * NoArchive directories.
    */
   String m_file;
   /**
    * When not null, a successful put starts a commitment sender task for this host.
    */
   String m_host;
 
   // the directory of the study in the dicom repository
   String m_studyDirectory;
   // the name of a file, that contains the compressed copy of m_file temporarily
   String m_compressedFile;
   //the name of a file, which contains the hard edited information
   String m_hardeditedFile;
   // the name of the file, that will be stored in the archive
   String m_preparedFile;
   
   //scripting context
   IMScriptContext m_context;
   
   //file content, which will be filled during parseDicomFile
   DicomFile m_fileContent;
   
   //operation log entry
   OperLogEntry m_logEntry;
   
   //observation information about the study to be put
   ObsInfo m_obsInfo;
   
   //the user session of the operation
   Session m_session;

   //-----------------------------------
   /**
    * creates the archive directory and writes the file into it
    * @param session user session
    * @return true if put operation was successful
    */
   public boolean putFileToArchive(Session session) throws ArchiveException, SQLException, IOException, InterruptedException
   {
      // Copies the prepared file into ARCHIVE_DIR/<expiry dir>/<study>, creating the archive row
      // and directories as needed; returns false only when a directory cannot be created, and
      // throws on other failures.
      if((null == m_file) || (null == m_study) || (null == ARCHIVE_DIR))
         throw new ArchiveException("missing parameter or environment: " + m_file + " " + m_study + " " + ARCHIVE_DIR);
      
      // read configuration
      checkCfg();

      // assure that archive mount point is available
      File arD = new File( ARCHIVE_DIR + "/" + ms_cfgMountPoint);
      // ARCHIVE_DIR plus the configured mount point must already exist; a missing mount aborts
      // before any database write.
      if(!arD.exists() || !arD.isDirectory())
      {
         throw new ArchiveException("Archive is not mounted or went wrong!");
      }

      String subdirName = addStudy(session);

      // now, the directory and all information for the study exists in EPDB
      // create the subdirectory (archive + expire(sub)dir + study dir)
      // only if needed

      // create expire dir
      File dirExpire = new File(ARCHIVE_DIR + "/" + subdirName);
      // addStudy has already written the database row, so a false return here leaves that row
      // without directories.
      if(!checkAndCreateDirectory(dirExpire))
      {
         return false;
      }

      // create study dir
      File dirStudy = new File(dirExpire, m_study);

      // move the NoArchive content if the study dir does not exist yet
      synchronized(MONITOR)
      {
    	   // The check and the move run under one global monitor, so of two instances in this JVM
    	   // that both see no study directory, only the first moves the NoArchive files;
    	   // checkNoArchive also creates the directory.
    	   if(!dirStudy.exists())
    	   {
    	      checkNoArchive();
    	   }
      }

	   if(!checkAndCreateDirectory(dirStudy))
	   {
	   	return false;
	   }

      // finally, copy the file to its place
      long nFileSize = copyFile(m_preparedFile, dirStudy, m_file);
      
      // Switches the shared log entry from study to object level before the second entry is
      // written.
      m_logEntry.setLevel(OperLogEntry.LEVEL.OBJECT);
      m_logEntry.setField(OperLogEntry.FIELD.SIZE, "" + nFileSize);
      m_logEntry.log(session, OPER_LOGGER, 6);
      
      return true;
   }
   
   /**
    * writes the file into non archive directory
    * @param session user session
    * @return true if put operation was successful
    */
   public boolean putFileToNoArchive(Session session)
   {
      // Stores the object in ms_cfgNoArchive/<study> instead of the archive; every failure,
      // including a missing temp directory setting, ends in false without a stack trace.
      try
      {
         if((null == m_file) || (null == m_study) || (null == ARCHIVE_DIR))
            throw new ArchiveException("missing parameter or environment: " + m_file + " " + m_study + " " + ARCHIVE_DIR);
      
         // read configuration
         checkCfg();


         File narD = new File(ms_cfgNoArchive);
         // create study dir

         File dirStudy = new File(narD,m_study);

         if(!dirStudy.exists())
         {
            dirStudy.mkdirs();
         }

         // Covers both a failed mkdirs and an existing plain file with the study's name.
         if(!dirStudy.exists() || !dirStudy.isDirectory())
         {
            throw new ArchiveException("NoArchive is messed up!");
         }


         // copy the file to this place
         long nFileSize = copyFile(m_preparedFile, dirStudy, m_file);

         m_logEntry.setLevel(OperLogEntry.LEVEL.OBJECT);
         m_logEntry.setField(OperLogEntry.FIELD.SIZE, "" + nFileSize);
         m_logEntry.setField(OperLogEntry.FIELD.MESSAGE, ms_cfgNoArchive);
         m_logEntry.log(session, OPER_LOGGER, 6);
      }
      catch(ArchiveException ae)
      {
          return false;
      }
      catch(Throwable th) // don't show any stack trace
      {
          return false;
      }
      return true;
   }
     
		
   
   /**
    * copy all files of the NoArchive directory to the archive area
    * @return true if successful
    */
   boolean checkNoArchive() throws SQLException, ArchiveException, IOException
   {
		// read configuration
		checkCfg();

		// Moves the study's files from the NoArchive directory into its archive directory. It
		// returns true when there is nothing to move or no ARCHDIR is recorded yet, so the files
		// stay where they are until a later call.
		Path narD = Paths.get(ms_cfgNoArchive + "/" + m_study);

		// nothing to move
		if(!Files.exists(narD) || !Files.isDirectory(narD))
			 return true;

		readArchiveTags();
		
		String expireDir = getArchDir();

		if ( (expireDir == null) || (expireDir.length() == 0) )
		{
			 // everything ok, but no archive dir found
			 return true;
		}
		File dirExpire = new File(ARCHIVE_DIR + "/" + expireDir);
			if(!checkAndCreateDirectory(dirExpire))
		{
			return false;
		}

		File dirStudy = new File(dirExpire, m_study);
			if(!checkAndCreateDirectory(dirStudy))
		{
			return false;
		}

		//move the regular files into the study dir of the archive
		String strSrcFile;
		// An unreadable directory is passed on as null, and the stream is only walked when Helper
		// returns one.
		if(!Files.isReadable(narD)) narD=null;
		try(DirectoryStream<Path> ds = Helper.getDirectoryStream(narD, null))
		{
			if(ds != null)
			{
				for(Path path:ds)
				{
					if(!Files.isRegularFile(path)) continue;
					strSrcFile=path.toAbsolutePath().toString();
					Path destFileNamePath=path.getFileName();
					if(destFileNamePath==null)
					{
						continue;
					}
					// Each regular file is copied through copyFile's temp-and-rename step and
					// deleted only after that copy succeeded, so a failed copy leaves the source
					// in place.
					copyFile(strSrcFile, dirStudy, destFileNamePath.toString());
					Files.deleteIfExists(path);
				}
			}
		}
		// Removes the now empty directory; Files.deleteIfExists throws DirectoryNotEmptyException
		// if subdirectories or undeleted entries remain.
		Files.deleteIfExists(narD);
		return true;
	}

	/**
	 * Returns the recorded ARCHDIR, or null when the study has no archive row; the column itself
	 * may also be null.
	 */
	private String getArchDir() throws SQLException
	{
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps("select ARCHDIR from " + IMEnvBase.getEnv("ARCHIVETBL") + " where STYIUID=?"))
		{
			sps.setStringArg(1, m_study);
			try(ResultSet rsArchive = sps.executeQuery())
			{
				if(rsArchive.next())
					return rsArchive.getString("ARCHDIR");
			}
		}
		return null;
	}

   /**
    * Recounts the study's non-obsolete regular files in its archive directory and stores that
    * number in NUMOFOBJ; it needs m_obsInfo, which put sets.
    */
   void updateNumObjsField() throws SQLException
   {
      //count the non obsolete objects of the study in the archive
      String styiuid = m_study;
      
		String expireDir = getArchDir();

		if(expireDir == null)
      	return;

      String archDir = IMEnvBase.getEnv("ARCHIVE_DIR")+ "/" +expireDir + "/" + styiuid; 
      
	   int numObjs = 0;

		try(DirectoryStream<Path> ds =Helper.getDirectoryStream(archDir))
		{
			if(ds != null)
			{
				for(Path path:ds)
				{
					if(path==null) continue;
					Path fileNamePath = path.getFileName();
					// A file counts as obsolete unless ObsInfo says otherwise, so a name whose
					// check throws is not counted.
					boolean isFileObsolete=true;
					if(fileNamePath!=null)
					{
						try
						{
							isFileObsolete=m_obsInfo.isFileObsolete(fileNamePath.toString());
						}
						catch(Exception ignored) { }
					}
					// Directories such as .info are not counted because only regular files
					// qualify.
					if(Files.isRegularFile(path) && !isFileObsolete)
					{
						++numObjs;
					}
				}
			}
		}
		catch(IOException ignored) { }

      // update the database, put the amount of files resident in the archive area
      String updQ = "update " + IMEnvBase.getEnv("ARCHIVETBL") + " set NUMOFOBJ=? where STYIUID=?";

		// Runs even when listing failed with an IOException, so an unreadable directory writes a
		// count of 0 or a partial count.
		try(SmartPreparedStatement sps = EPDBConnector.getCachedSps(updQ))
		{
			sps.setIntArg(1, numObjs);
			sps.setStringArg(2, styiuid);
			sps.executeUpdate();
		}
   }
   
   boolean is2BArchived() throws SQLException, IMException
   {
	   return true;
   }
   //-----------------------------------
   /**
    * constructor, provides measurement data
    * @param context scripting context, used to create child tasks
    * @param study study identifier
    * @param file file name to be processed
    * @param host requesting host
    * @param session user session
    */
   public Archive(IMScriptContext context, String study, String file, String host, Session session)
   {
      m_study = study;
      m_file = file;
      m_host = host;

      try
      {
     	   // Resolves where the study lives in the DICOM repository; on a multiple-mount error
     	   // m_studyDirectory stays null and put returns 1.
     	   m_studyDirectory = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
      }
      catch (IMMultipleMountException e)
      {
	   	Helper.defaultCatch(e);
      }
      
      m_compressedFile = null;
      m_hardeditedFile = null;
      // Reloads the shared static configuration for every new instance, replacing what checkCfg or
      // another instance loaded.
      ms_archiveConfig = IMEnv.getConfigProperties(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg");
      m_fileContent = null;
      // A null context gets a fresh one, so the child-task calls in put and
      // startApplyChangesToDirectory always have a context.
      m_context = context == null ? new IMScriptContext() : context;
      m_logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, "put_to_archive");
      m_obsInfo = null;
      m_session=session;
   }
   
   /**
    * Returns true when no compression is needed or it succeeded, and false on any failure. Only on
    * success does m_compressedFile name the verified temp copy; put ignores the result and
    * archives the original when m_compressedFile is null.
    */
   boolean compressFile() throws IOException, InterruptedException
   {
      String compressionMode = ms_archiveConfig.getProperty("CompressionMode", "none").toLowerCase();
      // if configured to no compression, return quick
      if("none".equals(compressionMode)) return true;
   
      if(!parseDicomFile())
      {
         return false;
      }
      
      // Per the check below, an object without this element holds no image and is archived
      // uncompressed.
      if(null == m_fileContent.getValueForTag("7fe0,0010"))
      {
         // does not contain image objects
         return true;
      }

      // The counter suffix keeps temp names of the same study and file apart.
      String tempFileName = IMEnvBase.getEnv("TMP") + "/arch_" + m_study + "_" + m_file + "_" + Helper.getCounter();
      
      // compress file
      Vector<String> cmd = new Vector<String>();
      // The command is: convert, a mode flag, an override-rule flag, an optional gain-rate pair,
      // the repository source file and the temp target; both lossless JPEG modes map to the same
      // flag.
      cmd.add(IMEnvBase.getEnv("UTILS_HOME") + "/bin/convert");
      // the compression mode
      if("jpeglossless".equals(compressionMode) || "jpeglosslesssv1".equals(compressionMode))
      {
        cmd.add("+tj");
      }
      else if("jpeg2000lossless".equals(compressionMode))
      {
        cmd.add("+tl");
      }
      else if("jpeg2000lossy".equals(compressionMode))
      {
        cmd.add("+ty");
      }
      else
      {
         Helper.ERRORLOG("ArchivePut", "Unrecognized compression mode is set: " + compressionMode);
         return false;
      }
      
      // Any profile other than "always" or "archive", including the default "uncompressed",
      // selects the last flag.
      String compressionProfile = ms_archiveConfig.getProperty("CompressionOverrideRules", "uncompressed").toLowerCase();
      if("always".equals(compressionProfile))
      {
      	cmd.add("+rd");
      }
      else if("archive".equals(compressionProfile))
      {
      	cmd.add("+ra");
      }
      else
      {
      	cmd.add("+ru");
      }
      
      int gainRate=0;
      try
      {
		  // A missing or non-numeric CompressionGainRate leaves 0, and then no gain-rate arguments
		  // are passed.
		  gainRate=Integer.parseInt(ms_archiveConfig.getProperty("CompressionGainRate"));
      }
      catch(Throwable ignored){}
      if(gainRate!=0)
      {
		   cmd.add("+gr");
		   cmd.add(Integer.toString(gainRate));
      }

      
      cmd.add(m_studyDirectory+"/"+m_file);
      cmd.add(tempFileName);
      
      RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[0]),null);
      
      if(res.getExitCode() != 0)
      {
         Helper.ERRORLOG("ArchivePut", "Compression failed: " + cmd.toString());
         File tempFile = new File(tempFileName);
         if(tempFile.exists())
            tempFile.delete();
         return false;
      }
      
      //use objdiff to compare the compressed file to the original one
      cmd.clear();
      // A non-zero exit from objdiff rejects the compressed copy, which is deleted, so only a copy
      // that objdiff accepts is archived.
      cmd.add(IMEnvBase.getEnv("UTILS_HOME") + "/bin/objdiff");
      cmd.add(this.m_studyDirectory+"/"+this.m_file);
      cmd.add(tempFileName);
      
      res = Helper.runCommandEx(cmd.toArray(new String[0]),null);
      if(res.getExitCode() != 0)
      {
         File tempFile = new File(tempFileName);
         if(tempFile.exists())
            tempFile.delete();
         return false;
      }
      
      m_compressedFile = tempFileName;
      return true;
   }
   
   /**
    * Called from put's finally block; deletes the compressed and hard-edited temp copies if they
    * were created.
    */
   void removeTempFiles()
   {
      if(m_compressedFile != null)
      {
         File compFile = new File(m_compressedFile);
         if(compFile.exists())
            compFile.delete();
      }
      
      if(m_hardeditedFile != null)
      {
         File editedFile = new File(m_hardeditedFile);
         if(editedFile.exists())
            editedFile.delete();
      }
   }

   /**
    * Returns the first item of the sequence stored at element (0xF215,0x1062) of the dataset, or
    * null when the dataset is null or that element is missing or not a sequence.
    */
   DicomItem getEditSequenceItem(DicomItem dataset)
   {
      if(dataset==null) return null;
      DicomElement delem=dataset.getElement(0xF215, 0x1062);
      if((delem != null) && (delem instanceof DicomSequence)) 
      {
         DicomSequence  dseq=(DicomSequence)delem;
         return (DicomItem)dseq.getItems().firstElement();
      }
      return null;
   }

   /**
    * Decides whether the edit sequence of this PbR differs from the copy already in the archive.
    * It returns false when the new PbR has no or an empty edit item, and true when the archived
    * copy is missing, cannot be parsed or has no edit item.
    */
   boolean isEditSequenceModified(String archivePbRName) throws IOException, InterruptedException
   {
   	  if(!parseDicomFile()) return false;
      DicomItem ds1 = getEditSequenceItem(m_fileContent.getDicomParser().getDataset());
      if((ds1 == null) || ds1.isEmpty()) return false;
      
      DicomItem ds2 = null;
      DicomParser dParser;
      if(archivePbRName != null && new File(archivePbRName).exists())
      {
         try
         {
            dParser = DicomCache.getDicomDump(archivePbRName);
            ds2= getEditSequenceItem(dParser.getDataset());
         }
         catch(Exception e)
         {
            Helper.ERRORLOG("ArchivePut", Helper.throwable2String(e));
         }
      }
      
      if(ds2==null) return true;
      
		Iterator<DicomElement> i1 = ds1.iterator();
		Iterator<DicomElement> i2 = ds2.iterator();
      DicomElement de1;
      DicomElement de2;
		// The elements are compared in order, first as elements and then by value, with two null
		// values counting as equal. Example: a new item with three elements against an archived
		// one with two gives true once the third element finds i2 exhausted.
		while(i1.hasNext())
		{
			if(i2.hasNext())
			{
		   	de1 = i1.next();
				de2 = i2.next();
				if(!de1.equals(de2))
					   return true;
					  
		   	String v1 = de1.getValue();
		   	String v2 = de2.getValue();
				if(v1 == null)
		   	{
					   if(v2==null) continue;
					   return true;
		   	}
		   	if(!v1.equals(v2))
					  return true;
			}
			else return true;
		}
		// The archived item has extra elements, which also counts as a change.
		if(i2.hasNext())
			return true;
		return false;
   }

   /**
    * Applies the changes of a PbR file to an object file without an output file, so no -t argument
    * is passed to the tool.
    */
   public static boolean applyChangesToFile(String objectFile, String pbrFile)
   {
      return applyChangesToFile(objectFile, pbrFile, null);
   }
   
   /**
    * Runs the external applyChanges tool for one object; -t is added only with an output file, and
    * success means exit code 0.
    */
   static boolean applyChangesToFile(String objectFile, String pbrFile, String outputFile)
   {
      Vector<String> cmd = new Vector<String>();
      cmd.add(IMEnvBase.getEnv("UTILS_HOME") + "/bin/applyChanges");
      cmd.add("-p");
      cmd.add(pbrFile);
      cmd.add("-o");
      cmd.add(objectFile);
      if(outputFile != null)
      {
         cmd.add("-t");
         cmd.add(outputFile);
      }

      return Helper.runCommandEx(cmd.toArray(new String[0]),null).getExitCode() == 0;
   }
   
   /**
    * Runs applyChanges on every object in a directory synchronously and reports success as exit
    * code 0.
    */
   public static boolean applyChangesToDirectory(String directory, String pbrFile)
   {
      Vector<String> cmd = new Vector<String>();
      cmd.add(IMEnvBase.getEnv("UTILS_HOME") + "/bin/applyChanges");
      cmd.add("-p");
      cmd.add(pbrFile);
      cmd.add("-d");
      cmd.add(directory);
      return Helper.runCommandEx(cmd.toArray(new String[0]),null).getExitCode() == 0;
   }

	/**
	 * Schedules the directory-wide change run as an APPLY_CHANGES child task instead of running it
	 * inline; study, directory and PbR path are quoted in the command line.
	 */
	void startApplyChangesToDirectory(String directory, String pbrFile)
	{
		StringBuffer cmd=new StringBuffer(256);

		cmd.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("ARCHIVE_HOME")) + ".ApplyChanges");
		cmd.append(" -s ").append("\"").append(m_study).append("\"");
		cmd.append(" -d ").append("\"").append(directory).append("\"");
		cmd.append(" -p ").append("\"").append(pbrFile).append("\"");

		m_context.createChildTask("APPLY_CHANGES", cmd.toString(), TaskType.JavaClass);
	}
	
   //-----------------------------------
   // process file
   //-----------------------------------
   /**
    * Stores an object into the archive area and (optionally) starts a commitment sender task
    * 
    * @return code 0: object was stored successfully or does not have to be archived
    *          positive number: object was not stored, try again later
    *          negative number: object was not found in the dicom repository
    */
   public int put(Session session)
   {
      // exists file in the repository
      if(m_studyDirectory == null)
      {
         // A study without a repository location returns 1, the retry code, whereas a missing
         // object file returns -1.
         Helper.ERRORLOG("ArchivePut", "Study was not found in dicom repository: " + m_study);
         return 1;
      }
      File objFile = new File(m_studyDirectory + "/" + m_file);
      if(!objFile.exists())
      {
         Helper.ERRORLOG("ArchivePut", "Object was not found in dicom repository: " + objFile.getPath());
         return -1;
      }
      
      // lock the study against concurrent puts
      if(!PUT_LOCKS.lock(m_study, 5))
      {
         Helper.DEBUG("ArchivePut", m_study + " could not be locked");
			// its a modification operation, prefer NAK
         return 1;
      }
      
		// Everything after a successful lock runs inside this try, so its finally block releases
		// the lock and temp files on every return path.
		try
		{
			DotcomDevice selfDevice = DotcomConfig.selfDevice();
			
			// check if the study was retrieved previously
			StoreState storestate = new StoreState(m_study);
			
			// A study counts as prior when it was marked Retrieved or has an archive device. A
			// prior study is archived here only when that device is this device, or is "@TOP"
			// without a parent that does more than hold the database. A retrieved study with no
			// device compares this device's ID against null and is skipped with 0.
			storestate.load();
			boolean isRetrieved = "yes".equals(storestate.getAttribute("Retrieved"));
			String archiveDevice = storestate.getArchiveDevice();
			
			//StoreState.Retrieved is true or ArchivDevice is not null => prior study
			if(isRetrieved || archiveDevice != null) 
			{
				if("@TOP".equals(archiveDevice))
				{
					// @TOP is skipped only with a parent that is not database-only; otherwise this
					// device archives it.
					if(null != selfDevice.getParent() && !DotcomConfig.isParentDbOnly())
					{
						Helper.DEBUG("ArchivePut", m_study+" is a retrieved (prior) study (archive device is @TOP and has a non dbonly parent: "+selfDevice.getParent());
						return 0;
					}
				}
				else
				if(!selfDevice.getId().equals(archiveDevice))
				{
					Helper.DEBUG("ArchivePut", m_study+" is a retrieved (prior) study (archive device is "+archiveDevice+")");
					return 0;
				}
			}

			// Files named "PbR." count as PbR objects; such objects of an order study, or with a
			// MAINST starting with "-", are reported done with 0 and never archived.
			boolean isPbR=m_file.startsWith("PbR.");
			if(isPbR)//do not archive a study appearing only as order
			{
				if(StudyToolbox.isOrder(m_study))
				{
					Helper.INFOLOG("ArchivePut:: "+m_study+" is an order");
					return 0;
				}
			}

			if(isPbR)
			{
				if(!parseDicomFile())
				{
					Helper.ERRORLOG("archive.Put", "PbR file could not be parsed: " + objFile.getPath());
					return 1;
				}
				
				if(m_fileContent.getValueForDbName("MAINST").startsWith("-")) //MAINST=-..
				{
					Helper.INFOLOG("archive.Put:: "+objFile.getPath()+" is an order");
					return 0;
				}
			}

			String archDir;
			archDir = getArchDir();

	   	Properties archiveConfig=IMEnv.getConfigProperties(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg");
			// Without an archive row the object will go to a new directory, so the full-mount stop
			// flag for the configured mount point is checked first; ObsInfo then reads the temp
			// directory path instead of an archive one.
			if(archDir == null)
			{
				String mountPoint = archiveConfig.getProperty("MountPoint", "");
				File stopFlag = new File(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive." + mountPoint + ".StopArchive");
				if(stopFlag.exists())
				{
					Helper.ERRORLOG("ArchivePut", "Object can not be archived because mount point (" + mountPoint + ") is full");
					return 1;
				}
				archDir = IMEnvBase.getEnv("ARCHIVE_TEMPDIR") + "/" + m_study;
			}
			else
				archDir = IMEnvBase.getEnv("ARCHIVE_DIR") + "/" + archDir + "/" + m_study;
			
			// ObsInfo is built on the study's current archive or temp directory and is used for
			// the obsolete checks below, the ARCHST status and the object count.
			m_obsInfo = new ObsInfo(archDir);
			
			// compress the source file if configured
			compressFile();
			// The compressed copy is archived when there is one; otherwise the repository file
			// itself.
			m_preparedFile = m_compressedFile == null ? objFile.getPath() : m_compressedFile;
			
	   	// Hard edits are handled only when the PbR listing exists and the object being archived is
	   	// not obsolete.
	   	try(DirectoryStream<Path> ds = Helper.getDirectoryStream(archDir, "PbR.*"))
			{
				// hard edits are only handled for non obsolete objects
				if(ds != null && !m_obsInfo.isFileObsolete(m_file, m_preparedFile))
				{
					// For an image object, the first non-obsolete archived PbR with a non-empty
					// edit item is applied to the prepared file; the loop stops after that PbR
					// whether or not applying succeeded.
					if(!isPbR)
					{
						for(Path path:ds)
						{
							Path fileNamePath=path.getFileName();
							if(fileNamePath==null) continue;
							if(m_obsInfo.isFileObsolete(fileNamePath.toString())) continue;
							
							DicomItem editSeq = null;
				        	DicomParser dParser;
				         DicomFile pbrContent;      
				         try
				         {
				            dParser = DicomCache.getDicomDump(path.toString());
				            pbrContent=DicomFile.createDicomFile(dParser);
				            editSeq = getEditSequenceItem(pbrContent.getDicomParser().getDataset());
				         }
				         catch(Exception e)
				         {
				         	IMEnv.debugLog(Helper.throwable2String(e));
				         	continue;
				         }
					      if((editSeq == null) || editSeq.isEmpty()) 
					      	continue;
							
				         // With a compressed copy no output file is named, so the tool is run on
				         // that temp copy directly; otherwise the edited result goes to a new temp
				         // file, which becomes m_preparedFile when the tool succeeds.
				         m_hardeditedFile = m_compressedFile == null ? 
				            IMEnvBase.getEnv("TMP") + "/arch_" + m_study + "_" + m_file + "_" + Helper.getCounter() : null;
				         if(applyChangesToFile(m_preparedFile, path.toAbsolutePath().toString(), m_hardeditedFile))
				         {
				         	if(m_hardeditedFile != null)
				         		m_preparedFile = m_hardeditedFile;
				         }
				         break;
		         	}
					}
					else
					{
				      Helper.DEBUG("ArchivePut", "Archiving PbR " + m_preparedFile);
				      // For a PbR, a changed edit sequence leads to a child task that applies it
				      // to the whole archive directory, unless ForceDICOMConformance is exactly
				      // "false".
				      boolean shouldApply = isEditSequenceModified(archDir + "/" + m_file);
				      if(shouldApply)
				      {
					   if(!"false".equals(ms_archiveConfig.getProperty("ForceDICOMConformance", "true")))
					   {
					   			startApplyChangesToDirectory(archDir, archDir + "/" + m_file);
					   }
				      }
					}
				}
			}
         
			boolean toBeArchived=false;
			try
			{
				toBeArchived=is2BArchived();
			}
			catch(IMException e)
			{
			}
			
			// After a successful store, leftover NoArchive files are moved and the archived object
			// count is refreshed.
			boolean isSuccessful=toBeArchived? putFileToArchive(session):putFileToNoArchive(session);	
			if(isSuccessful)
			{
				checkNoArchive();
				if(toBeArchived)
					updateNumObjsField(); //update the number of objects in the archive table
			}
			
			if(isSuccessful)
			{
				File fArchFile=null;
				if(toBeArchived)
				{
			  		// The directory is read again because addStudy may have created the row during
			  		// this put.
			  		archDir = getArchDir(); 
			  		if(archDir==null)
			  		{
                  Helper.ERRORLOG("ArchivePut", "Error checking " + m_study + "/" + m_file + " in the archive: Study not found in Archive table");
						return 1;
					}
			  		fArchFile=new File(IMEnvBase.getEnv("ARCHIVE_DIR") + "/" + archDir + "/" + m_study + "/" + m_file);
				}
				else fArchFile=new File(ms_cfgNoArchive + "/" + m_study + "/" + m_file);

		  		if(!fArchFile.exists())
		  		{
                  Helper.ERRORLOG("ArchivePut", "Error checking " + m_study + "/" + m_file + " in the archive: File not found in archive");
					return 1;
				}
				// The stored copy must equal the prepared file byte for byte; a missing or
				// different file returns 1 so the put is retried.
				if(!Helper.filesAreIdentical(fArchFile,new File(m_preparedFile)))
		  		{
                  Helper.ERRORLOG("ArchivePut", "Error checking " + m_study + "/" + m_file + " in the archive: " + fArchFile.getPath() + " and " + m_preparedFile + " are different");
					return 1;
				}
			
            // The commitment sender is started only after the stored copy checked out, and only
            // when a requesting host was given.
            if(m_host != null)
            {
               StringBuffer command = new StringBuffer(256);
               command.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))).append(".CommitmentSender");
               command.append(" -f -s ").append("\"").append(m_study).append("\"");
               command.append(" -o ").append("\"").append(m_file).append("\"");
               command.append(" -H ").append("\"").append(m_host).append("\"");
               m_context.createChildTask("COMMITMENT_SENDER", command.toString());
            }
            return 0; // success
			}
			else
			{
				return 1;
			}
		}
      catch (IMException e)
      {
			Helper.ERRORLOG("ArchivePut", "IMException caught: "+Helper.throwable2String(e));
         return 1;
      }
		catch (java.sql.SQLException e)
		{
         Helper.ERRORLOG("ArchivePut", "SQLException caught: "+Helper.throwable2String(e));
         return 1;
		}
		catch (java.io.IOException e)
      {
			// IOException and ArchiveException fall through to the final return 1 after the
			// finally block; only the IOException is logged.
			Helper.ERRORLOG("ArchivePut", "IOException caught: "+Helper.throwable2String(e));
      }
      catch (ArchiveException e)
      {
      }
      catch(InterruptedException e)
      {
			Helper.ERRORLOG("ArchivePut", "InterruptedException caught: "+Helper.throwable2String(e));
         return 1;
      }
		finally
		{
			// The lock is released before the temp files are removed, on every path once the lock
			// was taken.
			PUT_LOCKS.release(m_study);
			removeTempFiles();
		}
		// Reached only after an IOException or ArchiveException; every other path returns inside
		// the try.
		return 1;
	}
}
