package com.calretro.iface.link;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMIfaceException;
import mellevex.jsputil.StudyFinder;

import java.util.Vector;

/**
 * Holds optional search criteria; any field left null is passed to the finder as null.
 */
public class Study 
{
	String syui = null;
	String accn = null;
	String paid = null;
	
	public void setSYUI(String syui)
	{
		this.syui = syui;
	}
	
	public void setACCN(String accn)
	{
		this.accn = accn;
	}
	
	public void setPAID(String paid)
	{
		this.paid = paid;
	}
	
	/*
	 * The function returns the SYUI of the \c Study found corresponding to the set criteria of \c PAID,
	 * \c ACCN and \c SYUI. If more then one or no \c Study is found, \c null is returned.
	 * @param session The session of the user conducting the \c StudyFinder
	 * @return The SYUI of the found \c Study or <code>null</code> if none or more than one \c Study is found.
	 */
	public String getStudy(Session session)
	{
		try
		{
			StudyFinder sf = new StudyFinder(session, true, false, this.accn, this.syui, this.paid, true);
			Vector<String> studySet = sf.collectStudyList(session, false, true);
		
			// Zero matches and several matches are both reported as null, so callers cannot tell
			// them apart.
			if (studySet.size() != 1)
				return null;
			else
				return studySet.firstElement();
		}
		catch (IMIfaceException ex) 
		{
			// A finder failure is folded into the same null result as "no unique match".
			return null;
		}
	}
}
