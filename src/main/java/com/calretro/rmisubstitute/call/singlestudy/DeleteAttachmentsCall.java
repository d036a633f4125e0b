package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RedirectCallException;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Call that deletes attachments of an order on the device that stores them; other devices pass
 * the caller on toward that device.
 */
public class DeleteAttachmentsCall extends AbstractSingleStudyCall<Boolean> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.DeleteAttachmentsCall"; //$NON-NLS-1$

	private final String m_device;
	private final ArrayList<String> m_attachments;

	public DeleteAttachmentsCall(String order, String device, Collection<String> attachments) {
		super(order);
		m_device = device;
		m_attachments = new ArrayList<String>(attachments);
	}

	public Boolean run(RMIContext context) throws Exception {
		String redir = DOTCOMHELPER.getServerNameTowards(m_device);
		if (redir != null) {
			throw new RedirectCallException(redir);
		}
		return RmiSubstituteStub.getPhonebook().deleteAttachments(context, m_study, m_attachments);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
