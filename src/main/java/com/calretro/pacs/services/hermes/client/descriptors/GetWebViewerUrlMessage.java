/*
 * GETWEBVIEWERURL request naming a study, the request host and a session id; the URL string is set
 * as result afterwards.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

import java.util.Objects;

public class GetWebViewerUrlMessage extends  HermesMessage  {
	
	private static final long serialVersionUID = 1L;
	private String studyUID;
	private String result;
	private String httpXHost;
	private String jSessionId;

	/**
	 * Leaves the request type and every field null.
	 */
	public GetWebViewerUrlMessage() {
		
	}
	
	public GetWebViewerUrlMessage(String studyUID, String httpXHost, String jSessionId) {
		super(HermesRequestType.GETWEBVIEWERURL);
		this.studyUID = studyUID;
		this.httpXHost = httpXHost;
		this.jSessionId = jSessionId;
	}

	public String getStudyUID() {
		return studyUID;
	}
	
	/**
	 * No cloneResult override here, so HermesAnswer.cloneResult copies only the success flag into
	 * this message.
	 */
	public void setResult(String url) {
		result = url;
	}
	
	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return super.toString()+"_{_"+studyUID+"_}";
	}

	public String getHttpXHost() {
		return httpXHost;
	}

	public String getJSessionID() {
		return jSessionId;
	}

	/**
	 * Session id and result are left out, so requests for the same study and host from different
	 * sessions are equal and hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Objects.hash(httpXHost, studyUID);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof GetWebViewerUrlMessage)) {
			return false;
		}
		GetWebViewerUrlMessage other = (GetWebViewerUrlMessage) obj;
		return Objects.equals(httpXHost, other.httpXHost) && Objects.equals(studyUID, other.studyUID);
	}
	

	
}
