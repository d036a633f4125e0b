/*
 * Serves the viewer-profile settings pages: it lists the profiles a session may copy between,
 * turns the profile-setting configuration into a tree of branch, multi and single elements, and
 * copies or resets chosen settings from one stored profile into another. Profile XML is loaded
 * through ProfileReader as a TagRoot tree. copyProfileSetting writes single paths and id-keyed
 * multi-list entries from the source tree into the target, deleteProfileSetting then strips the
 * reset selections, and applyProfileCopyReset saves and proliferates the result. Each call
 * rebuilds the path-to-id multi-list map from the configuration, and that map drives both the
 * element tree and the copying of multi entries.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.settings.ProfileCopyPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParamMulti;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileType;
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
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.User;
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

/**
 * Every member is static; getUserManager, used for the group and user lookups, is inherited from
 * ServiceContainer.
 */
public class ViewerProfileToolbox extends ServiceContainer {

	private static final String LOGID = "ViewerProfileToolbox";
	/**
	 * Because this is a compile-time false, logDebug writes nothing, though callers still build
	 * their message strings.
	 */
	private static final boolean debug = false;
	
	private static void logDebug(String message) {
		if (debug) {
			Helper.ERRORLOG(message);
		}
	}
	
	private static String tagToString(TagBase tag, String tagName) {
		return TagToString.tagToString(tag, tagName);
	}
	
	/**
	 * Get profile file content of the given user / group as String,
	 * either composed or simple
	 */
	public static String getProfileXML(Session session, UserType userType, String id1, String id2, boolean forJavascript) throws EPException {
		// Stays null when the reader throws a parse error, so callers get null instead of an
		// exception.
		String profileXmlString = null;
		try {
			// id2 is passed in the reader's first id position and id1 in the second.
			profileXmlString = ProfileReader.read(userType, id2, id1, forJavascript);
			
		} catch (OwnXMLParseException e) {

			// Only OwnXMLParseException is caught, so the method returns null after it is logged.
			Helper.defaultCatch(e);
		}

		return profileXmlString;
	}
	
	/**
	 * The profiles the session's user may copy between (the server; an administrator every group
	 * but Everyone and every user, anyone else the own group and self) and the tree of profile
	 * settings that can be copied.
	 */
	public static SettingProfileType getProfileSetting(Session session) throws EPException {
		SettingProfileType settingProfile = new SettingProfileType("PROFILE");
		String user = session.getUser().getUserId();
		String group = session.getUser().getPrimaryGroup().getId();
		settingProfile.setUserName(user);
		settingProfile.setGroupName(group);
		// Admin status here means the primary group id is exactly "Admin", compared
		// case-sensitively, not the rights check used by getProfileCopyUsers.
		boolean isAdmin = "Admin".equals(group);
		try {
			// Dashed heading labels are passed true and real profiles false; the list runs server,
			// then groups, then users.
			settingProfile.add(new ProfileType(UserType.SERVER, "--- Server setting ---", null, true));
			settingProfile.add(new ProfileType(UserType.SERVER, "Server default", null, false));
			settingProfile.add(new ProfileType(UserType.GROUP, "--- Groups ---", null, true));
			if (isAdmin) {
				// Every group except the one whose id is exactly "Everyone" is offered.
				for (Group groupElem : getUserManager().getAllGroups(session.getEnvelope()))
					if (!groupElem.getId().equals("Everyone"))
						settingProfile.add(new ProfileType(UserType.GROUP, groupElem.getId(), null, false));
			} else {
				settingProfile.add(new ProfileType(UserType.GROUP, group, null, false));
			}
			settingProfile.add(new ProfileType(UserType.USER, "--- Users ---", null, true));
			if (isAdmin) {
				// Each user entry carries that user's primary group id as its group name.
				for (User userElem : getUserManager().getAllUsers(session.getEnvelope()))
					settingProfile.add(new ProfileType(UserType.USER, userElem.getUserId(), userElem.getPrimaryGroup().getId(), false));
			} else {
				// A non-admin sees only their own profile, paired with their own primary group.
				settingProfile.add(new ProfileType(UserType.USER, user, group, false));
			}
			// With a null configuration the multi map stays empty and getElemList yields an empty
			// list.
			ProfileSetting profileSetting = ProfileReader.loadProfileSetting();
			// Maps each multi tag path to its id; for a duplicate path the last MultiListElem
			// wins.
			Map<String, String> multiList = new HashMap<String, String>();
			if (profileSetting != null)
				for (MultiListElem multiListElem : profileSetting.getMultilistelemList())
					multiList.put(multiListElem.getPath(), multiListElem.getId());
			settingProfile.setProfileSetting(getElemList(profileSetting, multiList));
		} catch (SessionException | InsufficientRightsException | OwnXMLParseException e) {
			// The session, rights and parse failures all surface as one EPException wrapping the
			// cause.
			throw new EPException(e);
		}
		return settingProfile;
	}

	public static ProfileCopyPageData getProfileCopyPageData(UserType userType, String id1, String id2) throws EPException {
		
		ProfileCopyPageData data = new ProfileCopyPageData(userType, id1, id2);
		
		try {
			// Get ProfileSetting object
			ProfileSetting profileSetting = ProfileReader.loadProfileSetting();
			
			// With no configuration the copy list is set to null, whereas getProfileSetting gets
			// an empty list in the same case.
			if (profileSetting == null) {
				data.setCopyProfileSettingList(null);

			} else {
				// Getting multilist map --> ID values for Paths in <multi> and <branch>
				Map<String, String> multiList = new HashMap<String, String>();
				for( MultiListElem multiListElem : profileSetting.getMultilistelemList() ) {
					multiList.put( multiListElem.getPath(), multiListElem.getId() );
				}

				data.setCopyProfileSettingList(getElemList(profileSetting, multiList));
			}
			
		} catch (Throwable t) {
			// Any Throwable, runtime errors included, is logged and replaced by an EPException
			// built from this message alone.
			Helper.defaultCatch(t);
			throw new EPException("Error occured during reading profile setting configuration file");
		} 
		
		// Each read has its own try block and message; the first failure throws, so the later
		// reads never run.
		try {
			// Get composed profile
			data.setComposedProfileXml(ProfileReader.read(userType, id2, id1, true));
			
		} catch (Throwable t) {
			Helper.defaultCatch(t);
			throw new EPException("Error occured during reading composed profile file.");
		}
		
		try {
			// Get simple profile
			data.setSimpleProfileXml(ProfileReader.read(userType, id2, id1, false));
			
		} catch (Throwable t) {
			Helper.defaultCatch(t);
			throw new EPException("Error occured during reading simple profile file.");
		}
		
		return data;
	}
	
	/**
	 * Builds the exclusion list for the user manager, with the profile name as user id and the
	 * group name as primary group; null input gives null.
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
	 * Keeps only the profile names as group ids; null input gives null.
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
	 * Admins, judged by session rights, get up to max users matching matchStr minus those in
	 * profileListException; anyone else gets one entry for themselves, and matchStr, max and the
	 * exclusions play no part.
	 */
	public static List<ProfileType> getProfileCopyUsers(Session session, String matchStr, int max, List<ProfileType> profileListException) 
			throws SessionException, InsufficientRightsException {
		
		String sessionUserId = "";
		String sessionGroupId = "";
		
		sessionUserId = session.getUser().getUserId();
		sessionGroupId = session.getUser().getPrimaryGroup().getId();
		
		List<ProfileType> profileList = new ArrayList<ProfileType>();
		
		if (session.getRights().hasAdminRight()) {

			List<BaseUser> beList = convertProfilesToBaseUser(profileListException);
			List<BaseUser> baseUserList =
					getUserManager().getMatchingBaseUsers(session.getEnvelope(),
							matchStr,
							max,
							beList,
							false);
			
			for (BaseUser baseUser : baseUserList) {
				// Each match becomes a non-heading USER entry carrying its primary group.
				profileList.add(getProfileType(UserType.USER, baseUser.getUserId(), baseUser.getPrimaryGroupId()));
			}
			
		} else {
			
			profileList.add(getProfileType(UserType.USER, sessionUserId, sessionGroupId));
		}
		
		return profileList;
	}
	
	/**
	 * Works like getProfileCopyUsers, but for groups, and each entry has a null group name.
	 */
	public static List<ProfileType> getProfileCopyGroups(Session session, String matchStr, int max, List<ProfileType> profileListException) 
			throws SessionException, InsufficientRightsException {
		
		String sessionGroupId = "";
		
		sessionGroupId = session.getUser().getPrimaryGroup().getId();
		
		List<ProfileType> profileList = new ArrayList<ProfileType>();
		
		if (session.getRights().hasAdminRight()) {

			List<String> beList = convertProfilesToGroupId(profileListException);
			List<String> baseUserList =
					getUserManager().getMatchingGroups(session.getEnvelope(),
							matchStr,
							max,
							beList);
		
			for (String groupId : baseUserList) {
				profileList.add(getProfileType(UserType.GROUP, groupId, null));
			}
			
		} else {
			
			profileList.add(getProfileType(UserType.GROUP, sessionGroupId, null));
		}
		
		return profileList;
	}
	
	/**
	 * Converts each top-level configuration element in order; a null configuration gives an empty
	 * list.
	 */
	private static List<SettingProfileTypeElemBase> getElemList(ProfileSetting profileSetting, Map<String, String> multiList) throws OwnXMLParseException {
		
		List<SettingProfileTypeElemBase> list = new ArrayList<SettingProfileTypeElemBase>();
		
		if (profileSetting != null) {
			
			for (ProfileSettingElem elem : profileSetting.getElemList()) {
				// getElem can return null, and such nulls are kept in the list as they are.
				list.add(getElem(elem, multiList));
			}
		}
		
		return list;
	}
	
	/**
	 * Recurses through branches, keeping each branch's paths and converted children; a multi must
	 * have an id for its path; a single keeps its path list. A null element, an unmatched type or
	 * a missing payload yields null.
	 */
	private static SettingProfileTypeElemBase getElem(ProfileSettingElem elem, Map<String, String> multiList) throws OwnXMLParseException {
		if (elem != null) {
			
			if (elem.isTypeBranch()) {
				
				ProfileSettingBranch branch = elem.getBranch();
				
				if (branch != null) {
					
					String 	name = getLocalizedValue(branch.getName());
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
					
					// For a multi at path "a/b" with no MultiListElem for "a/b", the whole tree
					// build stops with this exception.
					if (id == null) {
						throw new OwnXMLParseException("There is no ID record for multi tag path:" + path);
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
	 * Names are message keys: a configuration version above 1 resolves them with
	 * getSimpleViewerMessage, any other version with getSimpleMessage.
	 */
	private static String getLocalizedValue(String name) {
		
		if (name == null) return null;
		
		if (ProfileReader.getConfigVersion() > 1) {
			return LocalizedMessage.getSimpleViewerMessage(name);
		} else {
			return LocalizedMessage.getSimpleMessage(name);	
		}
	}
	
	/**
	 * Despite its name, this fills map with path to the raw, unlocalised configuration name. Multi
	 * entries without an id are skipped silently here, where getElem throws.
	 */
	private static void buildProfileSettingPathIdMap(Map<String, String> map, ProfileSettingElem elem, Map<String, String> multiList) {
		if (elem != null) {
			
			if (elem.isTypeBranch()) {
				
				ProfileSettingBranch branch = elem.getBranch();
				
				if (branch != null) {
					
					String 	name = branch.getName();
					List<String> pathList = branch.getPathListString();
					
					// Children are visited first, so a path that a branch shares with a child ends
					// up with the branch's name.
					for (ProfileSettingElem item : branch.getElemList()) {
						buildProfileSettingPathIdMap(map, item, multiList);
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
					String id = multiList.get(path);
					
					if (id != null) {					
						map.put(path, name);
					}
				}
				
			} else if (elem.isTypeSingle()) {
				
				ProfileSettingSingle single = elem.getSingle();
				
				if (single != null) {
					
					String 	name = single.getName();
					List<String> pathList = single.getPathListString();
				
					for (String path : pathList) {
						map.put(path, name);
					}
				}
			}
		}	
	}
	
	
	/**
	 * Returns configuration paths mapped to setting names, or an empty map when no configuration
	 * exists.
	 */
	public static Map<String, String> buildProfileSettingPathNameMap() throws EPException {
		try {
			
			ProfileSetting profileSetting = ProfileReader.loadProfileSetting();	
			
			// Getting multilist map --> ID values for Paths in <multi> and <branch>
			Map<String, String> multiList = new HashMap<String, String>();
			if (profileSetting != null) {
				for( MultiListElem multiListElem : profileSetting.getMultilistelemList() ) {
					multiList.put( multiListElem.getPath(), multiListElem.getId() );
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
			// The parse error is logged, and callers receive only a general error.
			throw EPException.generalError();
		}
	}
	
	/**
	 * Builds a non-heading entry, the form used for every search result.
	 */
	private static ProfileType getProfileType(UserType userType, String labelName, String groupName)
	{
		return new ProfileType(userType, labelName, groupName, false);
	}

	// Target root tag is optional for update
	// if singleListToCopy == null --> No list to copy
	// if multiListToCopy == null --> No list to copy
	private static TagRoot copyProfileSetting(	TagRoot rootFrom,
												TagRoot rootTo,
												List<String> singleListToCopy, 
												List<SettingProfileParamMulti> multiListToCopy) throws OwnXMLParseException {
		
		// The reader's multi-list map goes to every update call. The method makes two passes,
		// single paths and then multi entries, changing rootTo in place and returning it, so the
		// result is never null.
		Map<String, String> multiListMap = ProfileReader.getMultiListMap();
		
		// Create new xml root in case of empty file
		if (rootTo == null) {
			// A missing target file becomes an empty root, so copied tags have a parent.
			rootTo = new TagRoot(null, null);
		}
		
		if (singleListToCopy != null) {

			TagBase singleTag;
			
			for (String copyPath : singleListToCopy) {	
				
				// From root must exists here
				singleTag = rootFrom.getTag(copyPath, false, null, false);
				
				// A path missing from the source is deleted from the target, so a copy also
				// carries over removals; otherwise the target tag is fetched or created and
				// updated from the source.
				if (singleTag == null) {
					
					rootTo.deleteTag(copyPath);

				} else {
					
					// To tag available use it or create if not
					rootTo.getTag(copyPath, true, null, false, singleTag instanceof TagString)
						.update(singleTag, copyPath, multiListMap);					
				}
			}
		}
		
		if (multiListToCopy != null) {
			
			logDebug("copyProfileSetting: start multiList copy, multiListMap=" + multiListMap);
			
			String path;
			
			for (SettingProfileParamMulti paramMulti : multiListToCopy) {
				// Skips null paths and paths with no '/' after the first character;
				// "viewer/list/item" splits into parent "viewer/list" and tag "item", while
				// "/item" is skipped.
				if ((path = paramMulti.getPath()) != null) {
					
					int pos;
					if ((pos = path.lastIndexOf('/')) > 0) {
						
						String parentPath = path.substring(0, pos);
						String tagName = path.substring(pos + 1);
						// A null id copies the whole list under parentPath; a non-null id touches
						// only the entries that getById matches for it.
						String id = paramMulti.getId();
						
						// From root: if id == null then it must exists here
						TagBase tagFrom = rootFrom.getTag(parentPath, false, null, id == null);
						
						// Only a complex source parent can be copied from; the source lookup's
						// last flag is true exactly when id is null.
						TagComplex parentFromTag = null;
						if (tagFrom instanceof TagComplex) {
							parentFromTag = (TagComplex) tagFrom;
						}
						
						// To root
						TagBase tagTo = rootTo.getTag(parentPath, parentFromTag != null, null, false);
						
						// The target parent is requested with creation only when a complex source
						// parent exists.
						logDebug("copyProfileSetting: multiListToCopy: multiId=" + id + ", parentPath=" + parentPath + ", path=" + path 
								+ "; from " + tagToString(tagFrom, tagName) + " to " + tagToString(tagTo, tagName));
						
						// If the target parent is not complex but the source parent is, the target
						// parent is rebuilt from its grandparent.
						TagComplex parentToTag = null;
						if (tagTo instanceof TagComplex) {
							parentToTag = (TagComplex) tagTo;
						
						} else if (tagFrom instanceof TagComplex) {
							
							// If TO multi list root path 'parentPath' doesn't exist (tagTo == null) in TO multi list
							// but it is available in FROM multi list 
							// --> create empty multi root '+id' ('parentToTag')
							
							// split path "multilistroot/+ID" to "multilistroot" and "+ID"
							int pos2 = parentPath.lastIndexOf('/');
							
							// For parentPath "root/+ID" this gives grandparent "root" and tag name
							// "+ID".
							if (pos2 > 0) {
								
								String grandParentPath = parentPath.substring(0, pos2);
								String parentTagName = parentPath.substring(pos2 + 1);
								
								// To root: grandParent tag must exist here
								TagComplex grandParentToTag = (TagComplex) rootTo.getTag(grandParentPath, false, null, false);
								
								// In case: tag exist, but created by system manually from "parentPath" so 
								// it is not a rootTag (to be sure we delete this empty rootTag first)
								grandParentToTag.deleteTag(parentTagName);
								
								// Any existing tag of that name has just been removed; a null id
								// makes the grandparent the working parent, otherwise an empty
								// TagComplex is added and looked up again.
								if (id == null) {
									
									// It is a rootTag, use as parent for next code
									parentToTag = grandParentToTag;
									
								} else {
									
									// It is multi root, create it (sub tag will be created in the next step) to use for next code
									grandParentToTag.add(parentTagName, new TagComplex());
									
									// Re-reading through the root gives the instance now reachable
									// at parentPath.
									tagTo = rootTo.getTag(parentPath, false, null, false);
									if (tagTo instanceof TagComplex) {
										parentToTag = (TagComplex) tagTo;
									}
								}
							}
							
						}
							
						// Nothing is written when neither side has a complex parent.
						if (parentFromTag != null || parentToTag != null) {
						
							// Copy case
							if (id == null) {		
								
								// With a null id and no source parent, the list counts as removed
								// in the source, so tagName is deleted from the target.
								if (parentFromTag == null) {
									logDebug("copyProfileSetting: multiListToCopy: multiId is null, parentFromTag is null, delete parentToTag");
									// It is a rootTag but REMOVED from rootTo, delete it in parentToTag
									parentToTag.deleteTag(tagName);
									
								} else {
									// Otherwise the whole target parent is updated from the source
									// parent at parentPath.
									logDebug("copyProfileSetting: multiListToCopy: multiId is null, update parentToTag with parentFromTag");
									// Update parentToTag with parentFromTag (if the parent doesn't exists it will be created)
									parentToTag.update(parentFromTag, parentPath, multiListMap);
								}
								
							} else {
							
								// Each list name is reconciled separately, so that this id's
								// entries in the target end up matching the source.
								List<String> nameList = paramMulti.getNameList();
								
								for (String listName : nameList) {
									
									logDebug("copyProfileSetting: multiListToCopy: multiId=" + id + ", listName=" + listName);
								
									if (parentFromTag == null) {
										// Need to delete elements corresponding to the id
										logDebug("copyProfileSetting: multiListToCopy: parentFromTag is null, delete parentToTag elements");
										// Without a source parent, only this id's target entries
										// are removed before moving to the next name.
										parentToTag.deleteTagByIdPath(id, tagName, listName);
										continue;
									}
									
									TagComplex fromTagComplex = parentFromTag.getById(tagName, listName, id);
									
									if (fromTagComplex == null) {
										// Need to delete elements corresponding to the id
										logDebug("copyProfileSetting: multiListToCopy: fromTagComplex is null, delete parentToTag elements");
										// The source has no entry for this id, so the target's
										// entries for it are removed.
										parentToTag.deleteTagByIdPath(id, tagName, listName);
										
									} else {
										
										TagComplex toTagComplex = parentToTag.getById(tagName, listName, id);
										
										if (toTagComplex == null) {
											logDebug("copyProfileSetting: multiListToCopy: toTag is null, add fromTagComplex to parentToTag");
											// The entry exists only in the source, so it is added
											// under tagName.
											parentToTag.add(tagName, fromTagComplex);
											
										} else {
											
											logDebug("copyProfileSetting: multiListToCopy: delete IdPath from parentToTag + add fromTagComplex to parentToTag");
											logDebug(" - fromTagComplex: " + tagToString(fromTagComplex, listName));
											logDebug(" - toTagComplex: " + tagToString(toTagComplex, listName));
											
											// Need to delete elements corresponding to the id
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
	
	// if singleListToDelete == null --> No list to delete
	// if multiListToDelete == null --> No list to delete
	private static TagRoot deleteProfileSetting(TagRoot rootDeleteFrom, List<String> singleListToDelete, List<SettingProfileParamMulti> multiListToDelete) throws OwnXMLParseException {
		
		// Mirrors the copy passes on one tree: single paths are deleted outright, then multi
		// entries are removed either as a whole list (null id) or per id and list name, editing
		// the root in place.
		if (singleListToDelete != null) {
			
			for (String deletePath : singleListToDelete) {
				rootDeleteFrom.deleteTag(deletePath);
			}
		}
		
		if (multiListToDelete != null) {
			
			String path;
			
			for (SettingProfileParamMulti paramMulti : multiListToDelete) {
				if ((path = paramMulti.getPath()) != null) {
					
					int pos;
					// Uses the same parent and tag split as the copy; a parent that is missing or
					// not complex is skipped.
					if ((pos = path.lastIndexOf('/')) > 0) {
						
						String parentPath = path.substring(0, pos);
						String tagName = path.substring(pos + 1);
						
						TagBase tagDeleteFrom = rootDeleteFrom.getTag(parentPath, false, null, false);
						
						if (tagDeleteFrom instanceof TagComplex) {
							
							TagComplex parentDeleteFromTag = (TagComplex) tagDeleteFrom;
							String id = paramMulti.getId();
							
							// Delete case
							if (id == null) {		
								
								// It is a rootTag, delete it in 'rootDeleteFrom'
								parentDeleteFromTag.deleteTag(tagName);
								
							} else {
							
								List<String> nameList = paramMulti.getNameList();
								
								for (String listName : nameList) {
	
									// Removes this id's entries for each listed name.
									parentDeleteFromTag.deleteTagByIdPath(id, tagName, listName);
								}
							}
						}
					}	
				}
			}
		}
		
		return rootDeleteFrom;
	}
	
	/**
	 * For USER, id1 is the user and id2 the group; for GROUP, id1 is the group; any other type
	 * leaves both null. The reader takes the group before the user, with false as its last
	 * argument.
	 */
	private static TagRoot loadViewerProfile(UserType userType, String id1, String id2, boolean composed) throws OwnXMLParseException {
		
		String fromUserID = null;
		String fromGroupID = null;
		
		if (UserType.USER.equals(userType)) {
			fromUserID = id1;
			fromGroupID = id2;
		} else if (UserType.GROUP.equals(userType)) {
			fromUserID = null;
			fromGroupID = id1;
		}
		
		return ProfileReader.load(userType, fromGroupID, fromUserID, false);
	}
	
	/**
	 * Proliferates the stored profile file in NORMAL mode; server and server-level-user share one
	 * file, a group file is named "#" plus its id, and a user file is named by the user id.
	 * DEFAULT and any unlisted type are only logged.
	 */
	public static void proliferateViewerProfile(Session session, UserType userType, String id) {
		switch (userType) {
		case DEFAULT:
			Helper.ERRORLOG( "Default viewer profile cannot be changed, they are read only!" );
			break;
		case SERVER:
		case SERVER_LEVEL_USER:
			ProfileReader.getServerLevelUserConfigFile().proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
			break;
		case GROUP:
			ProfileReader.getUserConfigFile(  "#" + id ).proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
			break;
		case USER:
			ProfileReader.getUserConfigFile( id ).proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
			break;
		default:
			Helper.ERRORLOG( "Proliferation of viewer profile of " + userType.name() + " UserType is not implemented!" );
			break;
		}
	}
	
	/**
	 * Does nothing for a null parameter. The steps run in order: load source, load target, copy,
	 * reset, save to the target, proliferate. Both profiles load without a second id, so a USER
	 * profile is read without its group.
	 */
	public static void applyProfileCopyReset(Session session, SettingProfileParam profileParam) throws OwnXMLParseException, EPException {

		if (profileParam == null) {
			return;
		}
		
		// Load source viewer profile root
		TagRoot rootCopyFrom = loadViewerProfile(profileParam.getFromType(), profileParam.getFromName(), null, false);

		// Load target viewer profile root
		TagRoot rootTarget = loadViewerProfile(profileParam.getToType(), profileParam.getToName(), null, false);

		// Copy
		rootTarget = copyProfileSetting(rootCopyFrom,
				rootTarget,
				profileParam.getSettingsToCopy().getSingleList(),
				profileParam.getSettingsToCopy().getMultiList()
		);
		
    	// Delete
		if (rootTarget != null) {
			// The reset works on the already-copied tree, so a setting chosen both to copy and to
			// reset is absent from what gets saved.
			rootTarget = deleteProfileSetting(rootTarget, 
					profileParam.getSettingsToReset().getSingleList(), 
					profileParam.getSettingsToReset().getMultiList()
			);
		}
		
		// Save profile
		ProfileReader.save(profileParam.getToType(), profileParam.getToName(), rootTarget);
		
		// Proliferate the saved profile
		proliferateViewerProfile(session, profileParam.getToType(), profileParam.getToName());
	}

}
