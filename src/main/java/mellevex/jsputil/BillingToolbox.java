package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Properties;

public class BillingToolbox {

// -------------------------------------------------------------------

/**
 *	Contains the Column Names as defined in the contrl.txt file.
 *	The first parameter of this entry is the number which defines the
 *	order of the columns. if the value is preceded by a star the
 *	entry will be sorted in numeric order.
 *	The Non Set restriction parameters are not allowed.
 */

public static Properties prpCols =new Properties();

private static String noPassAtAll;

static { // to setup those properties
	// A star before the number marks a column sorted numerically, as SSIZ is here.
	prpCols.setProperty("SYUI","1");
	prpCols.setProperty("PANM","2");
	prpCols.setProperty("MODA","3");
	prpCols.setProperty("SSIZ","*4");
	prpCols.setProperty("PAID","5");
	prpCols.setProperty("ACCN","6");
	prpCols.setProperty("SYDT","7");
	prpCols.setProperty("INSN","8");
	prpCols.setProperty("DSCR","9");
	prpCols.setProperty("LOGD","10");
	prpCols.setProperty("TRAD","11");
	// Leading and trailing commas let a name be matched as ",name," without partial hits.
	noPassAtAll = ",r_no_refresh,r_setc,cRecalc,";
}

public BillingToolbox() {} // constructor

// -------------------------------------------------------------------

/**
 * Creates a date String for the given calendar.
 * @return the date in the SQL DATE format
 */
public static String getDateFromCalendar(Calendar cal) {
    String strDate=cal.get(Calendar.YEAR)+"-";
    // Calendar months start at 0, so one is added; March becomes "03".
    strDate+=Helper.getIntWithZeros((cal.get(Calendar.MONTH)+1),2)+"-";
    strDate+=Helper.getIntWithZeros(cal.get(Calendar.DAY_OF_MONTH),2);
    return strDate;
}

// ---------------------------------------------------

/**
 * Return the column title for a given column name added by the refix in Kb
 * if required
 *	@param col	a column id string.
 *	@return	the clomn title.
 */
public static String getColTitleKb(String col) {
	String title = getColTitle(col);
	return title + ("SSIZ".equals(col) ? " (Kb)" : "");
}

// -------------------------------------------------------------------

/**
 * Return the column title for a given column name.
 *	@param col	a column id string.
 *	@return	the clomn title.
 */

public static String getColTitle(String col) {
	TableBrokerFacade tb = (TableBrokerFacade)
		Connector.getInstance().get(TableBrokerFacade.Caller);
	return tb.getUiName(col);
}

// -------------------------------------------------------------------

/**
 * Writes a cell containing a column title.
 *	@param out		a writer for the output.
 *	@param col		a column id string.
 *	@param cellClass the CSS entry for the column cell.
 */
public static void writePFHeaderCell
	(PrintWriter out, String col, String cellClass)
	throws IOException
{
	String title = getColTitle(col);
	out.println
		("<TD align=center valign=middle height=18 CLASS=\"theader "
			+ cellClass + "\">");
	out.print(Helper.htmlEncode(title, true));

	out.println("</TD>");
}

// -------------------------------------------------------------------

/**
 * Writes a cell containing a column header.
 * @param out		a write for the output.
 * @param col		the name of the Column.
 * @param cellClass the CSS class for the first cell.
 * @param sort is the sort image.
 */
public static void writeHeaderCell
	(PrintWriter out, String col, String cellClass, String sort, String pass)
	throws IOException
{
	String img 		= "";
	String passDir = "";

	if (null != sort) {
		img = "<IMG src=\"/cases/art/" + sort + ".gif\" border=none>";
		if ("asc".equals(sort)) {
			passDir = "&dir=desc"; // reverse the sort order
		}
	}
	String lnk
		= "index.jsp?sort=" + col + passDir
			+ (pass == null ? "" : "&" + pass);
	out.println("<TD class=" + cellClass + " align=center valign=middle height=18>");
	out.println("<TABLE border=0 cellpadding=0 cellspacing=0 width=\"100%\">");
	out.println
		("<TR><TD class=FieldBlockT></TD></TR><TR>");
	out.print("<TD nowrap CLASS='theader FieldBlockC'>");
	out.print
		("<a class=NonSel href=\""
			+ lnk
			+ "\">&nbsp;"
			+ Helper.htmlEncode(getColTitle(col), true)
	);
	out.println
		 ("&nbsp;"
		+ img
		+ "</a>"
	);
	out.println ("</TD></TR><TR>");
	out.println ("<TD class=FieldBlockB></TD></TR></TABLE></TD>");
}

// -------------------------------------------------------------------

public static String displayKSize(String value){
	String disp3="";
	try {
		Double D=Double.valueOf(value);
		// The fraction is dropped before scaling: "2048.9" is handled as 2048.
		double v=D.longValue();
		// Hundredths of a kilobyte, since v/10.24 equals v*100/1024; 2048 bytes gives 200, shown
		// as "2.00".
		long kval = Math.round(v/10.24);
		long kint=kval/100;
		long krem=kval%100;
		long kint3=kint;
		// Groups of three digits get comma separators; 1234567 gives "1,234,567". A value of
		// exactly 1000 stays ungrouped.
		while(kint3>1000){
			String dkint3="000"+String.valueOf(kint3%1000);
			dkint3=dkint3.substring(dkint3.length()-3);
			disp3="," +dkint3+disp3;
			kint3/=1000;
		}
		disp3=String.valueOf(kint3%1000)+disp3;
		// The remainder is padded on the right, so 5 hundredths shows as ".50", not ".05".
		disp3+="."+(String.valueOf(krem)+"00").substring(0,2);
	}
	catch(Throwable t){
		// Any non-numeric or null input shows "??" and never throws.
		disp3 ="??";
	}
	return(disp3);
}

// ----------------------------------------------------------------
/**
 * Fills the billing file with radiologist names
 * @param fileName filename of the billing file
 */
public static void fillRadiologist(String fileName){
    File fileBilling = new File(fileName);
    if(!fileBilling.exists())
        return;
    StringBuffer radFilled = new StringBuffer();
    try(SmartPreparedStatement spsRad = EPDBConnector.getCachedSps("SELECT NAMEOFPHREAD FROM "+IMEnvBase.getEnv("STUDYTBL")+" WHERE STYIUID=?");) {
        String line = null;
        try( BufferedReader br = new BufferedReader(new FileReader(fileBilling));) {
            while( null != (line = br.readLine())){
                // Each line must start with the study UID followed by a space; a line with no
                // space throws and keeps the file unchanged.
                String styIUID = line.substring(0,line.indexOf(' '));
                spsRad.setStringArg(1, styIUID);
                try(ResultSet rsRad = spsRad.executeQuery();){
                    String radiologist = ((rsRad.next())?rsRad.getString("NAMEOFPHREAD"):null);
                    // A missing, empty or "-" reader appends " -" after the whole line.
                    if(radiologist==null || "".equals(radiologist) || "-".equals(radiologist))
                        radFilled.append(line).append(" -\n");
                    else
                        radFilled.append(line.substring(0,line.lastIndexOf(' '))).append(' ').append(radiologist).append('\n');
                }
            }
        }
    } catch(Throwable t){
        // If failed, we keep original file
        return;
    }
    // Reached only when every line was processed, so a failure part way never writes a half-built
    // file.
    Helper.writeTextFile(fileName, radFilled.toString());
}

}
