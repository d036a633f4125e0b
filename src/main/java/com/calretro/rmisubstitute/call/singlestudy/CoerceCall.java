package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.Properties;

/**
 * Call that applies a coercion file to one study on the device that owns it; the parameters name
 * the study ("study") and the coercion file ("cCoercionFile").
 */
public class CoerceCall extends AbstractSingleStudyCall<Boolean> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.CoerceCall"; //$NON-NLS-1$

	private final Properties m_params;

	public CoerceCall(Properties params) {
		super(params.getProperty("study"));
		m_params = params;
	}

	public Boolean run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().doCoerce(context, m_params);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
