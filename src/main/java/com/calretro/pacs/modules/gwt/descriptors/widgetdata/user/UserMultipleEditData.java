/*
 * Holds one batch of user-account edits: password policy, lock state, login location, display
 * preferences and access rights. Each setter (except the one for the access list) stores its value
 * and raises a paired change flag. A consumer is expected to read a value only where its isChange…
 * method returns true, so the flag, not the value, shows whether the field was supplied. No method
 * in the class clears a flag. Once a setter has run, that field counts as changed for the life of
 * the object, including after serialization.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.user;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserSchemeData;
import com.calretro.pacs.modules.gwt.session.right.AccessModifyList;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.types.colidmapper.YesNoDefaultValue;

import java.io.Serializable;
import java.util.List;

/**
 * Values and their change flags are serialized together, so the receiving side sees the same set
 * of raised flags the sending side produced.
 */
public class UserMultipleEditData implements Serializable {

	/**
	 * With the version id fixed, a stream written before fields were added or removed still
	 * deserializes. Missing fields come back as their Java defaults, which for a change flag means
	 * false, or "not supplied".
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The field starts at NEVER while changeUserPwExpire stays false, so reading this value
	 * without checking the flag would report NEVER as if it had been chosen.
	 */
	protected UserInfo.USER_PW_EXPIRE_TYPE userPwExpire = UserInfo.USER_PW_EXPIRE_TYPE.NEVER;
	/**
	 * Primitive fields such as this one default to 0 or false, so an unset field and one
	 * explicitly set to 0 or false hold the same value; only the paired flag tells them apart.
	 */
	protected int userPwDay;
	protected UserInfo.USER_REVALIDATE_DATA userPwRev;
	protected boolean userPwCha;
	protected String userPwExpDate;
	protected int userPwLoginCount;
	protected boolean userLocked;
	protected int failedLogins;
	protected int autoUnlock;
	protected String authAgent;
	protected String password;
	protected YesNoDefaultValue userLocNeeded;
	/**
	 * Only the list reference is stored; the class makes no copy, so later changes to the caller's
	 * list are visible through getLocations.
	 */
	protected List<Location> locations;
	protected String userForwardDev;
	protected String userNote;
	protected String restrictServer;
	protected boolean ackSystem;
	protected boolean ackWebviewer;
	protected String language;
	protected UserSchemeData schemeData;
	protected String defaultPage;
	protected String thumbnail;
	protected String animation;
	protected String worklistAutoRefresh;
	protected String worklistRefreshPeriod;
	protected String logoutConfirm;
	protected String autoOpen;
	protected String viewerVersion;
	protected String showRadiologist;
	protected String showTranscriber;
	protected String keyImageSize;
	/**
	 * This field is private while the others are protected, so a subclass must reach it through
	 * getCoercionRules and setCoercionRules. Its flag is changecoercionRules, spelled with a
	 * lower-case c.
	 */
	private String coercionRules;
	
	/**
	 * Each flag below pairs with the value field of the same name and is set true only by that
	 * field's setter; all of them start false.
	 */
	protected boolean changeUserPwExpire;
	protected boolean changeUserPwDay;
	protected boolean changeUserPwRev;
	protected boolean changeUserPwCha;
	protected boolean changeUserPwExpDate;
	protected boolean changeUserPwLoginCount;
	protected boolean changeUserLocked;
	protected boolean changeFailedLogins;
	protected boolean changeAutoUnlock;
	protected boolean changeAuthAgent;
	protected boolean changePassword;
	protected boolean changeUserLocNeeded;
	protected boolean changeLocations;
	protected boolean changeUserForwardDev;
	protected boolean changeUserNote;
	protected boolean changeRestrictServer;
	protected boolean changeLanguage;
	protected boolean changeSchemeData;
	protected boolean changeDefaultPage;
	protected boolean changeThumbnail;
	protected boolean changeAnimation;
	protected boolean changeWorklistAutoRefresh;
	protected boolean changeWorklistRefreshPeriod;
	protected boolean changeLogoutConfirm;
	protected boolean changeAutoOpen;
	protected boolean changeViewerVersion;
	protected boolean changeAckSystem;
	protected boolean changeAckWebViewer;
	protected boolean changeShowRadiologist;
	protected boolean changeShowTranscriber;
	protected boolean changeKeyImageSize;
	protected boolean changecoercionRules;
	
	/**
	 * Unlike the other fields, the access list has no change flag, so the only sign that it was
	 * never supplied is that it is still null.
	 */
	protected AccessModifyList accessList;

	
	public UserInfo.USER_PW_EXPIRE_TYPE getUserPwExpire() {
		return userPwExpire;
	}

	/**
	 * Every flagged setter follows this pattern: store the argument, then raise the flag. Passing
	 * null or the value already held still marks the field as changed.
	 */
	public void setUserPwExpire(UserInfo.USER_PW_EXPIRE_TYPE userPwExpire) {
		this.userPwExpire = userPwExpire;
		this.changeUserPwExpire = true;
	}
	
	public int getUserPwDay() {
		return userPwDay;
	}

	/**
	 * For example, setUserPwDay(0) leaves userPwDay at 0 but makes isChangeUserPwDay return true.
	 * An object where the setter was never called also holds 0, but its flag returns false.
	 */
	public void setUserPwDay(int userPwDay) {
		this.userPwDay = userPwDay;
		this.changeUserPwDay = true;
	}
	
	public UserInfo.USER_REVALIDATE_DATA getUserPwRev() {
		return userPwRev;
	}

	public void setUserPwRev(UserInfo.USER_REVALIDATE_DATA userPwRev) {
		this.userPwRev = userPwRev;
		this.changeUserPwRev = true;
	}
	
	public boolean isUserPwCha() {
		return userPwCha;
	}

	public void setUserPwCha(boolean userPwCha) {
		this.userPwCha = userPwCha;
		this.changeUserPwCha = true;
	}
	
	public String getUserPwExpDate() {
		return userPwExpDate;
	}

	public void setUserPwExpDate(String userPwExpDate) {
		this.userPwExpDate = userPwExpDate;
		this.changeUserPwExpDate = true;
	}
	
	public int getUserPwLoginCount() {
		return userPwLoginCount;
	}

	public void setUserPwLoginCount(int userPwLoginCount) {
		this.userPwLoginCount = userPwLoginCount;
		this.changeUserPwLoginCount = true;
	}
	
	public boolean isUserLocked() {
		return userLocked;
	}

	public void setUserLocked(boolean userLocked) {
		this.userLocked = userLocked;
		this.changeUserLocked = true;
	}
	
	public int getFailedLogins() {
		return failedLogins;
	}

	public void setFailedLogins(int failedLogins) {
		this.failedLogins = failedLogins;
		this.changeFailedLogins = true;
	}
	
	public int getAutoUnlock() {
		return autoUnlock;
	}

	public void setAutoUnlock(int autoUnlock) {
		this.autoUnlock = autoUnlock;
		this.changeAutoUnlock = true;
	}
	
	public String getAuthAgent() {
		return authAgent;
	}

	public void setAuthAgent(String authAgent) {
		this.authAgent = authAgent;
		this.changeAuthAgent = true;
	}
	
	public String getPassword() {
		return password;
	}

	/**
	 * Raises changePassword even for a null or empty argument, so a caller that does not want the
	 * password treated as changed must not call this setter at all.
	 */
	public void setPassword(String password) {
		this.password = password;
		this.changePassword = true;
	}
	
	public AccessModifyList getAccessList() {
		return accessList;
	}

	/**
	 * Stores the list without touching any flag, so calling this has no effect on any isChange…
	 * result.
	 */
	public void setAccessList(AccessModifyList accessList) {
		this.accessList = accessList;
	}
	
	public YesNoDefaultValue getUserLocNeeded() {
		return userLocNeeded;
	}

	public void setUserLocNeeded(YesNoDefaultValue userLocNeeded) {
		this.userLocNeeded = userLocNeeded;
		this.changeUserLocNeeded = true;
	}
	
	public List<Location> getLocations() {
		return locations;
	}

	/**
	 * Raises changeLocations even when the list is null or empty, which differs from never calling
	 * the setter, where both the field and the flag keep their defaults.
	 */
	public void setLocations(List<Location> locations) {
		this.locations = locations;
		this.changeLocations = true;
	}
	
	public String getUserForwardDev() {
		return userForwardDev;
	}

	public void setUserForwardDev(String userForwardDev) {
		this.userForwardDev = userForwardDev;
		this.changeUserForwardDev = true;
	}
	
	public String getUserNote() {
		return userNote;
	}

	public void setUserNote(String userNote) {
		this.userNote = userNote;
		this.changeUserNote = true;
	}
	
	public String getRestrictServer() {
		return restrictServer;
	}

	public void setRestrictServer(String restrictServer) {
		this.restrictServer = restrictServer;
		this.changeRestrictServer = true;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
		this.changeLanguage = true;
	}

	public UserSchemeData getSchemeData() {
		return schemeData;
	}

	public void setSchemeData(UserSchemeData schemeData) {
		this.schemeData = schemeData;
		this.changeSchemeData = true;
	}

	public String getDefaultPage() {
		return defaultPage;
	}

	public void setDefaultPage(String defaultPage) {
		this.defaultPage = defaultPage;
		this.changeDefaultPage = true;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
		this.changeThumbnail = true;
	}

	public String getAnimation() {
		return animation;
	}

	public void setAnimation(String animation) {
		this.animation = animation;
		this.changeAnimation = true;
	}

	public String getWorklistAutoRefresh() {
		return worklistAutoRefresh;
	}

	public void setWorklistAutoRefresh(String worklistAutoRefresh) {
		this.worklistAutoRefresh = worklistAutoRefresh;
		this.changeWorklistAutoRefresh = true;
	}

	public String getWorklistRefreshPeriod() {
		return worklistRefreshPeriod;
	}

	public void setWorklistRefreshPeriod(String worklistRefreshPeriod) {
		this.worklistRefreshPeriod = worklistRefreshPeriod;
		this.changeWorklistRefreshPeriod = true;
	}

	public String getLogoutConfirm() {
		return logoutConfirm;
	}

	public void setLogoutConfirm(String logoutConfirm) {
		this.logoutConfirm = logoutConfirm;
		this.changeLogoutConfirm = true;
	}

	public String getAutoOpen() {
		return autoOpen;
	}

	public void setAutoOpen(String autoOpen) {
		this.autoOpen = autoOpen;
		this.changeAutoOpen = true;
	}

	public String getViewerVersion() {
		return viewerVersion;
	}

	public void setViewerVersion(String viewerVersion) {
		this.viewerVersion = viewerVersion;
		this.changeViewerVersion = true;
	}

	public String getShowRadiologist() {
		return showRadiologist;
	}

	public void setShowRadiologist(String showRadiologist) {
		this.showRadiologist = showRadiologist;
		this.changeShowRadiologist = true;
	}

	public String getShowTranscriber() {
		return showTranscriber;
	}

	public void setShowTranscriber(String showTranscriber) {
		this.showTranscriber = showTranscriber;
		this.changeShowTranscriber = true;
	}
	
	public String getKeyImageSize() {
		return keyImageSize;
	}

	public void setKeyImageSize(String keyImageSize) {
		this.keyImageSize = keyImageSize;
		this.changeKeyImageSize = true;
	}

	public boolean isAckSystem() {
		return ackSystem;
	}

	public void setAckSystem(boolean ackSystem) {
		this.ackSystem = ackSystem;
		this.changeAckSystem = true;
	}
	
	public boolean isAckWebviewer() {
		return ackWebviewer;
	}

	/**
	 * The flag raised here is named changeAckWebViewer, with a capital V, and its getter is
	 * isChangeAckWebViewer. The value getter, by contrast, is isAckWebviewer.
	 */
	public void setAckWebviewer(boolean ackWebviewer) {
		this.ackWebviewer = ackWebviewer;
		this.changeAckWebViewer = true;
	}
	
	/**
	 * The isChange… getters only report the flags. Nothing in the class lowers a flag, so reusing
	 * one instance for a second batch carries every earlier change forward.
	 */
	public boolean isChangeUserPwExpire() {
		return changeUserPwExpire;
	}
	
	public boolean isChangeUserPwDay() {
		return changeUserPwDay;
	}
	
	public boolean isChangeUserPwRev() {
		return changeUserPwRev;
	}
	
	public boolean isChangeUserPwCha() {
		return changeUserPwCha;
	}
	
	public boolean isChangeUserPwExpDate() {
		return changeUserPwExpDate;
	}

	public boolean isChangeUserPwLoginCount() {
		return changeUserPwLoginCount;
	}
	
	public boolean isChangeUserLocked() {
		return changeUserLocked;
	}

	public boolean isChangeFailedLogins() {
		return changeFailedLogins;
	}

	public boolean isChangeAutoUnlock() {
		return changeAutoUnlock;
	}

	public boolean isChangeAuthAgent() {
		return changeAuthAgent;
	}

	public boolean isChangePassword() {
		return changePassword;
	}

	public boolean isChangeUserLocNeeded() {
		return changeUserLocNeeded;
	}

	public boolean isChangeLocations() {
		return changeLocations;
	}

	public boolean isChangeUserForwardDev() {
		return changeUserForwardDev;
	}

	public boolean isChangeUserNote() {
		return changeUserNote;
	}

	public boolean isChangeRestrictServer() {
		return changeRestrictServer;
	}

	public boolean isChangeLanguage() {
		return changeLanguage;
	}

	public boolean isChangeSchemeData() {
		return changeSchemeData;
	}

	public boolean isChangeDefaultPage() {
		return changeDefaultPage;
	}

	public boolean isChangeThumbnail() {
		return changeThumbnail;
	}

	public boolean isChangeAnimation() {
		return changeAnimation;
	}

	public boolean isChangeWorklistAutoRefresh() {
		return changeWorklistAutoRefresh;
	}

	public boolean isChangeWorklistRefreshPeriod() {
		return changeWorklistRefreshPeriod;
	}

	public boolean isChangeLogoutConfirm() {
		return changeLogoutConfirm;
	}

	public boolean isChangeAutoOpen() {
		return changeAutoOpen;
	}

	public boolean isChangeViewerVersion() {
		return changeViewerVersion;
	}

	public boolean isChangeAckSystem() {
		return changeAckSystem;
	}
	
	public boolean isChangeAckWebViewer() {
		return changeAckWebViewer;
	}
	
	public boolean isChangeShowRadiologist() {
		return changeShowRadiologist;
	}
	
	public boolean isChangeShowTranscriber() {
		return changeShowTranscriber;
	}

	public boolean isChangeKeyImageSize() {
		return changeKeyImageSize;
	}

	public String getCoercionRules() {
		return coercionRules;
	}

	/**
	 * Same store-then-flag pattern as the other setters, except that it writes the flag without
	 * the this qualifier.
	 */
	public void setCoercionRules(String coercionRules) {
		this.coercionRules = coercionRules;
		changecoercionRules = true;
	}

	/**
	 * Reports changecoercionRules under a getter spelled with a capital C, matching the naming of
	 * the other isChange… methods.
	 */
	public boolean isChangeCoercionRules() {
		return changecoercionRules;
	}

	
}
