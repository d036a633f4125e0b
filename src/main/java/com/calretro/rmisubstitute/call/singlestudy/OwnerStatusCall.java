/*
 * Asks the phonebook for the owner status of one study, with no script context. run returns a
 * Result that pairs an OwnerStatus with a message string.
 */
package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.checkintegrity.OwnerStatus;

import java.io.Serializable;

public class OwnerStatusCall extends AbstractSingleStudyCall<OwnerStatusCall.Result> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.OwnerStatusCall"; //$NON-NLS-1$


	/**
	 * A serializable holder for the reply. Both fields start as null and get values only through
	 * the setters, so a caller must allow for a null status or message.
	 */
	public static class Result implements Serializable {
		private static final long serialVersionUID = 1L;
		OwnerStatus status = null;
		String message = null;
		public OwnerStatus getStatus() {
			return status;
		}
		public void setStatus(OwnerStatus status) {
			this.status = status;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
	}

	public OwnerStatusCall(String study) {
		super(study);
	}

	public Result run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().getOwnerStatus(context, m_study);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
