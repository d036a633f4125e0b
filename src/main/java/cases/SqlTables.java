/*
 * Command-line tool that checks each named database table against its stored definition, creating
 * the table when absent and repairing its structure when present. main parses -f (forced repair)
 * and -l (local database) and takes the remaining parameters as table names, falling back to a
 * default list. It then records the database type on a SqlTables instance, converts a legacy log
 * table and runs checkTable on every entry that is not a view. Failures are collected rather than
 * stopping the loop, and a RuntimeException is thrown at the end if any step failed.
 */
package cases;

import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DotcomToolbox;
import mellevex.sqltables.LogArchiveManager;
import mellevex.sqltables.TableUpdator;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.sql.SQLException;
import java.util.Vector;

public class SqlTables
{
   Syslog m_logger = new Syslog("SqlTables", 0, IMEnvBase.getEnv("LOG_FACILITY"));
   /**
    * This stays null until connectMySQL runs. checkTable hands it to TableUpdator, so connectMySQL
    * must be called first.
    */
   SmartPreparedStatement.DbType m_DB = null;
   String m_dbname = IMEnvBase.getEnv("DBNAME");
   /**
    * Passed to checkAndFixTableStructure for every existing table.
    */
   boolean m_isForced = false;

   /**
    * The default list for -l runs with no table arguments; it holds the table named by
    * TASKQUEUETBL.
    */
   public static Vector<String> LOCALTABLES = new Vector<String>();

   static
   {
      // add local tables here
      LOCALTABLES.add( IMEnvBase.getEnv("TASKQUEUETBL") );
   }

   private void connectMySQL( boolean isLocal)  throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException
   {
	   // Only the LOCAL or GENERIC type is recorded here; no connection is opened.
	   m_DB = isLocal ? SmartPreparedStatement.DbType.LOCAL : SmartPreparedStatement.DbType.GENERIC;
   }

   SqlTables( boolean isForced )
   {
      m_isForced = isForced;
   }

   boolean checkTable( String table )
   {
      try
      {
         m_logger.syslog( 7, "Checking table: "+table );
         TableUpdator td = new TableUpdator(m_DB, table);
 
         // A table with no stored definition is skipped and counted as a failure.
         if (!td.readDcTableDefinition())
         {
            System.err.println( "Skipping unrecognized table '"+table+"'" );
            m_logger.syslog( 3, "Skipping unknown table '"+table+"'" );
            return( false );
         }

         if (td.tableExists(m_dbname))
         {
            td.readCurrentDefinition();
            if (! td.checkAndFixTableStructure( m_isForced ) )
            {
               System.err.println( "Could not update the structure of table '"+table+"'" );
               return( false );
            }
         }
         else
         {
            System.out.println( "Creating table '"+table+"'" );
            // A missing table is created, and the result of createTable is returned directly.
            return( td.createTable(false) );
         }
      }
      catch (SQLException sqlEx)
      {
         System.err.println( "SQL Exception caught while checking/fixing table '"+table+"'" );
         sqlEx.printStackTrace();
         m_logger.syslog( 3, "SQL Exception: "+Helper.throwable2String( sqlEx ) );
         return( false );
      }
      return( true );
   }

   public static void main(String[] args)
   {
      Helper.DEBUG("SQLTables called");
      boolean isForced = false;
      boolean isLocal = false;
      Vector<String> tables = new Vector<String>( args.length );
   
      // parse the command line
      GetOpt go = new GetOpt( args, "fl" );
      String opt = null;
      while(null != (opt=go.getNextOption()))
      {
         if ("f".equals(opt)) isForced = true;
         else if ("l".equals(opt)) { isLocal=true; Helper.DEBUG("SQLTables local parameter found"); }
         else throw new RuntimeException( "Unrecognized option: "+opt );
      }
      // Any GetOpt error aborts the run before a single table is touched.
      if (0 != go.getError()) throw new RuntimeException( "Error processing command line arguments " );

      // get the list of tables to handle
      String table = null;
      while (null != ( table = go.getNextParameter()))
      {
         tables.add( table );
      }

      // if no table given, use the default list of tables
      if (tables.isEmpty())
      {
	 // With -l and no table arguments, LOCALTABLES is used; otherwise every name in
	 // DotcomToolbox.m_tables is copied.
	 if (isLocal)
	 {
	     tables = LOCALTABLES;
	     Helper.DEBUG("SQLTables local, tables:"+Helper.toString(tables));
	 }
	 else
	 {
	     for (String t : DotcomToolbox.m_tables)
		 tables.add( t );
	 }
      }

      // connect to database
      SqlTables sqlTables = new SqlTables( isForced );
      try
      {
         sqlTables.connectMySQL(isLocal);
      }
      catch (Exception ex)
      {
         System.err.println( "Could not initialize SqlTables: "+ex.getMessage() );
         ex.printStackTrace();
      }

      // do the actual work
      boolean result = true;
      try
      {
	  // This runs before the per-table loop. Its failure marks the run failed, but the tables are
	  // still checked.
	  LogArchiveManager.checkAndConvertLegacyTable();
      }
      catch (SQLException e)
      {
	  String msg = "MYSQL exception in LogArchiveManager.checkAndConvertLegacyTable: "+Helper.throwable2String(e);
	  Helper.ERRORLOG(msg);
	  System.err.println(msg);
	  result = false;
      }

      // Views are skipped with a message and do not change result.
      for (String table1 : tables)
      {
	  // Check if it is a view. If so, skip.
	  if (DotcomToolbox.VIEWSET.contains(table1))
	  {
	      System.err.println("Trying to check/convert a view as a table ("+table1+"), skipping.");
	  } 
	  else
	  {
	      if ( ! sqlTables.checkTable( table1 ) ) result = false;
	  }
      }
      // The exception is thrown only after every table has been tried.
      if (! result )
      {
         System.err.println( "checking/converting SQL table(s) failed" );
         throw new RuntimeException( "Checking/converting SQL table(s) failed" );
      }
   }
}
