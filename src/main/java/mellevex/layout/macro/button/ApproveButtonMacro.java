/*
 * Renders approval controls for an addendum-based interpretation, only for sessions whose
 * bApproveRight variable is "true". In the normal path, a transcribed interpretation outside
 * editing mode gets a hidden POST form to the session's urlName that posts int0_statid 100, plus a
 * link that submits it. In batch-approving mode, getBatchHtml instead builds a GET form to
 * batchReportSign.jsp on the referring host. It adds a table of prev, next, approve or unapprove,
 * finish and cancel links, all of which submit that form through doBASubmit with an operation
 * name. A static counter gives each rendered form a unique name suffix, and the per-render
 * property map keeps batch controls from being emitted twice for one interpretation.
 */
package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.jsputil.RedirectToolbox;
import mellevex.jsputil.ReportToolbox;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;
import mellevex.types.enumeration.IMTypeos;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.sql.SQLException;
import java.util.Properties;

public class ApproveButtonMacro extends ButtonMacro
{
	public ApproveButtonMacro(LayoutPart parent)
	{
		super(parent);
	}
	
	/**
	 * Static, so it is shared by every instance; each rendered form takes the next value as a "_n"
	 * name suffix.
	 */
	private static int counter=0;
	/**
	 * Returns the incremented value, e.g. 1 on the first call and 2 on the next. If anything is
	 * thrown, the counter is reset and 0 is returned.
	 */
	private static int getCounter()
	{
		try
		{
			counter++;
			return counter;
		}
		catch(Throwable th)
		{
			counter=0;
		}
		return counter;
	}
	
	// Escapes a value for use inside an HTML attribute
	private static String escapeHtml(String value)
	{
		if(value==null)
			return null;
		// & is replaced first so that the entities added by the later replacements are not escaped
		// a second time; null passes through as null.
		return value.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;").replace("'","&#39;");
	}
	
	public void checkProperties(JspSession js) throws IMException
	{
	}
	public void init(JspSession js) throws IMException
	{
	}
	
	public void check(JspSession js) throws IMException
	{
  		// Placement is rejected at check time when isInType reports the type "external".
  		if(isInType("external"))
 			throw new IMException("Approve button may not be added to externals!");
 		
 	}

	
	
	public String getHtml(JspSession js,String prefix, OperatingMode operatingMode,LayoutDataSource dataSource, String renderID)
	{
		// The status defaults to CREATED when the addendum has no statid value, and CREATED never
		// matches TRANSCRIBED below.
		String statusID=dataSource.getValue(js,STATID,"CREATED");
		boolean bApproveRight="true".equals(js.getSessionVariable("bApproveRight"));
		// Accessibility defaults to true; only an explicit "false" session value selects the
		// disabled look.
		boolean isAccessible=!("false".equals(js.getSessionVariable("bAccessible", "true")));

		if(!bApproveRight)
			return "";

		// Batch mode is tested before the status, so batch controls render whatever the status;
		// getBatchHtml handles non-transcribed items itself.
		if(BATCHAPPROVING.equalsStrict(operatingMode))
		{
			return getBatchHtml(js,prefix,renderID,dataSource);
		}
		if("TRANSCRIBED".equals(statusID) && !EDITING.equals(operatingMode))
		{
			String sopiuid=dataSource.getValue(SOPIUID);
			String typeid=dataSource.getValue(TYPEID);
			String urlName=js.getSessionVariables().getProperty("urlName");

			StringBuilder result=new StringBuilder();
			// A suffix such as "_3" gives the form the name approveForm_3, which the link's
			// doSubmit call below refers to.
			String count="_"+getCounter();

			result.append(prefix+"<FORM action=\""+urlName+"\" name=\"approveForm"+count+"\" method=post style=\"display: none\">\n");
			prefix=indent(prefix);

			result.append(prefix+"<INPUT type=\"hidden\" name=\"int0_sopiuid\" value=\""+sopiuid+"\">\n");
			result.append(prefix+"<INPUT type=\"hidden\" name=\"int0_typeid\" value=\""+typeid+"\">\n");
			// The status is posted as a fixed numeric id, not as the TRANSCRIBED string read
			// above.
			result.append(prefix+"<INPUT type=\"hidden\" name=\"int0_statid\" value=\"100\">\n");
			result.append(ReportToolbox.getCommonHidden(js.m_session,js.getSessionVariables(),js.m_request,prefix)+"\n");

			prefix=unIndent(prefix);
			result.append(prefix+"</FORM>\n");


			result.append(prefix+"<a style='cursor:pointer;' onclick=\"doSubmit(self.document.approveForm"+count+",'Approve')\"");
					result.append("onMouseOver=\"window.status='Approve'; return true\">");
 					// In both the graphic and text styles the button is drawn disabled when
 					// isAccessible is false, while the surrounding link's onclick is still
 					// emitted.
 					if(getRoot().preferGraphicButtons())
 					{
 						if (!isAccessible)
 						{
 							result.append(JSHelper.getImageButton("APPROVE", "BUTTON_APPROVE_DISABLED_TITLE2", true, null));
 						}
 						else
 						{
							result.append(JSHelper.getImageButton("APPROVE", "BUTTON_APPROVE_TITLE2", false, null));
 						}
 					}
 					else 
 					{
 						if (!isAccessible)
 						{
 							result.append(prefix + JSHelper.getJsLocalizedButton( "BUTTON_APPROVE", "BUTTON_APPROVE_DISABLED_TITLE2", true));
 						}
 						else
 						{
 							result.append(prefix + JSHelper.getJsLocalizedButton( "BUTTON_APPROVE", "BUTTON_APPROVE_TITLE2", false));
 						}
 					}

			result.append("</a>");
			return result.toString();
		}
		return "";
	}


	
	
	/**
	 * renderStuff is the Properties returned for this renderID. A key per interpretation id marks
	 * that interpretation as already rendered within the same render.
	 */
	public String getBatchHtml(JspSession js,String prefix, String renderID,LayoutDataSource dataSource)
	{
		Properties renderStuff=getRenderStuff(renderID);
		
		String sopiuid=dataSource.getValue(SOPIUID);
		String intid=dataSource.getValue(INTID);
		// Only the first 16 characters of the interpretation id are kept, so a 20-character id
		// uses characters 0 to 15 both for the map key and for the active-id prefix test.
		if(intid.length()>16)
			intid=intid.substring(0,16);
		String statusID=dataSource.getValue(js,STATID,"CREATED");

		
		// Only a TRANSCRIBED status gets the approve or unapprove toggle; any other status renders
		// a text notice in its place.
		boolean isFull="TRANSCRIBED".equals(statusID);
		
		
		// A second macro for the same truncated id within one render returns empty, so the
		// controls appear only once.
		if(renderStuff.containsKey("approveButtonMacro_"+intid))
		{
			Helper.DEBUG("ApproveButtonMacro","skipping, already in map");
			return "";
		}
		// The key is marked before the active-id check, so an interpretation skipped as inactive
		// is not retried later in the same render.
		renderStuff.setProperty("approveButtonMacro_"+intid,"true");
		String activeIntid=js.getRequestVal("cIntID");
		// When the request names an active interpretation in cIntID, only an intid that cIntID
		// starts with renders; e.g. cIntID "ABC123" keeps intid "ABC" and skips "XYZ". An absent
		// or empty cIntID lets every interpretation through.
		if(activeIntid!=null && activeIntid.length()>0 && !activeIntid.startsWith(intid))
		{
			Helper.DEBUG("ApproveButtonMacro", "skipping "+intid+", not the active interpretation ("+activeIntid+")");
			return "";
		}
		
		String rpid=sopiuid;
		// The selection and batch position come from request values, and only the literal "true"
		// sets each flag.
		boolean isSelected="true".equals(js.getRequestVal("cIsSelected"));
		boolean isFirst="true".equals(js.getRequestVal("cIsFirst"));
		boolean isLast="true".equals(js.getRequestVal("cIsLast"));
		
		StringBuilder result=new StringBuilder();
		String count="_"+getCounter();
		String hostPrefix="";
		
		try
		{
		    // If the referring host can't be resolved, the error goes to Helper.defaultCatch and
		    // the form action stays host-relative.
		    hostPrefix=RedirectToolbox.getReferringHost(js.m_request);
		}
		catch(IMException e)
		{
		    Helper.defaultCatch(e);
		}
		catch(SQLException e)
		{
		    Helper.defaultCatch(e);
		}
		
		result.append(prefix+"<FORM action=\""+hostPrefix+"/cases/batchReportSign.jsp\" name=\"batchApproveForm"+count+"\" method=get>\n");
		prefix=indent(prefix);
		// The request's cContext is escaped before being echoed into the attribute; cOp starts out
		// empty.
		result.append(prefix+"<input type=hidden name=\"cContext\" value=\""+escapeHtml(js.getRequestVal("cContext"))+"\">\n");
		result.append(prefix+"<input type=hidden name=\"cCurrentID\" value=\""+rpid+"\">\n");
		result.append(prefix+"<input type=hidden name=\"cOp\" value=\"\">\n");
		prefix=unIndent(prefix);
		result.append(prefix+"</FORM>\n");
		
		
		result.append(prefix+"<table cellpadding=0 cellspacing=0 border=0>\n");
		prefix=indent(prefix);
		// The graphic layout puts prev, toggle and next in one centred row, leaving out prev on
		// the first item and next on the last. The text layout puts a prev/next row, shown only
		// when at least one of them applies, above a separate toggle row.
		if(getRoot().preferGraphicButtons())
		{
				result.append(prefix+"<tr>\n");
				prefix=indent(prefix);
				result.append(prefix+"<td colspan=2 align=center><nobr>\n");
				prefix=indent(prefix);
					if(!isFirst)
					{
						prefix=addPrevButton(js, prefix, dataSource, isFirst, result, count);
					}
	
					prefix=addApprovednessToggleButton(js, prefix, dataSource, statusID, isFull, isSelected, result, count);
	
					if(!isLast)
					{
						prefix=addNextButton(js, prefix, dataSource, isLast, result, count);
					}
				prefix=unIndent(prefix);
				result.append(prefix+"</nobr></td>\n");
				prefix=unIndent(prefix);
				result.append(prefix+"</tr>\n");
		}
		else
		{
			// first row
			if(!isFirst || !isLast) // only if we need it
			{
				result.append(prefix+"<tr>\n");
				prefix=indent(prefix);
				result.append(prefix+"<td>\n");
				prefix=indent(prefix);
					// Here prev and next are called unconditionally; the add methods emit &nbsp;
					// for the first or last item so both cells keep their place.
					prefix=addPrevButton(js, prefix, dataSource, isFirst, result, count);
				prefix=unIndent(prefix);
				result.append(prefix+"</td>\n");
				result.append(prefix+"<td>\n");
				prefix=indent(prefix);
					prefix=addNextButton(js, prefix, dataSource, isLast, result, count);
				prefix=unIndent(prefix);
				result.append(prefix+"</td>\n");
				prefix=unIndent(prefix);
				result.append(prefix+"</tr>\n");
			}
	
			// second row
				result.append(prefix+"<tr>\n");
				prefix=indent(prefix);
				result.append(prefix+"<td colspan=2 align=center>\n");
				prefix=indent(prefix);
					prefix=addApprovednessToggleButton(js, prefix, dataSource, statusID, isFull, isSelected, result, count);
				prefix=unIndent(prefix);
				result.append(prefix+"</td>\n");
				prefix=unIndent(prefix);
				result.append(prefix+"</tr>\n");
		}
		

		// third row
			result.append(prefix+"<tr>\n");
			prefix=indent(prefix);
			result.append(prefix+"<td align=center>\n");
			prefix=indent(prefix);
				prefix=addFinishButton(js, prefix, dataSource, result, count);
			prefix=unIndent(prefix);
			result.append(prefix+"</td>\n");
			result.append(prefix+"<td align=center>\n");
			prefix=indent(prefix);
				prefix=addCancelButton(js, prefix, dataSource, result, count);
			prefix=unIndent(prefix);
			result.append(prefix+"</td>\n");
			prefix=unIndent(prefix);
			result.append(prefix+"</tr>\n");

		prefix=unIndent(prefix);
		result.append(prefix+"</table>\n");


		return result.toString();
	}

	/**
	 * Each add method appends an anchor that calls doBASubmit on this render's batch form with an
	 * operation name, here "cancel". It returns the prefix restored to its entry indent, so the
	 * caller can continue with it.
	 */
	private String addCancelButton(JspSession js, String prefix, LayoutDataSource dataSource, StringBuilder result, String count)
	{
		result.append(prefix+"<A HREF=\"javascript:doBASubmit(self.document.batchApproveForm"+count+",'cancel');\" ");
			result.append("onMouseOver=\"window.status='cancel batch approval'; return true\">");

				prefix=indent(prefix);
				if(getRoot().preferGraphicButtons())
				{
					result.append(JSHelper.getJsButton(js.m_browserInfo,"/art/b/cancelButton.gif", LocalizedMessage.getSimpleMessage("BUTTON_CANCEL_BAPPROVAL_TITLE")));
				}
				else
				{
					result.append(prefix+JSHelper.getJsLocalizedButton( "BUTTON_CANCEL","BUTTON_CANCEL_BAPPROVAL_TITLE", false)+"\n");
				}
				prefix=unIndent(prefix);
			result.append(prefix+"</a>\n");
		return prefix;
	}

	private String addFinishButton(JspSession js, String prefix, LayoutDataSource dataSource, StringBuilder result, String count)
	{
		result.append(prefix+"<A HREF=\"javascript:doBASubmit(self.document.batchApproveForm"+count+",'finish');\" ");
			result.append("onMouseOver=\"window.status='Finish batch approval'; return true\">");

				prefix=indent(prefix);
				if(getRoot().preferGraphicButtons())
				{
					result.append(JSHelper.getJsButton(js.m_browserInfo,"/art/b/validate.gif", LocalizedMessage.getSimpleMessage("BUTTON_FINISH_BAPPROVAL_TITLE")));
				}
				else
				{
					result.append(prefix+JSHelper.getJsLocalizedButton( "BUTTON_FINISH","BUTTON_FINISH_BAPPROVAL_TITLE", false)+"\n");
				}
				prefix=unIndent(prefix);
			result.append(prefix+"</a>\n");
		return prefix;
	}

	private String addApprovednessToggleButton(JspSession js, String prefix, LayoutDataSource dataSource, String statusID,
			boolean isFull, boolean isSelected, StringBuilder result, String count)
	{
		// For a transcribed item, a selected one offers "unapprove" and an unselected one offers
		// "approve"; the approve anchor is named defaultButton.
		if(isFull)
		{
			if(isSelected)
			{
				result.append(prefix+"<A HREF=\"javascript:doBASubmit(self.document.batchApproveForm"+count+",'unapprove');\" ");
					result.append("onMouseOver=\"window.status='Unselect for approval'; return true\">");

						prefix=indent(prefix);
						if(getRoot().preferGraphicButtons())
						{
							result.append(JSHelper.getJsButton(js.m_browserInfo,"/art/b/unapprove.png",LocalizedMessage.getSimpleMessage("BUTTON_UNAPPROVE_TITLE")));
						}
						else
						{
							result.append(prefix+JSHelper.getJsLocalizedButton( "BUTTON_UNAPPROVE","BUTTON_UNAPPROVE_TITLE", false)+"\n");
						}
						prefix=unIndent(prefix);
					result.append(prefix+"</a>\n");
			}
			else
			{
				result.append(prefix+"<A name=\"defaultButton\" id=\"defaultButton\" HREF=\"javascript:doBASubmit(self.document.batchApproveForm"+count+",'approve');\" ");
					result.append("onMouseOver=\"window.status='Select for approval'; return true\">");

						prefix=indent(prefix);
						if(getRoot().preferGraphicButtons())
						{
							result.append(JSHelper.getJsButton(js.m_browserInfo,"/art/b/approve.png",LocalizedMessage.getSimpleMessage("BUTTON_APPROVE_TITLE")));
						}
						else
						{
							result.append(prefix+JSHelper.getJsLocalizedButton( "BUTTON_APPROVE","BUTTON_APPROVE_TITLE", false)+"\n");
						}
						prefix=unIndent(prefix);
					result.append(prefix+"</a>\n");
			}
		}
		else
		{
			result.append(prefix+"<div align='left'>\n");
			prefix=indent(prefix);
			// The status display text comes from the ISTI type, applied to the raw status id.
			result.append(prefix+"This interpretation has<br>been set to <font color=\"red\"><b>"
					+IMType.getTypeForColid("ISTI").displayText(js.m_session,statusID)
					+"</b></font>\n");
			prefix=unIndent(prefix);
			result.append(prefix+"</div>\n");
		}
		return prefix;
	}

	private String addNextButton(JspSession js, String prefix, LayoutDataSource dataSource, boolean isLast, StringBuilder result, String count)
	{
		// isLast is checked again here because the text layout calls this method unconditionally.
		if(!isLast)
		{
			result.append(prefix+"<A HREF=\"javascript:doBASubmit(self.document.batchApproveForm"+count+",'next');\" ");
				result.append("onMouseOver=\"window.status='Go to next'; return true\">");

					prefix=indent(prefix);
					if(getRoot().preferGraphicButtons())
					{
						result.append(JSHelper.getJsButton(js.m_browserInfo,"/art/b/right.png",LocalizedMessage.getSimpleMessage("BUTTON_NEXT_TITLE")));
					}
					else
					{
						result.append(prefix+JSHelper.getJsLocalizedButton( "BUTTON_NEXT","BUTTON_NEXT_TITLE", false)+"\n");
					}
					prefix=unIndent(prefix);
				result.append(prefix+"</a>\n");
		}
		else
		{
			result.append(prefix+"&nbsp;\n");
		}
		return prefix;	
	}

	private String addPrevButton(JspSession js, String prefix, LayoutDataSource dataSource, boolean isFirst, StringBuilder result, String count)
	{
		if(!isFirst)
		{
			result.append(prefix+"<A HREF=\"javascript:doBASubmit(self.document.batchApproveForm"+count+",'prev');\" ");
				result.append("onMouseOver=\"window.status='Go to previous'; return true\">");

					prefix=indent(prefix);
					if(getRoot().preferGraphicButtons())
					{
					     result.append(JSHelper.getJsButton(js.m_browserInfo,"/art/b/left.png",LocalizedMessage.getSimpleMessage("BUTTON_PREVIOUS_TITLE")));
					     
					}
					else
					{
						result.append(prefix+JSHelper.getJsLocalizedButton( "BUTTON_PREVIOUS","BUTTON_PREVIOUS_TITLE", false)+"\n");
					}
					prefix=unIndent(prefix);
				result.append(prefix+"</a>\n");
		}
		else
		{
			result.append(prefix+"&nbsp;\n");
		}
		return prefix;
	}


	/**
	 * Follows getHtml's gating without rendering, but compares the status with
	 * IMTypeos.APPROVABLE_DICOM_STATUS_ID and reads statid without passing the session.
	 */
	public boolean isVisible(JspSession js, OperatingMode operatingMode,
			LayoutDataSource dataSource)
	{
		String statusID=dataSource.getValue(STATID,"CREATED");
		boolean bApproveRight="true".equals(js.getSessionVariable("bApproveRight"));

		if(!bApproveRight)
			return false;


		if(BATCHAPPROVING.equalsStrict(operatingMode))
		{
			return true;
		}

		if(IMTypeos.APPROVABLE_DICOM_STATUS_ID.equals(statusID) && !EDITING.equals(operatingMode))
		{
			return true;
		}

		return false;
	}


	
	protected LayoutPart createCloneInstance(LayoutPart parent)
	{
		return new ApproveButtonMacro(parent);
	}
	
	/**
	 * Field pointers into the addendum table, used to read the rendered interpretation's values
	 * from the data source.
	 */
	final public static FieldPointer SOPIUID=new FieldPointer("addendum","sopiuid");
	final public static FieldPointer INTID=new FieldPointer("addendum","intid");
	final public static FieldPointer TYPEID=new FieldPointer("addendum","typeid");
	final public static FieldPointer STATID=new FieldPointer("addendum","statid");


}
