/*
 * Static helpers that copy the fields of a UserRequest onto a UserInfo for the user-manager
 * service: plain settings, groups, forced rights, password rules, locations, plugin rights, and
 * finally the password itself. Each apply method returns at once when its part of the request is
 * null. Most list sections offer two modes: Incremental starts from the user's current values and
 * applies Add or Remove per item, while Replace builds a fresh collection. applyRights and
 * applyPlugins both write the forced AccessList and split it by the "PACS-[A-Za-z]+" id pattern,
 * so each Replace keeps the other's rights. Bad input surfaces as InvalidParameterException or
 * InvalidOperationException, or as returned warning strings.
 */
package com.calretro.iface.misc;

import com.calretro.iface.exception.AuthenticationException;
import com.calretro.iface.exception.InvalidOperationException;
import com.calretro.iface.exception.InvalidParameterException;
import com.calretro.iface.exception.ParameterType;
import com.calretro.iface.types.FieldIDValuePairType;
import com.calretro.iface.types.UserGroupListType;
import com.calretro.iface.types.UserLocationListType;
import com.calretro.iface.types.UserPasswordParametersType;
import com.calretro.iface.types.UserPluginListType;
import com.calretro.iface.types.UserRequest;
import com.calretro.iface.types.UserRightListType;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserAccountTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InvalidPasswordException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.colidmapper.UserInfoObjectConverter;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.jsputil.PluginToolbox;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserHelper
{

    /**
     * Writes each requested colid/value pair through the converter that UserInfoObjectConverter
     * returns for that colid. Returns one warning per rejected colid. Returns an empty list,
     * without touching the account type, when no fields were requested.
     */
    public static List<String> applySettings(UserInfo userInfo, UserRequest userRequest)
    {
        if (userRequest.getRequestedFields() == null ||
                userRequest.getRequestedFields().getField() == null || userRequest.getRequestedFields().getField().isEmpty())
        {
            return List.of();
        }

        List<String> warnings = new ArrayList<>();
        UserInfoObjectConverter uioc = new UserInfoObjectConverter();
        // Colids the converter is allowed to write; anything outside this list is reported as
        // invalid.
        final List<String> DBFIELDS =
                List.of("URES","ADDR","UTMZ","MAIL","EMA2","EMA3","UDEV","UGRP","URLE","UNAM","UNOT","UPH1","UPH2","URAI","UACS","UACW");
        final List<String> unsupported = List.of("UTMZ", "UGRP", "URGT", "UVER", "UCOD", "UDRE");

        for (FieldIDValuePairType f : userRequest.getRequestedFields().getField())
        {
            // The unsupported check runs first, so UTMZ and UGRP, which appear in both lists,
            // yield "is not supported" and are never written.
            if (unsupported.contains(f.getColid()))
            {
                warnings.add(String.format("Colid [%s] is not supported", f.getColid()));
                continue;
            }

            if (DBFIELDS.contains(f.getColid()))
            {
                uioc.getPropertyConverter(f.getColid()).setValue(userInfo, f.getValue());
            } else
            {
                warnings.add(String.format("Colid [%s] is invalid", f.getColid()));
            }
        }
        // Runs whenever at least one field was requested, even if every colid was rejected.
        userInfo.setAccountType(UserAccountTypeEnum.regular);
        return warnings;
    }


    /**
     * Rebuilds the user's group set and keeps the primary group consistent with it. Group ids are
     * resolved through the user manager's getGroupByGroupId.
     */
    public static void applyGroups(Envelope envelope, UserManagerFacade userManager, UserInfo userInfo, UserRequest userRequest) throws SessionException, InvalidOperationException, InvalidParameterException
    {
        if (userRequest.getGroups() == null)
        {
            return;
        }
        Set<Group> groups = new HashSet<>();
        if (userRequest.getGroups().getIncremental() != null)
        {
            // Incremental mode starts from the user's current groups rather than an empty set.
            groups = userInfo.getGroups();
            for (UserGroupListType.Incremental.Item group : userRequest.getGroups().getIncremental().getItem())
            {
                try
                {
                    // A missing operation is raised inside the try but is not among the caught
                    // types, so it propagates as InvalidOperationException with no value.
                    if (group.getOperation() == null) throw new InvalidOperationException("", null, ParameterType.GROUP);

                    switch (group.getOperation())
                    {
                        case "Add":
                            groups.add(userManager.getGroupByGroupId(envelope, group.getGroup()));
                            // The primary flag is a nullable Boolean, so it is null-checked before
                            // unboxing.
                            if (group.isSetPrimary() != null && group.isSetPrimary())
                            {
                                Helper.INFOLOG(group.getGroup() + "is primary Group");
                                userInfo.setPrimaryGroup(userManager.getGroupByGroupId(envelope, group.getGroup()));
                            }
                            Helper.INFOLOG("User: " + userRequest.getUser() + " Incremetal Group Add: " + group.getGroup());
                            break;
                        case "Remove":
                            groups.remove(userManager.getGroupByGroupId(envelope, group.getGroup()));
                            Helper.INFOLOG("User: " + userRequest.getUser() + " Incremetal Group Remove: " + group.getGroup());
                            break;
                        default:
                            throw new InvalidOperationException("", group.getGroup(), ParameterType.GROUP);
                    }
                } catch (NotFoundException | NullPointerException e)
                {
                    throw new InvalidParameterException(e.getMessage(), group.getGroup(), ParameterType.GROUP);
                }
            }
        } else if (userRequest.getGroups().getReplace() != null)
        {
            groups = new HashSet<Group>();
            for (UserGroupListType.Replace.Item group : userRequest.getGroups().getReplace().getItem())
            {
                try
                {
                    groups.add(userManager.getGroupByGroupId(envelope, group.getGroup()));
                    if (group.isSetPrimary() != null && group.isSetPrimary())
                    {
                        userInfo.setPrimaryGroup(userManager.getGroupByGroupId(envelope, group.getGroup()));
                    }
                } catch (NotFoundException e)
                {
                    throw new InvalidParameterException(e.getMessage(), group.getGroup(), ParameterType.GROUP);
                }
            }
        }
        // if the new groupList doesn't contain old primary group, reset primary group first
        if (groups.isEmpty() || !groups.contains(userInfo.getPrimaryGroup()))
        {
            userInfo.setPrimaryGroup(null);
        }
        // finally set the default group
        if (userInfo.getPrimaryGroup() == null && !groups.isEmpty())
        {
            // With several groups the choice follows HashSet iteration order, which is not tied to
            // request order.
            userInfo.setPrimaryGroup(groups.iterator().next());
        }
        userInfo.setGroups(groups);
    }

    /**
     * Sets the user's forced PACS rights from the request. Right names are resolved with
     * PacsRight.valueOf, so each must match an enum constant name exactly.
     */
    public static void applyRights(UserInfo userInfo, UserRequest userRequest) throws InvalidOperationException, InvalidParameterException
    {
        // do nothing if there is no right infrmation
        if (userRequest.getRights() == null)
        {
            return;
        }

        AccessList accessList = new AccessList();

        try
        {
            if (userRequest.getRights().getIncremental() != null)
            {
                // Incremental mode starts from the user's current forced rights. Add allows a
                // right, Remove restricts it.
                accessList = userInfo.getForcedRights();
                for (UserRightListType.Incremental.Item right : userRequest.getRights().getIncremental().getItem())
                {
                    // Both fields are checked before the switch, because switching on a null
                    // String throws NullPointerException.
                    if (right.getOperation() == null) throw new InvalidOperationException("", null, ParameterType.RIGHT);
                    if (right.getRight() == null) throw new InvalidParameterException("", null, ParameterType.RIGHT);
                    switch (right.getOperation())
                    {
                        case "Add":
                            accessList.allow(PacsRight.valueOf(right.getRight()));
                            Helper.INFOLOG("Incremental added Right: " + PacsRight.valueOf(right.getRight()).getId());
                            break;
                        case "Remove":
                            accessList.restrict(PacsRight.valueOf(right.getRight()));
                            Helper.INFOLOG("Incremental removed Right: " + PacsRight.valueOf(right.getRight()).getId());
                            break;
                        default:
                            throw new InvalidOperationException("", right.getOperation(), ParameterType.RIGHT);
                    }
                }
            } else if (userRequest.getRights().getReplace() != null)
            {
                // keep the non-PACS (plugin) rights, only the PACS rights are replaced
                for (Right right : userInfo.getForcedRights().getAllowedRights()) {
                    // matches() tests the whole id. "PACS-Admin" is dropped here, while an id such
                    // as "PACS-Admin2" or any plugin right id is kept.
                    if (!right.getId().matches("PACS-[A-Za-z]+")) {
                        accessList.allow(right);
                    }
                }
                for (UserRightListType.Replace.Item right : userRequest.getRights().getReplace().getItem())
                {
                    if (right.getRight() == null) throw new InvalidParameterException("", null, ParameterType.RIGHT);
                    accessList.allow(PacsRight.valueOf(right.getRight()));
                    Helper.INFOLOG("Replace mode Right: " + right.getRight());
                }
            }
        } catch (IllegalArgumentException e)
        {
            throw new InvalidParameterException(e.getMessage(), null, ParameterType.RIGHT);
        }
        userInfo.setForcedRights(accessList);
    }

    /**
     * Copies the password policy onto the user and collects warnings for defaults it had to
     * choose. Fields missing from the request mostly leave the user's existing values alone.
     */
    public static List<String> applyPasswordParameters(UserInfo userInfo, UserRequest userRequest)
    {
        if (userRequest.getPasswordOptions() == null)
        {
            return List.of();
        }
        UserPasswordParametersType passwordParameters = userRequest.getPasswordOptions();
        List<String> warnings = new ArrayList<>();

        // set password expiration mode
        UserInfo.USER_PW_EXPIRE_TYPE expirationMode = UserInfo.USER_PW_EXPIRE_TYPE.getByString(passwordParameters.getExpirationMode());
        // The NEVER default is applied only when the request gives no usable mode and the user has
        // none stored yet.
        if (expirationMode == null && userInfo.getUserPwExpire() == null)
        {
            warnings.add("No expiration mode was provided, using default: NEVER");
            userInfo.setUserPwExpire(UserInfo.USER_PW_EXPIRE_TYPE.NEVER);
        }
        if (expirationMode != null)
        {
            userInfo.setUserPwExpire(expirationMode);
        }

        // set password expiration parameters, if the value is missing or negative, keep the previous values
        if (expirationMode == null || expirationMode == UserInfo.USER_PW_EXPIRE_TYPE.NEVER || passwordParameters.getExpirationCount() == null || passwordParameters.getExpirationCount() < 0)
        {
            // reset negative previous values to 0
            if (userInfo.getUserPwLoginCount() < 0) userInfo.setUserPwLoginCount(0);
            if (userInfo.getUserPwDay() < 0) userInfo.setUserPwDay(0);

            if (expirationMode == null || expirationMode == UserInfo.USER_PW_EXPIRE_TYPE.NEVER)
            {
                // no warning
            } else
            {
                // expiration count is missing or negative, present warning
                warnings.add(String.format("Invalid password expiration count: %s. Using default password expiration count: 0", passwordParameters.getExpirationCount()));
            }
        } else
        {
            userInfo.setUserPwDay(passwordParameters.getExpirationCount());
            userInfo.setUserPwLoginCount(passwordParameters.getExpirationCount());
        }

        // set change password at first login ? if not specified, do nothing
        Boolean passwordChange = passwordParameters.isChangeFirst();
        if (passwordChange != null)
        {
            userInfo.setUserPwCha(passwordChange);
        }

        // set password revalidate
        String revalidate = passwordParameters.getRevalidate();
        // Only "admin" and "user" are accepted. Any other value keeps the stored setting, or sets
        // "admin" with a warning when none is stored.
        if (!"admin".equals(revalidate) && !"user".equals(revalidate) && userInfo.getUserPwRev() == null)
        {
            userInfo.setUserPwRev("admin");
            warnings.add("Invalid revalidate option, using default: admin");
        } else if ("admin".equals(revalidate) || "user".equals(revalidate))
        {
            userInfo.setUserPwRev(passwordParameters.getRevalidate());
        }
        return warnings;
    }


    /**
     * Sets the user's locations from the request. Each id is resolved by getLocationByLOUI, which
     * throws InvalidParameterException itself for an unknown id.
     */
    public static void applyLocation(Envelope envelope, UserInfo userInfo, UserRequest userRequest) throws InvalidParameterException, InsufficientRightsException, SessionException, InvalidOperationException
    {
        if (userRequest.getLocations() == null)
        {
            return;
        }

        List<Location> locations = new ArrayList<>();

        if (userRequest.getLocations().getIncremental() != null)
        {
            // Incremental mode works on the list returned by the user's getLocations. Remove
            // relies on Location equality to find the entry.
            locations = userInfo.getLocations();
            for (UserLocationListType.Incremental.Item location : userRequest.getLocations().getIncremental().getItem())
            {
                try
                {
                    if (location.getOperation() == null) throw new InvalidOperationException("", null, ParameterType.LOCATION);
                    switch (location.getOperation())
                    {
                        case "Add":
                            locations.add(getLocationByLOUI(envelope, location.getLocation()));
                            break;
                        case "Remove":
                            locations.remove(getLocationByLOUI(envelope, location.getLocation()));
                            break;
                        default:
                            throw new InvalidOperationException("", location.getOperation(), ParameterType.LOCATION);
                    }
                } catch (InsufficientRightsException | NullPointerException e)
                {
                    throw new InvalidParameterException(e.getMessage(), location.getLocation(), ParameterType.LOCATION);
                }
            }
        } else if (userRequest.getLocations().getReplace() != null)
        {
            // Replace mode collects the resolved locations into a new list. The list is handed to
            // setLocations both before and after the loop.
            userInfo.setLocations(locations);
            for (UserLocationListType.Replace.Item location : userRequest.getLocations().getReplace().getItem())
            {
                // Replace items have no try block, so the null id is rejected here instead of
                // surfacing as NullPointerException in the lookup.
                if (location.getLocation() == null) throw new InvalidParameterException("", location.getLocation(), ParameterType.LOCATION);
                locations.add(getLocationByLOUI(envelope, location.getLocation()));
                if (location.isSetDefault() != null && location.isSetDefault())
                {
                    // the default flag is not applied
                }
                Helper.INFOLOG("Replace mode Right: " + location.getLocation());
            }
        }
        userInfo.setLocations(locations);
    }

    /**
     * Sets a new password when the request carries a non-blank one; null or whitespace-only means
     * no change. The password is changed first, then editUser saves the edit data with the same
     * password. A failure in editUser therefore comes after the password change has already been
     * made.
     */
    public static void changePassword(Envelope envelope, UserManagerFacade userManager, UserEditData userEditData, UserRequest userRequest) throws InvalidPasswordException, AuthenticationException
    {
        if (userRequest.getPassword() == null || userRequest.getPassword().isBlank())
        {
            return;
        }

        try
        {
            userManager.changeUserPassword(envelope, userRequest.getUser(), userRequest.getPassword());
            userManager.editUser(envelope, userEditData, userRequest.getPassword());
        } catch (SessionException | SQLException | UserlandException e)
        {
            throw new InvalidPasswordException("Password Error: " + e.getMessage());
        }
    }

    /**
     * Grants or revokes per-plugin rights in the forced AccessList. Each plugin name is resolved
     * with PluginToolbox, and its right is looked up by the plugin's short name.
     */
    public static void applyPlugins(UserManagerFacade userManager, UserInfo userInfo, UserRequest userRequest) throws
                                                                                                                      InvalidParameterException,
                                                                                                                      InvalidOperationException,
                                                                                                                      SessionException
    {
        if (userRequest.getPlugins() == null)
        {
            return;
        }

        AccessList accessList = new AccessList();

        try
        {
            if (userRequest.getPlugins().getIncremental() != null)
            {
                accessList = userInfo.getForcedRights();
                for (UserPluginListType.Incremental.Item item : userRequest.getPlugins().getIncremental().getItem())
                {
                    // Generate right by plugin name
                    Plugin plugin = PluginToolbox.getPluginByName(item.getPlugin());

                    if (plugin == null)
                    {
                        throw new InvalidParameterException("", item.getPlugin(),
                                ParameterType.PLUGIN);
                    }

                    // getRight throws NotFoundException when no right exists for the short name.
                    // It is caught below and reported with an empty value.
                    Right pluginRight = userManager.getRight(plugin.getShortName());

                    if (item.getOperation() == null)
                    {
                        throw new InvalidOperationException("", null, ParameterType.PLUGIN);
                    }

                    switch (item.getOperation())
                    {
                        case "Add":

                            accessList.allow(pluginRight);
                            break;

                        case "Remove":

                            accessList.restrict(pluginRight);
                            break;

                        default:
                            throw new InvalidOperationException("", item.getOperation(),
                                    ParameterType.PLUGIN);
                    }
                }
            } else if (userRequest.getPlugins().getReplace() != null)
            {
                // keep the PACS rights, only the plugin rights are replaced
                for (Right right : userInfo.getForcedRights().getAllowedRights()) {
                    if (right.getId().matches("PACS-[A-Za-z]+")) {
                        accessList.allow(right);
                    }
                }
                for (UserPluginListType.Replace.Item item : userRequest.getPlugins().getReplace().getItem())
                {
                    Plugin plugin = PluginToolbox.getPluginByName(item.getPlugin());

                    if (plugin == null)
                    {
                        throw new InvalidParameterException("", item.getPlugin(),
                                ParameterType.PLUGIN);
                    }

                    Right pluginRight = userManager.getRight(plugin.getShortName());

                    accessList.allow(pluginRight);
                }
            }
        } catch (NotFoundException e)
        {
            throw new InvalidParameterException(e.getMessage(), "", ParameterType.PLUGIN);
        }

        userInfo.setForcedRights(accessList);
    }

    /**
     * Finds the first non-deleted location whose getUserId equals regID by scanning the full list
     * from the user manager. The user manager comes from the Connector singleton, so callers need
     * not pass one. No match throws InvalidParameterException with regID as the value. A null
     * regID throws NullPointerException.
     */
    public static Location getLocationByLOUI(Envelope envelope, String regID) throws InvalidParameterException, InsufficientRightsException, SessionException
    {
        UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
        for (Location location : userManager.getAllLocations(envelope))
        {
            if (regID.equals(location.getUserId()) && !location.isDeleted())
            {
                Helper.INFOLOG("getLocationByLOUI: " + location.getName());
                return location;
            }
        }
        throw new InvalidParameterException("", regID, ParameterType.LOCATION);
    }

}
