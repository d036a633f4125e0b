/*
 * Bean of a dashlet's settings as read from or written to XML: placement, display, refresh, query
 * and content options. Every field is an object type, so null means the value was not given. The
 * only getter that never returns null is getWorklistNames, which creates its list on demand.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager.xml;

import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWorklistElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DashletXmlData implements Serializable
{
	private static final long serialVersionUID = 1L;


	/**
	 * All the Integer fields here stay null until set, so unboxing them to int without a check
	 * throws NullPointerException.
	 */
	protected Integer deviceType;
	protected Integer tab;
	protected String group;
	protected Integer groupPos;
	protected String caption;
	protected String contentType;
	/**
	 * Four separate Coord values are held: position and size, plus pixel size and pixel position.
	 * The class never converts between them, so each must be set on its own.
	 */
	protected Coord position;
	protected Coord size;
	protected Coord pixelSize;
	protected Coord pixelPos;
	protected Integer counterValue;
	protected String recFileName;
	/**
	 * Boolean rather than boolean, so visible and dotcom have three states: true, false and not
	 * set.
	 */
	protected Boolean visible;
	protected Integer tileIndex;
	protected Integer refreshTimeSeconds;
	protected String query;
	protected Integer historyLength;
	protected Integer expiration;
	protected String display;
	protected String stattype;
	protected Integer activityTimeout;
	protected Boolean dotcom;
	protected String dotcom_dd;
	/**
	 * Unlike the other fields, this list is created on demand by its getter.
	 */
	protected List<DashletWorklistElement> worklistNames;
	protected String url;
	protected String bgColor;
	protected String script;
	protected String monitorType;
	protected String versionList;
	protected String logViewerType;
	
	
	public Integer getDeviceType()
	{
		return deviceType;
	}
	
	public void setDeviceType(Integer deviceType)
	{
		this.deviceType = deviceType;
	}

	public Integer getTab()
	{
		return tab;
	}
	
	public void setTab(Integer tab)
	{
		this.tab = tab;
	}
	
	public String getGroup()
	{
		return group;
	}
	
	public void setGroup(String group)
	{
		this.group = group;
	}
	
	public Integer getGroupPos()
	{
		return groupPos;
	}
	
	public void setGroupPos(Integer groupPos)
	{
		this.groupPos = groupPos;
	}
	
	public String getCaption()
	{
		return caption;
	}
	
	public void setCaption(String caption)
	{
		this.caption = caption;
	}
	
	public String getContentType()
	{
		return contentType;
	}
	
	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}
	
	/**
	 * Returns the stored Coord object itself, so changes made through it alter this dashlet.
	 */
	public Coord getPosition()
	{
		return position;
	}
	
	public void setPosition(Coord position)
	{
		this.position = position;
	}
	
	public Coord getSize()
	{
		return size;
	}
	
	public void setSize(Coord size)
	{
		this.size = size;
	}
	
	public Coord getPixelSize()
	{
		return pixelSize;
	}
	
	public void setPixelSize(Coord pixelSize)
	{
		this.pixelSize = pixelSize;
	}
	
	public Coord getPixelPos()
	{
		return pixelPos;
	}
	
	public void setPixelPos(Coord pixelPos)
	{
		this.pixelPos = pixelPos;
	}
	
	public Integer getCounterValue()
	{
		return counterValue;
	}
	
	public void setCounterValue(Integer counterValue)
	{
		this.counterValue = counterValue;
	}
	
	public String getRecFileName()
	{
		return recFileName;
	}
	
	public void setRecFileName(String recFileName)
	{
		this.recFileName = recFileName;
	}
	
	/**
	 * Returns the Boolean as stored. Writing if (isVisible()) throws NullPointerException when no
	 * value was set.
	 */
	public Boolean isVisible()
	{
		return visible;
	}
	
	public void setVisible(Boolean visible)
	{
		this.visible = visible;
	}
	
	public Integer getTileIndex()
	{
		return tileIndex;
	}
	
	public void setTileIndex(Integer tileIndex)
	{
		this.tileIndex = tileIndex;
	}
	
	/**
	 * Returns null when no refresh time was set. The class itself applies no default or range
	 * check.
	 */
	public Integer getRefreshTimeSeconds()
	{
		return refreshTimeSeconds;
	}
	
	public void setRefreshTimeSeconds(Integer refreshTimeSeconds)
	{
		this.refreshTimeSeconds = refreshTimeSeconds;
	}
	
	public String getQuery()
	{
		return query;
	}
	
	public void setQuery(String query)
	{
		this.query = query;
	}
	
	public Integer getHistoryLength()
	{
		return historyLength;
	}
	
	public void setHistoryLength(Integer historyLength)
	{
		this.historyLength = historyLength;
	}
	
	public Integer getExpiration()
	{
		return expiration;
	}
	
	public void setExpiration(Integer expiration)
	{
		this.expiration = expiration;
	}
	
	public String getDisplay()
	{
		return display;
	}
	
	public void setDisplay(String display)
	{
		this.display = display;
	}
	
	public String getStattype()
	{
		return stattype;
	}
	
	public void setStattype(String stattype)
	{
		this.stattype = stattype;
	}
	
	public Integer getActivityTimeout()
	{
		return activityTimeout;
	}
	
	public void setActivityTimeout(Integer activityTimeout)
	{
		this.activityTimeout = activityTimeout;
	}
	
	/**
	 * Like isVisible, this may return null and must be checked before unboxing.
	 */
	public Boolean isDotcom()
	{
		return dotcom;
	}
	
	public void setDotcom(Boolean dotcom)
	{
		this.dotcom = dotcom;
	}
	
	public String getDotcom_dd()
	{
		return dotcom_dd;
	}
	
	public void setDotcom_dd(String dotcom_dd)
	{
		this.dotcom_dd = dotcom_dd;
	}
	
	/**
	 * Creates an empty list on first access, so callers can add to the result directly. The same
	 * list is returned each time until setWorklistNames replaces it.
	 */
	public List<DashletWorklistElement> getWorklistNames()
	{
		if (worklistNames == null)
			worklistNames = new ArrayList<DashletWorklistElement>();
			
		return worklistNames;
	}
	
	/**
	 * Accepts null. The next getWorklistNames call then creates a new empty list.
	 */
	public void setWorklistNames(List<DashletWorklistElement> worklistNames)
	{
		this.worklistNames = worklistNames;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public String getBgColor()
	{
		return bgColor;
	}
	
	public void setBgColor(String bgColor)
	{
		this.bgColor = bgColor;
	}
	
	public String getScript()
	{
		return script;
	}
	
	public void setScript(String script)
	{
		this.script = script;
	}
	
	public String getMonitorType()
	{
		return monitorType;
	}
	
	public void setMonitorType(String monitorType)
	{
		this.monitorType = monitorType;
	}
	
	public String getVersionList()
	{
		return versionList;
	}
	
	public void setVersionList(String versionList)
	{
		this.versionList = versionList;
	}
	
	public String getLogViewerType()
	{
		return logViewerType;
	}
	
	public void setLogViewerType(String logViewerType)
	{
		this.logViewerType = logViewerType;
	}
	
	
}
