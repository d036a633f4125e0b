/*
 * While a non-final report is being edited and the viewer version is accepted, emits a script
 * block that seeds client-side canned report handling: the study's modalities, localized messages
 * and each stored template as JSON, followed by creating a CannedReportPanel when the browser has
 * document.getSelection. Outside those conditions it emits only a non-breaking space.
 * ReportButtonsMacro embeds an instance of this macro and appends its output after its button
 * table.
 */
package mellevex.layout.macro.complex;

import mellevex.exception.IMException;
import mellevex.jsputil.CannedReportManager;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.ReportDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.macro.Macro;
import mellevex.layout.validator.Validator;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/*
 * This macro renders the canned report panel while a report is being edited.
 */
public class CannedReportMacro extends Macro
{
	/**
	 * Message keys that are resolved on the server into LangResMap, so the client script can show
	 * localized labels and prompts.
	 */
	private static final String [] JSLANGRESOURCES = {
		"CANNEDREPORT_SELECT_MODALITIES",
		"CANNEDREPORT_LOAD_CONFIRM",
		"CANNEDREPORT_SAVE_CONFIRM",
		"CANNEDREPORT_OVERWRITE_CONFIRM",
		"CANNEDREPORT_DELETE_CONFIRM",
		"CANNEDREPORT_SAVE_FAILED",
		"CANNEDREPORT_DELETE_FAILED",
		"CANNEDREPORT_LOAD",
		"CANNEDREPORT_SAVE",
		"CANNEDREPORT_DELETE",
		"CANNEDREPORT_LOAD_FAILED"
	};

	public CannedReportMacro(LayoutPart parent)
	{
		super(parent);
	}

	@Override
	public void checkProperties(JspSession js) throws IMException
	{
	}

	/**
	 * Applies the same mode, data source type and finality test as getHtml, but without the viewer
	 * version check; here isReportFinal receives null instead of the session.
	 */
	public boolean isVisible(OperatingMode operatingMode, LayoutDataSource dataSource)
	{
		return operatingMode.equals(LayoutPart.EDITING) 
			&& dataSource instanceof ReportDataSource
			&& !((ReportDataSource)dataSource).isReportFinal(null);
	}

	/**
	 * An absent or empty ViewerVersion header passes. "8.1" passes on the major number, "6.900"
	 * fails, "7.150" fails and "7.200" passes on the minor number. A non-numeric part throws
	 * NumberFormatException, and a major-only value such as "7" throws NoSuchElementException from
	 * the tokenizer.
	 */
	public static boolean checkVersion(HttpServletRequest request)
	{
		String vv = request.getHeader("ViewerVersion");
		if(vv != null && vv.length() > 0)
		{
			// only viewer versions from 7.200 on are supported
			StringTokenizer st = new StringTokenizer(vv, ".");
			int mainVer = Integer.parseInt(st.nextToken());
			if(mainVer > 7)
				return true;
			if(mainVer < 7)
				return false;
			int subVer = Integer.parseInt(st.nextToken());
			return subVer >= 200;
		}
		return true;
	}
	
	@Override
	public void checkMandatory(JspSession js, Validator validator)
	{
	}
	
	@Override
	public void init(JspSession js) throws IMException
	{
	}

	@Override
	protected LayoutPart createCloneInstance(LayoutPart parent)
	{
		return new CannedReportMacro(parent);
	}

	@Override
	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID)
	{
		StringBuilder result = new StringBuilder();
		if ( operatingMode.equals(LayoutPart.EDITING) 
			&& dataSource instanceof ReportDataSource
			&& !((ReportDataSource) dataSource).isReportFinal(js.m_session) 
			&& checkVersion(js.m_request )) 
		{
			
			append(result, "<div id='crDiv'></div>\n");
			
			// The manager is built from the session and the current user's id, and it supplies the
			// template names and templates serialized below.
			CannedReportManager crm = new CannedReportManager(js.m_session, js.m_session.getUser().getUserId());
			append(result, prefix, "<SCRIPT language=\"JavaScript\">", "\n");
			prefix = indent(prefix);

			// The regex matches a single backslash, so a MODY value of "MR\CT" yields ["MR","CT"],
			// which sorting turns into ["CT","MR"].
			String [] modalities = dataSource.getValue( new FieldPointer("study", "MODY")).split("\\\\");
			// sorted so the modalities can be compared on the client side
			Arrays.sort(modalities);
			append(result, prefix, "var currentModalities = ", JSHelper.toJSON(modalities), ";\n");

			Properties langResPrp = new Properties();
			for(String res: JSLANGRESOURCES)
				langResPrp.setProperty(res, LocalizedMessage.getSimpleMessage(res));
			append(result, prefix, "var LangResMap = ", JSHelper.toJSON(langResPrp), ";\n");

			// add the templates as javascript objects
			Set<String> crNames = crm.getTemplateNames();
			// Each template's toJSON output is written as its own script statement.
			for (String crName: crNames)
				append(result, prefix, crm.getCR(crName).toJSON(), ";\n");
			
			append(result, prefix, "if ( document.getSelection ) new CannedReportPanel();\n");
            
            prefix = unIndent(prefix);
			append(result, prefix, "</SCRIPT>\n\n");
        }
        else
        	append(result, prefix, "&nbsp;");
        
        return result.toString();		
	}
}
