/*
 * Lists names as bare enum constants with no fields or constructors, so each one is identified
 * only by its name() and ordinal().
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors;

public enum ExceptedAction
{
    getAllUsers,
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
    getMatchingUserNames,
    getMatchingVisibleUserNames,
    getMatchingDeviceUserNames,
    initGroups,
    initWsDeviceUser,
    persistDevice,
    pingDevice,
    getLdapConfigurations,
    lockUsers,
    unlockUsers,
    calcAutoUnlockAll,
    nukedStudiesDelete,
    userViewerProfileBackup,
    saveServerSettings,
    saveAdminPrefs,
    deleteCustomImage,
    checkDupContacts,
    /**
     * Java allows a trailing comma after the last constant, so a new name can be appended below it
     * without editing this line.
     */
    getDupContactsCsv,
}
