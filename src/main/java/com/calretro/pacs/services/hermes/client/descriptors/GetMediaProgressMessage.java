/*
 * Carries one media id as a request and holds the progress info that comes back for it. Equality
 * and hashing use the base fields plus the id, never the result. cloneResult shares the result
 * reference of another message of this type.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

import com.calretro.pacs.modules.gwt.descriptors.mcs.MediaProgressInfo;

import java.util.Objects;

/**
 * Request for the progress of one media creation job.
 */
public class GetMediaProgressMessage extends HermesMessage {

	private static final long serialVersionUID = 1L;
	private String mediaId;
	private MediaProgressInfo result;

	public GetMediaProgressMessage() {
	}

	public GetMediaProgressMessage(String mediaId) {
		super(HermesRequestType.GETMEDIAPROGRESS);
		this.mediaId = mediaId;
	}

	public String getMediaId() {
		return mediaId;
	}

	public MediaProgressInfo getResult() {
		return result;
	}

	public void setResult(MediaProgressInfo result) {
		this.result = result;
	}

	@Override
	public void cloneResult(HermesMessage message) {
		// A message of another type is ignored and the result stays as it was; otherwise only the
		// reference is copied, so both messages share one progress object.
		if (message instanceof GetMediaProgressMessage) {
			this.result = ((GetMediaProgressMessage) message).getResult();
		}
	}

	@Override
	public String toString() {
		// For media id "m1", this appends "_{_m1_}" to the base text.
		return super.toString() + "_{_" + mediaId + "_}";
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Objects.hashCode(mediaId);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj) || !(obj instanceof GetMediaProgressMessage)) {
			return false;
		}
		return Objects.equals(mediaId, ((GetMediaProgressMessage) obj).mediaId);
	}
}
