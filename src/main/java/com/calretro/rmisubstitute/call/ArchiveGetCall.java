/*
 * Carries an archive retrieval request (script context, study properties, target and force mode).
 * When run, it passes these unchanged, along with the RMI context, to the phonebook's doArchiveGet
 * and returns its RMIRetrieveResult. getCallName is final and returns a fixed constant, so
 * subclasses cannot change the key under which the call is looked up.
 */
package com.calretro.rmisubstitute.call;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiScriptContext;
import com.calretro.rmisubstitute.param.archive.ForceMode;
import com.calretro.rmisubstitute.param.archive.RMIRetrieveResult;

import java.util.Properties;

public class ArchiveGetCall extends AbstractSingleCall<RMIRetrieveResult> {

	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "Single.ArchiveGetCall";

	@Override
	public final String getCallName() {
		return CALLNAME;
	}

	private final RmiScriptContext taskContext;
	private final Properties m_studies;
	private final String m_target;
	private final ForceMode m_forceMode;

	/**
	 * Arguments are kept by reference, not copied, so a change to the Properties object before the
	 * call is used shows up in it.
	 */
	public ArchiveGetCall( RmiScriptContext taskContext, Properties studies, String target, ForceMode forceMode ) {
		this.taskContext = taskContext;
		m_studies = studies;
		m_target = target;
		m_forceMode = forceMode;
	}

	@Override
	public RMIRetrieveResult run( RMIContext context ) throws Exception {
		return RmiSubstituteStub.getPhonebook().doArchiveGet( context, taskContext, m_studies, m_target, m_forceMode );
	}

}
