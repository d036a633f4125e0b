package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Fixed propOrder: these six elements are written after the inherited GenericResponse content and
 * in this exact order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"status", "progress", "queuePosition", "queueLength", "downloadURL", "downloadSize"
})
@XmlRootElement(name = "CheckDicomMediaResponse")
public class CheckDicomMediaResponse 
	extends GenericResponse {


	// Whitespace in the status is collapsed on read, so comparisons against it should use the
	// collapsed form.
	@XmlElement(name = "Status")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	protected String status;

	// Wrapper types are used throughout so that an absent element stays null and can be told apart
	// from zero.
	@XmlElement(name = "Progress")
	protected Integer progress;

	@XmlElement(name = "QueuePosition")
	protected Integer queuePosition;

	@XmlElement(name = "QueueLength")
	protected Integer queueLength;

	// Kept as a raw string; no URL validation happens during binding.
	@XmlElement(name = "DownloadURL")
	protected String downloadURL;

	// Long rather than Integer, so sizes above 2^31-1 bytes (about 2 GB) still fit.
	@XmlElement(name = "DownloadSize")
	protected Long downloadSize;

	/**
	 * Gets the value of the status property.
	 * 
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Sets the value of the status property.
	 * 
	 */
	public void setStatus(String value) {
		this.status = value;
	}

	/**
	 * Gets the value of the progress property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getProgress() {
		// May be null when the element was not sent; unboxing it without a null check will throw.
		return progress;
	}

	/**
	 * Sets the value of the progress property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setProgress(Integer value) {
		this.progress = value;
	}

	/**
	 * Gets the value of the queuePosition property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getQueuePosition() {
		return queuePosition;
	}

	/**
	 * Sets the value of the queuePosition property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setQueuePosition(Integer value) {
		this.queuePosition = value;
	}

	/**
	 * Gets the value of the queueLength property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getQueueLength() {
		return queueLength;
	}

	/**
	 * Sets the value of the queueLength property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setQueueLength(Integer value) {
		this.queueLength = value;
	}

	/**
	 * Gets the value of the downloadURL property.
	 * 
	 */
	public String getDownloadURL() {
		return downloadURL;
	}

	/**
	 * Sets the value of the downloadURL property.
	 * 
	 */
	public void setDownloadURL(String value) {
		this.downloadURL = value;
	}

	/**
	 * Gets the value of the downloadSize property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getDownloadSize() {
		// Null when absent; callers must check before unboxing.
		return downloadSize;
	}

	/**
	 * Sets the value of the downloadSize property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setDownloadSize(Long value) {
		this.downloadSize = value;
	}

}
