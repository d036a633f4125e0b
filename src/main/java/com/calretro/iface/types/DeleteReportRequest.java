package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {})
@XmlRootElement(name = "DeleteReportRequest")
public class DeleteReportRequest {

	// Optional; null when no Options element is sent.
	@XmlElement(name = "Options")
	protected DeleteReportRequest.Options options;
	// StudyIdentifiers and Reason are required, but neither is checked during unmarshalling.
	@XmlElement(name = "StudyIdentifiers", required = true)
	protected RecordType studyIdentifiers;
	@XmlElement(name = "Reason", required = true)
	protected String reason;
	@XmlElement(name = "Context")
	protected MessageContextType context;

	/**
	 * Gets the value of the options property.
	 * 
	 * @return possible object is {@link DeleteReportRequest.Options }
	 * 
	 */
	public DeleteReportRequest.Options getOptions() {
		return options;
	}

	/**
	 * Sets the value of the options property.
	 * 
	 * @param value
	 *            allowed object is {@link DeleteReportRequest.Options }
	 * 
	 */
	public void setOptions(DeleteReportRequest.Options value) {
		this.options = value;
	}

	/**
	 * Gets the value of the studyIdentifiers property.
	 * 
	 */
	public RecordType getStudyIdentifiers() {
		return studyIdentifiers;
	}

	/**
	 * Sets the value of the studyIdentifiers property.
	 * 
	 */
	public void setStudyIdentifiers(RecordType value) {
		this.studyIdentifiers = value;
	}

	/**
	 * Gets the value of the reason property.
	 * 
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * Sets the value of the reason property.
	 * 
	 */
	public void setReason(String value) {
		this.reason = value;
	}

	/**
	 * Gets the value of the context property.
	 * 
	 */
	public MessageContextType getContext() {
		return context;
	}

	/**
	 * Sets the value of the context property.
	 * 
	 */
	public void setContext(MessageContextType value) {
		this.context = value;
	}

	/**
	 * Java class for anonymous complex type.
	 * 
	 * <p>
	 * The following schema fragment specifies the expected content contained
	 * within this class.
	 * 
	 * <pre>
	 * &lt;complexType&gt;
	 *   &lt;complexContent&gt;
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
	 *       &lt;sequence&gt;
	 *         &lt;element name="Lock" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true"/&gt;
	 *       &lt;/sequence&gt;
	 *     &lt;/restriction&gt;
	 *   &lt;/complexContent&gt;
	 * &lt;/complexType&gt;
	 * </pre>
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {})
	public static class Options {

		// The true default applies only to a present empty element; an absent Lock leaves null.
		@XmlElement(name = "Lock", defaultValue = "true")
		protected Boolean lock;

		/**
		 * Gets the value of the lock property.
		 * 
		 */
		public Boolean isLock() {
			// Can return null; treat null as the schema default of true.
			return lock;
		}

		/**
		 * Sets the value of the lock property.
		 * 
		 */
		public void setLock(Boolean value) {
			this.lock = value;
		}

	}

}
