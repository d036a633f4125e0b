/*
 * Holds one user's account record as a Serializable bean: identity, contact details, password and
 * lock settings, location preferences, rights and account metadata. Each field is reached through
 * a getter and setter pair that stores or returns the value as is. No setter validates or copies
 * its argument. Instances sort by user id with case ignored, so compareTo needs a non-null userId
 * on both sides.
 */
package com.calretro.pacs.modules.gwt.datastructure;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class BaseUser implements Serializable, Comparable<BaseUser> {

  /**
   * Fixed stream id for Java serialization; changing it makes previously serialized instances
   * unreadable.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Protected rather than private so subclasses can reach these five directly; compareTo also
   * reads another instance's userId field without the getter.
   */
  protected String userId;
  protected String password;
  protected String userName;
  protected String displayName;
  protected String primaryGroupId;

  /**
   * Every field below starts as null, 0 or false until a setter runs; nothing in this class fills
   * them in.
   */
  private String email1;

  private String email2;

  private String email3;

  private String address;

  private String phone1;

  private String phone2;

  private String userPwExpire;

  /**
   * Primitive int and boolean fields like this one read as 0 or false, never null, so callers
   * cannot tell an unset value from a real zero or false.
   */
  private int userPwDay;

  private String userPwRev;

  private boolean userPwCha;

  private String userPwExpDate;

  private int userPwLoginCount;

  private boolean userLocked;

  private long lockedSince;

  /**
   * This field and m_autoUnlock keep an m_ prefix while their accessors drop it, so
   * getFailedLogins, setFailedLogins, getAutoUnlock and setAutoUnlock are the names to search for.
   */
  private int m_failedLogins;

  private int m_autoUnlock;

  private int actualUnlock;

  /**
   * The list is kept by reference: the setter stores the caller's list and the getter hands back
   * that same object, so edits made through either side show up in this user.
   */
  private List<Integer> mostUsedLocationIds;

  private String timezone;

  private String rights;

  private String userNote;

  private String radiologistId;

  private String userReportEdit;

  private String flag;

  private boolean ackSystem;

  private boolean ackWebViewer;

  private String radarGroupId;

  private int version;

  private String userForwardDev;

  private String codeForPw;

  private String userLocNeeded;

  private String restrictServer;

  private String authAgent;

  private String accountType;

  /**
   * Date is mutable and stored by reference, so changing the passed Date later also changes this
   * user's creation date.
   */
  private Date creationDate;


  /**
   * Case-insensitive: "Admin" and "admin" both lowercase to "admin" and compare as 0, so a TreeSet
   * or TreeMap keyed on BaseUser keeps only one of them. A null userId on either side, or a null
   * argument, throws NullPointerException.
   */
  @Override
  public int compareTo(BaseUser u) {
    // ordered by user id, ignoring case
    return userId.toLowerCase().compareTo(u.userId.toLowerCase());
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getPrimaryGroupId() {
    return primaryGroupId;
  }

  public void setPrimaryGroupId(String primaryGroupId) {
    this.primaryGroupId = primaryGroupId;
  }

  /**
   * Returns the password string exactly as set; this class does no hashing or masking.
   */
  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getEmail1() {
    return email1;
  }

  public void setEmail1(String email1) {
    this.email1 = email1;
  }

  public String getEmail2() {
    return email2;
  }

  public void setEmail2(String email2) {
    this.email2 = email2;
  }

  public String getEmail3() {
    return email3;
  }

  public void setEmail3(String email3) {
    this.email3 = email3;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getPhone1() {
    return phone1;
  }

  public void setPhone1(String phone1) {
    this.phone1 = phone1;
  }

  public String getPhone2() {
    return phone2;
  }

  public void setPhone2(String phone2) {
    this.phone2 = phone2;
  }

  public String getUserPwExpire() {
    return userPwExpire;
  }

  public void setUserPwExpire(String userPwExpire) {
    this.userPwExpire = userPwExpire;
  }

  public int getUserPwDay() {
    return userPwDay;
  }

  public void setUserPwDay(int userPwDay) {
    this.userPwDay = userPwDay;
  }

  public String getUserPwRev() {
    return userPwRev;
  }

  public void setUserPwRev(String userPwRev) {
    this.userPwRev = userPwRev;
  }

  /**
   * Boolean properties use is-prefixed getters, following the JavaBeans naming pattern.
   */
  public boolean isUserPwCha() {
    return userPwCha;
  }

  public void setUserPwCha(boolean userPwCha) {
    this.userPwCha = userPwCha;
  }

  public String getUserPwExpDate() {
    return userPwExpDate;
  }

  public void setUserPwExpDate(String userPwExpDate) {
    this.userPwExpDate = userPwExpDate;
  }

  public int getUserPwLoginCount() {
    return userPwLoginCount;
  }

  public void setUserPwLoginCount(int userPwLoginCount) {
    this.userPwLoginCount = userPwLoginCount;
  }

  public boolean isUserLocked() {
    return userLocked;
  }

  public void setUserLocked(boolean userLocked) {
    this.userLocked = userLocked;
  }

  /**
   * Returns the raw long given to setLockedSince, or 0 if it was never set.
   */
  public long getLockedSince() {
    return lockedSince;
  }

  public void setLockedSince(long lockedSince) {
    this.lockedSince = lockedSince;
  }

  public int getFailedLogins() {
    return m_failedLogins;
  }

  public void setFailedLogins(int failedLogins) {
    m_failedLogins = failedLogins;
  }

  public int getAutoUnlock() {
    return m_autoUnlock;
  }

  public void setAutoUnlock(int autoUnlock) {
    m_autoUnlock = autoUnlock;
  }

  public int getActualUnlock() {
    return actualUnlock;
  }

  public void setActualUnlock(int actualUnlock) {
    this.actualUnlock = actualUnlock;
  }


  public List<Integer> getMostUsedLocationIds() {
    return mostUsedLocationIds;
  }

  public void setMostUsedLocationIds(List<Integer> mostUsedLocationIds) {
    this.mostUsedLocationIds = mostUsedLocationIds;
  }

  public String getTimezone() {
    return timezone;
  }

  public void setTimezone(String timezone) {
    this.timezone = timezone;
  }

  public String getRights() {
    return rights;
  }

  public void setRights(String rights) {
    this.rights = rights;
  }

  public String getUserNote() {
    return userNote;
  }

  public void setUserNote(String userNote) {
    this.userNote = userNote;
  }

  public String getRadiologistId() {
    return radiologistId;
  }

  public void setRadiologistId(String radiologistId) {
    this.radiologistId = radiologistId;
  }
  public String getUserReportEdit() {
    return userReportEdit;
  }
  public void setUserReportEdit(String userReportEdit) {
    this.userReportEdit = userReportEdit;
  }

  public String getFlag() {
    return flag;
  }

  public void setFlag(String flag) {
    this.flag = flag;
  }

  public boolean isAckSystem() {
    return ackSystem;
  }

  public void setAckSystem(boolean ackSystem) {
    this.ackSystem = ackSystem;
  }

  public boolean isAckWebViewer() {
    return ackWebViewer;
  }

  public void setAckWebViewer(boolean ackWebViewer) {
    this.ackWebViewer = ackWebViewer;
  }

  public String getRadarGroupId() {
    return radarGroupId;
  }

  public void setRadarGroupId(String radarGroupId) {
    this.radarGroupId = radarGroupId;
  }

  /**
   * Plain int property; nothing in this class increments it.
   */
  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public String getUserForwardDev() {
    return userForwardDev;
  }

  public void setUserForwardDev(String userForwardDev) {
    this.userForwardDev = userForwardDev;
  }

  public String getCodeForPw() {
    return codeForPw;
  }

  public void setCodeForPw(String codeForPw) {
    this.codeForPw = codeForPw;
  }

  public String getUserLocNeeded() {
    return userLocNeeded;
  }

  public void setUserLocNeeded(String userLocNeeded) {
    this.userLocNeeded = userLocNeeded;
  }

  public String getRestrictServer() {
    return restrictServer;
  }

  public void setRestrictServer(String restrictServer) {
    this.restrictServer = restrictServer;
  }

  public String getAuthAgent() {
    return authAgent;
  }

  public void setAuthAgent(String authAgent) {
    this.authAgent = authAgent;
  }

  public String getAccountType() {
    return accountType;
  }

  public void setAccountType(String accountType) {
    this.accountType = accountType;
  }

  /**
   * Returns the stored Date itself, not a copy; null until set.
   */
  public Date getCreationDate() {
    return creationDate;
  }

  public void setCreationDate(Date date) {
    this.creationDate = date;
  }
}
