package com.calretro.pacs.services.eventdispatcher.client.descriptors;

//actions that should be excluded from logging.
//any added actions should add a service method name listed below.
public enum ExceptedAction {
  //not user driven
  getAllUsers, 
  /**
   * Constant names must match the service method names exactly, case included, for the exclusion
   * to apply.
   */
  getAllUserIds, 
  getAllUsersWithStatics, 
  getAllBaseUsers, 
  getBaseUser, 
  getUserSessions, 
  logoutSession, 
  getAllLocations, 
  getUserEncodedPw, 
  getAllGroups, 
  getAllGroupIds, 
  getUsersInGroup, 
  getGroupMembers,
  getLoggedInUsers, 
  getLoginInfo, 
  getLoginInfoForDashlet, 
  getUserInfo,

  //name matching
  getMatchingUserNames, 
  getMatchingVisibleUserNames, 
  getMatchingDeviceUserNames,

  //other init methods
  initGroups, 
  initWsDeviceUser,

  //save actions 
  persistDevice, 
  
  /**
   * The blank-line groups carry no meaning; order does not matter for exclusion.
   */
  getLdapConfigurations,
  
  lockUsers,
  unlockUsers,
  calcAutoUnlockAll,
  
}
