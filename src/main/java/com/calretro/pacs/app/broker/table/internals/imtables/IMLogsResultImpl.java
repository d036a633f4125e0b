/*
 * Turns the product's log output into rows of a text-file table result. createTextFile builds a
 * viewlog.sh command from the descriptor's date, action and level filters, runs it, and feeds each
 * output line to parseLine. parseLine uses basicParseLine to split the line into named tokens and
 * logTime to build the compact TaskDT. It then derives display columns and a readable Message for
 * the line's action. Lines that pass every remaining filter are written as URL-encoded,
 * space-separated rows to a content file under TMP. The static month table, decode set and field
 * list are shared by all of these steps.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.action.DcStopSendingUpdates;
import com.calretro.pacs.common.interfaces.result.IMLogsResult;
import com.calretro.pacs.common.interfaces.table.IMLogsFieldManager;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedHelper;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.GetLogsTraversal;
import mellevex.exception.IMException;
import mellevex.filters.IMFilterString;
import mellevex.filters.IMFilterStringDate;
import mellevex.imsession.IMEnvBase;
import mellevex.scheduler.SchedulerInterface;
import mellevex.types.IMType;
import mellevex.types.enumeration.IMTypeACTN;
import mellevex.types.enumeration.IMTypeTLVL;
import mellevex.types.enumeration.IMTypeat;
import mellevex.types.enumeration.IMTypest;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;
import mellevex.util.Syslog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Result for the IMLogs descriptor.
 * This result class parses the log files of the product.
 */
public class IMLogsResultImpl extends TextFileResult
	implements IMLogsResult
{
	/**
	 * Rows are identified by TaskDT alone, the yyyyMMdd_HHmmss value that parseLine builds with
	 * logTime.
	 */
	@Override
	public String[] getIDFields()
	{
		return new String[] {"TaskDT"};
	}

	/**
	 * Constructor.
	 * @param descriptor The descriptor.
	 */
	public IMLogsResultImpl( TableDescriptorImpl descriptor, final Session session )
	{
		super(descriptor);
		this.session = session;
		objectInit();
	}

	/**
	 * Converts a month given by three letters, like Jan or Feb to
	 * a month given by two figures, like 01 or 02.
	 * The corresponding month for 01 or 02 is Jan or Feb and so on.
	 */
	public static final Properties prpMonths = new Properties();
	/**
	 * Both directions share one Properties object. The keys cannot collide because one set is
	 * three-letter names and the other is two-digit strings. logTime uses only the name-to-number
	 * direction, so "Mar" becomes "03".
	 */
	static
	{
		prpMonths.setProperty( "Jan", "01" );
		prpMonths.setProperty( "Feb", "02" );
		prpMonths.setProperty( "Mar", "03" );
		prpMonths.setProperty( "Apr", "04" );
		prpMonths.setProperty( "May", "05" );
		prpMonths.setProperty( "Jun", "06" );
		prpMonths.setProperty( "Jul", "07" );
		prpMonths.setProperty( "Aug", "08" );
		prpMonths.setProperty( "Sep", "09" );
		prpMonths.setProperty( "Oct", "10" );
		prpMonths.setProperty( "Nov", "11" );
		prpMonths.setProperty( "Dec", "12" );

		// The reverse entries map a two-digit month back to its name, for example "03" to "Mar".
		prpMonths.setProperty( "01", "Jan" );
		prpMonths.setProperty( "02", "Feb" );
		prpMonths.setProperty( "03", "Mar" );
		prpMonths.setProperty( "04", "Apr" );
		prpMonths.setProperty( "05", "May" );
		prpMonths.setProperty( "06", "Jun" );
		prpMonths.setProperty( "07", "Jul" );
		prpMonths.setProperty( "08", "Aug" );
		prpMonths.setProperty( "09", "Sep" );
		prpMonths.setProperty( "10", "Oct" );
		prpMonths.setProperty( "11", "Nov" );
		prpMonths.setProperty( "12", "Dec" );
	}

    /**
     * Actions whose patient name is decoded with Syslog.fromLogValue.
     */
    final static Set<String> m_actionsToDecode = new HashSet<String>();
    /**
     * parseLine consults this set only when the line's level is not ADMIN and its Patient token is
     * not "-". Listed actions get a full Syslog.fromLogValue decode; any other action only has
     * %27, %60 and %22 turned back into quote characters.
     */
    static
    {
    	m_actionsToDecode.add( "quickview" );
    	m_actionsToDecode.add( "patientfolder" );
    	m_actionsToDecode.add( "unfinal" );
    	m_actionsToDecode.add( "edit" );
    	m_actionsToDecode.add( "fwd" );
    	m_actionsToDecode.add( "shortcut" );
    	m_actionsToDecode.add( "copy" );
    	m_actionsToDecode.add( "detach" );
    	m_actionsToDecode.add( "moveshortcut" );
    	m_actionsToDecode.add( "put_to_archive" );
    	m_actionsToDecode.add( "put_to_noarchive" );
    	m_actionsToDecode.add( "export" );
    	m_actionsToDecode.add( "merge" );
    	m_actionsToDecode.add( "delete" );
    }

    /**
     * Fields available for a log line.
     */
    final static String[] LOG_LINE_FIELDS =
    {
    	"Year",
    	"Month",
    	"Day",
    	"Time",
    	"Machine",
    	"Prog",
    	"Type",
    	"Level",
    	"Action",
    	"User",
    	"FileName",
    	"Study",
    	"Patient",
    	"Modality",
    	"Host",
    	"Size",
    	"Reserved1",
    	"Reserved2",
    	"Reserved3",
    	"Partial",
    	"Changes",
    	"Message",
    	"field22",
    	"field23",
    	"field24",
    	"field25",
    	"field26",
    	"field27",
    	"field28",
    	"field29",
    	"field30",
    	"field31",
    	"field32",
    	"field33",
    	"field34",
    	"field35",
    	"field36",
    	"field37",
    	"field38",
    	"field39",
    	"field40",
    	"field41",
    	"field42",
    	"field43",
    	"field44",
    	"field45",
    };

    private final Session session;

    /**
     * Per-device log data collected when gathering logs from several devices.
     */
    public static List<IMLogsResultDevice> m_results = new ArrayList<IMLogsResultDevice>();

	/**
	 * Builds the log time string from the part components.
	 */
	static String logTime( String ayear, String amonth, String aday, String atime )
	{
		// Add a leading '0' if we have a single digit:
		String aday2 = ("0" + aday).substring( aday.length() - 1 );

		// The day is padded by prefixing "0" and keeping the last two characters: "5" gives
		// "05".substring(0) = "05", and "24" gives "024".substring(1) = "24". With year "2009",
		// month "Mar" and time "08:01:41", the result is "20090324_080141". An empty or null day
		// throws. An unknown month name makes getProperty return null, which is concatenated as
		// the text "null".
		return ayear + prpMonths.getProperty( amonth ) +
				aday2 + "_" + SharedHelper.replace( atime, ":", "" );
	}

	/**
	 * Parses a log line and returns a properties object
	 * with the fields by names.
	 */
	public static Properties basicParseLine( String logLine )
	{
    	Properties prpLine = new Properties();

    	// Tokens are assigned by position, so the first token becomes Year and the ninth becomes
    	// Action. StringTokenizer treats consecutive spaces as one separator, so a value that may
    	// contain spaces must be encoded in the log, and an empty column shifts every later field
    	// left.
    	StringTokenizer st = new StringTokenizer( logLine, " ");
    	int cnt = st.countTokens();
    	// At most 46 tokens are kept and any extra tokens are ignored. On a short line the
    	// trailing names stay unset, so getProperty returns null or the caller's default.
    	for( int i = 0; i < Math.min( LOG_LINE_FIELDS.length, cnt); i++ )
    	{
    		String value = st.nextToken();
    		prpLine.setProperty( LOG_LINE_FIELDS[i], value );
    	}

    	Helper.DEBUG( "lineprops:" + Helper.toString( prpLine ) );

    	return prpLine;
	}

	static final IMTypePN dctypePN = new IMTypePN();
	static final IMTypest dctypest = new IMTypest();

	/**
	 * Parses a log line and returns a properties object
	 * with the fields by names.
	 */
	public static Properties parseLine( final Session session,
	                                    final String logLine )
	{
		Helper.DEBUG( "LogsResult parsing line: " + logLine );

		Properties prpLine = basicParseLine( logLine );

        // These are the fields to deliver to the descriptor.
        // They contain the translations and system specific post-process.
        Properties result = new Properties();

		// logTime dereferences Day, so every line passed here needs at least four tokens. A
		// shorter line fails with a NullPointerException instead of producing a row.
		String TaskDT = logTime( prpLine.getProperty( "Year" ),
		                         prpLine.getProperty( "Month" ),
		                         prpLine.getProperty( "Day" ),
		                         prpLine.getProperty( "Time" ) );
		result.setProperty( "TaskDT", TaskDT );

		String LogServer = prpLine.getProperty( "Machine" );
		result.setProperty( "LogServer", LogServer );

		String ACTN = prpLine.getProperty( "Action" );
		result.setProperty( "ACTN", ACTN );

		String TLVL = prpLine.getProperty( "Level" );
		result.setProperty( "TLVL", TLVL );

		String TTYP = prpLine.getProperty( "Type" );
		result.setProperty( "TTYP", TTYP );

		// User and FileName default to "-" when the line is too short to hold them.
		String USID = prpLine.getProperty( "User", "-" );
		result.setProperty( "USID", USID );

		String FNAM = prpLine.getProperty( "FileName", "-" );
		result.setProperty( "FNAM", FNAM );

		String prsName = null;
		String Message = null;

		// Only the local USID changes here. The USID column in result already holds the raw "-",
		// so the substitute text appears only in generated messages.
		if( "-".equals( USID ) )
		{
			// TODO add translation for English and Japanese.
			USID = "Unknown user";
		}

		String PANM = prpLine.getProperty( "Patient", "-" );
		// PANM is stored only for non-ADMIN levels with a real patient token. Later branches that
		// call result.remove("PANM") rely on this, and removing a missing key has no effect.
		if( !"ADMIN".equals( TLVL ) && !"-".equals( PANM ) )
		{
			if ( m_actionsToDecode.contains( ACTN ) )
			{
				PANM = Syslog.fromLogValue( PANM );
			}
			else
			{
				PANM = SharedHelper.replace( PANM, "%27", "'" );
				PANM = SharedHelper.replace( PANM, "%60", "`" );
				PANM = SharedHelper.replace( PANM, "%22", "\"" );
			}

			result.setProperty( "PANM", PANM );
		}

		//Now we want to show it translated.:
		prsName = IMType.getTypeFor( "PN" ).displayText( session, PANM );

		// MODALITY

		String MODA = Helper.URLDecodeUTF8( prpLine.getProperty( "Modality", "-" ) );
		result.setProperty( "MODA", MODA );

		String SYUI = prpLine.getProperty( "Study", "-" );
		result.setProperty( "SYUI", SYUI );

		String Host = prpLine.getProperty( "Host" );
		// A Host token of length 0 or 1, such as the "-" placeholder, is not stored. The same
		// length test guards the host suffix in the open message.
		if ( Host != null && Host.length() > 1 )
		{
			result.setProperty( "Host", Host );
		}

		String LocalTime = prpLine.getProperty( "field44", "-" );
		result.setProperty( "LocalTime", LocalTime );

		String Partial = prpLine.getProperty( "Partial", "-" );
		// Partial becomes null for "-", which is also its value when the token is absent. The
		// delete, edit and fwd branches insert the word "partial" only when Partial is non-null.
		if ( "-".equals( Partial ) )
		{
			Partial = null;
		}
		else
		{
			result.setProperty( "Partial", Syslog.fromLogValue( Partial ) );
		}

		Helper.DEBUG( "LogsResult (1) OK" );

		// This chain chooses the Message text by action. Each branch may also add, rewrite or
		// remove result columns, and an action not listed falls through to the raw Message token
		// at the end.
		if ( "delete".equals( ACTN ) )
		{
			String strPartial = ( Partial == null ) ? "" : " partial";
			Message = USID + strPartial + " deleted " + prsName;
		}
		else if ( "open".equals( ACTN ) )
		{
			Message = USID + " opened " + prsName + " [" + MODA + "]";
			if ( Host != null && Host.length() > 1 )
			{
				// FIXME translation!
				Message += " redirected to " + Host;
			}
		}
		else if ( "prefetch".equals( ACTN ) )
		{
			Message = USID + " prefetched " + prsName + " [" + MODA + "]";
		}
		else if ( "put_to_archive".equals( ACTN ) )
		{
			Message = "Archiving object. PID:" + prpLine.getProperty( "Reserved1", "-" ) +
			          ", AccNo:" + prpLine.getProperty( "Reserved2", "-" ) + ", "
			          + prpLine.getProperty( "Reserved3", "-" ) +
			          ", StyDateTime:" + prpLine.getProperty( "Reserved4", "-" );
			// OSIZ is set only for archive lines and copies the Size token unchanged; it may be
			// null on a short line.
			result.setProperty( "OSIZ", prpLine.getProperty( "Size" ) );
		}
		else if ( "acquire".equals( ACTN ) || "retreive".equals( ACTN ) ||
				 "import".equals( ACTN ) )
		{
			Message = Helper.URLDecode( prpLine.getProperty( "Message", "-" ) );
			// The logged Message text is kept only for ERROR-type lines that actually carry one.
			// Otherwise the text is synthesized: action "acquire" at STUDY level gives "acquired
			// study: ..." and "import" gives "imported object: ..." for other levels.
			if ( "-".equals( Message ) || !"ERROR".equals( TTYP ) )
			{
				String l = "STUDY".equals( TLVL ) ? "study" : "object";
				String ending = "import".equals( ACTN ) ? "ed " : "d ";
				Message = ACTN + ending + l + ": " + prsName + " [" + MODA + "]";
			}
		}
		else if ( "mainst".equals( ACTN ) )
		{
			String newST = null;
			String changed = prpLine.getProperty( "Changes", "" );
			// Only the text after the first "=" is displayed, so Changes "mainst=ABC" yields
			// display("ABC"). Without an "=", or when display returns null, the Message token is
			// used instead.
			int pos = changed.indexOf( "=" );
			if ( pos != -1 )
			{
				newST = IMType.getTypeFor( "st" ).display( session, changed.substring( pos + 1 ) );
			}

			// Fall back to the Message field:
			if ( null == newST )
			{
				String strMessage = prpLine.getProperty( "Message" );
				newST = IMType.getTypeFor( "st" ).display( session, strMessage );
			}

			// FIXME translation!
			result.setProperty( "Changes", "mainst=" + newST );

			//if changed report status
			Message = USID + " changed the status of " + prsName + " [" + MODA + "] to " + newST;
		}
		else if ( "status".equals( ACTN ) )
		{
			String intID = "-";
			String strAction = "updated";
			String strAction1 = "";
			String strMessage = prpLine.getProperty( "Message" );
			String strStatus = prpLine.getProperty( "field28" );
			// When field28 is missing or "-", the Message token is split on "_" into action,
			// status and id; "updated_S_12" gives "updated", "S" and "12". The exception from a
			// missing token is swallowed, so values taken before it are kept and the rest keep
			// their defaults ("updated", "" and "-").
			if ( strStatus == null || "-".equals( strStatus ) )
			{
				strStatus = "";
				try
				{
					StringTokenizer st = new StringTokenizer( strMessage, "_" );
					strAction = st.nextToken();
					strStatus = st.nextToken();
					intID = st.nextToken();
				}
				catch ( Throwable ee )
				{
				}
			}

			// "set+backward" is rewritten so the message reads "... set the status of  the report
			// ... backward [status]".
			if ( "set+backward".equals( strAction ) )
			{
				strAction = "set the status of ";
				strAction1 = "backward";
			}

			strStatus = IMType.getTypeFor( "st" ).display( session, strStatus );

			Message = USID + " " + strAction + " the report or addendum of " +
			          prsName + " [" + MODA + "] (" + intID + ") " + strAction1 +
			          " [" + strStatus + "]";

			// FIXME translation!
			result.setProperty( "Changes", "stat[" + intID + "]=" + strStatus );
		}
		else if ( "unfinal".equals( ACTN ) )
		{
			Message = USID + " set the final report or addendum of " + prsName +
					  " [" + MODA + "] (" + FNAM + ") to preliminary";

			// The decoded Message token is always appended in parentheses, even when it is the "-"
			// default.
			Message += " (" + Helper.URLDecodeUTF8( prpLine.getProperty( "Message", "-" ) ) + ")";

			String Changes = prpLine.getProperty( "Changes" );
			if ( !"-".equals( Changes ) )
			{
				result.setProperty( "Changes", Changes );
			}
		}
		else if ( "report".equals( ACTN ) )
		{
			String strMessage = prpLine.getProperty( "Message" );
			String newST = "";
			newST = IMType.getTypeFor( "st" ).display( session, strMessage );

			Message = USID + " changed the report of " + prsName +
			          " [" + MODA + "] [" + newST + "]";
		}
		else if ( "print".equals( ACTN ) )
		{
			String strStudyDate = Helper.URLDecodeUTF8( prpLine.getProperty( "Message", "-" ) );

			Message = USID + " print previewed the report of " + prsName +
			          " [" + MODA + "] [" + strStudyDate + "]";
		}
		else if ( "viewreport".equals( ACTN ) )
		{
			String strStudyDate = Helper.URLDecodeUTF8( prpLine.getProperty( "Message", "-" ) );

			Message = USID + " accessed the report of " + prsName +
			          " [" + MODA + "] [" + strStudyDate + "]";
		}
		else if ( "editreport".equals( ACTN ) )
		{
			String strStudyDate = Helper.URLDecodeUTF8( prpLine.getProperty( "Message", "-" ) );

			Message = USID + " edited the report of " + prsName +
			          " [" + MODA + "] [" + strStudyDate + "]";
		}
		else if ( "quickview".equals( ACTN ) )
		{
			String strStudyDate = Helper.URLDecodeUTF8( prpLine.getProperty( "Message", "-" ) );

			Message = USID + " opened a quickview of " + prsName +
			          " [" + MODA + "] [" + strStudyDate + "]";
		}
		else if ( "patientfolder".equals( ACTN ) )
		{
			String strStudyDate = Helper.URLDecodeUTF8( prpLine.getProperty( "Message", "-" ) );

			Message = USID + " opened a patientfolder of " + prsName +
			          " [" + MODA + "] [" + strStudyDate + "]";
		}
		else if ( "order".equals( ACTN ) )
		{
			String strMessage = prpLine.getProperty( "Message" );
			String newST = "";
			newST = IMType.getTypeFor( "st" ).display( session, strMessage );

			Message = USID + " changed the order of " + prsName +
			          " [" + MODA + "] [" + newST + "]";
		}
		else if ( "edit".equals( ACTN ) )
		{
			String strPartial = ( Partial == null ) ? "" : " partial";

			String msg = prpLine.getProperty( "Changes", "" );
			try
			{
				msg = Helper.URLDecodeUTF8( msg );
			}
			catch ( Throwable e )
			{
			}

			result.setProperty( "Changes", msg );

			Message = USID + strPartial + " edited " + prsName + " [" + MODA + "]";
		}
		else if ( "fwd".equals( ACTN ) )
		{
			String strPartial = ( Partial == null ) ? "" : " partial";
			Message = USID + strPartial + " forwarded " + prsName + " [" + MODA + "]";
			String msg = prpLine.getProperty( "Message" );
			if ( msg != null && !"-".equals( msg ) )
			{
				Message += " (" + Helper.URLDecodeUTF8( msg ) + ")";
			}

			if ( Host != null && Host.length() > 1 )
			{
				result.setProperty( "Host", Host );
			}
		}
		else if ( DcStopSendingUpdates.LOG_ACTION.equals( ACTN ) )
		{
			Message = "sending updates to " + Host + " get turned off";
		}
		else if ( "merge".equals( ACTN ) )
		{
			Message = "study of " + prsName + " has been corrected to order";
		}
		else if ( "reportfwd".equals( ACTN ) )
		{
			// The Host token is read as <host>.<port>.<aetitle> using the last two dots.
			// "srv.104.AE1" splits at l=7 and l2=3 into "srv", "104" and "AE1". With fewer than
			// two dots, substring(0, -1) throws, the exception is caught, and strHost keeps the
			// whole token while port and AE title stay null.
			String hostAE = Host;

			// The host field has the form <host>.<port>.<aetitle>
			String strHost = Host;
			String strPort = null;
			String aetitle = null;
			String H = hostAE;
			try
			{
				int l = H.lastIndexOf( "." );
				int l2 = H.lastIndexOf( ".", l - 1 );

				strHost = H.substring( 0, l2 );
				strPort = H.substring( l2 + 1, l );
				aetitle = H.substring( l + 1 );
			}
			catch ( Throwable e )
			{
			}

			// The host column is rebuilt for display, so "srv.104.AE1" becomes "srv:104 [AEtitle:
			// AE1]" and a token without dots stays as it is.
			hostAE = "";
			if ( strHost != null )
				hostAE = strHost;

			if ( strPort != null && !"".equals( strPort ) )
				hostAE += ":" + strPort;

			if ( aetitle != null && !"".equals( aetitle ) )
				hostAE += " [AEtitle: " + aetitle + "]";

			Message = USID + " forwarded the report of " + prsName +
					  " [" + MODA + "]";
			result.setProperty( "Host", hostAE.length() > 0 ? hostAE : strHost );
		}
		else if ( ACTN.startsWith( "sign" ) )
		{
			// Any action starting with "sign" counts as a sign event. Only "signon" gives "signed
			// on"; every other such action gives "signed off" followed by the raw Message token.
			result.remove( "PANM" ); //sign on is not related to patient.
			Message = USID + ( "signon".equals( ACTN ) ? " signed on" : " signed off " +
			                   prpLine.getProperty( "Message", "-" ) );
		}
		else if ( "copy".equals( ACTN ) )
		{
			// The decoded Message token is read first and then reused as the bracketed suffix of
			// the final message. The Reserved3 target falls back to the worklist wording when it
			// is "-".
			Message = Helper.URLDecodeUTF8( prpLine.getProperty( "Message", "-" ) );
			String dest = Helper.URLDecodeUTF8( prpLine.getProperty( "Reserved3", "-" ) );
			if ( "-".equals( dest ) )
				dest = "the worklist";

			Message = USID + " created a copy of " + prsName + " [" +
					  MODA + "] to " + dest + " [" + Message + "]";
		}
		else if ( "shortcut".equals( ACTN ) )
		{
			Message = Helper.URLDecodeUTF8( prpLine.getProperty( "Message", "-" ) );

			String dest = Helper.URLDecodeUTF8( prpLine.getProperty( "Reserved3", "-" ) );
			if ( "-".equals( dest ) )
				dest = "worklist";

			Message = USID + " created a shortcut of " + prsName + " [" +
					  MODA + "] to " + dest + " [" + Message + "]";
		}
		else if ( "detach".equals( ACTN ) )
		{
			// The Reserved3 folder is phrased as "in <folder>", or as "on the worklist" when it is
			// "-". The moveshortcut branch below uses the same rule.
			Message = Helper.URLDecodeUTF8( prpLine.getProperty( "Message", "-" ) );
			String ffn = Helper.URLDecodeUTF8( prpLine.getProperty( "Reserved3", "-" ) );
			if ( "-".equals( ffn ) )
				ffn = "on the worklist";
			else
				ffn = "in " + ffn;

			Message = USID + " detached shortcut of " + prsName + " [" +
					  MODA + "] " + ffn + " [" + Message + "]";
		}
		else if ( "moveshortcut".equals( ACTN ) )
		{
			Message = Helper.URLDecodeUTF8( prpLine.getProperty( "Message", "-" ) );
			String ffn = Helper.URLDecodeUTF8( prpLine.getProperty( "Reserved3", "-" ) );

			if ( "-".equals( ffn ) )
				ffn = "on the worklist";
			else
				ffn = "in " + ffn;

			Message = USID + " moved shortcut of " + prsName + " [" +
					  MODA + "] " + ffn + " due to merge/split [" + Message + "]";
		}
		else if ( "start".equals( ACTN ) || "stop".equals( ACTN ) )
		{
			Message = "System " + ( "start".equals( ACTN ) ? "started" : "stopped" );
		}
		else if ( "qrarmove".equals( ACTN ) || "qrwlmove".equals( ACTN ) )
		{
			String hostFrom = "-";
			String hostTo = "-";
			String strMessage = prpLine.getProperty( "Message", "-" );

			if ( !"-".equals( strMessage ) )
			{
				// The Message token is split at its first "/" into requester and destination, so
				// "A/B" gives from "A" and to "B". Without a slash the whole token is the
				// requester and the destination stays "-".
				int l = strMessage.indexOf( "/" );
				if ( l != -1 )
				{
					hostFrom = strMessage.substring( 0, l );
					hostTo = strMessage.substring( l + 1 );
				}
				else
				{
					hostFrom = strMessage;
				}
			}

			String from = ( "qrarmove".equals( ACTN ) ? "Archive" : "Work List" );

			Message = prsName + " [" + MODA + "]" + "  QR moved from " + from + " to " + hostTo + " [" + "requested from: " + hostFrom + "]";
			// Host stores destination and requester joined by a backslash, "B\A" in the example
			// above.
			result.setProperty( "Host", hostTo + "\\" + hostFrom );
		}
		else if ( "componentrestart".equals( ACTN ) )
		{
			// For a successful restart the FileName token names the component, so it moves into
			// the message and the FNAM column is dropped.
			if ( "error".equals( prpLine.getProperty( "FileName" ) ) )
			{
				Message = USID + " error occurred during restarting a component";
			}
			else
			{
				Message = USID + " restarted: " + prpLine.getProperty( "FileName" );
				result.remove( "FNAM" );
			}
		}
		else if ( "mergeautocorrectionchanged".equals( ACTN ) )
		{
			Message = USID + " has changed Autocorrection Matching Criteria: " +
					  Helper.URLDecodeUTF8( prpLine.getProperty( "field34", "-" ) );
		}
		else if ( "mergecorrectionchanged".equals( ACTN ) )
		{
			Message = USID + " has changed Correction List Criteria: " +
					  Helper.URLDecodeUTF8( prpLine.getProperty( "field35", "-" ) );
		}
		else if ( "mergepatient".equals( ACTN ) )
		{
			Message = USID + " has changed Patient Matching Criteria to: " +
					  Helper.URLDecodeUTF8( prpLine.getProperty( "field36", "-" ) );
		}
		else if ( "mergesources".equals( ACTN ) )
		{
			Message = USID + " has changed the Default Correction Sources";
			result.setProperty( "Changes", prpLine.getProperty( "FileName", "-" ) );
		}
		else if ( "serverdicom".equals( ACTN ) )
		{
			Message = USID + " has changed the DICOM Server Settings";
		}
		else if ( "serverpriors".equals( ACTN ) )
		{
			// A "-" in Changes means the option is unchecked, and any other value means checked.
			// The same test feeds the true/false value written into Changes.
			Message = USID + " " + ( "-".equals( prpLine.getProperty( "Changes" ) ) ? "not checked" : "checked" ) + " local-only version of priors page";
			result.setProperty( "Changes", "enable localonly version of prior page=" + !"-".equals( prpLine.getProperty( "Changes" ) ) );
		}
		else if ( "serverinstiution".equals( ACTN ) )
		{
			Message = USID + " has changed Institution Info";
		}
		else if ( "serverlocalip".equals( ACTN ) )
		{
			Message = USID + " has changed Local IP settings";
		}
		else if ( "serversecurity".equals( ACTN ) )
		{
			Message = USID + " has changed Security Settings";
			// The authentication-agent part is added only when field28 exists on the line.
			String at = prpLine.getProperty( "field28" );
			result.setProperty( "Changes", "secure connection=" + prpLine.getProperty( "field26" ) + ", timeout=" +
					prpLine.getProperty( "field27" ) + ( ( at == null ) ? "" : ", authentication agent=" + IMTypeat.displayATEnglish( at ) ) );
		}
		else if ( "serverdisk".equals( ACTN ) )
		{
			// A field43 of "-" means the change succeeded. If field43 is absent, getProperty
			// returns null, the error branch is taken, and the decoded "-" default is shown as the
			// error text. The regular, timer and correction branches follow the same rule.
			if ( "-".equals( prpLine.getProperty( "field43" ) ) )
			{
				Message = USID + " has set Disk Limit Settings";
				result.setProperty( "Changes", "safety free limit=" + prpLine.getProperty( "field29" ) +
						", min. cache size=" + prpLine.getProperty( "field30" ) );
			}
			else
			{
				Message = USID + " tried to change Disk Limit Settings but an error occurred: " +
						Helper.URLDecodeUTF8( prpLine.getProperty( "field43", "-" ) );
			}
		}
		else if ( "serverproduct".equals( ACTN ) )
		{
			Message = USID + " has changed Product Type Settings";
			result.setProperty( "Changes", "Product type=" +
					Helper.URLDecodeUTF8( prpLine.getProperty( "field31", "-" ) ) );
		}
		else if ( "servernormality".equals( ACTN ) )
		{
			Message = USID + " has changed Normality Settings";
			result.setProperty( "Changes", "displayed label=" +
					Helper.URLDecodeUTF8( prpLine.getProperty( "field32", "-" ) ) +
					", show normality status on report edit panel=" +
					( "true".equals( prpLine.getProperty( "field33" ) ) ) +
					", default state of the normality field is Normal=" +
					( "true".equals( prpLine.getProperty( "field34" ) ) ) );
		}
		else if ( "serverregular".equals( ACTN ) )
		{
			if ( "-".equals( prpLine.getProperty( "field43" ) ) )
			{
				Message = USID + " has changed Regular Tasks settings";
				result.setProperty( "Changes", "purge regular study=" +
						prpLine.getProperty( "field35" ) + ", final=" +
						prpLine.getProperty( "field36" ) + ", regular=" +
						prpLine.getProperty( "field37" ) );
			}
			else
			{
				Message = USID + " tried to change Regular Tasks but an error occurred:" +
						Helper.URLDecodeUTF8( prpLine.getProperty( "field43", "-" ) );
			}
		}
		else if ( "serverfiltered".equals( ACTN ) )
		{
			Message = USID + " has changed Filtered List Settings";
			// field38 is shown as "full list" for "-1", "no list" for "0", and as the number
			// itself otherwise.
			result.setProperty( "Changes", "limit of options in Select box=" +
					( "-1".equals( prpLine.getProperty( "field38" ) ) ? "full list" : ( "0".equals( prpLine.getProperty( "field38" ) ) ? "no list" : prpLine.getProperty( "field38" ) ) ) );
		}
		else if ( "servertimer".equals( ACTN ) )
		{
			if ( "-".equals( prpLine.getProperty( "field43" ) ) )
			{
				Message = USID + " has changed Timer Settings";
				result.setProperty( "Changes", "lock timeout=" +
						prpLine.getProperty( "field39" ) + ", curl timeout=" +
						prpLine.getProperty( "field40" ) );
			}
			else
			{
				Message = USID + " tried to change Timer Settings but an error occured:" +
						Helper.URLDecodeUTF8( prpLine.getProperty( "field43", "-" ) );
			}
		}
		else if ( "servercorrection".equals( ACTN ) )
		{
			if ( "-".equals( prpLine.getProperty( "field43" ) ) )
			{
				Message = USID + " has changed Edit/Correction Settings";
				result.setProperty( "Changes", "default edit mode=" +
						Helper.URLDecodeUTF8( prpLine.getProperty( "field41", "-" ) ) +
						", correction mode=" +
						Helper.URLDecodeUTF8( prpLine.getProperty( "field42", "-" ) ) );
			}
			else
			{
				Message = USID + " tried to change Edit/Correction Settings but an error occurred:" +
						Helper.URLDecodeUTF8( prpLine.getProperty( "field43", "-" ) );
			}
		}
		else if ( "devicedelete".equals( ACTN ) || "deviceadd".equals( ACTN ) )
		{
			// For device lines the per-patient columns carry device data: FileName is the ID,
			// Study the IP, Patient the port, Modality the protocol and Host the type. They are
			// copied into Changes here and the original columns are removed below.
			if ( "-".equals( prpLine.getProperty( "field22", "-" ) ) )
			{
				// TODO translation for English and Japanese.
				Message = USID + ( ACTN.endsWith( "delete" ) ? " has deleted a device" : " has added a new device" );
				result.setProperty( "Changes", "ID=" + FNAM + ",IP=" + SYUI + ", Port=" + PANM + ", Protocol=" + MODA + ", Type=" + Host );
			}
			else
			{
				// FIXME translations for English and Japanese.
				Message = USID + " tried to " + ( ACTN.endsWith( "delete" ) ? "delete a device " : "add a new device " )
						+ "but an error occurred:" +
						Helper.URLDecodeUTF8( prpLine.getProperty( "field22" ) );
			}
			// Host receives the device ID, and the reused columns are dropped so device data does
			// not appear under patient, study or modality headings.
			result.setProperty( "Host", FNAM );
			result.remove( "FNAM" );
			result.remove( "SYUI" );
			result.remove( "PANM" );
			result.remove( "MODA" );
		}
		else if ( "deviceservices".equals( ACTN ) )
		{
			Message = USID + " has changed DICOM Services settings";
			result.setProperty( "Changes", "modality worklist check=" + prpLine.getProperty( "Reserved2" ) + " day (was " + prpLine.getProperty( "Reserved1" ) + " day), promiscuous mode=" +
					( "true".equals( prpLine.getProperty( "Reserved3" ) ) ? "on" : "off" ) );
		}
		else if ( "deviceqrsettings".equals( ACTN ) )
		{
			// Unlike the add and delete branch, there is no "-" default here, so a line without
			// field22 takes the error branch.
			if ( "-".equals( prpLine.getProperty( "field22" ) ) )
			{
				Message = USID + " has changed Query/Retrieve Settings";
				result.setProperty( "Changes", "default QR device=" + FNAM + ", limitation to QR queries=" + prpLine.getProperty( "Reserved4" ) );
				result.setProperty( "Host", FNAM );
				result.remove( "FNAM" );
			}
			else
			{
				Message = USID + " tired to change Query/Retrieve Settings but an error occured:" + prpLine.getProperty( "field22" );
			}
		}
		else if ( "devicehl7".equals( ACTN ) )
		{
			if ( "-".equals( prpLine.getProperty( "field22", "-" ) ) )
			{
				Message = USID + " has changed  HL7 Messages (Sorter VDM has benn uploaded)";
			}
			else
			{
				Message = USID + " tried to change  HL7 Messages settings but an error occurred:" +
						Helper.URLDecodeUTF8( prpLine.getProperty( "field22" ) );
			}
		}
		else if ( "deviceprintercfg".equals( ACTN ) )
		{
			Message = USID + " has changed  DICOM printer config file";
		}
		else if ( "deviceedit".equals( ACTN ) )
		{
			// The edited device's data moves into Changes exactly as for add and delete, but only
			// when field45 reports no error.
			if ( "-".equals( prpLine.getProperty( "field45", "-" ) ) )
			{
				// TODO translation for English and Japanese.
				Message = USID + " has edited a device";
				result.setProperty( "Host", FNAM );
				result.setProperty( "Changes", "IP=" + SYUI + ", Port=" + PANM + ",  Protocol=" +
									MODA + ", Type=" + Host );
			}
			else
			{
				// FIXME translations for English and Japanese.
				Message = USID + " tried to edit " + FNAM + " but an error occurred: " +
							Helper.URLDecodeUTF8( prpLine.getProperty( "field45" ) );
			}

			result.remove( "FNAM" );
			result.remove( "SYUI" );
			result.remove( "PANM" );
			result.remove( "MODA" );
		}
		else if ( "importusers".equals( ACTN ) )
		{
			String strAction2 = prpLine.getProperty( "Modality" );
			// The Modality token carries an action prefix and a user name. The prefix lengths are
			// 7 for "Adding_" and 9 for "Updating_" or "Skipping_", so "Adding_u1" gives "u1".
			if ( strAction2.startsWith( "Adding_" ) )
			{
				result.setProperty( "Changes", "User added: " + strAction2.substring( 7 ) );
				Message = "Adding user " + strAction2.substring( 7 );
			}
			else if ( strAction2.startsWith( "Updating_" ) )
			{
				result.setProperty( "Changes", "User updated: " + strAction2.substring( 9 ) );
				Message = "Updating user " + strAction2.substring( 9 );
			}

			else if ( strAction2.startsWith( "Skipping_" ) )
			{
				Message = "Skipping existing user " + strAction2.substring( 9 );
			}
			else
			{
				// An unrecognised Modality token is shown with its underscores turned into spaces.
				Message = strAction2.replace( '_', ' ' );
			}

			// These import lines carry no user, file, study, patient or modality columns, so all
			// of them are removed.
			result.remove( "USID" );
			result.remove( "FNAM" );
			result.remove( "SYUI" );
			result.remove( "PANM" );
			result.remove( "MODA" );
		}
		else if ( "userDELETE".equals( ACTN ) )
		{
			// FNAM names the kind of object and SYUI its name, so FNAM "GROUP" and SYUI "g1" give
			// "... has deleted the group g1.". Both columns are then removed because the message
			// already contains them.
			Message = USID + " has deleted the " + FNAM.toLowerCase() + " " + SYUI + ".";
			result.remove( "FNAM" );
			result.remove( "SYUI" );
		}
		else if ( "userCREATE".equals( ACTN ) )
		{
			Message = USID + " has created the " + FNAM.toLowerCase() + " " + SYUI + ".";
			result.remove( "FNAM" );
			result.remove( "SYUI" );
		}
		else if ( "userMODIFY".equals( ACTN ) )
		{
			Message = USID + " has modified the " + FNAM.toLowerCase() + " " + SYUI + "'s data.";
			String strModality = prpLine.getProperty( "Modality" );
			String strChanges = "";
			// Modality selects the form of the change sentence: LIST and FILE name an object from
			// Reserved1 and Reserved2, and any other value is a table field whose old and new
			// values come from Host and Size.
			if ( "LIST".equals( strModality ) )
			{
				strChanges += "A " + prpLine.getProperty( "Reserved1", "-" ).toLowerCase() + " named '" +
						Helper.URLDecodeUTF8( prpLine.getProperty( "Reserved2", "-" ) ) + "' was ";
			}
			else if ( "FILE".equals( strModality ) )
			{
				strChanges += "A file named '" + Helper.URLDecodeUTF8( prpLine.getProperty( "Reserved2", "-" ) ) + "' was ";
			}
			else
			{
				strChanges += "The field '" +
						strModality + "' in sql table was changed from '" +
						Helper.URLDecodeUTF8( prpLine.getProperty( "Host", "-" ) ) + "' to '" +
						Helper.URLDecodeUTF8( prpLine.getProperty( "Size", "-" ) ) + "'";
			}

			// Reserved3 gives the verb. COPY and MODIFY have fixed wording; any other value is
			// lowercased with "d" appended, so "DELETE" becomes "deleted". RENAME also appends the
			// decoded new name from Changes.
			String strAction3 = prpLine.getProperty( "Reserved3", "-" );
			if ( "COPY".equals( strAction3 ) )
			{
				strChanges += "copied from " + prpLine.getProperty( "Reserved4" );
			}
			else if ( "MODIFY".equals( strAction3 ) )
			{
				strChanges += "modified";
			}
			else if ( !"-".equals( strAction3 ) )
			{
				if ( prpLine.getProperty( "Reserved3" ) != null )
				{
					strChanges += prpLine.getProperty( "Reserved3" ).toLowerCase() + "d";
				}
				if ( "RENAME".equals( strAction3 ) )
				{
					strChanges += " to '" + Helper.URLDecodeUTF8( prpLine.getProperty( "Changes", "-" ) ) + "'";
				}
			}

			strChanges += ".";
			result.setProperty( "Changes", strChanges );
			result.remove( "FNAM" );
			result.remove( "SYUI" );
		}
		else if ( "acknowledge".equals( ACTN ) )
		{
			Message = "The user " + USID + " accepted the acknowledgment of the site.";
		}
		else if ( "endcdsession".equals( ACTN ) )
		{
			Message = "The user " + USID + " ended the dicom media export session started by " +
					Syslog.fromLogValue( prpLine.getProperty( "Message", "" ) );
		}
		else if ( "timestamp".equals( ACTN ) )
		{
			// This branch reads SYUI and FNAM from result, which were stored above. A missing
			// parent, or the literal text "null", drops the "('parent') is" part of the message.
			String parent = result.getProperty( "SYUI" );
			Message = "Time difference to parent " +
					( ( parent == null || "null".equals( parent ) ) ? "" : "('" + parent + "') is " ) +
					IMType.getTypeFor( "xi" ).display( session, result.getProperty( "FNAM" ) );

		}

		else // default handling
		{
			// Any action without a branch keeps its raw Message token, or an empty string when the
			// line has none.
			Message = prpLine.getProperty( "Message", "" );
		}

		// Message is always set here, and it is the only column built from the whole line rather
		// than from a single token.
		result.setProperty( "Message", Message );

		Helper.DEBUG( "LogsResult (2) OK" );

		return result;
	}

    /**
     * Seconds by which the start of the date range is moved back
     * when collecting the logs.
     */
    public final static int TIMESTAMP_SECONDS = 5*60+30;

	/**
	 * Transforms a datetime string from "20090324_080141" to "2009-03-24 08:01:41".
	 */
	public static String tailorDTString( String dateTime )
		throws IMException
	{
		// Only three lengths are accepted: an empty string is returned unchanged, an 8-digit date
		// such as "20090324" becomes "2009-03-24", and a 15-character value is reformatted as in
		// the example above.
		if ( dateTime.length() == 0 )
			return dateTime;

		if ( dateTime.length() == 8 )
		{
			return dateTime.substring( 0, 4 ) + "-" +
				dateTime.substring( 4, 6 ) + "-" +
				dateTime.substring( 6, 8 );
		}

		if ( dateTime.length() == 15 )
		{
			// Position 8 holds the underscore between date and time and is skipped.
			return dateTime.substring( 0, 4 ) + "-" +
				dateTime.substring( 4, 6 ) + "-" +
				dateTime.substring( 6, 8 ) + " " +
				dateTime.substring( 9, 11 ) + ":" +
				dateTime.substring( 11, 13 ) + ":" +
				dateTime.substring( 13, 15 );
		}

		// Any other length is rejected, and createTextFile catches this exception.
		throw new IMException( "Malformed date string: " + dateTime );
	}

	/**
	 * Transforms a datetime string from "2009-03-24 08:01:41" to "20090324_080141".
	 */
	public static String unTailorDTString( String dateTime )
		throws IMException
	{
		// This is the inverse of tailorDTString: "2009-03-24" becomes "20090324", and a
		// 19-character value drops the separators at positions 4, 7, 10, 13 and 16.
		if ( dateTime.length() == 0 )
			return dateTime;

		if ( dateTime.length() == 10 )
		{
			return dateTime.substring( 0, 4 ) +
					dateTime.substring( 5, 7 ) +
					dateTime.substring( 8, 10 );
		}

		if ( dateTime.length() == 19 )
		{
			return dateTime.substring( 0, 4 ) +
				dateTime.substring( 5, 7 ) +
				dateTime.substring( 8, 10 ) + "_" +
				dateTime.substring( 11, 13 ) +
				dateTime.substring( 14, 16 ) +
				dateTime.substring( 17, 19 );
		}

		throw new IMException( "Malformed date string: " + dateTime );
	}

	/**
	 * Calculates the correct log content.
	 */
	@Override
	protected boolean createTextFile( final Session session )
	{
		boolean collect = false;

		List<String> cmd = new ArrayList<String>();
		// The command list is the script path followed by option/value pairs that are added below
		// in order.
		cmd.add( IMEnvBase.getEnv( "LOG_HOME" ) + "/viewlog.sh" );

		Properties filterPrp = m_descriptor.getFilters();

		// Restrict the viewlog call to the range of the date filter.
		try
		{
			// Find the date filter string:
			IMFilterStringDate fsd = new IMFilterStringDate( session,
			        filterPrp.getProperty( "TaskDT", "()()()" ), false );

			// Index 0 is read as the range start and index 1 as the range end. An empty entry
			// leaves that side open.
			String[] s = fsd.getAbsoluteTZConvertedDateFilterString( false );
			Helper.DEBUG( "datefilter:" + Helper.toString( s ) );

			if ( 0 < s[0].length() || 0 < s[1].length() )
			{
				String t_a = s[0];
				String t_b = s[1];

				Helper.DEBUG( "fromDate before: " + t_a );
				Helper.DEBUG( "toDate before: " + t_b );

				if ( collect && !"".equals( t_a ) )
				{
					t_a = SchedulerInterface.addToDateTime( t_a, -TIMESTAMP_SECONDS );
				}

				Helper.DEBUG( "fromDate after: " + t_a );
				Helper.DEBUG( "toDate after: " + t_b );

				// Both ends are reformatted before either option is added. A malformed value on
				// either side throws out of the block with neither -s nor -e added, and the
				// defaults for today then apply.
				String t_as = tailorDTString( t_a );
				String t_bs = tailorDTString( t_b );

				if ( 0 < t_as.length() )
				{
					cmd.add( "-s" );
					cmd.add( t_as );
				}

				if ( 0 < t_bs.length() )
				{
					cmd.add( "-e" );
					cmd.add( t_bs );
				}
			}
		}
		catch ( IMException ime )
		{
			Helper.DEBUG( "IMLogsResult.generateResult", Helper.throwable2String( ime ) );
		}

		boolean startFound = false;
		boolean endFound = false;
		// Whether -s or -e were added is found by scanning the command list. The date values
		// cannot equal "-s" or "-e", so only the option flags match.
		for ( int q = 0; q < cmd.size(); q++ )
		{
			if ( "-s".equals( cmd.get( q ) ) )
			{
				startFound = true;
			}
			else if ( "-e".equals( cmd.get( q ) ) )
			{
				endFound = true;
			}
		}

		// The defaults cover the current day from 00:00:00 to 23:59:59. A missing side is filled
		// on its own, so a filter with only a start still gets today's end.
		if ( !startFound )
		{
			// Without a start, default to the beginning of today.
			String s = Helper.calcDayStr( new GregorianCalendar() ) + "_000000";
			try
			{
				cmd.add( "-s" );
				cmd.add( tailorDTString( s ) );
			}
			catch ( IMException ime )
			{
				Helper.ERRORLOG( "IMLogsResult.generateResult", Helper.throwable2String( ime ) );
			}
		}

		if ( !endFound )
		{
			String s = Helper.calcDayStr( new GregorianCalendar() ) + "_235959";
			try
			{
				cmd.add( "-e" );
				cmd.add( tailorDTString( s ) );
			}
			catch ( IMException ime )
			{
				Helper.ERRORLOG( "IMLogsResult.generateResult", Helper.throwable2String( ime ) );
			}
		}

		try
		{
			// For the action:
			String actionFilter = filterPrp.getProperty( "ACTN", "" );
			Helper.DEBUG( "actionfilter:" + actionFilter );

			// Parse the filter string
			IMFilterString fs = new IMFilterString();
			fs.parseFilterString( actionFilter );
			if ( fs.isInUse() )
			{
				// Get all possible values:
				StringBuffer sb = new StringBuffer();
				IMTypeACTN type = ( IMTypeACTN ) IMType.getTypeFor( "ACTN", null );
				String[] allVals = type.enumValues();
				for ( int q = 0; q < allVals.length; q++ )
				{
					if ( ( collect && "timestamp".equals( allVals[q] ) ) ||
						type.isMatching( session, actionFilter, allVals[q], false ) )
					{
						sb.append( "," + allVals[q] );
					}
				}
				// substring(1) drops the leading comma, so ",open,delete" becomes "open,delete".
				// If no value matches, no -a option is added. Since ACTN is also left out of the
				// per-line filters below, such lines are then not limited by action.
				if ( sb.length() > 0 )
				{
					cmd.add( "-a" );
					cmd.add( sb.substring( 1 ) );
				}
			}
		}
		catch ( EPException ime )
		{
			Helper.DEBUG( "IMLogsResult.generateResult", Helper.throwable2String( ime ) );
		}

		try
		{
			// Now for the level:
			String levelFilter = filterPrp.getProperty( "TLVL", "" );
			// Parse the filter string
			IMFilterString fs = new IMFilterString();
			// The level filter is expanded the same way into a comma-separated -l list of matching
			// TLVL values.
			fs.parseFilterString( levelFilter );
			if ( fs.isInUse() )
			{
				// Get all possible values:
				StringBuffer sb = new StringBuffer();
				IMTypeTLVL type = ( IMTypeTLVL ) IMType.getTypeFor( "TLVL", null );
				String[] allVals = type.enumValues();
				for ( int q = 0; q < allVals.length; q++ )
				{
					if ( ( collect && "TIME".equals( allVals[q] ) ) ||
						type.isMatching( session, levelFilter, allVals[q], false ) )
					{
						sb.append( "," + allVals[q] );
					}
				}
				if ( sb.length() > 0 )
				{
					cmd.add( "-l" );
					cmd.add( sb.substring( 1 ) );
				}
			}
		}
		catch ( EPException ime )
		{
			Helper.DEBUG( "IMLogsResult.generateResult", Helper.throwable2String( ime ) );
		}

		String result = "";
		Helper.DEBUG( "IMLogsResult command: " + Helper.array2String( cmd.toArray() ) );

		if ( !collect )
		{
			// Calls the viewlog.sh program with the needed parameters:
			RunCommandResult rcr = Helper.runCommandEx( cmd.toArray( new String[0] ) );
			if ( rcr.getExitCode() != 0 )
			{
				Helper.ERRORLOG( "IMLogsResult.generateResult", "The command " +
						Helper.array2String( cmd.toArray() ) + " returned " + rcr );
				return false;
			}

			result = rcr.getOutput();
		}
		else
		{
			// Get all the logfiles from all the ims
			GetLogsTraversal tr = new GetLogsTraversal( cmd );
			try
			{
				result = tr.doAndCall( session );
			}
			catch ( Exception e )
			{
				Helper.ERRORLOG( "IMLogsResult.generateResult", "EXCEPTION: " + Helper.throwable2String( e ) );
			}

			String rest = result;
			result = "";
			IMLogsResultDevice lrd = null;
			StringTokenizer st2 = new StringTokenizer( rest, "\n" );

			while ( st2.hasMoreTokens() )
			{
				String line = st2.nextToken();
				if ( line.startsWith( "DEVICE=" ) )
				{
					String devname = line.substring( 7 );

					lrd = new IMLogsResultDevice( devname );
					m_results.add( lrd );

					if ( st2.hasMoreTokens() )
					{
						String nextline = st2.nextToken();
						lrd.m_startTime = nextline.substring( 10 );
					}
				}
				else
				{
					if ( null != lrd )
					{
						lrd.m_result += line + "\n";
					}
				}
			}

			// Here we have the log data collected from all the devices.

			// Merge the device logs in time order:
			result = "";
			String self = DotcomConfig.selfId();

			for ( int x = 0; x < m_results.size(); ++x )
			{
				lrd = m_results.get( x );
				lrd.goAfterRealStart( lrd.m_device.equals( self ) ? false : true );
			}

			for ( int x = 0; x < m_results.size(); ++x )
			{
				lrd = m_results.get( x );
				lrd.calcCorrigTime();
			}

			boolean done = false;
			while ( !done )
			{
				String min = "99999999_999999";
				IMLogsResultDevice minlrd = null;
				for ( int x = 0; x < m_results.size(); ++x )
				{
					lrd = m_results.get( x );

					String dt = lrd.getActualTime();
					if ( null != dt
						&& dt.compareTo( min ) < 0 )
					{
						min = dt;
						minlrd = lrd;
					}
				}

				if ( null != minlrd )
				{
					result += minlrd.getNextLine();
				}
				else
				{
					done = true;
				}
			}

			// Now we have all our log results collected.
			// It's time to do the filtering.

			m_results.clear();
		}

		// Split to lines:
		StringTokenizer st = new StringTokenizer( result, "\n" );

		// Every filter key becomes a per-line check, except ACTN and TLVL on this path, because
		// those were already passed to the script as -a and -l.
		List<String> filterNames = new ArrayList<String>();
		Enumeration<?> e = filterPrp.keys();
		while ( e.hasMoreElements() )
		{
			String k = ( String ) e.nextElement();
			if ( !collect && ( "TLVL".equals( k ) || "ACTN".equals( k ) ) )
			{
				continue;
			}

			filterNames.add( k );
		}

		// Parse the result to properties and apply the filters:

		StringBuffer content = new StringBuffer();

		while ( st.hasMoreTokens() )
		{
			String line = st.nextToken();
			// Filters are compared with the columns parseLine derives rather than the raw tokens.
			// A column a branch removed compares as an empty string.
			Properties prpLine = parseLine( session, line );

			boolean toAdd = true;

			// The line is kept only if all filters match
			for ( int i = 0; i < filterNames.size(); i++ )
			{
				String filterField = filterNames.get( i );
				// All filters must match for the line to be kept. The &= does not short-circuit,
				// so every filter is still evaluated after the first mismatch.
				toAdd &= ( ( IMLogsFieldManager ) m_descriptor.getFieldManager() ).isMatching( session,
						filterField, filterPrp.getProperty( filterField ), prpLine.getProperty( filterField, "" ), false );
			}

			if ( toAdd )
			{
				for ( int b = 0; b < m_fields.length; b++ )
				{
					// Each value is URL-encoded so it stays one space-free token in the
					// space-separated row, and a missing column is written as an empty string.
					// Columns follow the order of m_fields, which is also recorded in the metadata
					// below.
					content.append( Helper.URLEncodeUTF8( prpLine.getProperty( m_fields[b], "" ) ) );
					if ( b == m_fields.length - 1 )
					{
						content.append( "\n" );
					}
					else
					{
						content.append( " " );
					}
				}
			}
		}

		// The file name combines the TMP directory with this result's ID.
		String contentFileName = IMEnvBase.getEnv( "TMP" ) + "/txt." + m_resultID + ".content";
		Helper.writeTextFile( contentFileName, content.toString() );

		m_metaData.setFields( m_fields );

		if ( !collect )
		{
			// Rows are written in the order the script printed them, and TaskDT is the sort
			// recorded for the result.
			m_metaData.setSorts( new String[] {"a_TaskDT"} );
		}

		return true;
	}
}
