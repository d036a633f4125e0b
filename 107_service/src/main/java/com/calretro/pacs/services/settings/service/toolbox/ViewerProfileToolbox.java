package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.settings.ProfileCopyPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParamMulti;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemBase;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemBranch;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemMulti;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileTypeElemSingle;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagToString;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.pacs.viewer.generate.generatedFiles.MultiListElem;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSetting;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSettingBranch;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSettingElem;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSettingMulti;
import com.calretro.pacs.viewer.generate.generatedFiles.ProfileSettingSingle;
import com.calretro.pacs.viewer.reader.ProfileReader;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;

import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewerProfileToolbox extends ServiceContainer {
	
	private static final String LOGID = "ViewerProfileToolbox";
	private static final boolean debug = false; // for debug logging, use ViewerProfileToolbox.logDebug(...) 
	
	private static void logDebug(String msg) {
		if (debug) 
			DEBUGLOG("[" + LOGID + "] " + msg);
	}
	
	private static String tagToString(TagBase tag, String tagName) {
		return TagToString.tagToString(tag, tagName);
	}
	
	/**
	 * Get the copy page data.
	 * 
	 * @param type - The type of the user
	 * @param userID - The user ID, cannot be null
	 * @param groupID - The primary group
	 * 
	 * @return The data of the User Profile page.
	 */
	public static ProfileCopyPageData getProfileCopyPageData(
			UserType type, String userID, String groupID)
				throws EPException {
		ProfileCopyPageData data = new ProfileCopyPageData(type, userID, groupID);
			
		// loading the xml file that contains the fixed elements for settings
		try {
			ProfileSetting profileSetting = ProfileReader.loadProfileSetting();

			if (profileSetting == null) {
				data.setCopyProfileSettingList(null);
			} else {
				// create multiListMap from profileSetting, to be used in getElem()
				Map<String, String> multiList = new HashMap<String, String>();
				for (MultiListElem multiListElem : profileSetting.getMultilistelemList()) {
					multiList.put(multiListElem.getPath(), multiListElem.getId());
				}
				
				// converting the getProfileSetting to List<SettingProfileTypeElemBase>
				data.setCopyProfileSettingList(
						getElemList(profileSetting, multiList));
			}
		} catch (Throwable e) {
			Helper.defaultCatch(e);
			throw new EPException("Error occured during reading profile setting configuration file");
		}
		
		try {
			String composedString = ProfileReader.read(type, groupID, userID, true);
			data.setComposedProfileXml(composedString);
		} catch (Throwable e) {
			Helper.defaultCatch(e);
			throw new EPException("Error occured during reading composed profile file.");
		}
		
		try {
			String composedString = ProfileReader.read(type, groupID, userID, false);
			data.setSimpleProfileXml(composedString);
		} catch (Throwable e) {
			Helper.defaultCatch(e);
			throw new EPException("Error occured during reading simple profile file.");
		}
		
		return data;
	}
	
	/****** Tokens for auto-completition ******/
	
	/**
	 * Converting a list of ProfileType objects to BaseUser object list.
	 *  
	 * @param profileList - List of profile objects.
	 * 
	 * @return list of base user objectst.
	 */
	private static List<BaseUser> convertProfilesToBaseUser(List<ProfileType> profileList) {
		if (profileList == null) {
			return null;
		}
		
		List<BaseUser> baseUserList = new ArrayList<BaseUser>();
		for (ProfileType profile : profileList) {
			BaseUser baseUser = new BaseUser();
			baseUser.setUserId(profile.getName());
			baseUser.setPrimaryGroupId(profile.getGroupName());
			baseUserList.add(baseUser);
		}
		return baseUserList;
	}
	
	/**
	 * Converting a list of ProfileType objects to group name (String) list.
	 *  
	 * @param profileList - List of profile objects.
	 * 
	 * @return list of group names.
	 */
	private static List<String> convertProfilesToGroupId(List<ProfileType> profileList) {
		if (profileList == null) {
			return null;
		}
		
		List<String> list = new ArrayList<String>();
		for (ProfileType profile : profileList) {
			list.add(profile.getName());
		}
		return list;
	}
	
	/**
	 * For finding and give back UserToken list for the profile copy action.
	 * This list contains every elements, but the requested userID:
	 * 
	 * @param session - the actual session
	 * @param matchingString - part of the UserToken.label String 
	 * @param max - maximum number of the results
	 * @param otherElemList - list of the ProfileType objects which is fixed.
	 * 
	 * @return filtered list of the ProfieType objects to copy.
	 * 
	 * @throws SessionException - For session exception
	 */
	public static List<ProfileType> getProfileCopyUsers(Session session, String matchingString, int max, List<ProfileType> otherElemList)
				throws SessionException, InsufficientRightsException {
		String user = session.getUser().getUserId();
		String group = session.getUser().getPrimaryGroup().getId();
		
		List<ProfileType> profileList = new ArrayList<ProfileType>();
		if (session.getRights().hasAdminRight()) {
			List<BaseUser> buExceptions = convertProfilesToBaseUser(otherElemList);
			List<BaseUser> baseUserList = getUserManager().getMatchingBaseUsers(session.getEnvelope(), matchingString, max, buExceptions, false);
			for (BaseUser baseUser : baseUserList) {
				profileList.add(getProfileType(UserType.USER, baseUser.getUserId(), baseUser.getPrimaryGroupId()));
			}
		} else {
			profileList.add(getProfileType(UserType.USER, user, group));
		}

		return profileList;
	}
	
	/**
	 * For finding and give back UserToken list for the profile copy action.
	 * This list contains every elements, but the requested userID:
	 * 
	 * @param session - the actual session
	 * @param matchingString - part of the UserToken.label String 
	 * @param max - maximum number of the results
	 * @param otherElemList - list of the ProfileType objects which is fixed.
	 * 
	 * @return filtered list of the ProfieType objects to copy.
	 * 
	 * @throws SessionException - For session exception
	 */
	public static List<ProfileType> getProfileCopyGroups(Session session, String matchingString, int max, List<ProfileType> otherElemList)
				throws SessionException, InsufficientRightsException {
		String group = session.getUser().getPrimaryGroup().getId();
		
		List<ProfileType> profileList = new ArrayList<ProfileType>();
		if (session.getRights().hasAdminRight()) {
			List<String> groupidExceptions = convertProfilesToGroupId(otherElemList);
			List<String> baseUserList = getUserManager().getMatchingGroups(session.getEnvelope(), matchingString, max, groupidExceptions);
			for (String groupId : baseUserList) {
				profileList.add(getProfileType(UserType.GROUP, groupId, null));
			}
		} else {
			profileList.add(getProfileType(UserType.GROUP, group, null));
		}

		return profileList;
	}
	
	/**
	 * Reads the elemlist from the given profile setting object.
	 * 
	 * @param profileSetting    - profile setting object
	 * @param multiList         - mapping of multilist element's path & id
	 * 
	 * @return converted elements.
	 * 
	 * @throws OwnXMLParseException - For processing error
	 */
	private static List<SettingProfileTypeElemBase> getElemList(ProfileSetting profileSetting, Map<String, String> multiList)
			throws OwnXMLParseException {
		List<SettingProfileTypeElemBase> list = new ArrayList<SettingProfileTypeElemBase>();
		if (profileSetting != null) {
			for (ProfileSettingElem elem : profileSetting.getElemList()) {
				list.add(getElem(elem, multiList));
			}
		}
		return list;
	}
	
	/**
	 * Converting a ProfileSettingElem object to SettingProfileTypeElemBase object.
	 * For internally processing, the function calls this function recursivelly.
	 * 
	 * @param elem      - Element of profile setting
	 * @param multiList - Mapping of multilist element's path & id
	 * 
	 * @return converted element of the profile setting.
	 * 
	 * @throws OwnXMLParseException - For processing error
	 */
	private static SettingProfileTypeElemBase getElem(ProfileSettingElem elem, Map<String, String> multiList)
				throws OwnXMLParseException {
		if (elem != null) {
			if (elem.isTypeBranch()) {
				ProfileSettingBranch branch = elem.getBranch();
				if (branch != null) {
					String name = getLocalizedValue(branch.getName());
					List<String> pathList = branch.getPathListString();
					
					List<SettingProfileTypeElemBase> elemList = new ArrayList<SettingProfileTypeElemBase>();
					for (ProfileSettingElem item : branch.getElemList()) {
						elemList.add(getElem(item, multiList));
					}
					
					return new SettingProfileTypeElemBranch(name, pathList, elemList);
				}
			} else if (elem.isTypeMulti()) {
				ProfileSettingMulti multi = elem.getMulti();
				if (multi != null) {
					String name = getLocalizedValue(multi.getName());
					String path = multi.getPath();
					String id = multiList.get(path);
					if (id == null) {
						throw new OwnXMLParseException("There is no ID record for multi tag path:"+path);
					}
					
					return new SettingProfileTypeElemMulti(name, id, path);
				}
			} else if (elem.isTypeSingle()) {
				ProfileSettingSingle single = elem.getSingle();
				if (single != null) {
					String name = getLocalizedValue(single.getName());
					List<String> pathList = single.getPathListString();
					
					return new SettingProfileTypeElemSingle(name, pathList);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * In the config folder, there are two versions of config file.
	 * These files contain languages-depending elements, which names must be
	 * taken from the resource file. This function make sure which keyword 
	 * list must be used, and return with the proper version localized name
	 * of the element.
	 * 
	 * @param name - name of the setting to find out his localized variant
	 * 
	 * @return localized name of the setting.
	 */
	private static String getLocalizedValue(String name) {
		if (name == null) {
			return null;
		}
		
		if (ProfileReader.getConfigVersion() > 1)   //ver2
			return LocalizedMessage.getSimpleViewerMessage(name);
		else //ver1
			return LocalizedMessage.getSimpleMessage(name);
	}

	/**
	 * This is a support function. It recursivly collecting the path-to-text
	 * dictionary from the profile setting object.
	 * 
	 * @param map        - data storage for the dictionary
	 * @param elem       - object in the profile setting tree
	 * @param multiListMap  - information about multi element's paths & id
	 * 
	 */
	private static void buildProfileSettingPathIdMap(Map<String, String> map, ProfileSettingElem elem, Map<String, String> multiListMap) {
		if (elem != null) {
			if (elem.isTypeBranch()) {
				ProfileSettingBranch branch = elem.getBranch();
				if (branch != null) {
					String name = branch.getName();
					List<String> pathList = branch.getPathListString();
					
					for (ProfileSettingElem item : branch.getElemList()) {
						buildProfileSettingPathIdMap(map, item, multiListMap);
					}
					
					for (String path : pathList) {
						map.put(path, name);
					}
				}
			} else if (elem.isTypeMulti()) {
				ProfileSettingMulti multi = elem.getMulti();
				if (multi != null) {
					String name = multi.getName();
					String path = multi.getPath();
					String id = multiListMap.get(path);
					if (id != null) {
						map.put(path, name);
					}
				}
			} else if (elem.isTypeSingle()) {
				ProfileSettingSingle single = elem.getSingle();
				if (single != null) {
					String name = single.getName();
					List<String> pathList = single.getPathListString();
					for (String path : pathList) {
						map.put(path, name);
					}
				}
			}
		}
	}
	
	/**
	 * Builds a map object for translation for path-to-name direction.
	 * This function is designed to offer neccesary data for the GWT
	 * compatible client for translating id-keyed elements to the
	 * human-readable text.
	 * 
	 * Take care about, in the targeted map, there will be some classic default
	 * setting so, not only ProfileSetting xml entries.
	 * 
	 * @return map which offers path-to-text translation
	 * 
	 * @throws EPException - For processing exception
	 */
	public static Map<String, String> buildProfileSettingPathNameMap()
			throws EPException {
		try {
			ProfileSetting profileSetting = ProfileReader.loadProfileSetting();
			Map<String, String> multiList = new HashMap<String, String>();
			if (profileSetting != null) {
				for (MultiListElem multiListElem : profileSetting.getMultilistelemList()) {
					multiList.put(multiListElem.getPath(), multiListElem.getId());
				}
			}
			
			Map<String, String> map = new HashMap<String, String>();
			if (profileSetting != null) {
				for (ProfileSettingElem elem : profileSetting.getElemList()) {
					buildProfileSettingPathIdMap(map, elem, multiList);
				}
			}
			
			return map;
		} catch (OwnXMLParseException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}
	}
	
	private static ProfileType getProfileType(UserType type, String labelName, String groupName) {
		return new ProfileType(type, labelName, groupName, false);
	}
	
	/**
	 * Copies the profile settings which are directed in the list of properties.
	 * The copied settings will be added to the current profile setting. If one
	 * of the parent elements is missing in one of the ProfileType d, the copied 
	 * data will NOT be copied into the rootTo tag. In this case the function will
	 * ignore the unsatisfied requests.
	 * Take care about, the function modifies the object parameter.
	 * 
	 * @param rootFrom - from which source the copy must be done
	 * @param rootTo   - where the copied data must be copied
	 * @param singleListToCopy - list of settings which must be copied
	 * @param multiListToCopy - list of list-type settings which must be copied
	 * 
	 * @return modified rootTo object.
	 * 
	 * @throws OwnXMLParseException - For processing error
	 */
	private static TagRoot copyProfileSetting(
			TagRoot rootFrom,
			TagRoot rootTo,
			List<String> singleListToCopy,
			List<SettingProfileParamMulti> multiListToCopy)
				throws OwnXMLParseException {
		
		Map<String, String> multiListMap = ProfileReader.getMultiListMap();
		
		TagComplex parentFromTag;
		TagComplex parentToTag;
		TagBase tagFrom;
		TagBase tagTo;
		String tagName;
		String parentPath;
		String copyPath;
		String id;
		
		int pos;
		
		// for the safety - copy mustn't go to a missing target
		if (rootTo == null) {
			rootTo = new TagRoot(null, null);
		}
		
		// copy the single elements
		if (singleListToCopy != null) {
			for (String copyPath1 : singleListToCopy) {
				copyPath = copyPath1;
				// take care about, function call here doesn't mean, tag remains at the destination node
				if ((tagFrom = rootFrom.getTag(copyPath, false, null, false)) == null) {
					// update doesn't meant possible in this branch, so remove all the tag
					rootTo.deleteTag(copyPath);
				} else {
					tagTo = rootTo.getTag(copyPath, true, null, false, tagFrom instanceof TagString);
					tagTo.update(tagFrom, copyPath, multiListMap);
				}
			}
		}
		if (multiListToCopy != null) {
			logDebug("copyProfileSetting: start multiList copy, multiListMap="+multiListMap);
			for (SettingProfileParamMulti multi : multiListToCopy) {
				if ((parentPath = multi.getPath()) != null && (pos = parentPath.lastIndexOf('/')) > 0) {
					tagName = parentPath.substring(pos + 1);
					parentPath = parentPath.substring(0, pos);
					id = multi.getId();
					
					tagFrom = rootFrom.getTag(parentPath, false, null, id == null);
					parentFromTag = (tagFrom instanceof TagComplex) ? (TagComplex) tagFrom : null;
					tagTo = rootTo.getTag(parentPath, parentFromTag != null, null, false);
					
					logDebug("copyProfileSetting: multiListToCopy: multiId="+id+", parentPath="+parentPath+", path="+multi.getPath()+"; from "+tagToString(tagFrom, tagName)+" to "+tagToString(tagTo, tagName));
					
					parentToTag = null;
					if (tagTo instanceof TagComplex) {
						parentToTag = (TagComplex) tagTo;
					} else if (tagFrom instanceof TagComplex && (pos = parentPath.lastIndexOf('/')) > 0) {
						// we can have the case when the tag in the target setting is a string but the
						// tag in the source setting is a complex (multi) tag so we must replace the string with the
						// complex (for example controlpoints)
						TagComplex grandParentToTag = (TagComplex) rootTo.getTag(parentPath.substring(0, pos), false, null, false);
						grandParentToTag.deleteTag(parentPath.substring(pos + 1));
						if (id == null) {
							parentToTag = grandParentToTag;
						} else {
							grandParentToTag.add(parentPath.substring(pos + 1), new TagComplex());
							tagTo = rootTo.getTag(parentPath, false, null, false);
							if (tagTo instanceof TagComplex) {
								parentToTag = (TagComplex) tagTo;
							}
						}
					}
					
					if (parentFromTag != null || parentToTag != null) {
						if (id == null) {
							if (parentFromTag == null) {
								logDebug("copyProfileSetting: multiListToCopy: multiId is null, parentFromTag is null, delete parentToTag");
								parentToTag.deleteTag(tagName);
							} else {
								logDebug("copyProfileSetting: multiListToCopy: multiId is null, update parentToTag with parentFromTag");
								parentToTag.update(parentFromTag, parentPath, multiListMap);
							}
						} else {
							for (String listName : multi.getNameList()) {
								logDebug("copyProfileSetting: multiListToCopy: multiId="+id+", listName="+listName);
								// delete multiElement from target tree if there are such kind of elements in the source tree
								if (parentFromTag == null) {
									logDebug("copyProfileSetting: multiListToCopy: parentFromTag is null, delete parentToTag elements");
									parentToTag.deleteTagByIdPath(id, tagName, listName);
								} else {
									TagComplex fromTagComplex;
									if ((fromTagComplex = parentFromTag.getById(tagName, listName, id)) == null) {
										logDebug("copyProfileSetting: multiListToCopy: fromTagComplex is null, delete parentToTag elements");
										parentToTag.deleteTagByIdPath(id, tagName, listName);
									} else {
										// copy multiElement
										TagComplex toTagComplex;
										if ((toTagComplex = parentToTag.getById(tagName, listName, id)) == null) {
											logDebug("copyProfileSetting: multiListToCopy: toTag is null, add fromTagComplex to parentToTag");
											parentToTag.add(tagName, fromTagComplex);
										} else {
											logDebug("copyProfileSetting: multiListToCopy: delete IdPath from parentToTag + add fromTagComplex to parentToTag");
											logDebug(" - fromTagComplex: "+tagToString(fromTagComplex, listName));
											logDebug(" - toTagComplex: "+tagToString(toTagComplex, listName));
											parentToTag.deleteTagByIdPath(id, tagName, listName);
											parentToTag.add(tagName, fromTagComplex);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return rootTo;
	}
	
	/**
	 * Deletes the profile setting elements those are specifed inside lists.
	 * If one of the specified elements exists, it will be deleted. If one of 
	 * the specified element isn't exist, it will be ignored (no error
	 * occurs).
	 * Take care about, the function modifies the object parameter.
	 * 
	 * @param rootDeleteFrom - from which source the delete must be done
	 * @param singleListToDelete - list of settings which must be deleted
	 * @param multiListToDelete - list of list-type settings which must be deleted
	 * 
	 * @return modified rootDeleteFrom object.
	 * 
	 * @throws OwnXMLParseException - For processing error
	 */
	private static TagRoot deleteProfileSetting(
			TagRoot rootDeleteFrom,
			List<String> singleListToDelete,
			List<SettingProfileParamMulti> multiListToDelete) 
				throws OwnXMLParseException {
		TagComplex parentDeleteFromTag;
		TagBase tagDeleteFrom;
		String tagName;
		String parentPath;
		String deletePath;
		String id;
		int pos;

		// delete the single elements
		if (singleListToDelete != null) {
			for (String deletePath1 : singleListToDelete) {
				deletePath = deletePath1;
				rootDeleteFrom.deleteTag(deletePath);
			}
		}
		if (multiListToDelete != null) {
			for (SettingProfileParamMulti multi : multiListToDelete) {
				if ((parentPath = multi.getPath()) != null && (pos = parentPath.lastIndexOf('/')) > 0) {
					tagName = parentPath.substring(pos + 1);
					parentPath = parentPath.substring(0, pos);
					
					if ((tagDeleteFrom = rootDeleteFrom.getTag(parentPath, false, null, false)) instanceof TagComplex) {
						parentDeleteFromTag = (TagComplex) tagDeleteFrom;
						id = multi.getId();
						
						if (id == null) {
							parentDeleteFromTag.deleteTag(tagName);
						} else {
							for (String listName : multi.getNameList()) {
								parentDeleteFromTag.deleteTagByIdPath(id, tagName, listName);
							}
						}
					}
				}
			}
		}
		
		return rootDeleteFrom;
	}
	
	
	/**
	 * Loads an viewer profile specified by user or by system-level identification.
	 * The simple (not composed) profile file is always loaded.
	 * 
	 * @param type        - type of the user
	 * @param userGroupId - name or id of the user or group
	 * @param primaryGroupId - primary group id of the given user. Ignored
	 *                         in case type isn't USER.
	 * @param composed       - not used
	 * 
	 * @return TagRoot which represent the loaded profile
	 * 
	 * @throws OwnXMLParseException - For processing error 
	 * 
	 * @see TagRoot
	 */
	private static TagRoot loadViewerProfile(UserType type, String userGroupId, String primaryGroupId, boolean composed)
				throws OwnXMLParseException {
		String fromUserID = null;
		String fromGroupID = null;
		
		if (UserType.USER.equals(type)) {
			fromUserID = userGroupId;
			fromGroupID = primaryGroupId;
		} else if (UserType.GROUP.equals(type)) {
			fromUserID = null;
			fromGroupID = userGroupId;
		}
			
		return ProfileReader.load(type, fromGroupID, fromUserID, false);
	}
	

	/**
	 * Proliferates the viewer profile specified by user or by system-level
	 * identification.
	 * 
	 * @param session      - used for connection to the other host
	 * @param userType     - type of the user
	 * @param userGroupId  - name or id of the user or group
	 */
	public static void proliferateViewerProfile(
			Session session,
			UserType userType,
			String userGroupId) {
		switch(userType) {
			case SERVER_LEVEL_USER:
			case SERVER:
				ProfileReader.getServerLevelUserConfigFile().proliferate(
						session,
						ProliferateFileResource.ProliferateMode.NORMAL);
				break;
			case GROUP:
				ProfileReader.getUserConfigFile("#"+userGroupId).proliferate(
						session,
						ProliferateFileResource.ProliferateMode.NORMAL);
				break;
			case USER:
				ProfileReader.getUserConfigFile(userGroupId).proliferate(
						session,
						ProliferateFileResource.ProliferateMode.NORMAL);
				break;
			case DEFAULT:
				Helper.ERRORLOG("Default viewer profile cannot be changed, they are read only!");
				break;
			default:
				Helper.ERRORLOG(
					"Proliferation of viewer profile of " +
					userType.name() + " UserType is not implemented!");
		}
	}
	
	/**
	 * Copies and resets the viewer profile settings based on the specification
	 * of the parameter parameter.
	 * 
	 * @param   session - used for communicating with the other servers when it
	 *                    is necessary.
	 * @param   param - specified which viewer profile settings how must be
	 *                  modified.
	 * 
	 * @throws  OwnXMLParseException - For processing error 
	 * @throws  EPException - Process error from base exception class
	 * 
	 * @see     SettingProfileParam
	 */
	public static void applyProfileCopyReset(
			Session session, 
			SettingProfileParam param)
				throws OwnXMLParseException, EPException {
		
		if (param == null) {
			return;
		}

		// Open the source tagRoot
		TagRoot rootCopyFrom = loadViewerProfile(
				param.getFromType(),
				param.getFromName(),
				null,
				false);
		
		// Open the destination tagRoot
		TagRoot rootTarget = loadViewerProfile(
				param.getToType(),
				param.getToName(),
				null,
				false);
		
		// Executing the copy algorithm
		rootTarget = copyProfileSetting(
				rootCopyFrom,
				rootTarget,
				param.getSettingsToCopy().getSingleList(),
				param.getSettingsToCopy().getMultiList());
		
		// Executing the reset (delete)
		if (rootTarget != null) {
			// TODO: check rights
			// PROBLEM: There are users which doesn't allowed to modify the value,
			// but they are allowed to reset it. 
			rootTarget = deleteProfileSetting(
					rootTarget,
					param.getSettingsToReset().getSingleList(),
					param.getSettingsToReset().getMultiList());
		}

		// Saving the result
		ProfileReader.save(
				param.getToType(),
				param.getToName(),
				rootTarget);

		// Proliferate the settings
		proliferateViewerProfile(
				session,
				param.getToType(),
				param.getToName());
	}

}
