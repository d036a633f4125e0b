/*
 * Builds the HTML for the action cell of a result row: a lock-state icon, then four fixed action
 * slots, then any further actions. The record source decides what fills the slots. A "LOCAL"
 * record gets actions 0 and 2, plus action 3 when the study is editable, while other records get
 * action 1 and placeholders. A study whose StoreState StageState is "Staged" shows a retrieving
 * icon in slot 1 instead. Placeholders are read from m_placeHolder by slot index, and a missing
 * entry falls back to a newline.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.MultiAction;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.common.interfaces.action.Action;
import com.calretro.pacs.common.interfaces.result.RelevantResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.dotcom.Dotcom;
import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.jsputil.EditToolbox;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;
import mellevex.util.StoreState;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Prints the lock state icon followed by the row actions, using placeholders
 * where an action does not apply.
 */
public class RelevantAction extends MultiAction
{
	/**
	 * Markup written in place of actions that do not apply, indexed by slot 0 to 3.
	 */
	String[] m_placeHolder;
	public RelevantAction(TableProperties tableProperties, Action[] action, String[] placeHolder)
	{
		super(tableProperties, action);
		m_placeHolder = placeHolder;
	}

	/**
	 * Writes each markup-significant, quote, backslash, control or line-separator character as a
	 * decimal numeric reference, e.g. "<" becomes "&#60;", so the owner name cannot end the quoted
	 * title or the script string it sits in.
	 */
	private static String toAttributeText(String s)
	{
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// c < 0x20 covers every C0 control, tab and newline included; for example, O'Neil
			// becomes O&#39;Neil.
			if (c == '&' || c == '<' || c == '>' || c == '"' || c == '\'' || c == '\\' || c < 0x20
					|| c == '\u2028' || c == '\u2029')
				sb.append("&#").append((int) c).append(';');
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Emits a script that calls a client-side getImage function. params goes unchanged inside a
	 * JavaScript double-quoted string, so callers escape its quotes as \\\" in Java source, which
	 * becomes \" in the script.
	 */
	public static String getImage(String name, int width, int height, String params)
	{
		return "<script language=\"JavaScript\">"
				+ "getImage(\"" + name + "\", " + width + ", " + height + ", \"" + params + "\");</script>";
	}

	public String getContent(JspSession js, Result result, String cellID) throws IOException
	{
		// With fewer than two actions the cell is empty.
		if(m_action == null || m_action.length < 2) return "";
		StringBuffer content = new StringBuffer(256);
		content.append("<nobr>\n");

		// Results that are not RelevantResult fail this cast with ClassCastException.
		RelevantResult res = (RelevantResult) result;

		String type = res.getRecordSource();

		String syui = result.getValue(js.m_session, "SYUI");

		boolean hasEditRight = js.m_session.getRights().hasRight(PacsRight.Edit);
		boolean hasOpenRight = js.m_session.getRights().hasRight(PacsRight.Open);
		boolean hasReportRight = js.m_session.getRights().hasRight(PacsRight.Report);
		boolean hasTranscribeRight = js.m_session.getRights().hasRight(PacsRight.Transcribe);

		// The lock icon is drawn only for users holding at least one of these four rights; other
		// users get no icon.
		if(hasReportRight || hasTranscribeRight || hasEditRight || hasOpenRight)
		{
			boolean isLockKnown = "LOCAL".equals(type);
			// The lock is known only for local records for which Dotcom.getProxyID returns null.
			// If the lookup throws, the flag keeps the value it got from the "LOCAL" test.
			try { isLockKnown &= (Dotcom.getProxyID(syui, false) == null); }
			catch(IMException e) { Helper.DEBUG("RelevantAction.getContent", Helper.throwable2String(e)); }
			catch(SQLException e) { 
				// we don't want to "throw" an exception because of failed query
                Helper.ERRORLOG("RelevantAction.getContent", Helper.throwable2String(e)); 
                // but we don't know if it's true or not...
            }

			if(isLockKnown)
			{
				boolean editable = false;
				// isStudyEditable signals a non-editable study by throwing IMGeneralException, so
				// reaching the assignment means the study is editable.
				try { EditToolbox.isStudyEditable(js.m_session, syui, "", ""); editable = true; }
				catch(IMGeneralException e) {}
				if(editable)
				{
					// The lock
                    String locker = null;
                    try
                    {
                        LockDescriptor lockDesc = AkacFacade.getLockInfo(js.m_session, syui);
                        locker = lockDesc.getLockOwner();
                        // An unlocked descriptor clears the owner, and a failed lookup leaves it
                        // null, so both cases show the unlocked icon.
                        if (!lockDesc.isLocked())
                            locker = null;
                    }
                    catch(EPException ex)
                    {
                        Helper.EXCEPTIONLOG(ex);
                    }
					// The comparison happens before quoting, so the raw owner id is matched
					// against the user id.
					boolean isOwnLock = js.m_session.getUser().getUserId().equals(locker);
					
					
					// The owner is escaped and wrapped in single quotes before it goes into alt
					// and title; for example, owner bob is shown as 'bob'.
					if (locker != null)
						locker = "'" + toAttributeText(locker) + "'";
					if(locker != null){
	                    if(isOwnLock)
	                        content.append(this.getImage("semOwn",10, 20," alt=\\\"Locked by you\\\" title=\\\"Locked by you\\\"")+"\n");
	                    else
	                        content.append(this.getImage("semLocked",10, 20," alt=\\\"Locked by "+locker+"\\\" title=\\\"Locked by "+locker +"\\\"")+"\n");
					} else {
						content.append(this.getImage("semUnlocked",10, 20," alt=\\\"Not locked\\\" title=\\\"Not locked\\\"")+"\n");
						
					}

				}
				else content.append(this.getImage("semNotLockable",10, 20,"")+"\n");
			}
			else content.append(this.getImage("semNotLockable", 10, 20,"")+"\n");

		}

		// Slot 0: local records get action 0; all other records get placeholder 0.
		if("LOCAL".equals(type)) content.append(m_action[0].getContent(js, result));
		else try { content.append(m_placeHolder[0]); } catch(Throwable th) { content.append("\n"); }
			
		// A failed load is ignored; the attribute then defaults to "None", so the study counts as
		// not in transit.
		StoreState storestate = new StoreState(syui);
		try { storestate.load(); } catch(IMException e) { }
		boolean inTransit = "Staged".equals(storestate.getAttribute("StageState", "None"));

		// Slot 1: remote records not in transit get action 1, staged studies get the retrieving
		// icon, and local records not in transit get placeholder 1.
		if(!"LOCAL".equals(type)&&!inTransit) content.append(m_action[1].getContent(js, result));
		else         
                if(inTransit){
                    //If we are in the middle of fetching the study deliver the 
                    //request link
		  String lnk = "";
                  if(!"".equals(lnk)) content.append("<a href=\"" + lnk + "\">\n");
                  content.append("<script language=\"JavaScript\">"
				 +"getImage('get.d', 16, 20, ' alt=\\\"The study is retrieving\\\"');</script>\n");
		  if(!"".equals(lnk)) content.append("</A>\n");
                } else try { content.append(m_placeHolder[1]); } catch(Throwable th) { content.append("\n"); }

		// Editability is checked again here because the earlier check runs only inside the rights
		// and lock branches.
		boolean editable = false;
		try { EditToolbox.isStudyEditable(js.m_session, syui, "", ""); editable = true; }
		catch(IMGeneralException e) {}

		if("LOCAL".equals(type))
		{
			content.append(m_action[2].getContent(js, result));
			if(editable) content.append(m_action[3].getContent(js, result));
			else try { content.append(m_placeHolder[3]); } catch(Throwable th) { content.append("\n"); }
		}
		else
		{
			// Both remote placeholders are appended in turn; if only the second is missing, the
			// first stays and a newline follows it.
			try { 
				content.append(m_placeHolder[2]); 
				content.append(m_placeHolder[3]);
			} catch(Throwable th) { content.append("\n"); }
		}

		// Actions beyond the four fixed slots are appended for every record source.
		for(int i = 4; i < m_action.length; i++)
		{
			content.append(m_action[i].getContent(js, result));
		}

		content.append("</nobr>\n");
		return content.toString();
	}
}
