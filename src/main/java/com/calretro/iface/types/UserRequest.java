/*
 * Shared body of the user requests: it names the user and optionally carries a password, password
 * options, requested fields, rights, and change lists for plugins, groups, managed groups,
 * locations and practices, plus a message context. JAXB writes the elements in the listed order
 * and reads and writes the fields directly, so the accessors only get and set references. Each
 * change list comes as its own type with Incremental and Replace shapes.
 */
package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserRequest", propOrder = {
    "user",
    "password",
    "passwordOptions",
    "requestedFields",
    "rights",
    "plugins",
    "groups",
    "managedGroups",
    "locations",
    "practices",
    "context"
})
@XmlSeeAlso({
    // Listing the three subclasses lets a JAXB context built from this class also know their root
    // elements, so each can be read and written.
    StoreUserRequest.class,
    UpdateUserRequest.class,
    CreateUserRequest.class
})
public class UserRequest {

    // The only element marked required; every other field is optional and stays null when its
    // element is absent.
    @XmlElement(name = "User", required = true)
    protected String user;
    // Held as a plain String as received; this class neither checks nor transforms it.
    @XmlElement(name = "Password")
    protected String password;
    @XmlElement(name = "PasswordOptions")
    protected UserPasswordParametersType passwordOptions;
    // Typed as the base RecordType, so any subclass known to the JAXB context, such as a study
    // record, can be placed here.
    @XmlElement(name = "RequestedFields")
    protected RecordType requestedFields;
    @XmlElement(name = "Rights")
    protected UserRightListType rights;
    @XmlElement(name = "Plugins")
    protected UserPluginListType plugins;
    @XmlElement(name = "Groups")
    protected UserGroupListType groups;
    @XmlElement(name = "ManagedGroups")
    protected UserManagedGroupListType managedGroups;
    @XmlElement(name = "Locations")
    protected UserLocationListType locations;
    @XmlElement(name = "Practices")
    protected UserPracticeListType practices;
    // Written last, after all change lists, as the propOrder sets.
    @XmlElement(name = "Context")
    protected MessageContextType context;

    public String getUser() {
        return user;
    }

    public void setUser(String value) {
        this.user = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public UserPasswordParametersType getPasswordOptions() {
        return passwordOptions;
    }

    public void setPasswordOptions(UserPasswordParametersType value) {
        this.passwordOptions = value;
    }

    public RecordType getRequestedFields() {
        return requestedFields;
    }

    public void setRequestedFields(RecordType value) {
        this.requestedFields = value;
    }

    public UserRightListType getRights() {
        return rights;
    }

    public void setRights(UserRightListType value) {
        this.rights = value;
    }

    public UserPluginListType getPlugins() {
        return plugins;
    }

    public void setPlugins(UserPluginListType value) {
        this.plugins = value;
    }

    public UserGroupListType getGroups() {
        return groups;
    }

    public void setGroups(UserGroupListType value) {
        this.groups = value;
    }

    public UserManagedGroupListType getManagedGroups() {
        return managedGroups;
    }

    public void setManagedGroups(UserManagedGroupListType value) {
        this.managedGroups = value;
    }

    public UserLocationListType getLocations() {
        return locations;
    }

    public void setLocations(UserLocationListType value) {
        this.locations = value;
    }

    public UserPracticeListType getPractices() {
        return practices;
    }

    public void setPractices(UserPracticeListType value) {
        this.practices = value;
    }

    public MessageContextType getContext() {
        return context;
    }

    public void setContext(MessageContextType value) {
        this.context = value;
    }

}
