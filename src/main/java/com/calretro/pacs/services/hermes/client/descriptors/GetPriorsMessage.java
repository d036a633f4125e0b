package com.calretro.pacs.services.hermes.client.descriptors;

import com.calretro.pacs.modules.gwt.descriptors.prior.PatientFolder;

import java.util.Objects;

/**
 * Request for the priors of one study, always marked register-only and local-only by the full
 * constructor.
 */
public class GetPriorsMessage extends  HermesMessage  {
	
	private static final long serialVersionUID = 1L;
	private String studyUID;
	private PatientFolder result;
	private String httpXHost;
	/**
	 * Defaults to true, so a message built with the no-argument constructor is also local-only.
	 */
	private boolean localOnly = true;

	/**
	 * Leaves hermesType null, which makes toString throw a NullPointerException.
	 */
	public GetPriorsMessage() {
		
	}
	
	public GetPriorsMessage(String studyUID, String httpXHost) {
		super(HermesRequestType.GETPRIORS);
		this.studyUID  = studyUID;
		this.httpXHost = httpXHost;
		setRegisterOnly(true);
		setLocalOnly(true);
	}

	public String getStudyUID() {
		return studyUID;
	}
	
	public void setResult(PatientFolder pf) {
		result = pf;
	}
	
	public PatientFolder getResult() {
		return result;
	}

	public String getHttpXHost() {
		return httpXHost;
	}
	
	@Override
	public String toString() {
		return super.toString()+"_{_"+studyUID+"_}";
	}

	public boolean isLocalOnly() {
		return localOnly;
	}

	public void setLocalOnly(boolean localOnly) {
		this.localOnly = localOnly;
	}

	/**
	 * The result is left out, so messages for the same study, host and local flag compare
	 * equal whatever their results.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Objects.hash(httpXHost, localOnly, studyUID);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof GetPriorsMessage)) {
			return false;
		}
		GetPriorsMessage other = (GetPriorsMessage) obj;
		return Objects.equals(httpXHost, other.httpXHost) && localOnly == other.localOnly
				&& Objects.equals(studyUID, other.studyUID);
	}
	
	/**
	 * Copies only the result reference, so both messages share one folder; a message of another type
	 * is ignored.
	 */
	@Override
	public void cloneResult(HermesMessage message) {
		if (!(message instanceof GetPriorsMessage)) {
			return;
		}
		this.result = ((GetPriorsMessage)message).getResult();
	}
}
