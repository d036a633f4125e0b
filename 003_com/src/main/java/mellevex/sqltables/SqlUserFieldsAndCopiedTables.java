/*
 * Validates the custom field, table and index definitions given as three configuration texts and
 * inserts each accepted line into the database, either into the live tables or into
 * "Temp"-prefixed copies. validateAndRun works through fields first, then tables, then indices.
 * The tables step looks each colid up in the fields table the first step has just filled, so the
 * order matters. main prepares the configuration files, runs the validation against the live
 * tables, and then copies table and index metadata rows from the log tables to a set of named
 * views. Every rejected line ends in throwEx, which logs the problem and throws a
 * RuntimeException, so the first bad line stops the whole run.
 */
package mellevex.sqltables;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.OperLogEntry;
import mellevex.util.RunCommandResult;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlUserFieldsAndCopiedTables
{
  /**
   * Shared operator logger used only by throwEx; its facility comes from the LOG_OPER_FACILITY
   * environment value.
   */
  static Syslog operLogger = new Syslog("SqlUserFieldsAndCopiedTables", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));

  /**
   * Prepended to the environment table names when validateAndRun runs without a real database
   * change; for example, a FIELDSTBL value X becomes TempX.
   */
  public static final String TEMPTABLE_PREFIX = "Temp";
  

  /**
   * Passes a null cause, so the exception thrown is a plain RuntimeException with no wrapped
   * cause.
   */
  public static void throwEx(String source,String message)
  {
      throwEx(source,message,null);
  }

  /**
   * Never returns normally: it writes an operator log entry and an error log entry, then throws.
   * Code placed after a throwEx call in the same branch is therefore never reached. When a cause
   * is given, its text is appended to both log messages and it is wrapped in the RuntimeException.
   */
  public static void throwEx(String source,String message,Throwable cause)
  {
      OperLogEntry le = new OperLogEntry(OperLogEntry.LEVEL.ADMIN, "userfielderror");
      le.setField(OperLogEntry.FIELD.MESSAGE, message+(cause != null ? " cause:"+Helper.throwable2String(cause) :""));
      le.log(null, operLogger, 3);
      if (cause != null) {
          Helper.ERRORLOG(source,message+":"+Helper.throwable2String(cause));
          throw new RuntimeException(message,cause);
      } else {
          Helper.ERRORLOG(source,message);
          throw new RuntimeException(message);        
      }
  }

  /**
   * Copies the Dctables rows of tableFrom under the name tableTo, and copies the Dcfldndx index
   * rows with "_A" appended to each index name (index IDX1 becomes IDX1_A). If the first insert
   * fails, the second one is not run.
   */
  private static void createCopiedTables(String tableFrom, String tableTo)
  {
        String command =  "insert into Dctables (TABLENAME,COLID,AUTO_INC,ID_FIELD,OBSOLETES) ( select '" + tableTo + "', COLID, AUTO_INC, ID_FIELD, OBSOLETES"+ " from Dctables where TABLENAME='"+tableFrom+"')";
        String command2 =  "insert into Dcfldndx (TABLENAME,NAME,NDX,TYPE) ( select '" + tableTo + "', CONCAT( NAME, '_A'), NDX, TYPE from Dcfldndx where TABLENAME='"+tableFrom+"')";
        try
        {
          Statement st=IMEnv.getDB().createStatement();
          st.executeUpdate(command);
          st.executeUpdate(command2);
          st.close();
        } catch(SQLException e) {
            throwEx("createCopiedTables","EXCEPTION in SQL command: '"+ command + "'",e);
        }
  }
  
  /**
   * Copies the default only when the custom file is missing, so an existing custom file is never
   * overwritten. A missing default throws before any copy is attempted.
   */
  public static void copyDefault(String defaultName,String customName)
  {
      File customFile=new File(customName);
      if(!customFile.exists()) {
        File defaultFile=new File(defaultName);
        if(!defaultFile.exists()) {
          throwEx("SqlUserFields","Default file doesn't exist: "+defaultName);
        } 
            try {
                Helper.copy(defaultFile, customFile);
            } catch (IOException e) {
                throwEx("SqlUserFields","Couldn't copy from: "+defaultName+" to: "+customName);;
            } 
      }
  }

  /**
   * Rewrites dcfldndx.conf once: in each line that mentions a legacy date column, the quoted field
   * list is changed to use the DATETIME columns. The flag file is written whether or not anything
   * changed, so later calls return at once. An IOException ends the method without writing the
   * flag, so the next call tries the conversion again.
   */
  private static void checkAndConvertDateIndices()
  {
    File flagFile = new File( IMEnvBase.getEnv( "DATA" ) + "/update_flags/updateCustomDateTimeIndices" );
    if ( flagFile.exists() ) return;
    
    Hashtable<String,String> Date2TimeMap = new Hashtable<String,String>();
    Date2TimeMap.put("THEDATE", "THETIME");
    Date2TimeMap.put("RCVDATE", "RCVTIME");
    Date2TimeMap.put("STYDATE", "STYTIME");
    Date2TimeMap.put("SCHDATE", "SCHTIME");
    Date2TimeMap.put("IRECDATE", "IRECTIME");
    Date2TimeMap.put("ITSCDATE", "ITSCTIME");
    Date2TimeMap.put("IAPPDATE", "IAPPTIME");
    Date2TimeMap.put("REPDATE", "REPTIME");

    Hashtable<String,String> Date2DTMap = new Hashtable<String,String>();
    Date2DTMap.put("THEDATE", "THEDATETIME");
    Date2DTMap.put("RCVDATE", "RCVDATETIME");
    Date2DTMap.put("STYDATE", "STYDATETIME");
    Date2DTMap.put("SCHDATE", "SCHDATETIME");
    Date2DTMap.put("IRECDATE", "IRECDATETIME");
    Date2DTMap.put("ITSCDATE", "ITSCDATETIME");
    Date2DTMap.put("IAPPDATE", "IAPPDATETIME");
    Date2DTMap.put("REPDATE", "REPDATETIME");
    
    // Group 2 is a run of non-quote text between two quotes that contains one of the date names as
    // a whole word. Because group 1 is greedy, only the last such quoted run on a line is chosen.
    // Lines that do not match are copied through unchanged.
    String pattern = "^(.*')([^']*\\b(THEDATE|RCVDATE|STYDATE|SCHDATE|IRECDATE|ITSCDATE|IAPPDATE|REPDATE)\\b[^']*)('.*)$";
    Pattern pDateField = Pattern.compile( pattern );

    String dcfldndxName = IMEnvBase.getEnv("CONF") + "/dcfldndx.conf";

    File inFile = new File( dcfldndxName );
    File outFile = new File( dcfldndxName + ".new" );
    try
    {
      BufferedReader reader = new BufferedReader( new FileReader( inFile ) );
      String line = null;
      StringBuilder sbFldNdx = new StringBuilder( 4096 );
      boolean hasChange = false;
      while( null != ( line = reader.readLine() ) )
      {
        Matcher m = pDateField.matcher( line );
        if ( !m.matches() )
        {
          sbFldNdx.append( line ).append( "\n" );
          continue;
        }
        
        hasChange = true;
        MatchResult mr = m.toMatchResult();
        String prefix = mr.group( 1 );
        String oldNdxFields = mr.group( 2 );
        String suffix = mr.group( 4 );
        
        // Time columns are dropped from the list and date columns are renamed through Date2DTMap;
        // all other tokens are kept, trimmed of whitespace.
        Collection<String> times = Date2TimeMap.values();
        StringBuilder newNdxFields = new StringBuilder( 256 );
        StringTokenizer st = new StringTokenizer( oldNdxFields, "," );
        while ( st.hasMoreTokens() )
        {
          String fld = st.nextToken().trim();
          if ( times.contains( fld ) ) continue;
          
          newNdxFields.append( "," );

          String dtFld = Date2DTMap.get( fld );
          if ( dtFld != null ) newNdxFields.append( dtFld );
          else newNdxFields.append( fld );

        }
        
        // For the line ('IDX','PATID, THEDATE, THETIME','x'), group 2 is "PATID, THEDATE, THETIME"
        // and the builder becomes ",PATID,THEDATETIME". The leading comma is cut off, giving
        // ('IDX','PATID,THEDATETIME','x').
        String newLine = prefix + newNdxFields.substring( 1 ) + suffix;
        sbFldNdx.append( newLine ).append( "\n" );
      }
      reader.close();
      if ( hasChange )
      {
        Helper.INFOLOG( "Converts custom indices defined in " + inFile.getName() + " on legacy Date and Time fields to new DATETIME indices" );
        // The new text goes to a side file first, so the original is replaced only after the full
        // content has been written.
        FileWriter writer = new FileWriter( outFile );
        writer.write( sbFldNdx.toString() );
        writer.close();
        Files.move( outFile.toPath(), inFile.toPath(), StandardCopyOption.REPLACE_EXISTING );
      }
      else
      {
        Helper.INFOLOG( inFile.getName() + " requires no conversion" );
      }
      FileWriter flagWriter = new FileWriter( flagFile );
      flagWriter.write( "DONE\n" );
      flagWriter.close();
    } catch (IOException e) {
    }
  }
  
  /**
   * Validates one index line at a time and inserts it. The three statements are prepared once on
   * the index table and reused for every line. validateAndRun opens this class in
   * try-with-resources, so close runs even when a check throws.
   */
  static class IndexChecker implements AutoCloseable
  {
    PreparedStatement selectByName;
    PreparedStatement selectByFields;
    PreparedStatement insertIndex;
    /**
     * Anchored to the whole string, so exactly one outer pair of single quotes is stripped; 'AB'
     * becomes AB.
     */
    Pattern dequotePattern = Pattern.compile("\\A'(.*)'\\z");
    /**
     * Reused by every getListValue call, which resets it before building.
     */
    StringBuilder buffer = new StringBuilder( 128 );
    private String m_tablesTable;

    IndexChecker(String indexTable,String tablesTable)
    {
      m_tablesTable = tablesTable;
      try {
          selectByName = IMEnv.getDB().prepareStatement("select * from "+indexTable+" where TABLENAME=? AND NAME=?");
          selectByFields = IMEnv.getDB().prepareStatement("select * from "+indexTable+" where TABLENAME=? AND TYPE=? AND NDX=?");
          insertIndex = IMEnv.getDB().prepareStatement("INSERT INTO "+indexTable+"(NAME,TABLENAME,NDX,TYPE) VALUES(?,?,?,?)");
      }catch(SQLException sqlEx) {
          throwEx("IndexChecker","Initialization error",sqlEx);;
      }
    }
    @Override
    public void close() throws SQLException
    {
      if (selectByName != null) selectByName.close();
      if (selectByFields != null) selectByFields.close();      
    }
    /**
     * True only when no argument is null; with no arguments it is true.
     */
    boolean isSet(String... value)
    {
      for(String str:value) {
          if (str == null) return false;
      }
      return true;
    }

    /**
     * Column names handed to SqlConfigParser for the index configuration.
     */
    String[] getFieldList()
    {
      return new String[] { "NAME", "NDX", "TABLENAME", "TYPE" };
    }

    /**
     * Returns null for a missing value, for the literal NULL, and for a quoted empty value (after
     * dequoting, '' becomes "" and then null).
     */
    String getValue(SqlConfigParser parser, String key)
    {
      String value = parser.getValue(key);
      if (value == null || "NULL".equals(value)) return null;
      Matcher m = dequotePattern.matcher(value);
      if (m.matches()) value = m.replaceFirst("$1");
      if ("".equals(value)) value = null;
      return value;
    }
    
    /**
     * Trims each comma-separated part so the stored NDX text compares equal regardless of spacing;
     * 'A , B,C' becomes A,B,C. The later equals checks against database rows depend on this form.
     */
    String getListValue(SqlConfigParser parser, String key)
    {
      String value = getValue(parser, key);
      if (value != null && !"".equals(value))
      {
        buffer.setLength(0);
        // Normalize whitespace in a comma separated value
        StringTokenizer st = new StringTokenizer(value,",");
        while (st.hasMoreTokens())
        {
          buffer.append(",").append(st.nextToken().trim());
        }
        return buffer.substring(1);
      }
      return value;
    }
    
    /**
     * Returns true when the index is inserted and false when it is skipped as obsolete or
     * duplicate. It throws on an incomplete definition, a missing table, or a name clash with a
     * different definition. The checks run in this order so that only a fully checked line reaches
     * the insert.
     */
    boolean checkAndAddIndex(SqlConfigParser parser, boolean realDatabaseChange)
    {
      // Check if the index definition is valid
      String table = getValue(parser,"TABLENAME");
      String name = getValue(parser,"NAME");
      String fields = getListValue(parser,"NDX");
      String type = getValue(parser,"TYPE");
      if (!isSet(table, name, fields, type))
      {
        // Any of the four parts being missing aborts the whole run, because throwEx always throws.
        throwEx("IndexChecker","Warning: Invalid index definition: TABLE: " + table + "; NAME: " + name + "; TYPE: " + type + "FIELDS: " + fields + ". Ignoring");
      }

      // Obsolete tables are skipped before the existence check, so they need not be present in the
      // tables table.
      if ( IMBaseFieldManagerImpl.OBSOLETETABLES.contains( table ) )
      {
        System.err.println( "Warning: Custom index " + name + " on obsolete table " + table + ". Ignoring" );
        Helper.INFOLOG( "Custom index " + name + " was not added to table " + table + " because the table is obsolete." );
        return false;
      }

      // Check if table exists
      try
      {
        // m_tablesTable is the same live or Temp table that the dctables loop filled, so a custom
        // table added earlier in the same run passes this check.
        String query = "select 1 from "+m_tablesTable+" where TABLENAME=?";
        Helper.DEBUG("index - find table query:"+query+" , table:"+table);

        PreparedStatement findTable = IMEnv.getDB().prepareStatement(query);
        findTable.setString(1, table);
        ResultSet rs = findTable.executeQuery();
        if (!rs.next()) {
          throwEx("IndexChecker","Invalid index definitions for " + name + " on table " + table + ": this table does not exist!");
        }
      } catch (SQLException e) {
        throwEx("IndexChecker","Checking indices failed",e);;
      }
      // Check if index name is already used
      try
      {
        selectByName.setString(1,table);
        selectByName.setString(2,name);
        try (ResultSet rs = selectByName.executeQuery();)
        {
          // Same name with the same type and field list is a harmless repeat and is skipped. Any
          // difference throws: an existing IDX1 on (A,B) against a configured IDX1 on (A,C)
          // aborts.
          if (rs.next())
          {
            String dbType = rs.getString("TYPE");
            String dbFields = rs.getString("NDX");
            if (!type.equals(dbType) || !fields.equals(dbFields))
            {
              throwEx("IndexChecker","Conflicting index definitions for " + name + " on table " + table + ": " + type + "(" + fields + ") vs " + dbType + "(" + dbFields + ")");
            }
            System.err.println("Warning: Duplicate index definition for " + name + " on table " + table + ".");
            return false;
          }
        }
      } catch (SQLException e) {
        throwEx("IndexChecker","Checking indices failed",e);
      }
      // Check if fields are already indexed
      try
      {
        selectByFields.setString(1,table);
        selectByFields.setString(2,type);
        selectByFields.setString(3,fields);
        try (ResultSet rs = selectByFields.executeQuery();)
        {
          // Only the first row with the same table, type and field list is examined. A different
          // name means the same index already exists, so this line is skipped.
          if (rs.next())
          {
            String dbName = rs.getString("NAME");
            if (!name.equals(dbName))
            {
              System.err.println("Warning: Duplicate index definitions " + name + " and " + dbName + " on table " + table + ": " + type + "(" + fields + "). Ignoring");
              return false;
            }
          }
        }
      } catch (SQLException e) {
        throwEx("IndexChecker","Checking indices failed",e);;
      }
      // Add the index
      try
      {
        // Parameters follow the INSERT column order NAME, TABLENAME, NDX, TYPE, not the order
        // returned by getFieldList.
        insertIndex.setString(1, name);
        insertIndex.setString(2, table);
        insertIndex.setString(3, fields);
        insertIndex.setString(4, type);
        insertIndex.executeUpdate();
      } catch (SQLException e) {
        throwEx("IndexChecker", "Adding index " + name + " on table " + table + ": " + type + "(" + fields + ") failed",e);
      }
      return true;
    }
  }
  
  /**
   * Each default file is copied into CONF only if it is absent, then read, so readTextFile always
   * has a file to read. The validation then runs against the live tables.
   */
  public static void main(String[] args)
  {
      String fieldsName = IMEnvBase.getEnv("CONF")+"/dcfields.conf";
      copyDefault(IMEnvBase.getEnv("CASES_HOME")+"/cfg/dcfields.conf",fieldsName);
      String fieldsContent = Helper.readTextFile(fieldsName);
      String tablesName = IMEnvBase.getEnv("CONF")+"/dctables.conf";
      copyDefault(IMEnvBase.getEnv("CASES_HOME")+"/cfg/dctables.conf",tablesName);
      String tablesContent = Helper.readTextFile(tablesName);
      String indexName = IMEnvBase.getEnv("CONF")+"/dcfldndx.conf";
      copyDefault(IMEnvBase.getEnv("CASES_HOME")+"/cfg/dcfldndx.conf",indexName);
      String indexContent = Helper.readTextFile(indexName);
      validateAndRun(true,fieldsContent,tablesContent,indexContent);
      // The view targets are filled after validation. LogView, LogArchiveViewV0 and
      // LogArchiveViewV1 each receive rows from both SCHEDULERLOGTBL and JOBTRACKERTBL.
      createCopiedTables(IMEnvBase.getEnv("SCHEDULERLOGTBL"),"LogArchiveV1");
      createCopiedTables(IMEnvBase.getEnv("SCHEDULERLOGTBL"),"LogView");
      createCopiedTables(IMEnvBase.getEnv("JOBTRACKERTBL"),"LogView");
      createCopiedTables(IMEnvBase.getEnv("SCHEDULERLOGTBL"),"LogOnlyView");
      createCopiedTables(IMEnvBase.getEnv("SCHEDULERLOGTBL"),"LogOnlyArchiveViewV0");
      createCopiedTables(IMEnvBase.getEnv("SCHEDULERLOGTBL"),"LogOnlyArchiveViewV1");
      createCopiedTables(IMEnvBase.getEnv("SCHEDULERLOGTBL"),"LogArchiveViewV0");
      createCopiedTables(IMEnvBase.getEnv("SCHEDULERLOGTBL"),"LogArchiveViewV1");
      createCopiedTables(IMEnvBase.getEnv("JOBTRACKERTBL"),"LogArchiveViewV0");
      createCopiedTables(IMEnvBase.getEnv("JOBTRACKERTBL"),"LogArchiveViewV1");
  }
  

  /**
   * Runs the mysql client on DBNAME with fileName handed to Helper.runCommandEx. A non-zero exit
   * code is only logged, so the caller carries on.
   */
  public static void loadIntoTable(String fileName, String tableName)
  {
      RunCommandResult rr;
      String[] cmd=new String[2];
      cmd[0] = IMEnvBase.getEnv("MYSQL_HOME")+"/bin/mysql";
      cmd[1] = IMEnvBase.getEnv("DBNAME");
      String[] env=new String[1];
      env[0]="HOME="+IMEnvBase.getEnv("HOME");
      Helper.DEBUG("loadIntoTable command:"+Helper.toString(cmd) + " , filename:"+fileName);
      rr=Helper.runCommandEx(cmd,env,fileName);
      if(rr.getExitCode() != 0) {
          Helper.ERRORLOG("command failed:"+Helper.toString(cmd) + " , error: " + rr.getError() +" , exitcode:"+rr.getExitCode());
      }
  }
  
  
  /**
   * Treats null, "" and the quoted empty literal '' as empty; '5' counts as set.
   */
  public static boolean isNotEmpty(String val) {
      return val != null && !"".equals(val) && !"''".equals(val);
  }
  
   /**
   * Validate configuration and if realDatabaseChange is true, run the sql commands.
   * Throws a RuntimeException if a problem is found.
   *
   * @param realDatabaseChange true if we have to change Mysql database; if false then the temporary tables are used
   * @param dcfields the content of dcfields.conf
   * @param dctables the content of dctables.conf
   * @param dcfldndx the content of dcfldndx.conf
   */
  
  public static void validateAndRun(boolean realDatabaseChange, String dcfields, String dctables, String dcfldndx){

      // The only f215 private tags allowed, each mapped to the VR it must be declared with. The
      // DICOMTAG check below looks them up.
      IMProperties legacyPrivateTags = new IMProperties();
      legacyPrivateTags.setProperty("f215,1051", "ST");
      legacyPrivateTags.setProperty("f215,1052", "LO");
      legacyPrivateTags.setProperty("f215,1053", "LO");
      legacyPrivateTags.setProperty("f215,1054", "LO");
      legacyPrivateTags.setProperty("f215,1055", "LO");
      legacyPrivateTags.setProperty("f215,1056", "LO");
      legacyPrivateTags.setProperty("f215,1057", "SH");
      legacyPrivateTags.setProperty("f215,1058", "SH");
      legacyPrivateTags.setProperty("f215,1059", "SH");
      legacyPrivateTags.setProperty("f215,105a", "SH");
      
      // Legacy num ranges, allowed for custom fields (in dcfields.conf) below 20000
      int[][] legacyRanges={
               {390,399},{10100,10108},{10190,10198},{10240,10248},
               {10320,10328},{10520,10528},{10720,10728},{10770,10778},
               {11030,11038},{11130,11138},{11310,11312}};

      int result;
      // Without a real change, the Temp tables are loaded from the .ysql files first, so the
      // checks below have existing rows to compare against.
      if ( !realDatabaseChange )
      {
        loadIntoTable(IMEnvBase.getEnv("CONF")+"/TempDcfields.ysql", TEMPTABLE_PREFIX + IMEnvBase.getEnv("FIELDSTBL"));
        loadIntoTable(IMEnvBase.getEnv("CONF")+"/TempDctables.ysql", TEMPTABLE_PREFIX + IMEnvBase.getEnv("TABLESTBL"));
        loadIntoTable(IMEnvBase.getEnv("CONF")+"/TempDcfldndx.ysql", TEMPTABLE_PREFIX + IMEnvBase.getEnv("FLDNDXTBL"));
      }

      // Also used by the dctables loop to confirm each colid was defined as a field.
      String fieldsTable = realDatabaseChange ? IMEnvBase.getEnv("FIELDSTBL") : TEMPTABLE_PREFIX+IMEnvBase.getEnv("FIELDSTBL");
      
      SqlConfigParser parser=new SqlConfigParser(fieldsTable,dcfields,
        LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCFIELDS"),
        new String[] { "ID", "COLID", "UINAME", "DBNAME", "VR", "MAXLEN", "DICOMTAG", "CUSTOMFIELD", "ENUMVALS", "ISNOTNULL", "FLD_DEFSORT",
       "MODFLAG" }
        );
    result = 0;
    // getNextLine returns 0 for each parsed line. The loop stops on any other value, and only 3 is
    // accepted as end of file afterwards.
    while(result == 0){
      result = parser.getNextLine();
      if (result == 0) {
        // colid always must start with '9......
        String colid=parser.getValue("COLID");
        if (colid == null || !ColidEnum.isQuotedUserDefinedCustomField(colid)) {
            throwEx("SqlUserFields","Invalid colid: "+ (colid == null ? "null" : colid)+ "in: "+LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCFIELDS")+". Colids must start with '9 (except default legacy fields)");
        }
        // check field number
        boolean isLegacy=false;
        String num=parser.getValue("ID");
        if(isNotEmpty(num)) {
            try {
                // parseInt needs the raw ID value to be a plain integer. The below-20000 throwEx
                // raises a RuntimeException, which the NumberFormatException catch does not
                // intercept.
                int numInt=Integer.parseInt(num);
                for(int i=0;i<legacyRanges.length;i++) {
                    int[] range=legacyRanges[i];
                    if(numInt >= range[0] && numInt <= range[1]) {
                        isLegacy=true;
                        Helper.DEBUG("Num "+numInt+" is in legacy range "+range[0]+" - " + range[1]);
                        break;
                    }
                }
                if(!isLegacy && numInt < 20000) {
                    throwEx("SqlUserFields","Problem: Field Number must be 20000 or greater in this line: "+parser.getLastParsedLine());
                }
            } catch (NumberFormatException nf) {
                throwEx("SqlUserFields","Problem: Field Number is not an integer value in this line: "+parser.getLastParsedLine());
            }
        } else {
            throwEx("SqlUserFields","Problem: Field Number is empty in this line: "+parser.getLastParsedLine());
        }
        
        parser.checkIfNotExists(new String []{ "ID", "DBNAME", "CUSTOMFIELD" });

        String dicomtag=parser.getValue("DICOMTAG");
        String dbname=parser.getValue("DBNAME");
        // Runs only when both DBNAME and DICOMTAG are set. It binds the unquoted tag and only
        // considers existing rows whose DBNAME is non-empty.
        if (isNotEmpty(dbname) && isNotEmpty(dicomtag)) {
            String query = " SELECT * FROM " + fieldsTable + " WHERE DICOMTAG=? AND DBNAME != ''";
            Helper.DEBUG("special exist check for DICOMTAG query:" + query + " , dicomtag:" + dicomtag);
            try (PreparedStatement st = IMEnv.getDB().prepareStatement(query)){
                st.setString(1, parser.getValueNoQuote("DICOMTAG"));
                ResultSet rs = st.executeQuery();
                if (rs.next()) {
                    throwEx("SqlUserFields","Duplication found in : "+LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCFIELDS")+". Duplicated values: Field: DICOMTAG Value:" + dicomtag);
                }
    	    
            } catch (SQLException e) {
                throwEx("SqlUserFieldsAndCopiedTables","SQL exception caught",e);
            }
        }
        
      String customField=parser.getValue("CUSTOMFIELD");
      // must be exist: 1, customfield; 2,dicomtag+vr
      if(isNotEmpty(customField)) {
          if(isNotEmpty(dicomtag)) {
              throwEx("SqlUserFields","Problem: only 1 of DICOM tag and Field Name should exist! In this line: "+parser.getLastParsedLine());;
          }
      } else {
          if(!isLegacy && !isNotEmpty(dicomtag)) {
              throwEx("SqlUserFields","Problem: 1 of DICOM tag and Field Name should exist! In this line: "+parser.getLastParsedLine());;
          }
      }
      String vr=parser.getValue("VR");
      if(vr == null) {
          throwEx("SqlUserFieldsAndCopiedTables","VR is null for colid: "+colid);
      }
      // The VR must appear in TYPESTBL; the unquoted value is bound.
      String query="SELECT * FROM "+IMEnvBase.getEnv("TYPESTBL")+" WHERE VR=?";
      Helper.DEBUG("vrquery:"+query+" , vr:"+vr);
      try {
          PreparedStatement st=IMEnv.getDB().prepareStatement(query);
          st.setString(1, parser.getValueNoQuote("VR"));
          ResultSet rs=st.executeQuery();
          if (!rs.next()) {
              throwEx("SqlUserFieldsAndCopiedTables","VR doesn't exist: "+vr+" for colid: "+colid);;
          }
      } catch (SQLException e) {
          throwEx("SqlUserFieldsAndCopiedTables","SQL exception caught",e);;
      }
      // check dicomtag
      if(isNotEmpty(dicomtag)) {
          String innerDicomtag=parser.getValueNoQuote("DICOMTAG");
          String innerVR=parser.getValueNoQuote("VR");
          // f215 tags are checked against the legacy table; for example, f215,1057 declared as LO
          // is rejected because it requires SH. Other tags are checked by comparing the getVR
          // tool's output with the declared VR using an exact String equals.
          if(innerDicomtag.startsWith("f215")) {
              String legacyVR=legacyPrivateTags.getProperty(innerDicomtag);
              if(legacyVR == null) {
                  throwEx("SqlUserFieldsAndCopiedTables", "The Private DICOM tag "+innerDicomtag+" is not valid, not in the allowed 10 legacy Private Tags (f215,1051-105a). Line is: "+parser.getLastParsedLine());
              }
              if(!innerVR.equals(legacyVR)) {
                  throwEx("SqlUserFieldsAndCopiedTables","The VR for the Private DICOM tag "+innerDicomtag+" ("+innerVR+") is not correct, should be: "+legacyVR+". Line is: "+parser.getLastParsedLine());
              }
          } else {
              String[] cmd=new String[2];
              cmd[0] = IMEnvBase.getEnv("DICOM_HOME")+"/bin/getVR";
              cmd[1] = innerDicomtag;
              String[] env=new String[1];
              env[0]="HOME="+IMEnvBase.getEnv("HOME");
              Helper.DEBUG("getvr command:"+Helper.toString(cmd));
              RunCommandResult rr=Helper.runCommandEx(cmd,env);
              if(rr.getExitCode() != 0) {
                  Helper.ERRORLOG("command failed:"+Helper.toString(cmd) + " , error: " + rr.getError() +" , exitcode:"+rr.getExitCode());
                  throwEx("SqlUserFieldsAndCopiedTables", "The DICOM tag "+innerDicomtag+" is not valid, no VR found. Line is: "+parser.getLastParsedLine());
              } else {
                  String realVR=rr.getOutput();
                  Helper.DEBUG("getvr output: '"+realVR+"'");
                  if(!innerVR.equals(realVR)) {
                      throwEx("SqlUserFieldsAndCopiedTables","The VR for the DICOM tag "+innerDicomtag+" ("+innerVR+") is not correct, should be: "+realVR+". Line is: "+parser.getLastParsedLine());
                  }
              }
          }
      }
      // A failed insert throws a bare RuntimeException without going through throwEx's logging.
      if ( !parser.executeInsertCommand() ) throw new RuntimeException();
      }
    }
    if(result != 3) {
        throwEx("SqlUserFieldsAndCopiedTables","End of file was expected in "+LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCFIELDS"));
    }
    Helper.DEBUG("Dcfields User Fields added");
    
    //end of loop for fields

    // loop for dctables
    
    String tablesTable = realDatabaseChange ? IMEnvBase.getEnv("TABLESTBL") : TEMPTABLE_PREFIX+IMEnvBase.getEnv("TABLESTBL");
    
    // Same loop pattern as the fields loop, over the two dctables columns.
    parser=new SqlConfigParser(tablesTable,dctables,LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCTABLES"),
       new String[] { "TABLENAME", "COLID" }
        );
    result = 0;
    while(result == 0){
      result = parser.getNextLine();
      if (result == 0) {
        // colid always must start with '9......
        String colid=parser.getValue("COLID");
        if (colid == null || !ColidEnum.isQuotedUserDefinedCustomField(colid)) {
            throwEx("SqlUserFields","Invalid colid: "+ (colid == null ? "null" : colid)+ "in: "+LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCTABLES") + ".Colids must start with '9 (except default legacy fields)");
        }
          // check that custom field exists
          try {
              // The colid must already be in fieldsTable, which the fields loop above has filled
              // for this run.
              PreparedStatement st=IMEnv.getDB().prepareStatement("SELECT * FROM "+fieldsTable+" where COLID=?");
              st.setString(1, parser.getValueNoQuote("COLID"));
              ResultSet rs = st.executeQuery();
              if (!rs.next()) {
                  throwEx("SqlUserFields","This colid is in "+LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCTABLES")+" but not in " + LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCFIELDS") + " : " + colid);
              }
          } catch (SQLException e) {
              throwEx("SqlUserFields","EXCEPTION in colid search, colid: "+ colid,e);;
          }
          String tablename = parser.getValue("TABLENAME");
          if ( tablename != null ) 
          {
            // Removes the first and last characters, that is the surrounding quotes: 'Study'
            // becomes Study. The obsolete check below continues the loop without inserting, and
            // since result is still 0 the next line is read.
            tablename = tablename.substring( 1, tablename.length() - 1 );
            Helper.DEBUG( "dctables colid:" + colid + " tablename:" + tablename );
            if ( IMBaseFieldManagerImpl.OBSOLETETABLES.contains( tablename ) )
            {
              Helper.INFOLOG( "This custom colid: " + colid + " was not added to table: " + tablename + " because the table is obsolete." );
              continue;
            }
          }        
          if ( !parser.executeInsertCommand() ) throw new RuntimeException();
      }
    }
    if(result != 3) {
        throwEx("SqlUserFieldsAndCopiedTables","End of file was expected in "+LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCTABLES"));
    }
    Helper.DEBUG("Dctables User Fields added");
    //end of loop for dctables

    // Convert new indices if needed before checking for duplications
    checkAndConvertDateIndices();

    // loop for dcfldndx
    String indicesTable = realDatabaseChange ? IMEnvBase.getEnv("FLDNDXTBL") : TEMPTABLE_PREFIX+IMEnvBase.getEnv("FLDNDXTBL");

    // The conversion above rewrites the file on disk, while the parser below reads the dcfldndx
    // text passed in. try-with-resources closes the checker's statements even when a check throws.
    // An SQLException from close is reported through throwEx.
    try (IndexChecker indexChecker = new IndexChecker(indicesTable,tablesTable))
    {

    parser=new SqlConfigParser(indicesTable,dcfldndx,
        LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCINDICES"),indexChecker.getFieldList()
    );
    result = 0;
    while(result == 0){
      result = parser.getNextLine();
      if (result == 0) {
          // The returned flag is ignored; a skipped index simply moves on to the next line.
          indexChecker.checkAndAddIndex(parser, realDatabaseChange);
      }
    }
    } catch (SQLException e) {
       throwEx("SqlUserFieldsAndCopiedTables","SQL Error:"+Helper.throwable2String(e));
    }
    // Checked after the try block, so a loop that stopped on any value other than 3 still fails
    // here.
    if(result != 3) {
        throwEx("SqlUserFieldsAndCopiedTables","End of file was expected in "+LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCINDICES"));
    }
    Helper.DEBUG("Dcfldndx User Fields added");
   }

}
