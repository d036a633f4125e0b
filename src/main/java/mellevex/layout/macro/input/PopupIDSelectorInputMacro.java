package mellevex.layout.macro.input;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.util.List;
import java.util.Properties;

/** renders a selector for a form field that points to a valuelist table
	a popup will be brought up when clicking on a perhaps read-only-input field. The
	popup can filter values based on a label value, and limit the selectable values
	
	A note on naming: While the finished HTML will have few/no elements with the name
	FFP_..., we use the naming for the "id field" an the naming FFDP_[the plain FFP name]. 
	The reason is that the HTML interface needs both a name, valueString pair and a
	name, displayString pair, however the displayString can be left out of the post.

	Submitted form fields will be of the form FFP_valueTableName_valueColID.
	
	Properties:
		idtable=valueTableName
		idfield=valueColid
		dispfield=referString
		[<next dispfield=f2> <next dispfield=f3> ...]
		disptable=someTable
		[<next disptable=t2 t3>...]
		[joinpath=(parseable by DBLDS.addJoinTable)]
		displayall=..whether display all fields (otherwise first one)
*/
public class PopupIDSelectorInputMacro extends ForeignIDInputMacro
{
	/** prefix of the form field that shows the display value
	 */
	public static final String FORMFIELDDISPPREFIX="_FFDP_";

	/**
	 * Set to "false" to open the popup without filters. Any other value, or none, starts with
	 * filters.
	 */
	public static final String STARTWITHFILTER="startwithfilter";
	
	public PopupIDSelectorInputMacro(LayoutPart parent)
	{
		super(parent);
	}

	/** required by OrderProcedureInputMacro */
	public PopupIDSelectorInputMacro
						(JspSession js, LayoutPart parent, Properties props) throws IMException
	{
		super(parent);
		m_properties = props;
		checkProperties(js);
	}

	
	/** retrieve the hmtl (either statically generated or through JSP) for this part
	 *	The implementation must keep in mind that it will be running in 
	 *  a multi-threaded environment, MUST synchronize on anything that might 
	 *  be accessed by more than on instance of the class or method call (static)
	 */
	public String getHtml
		(JspSession js, String prefix, OperatingMode operatingMode, 
		 LayoutDataSource dataSource, String renderID)
	{
		// Display lookups need a DBLayoutDataSource, so other data sources fail immediately.
		if (!(dataSource instanceof DBLayoutDataSource))
			throw new RuntimeException(
				"PopupIDSelectorInputMacro should be used with a DBLayoutDataSource.");
		String value = dataSource.getValue(new FieldPointer(m_sIDTableName,m_sIDColid));
		if(!operatingMode.equals(EDITING) ||
		   !dataSource.isEditable(js,
		   	new FieldPointer(m_sIDTableName,m_sIDColid)))
		{
			if (value==null) return "&nbsp;";
			List<String[]> disp=getDispVals
				(js.m_session, value,(DBLayoutDataSource)dataSource);
			if (disp==null || disp.size()==0) return "&nbsp;";
			// Column 1 of a display row holds all display fields and column 2 only the first one,
			// matching displayall.
			if (m_bdisplayAll) return Helper.htmlEncode(disp.get(0)[1]);
			else return Helper.htmlEncode(disp.get(0)[2]);
		}
		
		String fieldName=dataSource.getFormInputName
			(js, new FieldPointer(m_sIDTableName,m_sIDColid));
			
		String origFieldName = fieldName;
		// The form input name is assumed to start with "_FFP_". The display field reuses the
		// remainder, for example "_FFP_t_c" gives "_FFDP_t_c".
		String shortFieldName = fieldName.substring("_FFP_".length());
		fieldName="qe_"+fieldName;
		String displayName=FORMFIELDDISPPREFIX+shortFieldName;
		
		String initDisp="";
		if (value==null) value="";
		else if (value.length()>0)
		{
			List<String[]> dvList=getDispVals
				(js.m_session,value,(DBLayoutDataSource)dataSource);
			// If there are no display rows, the visible box stays empty while the hidden field
			// keeps the raw ID.
			if (dvList.size()>0) 
				initDisp=dvList.get(0)[m_bdisplayAll?1:2];
		}
		StringBuffer result=new StringBuffer();
		result.append("<table cellpadding=0 cellspacing=0><tr>\n");
		result.append(
			"<td><input type=text id="+displayName+
			" readonly=true value=\""+Helper.htmlEncode(initDisp)+"\"></td>\n");
		result.append(
			"<td>&nbsp;&nbsp;<input type=hidden name=\""+
			fieldName+"\" id=\""+fieldName+"\" value=\""+Helper.htmlEncode(value)+
			"\">\n");
			
		StringBuffer cTablePart=new StringBuffer(m_lDispTableNames.get(0));
		for(int i=1;i<m_lDispTableNames.size();i++)
			cTablePart.append(";"+m_lDispTableNames.get(i));
			
		StringBuffer link=
			new StringBuffer
			(
				"void IMpopupIfNotRefresh("+
				"'/scheduler/valueSelectorPopupTable.jsp"+
				"?cTable="+Helper.URLEncodeUTF8(cTablePart.toString())+
				"&cIDField="+m_sDispIDColid+
				"&cInputID="+Helper.URLEncodeUTF8(Helper.URLEncodeUTF8(shortFieldName))
			);
		for(int i=0;i<m_lDispColids.size();i++)
			link.append("&cDispField="+m_lDispColids.get(i));
			
		if (m_bshouldRefresh) link.append("&cDoRefresh=true");
		
		if(!"false".equals(getProperty(STARTWITHFILTER)))
			link.append("&cStartWithFilters=true");
		
		if (m_bdisplayAll) link.append("&cDisplayAll=true");
		if (m_lAdjustColids!=null && m_lAdjustColids.size()>0)
			link.append("&cAdjustQuery="+Helper.URLEncodeUTF8(Helper.URLEncodeUTF8(getqueryURL(js.m_session,dataSource))));
		
		String joinPath=getProperty("joinpath");
		if (joinPath!=null && joinPath.length()>0)
			link.append("&cJoinPath="+joinPath);

		String width=getProperty("width","800");
		String height=getProperty("height","400");
		
		// Width and height are inserted unquoted into the JavaScript call, so they must be
		// numeric. The defaults are 800 by 400.
		link.append("', 'Value_selector', "+width+", "+height+")");
		
		result.append(
			JSHelper.getJsButtonLink(js.m_browserInfo,link.toString(),"dotdotButton",0,0,
				LocalizedMessage.getSimpleMessage("LAYOUT_MACRO_INPUT_POPUP_SELECTOR")));
		
		result.append("</td>\n");
		result.append(
			checkForAddNew(js,operatingMode,dataSource,fieldName));
			
		result.append("</tr></table>\n");
		
		// register ourselves in the simpleQE Manager.
		// The name of the qv included differs from the qe name.
		// This is needed, so that the submission code in simpleQE correctly reads out the original value
		result.append("<script language=javascript>registerInput(\""+origFieldName+"\",\"simpleQE\");</script>\n");
		
		return result.toString();
	}

	protected LayoutPart createCloneInstance(LayoutPart parent)
	{
		return new PopupIDSelectorInputMacro(parent); 
	}
}
