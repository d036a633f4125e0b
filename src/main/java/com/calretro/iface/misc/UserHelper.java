/*
 * Copies the sections of a UserRequest onto a UserInfo, or, for a new password, straight to the
 * user manager: plain fields, groups, forced rights, password options, locations and plugin
 * rights. Each method returns at once when its section is absent. The group, right, location and
 * plugin methods check an incremental section first (Add/Remove against the user's current values)
 * and use a replace section only when no incremental one is given. applyRights and applyPlugins
 * both write the forced-rights AccessList, and each replace mode keeps the other's share of
 * rights, split by whether the id matches "PACS-" plus letters. Bad input surfaces as
 * InvalidParameterException or InvalidOperationException tagged with a ParameterType, while softer
 * problems come back as warning strings.
 */
package com.calretro.iface.misc;

import com.calretro.iface.exception.AuthenticationException;
import com.calretro.iface.exception.InvalidOperationException;
import com.calretro.iface.exception.InvalidParameterException;
import com.calretro.iface.exception.ParameterType;
import com.calretro.iface.types.FieldIDValuePairType;
import com.calretro.iface.types.UserLocationListType;
import com.calretro.iface.types.UserPasswordParametersType;
import com.calretro.iface.types.UserRequest;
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

/**
 * Holds no state: every method is static and works only on the UserInfo, request, envelope and
 * facade passed in.
 */
public class UserHelper {

    /**
     * Returns an empty list, and leaves the account type alone, when no fields were requested;
     * otherwise it returns one warning per rejected colid.
     */
    public static List<String> applySettings(UserInfo userInfo, UserRequest userRequest) {
        if (userRequest.getRequestedFields() == null || userRequest.getRequestedFields().getField() == null || userRequest.getRequestedFields().getField().isEmpty()) {
            return List.of();
        }

        List<String> warnings = new ArrayList<>();
        UserInfoObjectConverter uioc = new UserInfoObjectConverter();
        final List<String> DBFIELDS = List.of(
                "URES", "ADDR", "UTMZ", "MAIL", "EMA2",
                "EMA3", "UDEV", "UGRP", "URLE", "UNAM",
                "UNOT", "UPH1", "UPH2", "URAI", "UACS",
                "UACW"
        );

        // Checked before DBFIELDS, so UTMZ and UGRP, which sit in both lists, are always reported
        // as unsupported and never written. Example: fields UNAM, UTMZ, XXXX set UNAM and warn
        // "Colid [UTMZ] is not supported" and "Colid [XXXX] is invalid".
        List<String> unsupported = List.of("UTMZ", "UGRP", "URGT", "UVER", "UCOD", "UDRE");
        for (FieldIDValuePairType f : userRequest.getRequestedFields().getField()) {
            if (unsupported.contains(f.getColid())) {
                warnings.add(String.format("Colid [%s] is not supported", f.getColid()));
                continue;
            }
            if (DBFIELDS.contains(f.getColid())) {
                // The converter for the colid writes the raw string value into the matching
                // UserInfo property.
                uioc.getPropertyConverter(f.getColid()).setValue(userInfo, f.getValue());

            } else {
                warnings.add(String.format("Colid [%s] is invalid", f.getColid()));
            }
        }
        // Runs for any non-empty field list, even when every field was rejected.
        userInfo.setAccountType(UserAccountTypeEnum.regular);
        return warnings;
    }

    /**
     * Ends by keeping the primary group a member of the final set, or null when the set is empty.
     */
    public static void applyGroups(Envelope envelope, UserManagerFacade userManager, UserInfo userInfo, UserRequest userRequest) throws SessionException, InvalidOperationException, InvalidParameterException {
        if (userRequest.getGroups() == null) {
            return;
        }

        Set<Group> groups = new HashSet<>();
        if (userRequest.getGroups().getIncremental() != null) {
            // Adds and removes go to the set that userInfo.getGroups() returns, and that set is
            // stored back on the user at the end.
            groups = userInfo.getGroups();
            for (var g : userRequest.getGroups().getIncremental().getItem()) {
                try {

                    // Thrown outside the catch below, so it reaches the caller unchanged with a
                    // null value.
                    if (g.getOperation() == null) {
                        throw new InvalidOperationException("", null, ParameterType.GROUP);
                    }
                    switch (g.getOperation()) {
                        case "Add" -> {
                            groups.add(userManager.getGroupByGroupId(envelope, g.getGroup()));
                            if (g.isSetPrimary() != null && g.isSetPrimary().equals(true)) {
                                Helper.INFOLOG(g.getGroup() + "is primary Group");
                                // The group is looked up a second time here rather than reusing
                                // the one just added.
                                userInfo.setPrimaryGroup(userManager.getGroupByGroupId(envelope, g.getGroup()));
                            }
                            Helper.INFOLOG("User: " + userRequest.getUser() + " Incremetal Group Add: " + g.getGroup());
                        }

                        case "Remove" -> {
                            // Removing a group the user does not have leaves the set unchanged;
                            // only an unknown group id fails, through NotFoundException.
                            groups.remove(userManager.getGroupByGroupId(envelope, g.getGroup()));
                            Helper.INFOLOG("User: " + userRequest.getUser() + " Incremetal Group Remove: " + g.getGroup());
                        }
                        default -> throw new InvalidOperationException("", g.getGroup(), ParameterType.GROUP);
                    }

                } catch (NotFoundException | NullPointerException e) {
                    // The lookup's message and the offending group id are passed on so the caller
                    // can report which item failed.
                    throw new InvalidParameterException(e.getMessage(), g.getGroup(), ParameterType.GROUP);
                }
            }

        } else if (userRequest.getGroups().getReplace() != null) {
            // Replace drops all current groups; an empty item list leaves the user with no groups
            // and, below, no primary group.
            groups = new HashSet<>();

            for (var g : userRequest.getGroups().getReplace().getItem()) {
                try {
                    groups.add(userManager.getGroupByGroupId(envelope, g.getGroup()));

                    if (g.isSetPrimary() != null && g.isSetPrimary().equals(true)) {
                        userInfo.setPrimaryGroup(userManager.getGroupByGroupId(envelope, g.getGroup()));
                    }
                } catch (NotFoundException e) {
                    throw new InvalidParameterException(e.getMessage(), g.getGroup(), ParameterType.GROUP);
                }
            }
        }
        // Example: groups {A, B} with primary C clears the primary, then the next step picks A or
        // B. Which one depends on the set's iteration order, which a HashSet does not define.
        if (groups.isEmpty() || !groups.contains(userInfo.getPrimaryGroup())) {
            userInfo.setPrimaryGroup(null);
        }
        if (userInfo.getPrimaryGroup() == null && !groups.isEmpty()) {
            userInfo.setPrimaryGroup(groups.iterator().next());
        }

        userInfo.setGroups(groups);
    }

    /**
     * Incremental mode edits the user's current forced rights; replace mode builds a new
     * AccessList from the kept non-PACS rights plus the requested ones.
     */
    public static void applyRights(UserInfo userInfo, UserRequest userRequest) throws InvalidOperationException, InvalidParameterException {
        if (userRequest.getRights() == null) {
            return;
        }

        AccessList accessList = new AccessList();
        try {
            if (userRequest.getRights().getIncremental() != null) {
                accessList = userInfo.getForcedRights();
                for (var r : userRequest.getRights().getIncremental().getItem()) {
                    if (r.getOperation() == null) {
                        throw new InvalidOperationException("", null, ParameterType.RIGHT);
                    }
                    if (r.getRight() == null) {
                        throw new InvalidParameterException("", null, ParameterType.RIGHT);
                    }
                    switch (r.getOperation()) {
                        case "Add" -> {
                            // An unknown right name makes PacsRight.valueOf throw
                            // IllegalArgumentException, which the outer catch turns into
                            // InvalidParameterException.
                            accessList.allow(PacsRight.valueOf(r.getRight()));
                            Helper.INFOLOG("Incremental added Right: " + PacsRight.valueOf(r.getRight()).getId());
                        }
                        case "Remove" -> {
                            accessList.restrict(PacsRight.valueOf(r.getRight()));
                            Helper.INFOLOG("Incremental removed Right: " + PacsRight.valueOf(r.getRight()).getId());
                        }
                        default -> throw new InvalidOperationException("", r.getOperation(), ParameterType.RIGHT);
                    }
                }
            } else if (userRequest.getRights().getReplace() != null) {
                // keep the rights that are not of the "PACS-..." kind (e.g. plugin rights)
                for (Right r : userInfo.getForcedRights().getAllowedRights()) {
                    // matches needs the whole id to fit: "PACS-VIEW" is dropped, while
                    // "PACS-VIEW2" or "PACS_VIEW" is kept. Only allowed rights are copied, so
                    // earlier restrictions do not carry over.
                    if (!r.getId().matches("PACS-[A-Za-z]+")) {
                        accessList.allow(r);
                    }
                }

                // Replace items have no operation; each named right is simply allowed.
                for (var r : userRequest.getRights().getReplace().getItem()) {
                    if (r.getRight() == null) {
                        throw new InvalidParameterException("", null, ParameterType.RIGHT);
                    }

                    accessList.allow(PacsRight.valueOf(r.getRight()));
                    Helper.INFOLOG("Replace mode Right: " + r.getRight());

                }
            }
        } catch (IllegalArgumentException e) {
            // The failing right is not tracked here, so the parameter value is null.
            throw new InvalidParameterException(e.getMessage(), null, ParameterType.RIGHT);
        }

        userInfo.setForcedRights(accessList);
    }

    /**
     * Returns warnings for every default it applies; an absent options section returns an empty
     * list and changes nothing.
     */
    public static List<String> applyPasswordParameters(UserInfo userInfo, UserRequest userRequest) {
        if (userRequest.getPasswordOptions() == null) {
            return List.of();
        }

        UserPasswordParametersType passwordParameters = userRequest.getPasswordOptions();

        List<String> warnings = new ArrayList<>();

        // getByString yields null for a mode it does not recognise. NEVER is only set as a default
        // when the user has no mode yet; an existing mode is kept silently.
        UserInfo.USER_PW_EXPIRE_TYPE expirationMode = UserInfo.USER_PW_EXPIRE_TYPE.getByString(passwordParameters.getExpirationMode());
        if (expirationMode == null && userInfo.getUserPwExpire() == null) {
            warnings.add("No expiration mode was provided, using default: NEVER");
            userInfo.setUserPwExpire(UserInfo.USER_PW_EXPIRE_TYPE.NEVER);
        }

        if (expirationMode != null) {
            userInfo.setUserPwExpire(expirationMode);
        }


        // One count feeds both the day limit and the login-count limit. Example: a non-NEVER mode
        // with count 30 sets both to 30, and count 0 is accepted.
        if (expirationMode != null && expirationMode != UserInfo.USER_PW_EXPIRE_TYPE.NEVER &&
                passwordParameters.getExpirationCount() != null && passwordParameters.getExpirationCount() >= 0) {

            userInfo.setUserPwDay(passwordParameters.getExpirationCount());
            userInfo.setUserPwLoginCount(passwordParameters.getExpirationCount());
        } else {
            // Without a usable count, negative stored limits are raised to 0 and non-negative ones
            // are kept.
            if (userInfo.getUserPwLoginCount() < 0) {
                userInfo.setUserPwLoginCount(0);
            }
            if (userInfo.getUserPwDay() < 0) {
                userInfo.setUserPwDay(0);
            }

            // Warns only when a mode other than NEVER was given, since NEVER needs no count.
            if (expirationMode != null && expirationMode != UserInfo.USER_PW_EXPIRE_TYPE.NEVER) {
                warnings.add(String.format("Invalid password expiration count: %s. Using default password expiration count: 0", passwordParameters.getExpirationCount()));
            }
        }

        // A null flag leaves the user's change-on-first-login setting as it was.
        Boolean passwordChange = passwordParameters.isChangeFirst();
        if (passwordChange != null) {
            userInfo.setUserPwCha(passwordChange);
        }

        String revalidate = passwordParameters.getRevalidate();
        // Only "admin" and "user" are accepted, with case counting. Any other value falls back to
        // "admin" with a warning only when the user has no revalidate setting yet; otherwise the
        // stored one stays and no warning is added.
        if (!"admin".equals(revalidate) && !"user".equals(revalidate) && userInfo.getUserPwRev() == null) {
            userInfo.setUserPwRev("admin");
            warnings.add("Invalid revalidate option, using default: admin");
        } else if ("admin".equals(revalidate) || "user".equals(revalidate)) {
            userInfo.setUserPwRev(passwordParameters.getRevalidate());
        }

        return warnings;
    }

    /**
     * Incremental mode edits the user's current location list; replace mode builds a new list.
     * Locations are resolved by id through getLocationByLOUI.
     */
    public static void applyLocation(Envelope envelope, UserInfo userInfo, UserRequest userRequest) throws InvalidParameterException, InsufficientRightsException, SessionException, InvalidOperationException {
        if (userRequest.getLocations() == null) {
            return;
        }
        List<Location> locations = new ArrayList<>();
        if (userRequest.getLocations().getIncremental() != null) {
            locations = userInfo.getLocations();
            for (UserLocationListType.Incremental.Item item : userRequest.getLocations().getIncremental().getItem()) {
                try {
                    if (item.getOperation() == null) {
                        throw new InvalidOperationException("", null, ParameterType.LOCATION);
                    }
                    switch (item.getOperation()) {
                        // Add can put the same location in twice because this is a list; Remove
                        // drops only the first equal entry. An unknown id throws
                        // InvalidParameterException, which passes through uncaught.
                        case "Add" -> locations.add(getLocationByLOUI(envelope, item.getLocation()));
                        case "Remove" -> locations.remove(getLocationByLOUI(envelope, item.getLocation()));
                        default -> throw new InvalidOperationException("", item.getOperation(), ParameterType.LOCATION);
                    }
                } catch (InsufficientRightsException | NullPointerException e) {
                    // A null location id makes the equals call in getLocationByLOUI throw
                    // NullPointerException, which ends up here with the id.
                    throw new InvalidParameterException(e.getMessage(), item.getLocation(), ParameterType.LOCATION);
                }
            }
        } else if (userRequest.getLocations().getReplace() != null) {
            // The new, still empty list is set on the user before it is filled. If a later item
            // throws, the user is left holding the items added so far.
            userInfo.setLocations(locations);
            for (UserLocationListType.Replace.Item item : userRequest.getLocations().getReplace().getItem()) {
                // Null ids are rejected here because getLocationByLOUI would otherwise throw
                // NullPointerException, which this branch does not catch.
                if (item.getLocation() == null) {
                    throw new InvalidParameterException("", item.getLocation(), ParameterType.LOCATION);
                }
                locations.add(getLocationByLOUI(envelope, item.getLocation()));
                if (item.isSetDefault() != null && item.isSetDefault()) {
                }
                Helper.INFOLOG("Replace mode Right: " + item.getLocation());
            }
        }

        userInfo.setLocations(locations);
    }

    /**
     * Does nothing for a null, empty or whitespace-only password. Otherwise it changes the
     * password, then saves the edit data passing the same password and false, and wraps any
     * session, SQL or userland failure as InvalidPasswordException.
     */
    public static void changePassword(Envelope envelope, UserManagerFacade userManager, UserEditData userEditData, UserRequest userRequest) throws InvalidPasswordException, AuthenticationException {
        if (userRequest.getPassword() != null && !userRequest.getPassword().isBlank()) {
            try {
                userManager.changeUserPassword(envelope, userRequest.getUser(), userRequest.getPassword());
                userManager.editUser(envelope, userEditData, userRequest.getPassword(), false);
            } catch (SessionException | SQLException | UserlandException e) {
                throw new InvalidPasswordException("Password Error: " + e.getMessage());
            }
        }
    }

    /**
     * Each plugin name is resolved through PluginToolbox to a Plugin, and its short name through
     * the user manager to a Right, which is then allowed or restricted in the forced rights.
     */
    public static void applyPlugins(UserManagerFacade userManager, UserInfo userInfo, UserRequest userRequest) throws InvalidParameterException, InvalidOperationException, SessionException {
        if (userRequest.getPlugins() == null) {
            return;
        }

        AccessList accessList = new AccessList();
        try {
            if (userRequest.getPlugins().getIncremental() != null) {
                accessList = userInfo.getForcedRights();
                for (var r : userRequest.getPlugins().getIncremental().getItem()) {
                    Plugin plugin = PluginToolbox.getPluginByName(r.getPlugin());
                    if (plugin == null) {
                        // An unknown plugin name fails with that name as the parameter value.
                        throw new InvalidParameterException("", r.getPlugin(), ParameterType.PLUGIN);
                    }
                    // getRight can throw NotFoundException; the outer catch reports it with an
                    // empty value because the plugin name is out of scope there.
                    Right pluginRight = userManager.getRight(plugin.getShortName());

                    switch (r.getOperation()) {
                        case "Add" -> accessList.allow(pluginRight);
                        case "Remove" -> accessList.restrict(pluginRight);
                        default -> throw new InvalidOperationException("", r.getOperation(), ParameterType.PLUGIN);
                    }

                }
            } else if (userRequest.getPlugins().getReplace() != null) {
                // keep only the "PACS-..." rights, plugin rights are replaced
                for (Right r : userInfo.getForcedRights().getAllowedRights()) {
                    // This is the reverse of the filter in applyRights, so between them the two
                    // replace modes split the allowed rights. Example: allowed {PACS-VIEW, right
                    // of plugin X} replaced with plugin P gives {PACS-VIEW, right of P}.
                    if (r.getId().matches("PACS-[A-Za-z]+")) {
                        accessList.allow(r);
                    }
                }
                for (var r : userRequest.getPlugins().getReplace().getItem()) {
                    Plugin plugin = PluginToolbox.getPluginByName(r.getPlugin());
                    if (plugin == null) {
                        throw new InvalidParameterException("", r.getPlugin(), ParameterType.PLUGIN);
                    }
                    Right pluginRight = userManager.getRight(plugin.getShortName());
                    accessList.allow(pluginRight);
                }
            }
        } catch (NotFoundException e) {
            throw new InvalidParameterException(e.getMessage(), "", ParameterType.PLUGIN);
        }

        userInfo.setForcedRights(accessList);
    }

    /**
     * Fetches the user manager from the Connector singleton instead of taking it as a parameter,
     * then scans every location on each call. Returns the first non-deleted location whose user id
     * equals regID, and throws InvalidParameterException carrying regID when none matches.
     */
    public static Location getLocationByLOUI(Envelope envelope, String regID) throws InvalidParameterException, InsufficientRightsException, SessionException {
        UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
        for (Location location : userManager.getAllLocations(envelope)) {
            if (regID.equals(location.getUserId()) && !location.isDeleted()) {
                Helper.INFOLOG("getLocationByLOUI: " + location.getName());
                return location;
            }
        }
        throw new InvalidParameterException("", regID, ParameterType.LOCATION);
    }
}
