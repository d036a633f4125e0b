/*
 * Wraps another SettingsFacade and forwards each call to it with the same arguments, adding trace
 * output from a SettingsFacadeDebugLogger obtained through DebugLogger.Get. Each method opens that
 * logger in a try-with-resources header by naming the facade method, passing arguments and calling
 * call(), all before the delegate runs. Many methods then hand the delegate's return value to
 * param, while any Throwable goes to exception and is rethrown as is. The logger is closed when
 * the method leaves, whether it returns or throws. The only state here is the delegate reference,
 * so any shared state belongs to the wrapped facade.
 */
package com.calretro.pacs.services.settings.client.interfaces.debug;

import com.calretro.pacs.connector.DebugLogger;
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

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements SettingsFacade entirely by delegation, so it can stand in wherever the interface is
 * expected. Callers get the same results and the same exception objects as they would from the
 * wrapped facade.
 */
public class SettingsFacadeDebug
  implements SettingsFacade
{
  /**
   * The facade that every call is forwarded to. It is set once in the constructor and never
   * reassigned in this class. A null value is not rejected: the first forwarded call would then
   * throw NullPointerException inside the guarded block, where it is logged and rethrown.
   */
  private SettingsFacade facade;
  
  /**
   * Stores the delegate reference as given. No logger is created here, because each method obtains
   * its own logger per call.
   */
  public SettingsFacadeDebug(SettingsFacade facade)
  {
    this.facade = facade;
  }
  
  /**
   * Takes a Session rather than an Envelope. The interface method declares no checked exceptions.
   * The catch-all rethrow still compiles because Java rethrows an effectively final caught
   * Throwable with only the types the try body can throw, which here are unchecked ones.
   */
  public SettingScheme createSettingScheme(Session session)
  {
    // The header runs left to right: Get supplies the logger, method sets the label, param records
    // the session and call marks the start. If any of these throws, the body and the delegate
    // never run. The casts keep each chained value typed as SettingsFacadeDebugLogger so the next
    // step and the resource have that type.
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.createSettingScheme")).param(session)).call())
    {
      SettingScheme scheme = null;
      try
      {
        scheme = this.facade.createSettingScheme(session);
        // The return value is logged through the same param method used for arguments, after the
        // delegate has finished and before the value is returned.
        debug.param(scheme);
        return scheme;
      }
      catch (Throwable t)
      {
        // Records the failure first. The same object is then rethrown, so callers receive the
        // delegate's original exception type and stack trace. The logger is closed afterwards by
        // the try-with-resources.
        debug.exception(t);
        // If close() also throws at this point, Java adds that exception as suppressed to t
        // instead of replacing it.
        throw t;
      }
    }
  }
  
  /**
   * Forwards a section save and logs the envelope first, then the section. The boolean outcome is
   * logged only when the delegate returns normally.
   */
  public boolean SaveSection(Envelope envelope, SettingSection section)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class)).method("SettingsFacade.SaveSection"))
      .param(envelope)).param(section)).call())
    {
      boolean save = false;
      try
      {
        save = this.facade.SaveSection(envelope, section);
        // The boolean is boxed with Boolean.valueOf before it is passed to param. For true or
        // false this yields the cached Boolean.TRUE or Boolean.FALSE.
        debug.param(Boolean.valueOf(save));
        return save;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Single-argument wrapper that logs only the envelope on entry and the SettingList on success. A
   * thrown EPException or runtime error passes through after being logged.
   */
  public SettingList getServerInfo(Envelope envelope)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class)).method("SettingsFacade.getServerInfo")).param(envelope))
      .call())
    {
      SettingList serverInfo = null;
      try
      {
        serverInfo = this.facade.getServerInfo(envelope);
        debug.param(serverInfo);
        return serverInfo;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * The int deviceType is boxed with Integer.valueOf only for the trace. For example, a device
   * type of 3 is logged as an Integer holding 3, while the delegate still receives the primitive
   * 3.
   */
  public SettingList getUserSettings(Envelope envelope, int deviceType)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class)).method("SettingsFacade.getUserSettings"))
      .param(envelope)).param(Integer.valueOf(deviceType))).call())
    {
      SettingList userSettings = null;
      try
      {
        userSettings = this.facade.getUserSettings(envelope, deviceType);
        debug.param(userSettings);
        return userSettings;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Logs four arguments in declaration order: envelope, config level, user id and boxed device
   * type. A reader of the trace should expect them in that order, with the SettingList result
   * following on success.
   */
  public SettingList getPreferences(Envelope envelope, UserType configLevel, String userId, int deviceType)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getPreferences")).param(envelope)).param(configLevel)).param(userId)).param(Integer.valueOf(deviceType))).call())
    {
      SettingList preferences = null;
      try
      {
        preferences = this.facade.getPreferences(envelope, configLevel, userId, deviceType);
        debug.param(preferences);
        return preferences;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Follows the same envelope-only pattern as getServerInfo but calls the delegate's
   * getServerSettings. The two are separate calls on the wrapped facade and are logged under
   * different labels.
   */
  public SettingList getServerSettings(Envelope envelope)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getServerSettings")).param(envelope)).call())
    {
      SettingList serverSettings = null;
      try
      {
        serverSettings = this.facade.getServerSettings(envelope);
        debug.param(serverSettings);
        return serverSettings;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Declares only SessionException. The catch-all rethrow compiles because the precise rethrow
   * rule limits t to what the delegate call can throw: SessionException plus unchecked throwables.
   */
  public SettingSection getSecuritySetting(Envelope env)
    throws SessionException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)(SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class)).method("SettingsFacade.getSecuritySetting"))
      .param(env)).call())
    {
      SettingSection securitySetting = null;
      try
      {
        securitySetting = this.facade.getSecuritySetting(env);
        debug.param(securitySetting);
        return securitySetting;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * The delegate's ServerSettingResult is returned directly from inside the try, so it is never
   * passed to the logger. Only the entry arguments and any exception are traced.
   */
  public ServerSettingResult saveServerSection(Envelope env, SettingSection section)
    throws SessionException, UserlandException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)(SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.saveServerSection")).param(env)).param(section)).call())
    {
      try
      {
        // Returning from inside the try still runs the resource's close() before the value reaches
        // the caller.
        return this.facade.saveServerSection(env, section);
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * All four arguments, including both lists, are passed to the logger before the delegate runs.
   * The map the delegate returns goes back to the caller without being logged. On failure, the
   * exception is logged after the four arguments already recorded.
   */
  public Map<PrefOwnerType, String> saveAdminPrefs(Envelope env, List<PrefOwnerType> toDelete, SettingList settings, List<String> updatedUsers)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)(
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class)).method("SettingsFacade.saveAdminPrefs"))
      .param(env)).param(toDelete)).param(settings)).param(updatedUsers)).call())
    {
      try
      {
        return this.facade.saveAdminPrefs(env, toDelete, settings, updatedUsers);
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Logged under the label SettingsFacade.getDevices, which is the same label as the overload that
   * also takes an exclusion list. Trace entries for the two overloads therefore differ only in how
   * many arguments were logged.
   */
  public List<BaseDevice> getDevices(Envelope sess)
    throws SessionException, UserlandException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class)).method("SettingsFacade.getDevices")).param(sess)).call())
    {
      List<BaseDevice> devices = null;
      try
      {
        devices = this.facade.getDevices(sess);
        debug.param(devices);
        return devices;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Shares its label with the two-argument getRouters overload. The router list is logged and then
   * returned as the same reference the delegate produced.
   */
  public List<Router> getRouters(Envelope sess)
    throws SessionException, UserlandException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class)).method("SettingsFacade.getRouters")).param(sess)).call())
    {
      List<Router> routers = null;
      try
      {
        routers = this.facade.getRouters(sess);
        debug.param(routers);
        return routers;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Forwards the exclusion list as given, whether it is empty or null. This wrapper neither checks
   * the list nor replaces it before calling the delegate.
   */
  public List<BaseDevice> getDevices(Envelope sess, List<String> devicesToExclude)
    throws SessionException, UserlandException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getDevices")).param(sess)).param(devicesToExclude)).call())
    {
      List<BaseDevice> devices = null;
      try
      {
        // Any filtering based on devicesToExclude happens inside the delegate. This line only
        // forwards both arguments.
        devices = this.facade.getDevices(sess, devicesToExclude);
        debug.param(devices);
        return devices;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Logs the id list after the envelope and passes it through unchanged to the delegate's
   * getRouters.
   */
  public List<Router> getRouters(Envelope sess, List<String> routerIds)
    throws SessionException, UserlandException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getRouters")).param(sess)).param(routerIds)).call())
    {
      List<Router> routers = null;
      try
      {
        routers = this.facade.getRouters(sess, routerIds);
        debug.param(routers);
        return routers;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  public Set<ToDo> persistDevice(Envelope sess, Boolean isNew, BaseDevice bd)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.persistDevice")).param(sess)).param(isNew)).param(bd)).call())
    {
      try
      {
        return this.facade.persistDevice(sess, isNew, bd);
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * The result is not tested here. A null CategoriesData from the delegate is passed to param and
   * returned as is.
   */
  public CategoriesData getDeviceCategories(Envelope sess)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class)).method("SettingsFacade.getDeviceCategories"))
      .param(sess)).call())
    {
      CategoriesData categories = null;
      try
      {
        categories = this.facade.getDeviceCategories(sess);
        debug.param(categories);
        return categories;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Logs the envelope and the device to ping, then the CommandResult produced by the delegate
   * before returning it.
   */
  public CommandResult pingDevice(Envelope sess, BaseDevice devices)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class)).method("SettingsFacade.pingDevice"))
      .param(sess)).param(devices)).call())
    {
      CommandResult commandResult = null;
      try
      {
        commandResult = this.facade.pingDevice(sess, devices);
        debug.param(commandResult);
        return commandResult;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Declares only SessionException, so that is the only checked failure that can come out of the
   * delegate. The list of DeviceSopClass entries is logged on success.
   */
  public List<DeviceSopClass> getSystemSopClasses(Envelope sess)
    throws SessionException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getSystemSopClasses")).param(sess)).call())
    {
      List<DeviceSopClass> classes = null;
      try
      {
        classes = this.facade.getSystemSopClasses(sess);
        debug.param(classes);
        return classes;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Envelope-only wrapper whose DeviceEditorInfo result is logged and then returned.
   */
  public DeviceEditorInfo getDeviceEditorInfo(Envelope sess)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getDeviceEditorInfo")).param(sess)).call())
    {
      DeviceEditorInfo deviceEditorInfo = null;
      try
      {
        deviceEditorInfo = this.facade.getDeviceEditorInfo(sess);
        debug.param(deviceEditorInfo);
        return deviceEditorInfo;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Pairs with setDicomSettings below. This side logs the DicomSettings value read from the
   * delegate.
   */
  public DicomSettings getDicomSettings(Envelope sess)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getDicomSettings")).param(sess)).call())
    {
      DicomSettings settings = null;
      try
      {
        settings = this.facade.getDicomSettings(sess);
        debug.param(settings);
        return settings;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Void forwarding with no result step. Nothing more is logged after the delegate returns; only a
   * failure adds an exception entry before the logger closes.
   */
  public void setDicomSettings(Envelope sess, DicomSettings settings)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.setDicomSettings")).param(sess)).param(settings)).call()) {
      try
      {
        this.facade.setDicomSettings(sess, settings);
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Reads the printer configuration through the delegate and logs the returned DicomPrinterConfig
   * before returning it unchanged.
   */
  public DicomPrinterConfig getDicomPrinter(Envelope sess)
    throws SessionException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getDicomPrinter")).param(sess)).call())
    {
      DicomPrinterConfig config = null;
      try
      {
        config = this.facade.getDicomPrinter(sess);
        debug.param(config);
        return config;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * The parameter named DicomPrinterConfig obscures the type name inside this method, so that
   * identifier used as an expression here means the argument value. It is logged and forwarded
   * like any other argument.
   */
  public void setDicomPrinter(Envelope sess, DicomPrinterConfig DicomPrinterConfig)
    throws SessionException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.setDicomPrinter")).param(sess)).param(DicomPrinterConfig)).call()) {
      try
      {
        this.facade.setDicomPrinter(sess, DicomPrinterConfig);
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  public Set<ToDo> setDataCoercionRules(Envelope sess, DataCoercionRules rules)
    throws SessionException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.setDataCoercionRules")).param(sess)).param(rules)).call())
    {
      Set<ToDo> todos = null;
      try
      {
        todos = this.facade.setDataCoercionRules(sess, rules);
        debug.param(todos);
        return todos;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Logs the envelope and the mapping passed in, then the DataCoercionRules the delegate returns
   * for them.
   */
  public DataCoercionRules getDataCoercionRules(Envelope sess, CoercionMapping mapping)
    throws SessionException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getDataCoercionRules")).param(sess)).param(mapping)).call())
    {
      DataCoercionRules rules = null;
      try
      {
        rules = this.facade.getDataCoercionRules(sess, mapping);
        debug.param(rules);
        return rules;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  public Set<ToDo> removeDevice(Envelope sess, String deviceId)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.removeDevice")).param(sess)).param(deviceId)).call())
    {
      try
      {
        return this.facade.removeDevice(sess, deviceId);
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * selectedTabIndex is boxed only for logging, and the delegate receives the original int. For an
   * index of 0, the trace shows an Integer 0 after the envelope and device id.
   */
  public void enableDisableDevice(Envelope envelope, String deviceId, int selectedTabIndex)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.enableDisableDevice")).param(envelope)).param(deviceId)).param(Integer.valueOf(selectedTabIndex))).call()) {
      try
      {
        this.facade.enableDisableDevice(envelope, deviceId, selectedTabIndex);
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  public Set<ToDo> persistCategory(Envelope env, Category category)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.persistCategory")).param(env)).param(category)).call()) {
      try
      {
        return this.facade.persistCategory(env, category);
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Works like persistCategory but calls the delegate's removeCategory. Arguments are logged in
   * the same envelope-then-category order.
   */
  public Set<ToDo> removeCategory(Envelope env, Category category)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.removeCategory")).param(env)).param(category)).call()) {
      try
      {
        return this.facade.removeCategory(env, category);
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Takes no arguments, so the header goes straight from method to call(). The list is returned
   * without a result log step, and only UserlandException is declared.
   */
  public List<WebserviceDevice> getWebserviceDevices()
    throws UserlandException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getWebserviceDevices")).call())
    {
      try
      {
        return this.facade.getWebserviceDevices();
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Has the same argument-free shape as getWebserviceDevices and forwards to the delegate's
   * getOriginDevices.
   */
  public List<OriginDevice> getOriginDevices()
    throws UserlandException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getOriginDevices")).call())
    {
      try
      {
        return this.facade.getOriginDevices();
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Argument-free wrapper whose only traced data are the label and, on failure, the thrown
   * exception.
   */
  public List<ReplicaDevice> getReplicaDevices()
    throws UserlandException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getReplicaDevices")).call())
    {
      try
      {
        return this.facade.getReplicaDevices();
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Returns DicomDevice entries from the delegate's getMediaCreatorDevices. Like the three lookups
   * above, it takes no arguments and has no result log step.
   */
  public List<DicomDevice> getMediaCreatorDevices()
    throws UserlandException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getMediaCreatorDevices")).call())
    {
      try
      {
        return this.facade.getMediaCreatorDevices();
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * After the delegate returns, param is called with no arguments. This happens only on the
   * success path; a thrown exception skips it and goes to the catch.
   */
  public void handleConfirmedTodos(Envelope env, Set<ToDo> toDos)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.handleConfirmedTodos")).param(env)).param(toDos)).call()) {
      try
      {
        this.facade.handleConfirmedTodos(env, toDos);
        debug.param();
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Companion of handleConfirmedTodos for the automatic set. The same empty param() call follows a
   * normal return.
   */
  public void handleAutomaticTodos(Envelope sess, Set<ToDo> toDo)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.handleAutomaticTodos")).param(sess)).param(toDo)).call()) {
      try
      {
        this.facade.handleAutomaticTodos(sess, toDo);
        debug.param();
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Passes the SettingProfileParam through untouched, so the copy itself is done by the delegate.
   * This wrapper only adds the entry, completion and failure log steps.
   */
  public void copyProfileSetting(Envelope env, SettingProfileParam settingProfileParam)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.copyProfileSetting")).param(env)).param(settingProfileParam)).call()) {
      try
      {
        this.facade.copyProfileSetting(env, settingProfileParam);
        debug.param();
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Takes the same parameter type as copyProfileSetting and logs it the same way before delegating
   * the delete.
   */
  public void deleteProfileSetting(Envelope env, SettingProfileParam param)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.deleteProfileSetting")).param(env)).param(param)).call()) {
      try
      {
        this.facade.deleteProfileSetting(env, param);
        debug.param();
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }

  /**
   * The result variable is declared inside the try, unlike most methods here. Behaviour is the
   * same: the result is logged and returned only when the delegate succeeds.
   */
  public SettingProfileType getProfileSetting(Envelope env)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getProfileSetting")).param(env)).call())
    {
      try
      {
        SettingProfileType result = this.facade.getProfileSetting(env);
        debug.param(result);
        return result;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }

  /**
   * Only the envelope is passed to the logger on entry. userType, userName, displayName and
   * loadTags are forwarded to the delegate but do not appear in the entry trace. The returned XML
   * string is passed to param.
   */
  public String getProfileXML(Envelope sess, UserType userType, String userName, String displayName, boolean loadTags)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getProfileXML")).param(sess)).call())
    {
      String profileXml = null;
      try
      {
        profileXml = this.facade.getProfileXML(sess, userType, userName, displayName, loadTags);
        debug.param(profileXml);
        return profileXml;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * pattern and maxResults are forwarded unchanged, so values such as a maxResults of 0 or a
   * negative number are interpreted by the delegate. maxResults is boxed only for the log.
   */
  public List<ProfileType> getProfileCopyUsers(Envelope session, String pattern, int maxResults, List<ProfileType> profileTypeExceptions)
    throws SessionException, InsufficientRightsException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getProfileCopyUsers")).param(session)).param(pattern)).param(Integer.valueOf(maxResults))).param(profileTypeExceptions)).call())
    {
      List<ProfileType> profileCopyUsers = null;
      try
      {
        profileCopyUsers = this.facade.getProfileCopyUsers(session, pattern, maxResults, profileTypeExceptions);
        debug.param(profileCopyUsers);
        return profileCopyUsers;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Uses the same argument set and logging order as getProfileCopyUsers and forwards to the
   * delegate's getProfileCopyGroups.
   */
  public List<ProfileType> getProfileCopyGroups(Envelope session, String pattern, int maxResults, List<ProfileType> profileTypeExceptions)
    throws SessionException, InsufficientRightsException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getProfileCopyGroups")).param(session)).param(pattern)).param(Integer.valueOf(maxResults))).param(profileTypeExceptions)).call())
    {
      List<ProfileType> profileCopyGroups = null;
      try
      {
        profileCopyGroups = this.facade.getProfileCopyGroups(session, pattern, maxResults, profileTypeExceptions);
        debug.param(profileCopyGroups);
        return profileCopyGroups;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * The label passed to method is SettingsFacade.getCopyProfilePageData. Trace entries for this
   * call therefore carry that text rather than this method's name.
   */
  public ProfileCopyPageData getProfileCopyPageData(Envelope session, UserType userType, String userName, String displayName)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)
      (SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class)).method("SettingsFacade.getCopyProfilePageData")).param(session)).param(userType))
      .param(userName)).param(displayName)).call())
    {
      ProfileCopyPageData copyProfilePageData = null;
      try
      {
        copyProfilePageData = this.facade.getProfileCopyPageData(session, userType, userName, displayName);
        debug.param(copyProfilePageData);
        return copyProfilePageData;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Takes no Envelope. The user type, user, boxed isGroup flag and TagRoot are logged. Since no
   * checked exceptions are declared, only unchecked failures can reach the catch.
   */
  public void addConfig(UserType userType, String user, boolean isGroup, TagRoot config)
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.addConfig")).param(userType)).param(user)).param(Boolean.valueOf(isGroup))).param(config)).call()) {
      try
      {
        this.facade.addConfig(userType, user, isGroup, config);
        debug.param();
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Both the boxed isGroup argument and the boolean answer are logged. The answer is logged only
   * after the delegate returns normally.
   */
  public boolean isConfigLoaded(UserType userType, String userId, boolean isGroup)
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.isConfigLoaded")).param(userType)).param(userId)).param(Boolean.valueOf(isGroup))).call())
    {
      boolean isConfigLoaded = false;
      try
      {
        isConfigLoaded = this.facade.isConfigLoaded(userType, userId, isGroup);
        debug.param(Boolean.valueOf(isConfigLoaded));
        return isConfigLoaded;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Returns a TagBase, while addConfig accepts a TagRoot. The wrapper passes both through without
   * conversion and logs the returned TagBase.
   */
  public TagBase getConfig(UserType userType, String userId, boolean isGroup)
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getConfig")).param(userType)).param(userId)).param(Boolean.valueOf(isGroup))).call())
    {
      TagBase config = null;
      try
      {
        config = this.facade.getConfig(userType, userId, isGroup);
        debug.param(config);
        return config;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Takes no isGroup flag, unlike addConfig and getConfig. It logs the two arguments and, on a
   * normal return, an empty param() step.
   */
  public void removeConfig(UserType userType, String userId)
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.removeConfig")).param(userType)).param(userId)).call()) {
      try
      {
        this.facade.removeConfig(userType, userId);
        debug.param();
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Argument-free void wrapper. The trace holds the label, then either the empty param() step or
   * the exception.
   */
  public void clearConfig()
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.clearConfig")).call()) {
      try
      {
        this.facade.clearConfig();
        debug.param();
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Logs the list of LdapConfiguration objects returned by the delegate, then returns that same
   * list.
   */
  public List<LdapConfiguration> getLdapConfigurations(Envelope env)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getLdapConfigurations")).param(env)).call())
    {
      List<LdapConfiguration> configurations = null;
      try
      {
        configurations = this.facade.getLdapConfigurations(env);
        debug.param(configurations);
        return configurations;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * The configuration object is recorded before it is handed to the delegate, so it is logged even
   * if the add fails.
   */
  public void addLdapConfiguration(Envelope env, LdapConfiguration config)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.addLdapConfiguration")).param(env)).param(config)).call()) {
      try
      {
        this.facade.addLdapConfiguration(env, config);
        debug.param();
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Same shape as addLdapConfiguration but forwarded to editLdapConfiguration. The trace order is
   * envelope, then configuration.
   */
  public void editLdapConfiguration(Envelope env, LdapConfiguration config)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.editLdapConfiguration")).param(env)).param(config)).call()) {
      try
      {
        this.facade.editLdapConfiguration(env, config);
        debug.param();
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Deletion is keyed by a String id rather than a configuration object. The id is logged and
   * forwarded as given.
   */
  public void deleteLdapConfiguration(Envelope env, String ldapId)
    throws EPException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.deleteLdapConfiguration")).param(env)).param(ldapId)).call()) {
      try
      {
        this.facade.deleteLdapConfiguration(env, ldapId);
        debug.param();
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Looks a device up by the aet string, with no Envelope involved. Whatever BaseDevice the
   * delegate returns, null included, is passed to param and returned.
   */
  public BaseDevice getDevice(String aet)
    throws UserlandException
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class)).method("SettingsFacade.getDevice")).param(aet)).call())
    {
      BaseDevice device = null;
      try
      {
        device = this.facade.getDevice(aet);
        debug.param(device);
        return device;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Shares the label SettingsFacade.getViewerVersion with the five-argument overload. Here four
   * arguments are logged, with doNotResolve boxed.
   */
  public String getViewerVersion(Session oSession, String szTarget, String szGroupID, boolean doNotResolve)
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getViewerVersion")).param(oSession)).param(szTarget)).param(szGroupID)).param(Boolean.valueOf(doNotResolve))).call())
    {
      String viewerVersion = null;
      try
      {
        viewerVersion = this.facade.getViewerVersion(oSession, szTarget, szGroupID, doNotResolve);
        debug.param(viewerVersion);
        return viewerVersion;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Adds doNotCache to the four arguments of the overload above. Both booleans are boxed for the
   * trace and forwarded as primitives.
   */
  public String getViewerVersion(Session oSession, String szTarget, String szGroupID, boolean doNotResolve, boolean doNotCache)
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getViewerVersion")).param(oSession)).param(szTarget)).param(szGroupID)).param(Boolean.valueOf(doNotResolve))).param(Boolean.valueOf(doNotCache)))
      .call())
    {
      String viewerVersion = null;
      try
      {
        viewerVersion = this.facade.getViewerVersion(oSession, szTarget, szGroupID, doNotResolve, doNotCache);
        debug.param(viewerVersion);
        return viewerVersion;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Argument-free void wrapper with no step after the delegate returns. The trace has the label
   * and, on failure, the exception.
   */
  public void doDeviceInit()
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.doDeviceInit")).call()) {
      try
      {
        this.facade.doDeviceInit();
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Logs the viewer name, then the boxed boolean answer from the delegate.
   */
  public boolean isRegisteredViewer(String viewerName)
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class)).method("SettingsFacade.isRegisteredViewer")).param(viewerName)).call())
    {
      boolean registered = false;
      try
      {
        registered = this.facade.isRegisteredViewer(viewerName);
        debug.param(Boolean.valueOf(registered));
        return registered;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
  
  /**
   * Declares the broad Exception, so any checked exception from the delegate passes through the
   * catch and is rethrown unchanged after logging.
   */
  public String getUploadInformation(String appletName)
    throws Exception
  {
    try (SettingsFacadeDebugLogger debug = (SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((SettingsFacadeDebugLogger)((
      SettingsFacadeDebugLogger)DebugLogger.Get(SettingsFacadeDebugLogger.class))
      .method("SettingsFacade.getUploadInformation")).param(appletName)).call())
    {
      String uploadInfo = null;
      try
      {
        uploadInfo = this.facade.getUploadInformation(appletName);
        debug.param(uploadInfo);
        return uploadInfo;
      }
      catch (Throwable t)
      {
        debug.exception(t);
        throw t;
      }
    }
  }
}
