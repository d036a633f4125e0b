/*
 * Implements SettingsFacade on the client side by forwarding each call to a remote
 * SettingsFacadeRMI object obtained through the inherited getStub(), passing arguments through
 * unchanged and returning the remote result as is. Every public method has the same shape: one
 * attempt, then on RemoteException a call to invalidateStub() and exactly one retry, then on a
 * second RemoteException another invalidateStub() and a ConnectorException naming the remote
 * method, host, port and registry name. The only state the methods share is the stub managed by
 * RMIClientBase. A failure in one method therefore changes what getStub() supplies to the next
 * call of any other method. No method adds local validation, caching or conversion of its own.
 */
package com.calretro.pacs.services.settings.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.RMIClientBase;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
import com.calretro.pacs.modules.gwt.descriptors.devices.CommandResult;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceSopClass;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.Router;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.descriptors.settings.ProfileCopyPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingScheme;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.adminprefs.PrefOwnerType;
import com.calretro.pacs.modules.gwt.descriptors.settings.ldap.LdapConfiguration;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CategoriesData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomPrinterConfig;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomSettings;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingsFacadeRMIClient extends RMIClientBase<SettingsFacadeRMI> implements SettingsFacade
{
    /**
     * Hands host, port and the fixed registry name "SettingsFacade" to the base class. The
     * inherited host, port and registryName fields used in every ConnectorException message below
     * come from there, so changing the name here changes both the lookup target and the text of
     * every failure message.
     */
    public SettingsFacadeRMIClient(String host, int port)
    {
        super(host, port, "SettingsFacade");
    }

    /**
     * Takes a Session where most methods take an Envelope. It declares no checked exception yet
     * can throw ConnectorException, which by Java's rules means ConnectorException is unchecked.
     * Callers are therefore not forced to handle the connection failure that every method in this
     * class can raise.
     */
    public SettingScheme createSettingScheme(Session session)
    {
        try {
            // First attempt. Only RemoteException and its subclasses are caught below; any other
            // exception thrown by the stub leaves the method unchanged, with no retry and no
            // invalidation.
            return getStub().createSettingScheme(session);
        }
        catch (RemoteException e) {
            // The stub is invalidated before the retry so the second getStub() call does not
            // simply reuse the reference that just failed. The first exception e is dropped at
            // this point and never reaches the caller.
            invalidateStub();
            try {
                // This is the only retry. A second RemoteException is not retried again, so one
                // call to this client costs at most two remote invocations before it gives up.
                return getStub().createSettingScheme(session);
            }
            catch (RemoteException e1) {
                // The stub is invalidated again before throwing. This leaves the base class marked
                // as having a failed stub, so the next call of any method on this client does not
                // start from the stub that failed twice.
                invalidateStub();
                // The message embeds the remote method name and the registry location, and e1, the
                // second failure, becomes the cause. Because e from the first attempt is not
                // attached, its stack trace is lost once the retry has also failed.
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.createSettingScheme()) failed on remote object which is located in RMI registry ("
                    + host + ":" + port
                    + ") under name ("
                    + registryName
                    + ")",
                    e1);
            }
        }
    }

    /**
     * Sends one SettingSection with the caller's Envelope and returns the server's boolean
     * unchanged. The retry resends the same section, so if the first attempt reached the server
     * before the RemoteException surfaced, the remote save runs twice for a single local call.
     * EPException, if thrown remotely and not itself a RemoteException, reaches the caller
     * directly on either attempt.
     */
    public boolean SaveSection(Envelope envelope, SettingSection section) throws EPException
    {
        try {
            return getStub().SaveSection(envelope, section);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().SaveSection(envelope, section);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.SaveSection()) failed on remote object which is located in RMI registry ("
                    + host + ":" + port
                    + ") under name ("
                    + registryName
                    + ")",
                    e1);
            }
        }
    }

    /**
     * Read-only lookup whose only argument is the Envelope. The SettingList is returned exactly as
     * the stub delivers it, so a null from the remote side comes back to the caller as null.
     */
    public SettingList getServerInfo(Envelope envelope) throws EPException
    {
        try {
            return getStub().getServerInfo(envelope);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getServerInfo(envelope);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getServerInfo()) failed on remote object which is located in RMI registry ("
                    + host + ":" + port
                    + ") under name ("
                    + registryName
                    + ")",
                    e1);
            }
        }
    }

    /**
     * Forwards the int user_id without any range check. A zero or negative id reaches the server
     * unchanged, and any rejection comes back as a remote exception rather than being raised here.
     */
    public SettingList getUserSettings(Envelope envelope, int user_id) throws EPException
    {
        try {
            return getStub().getUserSettings(envelope, user_id);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getUserSettings(envelope, user_id);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getUserSettings) failed on remote object which is located in RMI registry ("
                    + host + ":" + port
                    + ") under name ("
                    + registryName
                    + ")",
                    e1);
            }
        }
    }


    /**
     * All four arguments go to the remote call in the same order on both attempts: the Envelope,
     * the UserType configuration level, the owner id string and the int device type. A null
     * ownerId or configLevel is passed through rather than rejected on this side.
     */
    public SettingList getPreferences(Envelope envelope, UserType configLevel, String ownerId, int deviceType) throws EPException
    {
        try {
            return getStub().getPreferences(envelope, configLevel, ownerId, deviceType);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getPreferences(envelope, configLevel, ownerId, deviceType);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getPreferences) failed on remote object which is located in RMI registry ("
                    + host + ":" + port
                    + ") under name ("
                    + registryName
                    + ")",
                    e1);
            }
        }
    }

    /**
     * Same single-argument shape as getServerInfo, but it calls the remote getServerSettings. The
     * two are separate remote methods, and this class does not combine or compare their results.
     */
    public SettingList getServerSettings(Envelope envelope) throws EPException
    {
        try {
            return getStub().getServerSettings(envelope);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getServerSettings(envelope);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getServerSettings()) failed on remote object which is located in RMI registry ("
                    + host + ":" + port
                    + ") under name ("
                    + registryName
                    + ")",
                    e1);
            }
        }
    }

    /**
     * Declares only SessionException. For this to compile, every checked exception the remote
     * getSecuritySetting declares, apart from RemoteException, must be a SessionException or a
     * subtype of it. Returns a single SettingSection rather than a SettingList.
     */
    public SettingSection getSecuritySetting(Envelope envelope) throws SessionException
    {
        try {
            return getStub().getSecuritySetting(envelope);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getSecuritySetting(envelope);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getSecuritySetting()) failed on remote object which is located in RMI registry ("
                    + host + ":" + port
                    + ") under name ("
                    + registryName
                    + ")",
                    e1);
            }
        }
    }

    /**
     * Saves one section and returns the server's ServerSettingResult. SessionException and
     * UserlandException from the remote side propagate from whichever attempt raised them. As with
     * SaveSection, the retry resends the same section object.
     */
    public ServerSettingResult saveServerSection(Envelope envelope, SettingSection section) throws SessionException, UserlandException
    {
        try {
            return getStub().saveServerSection(envelope, section);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().saveServerSection(envelope, section);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.saveServerSection()) failed on remote object which is located in RMI registry ("
                    + host + ":" + port
                    + ") under name ("
                    + registryName
                    + ")",
                    e1);
            }
        }
    }

    /**
     * Sends the target owner types, the complete SettingList and the ids of the changed settings
     * in one remote call. The returned map, keyed by PrefOwnerType, is passed back untouched.
     * Nothing here checks that the changed ids actually occur in the setting list or that the
     * target list is non-empty.
     */
    public Map<PrefOwnerType, String> saveAdminPrefs(Envelope envelope, List<PrefOwnerType> targetList, SettingList settingList, List<String> changedSettingIdList) throws EPException
    {
        try {
            return getStub().saveAdminPrefs(envelope, targetList, settingList, changedSettingIdList);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().saveAdminPrefs(envelope, targetList, settingList, changedSettingIdList);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.saveAdminPrefs()) failed on remote object which is located in RMI registry ("
                    + host + ":" + port
                    + ") under name ("
                    + registryName
                    + ")",
                    e1);
            }
        }
    }

    /**
     * One-argument overload. Java selects which remote getDevices to call from the argument count
     * at compile time, so this overload and the one taking an exclusion list are distinct remote
     * methods, not one method with a default value.
     */
    @Override
    public List<BaseDevice> getDevices(Envelope envelope) throws SessionException, UserlandException
    {
        try {
            return getStub().getDevices(envelope);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getDevices(envelope);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getDevices()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Mirrors getDevices(Envelope) but returns Router objects instead of BaseDevice. The retry and
     * failure handling are the same, including the unchecked ConnectorException after the second
     * RemoteException.
     */
    public List<Router> getRouters(Envelope envelope) throws SessionException, UserlandException
    {
        try {
            return getStub().getRouters(envelope);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getRouters(envelope);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getRouters()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * The exclusion list is forwarded without being inspected. Filtering, and whatever an empty or
     * null list means, is decided by the server. The failure message here is word for word the
     * same as the one-argument overload's, so the cause's stack trace is what shows which overload
     * failed.
     */
    @Override
    public List<BaseDevice> getDevices(Envelope envelope, List<String> excludeDeviceIds) throws SessionException, UserlandException
    {
        try {
            return getStub().getDevices(envelope, excludeDeviceIds);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getDevices(envelope, excludeDeviceIds);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getDevices()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Router counterpart of the excluding getDevices overload. excludeRouterIds goes to the server
     * as given, and its message text likewise matches the one-argument getRouters.
     */
    public List<Router> getRouters(Envelope envelope, List<String> excludeRouterIds) throws SessionException, UserlandException
    {
        try {
            return getStub().getRouters(envelope, excludeRouterIds);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getRouters(envelope, excludeRouterIds);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getRouters()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }


    public Set<ToDo> persistDevice(Envelope envelope, Boolean addNew, BaseDevice device) throws EPException
    {
        try {
            return getStub().persistDevice(envelope, addNew, device);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().persistDevice(envelope, addNew, device);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.persistDevice()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Returns all device categories as one CategoriesData object in a single round trip. No
     * per-category calls are made here.
     */
    public CategoriesData getDeviceCategories(Envelope envelope) throws EPException
    {
        try {
            return getStub().getDeviceCategories(envelope);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getDeviceCategories(envelope);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getDeviceCategories()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Sends the whole BaseDevice rather than its id and returns the server's CommandResult. A
     * RemoteException from the ping call itself gets the same single retry as any other method, so
     * up to two remote ping requests may be made before ConnectorException is thrown.
     */
    public CommandResult pingDevice(Envelope envelope, BaseDevice device) throws EPException
    {
        try {
            return getStub().pingDevice(envelope, device);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().pingDevice(envelope, device);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.pingDevice()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Only SessionException is declared, and it propagates unchanged. The list of DeviceSopClass
     * entries is returned as delivered, with no copy or sorting.
     */
    public List<DeviceSopClass> getSystemSopClasses(Envelope envelope) throws SessionException
    {
        try {
            return getStub().getSystemSopClasses(envelope);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getSystemSopClasses(envelope);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getSystemSopClasses()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }


    /**
     * Envelope-only read that returns the server's DeviceEditorInfo as is, with the same
     * two-attempt handling.
     */
    public DeviceEditorInfo getDeviceEditorInfo(Envelope envelope) throws EPException
    {
        try {
            return getStub().getDeviceEditorInfo(envelope);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getDeviceEditorInfo(envelope);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getDeviceEditorInfo()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Returns the DICOM settings as one DicomSettings object. setDicomSettings below takes the
     * same type, so a caller can read, modify and send back an object of that type through this
     * client.
     */
    public DicomSettings getDicomSettings(Envelope envelope) throws EPException
    {
        try {
            return getStub().getDicomSettings(envelope);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getDicomSettings(envelope);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getDicomSettings()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Void write, so success is signalled only by returning normally. If both attempts end in
     * RemoteException, the caller gets ConnectorException and cannot tell from it whether either
     * attempt was applied on the server.
     */
    public void setDicomSettings(Envelope envelope, DicomSettings settings) throws EPException
    {
        try {
            getStub().setDicomSettings(envelope, settings);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().setDicomSettings(envelope, settings);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.setDicomSettings()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }


    /**
     * Reads the printer configuration. Only SessionException is declared, and the
     * DicomPrinterConfig is returned unchanged.
     */
    @Override
    public DicomPrinterConfig getDicomPrinter(Envelope envelope) throws SessionException
    {
        try {
            return getStub().getDicomPrinter(envelope);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getDicomPrinter(envelope);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getDicomPrinter()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Writes the printer configuration with no return value. As with setDicomSettings, a
     * ConnectorException leaves the caller unable to tell whether the remote side stored the
     * configuration from either attempt.
     */
    @Override
    public void setDicomPrinter(Envelope envelope, DicomPrinterConfig printerConfig) throws SessionException
    {
        try {
            getStub().setDicomPrinter(envelope, printerConfig);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().setDicomPrinter(envelope, printerConfig);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.setDicomPrinter()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    @Override
    public Set<ToDo> setDataCoercionRules(Envelope envelope, DataCoercionRules rules) throws SessionException
    {
        try {
            return getStub().setDataCoercionRules(envelope, rules);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().setDataCoercionRules(envelope, rules);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.setDataCoercionRules()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * The parameter named rules has type CoercionMapping, while the result is a DataCoercionRules.
     * The argument is used only to select what the server returns and is forwarded unchanged.
     */
    @Override
    public DataCoercionRules getDataCoercionRules(Envelope envelope, CoercionMapping rules) throws SessionException
    {
        try {
            return getStub().getDataCoercionRules(envelope, rules);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getDataCoercionRules(envelope, rules);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getDataCoercionRules()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    public Set<ToDo> removeDevice(Envelope envelope, String device_id) throws EPException
    {
        try {
            return getStub().removeDevice(envelope, device_id);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().removeDevice(envelope, device_id);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.removeDevice()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * The int state is forwarded without translation or range check, so the values that enable or
     * disable a device are defined only by the server.
     */
    public void enableDisableDevice(Envelope envelope, String device_id, int state) throws EPException
    {
        try {
            getStub().enableDisableDevice(envelope, device_id, state);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().enableDisableDevice(envelope, device_id, state);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.enableDisableDevice()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    public Set<ToDo> persistCategory(Envelope envelope, Category cat) throws EPException
    {
        try {
            return getStub().persistCategory(envelope, cat);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().persistCategory(envelope, cat);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.persistCategory()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    public Set<ToDo> removeCategory(Envelope envelope, Category cat) throws EPException
    {
        try {
            return getStub().removeCategory(envelope, cat);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().removeCategory(envelope, cat);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.removeCategory()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Takes no Envelope or Session, so no caller identity travels with this request. Only
     * UserlandException is declared besides the unchecked ConnectorException.
     */
    public List<WebserviceDevice> getWebserviceDevices() throws UserlandException
    {
        try {
            return getStub().getWebserviceDevices();
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getWebserviceDevices();
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getWebserviceDevices()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Same argument-free shape as getWebserviceDevices, returning OriginDevice entries as
     * delivered by the stub.
     */
    public List<OriginDevice> getOriginDevices() throws UserlandException
    {
        try {
            return getStub().getOriginDevices();
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getOriginDevices();
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getOriginDevices()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Argument-free lookup of ReplicaDevice entries, with the same retry and failure handling as
     * the other device-list methods.
     */
    public List<ReplicaDevice> getReplicaDevices() throws UserlandException
    {
        try {
            return getStub().getReplicaDevices();
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getReplicaDevices();
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getReplicaDevices()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Returns DicomDevice entries from the remote getMediaCreatorDevices. No Envelope is passed,
     * and the list is not filtered here.
     */
    public List<DicomDevice> getMediaCreatorDevices() throws UserlandException
    {
        try {
            return getStub().getMediaCreatorDevices();
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getMediaCreatorDevices();
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getMediaCreatorDevices()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    public void handleConfirmedTodos(Envelope envelope, Set<ToDo> todo) throws EPException
    {
        try {
            getStub().handleConfirmedTodos(envelope, todo);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().handleConfirmedTodos(envelope, todo);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.handleConfirmedTodos()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Same signature and handling as handleConfirmedTodos but calls the separate remote
     * handleAutomaticTodos. Passing a set to the wrong one of the two is not detected here.
     */
    public void handleAutomaticTodos(Envelope envelope, Set<ToDo> todo) throws EPException
    {
        try {
            getStub().handleAutomaticTodos(envelope, todo);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().handleAutomaticTodos(envelope, todo);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.handleAutomaticTodos()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Sends the SettingProfileParam unchanged. Because the method is void, a caller that receives
     * ConnectorException after a failed retry cannot know from it whether the copy already
     * happened remotely.
     */
    @Override
    public void copyProfileSetting(Envelope envelope, SettingProfileParam settingProfileParam) throws EPException
    {
        try {
            getStub().copyProfileSetting(envelope, settingProfileParam);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().copyProfileSetting(envelope, settingProfileParam);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.copyProfileSetting()) failed on remote object which is located in RMI registry ("
                    + host + ":" + port
                    + ") under name ("
                    + registryName
                    + ")",
                    e1);
            }
        }
    }


    /**
     * Deletes according to the given SettingProfileParam. The parameter object is sent as is on
     * both attempts.
     */
    @Override
    public void deleteProfileSetting(Envelope envelope, SettingProfileParam param) throws EPException
    {
        try {
            getStub().deleteProfileSetting(envelope, param);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().deleteProfileSetting(envelope, param);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.deleteProfileSetting()) failed on remote object which is located in RMI registry ("
                    + host + ":" + port
                    + ") under name ("
                    + registryName
                    + ")",
                    e1);
            }
        }
    }

    /**
     * Envelope-only read that returns the server's SettingProfileType without change.
     */
    @Override
    public SettingProfileType getProfileSetting(Envelope envelope) throws EPException
    {
        try {
            return getStub().getProfileSetting(envelope);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getProfileSetting(envelope);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getProfileSetting()) failed on remote object which is located in RMI registry ("
                    + host + ":" + port
                    + ") under name ("
                    + registryName
                    + ")",
                    e1);
            }
        }
    }

    /**
     * Returns the profile as an XML string. type, user, group and the composed flag go through in
     * that order; no XML is parsed or validated on this side.
     */
    @Override
    public String getProfileXML(Envelope envelope, UserType type, String user, String group, boolean composed) throws EPException
    {
        try {
            return getStub().getProfileXML(envelope, type, user, group, composed);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getProfileXML(envelope, type, user, group, composed);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getProfileXML()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Forwards the search substring, the int limit and the exception list unchanged. Any bound on
     * limit, and what zero or a negative value means, is applied by the server. SessionException
     * and InsufficientRightsException propagate directly.
     */
    @Override
    public List<ProfileType> getProfileCopyUsers(Envelope envelope, String substring, int limit, List<ProfileType> exceptions) throws SessionException, InsufficientRightsException
    {
        try {
            return getStub().getProfileCopyUsers(envelope, substring, limit, exceptions);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getProfileCopyUsers(envelope, substring, limit, exceptions);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getProfileCopyUsers()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Group counterpart of getProfileCopyUsers with identical argument order and handling, calling
     * the remote getProfileCopyGroups instead.
     */
    @Override
    public List<ProfileType> getProfileCopyGroups(Envelope envelope, String substring, int limit, List<ProfileType> exceptions) throws SessionException, InsufficientRightsException
    {
        try {
            return getStub().getProfileCopyGroups(envelope, substring, limit, exceptions);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getProfileCopyGroups(envelope, substring, limit, exceptions);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getProfileCopyGroups()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Passes type, userId and groupId in that order and returns one ProfileCopyPageData. The name
     * inside this method's failure message differs from the Java method name, so a search for
     * getProfileCopyPageData alone will not find that message.
     */
    @Override
    public ProfileCopyPageData getProfileCopyPageData(Envelope envelope, UserType type, String userId, String groupId) throws EPException
    {
        try {
            return getStub().getProfileCopyPageData(envelope, type, userId, groupId);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getProfileCopyPageData(envelope, type, userId, groupId);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getCopyProfilePageData()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Takes no Envelope or Session and declares no checked exception, so the only failure this
     * method adds is ConnectorException. The TagRoot config is sent in full on each attempt.
     */
    @Override
    public void addConfig(UserType type, String name, boolean composed, TagRoot config)
    {
        try {
            getStub().addConfig(type, name, composed, config);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().addConfig(type, name, composed, config);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.addConfig()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Returns the remote boolean for the given type, name and composed flag. When the remote call
     * cannot be made after two attempts, the method throws rather than returning false.
     */
    @Override
    public boolean isConfigLoaded(UserType type, String name, boolean composed)
    {
        try {
            return getStub().isConfigLoaded(type, name, composed);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().isConfigLoaded(type, name, composed);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.isConfigLoaded()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Looked up by the same three keys as isConfigLoaded, but returns a TagBase where addConfig
     * takes a TagRoot.
     */
    @Override
    public TagBase getConfig(UserType type, String name, boolean composed)
    {
        try {
            return getStub().getConfig(type, name, composed);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getConfig(type, name, composed);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getConfig()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Unlike the other config methods it takes only type and name, without the composed flag, and
     * forwards them unchanged.
     */
    @Override
    public void removeConfig(UserType type, String name)
    {
        try {
            getStub().removeConfig(type, name);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().removeConfig(type, name);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.removeConfig()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Argument-free void call to the remote clearConfig, with the same two-attempt handling as
     * every other method.
     */
    @Override
    public void clearConfig()
    {
        try {
            getStub().clearConfig();
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().clearConfig();
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.clearConfig()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Four-argument overload taking a Session, not an Envelope. It maps to a separate remote
     * overload from the five-argument version below rather than supplying a default for
     * doNotCache.
     */
    @Override
    public String getViewerVersion(Session session, String userid, String primaryGroupId, boolean doNotResolve)
    {
        try {
            return getStub().getViewerVersion(session, userid, primaryGroupId, doNotResolve);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getViewerVersion(session, userid, primaryGroupId, doNotResolve);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getViewerVersion()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Adds the doNotCache flag to the four-argument form. Its failure message is identical to the
     * other overload's, so only the cause's stack trace shows which overload failed.
     */
    @Override
    public String getViewerVersion(Session session, String userid, String primaryGroupId, boolean doNotResolve, boolean doNotCache)
    {
        try {
            return getStub().getViewerVersion(session, userid, primaryGroupId, doNotResolve, doNotCache);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getViewerVersion(session, userid, primaryGroupId, doNotResolve, doNotCache);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getViewerVersion()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Returns the list of LdapConfiguration objects as delivered. EPException from the remote side
     * propagates unchanged.
     */
    @Override
    public List<LdapConfiguration> getLdapConfigurations(Envelope envelope) throws EPException
    {
        try {
            return getStub().getLdapConfigurations(envelope);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getLdapConfigurations(envelope);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getLdapConfigurations()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Sends a new LdapConfiguration. A retry resends the same object, so a first attempt that
     * reached the server before failing can lead to the add request arriving twice.
     */
    @Override
    public void addLdapConfiguration(Envelope envelope, LdapConfiguration ldap) throws EPException
    {
        try {
            getStub().addLdapConfiguration(envelope, ldap);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().addLdapConfiguration(envelope, ldap);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.addLdapConfiguration()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Sends the edited LdapConfiguration in full rather than only changed fields, using the same
     * handling as addLdapConfiguration.
     */
    @Override
    public void editLdapConfiguration(Envelope envelope, LdapConfiguration ldap) throws EPException
    {
        try {
            getStub().editLdapConfiguration(envelope, ldap);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().editLdapConfiguration(envelope, ldap);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.editLdapConfiguration()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Deletes by string id. The id is forwarded without a null or empty check.
     */
    @Override
    public void deleteLdapConfiguration(Envelope envelope, String id) throws EPException
    {
        try {
            getStub().deleteLdapConfiguration(envelope, id);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().deleteLdapConfiguration(envelope, id);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.deleteLdapConfiguration()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Fetches one BaseDevice by id without an Envelope. Whatever the server returns for an unknown
     * id, whether null or a UserlandException, passes straight to the caller.
     */
    @Override
    public BaseDevice getDevice(String deviceId) throws UserlandException
    {
        try {
            return getStub().getDevice(deviceId);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getDevice(deviceId);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getDevice()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Argument-free void trigger for the remote doDeviceInit. After two RemoteExceptions the
     * caller gets ConnectorException and cannot tell from it whether initialisation ran.
     */
    @Override
    public void doDeviceInit()
    {
        try {
            getStub().doDeviceInit();
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                getStub().doDeviceInit();
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.doDeviceInit()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Returns the remote boolean for viewerId. A failed connection throws ConnectorException
     * rather than returning false.
     */
    @Override
    public boolean isRegisteredViewer(String viewerId)
    {
        try {
            return getStub().isRegisteredViewer(viewerId);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().isRegisteredViewer(viewerId);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.isRegisteredViewer()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }

    /**
     * Declares Exception, so any non-RemoteException thrown by the remote call reaches the caller
     * unchanged. The xml string is passed through without parsing, and the result string is
     * returned as is.
     */
    @Override
    public String getUploadInformation(String xml) throws Exception
    {
        try {
            return getStub().getUploadInformation(xml);
        }
        catch (RemoteException e) {
            invalidateStub();
            try {
                return getStub().getUploadInformation(xml);
            }
            catch (RemoteException e1) {
                invalidateStub();
                throw new ConnectorException(
                    "RMI call (SettingsFacadeRMI.getUploadInformation()) failed on remote object which is located in RMI registry ("
                        + host + ":" + port
                        + ") under name ("
                        + registryName
                        + ")",
                    e1);
            }
        }
    }
}
