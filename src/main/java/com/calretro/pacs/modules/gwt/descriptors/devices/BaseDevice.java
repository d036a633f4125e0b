package com.calretro.pacs.modules.gwt.descriptors.devices;

import java.io.Serializable;

/**
 * Base class for device descriptors.<br/>
 *
 */
public abstract class BaseDevice implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * type is set only here and has no setter, so it is fixed for the instance.
	 */
	public BaseDevice(DeviceType type)
	{
		super();
		this.type = type;
	}

	/**
	 * @return Device id
	 */
	public String getId()
	{
		return id;
	}
	/**
	 * Set device id
	 */
	public void setId(String id)
	{
		this.id = id;
	}
	/**
	 * @return Device hostname
	 */
	public String getHostname()
	{
		return hostname;
	}
	/**
	 * Set device hostname
	 */
	public void setHostname(String hostname)
	{
		this.hostname = hostname;
	}
	/**
	 * @return Device port
	 */
	/**
	 * The device's IP address, as resolved from its host name.
	 */
	public String getHostIp()
	{
		return hostIp;
	}
	public void setHostIp(String hostIp)
	{
		this.hostIp = hostIp;
	}
	/**
	 * The router the device is reached through; null where it is reached directly.
	 */
	public Router getRouter()
	{
		return router;
	}
	public void setRouter(Router router)
	{
		this.router = router;
	}
	/**
	 * The administrator's free text note on the device.
	 */
	public String getNote()
	{
		return note;
	}
	public void setNote(String note)
	{
		this.note = note;
	}
	public int getPort()
	{
		return port;
	}
	/**
	 * Set device port
	 */
	public void setPort(int port)
	{
		this.port = port;
	}
	/**
	 * @return Device protocol (Enum)
	 */
	public DeviceProtocols getProtocol()
	{
		return protocol;
	}
	/**
	 * Set device protocol
	 */
	public void setProtocol(DeviceProtocols protocol)
	{
		this.protocol = protocol;
	}
	/**
	 * @return Device category
	 */
	public Category getCategory()
	{
		return category;
	}
	/**
	 * Set device category. Can also be null.
	 */
	public void setCategory(Category category)
	{
		this.category = category;
	}
	/**
	 * @return Device type (Enum)
	 */
	public DeviceType getType()
	{
		return type;
	}
	
	/**
	 * Gets whether the device is down
	 */
	public boolean isDown() 
	{
		return down;
	}

	/**
	 * Sets whether the device is down
	 */
	public void setDown(boolean down)
	{
		this.down = down;
	}

	/** Compose a string with IP, port, protocol and category for logging **/
	public String getValuesForLog()
	{
		StringBuilder sb = new StringBuilder();
		// A null or blank hostname logs as "-". A new device gives "IP=-, Port=0, Protocol=-,
		// Category=-".
		sb.append("IP=" + transformForLog(hostname) + ", Port=" + port + ", Protocol=");
		if (null != protocol)
			sb.append(protocol.toString());
		else
			sb.append("-");

		sb.append(", Category=");
		// Logs the category's getName(), not its toString().
		if (null != category)
			sb.append(category.getName());
		else
			sb.append("-");

		return sb.toString();
	}


	/**
	 * Tests the connection to the device; 0 means no fault found. Devices that can be tested
	 * override it.
	 */
	public int test()
	{
		return 0;
	}
	/**
	 * The host, port, protocol and category as the device list shows them; empty where not set.
	 */
	public String getDisplayHostname()
	{
		return hostname == null ? "" : hostname;
	}
	public String getDisplayPort()
	{
		return String.valueOf(port);
	}
	public String getDisplayProtocol()
	{
		return protocol == null ? "" : protocol.toString();
	}
	public String getDisplayCategory()
	{
		return category == null ? "" : category.getName();
	}

	/**
	 * Transforms String value to string support for logging purposes.
	 * @param value the string value to be transformed
	 * @return the string value itself or dash string if the value is null or empty
	 */
	protected String transformForLog(String value)
	{
		// trim() makes a whitespace-only value count as empty. Non-blank values are returned
		// untrimmed.
		if (null == value || value.trim().length()==0)
			return "-";
		else
			return value;
	}

	/**
	 * Transforms Integer value to string for logging purposes.
	 * @param value the int value to be transformed
	 * @return the string representation of the int value (if not null) or dash string if the value is null
	 */
	protected String transformForLog(Integer value)
	{
		if (null == value)
			return "-";
		else
			return value.toString();
	}

	protected String id;
	protected String hostname;
	protected String hostIp;
	/**
	 * Starts at 0 until setPort is called. It is logged as is.
	 */
	protected int port;
	protected DeviceProtocols protocol;
	protected DeviceType type;
	protected Category category;
	protected Router router;
	protected String note;
	protected boolean down;
}
