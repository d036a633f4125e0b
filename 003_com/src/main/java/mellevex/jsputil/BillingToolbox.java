/*
 * Helpers for rendering billing tables as HTML and for post-processing a billing text file. Column
 * titles come from the table broker reached through Connector. The header writers HTML-encode
 * those titles, and the sortable variant links back to index.jsp with sort parameters.
 * displayKSize formats a byte count as kilobytes, and fillRadiologist rewrites a billing file by
 * looking up each line's study in the study table.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Properties;

public class BillingToolbox { 
    /**
     * Maps billing column IDs to position strings; the SSIZ entry carries a leading asterisk.
     */
    public static Properties prpCols = new Properties();
    static {
        prpCols.setProperty("SYUI", "1");
        prpCols.setProperty("PANM", "2");
        prpCols.setProperty("MODA", "3");

        prpCols.setProperty("SSIZ", "*4");
        prpCols.setProperty("PAID", "5");
        prpCols.setProperty("ACCN", "6");

        prpCols.setProperty("SYDT", "7");
        prpCols.setProperty("INSN", "8");
        prpCols.setProperty("DSCR", "9");

        prpCols.setProperty("LOGD", "10");
        prpCols.setProperty("TRAD", "11");
    }

    public static String getDateFromCalendar(Calendar cal)
    {

        String strDate = cal.get(Calendar.YEAR)+"-";
        // Calendar.MONTH counts from zero, so one is added before padding to two digits.
        strDate += Helper.getIntWithZeros(cal.get(Calendar.MONTH) + 1, 2) + "-";
        strDate += Helper.getIntWithZeros(cal.get(Calendar.DAY_OF_MONTH), 2);
        return strDate;

    }
	public static String getColTitleKb(String col)
	{
		String title = getColTitle(col);
		return title + ("SSIZ".equals(col) ? " (Kb)" : "");
	}

	public static String getColTitle(String col)
	{
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		return tb.getUiName(col);
	}

    //write plain header cells (without sort links)
    public static void writePFHeaderCell(PrintWriter out, String col, String cellClass) throws IOException {
        String title = BillingToolbox.getColTitle(col);
        out.println("<TD align=center valign=middle height=18 CLASS=\"theader "+cellClass+"\">");
        out.print(Helper.htmlEncode(title, true));
        out.println("</TD>");
    }


	public static void writeHeaderCell(PrintWriter out, String col, String cellClass, String sort, String pass) throws IOException
    {
        String img = "";
		String passDir = "";
        // Only an ascending sort makes the link ask for descending order; any other sort value
        // leaves dir out of the link, and the image is named after the sort value either way.
        if (null != sort)
        {
            img = "<IMG src=\"/cases/art/"+sort+".gif\" border=none>";
            if ("asc".equals(sort)) {
				passDir = "&dir=desc";
			}
        }
		String lnk = "index.jsp?sort=" + col + passDir + (pass == null ? "" : "&" + pass);
        out.println("<TD class="+cellClass+" align=center valign=middle height=18>");
        out.println("<TABLE border=0 cellpadding=0 cellspacing=0 width=\"100%\">");
        out.println("<TR><TD class=FieldBlockT></TD></TR><TR>");
        out.print("<TD nowrap CLASS='theader FieldBlockC'>");
        out.print("<a class=NonSel href=\""+lnk+"\">&nbsp;");
        out.print(Helper.htmlEncode(getColTitle(col), true));
        out.println("&nbsp;"+img+"</a>");
        out.println("</TD></TR><TR>");
        out.println("<TD class=FieldBlockB></TD></TR></TABLE></TD>");
    }

	static public String displayKSize(String value) {
		String disp3="";
		try {
			java.lang.Double D=java.lang.Double.valueOf(value);
			// The value is truncated to whole units, then dividing by 10.24 and rounding gives
			// hundredths of a kilobyte; for 1536 this is 150, so kint is 1, krem is 50 and the
			// text is 1.50.
			double v=D.longValue();
			long kval=java.lang.Math.round(v/10.24);
			long kint=kval/100, krem=kval%100, kint3;
			// Peels off zero-padded three-digit groups while more than 1000 remains: for kint
			// 1234567 the groups 567 and 234 are prepended, leaving 1 and giving 1,234,567.
			for(kint3=kint;kint3>1000;kint3/=1000){
				String dkint3="000"+String.valueOf(kint3%1000);
				dkint3=dkint3.substring(dkint3.length()-3);
				disp3=","+dkint3+disp3;
			}
			disp3 = String.valueOf(kint3%1000)+disp3;
			disp3 += "."+(String.valueOf(krem)+"00").substring(0,2);
		} catch (Throwable t) {
			disp3="??";
		}
		return disp3;
	}

	static public void fillRadiologist(String fileName) {
		File fileBilling=new File(fileName);
		if (!fileBilling.exists()) return;
		StringBuffer radFilled=new StringBuffer();
		try {
			PreparedStatement psRad=IMEnv.getDB().prepareStatement(
				"SELECT NAMEOFPHREAD FROM "+IMEnvBase.getEnv("STUDYTBL")+" WHERE STYIUID=?"
			);
			String line=null;
			try (BufferedReader br=new BufferedReader(new FileReader(fileBilling))) {
				while (null!=(line=br.readLine())) {
					// The study UID is the text before the first space; a line without a space
					// throws, which abandons the whole run.
					String styIUID=line.substring(0, line.indexOf(' '));
					psRad.setString(1, styIUID);
					ResultSet rsRad=psRad.executeQuery();
					String radiologist=rsRad.next()?rsRad.getString("NAMEOFPHREAD"):null;
					// With no name, an empty name or a dash, the line is kept whole and a dash is
					// appended; otherwise the last space-separated field is replaced by the
					// radiologist name.
					if ((radiologist==null)||"".equals(radiologist)||"-".equals(radiologist)) {
						radFilled.append(line).append(" -\n");
					} else {
						radFilled.append(line.substring(0, line.lastIndexOf(' ')))
							.append(' ').append(radiologist).append('\n');
					}
				}
			}
		} catch (Throwable t) { return; }
		Helper.writeTextFile(fileName, radFilled.toString());
	}

    private static String noPassAtAll = ",r_no_refresh,r_setc,cRecalc,";
}
