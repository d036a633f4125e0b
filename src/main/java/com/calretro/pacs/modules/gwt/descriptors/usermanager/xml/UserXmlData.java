/*
 * Carries one user as flat fields for export and import, on top of what the common superclass
 * holds. Nearly every value is a String kept exactly as given, with no parsing, checking or
 * default, so preferences and viewer settings travel as text. Settings that UserInfo holds as
 * enums or objects appear here as plain text or ids: password expiry, renewal, report editing,
 * location need, account type and the primary group. Fields are protected, so subclasses and
 * classes in the package can set them without going through the setters. Group ids, location ids
 * and dashlets start as empty collections; visibleGroupIdsForMessaging starts null.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager.xml;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One user as the user export writes it and the user import reads it: the account, the
 * preferences and, from the common part, the rights, lists, actions and reports.
 */
public class UserXmlData extends UserGroupCommonXmlData
{
	/**
	 * Fixed serial id; changing it makes earlier serialized forms of this class fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No setter in this class validates input, so userId and the other String fields may be null
	 * or empty.
	 */
	protected String userId;
	protected String fullName;
	protected String email1;
	protected String email2;
	protected String email3;
	protected String address;
	protected String phone1;
	protected String phone2;
	/**
	 * Raw stored name. If it is passed to UserInfo.setUserPwExpire(String), case is ignored, and
	 * an unknown or null name becomes NEVER.
	 */
	protected String userPwExpire;
	/**
	 * Primitive: 0 when no value was given, and 0 cannot be told apart from absent.
	 */
	protected int userPwDay;
	/**
	 * Raw text. If it is passed to UserInfo.setUserPwRev(String), an unknown, empty or null text
	 * becomes CHANGE.
	 */
	protected String userPwRev;
	protected boolean userPwCha;
	protected String userPwExpDate;
	/**
	 * int where UserInfo has Integer, so 0 stands in for unset. Copying a null UserInfo count into
	 * this field by unboxing throws NullPointerException.
	 */
	protected int userPwLoginCount;
	protected String timezone;
	protected String userNote;
	protected String radiologistId;
	/**
	 * Raw code as stored. UserInfo.setUserReportEdit(String) turns such a code into a
	 * BrowserViewerDefaultValue.
	 */
	protected String userReportEdit;
	/**
	 * boolean where UserInfo has Boolean, so false here cannot be told apart from not set; the
	 * same holds for ackWebViewer.
	 */
	protected boolean ackSystem;
	protected boolean ackWebViewer;
	protected String radarGroupId;
	protected String userForwardDev;
	/**
	 * Raw text of the kind UserInfo.setUserLocNeeded(String) converts.
	 */
	protected String userLocNeeded;
	protected String restrictServer;
	/**
	 * Only the id, where UserInfo keeps the Group itself; nothing here checks that a group with
	 * this id exists.
	 */
	protected String primaryGroupId;
	protected String codeForPw;
	protected String language;
	protected String theme;
	protected String iconScheme;
	protected String baseColor;
	protected String activeColor;
	protected String defaultPage;
	protected String thumbnail;
	protected String animation;
	/**
	 * Like the other preferences below, kept as text; a value meant as a flag or a number is not
	 * checked here.
	 */
	protected String worklistAutoRefresh;
	/**
	 * Text even though it names a period; a value that is not a number is stored here without
	 * complaint.
	 */
	protected String worklistRefreshPeriod;
	protected String logoutConfirm;
	protected String autoOpen;
	protected String viewerVersion;
	/**
	 * Also text; nothing here checks that it is numeric.
	 */
	protected String dashboardPolltime;
	protected String multilineIcons;
	protected String dashletAutoTop;
	protected String burnMediaType;
	protected String burnCompression;
	protected String burnAddViewer;
	protected String burnOmitSr;
	protected String burnProfileUser;
	protected String wvDoubleclickSpeed;
	protected String wvDynamicHelp;
	protected String wvReportAreaSize;
	protected String wvShowScanned;
	protected String wvShowAnnotations;
	protected String wvLongClickSpeed;
	protected String wvPopupAnimationSpeed;
	protected String wvDefaultLinking;
	protected String wvDefaultRuler;
	protected String wvBgColor;
	protected String wvMenuColor;
	protected String wvTextColor;
	protected String wvImageOvelaysColor;
	protected String wvAnnDefColor;
	protected String wvAnnDefSelectedColor;
	protected String wvLayoutGridMovement;
	protected String wvLayoutGridBg;
	protected String wvEnableWindowOpen;
	protected String doClearMarkers;
	protected String fieldMarkerBegin;
	protected String fieldMarkerEnd;
	protected String loginIgnoredUserContacts;
	protected String loginLastConfirmDest;
	protected String showRadiologist;
	protected String showTranscriber;
	protected String keyImageSize;
	/**
	 * Text, where UserInfo holds a UserAccountTypeEnum; this class does no mapping between them.
	 */
	protected String accountType;
	/**
	 * A Set: a group id listed twice is kept once, and no order is kept.
	 */
	protected Set<String> groupIds = new HashSet<String>();
	/**
	 * Integer ids, while groups use String ids; starts empty so getLocationIds never returns null
	 * until setLocationIds is given null.
	 */
	protected Set<Integer> locationIds = new HashSet<Integer>();
	/**
	 * Kept apart from locationIds; nothing in this class compares the two sets.
	 */
	protected Set<Integer> mostUsedLocationIds = new HashSet<Integer>();
	/**
	 * Null until set, unlike the other id sets, so an absent list and an empty one stay distinct.
	 */
	protected Set<String> visibleGroupIdsForMessaging;
	/**
	 * No setter exists; entries go in through getDashlets(), and a List keeps their order and any
	 * duplicates.
	 */
	protected List<DashletXmlData> dashlets = new ArrayList<DashletXmlData>();

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getFullName()
	{
		return fullName;
	}

	public void setFullName(String fullName)
	{
		this.fullName = fullName;
	}

	public String getEmail1()
	{
		return email1;
	}

	public void setEmail1(String email1)
	{
		this.email1 = email1;
	}

	public String getEmail2()
	{
		return email2;
	}

	public void setEmail2(String email2)
	{
		this.email2 = email2;
	}

	public String getEmail3()
	{
		return email3;
	}

	public void setEmail3(String email3)
	{
		this.email3 = email3;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getPhone1()
	{
		return phone1;
	}

	public void setPhone1(String phone1)
	{
		this.phone1 = phone1;
	}

	public String getPhone2()
	{
		return phone2;
	}

	public void setPhone2(String phone2)
	{
		this.phone2 = phone2;
	}

	public String getUserPwExpire()
	{
		return userPwExpire;
	}

	public void setUserPwExpire(String userPwExpire)
	{
		// Any text is stored, including names that no expiry type uses.
		this.userPwExpire = userPwExpire;
	}

	public int getUserPwDay()
	{
		return userPwDay;
	}

	public void setUserPwDay(int userPwDay)
	{
		this.userPwDay = userPwDay;
	}

	public String getUserPwRev()
	{
		return userPwRev;
	}

	public void setUserPwRev(String userPwRev)
	{
		this.userPwRev = userPwRev;
	}

	public boolean isUserPwCha()
	{
		return userPwCha;
	}

	public void setUserPwCha(boolean userPwCha)
	{
		this.userPwCha = userPwCha;
	}

	public String getUserPwExpDate()
	{
		return userPwExpDate;
	}

	public void setUserPwExpDate(String userPwExpDate)
	{
		this.userPwExpDate = userPwExpDate;
	}

	public int getUserPwLoginCount()
	{
		return userPwLoginCount;
	}

	/**
	 * Negative counts are accepted; no range is checked.
	 */
	public void setUserPwLoginCount(int userPwLoginCount)
	{
		this.userPwLoginCount = userPwLoginCount;
	}

	public String getTimezone()
	{
		return timezone;
	}

	public void setTimezone(String timezone)
	{
		this.timezone = timezone;
	}

	public String getUserNote()
	{
		return userNote;
	}

	public void setUserNote(String userNote)
	{
		this.userNote = userNote;
	}

	public String getRadiologistId()
	{
		return radiologistId;
	}

	public void setRadiologistId(String radiologistId)
	{
		this.radiologistId = radiologistId;
	}

	public String getUserReportEdit()
	{
		return userReportEdit;
	}

	public void setUserReportEdit(String userReportEdit)
	{
		this.userReportEdit = userReportEdit;
	}

	public boolean isAckSystem()
	{
		return ackSystem;
	}

	public void setAckSystem(boolean ackSystem)
	{
		this.ackSystem = ackSystem;
	}

	public boolean isAckWebViewer()
	{
		return ackWebViewer;
	}

	public void setAckWebViewer(boolean ackWebViewer)
	{
		this.ackWebViewer = ackWebViewer;
	}

	public String getRadarGroupId()
	{
		return radarGroupId;
	}

	public void setRadarGroupId(String radarGroupId)
	{
		this.radarGroupId = radarGroupId;
	}

	public String getUserForwardDev()
	{
		return userForwardDev;
	}

	public void setUserForwardDev(String userForwardDev)
	{
		this.userForwardDev = userForwardDev;
	}

	public String getUserLocNeeded()
	{
		return userLocNeeded;
	}

	public void setUserLocNeeded(String userLocNeeded)
	{
		this.userLocNeeded = userLocNeeded;
	}

	public String getRestrictServer()
	{
		return restrictServer;
	}

	public void setRestrictServer(String restrictServer)
	{
		this.restrictServer = restrictServer;
	}

	public String getPrimaryGroupId()
	{
		return primaryGroupId;
	}

	public void setPrimaryGroupId(String primaryGroupId)
	{
		this.primaryGroupId = primaryGroupId;
	}

	public String getCodeForPw()
	{
		return codeForPw;
	}

	public void setCodeForPw(String codeForPw)
	{
		this.codeForPw = codeForPw;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public String getTheme()
	{
		return theme;
	}

	public void setTheme(String theme)
	{
		this.theme = theme;
	}

	public String getIconScheme()
	{
		return iconScheme;
	}

	public void setIconScheme(String iconScheme)
	{
		this.iconScheme = iconScheme;
	}

	public String getBaseColor()
	{
		return baseColor;
	}

	public void setBaseColor(String baseColor)
	{
		this.baseColor = baseColor;
	}

	public String getActiveColor()
	{
		return activeColor;
	}

	public void setActiveColor(String activeColor)
	{
		this.activeColor = activeColor;
	}

	public String getDefaultPage()
	{
		return defaultPage;
	}

	public void setDefaultPage(String defaultPage)
	{
		this.defaultPage = defaultPage;
	}

	public String getThumbnail()
	{
		return thumbnail;
	}

	public void setThumbnail(String thumbnail)
	{
		this.thumbnail = thumbnail;
	}

	public String getAnimation()
	{
		return animation;
	}

	public void setAnimation(String animation)
	{
		this.animation = animation;
	}

	public String getWorklistAutoRefresh()
	{
		return worklistAutoRefresh;
	}

	public void setWorklistAutoRefresh(String worklistAutoRefresh)
	{
		this.worklistAutoRefresh = worklistAutoRefresh;
	}

	public String getWorklistRefreshPeriod()
	{
		return worklistRefreshPeriod;
	}

	/**
	 * Stored exactly as given, including blanks or non-numbers.
	 */
	public void setWorklistRefreshPeriod(String worklistRefreshPeriod)
	{
		this.worklistRefreshPeriod = worklistRefreshPeriod;
	}

	public String getLogoutConfirm()
	{
		return logoutConfirm;
	}

	public void setLogoutConfirm(String logoutConfirm)
	{
		this.logoutConfirm = logoutConfirm;
	}

	public String getAutoOpen()
	{
		return autoOpen;
	}

	public void setAutoOpen(String autoOpen)
	{
		this.autoOpen = autoOpen;
	}

	public String getViewerVersion()
	{
		return viewerVersion;
	}

	public void setViewerVersion(String viewerVersion)
	{
		this.viewerVersion = viewerVersion;
	}

	public String getDashboardPolltime()
	{
		return dashboardPolltime;
	}

	/**
	 * Stored exactly as given; conversion to a number, if any, happens outside this class.
	 */
	public void setDashboardPolltime(String dashboardPolltime)
	{
		this.dashboardPolltime = dashboardPolltime;
	}

	public String getMultilineIcons()
	{
		return multilineIcons;
	}

	public void setMultilineIcons(String multilineIcons)
	{
		this.multilineIcons = multilineIcons;
	}

	public String getDashletAutoTop()
	{
		return dashletAutoTop;
	}

	public void setDashletAutoTop(String dashletAutoTop)
	{
		this.dashletAutoTop = dashletAutoTop;
	}

	public String getBurnMediaType()
	{
		return burnMediaType;
	}

	public void setBurnMediaType(String burnMediaType)
	{
		this.burnMediaType = burnMediaType;
	}

	public String getBurnCompression()
	{
		return burnCompression;
	}

	public void setBurnCompression(String burnCompression)
	{
		this.burnCompression = burnCompression;
	}

	public String getBurnAddViewer()
	{
		return burnAddViewer;
	}

	public void setBurnAddViewer(String burnAddViewer)
	{
		this.burnAddViewer = burnAddViewer;
	}

	public String getBurnOmitSr()
	{
		return burnOmitSr;
	}

	public void setBurnOmitSr(String burnOmitSr)
	{
		this.burnOmitSr = burnOmitSr;
	}

	public String getBurnProfileUser()
	{
		return burnProfileUser;
	}

	public void setBurnProfileUser(String burnProfileUser)
	{
		this.burnProfileUser = burnProfileUser;
	}

	public String getWvDoubleclickSpeed()
	{
		return wvDoubleclickSpeed;
	}

	public void setWvDoubleclickSpeed(String wvDoubleclickSpeed)
	{
		this.wvDoubleclickSpeed = wvDoubleclickSpeed;
	}

	public String getWvDynamicHelp()
	{
		return wvDynamicHelp;
	}

	public void setWvDynamicHelp(String wvDynamicHelp)
	{
		this.wvDynamicHelp = wvDynamicHelp;
	}

	public String getWvReportAreaSize()
	{
		return wvReportAreaSize;
	}

	public void setWvReportAreaSize(String wvReportAreaSize)
	{
		this.wvReportAreaSize = wvReportAreaSize;
	}

	public String getWvShowScanned()
	{
		return wvShowScanned;
	}

	public void setWvShowScanned(String wvShowScanned)
	{
		this.wvShowScanned = wvShowScanned;
	}

	public String getWvShowAnnotations()
	{
		return wvShowAnnotations;
	}

	public void setWvShowAnnotations(String wvShowAnnotations)
	{
		this.wvShowAnnotations = wvShowAnnotations;
	}

	public String getWvLongClickSpeed()
	{
		return wvLongClickSpeed;
	}

	public void setWvLongClickSpeed(String wvLongClickSpeed)
	{
		this.wvLongClickSpeed = wvLongClickSpeed;
	}

	public String getWvPopupAnimationSpeed()
	{
		return wvPopupAnimationSpeed;
	}

	public void setWvPopupAnimationSpeed(String wvPopupAnimationSpeed)
	{
		this.wvPopupAnimationSpeed = wvPopupAnimationSpeed;
	}

	public String getWvDefaultLinking()
	{
		return wvDefaultLinking;
	}

	public void setWvDefaultLinking(String wvDefaultLinking)
	{
		this.wvDefaultLinking = wvDefaultLinking;
	}

	public String getWvDefaultRuler()
	{
		return wvDefaultRuler;
	}

	public void setWvDefaultRuler(String wvDefaultRuler)
	{
		this.wvDefaultRuler = wvDefaultRuler;
	}

	public String getWvBgColor()
	{
		return wvBgColor;
	}

	public void setWvBgColor(String wvBgColor)
	{
		this.wvBgColor = wvBgColor;
	}

	public String getWvMenuColor()
	{
		return wvMenuColor;
	}

	public void setWvMenuColor(String wvMenuColor)
	{
		this.wvMenuColor = wvMenuColor;
	}

	public String getWvTextColor()
	{
		return wvTextColor;
	}

	public void setWvTextColor(String wvTextColor)
	{
		this.wvTextColor = wvTextColor;
	}

	public String getWvImageOvelaysColor()
	{
		return wvImageOvelaysColor;
	}

	public void setWvImageOvelaysColor(String wvImageOvelaysColor)
	{
		this.wvImageOvelaysColor = wvImageOvelaysColor;
	}

	public String getWvAnnDefColor()
	{
		return wvAnnDefColor;
	}

	public void setWvAnnDefColor(String wvAnnDefColor)
	{
		this.wvAnnDefColor = wvAnnDefColor;
	}

	public String getWvAnnDefSelectedColor()
	{
		return wvAnnDefSelectedColor;
	}

	public void setWvAnnDefSelectedColor(String wvAnnDefSelectedColor)
	{
		this.wvAnnDefSelectedColor = wvAnnDefSelectedColor;
	}

	public String getWvLayoutGridMovement()
	{
		return wvLayoutGridMovement;
	}

	public void setWvLayoutGridMovement(String wvLayoutGridMovement)
	{
		this.wvLayoutGridMovement = wvLayoutGridMovement;
	}

	public String getWvLayoutGridBg()
	{
		return wvLayoutGridBg;
	}

	public void setWvLayoutGridBg(String wvLayoutGridBg)
	{
		this.wvLayoutGridBg = wvLayoutGridBg;
	}

	public String getWvEnableWindowOpen()
	{
		return wvEnableWindowOpen;
	}

	public void setWvEnableWindowOpen(String wvEnableWindowOpen)
	{
		this.wvEnableWindowOpen = wvEnableWindowOpen;
	}

	public String getDoClearMarkers()
	{
		return doClearMarkers;
	}

	public void setDoClearMarkers(String doClearMarkers)
	{
		this.doClearMarkers = doClearMarkers;
	}

	public String getFieldMarkerBegin()
	{
		return fieldMarkerBegin;
	}

	public void setFieldMarkerBegin(String fieldMarkerBegin)
	{
		this.fieldMarkerBegin = fieldMarkerBegin;
	}

	public String getFieldMarkerEnd()
	{
		return fieldMarkerEnd;
	}

	public void setFieldMarkerEnd(String fieldMarkerEnd)
	{
		this.fieldMarkerEnd = fieldMarkerEnd;
	}

	public String getLoginIgnoredUserContacts()
	{
		return loginIgnoredUserContacts;
	}

	public void setLoginIgnoredUserContacts(String loginIgnoredUserContacts)
	{
		this.loginIgnoredUserContacts = loginIgnoredUserContacts;
	}

	public String getLoginLastConfirmDest()
	{
		return loginLastConfirmDest;
	}

	public void setLoginLastConfirmDest(String loginLastConfirmDest)
	{
		this.loginLastConfirmDest = loginLastConfirmDest;
	}

	public String getShowRadiologist()
	{
		return showRadiologist;
	}

	public void setShowRadiologist(String showRadiologist)
	{
		this.showRadiologist = showRadiologist;
	}

	public String getShowTranscriber()
	{
		return showTranscriber;
	}

	public void setShowTranscriber(String showTranscriber)
	{
		this.showTranscriber = showTranscriber;
	}

	public String getKeyImageSize()
	{
		return keyImageSize;
	}

	public void setKeyImageSize(String keyImageSize)
	{
		this.keyImageSize = keyImageSize;
	}

	public String getAccountType()
	{
		return accountType;
	}

	/**
	 * Any text is accepted; no check against the account type values is made here.
	 */
	public void setAccountType(String accountType)
	{
		this.accountType = accountType;
	}

	public Set<String> getGroupIds()
	{
		return groupIds;
	}

	public void setGroupIds(Set<String> groupIds)
	{
		// Replaces the set rather than adding to it. The caller's set is kept by reference, and
		// null is stored as is.
		this.groupIds = groupIds;
	}

	public Set<Integer> getLocationIds()
	{
		return locationIds;
	}

	public void setLocationIds(Set<Integer> locationIds)
	{
		// Swaps out the initial empty set for the caller's reference.
		this.locationIds = locationIds;
	}

	public Set<Integer> getMostUsedLocationIds()
	{
		return mostUsedLocationIds;
	}

	public void setMostUsedLocationIds(Set<Integer> mostUsedLocationIds)
	{
		// Stores the caller's set by reference; later changes the caller makes show here.
		this.mostUsedLocationIds = mostUsedLocationIds;
	}

	public Set<String> getVisibleGroupIdsForMessaging()
	{
		return visibleGroupIdsForMessaging;
	}

	public void setVisibleGroupIdsForMessaging(Set<String> visibleGroupIdsForMessaging)
	{
		// Stores the reference unchanged; passing null restores the never set state.
		this.visibleGroupIdsForMessaging = visibleGroupIdsForMessaging;
	}

	/**
	 * Returns the live list.
	 */
	public List<DashletXmlData> getDashlets()
	{
		return dashlets;
	}
}
