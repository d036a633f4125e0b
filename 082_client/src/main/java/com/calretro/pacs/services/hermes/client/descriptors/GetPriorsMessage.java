/*
 * Carries one request for the priors of a study, tagged as GETPRIORS, together with a host value
 * and a local-only flag that starts as true. The answer is a map from String keys to PriorRec
 * records, set through setResult or copied by cloneResult from another message of the same type.
 * equals and hashCode cover the host, the flag and the study UID, plus whatever the superclass
 * compares, but never the result, so a request keeps the same identity before and after its answer
 * is filled in.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

import com.calretro.pacs.modules.gwt.descriptors.prior.PriorRec;

import java.util.Map;
import java.util.Objects;

public class GetPriorsMessage extends HermesMessage {

	private static final long serialVersionUID = 1L;

	private String studyUID;


	private Map<String, PriorRec> result;
	private String httpXHost;

	/**
	 * Starts as true for both constructors; only setLocalOnly changes it.
	 */
	private boolean localOnly = true;


	/**
	 * Passes no request type to the superclass and leaves every field except localOnly null.
	 */
	public GetPriorsMessage() {}

	public GetPriorsMessage(String studyUID, String httpXHost) {
		super(HermesRequestType.GETPRIORS);


		this.studyUID = studyUID;
		this.httpXHost = httpXHost;

	}

	public String getStudyUID() {
		return studyUID;
	}

	public void setResult(Map<String, PriorRec> pf) {
		result = pf;
	}

    public Map<String, PriorRec> getResult() {
        return result;
    }

	public String getHttpXHost() {
		return this.httpXHost;
	}

	@Override
	public String toString() {
		// For study UID 1.2.3 this appends "_{_1.2.3_}" to the superclass text.
		return super.toString() + "_{_" + studyUID + "_}";
	}

	public boolean isLocalOnly() {
		return localOnly;
	}

	public void setLocalOnly(boolean localOnly) {
		this.localOnly = localOnly;
	}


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
		if (!(obj instanceof GetPriorsMessage))
			return false;
		GetPriorsMessage other = (GetPriorsMessage) obj;
		return Objects.equals(httpXHost, other.httpXHost) && localOnly == other.localOnly
				&& Objects.equals(studyUID, other.studyUID);
	}

	@Override
	public void cloneResult(HermesMessage value) {
		// A value of any other type is ignored and the current result stays as it was.
		if(!(value instanceof GetPriorsMessage)) {
			return;
		}

		GetPriorsMessage message = (GetPriorsMessage) value;
		// Shares the other message's map reference rather than copying its entries.
		result = message.getResult();
	}



}
