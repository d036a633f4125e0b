/*
 * Shows a study's radiation dose data as an HTML table. It runs the external getDoseInfo command
 * for the study and turns its tab-separated output into rows, with a summed DLP total at the end.
 * checkProperties stores the "show" property in m_show, and getHtml uses that as the default when
 * the request has no cDose value. Outside edit and print-friendly views, getHtml first writes a
 * show/hide selector. Headers and the DLP column come from the field order of a new
 * IrradiationEvent, which must match the column order of the command's output.
 */
package mellevex.layout.macro.misc;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.macro.Macro;
import mellevex.layout.validator.Validator;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.RunCommandResult;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Displays the collected (doseInformation)
 */
public class DoseTableMacro extends Macro
{
	
	/**
	 * One table column: its id, a message key for the header, a default value and a type. m_value
	 * starts null, and getHtml never fills it.
	 */
	public class DoseField
	{
		public String m_id;
		public String m_concept;
		public String m_value = null;
		public String m_displayResource;
		public String m_dicomDisplay;
		public String m_defValue;
		public String m_type;
		public boolean m_doseInfo;
		
		public DoseField(String id, String concept, String displayResource, String dicomDisplay, String defValue, String type, boolean doseInfo)
		{
			m_id = id;
			m_concept = concept;
			m_value = null;
			m_displayResource = displayResource;
			m_dicomDisplay = dicomDisplay;
			m_defValue = defValue;
			m_type = type;
			m_doseInfo = doseInfo;
		}
	}
	
	public class IrradiationEvent
	{
		public static final String IDENTIFY="CONTAINER:(113819";
		public List<DoseField> m_doseFields = new ArrayList<DoseField>();
		public String m_prefix;
		public boolean m_empty;
		
		/**
		 * Builds the five fields in column order. getHtml uses entry j as the header of column j,
		 * and the field with id "DLP" marks the column whose values are summed.
		 */
		public IrradiationEvent( String numberPrefix )
		{
			m_prefix = numberPrefix;
			m_empty = true;
			
			m_doseFields.add( new DoseField( "SERNUM", null, "DOSEREPORT_SERIESNUMBER", null, "Undefined", "NUM", false ));
			m_doseFields.add( new DoseField( "TARGET", "123014", "DOSEREPORT_TARGETREGION", "Target Region", "-", "CODE", true ));
			m_doseFields.add( new DoseField( "SIZE", "113835", "DOSEREPORT_PHANTOMSIZE", "CTDIw Phantom Type", "-", "CODE", true ));
			m_doseFields.add( new DoseField( "VOL", "113830", "DOSEREPORT_CTDIVOL", "Mean CTDIvol", "-", "NUM", true ));
			m_doseFields.add( new DoseField( "DLP", "113838", "DOSEREPORT_DLP", "DLP", "-", "NUM", true ));
		}
	}

	public static final String SHOW = "show";

	/**
	 * True by default, so the table shows when no "show" property is set.
	 */
	boolean m_show = true;
    
    public DoseTableMacro(LayoutPart parent)
    {
        super(parent);
    }

    public void checkProperties(JspSession js) throws IMException
    {
    	// Only the exact value "yes" gives true, so "no" or "Yes" both hide the table. If the
    	// property is absent, the current value stays.
    	String show = getProperty("show");
    	if (show != null)
    	{
    		m_show = ("yes".equals(show));
    	}
    }

	public void checkMandatory(JspSession js, Validator sv)
	{
	}


    public void init(JspSession js) throws IMException
    {

    }

    public String getHtml(JspSession js, String startIndent, OperatingMode m, LayoutDataSource ds, String renderID)
    {

        StringBuffer html = new StringBuffer();
        
        boolean bEdit = "true".equals(js.getSessionVariable("bEdit"));
		boolean bPrintFriendly = "true".equals(js.getRequestVal("cPrintFriendly"));
        String currentDose = js.getRequestVal("cDose");
        // A missing or empty cDose falls back to the configured m_show.
        if (currentDose==null || "".equals(currentDose))
        {
        	currentDose = m_show ? "yes" : "no" ;
        }

        // The selector appears only in the normal view, not when editing or printing.
        if (!bPrintFriendly && !bEdit)
        {
	        String imageSize = js.getRequestVal("cSize");
	        if (imageSize == null)
	        {
	        	imageSize = "";
	        }
	        
	        html.append(startIndent + "<BR><FORM>\n");
	        startIndent = indent(startIndent);
	        // The image size goes into a single-quoted JavaScript argument inside a double-quoted
	        // attribute, so it is escaped first.
	        html.append(startIndent + "<SELECT NAME=\"showdose\" onChange=\"changeDose(this, '" + escapeJsString(imageSize) + "' );\">\n");
	        startIndent = indent(startIndent);
	        html.append(startIndent + "<OPTION VALUE=\"yes\" "+ ("yes".equals(currentDose) ? "selected" : "") + ">&nbsp;" + LocalizedMessage.getSimpleMessage("DOSEREPORT_SHOW") + "</option>\n" );
	        html.append(startIndent + "<OPTION VALUE=\"no\" "+ ("no".equals(currentDose) ? "selected" : "") + ">&nbsp;" + LocalizedMessage.getSimpleMessage("DOSEREPORT_HIDE") + "</option>\n" );
	        startIndent = unIndent(startIndent);
	        html.append(startIndent + "</SELECT>\n");
	        startIndent = unIndent(startIndent);
	        html.append(startIndent + "</FORM>\n");
        }
        
        // Hiding returns just the selector, and the command is not run.
        if ("no".equals(currentDose))
        {
        	return html.toString();
        }
        
        html.append( "<BR><B>" + LocalizedMessage.getSimpleMessage("DOSEREPORT_HEADER") + "</B><BR>\n" );
        
        // The study id comes from the study table's SYUI field. With no id, a message is shown and
        // no command runs.
        String study = ds.getValue( new FieldPointer( EntryLayoutFactory.studyTable, "SYUI" ));
        if (study==null)
        {
        	return html.append( "NO STUDY!" ).toString();
        }
        Helper.DEBUG( "study:" + study );

        // Execute the getDoseInfo command
		String cmd[] = new String[3];
		// The executable path is built from the SR_HOME environment value, and the study is passed
		// after the -S option.
		cmd[0] = IMEnvBase.getEnv("SR_HOME") + "/bin/getDoseInfo";
		cmd[1] = "-S";
		cmd[2] = study;
        Helper.DEBUG( "command:" + Helper.toString( cmd ));
		RunCommandResult runResult = Helper.runCommandEx(cmd, null);
		// On a non-zero exit, the error is logged and the output only goes to the debug log, so
		// the page ends after the header.
		if ( runResult.getExitCode() != 0)
		{
			Helper.ERRORLOG("parse command PROBLEM:"+runResult.getError());
			String info = runResult.getOutput();
			Helper.DEBUG( "info:" + info );
		}
		else
		{
			String info = runResult.getOutput();
			Helper.DEBUG( "info:" + info );
			// Output that is null or only whitespace gives the not-found message instead of a
			// table.
			if (info!=null && !"".equals(info.trim()) )
			{
				
				StringTokenizer st;
				float totalDLP = 0.0f;
				IrradiationEvent event = new IrradiationEvent("");
				
		        html.append("<TABLE border=1><THEAD><TR>\n");
		        for (int j=0; j < event.m_doseFields.size(); j++)
		        {
		        	DoseField df = (DoseField)event.m_doseFields.get(j);
		        	html.append( "<TH>" + LocalizedMessage.getSimpleMessage(df.m_displayResource) + "</TH>" );

				} // for

				html.append("</TR></THEAD><TBODY>");
				// Each output line becomes a row, and each tab-separated token becomes a cell.
				// StringTokenizer skips empty tokens, so two tabs in a row shift the later values
				// one column left.
				st = new StringTokenizer(info, "\n");
				while( st.hasMoreTokens())
				{
					String line = st.nextToken();
					html.append("<TR>");
					StringTokenizer st2;
					int fieldNum = 0;
					st2 = new StringTokenizer(line, "\t");
					while( st2.hasMoreTokens())
					{
						String val = st2.nextToken();
				        html.append( "<TD>" +  val +  "</TD>");
						// Cells past the fifth are still written but match no field, so they never
						// count toward the DLP total.
						if (fieldNum < event.m_doseFields.size())
						{
							DoseField df = (DoseField)event.m_doseFields.get(fieldNum);
							
							if ("DLP".equals(df.m_id))
							{
								try
								{
									// Two rows with DLP values 120.5 and 30 give a total of 150.5.
									// A value that is not a number, such as "-", is silently
									// skipped.
									float actDLP = Float.parseFloat(val);
									totalDLP += actDLP;
								}
								catch (Exception e)
								{
									// not an errorlog here!
								}
							}
						}
						fieldNum++;
					} // while items
					html.append("</TR>");
				} // while lines
				html.append("</TABLE>");
				html.append( "<B>"+LocalizedMessage.getSimpleMessage("DOSEREPORT_TOTAL_DLP") + ":&nbsp;" + totalDLP + "&nbsp;mGy-cm</B><BR>\n" );
			}
			else
			{
				html.append(LocalizedMessage.getSimpleMessage("DOSEREPORT_NOTFOUND"));
			}
		}

        return html.toString();
    }

    /**
     * Escapes a value for a single-quoted JavaScript string inside an HTML attribute.
     */
    private static String escapeJsString(String value)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray())
        {
            if (Character.isLetterOrDigit(c))
                sb.append(c);
            else
                sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    protected LayoutPart createCloneInstance(LayoutPart parent)
    {
        return new DoseTableMacro(parent);
    }
}
