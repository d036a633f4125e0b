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
 * Caches for user configurations.<br>
 * The configurations are stored either in simple format
 * or in composed format (as it is used on gui), based on user, group, server configurations. <br> 
 */
public class ConfigCache {
    private static final String LOG_IDENTIFICATION = "ConfigCache";
    private static final String MESSAGE_SENDER_USER = "System";
    
    private static final int DEFAULT_CACHELIMIT = 200;
    private static final boolean DEFAULT_DETAILEDLOG = false;
    private static final long REMOVECOUNTPERIOD = 60; //Min.
    
    /**
     * Used as key to simple cache instead of user name when caching configuration for Server or Server-level-user.
     */
    public static final String NAME_NONAME = "NONAME"; 
    
    private static int cacheLimit = DEFAULT_CACHELIMIT;
    private static boolean detailedLog = DEFAULT_DETAILEDLOG;
    
    //Key: UserType, Value: Map<name, configuration>, EnumMap use an array
    private static EnumMap<UserType, Map<String, TagRoot>> simpleCache;
    
    private static EnumMap<UserType, Map<String, TagRoot>> composedCache;
    
    private static List<Date> cacheRemoveTimeList = Collections.synchronizedList(new LinkedList<Date>());
    
    private static long maxRemoves = 0;
    private static Date maxRemoveTime = new Date();
    private static Date lastWarningSent = new Date();
    
    private static final Object lock = new Object();
    
    static {
        ConfigCache.reset();
    }
    
    private static class CacheRemoveOutput {
        public long recentRemoves = 0;
        public Date recentMaxRemoveTime = null;        
        public List<String> removedKeyList = new ArrayList<String>();
    }
    
    /**
     * Falls back to DEFAULT_CACHELIMIT when the setting is missing, not a number, or below 1, so
     * the limit is always at least 1.
     */
    public static int loadLimit() {
        String cacheLimitProp = IMEnv.getConfigProperty(IMEnv.USERCONFIGCACHE_CONF, UserConfigCacheKey.limit.toString(), String.valueOf(DEFAULT_CACHELIMIT));
        int limit = 0;
        
        try {
            limit = Integer.valueOf(cacheLimitProp);
            
            if (limit < 1) {
                limit = DEFAULT_CACHELIMIT;
            }
        }
        catch(NumberFormatException ex) {
            limit = DEFAULT_CACHELIMIT;
        }
        
        return limit;
    }
    
    public static void saveLimit(String limit) {
        IMProperties.setValueInFile(IMEnv.USERCONFIGCACHE_CONF, UserConfigCacheKey.limit.toString(), limit);
    }
    
    public static boolean loadDetailedLog() {
        String detailedLogProp = IMEnv.getConfigProperty(IMEnv.USERCONFIGCACHE_CONF, UserConfigCacheKey.detailedLog.toString(), String.valueOf(DEFAULT_DETAILEDLOG));
        return Boolean.valueOf(detailedLogProp);
    }
    
    public static void saveDetailedLog(String detailedLog) {
        IMProperties.setValueInFile(IMEnv.USERCONFIGCACHE_CONF, UserConfigCacheKey.detailedLog.toString(), detailedLog);
    }
    
    /**
     * Rereads the limit and logging flag from the config file and drops every cached entry,
     * leaving one empty map per UserType.
     */
    public static void reset() {
        cacheLimit = ConfigCache.loadLimit();
        detailedLog = ConfigCache.loadDetailedLog();
        
        lastWarningSent = new Date();
        simpleCache = new EnumMap<UserType, Map<String, TagRoot>>(UserType.class);
        composedCache = new EnumMap<UserType, Map<String, TagRoot>>(UserType.class);
        
        for (UserType key : UserType.values()) {
            //Access-order linked, so the first key is the least recently used one
            simpleCache.put(key, Collections.synchronizedMap(new LinkedHashMap<String, 
                    TagRoot>(16, (float)0.75, true)));
            composedCache.put(key, Collections.synchronizedMap(new HashMap<String, TagRoot>()));
        }
    }
    
    /**
     * @return value greater than 0 if recently too much cache removes were done, otherwise 0
     */
    private static long tooManyCacheRemoves() {
        long tooManyRemoves = 0;
        
        //Remove cache removes which are older than REMOVECOUNTPERIOD min.
        ListIterator<Date> it = cacheRemoveTimeList.listIterator();
        
        // The list is in insertion order, so pruning stops at the first timestamp still inside the
        // window.
        while (it.hasNext()) {
            Date nowMinusShortTimePeriod = new Date(System.currentTimeMillis()-TimeUnit.MINUTES.toMillis(REMOVECOUNTPERIOD));
            Date date = it.next();
            
            if (nowMinusShortTimePeriod.after(date)) {
                it.remove();
            }
            else {
                break;
            }
        }
        
        //Register the actually removed cache entry (old)
        cacheRemoveTimeList.add(new Date());
        
        //Remember max value
        if (maxRemoves < cacheRemoveTimeList.size()) {
            maxRemoves = cacheRemoveTimeList.size();
            maxRemoveTime = new Date();
        }
        
        Date recently = new Date(System.currentTimeMillis()-TimeUnit.MINUTES.toMillis(REMOVECOUNTPERIOD));
        
        if (maxRemoves > cacheLimit*2 && (lastWarningSent == null || lastWarningSent.before(recently))) {
            tooManyRemoves = maxRemoves;
            // The peak starts over after a warning, so the next warning needs a new build-up.
            maxRemoves = 0;
            lastWarningSent = new Date();
        } 
        
        return tooManyRemoves;
    }
    
    /**
     * @return CacheRemoveOutput containing info about removed keys and recent cache removes
     */
    private static CacheRemoveOutput forceCacheLimit(UserType type) {
        CacheRemoveOutput out = new CacheRemoveOutput();
                
        Map<String, TagRoot> typeMap = getTypeMap(type, false);
        
        // The synchronized map's own monitor has to be held while iterating its key set.
        synchronized(typeMap) {
            if (typeMap.size() > cacheLimit) {
                Iterator<String> it = typeMap.keySet().iterator();
                
                while (it.hasNext() && typeMap.size() > cacheLimit) {
                    String eldestKey = it.next();
                    it.remove();
                    
                    // Only non-null keys are logged and counted; a null key is still removed.
                    if (eldestKey != null) {
                        out.recentRemoves = tooManyCacheRemoves();
                        out.recentMaxRemoveTime = maxRemoveTime;
                        adjustCompositeCache(type, eldestKey);
                        
                        if (detailedLog) {
                            out.removedKeyList.add(eldestKey);
                        }
                    }
                }
            }
        }
        
        return out;
    }
    
    /**
     * Runs outside the main lock, so logging and admin broadcasts don't block cache access.
     */
    private static void sendRemoveMessages(CacheRemoveOutput cacheRemoves) {
        if (cacheRemoves != null) {
            if (detailedLog) {
                for (String key : cacheRemoves.removedKeyList) {
                    LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.CONFIGCACHE_REMOVE, MESSAGE_SENDER_USER, null);
                    event.setInformation("Removed cached configuration of "+key);            
                    LogToolbox.sendEvent(event);
                }
            }
            
            if (cacheRemoves.recentRemoves > 0) {
                LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.CONFIGCACHE_WARNING, MESSAGE_SENDER_USER, null);
                
                String cacheRemoveWarning = "There were "+cacheRemoves.recentRemoves+ 
                                   " configuration cache removes in the last "+REMOVECOUNTPERIOD+ " minutes before " +
                                   cacheRemoves.recentMaxRemoveTime +"! " +
                                   "User configuration cache limit might be too low.";
                event.setInformation(cacheRemoveWarning);
                LogToolbox.sendEvent(event);
                
                //Also send broadcast
                try {
                    ServiceContainer.getUserManager().sendBroadcastToAdmins(
                            LoginServiceToolbox.getSystemSession(new ClassesKeystoreParam()),
                            MESSAGE_SENDER_USER, cacheRemoveWarning, true);
                } catch (InvalidKeyException | SessionException | KeyStoreException | NoSuchAlgorithmException | CertificateException
                        | UnrecoverableEntryException | SignatureException | IOException e) {                    
                    Helper.defaultCatch(e);
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     *  
     * @param type Type
     * @param name User or group name (if applicable)
     * @param composed If the config is in simple or composed format.
     * @param config config	
     */
    public static void addConfig(UserType type, String name, boolean composed, TagRoot config) {
        Map<String, TagRoot> typeMap = getTypeMap(type, composed); 
        String cacheKey = getCacheKey(type, name);
        
        CacheRemoveOutput cacheRemoves = null;
        
        synchronized(lock) {
            typeMap.remove(cacheKey); //Need to remove and put again, to move to the end of the Map
            
            if (config == null) {
                typeMap.put(cacheKey, null);
            }
            else {
                typeMap.put(cacheKey, (TagRoot) config.getClone());
            }

            //The cache limit is only enforced on the simple cache
            if (composed == false) {
                cacheRemoves = forceCacheLimit(type);
            }
        }
        
        sendRemoveMessages(cacheRemoves);
    }
    
    /**
     * @param type Type
     * @param name User or group name if type is group or user.
     * @param composed If simple or composed config is checked.
     * @return If configuration is loaded in cache.
     */
    public static boolean isLoaded(UserType type, String name, boolean composed) {
        Map<String, TagRoot> typeMap = getTypeMap(type, composed);
        String cacheKey = getCacheKey(type, name);
        
        boolean loaded = typeMap.containsKey(cacheKey);
        
        return loaded;
    }
    
    /**
     * Get a clone of the cached config, or null if no config is cached.
     */
    public static TagBase getConfig(UserType type, String name, boolean composed) {
        Map<String, TagRoot> typeMap = getTypeMap(type, composed);
        String cacheKey = getCacheKey(type, name);
        TagBase result = null;
        
        TagRoot cachedConfig = typeMap.get(cacheKey);
        
        if (cachedConfig != null) {
            result = cachedConfig.getClone();
        }
        
        return result;
    }
    
    /**
     * Composed configs are built from higher levels, so removing a level clears every composed map
     * below it.
     */
    private static void adjustCompositeCache(UserType type, String cacheKey) {
        Map<String, TagRoot> typeMap = getTypeMap(type, true); //composed  
        typeMap.remove(cacheKey);
        
        switch(type) {
            case SERVER:                
                //After Server config is removed, removes the Slu, Group and User config of all users
                //Because they are already composed from outdated Server config
                composedCache.get(UserType.SERVER_LEVEL_USER).clear();
                composedCache.get(UserType.GROUP).clear();
                composedCache.get(UserType.USER).clear();
                break;
            case SERVER_LEVEL_USER:
                //After Slu config is removed, removes the Group and User config of all users
                //Because they are already composed from outdated Slu config (and probably Server config)
                composedCache.get(UserType.GROUP).clear();
                composedCache.get(UserType.USER).clear();
                break;
            case GROUP:
                //After Group config is removed, removes the composed config of all users
                composedCache.get(UserType.USER).clear();
                break;
            case USER:
                //Removes composed cache only if the key starts with '#'
                if ("#".equals(cacheKey.substring(0, 1))) {
                    composedCache.get(UserType.USER).clear();
                }
                break;
            default:
                //Does nothing
        }
        
    }
    
    /**
     * Takes the same lock as addConfig, so a removal and its composed cleanup can't interleave
     * with an add.
     */
    public static void removeConfig(UserType type, String name) {
        String cacheKey = getCacheKey(type, name);
        
        synchronized(lock) {
            simpleCache.get(type).remove(cacheKey);
            adjustCompositeCache(type, cacheKey);
        }
    }
    
    private static Map<String, TagRoot> getTypeMap(UserType type, boolean composed) {
        if (composed) {
            return composedCache.get(type);
        }
        else {
            return simpleCache.get(type);
        }       
    }
    
    /**
     * SERVER and SERVER_LEVEL_USER ignore the name and always share the single key NAME_NONAME.
     */
    private static String getCacheKey(UserType type, String name) {
        String cacheKey = NAME_NONAME;

        if (UserType.USER.equals(type) || (UserType.GROUP.equals(type))) {
            cacheKey = name;
        }
        
        return cacheKey;
    }
    
    /**
     * Reports the limit as read again from the file, which may differ from the limit in use until
     * reset runs. Iterates the maps without holding their locks.
     */
    public static String info() {
        StringBuilder sb = new StringBuilder();
        
        Map<String, TagRoot> typeMap = getTypeMap(UserType.GROUP, false);        
        sb.append("\nCached Groups ( size="+typeMap.size()+" ):\n");
        Iterator<String> it = typeMap.keySet().iterator();
        
        while(it.hasNext()) {
            sb.append(it.next()+",");
        }
        
        typeMap = getTypeMap(UserType.USER, false);
        
        sb.append("\nCached Users ( size="+typeMap.size()+" limit="+ConfigCache.loadLimit()+" ): \n");
        it = typeMap.keySet().iterator();
        
        while(it.hasNext()) {
            sb.append(it.next()+",");
        }
        
        sb.append("\nRecent Cache Removes ( size="+cacheRemoveTimeList.size()+" ): \n");
        
        for (Date date : cacheRemoveTimeList) {
            sb.append(date+",");
        }
               
        return sb.toString();
    }
    
}
