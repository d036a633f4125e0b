/*
 * Uploads studies toward a target hub. run either points the caller at the next server toward that
 * hub or, if there is none, asks the phonebook to perform the upload with the attributes.
 * Attributes bundles the originating device, target hub, file name and study UIDs into one
 * serializable holder.
 */
package com.calretro.rmisubstitute.call;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RedirectCallException;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.io.Serializable;

public class UploadStudyCall extends AbstractSingleCall<Boolean> {

	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "Single.UploadStudyCall";


	/**
	 * Fields are package-private and have setters, so the values can change after the call is
	 * built. The UID array is stored as passed.
	 */
	public static class Attributes implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		String m_origDevice;
		String m_targetHUB;
		String m_filename;
		String[] m_studyUIDs;
		
		public String getOrigDevice() {
			return m_origDevice;
		}

		public void setOrigDevice(String m_origDevice) {
			this.m_origDevice = m_origDevice;
		}

		public String getTargetHUB() {
			return m_targetHUB;
		}

		public void setTargetHUB(String m_targetHUB) {
			this.m_targetHUB = m_targetHUB;
		}

		public String getFilename() {
			return m_filename;
		}

		public void setFilename(String m_filename) {
			this.m_filename = m_filename;
		}

		public String[] getStudyUIDs() {
			return m_studyUIDs;
		}

		public void setStudyUIDs(String[] m_studyUIDs) {
			this.m_studyUIDs = m_studyUIDs;
		}


		public Attributes( String origDevice, String targetHUB, String filename, String[] studyUIDs )
		{
			m_origDevice = origDevice;
			m_targetHUB = targetHUB;
			m_filename = filename;
			m_studyUIDs = studyUIDs;
		}
	}

	@Override
	public final String getCallName() {
		return CALLNAME;
	}

	private final Attributes m_attributes;

	public UploadStudyCall( Attributes attributes )
	{
		m_attributes = attributes;
	}

	@Override
	public Boolean run( RMIContext context ) throws Exception
	{
		String target = m_attributes.getTargetHUB();
		// A non-null name means the hub lies beyond another server, so no upload happens here and
		// a RedirectCallException carries that name back. Only when the lookup returns null does
		// this device perform the upload and return the phonebook's Boolean.
		String redir = DOTCOMHELPER.getServerNameTowards( target );
		if( redir != null )
		{
			throw new RedirectCallException( redir );
		}
		else
		{
			return RmiSubstituteStub.getPhonebook().doUploadStudy( context, m_attributes );
		}
	}

}
