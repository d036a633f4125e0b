/*
 * Request message of type GETPRIORDETAILS that carries a study UID, a base study UID, a session id
 * and a host. It also holds a PriorRec result slot, which stays null until setResult is called.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

import com.calretro.pacs.modules.gwt.descriptors.prior.PriorRec;

public class GetPriorDetailsMessage extends HermesMessage {

	private static final long serialVersionUID = 1L;

	private String studyUID;
	private String baseStudyUID;
	private PriorRec result;
	private String httpXHost;
	private String jSessionId;

	public GetPriorDetailsMessage() {

	}

	/**
	 * The session id comes before the host here, unlike the field order. Both are strings, so
	 * swapped arguments at a call site compile without error.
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

	public void setResult(PriorRec record) {
		result = record;
	}

	public PriorRec getResult() {
		return result;
	}

	public String getJSessionId() {
		return jSessionId;
	}

	public String getHttpXHost() {
		return httpXHost;
	}

	public String getBaseStudyUID() {
		return baseStudyUID;
	}

	@Override
	public String toString() {
		// Only studyUID is added to the text.
		return super.toString() + "_{_" + studyUID + "_}";
	}
}
