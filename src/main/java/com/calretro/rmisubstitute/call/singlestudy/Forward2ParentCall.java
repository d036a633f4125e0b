package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.RedirectCallException;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiScriptContext;

import java.io.Serializable;

/**
 * Call that asks the owner of one study to forward it to the calling device.
 */
public class Forward2ParentCall extends AbstractSingleStudyCall<Forward2ParentCall.Result> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.Forward2ParentCall"; //$NON-NLS-1$

	/**
	 * Whether the forward was started; a failure may carry the exception that caused it.
	 */
	public static class Result implements Serializable {
		private static final long serialVersionUID = 1L;
		public final boolean m_succeeded;
		public final RMIException m_error;

		public Result(boolean succeeded, RMIException error) {
			m_succeeded = succeeded;
			m_error = error;
		}
	}

	private final RmiScriptContext m_rsc;

	public Forward2ParentCall(String study, RmiScriptContext rsc) {
		super(study);
		m_rsc = rsc;
	}

	public Result run(RMIContext context) throws Exception {
		try {
			return new Result(RmiSubstituteStub.getPhonebook().forward2Parent(context, m_study, m_rsc), null);
		} catch (RedirectCallException rce) {
			throw rce;
		} catch (Exception e) {
			return new Result(false, new RMIException(e));
		}
	}

	public String getCallName() {
		return CALLNAME;
	}

}
