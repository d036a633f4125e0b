package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.settings.service.properties.UserConfigCacheKey;
import com.calretro.pacs.toolbox.ClassesKeystoreParam;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * This class maintains the user configuration cache.
 */
public class ConfigCache{ private static final String LOG_IDENTIFICATION="ConfigCache";
  private static final String MESSAGE_SENDER_USER="System";
  private static final int DEFAULT_CACHELIMIT=200;
  private static final boolean DEFAULT_DETAILEDLOG=false;
  private static final long REMOVECOUNTPERIOD=60; //+ 1 Hour
  public static final String NAME_NONAME="NONAME";

  // custom properties
  private static int cacheLimit = DEFAULT_CACHELIMIT;
  private static boolean detailedLog = DEFAULT_DETAILEDLOG;

  // type :: cache key to TagRoot
  private static EnumMap<UserType, Map<String,TagRoot> > simpleCache;
  // type :: cache key to fully assembled TagRoot
  private static EnumMap<UserType, Map<String,TagRoot> > composedCache;
  // list of last cache removes to easily monitor growing cache sizes 
  private static List<Date> cacheRemoveTimeList=Collections.synchronizedList(new LinkedList<Date>());
  // current highest value of removes in short period and time 
  private static long maxRemoves=0;
  private static Date maxRemoveTime=new Date();//now
  private static Date lastWarningSent=new Date();

  private static final Object lock=new Object();

  /**
   * This class carries the results of one eviction pass out of the locked section, so messages can
   * be sent after the lock is released.
   */
  private static class CacheRemoveOutput{

    public long recentRemoves=0;
    public Date recentMaxRemoveTime=null;
    public List<String> removedKeyList=new ArrayList<>();

  } //End class CacheRemoveOutput

  static{

    reset();

  }

  public static int loadLimit(){

    String cacheLimitProp=IMEnv.getConfigProperty(IMEnv.USERCONFIGCACHE_CONF,
        UserConfigCacheKey.limit.toString(),
        String.valueOf(DEFAULT_CACHELIMIT));

    int limit=0;

    try{

      limit=Integer.valueOf(cacheLimitProp);
      // Values below 1 or values that are not numbers fall back to the default of 200.
      if (limit < 1)
        limit=DEFAULT_CACHELIMIT;

    }
    catch (NumberFormatException ex){

      limit=DEFAULT_CACHELIMIT;

    }
    return limit;

  } //End loadLimit()

  public static void saveLimit(String limit){

    IMProperties.setValueInFile(
        IMEnv.USERCONFIGCACHE_CONF, UserConfigCacheKey.limit.toString(), limit);

  }

  public static boolean loadDetailedLog(){

    String detailedLogProp=IMEnv.getConfigProperty(IMEnv.USERCONFIGCACHE_CONF,
        UserConfigCacheKey.detailedLog.toString(),

        String.valueOf(DEFAULT_DETAILEDLOG));

    // Any value other than "true", ignoring case, yields false.
    return Boolean.valueOf(detailedLogProp);

  }

  public static void saveDetailedLog(String detailedLog) {

    IMProperties.setValueInFile(
        IMEnv.USERCONFIGCACHE_CONF,
        UserConfigCacheKey.detailedLog.toString(),
        detailedLog);

  }

  /**
   * This reloads the settings and replaces both caches, which discards every cached config. The
   * remove history and the peak counter are kept.
   */
  public static void reset(){

    cacheLimit=loadLimit();
    detailedLog=loadDetailedLog();
    lastWarningSent=new Date();//now
    simpleCache=new EnumMap<>(UserType.class);
    composedCache=new EnumMap<>(UserType.class);
    for (UserType key : UserType.values()){
      // The third argument makes the map access-ordered, so iteration starts at the least recently
      // used key. Calls to get() in getConfig also move a key to the end. forceCacheLimit relies
      // on this order to evict the eldest entries first.
      simpleCache.put(key,
          Collections.synchronizedMap(new LinkedHashMap<String,TagRoot>(16,0.75f,true)));
      composedCache.put(key, Collections.synchronizedMap(new HashMap<String,TagRoot>()));

    }

  } //End reset()

  /**
   * @ensures output > 0: there were too many cache removes (output equals the amount)
   * @ensures output == 0: there were not too many cache removes
   */
  private static long tooManyCacheRemoves(){

    long tooManyRemoves=0;
    //remove date's that were more than an hour ago

    ListIterator<Date> it=cacheRemoveTimeList.listIterator();
    while (it.hasNext()){

      Date nowMinusShortTimePeriod=new Date(System.currentTimeMillis()
          - TimeUnit.MINUTES.toMillis(REMOVECOUNTPERIOD));
      Date date=it.next();
      // Dates are appended in time order, so the list is oldest first. The scan can stop at the
      // first date inside the window.
      if (nowMinusShortTimePeriod.after(date))
        it.remove();//this is why iterator is used here
      else
        break;//following dates should be newer anyway

    } //End while

    //add current date
    cacheRemoveTimeList.add(new Date());//now

    //update maxRemoves
    if (maxRemoves < cacheRemoveTimeList.size()){

      maxRemoves=cacheRemoveTimeList.size();
      // This records when the peak was reached, and the warning text reports that time.
      maxRemoveTime=new Date();//now

    }

    //send warning only once an hour
    Date recently=new Date(
        System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(REMOVECOUNTPERIOD));

    // The warning fires only when the peak number of removes within one window exceeds twice the
    // limit, and at most once per window. For example, a limit of 200 needs more than 400 removes
    // within 60 minutes. The peak keeps growing until a warning resets it.
    if ((maxRemoves > (2*cacheLimit) )
        && ((lastWarningSent==null) || (lastWarningSent.before(recently)))){

      //enough cache removes recently to warrant a warning

      tooManyRemoves=maxRemoves;
      maxRemoves=0;
      lastWarningSent=new Date();//now

    } //End if  

    return tooManyRemoves;

  } //End tooManyCacheRemoves()

  /**
   * This method removes cache entries when the cacheLimit is exceeded 
   */
  private static CacheRemoveOutput forceCacheLimit(UserType type){

    CacheRemoveOutput out=new CacheRemoveOutput();
    Map<String,TagRoot> typeMap=getTypeMap(type,false);

    // Locking on the synchronized map itself is required while iterating over its key set, because
    // the map uses itself as its mutex.
    synchronized (typeMap){

      if (typeMap.size() > cacheLimit){

        Iterator<String> it=typeMap.keySet().iterator();
        while ((it.hasNext()) && (typeMap.size() > cacheLimit)){

          //delete items if the size is too big

          String eldestKey=it.next();
          it.remove();
          if (eldestKey!=null){

            // This runs once per evicted key, so each eviction records one timestamp. Only the
            // result of the last call is kept, which is the one that matters once the warning
            // condition is met.
            out.recentRemoves=tooManyCacheRemoves();
            out.recentMaxRemoveTime=maxRemoveTime;
            // Composed configs built from the evicted entry must go too, or they would outlive
            // their source.
            adjustCompositeCache(type,eldestKey);

            if (detailedLog)
              out.removedKeyList.add(eldestKey);

          } //End if

        } //End while

      } //End if

    } //End synchronized

    return out;
  } //End forceCacheLimit()

  /**
   * This method sends CONFIGCACHE_REMOVE (if detailedLog is activated) and
   * CONFIGCACHE_WARNING messages
   */
  private static void sendRemoveMessages(CacheRemoveOutput cacheRemoves){
    if (cacheRemoves!=null){
      if (detailedLog){
        for (String key : cacheRemoves.removedKeyList){
        
          LogToFileEvent event=new LogToFileEvent(LOG_IDENTIFICATION,
            EventType.CONFIGCACHE_REMOVE,
            MESSAGE_SENDER_USER,
            null);
        
          event.setInformation("Removed cached configuration of " + key);
          LogToolbox.sendEvent(event);
          
        }
      }
      if (cacheRemoves.recentRemoves > 0){
      
        LogToFileEvent event=new LogToFileEvent(LOG_IDENTIFICATION,
         EventType.CONFIGCACHE_WARNING, MESSAGE_SENDER_USER, null);
      
        String cacheRemoveWarning="There were "
          + cacheRemoves.recentRemoves
          + " configuration cache removes in the last "
          + REMOVECOUNTPERIOD
          + " minutes before "
          + cacheRemoves.recentMaxRemoveTime
          + "! "
          + "User configuration cache limit might be too low.";
      
        event.setInformation(cacheRemoveWarning);
        LogToolbox.sendEvent(event);
      
        try{
        
          ServiceContainer.getUserManager().sendBroadcastToAdmins(
            LoginServiceToolbox.getSystemSession(new ClassesKeystoreParam()),
            MESSAGE_SENDER_USER,
            cacheRemoveWarning,true);
        
        }
        catch (InvalidKeyException | SessionException | KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException | SignatureException | IOException ex) {
          // A failed broadcast is only logged, and the cache update has already been completed.
          Helper.defaultCatch(ex);
          ex.printStackTrace();
        }
      } //End if    
    } //End if  
  } //End sendRemoveMessages()

  /**
   * This method adds a config (may be null too) to the cache  
   */
  public static void addConfig(UserType type, String name,
      boolean composed, TagRoot config){

    Map<String,TagRoot> typeMap=getTypeMap(type,composed);
    String cacheKey=getCacheKey(type,name);

    CacheRemoveOutput cacheRemoves=null;

    //TODO disassemble change operations, so that no blocking of synchronizing is needed for sending messages
    synchronized (lock){

      // Removing before putting makes the key the most recently used entry, so a re-added config
      // is evicted last.
      typeMap.remove(cacheKey);// makes this last accessed

      if (config == null){

        //don't clone null object
        typeMap.put(cacheKey,null);

      }
      else{

        // A clone is stored, so later changes the caller makes to config do not alter the cached
        // copy.
        typeMap.put(cacheKey, (TagRoot)config.getClone());

      }

      // Only the simple cache is bounded. Composed entries are dropped by adjustCompositeCache
      // when their parent is evicted or removed.
      if (!composed){

        //messages are sent after leaving the synchronized block
        cacheRemoves=forceCacheLimit(type);

      }

    } //End synchronized

    // Messages are sent after the lock is released, so the broadcast to admins does not block
    // other cache operations.
    sendRemoveMessages(cacheRemoves);

  } //End addConfig()

  /**
   * This method checks if a config is stored in the cache
   * 
   */
  public static boolean isLoaded(UserType type, String name, boolean composed){

    Map<String,TagRoot> typeMap=getTypeMap(type,composed);
    String cacheKey=getCacheKey(type,name);
    boolean loaded=typeMap.containsKey(cacheKey);
    return loaded;

  } //End isLoaded()

  /**
   * Loads a clone of the stored config.
   * 
   * returns null if null is stored for this config
   */
  public static TagBase getConfig(UserType type, String name, boolean composed){

    Map<String,TagRoot> typeMap=getTypeMap(type,composed);
    String cacheKey=getCacheKey(type,name);
    // Null means either that nothing is cached or that null was cached. Use isLoaded to tell the
    // two apart.
    TagBase result=null;
    TagRoot cachedConfig=typeMap.get(cacheKey);
    if (cachedConfig!=null){

      // A clone is returned, so callers can change the result without touching the cache.
      result=cachedConfig.getClone();

    }

    return result;

  } //End getConfig()

  /**
   * This method updates the fully assembled config, whenever one of its parent config changes
   */
  private static void adjustCompositeCache(UserType type, String cacheKey){

    Map<String,TagRoot> typeMap=getTypeMap(type, true);
    typeMap.remove(cacheKey);

    // The cases fall through on purpose, so a change at one level clears the composed caches of
    // every level below it. For example, SERVER clears SERVER_LEVEL_USER, GROUP and USER, while
    // GROUP clears only USER.
    switch(type){

      case SERVER:

        composedCache.get(UserType.SERVER_LEVEL_USER).clear();

      case SERVER_LEVEL_USER:

        composedCache.get(UserType.GROUP).clear();

      case GROUP:

        composedCache.get(UserType.USER).clear();

        break;

      case USER:

        // so that composed user from default config gets deleted,
        // not only when default config is deleted
        if ("#".equals(cacheKey.substring(0,1)))
          composedCache.get(UserType.USER).clear();

      default:

        break;

    }

  } //End adjustCompositeCache()

  /**
   * This method removes configs from the cache
   * 
   */
  public static void removeConfig(UserType type, String name){

    String cacheKey=getCacheKey(type,name);
    synchronized (lock){

      simpleCache.get(type).remove(cacheKey);
      adjustCompositeCache(type,cacheKey);

    }

  } //End removeConfig

  /**
   * Utility to choose between the simple and the composed cache
   */
  private static Map<String,TagRoot> getTypeMap(UserType type,
      boolean composed){

    if (composed)
      return composedCache.get(type);
    else
      return simpleCache.get(type);

  }

  /**
   * Utility to determine the cache key from config metadata
   */
  private static String getCacheKey(UserType type, String name){

    // Types other than USER and GROUP share the single key NONAME, so each of those types holds at
    // most one config.
    String cacheKey=NAME_NONAME;
    // only user and group configs are cached per name

    if (UserType.USER.equals(type) || UserType.GROUP.equals(type))
      cacheKey=name;
    return cacheKey;

  } //End getCacheKey()

  public static String info(){

    StringBuilder sb=new StringBuilder();
    Map<String,TagRoot> typeMap=getTypeMap(UserType.GROUP,false);
    sb.append("\nCached Groups ( size=" + typeMap.size() + " ):\n");
    Iterator<String> it=typeMap.keySet().iterator();
    while (it.hasNext()){

      sb.append(it.next() + ",");

    }
    typeMap=getTypeMap(UserType.USER,false);
    sb.append("\nCached Users ( size=" + typeMap.size() + " limit="
        + loadLimit() + " ): \n");
    it=typeMap.keySet().iterator();
    while (it.hasNext()){

      sb.append(it.next() + ",");

    }
    sb.append("\nRecent Cache Removes ( size=" + cacheRemoveTimeList.size()
        + " ): \n");
    for (Date date : cacheRemoveTimeList)
      sb.append(date + ",");

    return sb.toString();

  } //End info()

} //End ConfigCache
