/*
 * Asks the phonebook to perform one of the Oper ownership operations on a study. The constructor
 * fixes the operation, the study and the script context. run forwards them and returns the Boolean
 * result.
 */
package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiScriptContext;

public class OwnerMgmtCall extends AbstractSingleStudyCall<Boolean> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.OwnerMgmtCall"; //$NON-NLS-1$

	public static enum Oper {
		TAKE_OWNERSHIP_FROM_PARENT("setowner"), //$NON-NLS-1$
		TAKE_OWNERSHIP_FROM_CHILD("setstaged"), //$NON-NLS-1$
		REMOVE_STAGED("removereference"), //$NON-NLS-1$
		REMOVE_OWNER("removesender"), //$NON-NLS-1$
		PASS_OWNERSHIP("passownership"), //$NON-NLS-1$
		PREPARE_STAGED("setparentstaged"); //$NON-NLS-1$

		/**
		 * Alternate string for each constant, which forName accepts alongside the constant name.
		 */
		String legacyName;
		Oper(String legacyName) {
			this.legacyName = legacyName;
		}

		public String getLegacyName() {
			return legacyName;
		}

		/**
		 * Lookup is exact and case-sensitive on either name, and it returns null instead of
		 * throwing as valueOf would. For example, "setowner" and "TAKE_OWNERSHIP_FROM_PARENT" both
		 * give TAKE_OWNERSHIP_FROM_PARENT, while "SetOwner" or null gives null.
		 */
		public static Oper forName(String name) {
			if (name == null)
				return null;
			for (Oper o: values()) {
				if (name.equals(o.name()) || name.equals(o.legacyName))
					return o;
			}
			return null;
		}
	}

	private final Oper m_oper;
	private final RmiScriptContext m_rsc;

	public OwnerMgmtCall(Oper oper, String study, RmiScriptContext rsc) {
		super(study);
		m_oper = oper;
		m_rsc = rsc;
	}

	public Boolean run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().studyOwnerMgmt(context, m_oper, m_study, m_rsc);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
