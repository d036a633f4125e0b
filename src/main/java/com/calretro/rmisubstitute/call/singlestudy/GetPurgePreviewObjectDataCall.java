/*
 * Sends a purge preview request for one study to a peer. run returns the phonebook's nested lists
 * of object data, computed from the study, the filters and a source study.
 */
package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.dotcom.RmiObjectData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Call that collects, on the device that owns a study, the objects that a purge with the given
 * filters would remove.
 */
public class GetPurgePreviewObjectDataCall extends AbstractSingleStudyCall<ArrayList<ArrayList<RmiObjectData>>> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.GetPurgePreviewObjectDataCall"; //$NON-NLS-1$

	private final HashMap<String, String> m_filters;
	private final String m_sourceStudy;

	public GetPurgePreviewObjectDataCall(String study, Map<String, String> filters, String sourceStudy) {
		super(study);
		// A null filter map stays null rather than becoming empty. Any other map is copied into a
		// HashMap, so caller changes made after construction are not sent.
		m_filters = filters == null ? null : new HashMap<String, String>(filters);
		m_sourceStudy = sourceStudy;
	}

	public ArrayList<ArrayList<RmiObjectData>> run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().GetPurgePreviewObjectData(context, m_study, m_filters, m_sourceStudy);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
