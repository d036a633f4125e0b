/*
 * Carries one request for the details of a single study, tagged as GETPRIORDETAILS, with an
 * optional base study UID, session id and host value. The answer is one PriorRec, stored through
 * setResult and read back with getResult. Equality and hashing use the base study, host and study
 * UID along with whatever the superclass compares. Because the session id and result are left out,
 * two requests that differ only in those count as equal.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

import com.calretro.pacs.modules.gwt.descriptors.prior.PriorRec;

import java.util.Objects;

public class GetPriorDetailsMessage extends HermesMessage {

	private static final long serialVersionUID = 1L;

	private String studyUID;
	private String baseStudyUID;


	private PriorRec result;
	private String httpXHost;
	private String jSessionId;


	/**
	 * Passes no request type to the superclass and leaves every field null.
	 */
	public GetPriorDetailsMessage() {
		
	}

	/**
	 * Request for the details of one study, with no base study, session or host.
	 */
	public GetPriorDetailsMessage(String studyUID) {
		this(studyUID, null, null, null);
	}

	/**
	 * The arguments come in the order study, base study, session, host, and null is accepted for
	 * any of them.
	 */
	public GetPriorDetailsMessage(String studyUID, String baseStudyUID, String jSessionId, String httpXHost) {
		super(HermesRequestType.GETPRIORDETAILS);


		this.studyUID = studyUID;
		this.httpXHost = httpXHost;
		this.jSessionId = jSessionId;
		this.baseStudyUID = baseStudyUID;


	}

	public String getStudyUID() {
		return studyUID;
	}

	public void setResult ( PriorRec record) {

		this.result = record;


	}

    public PriorRec getResult() {
        return result;
    }

	public String getJSessionId() {
		return this.jSessionId;
	}

	public String getHttpXHost() {
		return this.httpXHost;
	}

	public String getBaseStudyUID() {
		return baseStudyUID;
	}

	@Override
	public String toString() {
		// Only the study UID is shown; the base study, session and host do not appear in the text.
		return super.toString() + "_{_" + studyUID + "_}";
	}


	/**
	 * jSessionId is left out here, matching equals, so equal messages still hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Objects.hash(baseStudyUID, httpXHost, studyUID);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof GetPriorDetailsMessage))
			return false;
		GetPriorDetailsMessage other = (GetPriorDetailsMessage) obj;
		return Objects.equals(baseStudyUID, other.baseStudyUID) && Objects.equals(httpXHost, other.httpXHost)
				&& Objects.equals(studyUID, other.studyUID);
	}





}
