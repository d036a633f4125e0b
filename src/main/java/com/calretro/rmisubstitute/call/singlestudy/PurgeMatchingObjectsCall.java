/*
 * Bundles filter properties, a user, a list, a study and two Boolean flags for the phonebook's
 * PurgeMatchingObjects. run forwards them in that order and returns the Boolean result.
 */
package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.Properties;

public class PurgeMatchingObjectsCall  extends AbstractSingleStudyCall<Boolean>{

	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.PurgeMatchingObjectsCall"; //$NON-NLS-1$
	private Properties m_filters;
	private String m_user;
	private String m_list;
	private Boolean m_isInvalidate;
	private Boolean m_isObsolete;

	public final String getCallName() {
	    return CALLNAME;
	}

/**
 * The flags arrive invalidate first, then obsolete, and run passes them in that same order. Both
 * are Boolean, so swapped arguments at a call site would compile and quietly swap their meaning.
 */
public PurgeMatchingObjectsCall(Properties filters, String user, String list, String study, Boolean isInvalidate, Boolean isObsolete) {
		super(study);
		m_filters = filters;
		m_user = user;
		m_list = list;
		m_isObsolete = isObsolete;
		m_isInvalidate = isInvalidate;
	}

	public Boolean run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().PurgeMatchingObjects(context, m_filters, m_user, m_list, m_study, m_isInvalidate, m_isObsolete);
	}
}
