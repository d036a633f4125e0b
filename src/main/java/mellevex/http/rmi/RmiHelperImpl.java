/*
 * Supplies the RmiHelper callbacks for the remote-call layer: logging and Base64 shortcuts,
 * repository and environment access, and two pieces of shared static state. createSession turns
 * the session info carried in an incoming RMIContext into a local Session. It reuses a Session
 * from a static cache keyed by remote session id, or wraps a new one through the user manager;
 * getRemoteSession reads that same cache. RSA keys are read from DER files under the CONF
 * directory and cached: the private key once, and each public key per peer. A file that is absent
 * is cached as a missing key.
 */
package mellevex.http.rmi;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.datastructure.SharedRmiSessionInfo;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.RmiSubstituteCall;
import com.calretro.rmisubstitute.call.proliferate.ProliferateItem;
import com.calretro.rmisubstitute.iface.RmiHelper;
import com.calretro.rmisubstitute.param.RmiSessionInfo;

import mellevex.dotcom.proliferate.ProliferateTask;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.TaskToolbox;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IdMutexProvider;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A collection of misc helper-functions for the RMI substitute layer.
 *
 */
public class RmiHelperImpl implements RmiHelper {
    
    @Override
    public String toString (Object o) {
        return Helper.toString(o);
    }
    
    @Override
    public void ERRORLOG(String message) {
        Helper.ERRORLOG(message);
    }
    
    @Override
    public void ERRORLOG(String source, String message) {
        Helper.ERRORLOG(source, message);
    }

    @Override
    public void defaultCatch(Throwable th) {
        Helper.defaultCatch(th);
    }
    
    @Override
    public String base64EncodeToString(byte[] src) {
        // The MIME encoder breaks output into lines of 76 characters; parseBase64Binary uses the
        // matching MIME decoder, which ignores such line separators.
        return Base64.getMimeEncoder().encodeToString(src);
    }
    
    @Override
    public byte[] parseBase64Binary(String lexicalXSDBase64Binary) {
        return Base64.getMimeDecoder().decode(lexicalXSDBase64Binary);
    }
    
    /**
     * Pairs a cached Session with its last access time in epoch milliseconds; construction counts
     * as an access.
     */
    private static class SessionHolder{
        final private Session m_session;
        private long m_accessTime;
        
        SessionHolder(Session sess){
            m_session=sess;
            touch();
        }
        
        void touch(){
            m_accessTime=System.currentTimeMillis();
        }
        
        Session getVal(){
            return m_session;
        }
        
        long getAccTime(){
            return m_accessTime;
        }
    }
    
    private static class RmiCache extends LinkedHashMap<String, SessionHolder>{
        private static final long serialVersionUID = 1L;
        final private long m_maxAge;
        
        public RmiCache(long maxAge){
            // Initial capacity 100, load factor 1.4 and access order true: each get or put moves
            // the entry to the end, so the eldest entry is the least recently used session.
            super(100,1.4f,true);
            m_maxAge=maxAge;
        }
        
        Session getSession(String sid){
            // super.get returns the holder and, because of access order, marks it most recently
            // used; touch then refreshes the timestamp that expiry is measured from.
            SessionHolder res=super.get(sid);
            if(res!=null){
                res.touch();
                return res.getVal();
            }
            return null;
        }
        
        void putSession(String sid,Session sess){
            put(sid,new SessionHolder(sess)); 
		}
		
        private boolean isOutdated(SessionHolder sh){
            return (System.currentTimeMillis()-sh.getAccTime()>m_maxAge);
        }
        
        @Override
        protected boolean removeEldestEntry(Map.Entry<String,SessionHolder> eldest){
            // LinkedHashMap calls this after each put; it removes at most the single eldest entry,
            // and only when that entry was last touched more than m_maxAge ago.
            return isOutdated(eldest.getValue());
        }
    }
    
    /**
     * With maxAge at 300000 ms, an untouched session is dropped on a later put once it has become
     * the eldest entry.
     */
    private static RmiCache RMISESSIONCACHE=new RmiCache(5*60*1000);//5 mins
    /**
     * Holds the private key after the first attempt to read it; null means no attempt has been
     * made yet.
     */
    private static PrivateKeyHolder PRIVATEKEY=null;
    @Override
    public <T extends Serializable> String createSession(RmiSubstituteCall<T> call, RMIContext rmiContext){
        // Returns null when the context is ready and an error message otherwise, so callers test
        // for a non-null string rather than catch an exception.
        final RmiSessionInfo si=rmiContext.getSessionInfo();
        if(si==null) {
            // Missing session info is accepted only for a null call or one whose sessionless() is
            // true; any other call gets the message below.
            if (call!=null && !call.sessionless()) {
                return "Remote sessioninfo missing from context";
            }
            return null;
        }
        // Lookup, wrapping and re-insertion all happen under the cache's lock, so two requests
        // with the same session id do not both wrap a new Session.
        synchronized(RMISESSIONCACHE){
            Session sess=RMISESSIONCACHE.getSession(si.m_sessionId);
        	if(sess==null){
                try {
                    UserManagerFacade um=(UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
                    // On a cache miss the user manager wraps the remote identity, copied field by
                    // field, together with the requesting client's address.
                    sess = um.wrapRmiSession(
                            new SharedRmiSessionInfo( si.m_sessionId, si.m_userId
                                                      , si.m_locationId, si.m_signOn
                                                      , si.m_lastSeen, si.m_signStat
                                                      , si.m_timeZoneID
                            )
                            ,rmiContext.getRequest().getRemoteAddr()
                    );
                } catch (SessionException e) {
                    // A SessionException from the user manager becomes the returned error text,
                    // and nothing is cached.
                    return e.getMessage();
                }
            }
            rmiContext.setSession(sess);
            // The Session keeps the RmiSessionInfo, so RMISubstitute.createContext can later
            // rebuild a context from it for onward calls.
            sess.setRmiSessionInfo(rmiContext.getSessionInfo());
            // Storing a fresh holder resets the access time and gives LinkedHashMap the chance to
            // evict an expired eldest entry.
            RMISESSIONCACHE.putSession(si.m_sessionId, sess);
            
        }

        return null;
    }

    @Override
    public RMIContext createContext(Session sess) throws Exception {
        return RMISubstitute.createContext(sess);
    }

    /**
     * Looks up a cached remote session by its id.
     */
    static public Session getRemoteSession(final String sessionId){
        if (sessionId==null)
            return null;
        // The lookup goes through RmiCache.getSession, so a hit also touches the entry and
        // restarts its five-minute window.
        return RMISESSIONCACHE.getSession(sessionId);
    }
    
    /**
     * Wraps a key that may be null, so that a map entry can record that loading was already tried.
     */
    private static class PublicKeyHolder{
        final PublicKey m_key;
        PublicKeyHolder(PublicKey key){
            m_key=key;
        }        
    }
    
    private static class PrivateKeyHolder{
        final PrivateKey m_key;
        PrivateKeyHolder(PrivateKey key){
            m_key=key;
        }        
    }
    
    private static PrivateKey getPriv(){
        String filename=null;
        try {
            // Expects a PKCS#8 DER file at CONF/keys/private_key.der; a missing file is logged
            // only as info and any other failure also as an error, and both cases return null.
            filename = IMEnvBase.getEnv("CONF")+"/keys/private_key.der";
            byte[] keyBytes = Files.readAllBytes(Paths.get(filename));

            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PrivateKey res = kf.generatePrivate(spec);
            Helper.INFOLOG("RmiHelperImpl: PrivateKey \""+filename+"\" found and cached.");
            return res;
        } catch(NoSuchFileException nfe){
            Helper.INFOLOG("RmiHelperImpl: PrivateKey \""+filename+"\" not found.");
            // ignore: we simply have no privkey then
        } catch (Exception e) { // IOExc, "RSA"-, Invalid, etc.
            Helper.INFOLOG("RmiHelperImpl: processing PrivateKey \""+filename+"\" failed.");
            Helper.ERRORLOG("RmiHelperImpl", "Error while processing PrivateKey \""+filename+"\": "+Helper.toString(e));
        }
        return null;    
    }

    private static PublicKey getPub(String peer){
        String filename=null;
        try{
            // Each peer has its own X.509 DER file named public_key-<peer>.der under CONF/keys;
            // failures follow the same null-returning rules as getPriv.
            filename = IMEnvBase.getEnv("CONF") + "/keys/public_key-" + peer + ".der";
            byte[] keyBytes = Files.readAllBytes(Paths.get(filename));

            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey res = kf.generatePublic(spec);
            Helper.INFOLOG("RmiHelperImpl: PublicKey \""+filename+"\" found and cached.");
            return res;
        } catch(NoSuchFileException nfe){
            Helper.INFOLOG("RmiHelperImpl: PublicKey \""+filename+"\" not found.");
        // ignore: we simply have no such pubkey then
        } catch (Exception e) { // IOExc, "RSA"-, Invalid, etc.
            Helper.INFOLOG("RmiHelperImpl: processing PublicKey \""+filename+"\" failed.");
            Helper.ERRORLOG("RmiHelperImpl", "Error while processing PublicKey \""+filename+"\": "+Helper.toString(e));
        }       
        return null;    
    }
    
    /**
     * Maps a peer id to its holder; a holder with a null key means the peer's file was absent or
     * could not be processed.
     */
    private static final Map<String, PublicKeyHolder> PUBLICKEYS=new HashMap<>();
    
    @Override
    synchronized public  PrivateKey getPrivateKey(){
        // Once set, the holder is reused even when it holds null, so an absent key file is not
        // looked up again.
        if (PRIVATEKEY==null){
            PRIVATEKEY=new PrivateKeyHolder(getPriv());
        }
        return PRIVATEKEY.m_key;
    }
    
    private static IdMutexProvider IMP=new IdMutexProvider();
        @Override
    public  PublicKey getPublicKey(String peer){
        if (!PUBLICKEYS.containsKey(peer)){
            // Per-peer double check: the mutex for this peer serializes loading of its key, and
            // the second containsKey check skips a file that another thread has already cached.
            final IdMutexProvider.Mutex mutex=IMP.getMutex(peer);
            synchronized(mutex){
                if (!PUBLICKEYS.containsKey(peer)){
                    PUBLICKEYS.put(peer, new PublicKeyHolder(getPub(peer)));
                }
            }
        }
        // Returns null when the peer has no usable key file.
        return PUBLICKEYS.get(peer).m_key;
    }
    
    @Override
    public RMIException.RemoteCauseType getCauseType(Throwable e){
            // Session failures map to AUTHEXCEPTION and lock failures to LOCKEXCEPTION; every
            // other throwable, including null, maps to UNKNOWNEXCEPTION.
            if (e instanceof SessionException){
			return RMIException.RemoteCauseType.AUTHEXCEPTION;
            } else if(e instanceof LockException) {
                    return RMIException.RemoteCauseType.LOCKEXCEPTION;
            }
            return RMIException.RemoteCauseType.UNKNOWNEXCEPTION;
    }

    @Override
    public void DEBUG(String string) {
        Helper.DEBUG(string);
    }
    
    @Override
    public void createProliferateTask(ProliferateItem pi, String peer) throws IOException {
        ProliferateTask.createTask(pi, peer);
    }

    @Override
    public String getEnv(String envName) {
        return IMEnvBase.getEnv(envName);
    }
    
    
    @Override
    public boolean removeDirectoryRecursively(String absolutePath) {
        return Helper.removeDirectoryRecursively(absolutePath);
    }

    @Override
    public String getRepositoryLocation(String repoEnv, String resource) {
        try {
            // A multiple-mount error is logged and reported as a null location.
            return StudyRepositoryWrapper.getLocation(
                    Repository.forEnvName(repoEnv),
                    resource
                    );
        } catch (IMMultipleMountException e) {
            Helper.defaultCatch(e);
            return null;
        }
    }

    @Override
    public String createRepositoryLocation(String repoEnv, String resource, boolean mustBeNew) {
        Repository repo = Repository.forEnvName(repoEnv);
        // A DICOM repository is only logged as an error; the location is still created.
        if (Repository.DICOM.equals(repo)) {
            Helper.ERRORLOG("called with DICOM repository, resource is:" + resource);
        }
        return RepositoryHandler.createLocation(
                Repository.forEnvName(repoEnv),
                resource,
                mustBeNew);
    }

    @Override
    public int removeRepositoryResource(String repoEnv, String resource) {
        try {
        // The boolean becomes a status code: 0 when the resource was removed, and 1 when removal
        // returned false or raised a multiple-mount error.
        return StudyRepositoryWrapper.removeResource(
                Repository.forEnvName(repoEnv),
                resource
                ) ? 0 : 1;
        } catch (IMMultipleMountException e) {
            Helper.defaultCatch(e);
            return 1;
        }
    }

    @Override
    public Properties readIMProps(String fname) {
        Properties res = new Properties();
        IMProperties imp = new IMProperties();
        // recRead loads the file into the IMProperties object, and its entries are then copied
        // into a plain Properties for the caller.
        imp.recRead(fname);
        res.putAll(imp);
        return res;
    }

    @Override
    public void debugTrace() {
        Helper.debugTrace();
    }

    @Override
    public boolean isTomcatVM() {
        String catalinaHome = System.getProperties().getProperty("catalina.home");
        // True only when the catalina.home system property, which Tomcat sets, is present and
        // non-empty.
        return (catalinaHome!=null && catalinaHome.length()>0);
    }

    @Override
    public boolean isTaskdVM() {
        return TaskToolbox.isInTaskdVM();
    }

    @Override
    public boolean isOrder(String study) {
        return StudyToolbox.isOrder(study);
    }
}
