/*
 * Hands a DICOM file held in a temporary file to the phonebook for one study and returns the
 * resulting object fingerprint. Before storing, run asks for a device toward the study's owner; if
 * one comes back, it throws a redirect instead of storing anything.
 */
package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RedirectCallException;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.FileResource;
import com.calretro.rmisubstitute.param.RmiObjectFingerprint;

public class PutDicomFileCall extends AbstractSingleStudyCall<RmiObjectFingerprint> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.PutDicomFile"; //$NON-NLS-1$

	private final FileResource m_tmpFile;

	public PutDicomFileCall(String study, String tempFileName) {
		super(study);
		// The temporary path becomes an absolute file resource tied to this device's own ID, read
		// once at construction.
		m_tmpFile = new FileResource.AbsoluteFileResource(tempFileName, new FileResource.DeviceIdResolver(DOTCOMHELPER.getSelfDeviceID()));
	}

	public RmiObjectFingerprint run(RMIContext context) throws Exception {
		// A non-null value ends run with a RedirectCallException carrying it. putDicomFile is
		// reached only when this returns null.
		String redir = DOTCOMHELPER.getDeviceTowardOwner(m_study, true);
		if (redir != null) {
			throw new RedirectCallException(redir);
		}
		return RmiSubstituteStub.getPhonebook().putDicomFile(context, m_tmpFile, m_study);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
