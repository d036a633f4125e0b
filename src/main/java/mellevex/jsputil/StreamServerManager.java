/*
 * Chooses the stream server a session should use and returns its plain and secure URLs. Choices
 * are kept in a Guava LoadingCache keyed by session id, and the cache loads an entry by asking
 * Ping for the best Stream-role server. Before a cached choice is used it is pinged, and an
 * unresponsive server is evicted and replaced. When the chosen server is the web server, no links
 * are returned. A null session id skips the cache.
 */
package mellevex.jsputil;

import com.calretro.pacs.intracom.cmds.Ping;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;
import com.calretro.pacs.serverrole.config.HostConfig;
import com.calretro.pacs.serverrole.config.StreamConfig;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import mellevex.util.Helper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Chooses the best stream server, caches the choice per session and
 * returns the streaming links of the chosen server.
 */
public class StreamServerManager
{
    private static boolean isRunning(String serverid)
    {
        Ping ping = new Ping();
        try
        {
            // A server counts as running only if pinging it returns its own id. Any exception
            // counts as not running.
            return serverid.equals(ping.runAt(serverid));
        }
        catch (Exception e)
        {
            Helper.defaultCatch(e);
            return false;
        }
    }    
    /**
     * Synchronized, so concurrent loads or lookups without a session ask Ping one at a time.
     * Returns null if the ping throws.
     */
    private static synchronized String getBestStreamServer()
    {
        Ping ping = new Ping();
        try {
            return ping.runAt(Role.Stream);
        } catch (Exception e) {
            Helper.defaultCatch(e);
            return null;
        }
    }
    
    public static String getLink(String sessionId, boolean isSecure)
    {
        String[] links = getLinks(sessionId);
        // Index 0 holds the non-secure URL and index 1 the secure URL, matching getLinks.
        return links == null ? null : links[isSecure?1:0];
    }

    private static String WEBSERVERID = null;
    private static String getWebServerId(){
        // Lazily keeps the id of the last host listed for the Web role. With no such hosts it
        // stays null, and the loop runs again on the next call.
        if (WEBSERVERID == null) {
            for (HostConfig hc: ServerRole.getHosts(Role.Web)) 
                WEBSERVERID = hc.getId();
        }
        return WEBSERVERID;
    }
    
    public static String[] getLinks(String sessionId)
    {
        //[nonsec, sec]
        String[] res = new String[2];
        try
        {
            String serverId = null;
            if (sessionId!=null){
                    serverId = STREAMSERVERCACHE.get(sessionId);
                    // A null here means "no separate stream server": the session is served by the
                    // web server itself.
                    if (serverId==null || serverId.equals(getWebServerId())) return null;
                    //ping
                    if (!isRunning(serverId)) {
                        // Invalidating before get makes the cache call getBestStreamServer again
                        // and store the new choice.
                        STREAMSERVERCACHE.invalidate(sessionId);
                        serverId = STREAMSERVERCACHE.get(sessionId);
                    }
            } else serverId = getBestStreamServer();

            // Assumes the Stream-role config for this host is a StreamConfig. A host without one
            // gives null.
            StreamConfig sc = (StreamConfig) ServerRole.getRoleConfigForHost(serverId, Role.Stream);
            if (sc==null)
            {
                Helper.ERRORLOG("Found no StreamConfig for host "+serverId);
                return null;
            }
            res[0] = sc.getUrl();
            res[1] = sc.getSecureUrl();
        }
        catch (ExecutionException e)
        {
            Helper.defaultCatch(e);
        }
        // After an ExecutionException from the cache, both array entries are still null, and the
        // array is returned rather than null.
        return res;
    }

    /**
     * Entries expire ten hours after their last read or write, so an idle session gets a new
     * choice on its next lookup.
     */
    private static LoadingCache<String, String> STREAMSERVERCACHE = CacheBuilder.newBuilder()
       .expireAfterAccess(10, TimeUnit.HOURS)
       .build(
           new CacheLoader<String, String>() {
             public String load(String sessionId) throws Exception {
                return getBestStreamServer();
             }
           });        
}
