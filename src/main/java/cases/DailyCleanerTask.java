/*
 * Runs the daily purge when the configuration file daily.rec exists and the mode argument contains
 * |Purge|. runCommand reads three day limits from that file, works out three status ranges, and
 * calls purge once per range. purge turns the day limit into a cutoff date with getAbsoluteDate
 * and selects matching rows from the study table. It then removes orders through StudyToolbox and
 * studies through StudyRemover, writing an operator log entry for each removal. Errors are logged
 * per row or per query, and runCommand returns 0 on both of its paths.
 */
package cases;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dcprocessing.StudyRemover;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.types.enumeration.IMTypeos;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.OperLogEntry;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.File;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

/**Purges studies and orders older than the configured number of days
 * first checks times and then removes
 * takes care of orders as well as studies
 */

public class DailyCleanerTask extends IMScript
{
/**
 * Formats the date as the year followed by a two-digit month and day; MONTH is zero-based, hence
 * the +1, so month index 0 becomes 01.
 */
String getDateFromCalendar( Calendar cal )
{
	String strDate="" + cal.get( Calendar.YEAR );
	strDate+=Helper.getIntWithZeros(1+cal.get( Calendar.MONTH ), 2 );
	strDate+=Helper.getIntWithZeros(cal.get( Calendar.DAY_OF_MONTH ), 2 );

	return strDate;
}

/**
 * Turns a day count such as "-30 days" into the cutoff date that many days before now. Null or
 * unparsable input yields null, which makes purge skip its range.
 */
String getAbsoluteDate( String relDays , Syslog s )
{
	if( relDays==null )
	return null;

	String retVal=null;

	try{
		// A leading minus sign is dropped along with any text after the first space, so "-30 days"
		// means 30 days back; "30 days" without the minus fails to parse and returns null.
		if( relDays.startsWith( "-" ) )
		{
			int pos;
			if(( pos=relDays.indexOf(' ') ) !=-1 )
			relDays=relDays.substring( 1, pos) ;
			else
			relDays=relDays.substring( 1 );

		}

		int num=Integer.parseInt( relDays );

		final int nUnit=GregorianCalendar.DAY_OF_YEAR;
		GregorianCalendar cal=new GregorianCalendar();

		// Subtracting from DAY_OF_YEAR rolls back across month and year boundaries.
		cal.add(nUnit, -num);

		retVal=getDateFromCalendar( cal );
	}catch( Throwable th )
	{
		s.syslog( 7, "getAbsoluteDate failed: " + Helper.throwable2String( th ) );
	}

	return retVal;
}

/**
 * Removes each row of the study table whose FOLDER is empty, whose MAINST lies in
 * fromstatus..tostatus inclusive and whose date field is before the cutoff.
 */
void purge( IMScriptContext context, String relDays , int fromstatus , int tostatus , String datefield , Syslog s )
{
	String limitTime=getAbsoluteDate(relDays, s);
	if( limitTime==null )
	return;

	s.syslog( 7, "Purge check: " + limitTime + " " + fromstatus + "-" + tostatus );

	String table=IMEnvBase.getEnv("STUDYTBL" );
	String deletedField=table + "_D";

	// Table and column names are built into the query text; only the two status bounds and the
	// cutoff are bound as parameters.
	String query= "select PNAME,MODALITY,MAINST,STYIUID," + datefield + "," + deletedField + " from " +
			table + " where FOLDER='' and MAINST>=? and MAINST<=? and " + datefield + " <?";

	s.syslog( 7, "Purge query: " + query );

	try( SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams( query, new Object[]{ fromstatus, tostatus, limitTime } ); ResultSet rs = sps.executeQuery(); ) 
	{
		while(rs.next())
		{
			String study=rs.getString( "STYIUID");
			String pname=rs.getString( "PNAME");
			String mod=rs.getString( "MODALITY");
			// The deleted flag counts only when the column holds exactly yes.
			boolean isDeleted="yes".equals(rs.getString( deletedField));
			int status=rs.getInt("MAINST");
			String date=rs.getString(datefield);

			s.syslog( 7, "Study to purge: STYIUID=" + study + " PNAME=" + pname + " MODALITY=" + mod +
					" MAINST=" + status + " " + datefield + "=" + date + " " + deletedField + "=" + isDeleted );

			try {
				// Orders are removed only by the server that owns them and only if not already
				// deleted; studies only need to be not deleted.
				if( StudyToolbox.isOrder( study ) )
				{
					StoreState storestate = new StoreState(study);
					storestate.load();
					boolean isOwner = "yes".equals(storestate.getAttribute("StudyOwner"));

					if (!isOwner)
					{
						s.syslog(7, "Skipping order owned by another server: " + study);
						continue;
					}

					if(isDeleted)
					{
						s.syslog( 6, "Skipping order already in 'deleted' state: " + study + " " + pname );
						continue;
					}

					s.syslog( 7, "Purge order: " + study + " " + pname );
					StudyToolbox.deleteOrder( study, "system" );
				}
				else
				{
					if( isDeleted )
					{
						s.syslog( 6, "Skipping study already in 'deleted' state: " + study + " " + pname );
						continue;
					}

					s.syslog( 7, "Purge OK: " + study + " " + pname );
					StudyRemover.removeStudy(null, context, study, null, null, false);
				}
				// Reached only after a delete call returned, since every skip uses continue.
				OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, "purge");
				logEntry.setField(OperLogEntry.FIELD.USER, "system");
				logEntry.setField(OperLogEntry.FIELD.STUDY, study);
				logEntry.setField(OperLogEntry.FIELD.PNAME, pname);
				logEntry.setField(OperLogEntry.FIELD.MODALITY, mod);
				logEntry.log(getTaskdSession(), s, 6);
			}
			catch (Throwable th2) {
				// Catching per row lets the remaining rows be processed after one removal fails.
				Helper.ERRORLOG("DailyCleanerTask", "Exception when purging " + study + ": " + Helper.throwable2String(th2));
			}
		}

		rs.close();
	}catch( Throwable th )
	{
		Helper.ERRORLOG( "DailyCleanerTask" , "Exception: " + Helper.throwable2String(th) );
	}
}

@Override
protected boolean parseArguments(final String[] argv, final Properties prpArgs) 
{
	// The first argument becomes the mode; with none, the mode is empty and no purge runs.
	if( argv.length >0 && argv[0]!=null )
	{
		prpArgs.setProperty("mode", argv[0] );
	}
	else
	{
		prpArgs.setProperty("mode", "" );
	}
	return true;
}

@Override
protected String getDisplayName(final Properties args) {
	return "Deletes studies/orders older than the configured days";
}

@Override
protected int runCommand(final Properties prpArgs, int retry, IMScriptContext context)
{
	Syslog s=new Syslog( "daily", 0, IMEnvBase.getEnv( "LOG_FACILITY" ) );
	Syslog slog=new Syslog( "daily.jsp", 0, IMEnvBase.getEnv( "LOG_OPER_FACILITY" ) );

	File dailyFile=new File( IMEnvBase.getEnv( "CONF" )+"/daily.rec");
	// Without daily.rec nothing is configured, so the task ends successfully at once.
	if( !dailyFile.exists() )
	{
		s.syslog( 6 ,  "No daily task" );
		return 0;
	}
	s.syslog( 6 ,  "Daily task processing started" );
	IMProperties dailyPrp=new IMProperties();
	dailyPrp.recRead( IMEnvBase.getEnv( "CONF" ) + "/daily.rec" );

	String mode=prpArgs.getProperty("mode" );
	if( mode==null )
	mode="";

	/*
	 * mode:
	 * Purge
	 */

	if( mode.indexOf("|Purge|" )!=-1 )
	{
		// Reached only when the mode contains Purge framed by vertical bars, e.g. |Purge|;
		// PurgeShort, PurgeLong and PurgeOrder give the day limits for the final, study and order
		// ranges.
		String purgeFinal=dailyPrp.getProperty( "PurgeShort" );
		String purgeStudy= dailyPrp.getProperty( "PurgeLong" );
		String purgeOrder= dailyPrp.getProperty( "PurgeOrder" );

		// By default, orders take statuses -1000..-1, studies 0..79 and final entries 80..1000.
		int finalFromStatus = 80;
		int finalToStatus = 1000;
		int studyFromStatus = 0;
		int orderFromStatus = -1000;
		int[] minMaxStateRange = IMTypeos.getMinimumAndMaximumOfStateRanges("eprange");

		// When the eprange states give a minimum and a maximum, the order range starts at the
		// minimum and the final range ends at the maximum. The final range then starts at the
		// lower border of the range containing that maximum.
		if (minMaxStateRange != null && minMaxStateRange.length == 2)
		{
			orderFromStatus = minMaxStateRange[0];
			finalToStatus = minMaxStateRange[1];
			int[] lastEpRangeBorders = IMTypeos.getSuitableRangeMinRangeMaxBorders(String.valueOf(finalToStatus));

			if (lastEpRangeBorders != null && lastEpRangeBorders.length == 2)
			{
				finalFromStatus = lastEpRangeBorders[0];
			}
		}

		// The three calls cover the status scale without overlap: the final range, then the study
		// range up to one below its start, then the order range up to -1; messages go to the
		// operator log facility.
		purge( context , purgeFinal , finalFromStatus  , finalToStatus , "RCVDATETIME" , slog );
		purge( context , purgeStudy , studyFromStatus  , finalFromStatus - 1 , "RCVDATETIME" , slog );
		purge( context , purgeOrder , orderFromStatus , studyFromStatus - 1 , "THEDATETIME" , slog );
	}

	s.syslog( 6 ,  "Daily task processing finished" );

	return 0;
}

}
