/*
 * Sends a file upload to a peer. The caller bundles everything into one Attributes object. When
 * run executes, it first asks DOTCOMHELPER which server lies toward the target device. A non-null
 * answer stops the call with a RedirectCallException carrying that name. Only a null answer runs
 * doFileUpload locally with the whole bundle, and its Boolean is returned. Unlike the study calls,
 * this one extends AbstractSingleCall and passes no study to a superclass.
 */
package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RedirectCallException;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.AbstractSingleCall;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Call that adds uploaded files to a study or order on the given device; other devices pass the
 * caller on toward that device.
 */
public class FileUploadCall extends AbstractSingleCall<Boolean> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "Single.FileUploadCall"; //$NON-NLS-1$

	public static class Attributes implements Serializable {
		private static final long serialVersionUID = 1L;
		private final boolean m_isOrder;
		private final boolean m_isImage;
		private final String m_studyUID;
		private final String m_timeZone;
		private final String m_modality;
		private final String m_studyDatePar;
		private final String m_originDevice;
		/**
		 * The list is declared as ArrayList, not List, so the serialized call carries a concrete
		 * list type.
		 */
		private final ArrayList<String> m_filenames;
		private final String m_tmpDir;
		private final String m_userId;
		private final String m_docTypeId;
		private final String m_device;

		public Attributes(boolean isOrder, boolean isImage, String studyUID, String timeZone, String modality,
				String studyDatePar, String originDevice, List<String> filenames, String tmpDir, String userId,
				String docTypeId, String device) {
			m_isOrder = isOrder;
			m_isImage = isImage;
			m_studyUID = studyUID;
			m_timeZone = timeZone;
			m_modality = modality;
			m_studyDatePar = studyDatePar;
			m_originDevice = originDevice;
			// The constructor copies the list, so later changes to the caller's list do not reach
			// the call. A null list throws NullPointerException here.
			m_filenames = new ArrayList<String>(filenames);
			m_tmpDir = tmpDir;
			m_userId = userId;
			m_docTypeId = docTypeId;
			m_device = device;
		}

		public boolean getIsOrder() {
			return m_isOrder;
		}

		public boolean getIsImage() {
			return m_isImage;
		}

		public String getStudyUIDs() {
			return m_studyUID;
		}

		public String getTimeZone() {
			return m_timeZone;
		}

		public String getModality() {
			return m_modality;
		}

		public String getStudyDatePar() {
			return m_studyDatePar;
		}

		public String getOriginDevice() {
			return m_originDevice;
		}

		/**
		 * This returns the stored list itself, so changes made through it change what run sends
		 * on.
		 */
		public List<String> getFilename() {
			return m_filenames;
		}

		public String getTmpDir() {
			return m_tmpDir;
		}

		public String getUserId() {
			return m_userId;
		}

		public String getDocTypeId() {
			return m_docTypeId;
		}

		/**
		 * The device that stores the files.
		 */
		public String getDevice() {
			return m_device;
		}
	}

	private final Attributes m_attributes;

	public FileUploadCall(Attributes attributes) {
		m_attributes = attributes;
	}

	public Boolean run(RMIContext context) throws Exception {
		// The target device, not the study, decides where the call runs. A null answer means this
		// device should handle the upload itself.
		String redir = DOTCOMHELPER.getServerNameTowards(m_attributes.getDevice());
		if (redir != null) {
			throw new RedirectCallException(redir);
		}
		return RmiSubstituteStub.getPhonebook().doFileUpload(context, m_attributes);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
