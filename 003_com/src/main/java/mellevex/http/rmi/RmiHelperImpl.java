/*
 * Implements the RmiHelper interface that the RMI substitute layer calls back into, handing
 * logging, Base64, environment lookups, repository locations and proliferate task creation to this
 * server's own Helper, IMEnvBase, repository and toolbox classes. It also keeps a static,
 * access-ordered cache of user manager sessions keyed by remote session id; createSession fills it
 * for each incoming call and getRemoteSession reads from it, so repeated calls with one id reuse
 * one Session. RSA keys are read from DER files under $CONF/keys the first time they are asked for
 * and then held in static fields: one private key, and one public key per peer. Because these
 * caches are static, every instance of the class shares them.
 */
package mellevex.http.rmi;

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
import com.calretro.rmisubstitute.iface.EradSession;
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

//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
///////////////////// RMI BOUND CLASS START //////////////////////
//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
public class RmiHelperImpl implements RmiHelper{

	@Override
	public String toString(Object obj){
		return Helper.toString(obj);
	}

	public void ERRORLOG(String msg){
		Helper.ERRORLOG(msg);
	}

	public void ERRORLOG(String sub, String msg){
		Helper.ERRORLOG(sub, msg);
	}

	@Override
	public void defaultCatch(Throwable any){
		Helper.defaultCatch(any);
	}

	public String base64EncodeToString(byte[] bytes) {
		// The MIME encoder breaks its output into lines of 76 characters separated by CRLF. The
		// matching MIME decoder in parseBase64Binary skips those separators and any other
		// characters outside the Base64 alphabet.
		return Base64.getMimeEncoder().encodeToString(bytes);
	}

	public byte[] parseBase64Binary(String xsdBase64Binary) {
		return Base64.getMimeDecoder().decode(xsdBase64Binary);
	}
	
	// session-tracking
	
	//simple session holder for the session cache, with timestamp
	private static class SessionHolder {
		private final Session m_session;
		/**
		 * Set when the holder is built and again by touch. RmiCache compares it against its
		 * maximum age.
		 */
		private long m_accessTime;
		
		SessionHolder(Session sess){
			m_session = sess;
			touch();
		}
		
		void touch(){
			m_accessTime = System.currentTimeMillis();
		}
		
		Session getVal(){
			return m_session;
		}
		
		long getAccTime(){
			return m_accessTime;
		}
	}
	
	//simple LRU linked hashmap with max age limit
	private static class RmiCache extends LinkedHashMap<String, SessionHolder> {
		private static final long serialVersionUID = 1L;

		private final long m_maxAge;
		
		public RmiCache(long maxAge){
			// Starts with capacity 100 and load factor 1.4. The true flag selects access order, so
			// each get or put moves an entry to the tail and the head is always the least recently
			// used session.
			super(100,1.4f, true);
			m_maxAge = maxAge;
		}
		
		Session getSession(String sid){
			SessionHolder res = super.get(sid);
			if(res != null){
				// Touching on every read keeps a session cached for as long as it keeps being used
				// within the maximum age.
				res.touch();
				return res.getVal();
			}
			return null;
		}
		
		void putSession(String sid, Session sess){
			put(sid, new SessionHolder(sess));
		}
		
		private boolean isOutdated(SessionHolder sh){
			return System.currentTimeMillis() - sh.getAccTime() > m_maxAge;
		}
		
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, SessionHolder> eldest) {
			// LinkedHashMap calls this after each put and passes only the head entry, so at most
			// one stale session is dropped per insertion. With the 5-minute limit, a head entry
			// last touched 301000 ms ago is removed on the next put; if it was touched 299000 ms
			// ago, every entry stays.
			return isOutdated(eldest.getValue());
		}
	}

	/**
	 * 5 * 60 * 1000 = 300000 ms of inactivity before an entry counts as outdated.
	 */
	private static RmiCache RMISESSIONCACHE = new RmiCache(5 * 60 * 1000); // cache sessions for up to 5mins of inactivity
	
	private static PrivateKeyHolder PRIVATEKEY;
	
	//if null, creation went fine, otherwise returns error msg
	public <T extends Serializable> String createSession(RmiSubstituteCall<T> call, RMIContext rmiContext){
		RmiSessionInfo si = rmiContext.getSessionInfo();
		// Having no session info is accepted only when there is no call or the call is
		// sessionless; otherwise the returned message reports the failure.
		if(si == null){
			if(call == null || call.sessionless()){
				return null; // no sesioninfo, no problemo
			}
			return "Remote sessioninfo missing from context"; // sessioninfo missing, try no more
		}
		// Lookup, creation and put all run under the cache lock, so two concurrent calls with the
		// same id cannot both wrap a new session.
		synchronized( RMISESSIONCACHE ){
			Session sess = RMISESSIONCACHE.getSession(si.m_sessionId);
			if(sess == null){
				try{
					UserManagerFacade um = Connector.getInstance().get(UserManagerFacade.Caller);
					// On a cache miss, the user manager wraps the remote session fields together
					// with the caller's remote address into a local Session. A SessionException
					// comes back as the error message and nothing is cached.
					sess = um.wrapRmiSession(
							new SharedRmiSessionInfo(
									si.m_sessionId, si.m_userId, si.m_locationId, si.m_signOn, si.m_lastSeen, si.m_signStat, si.m_timeZoneID)
							, rmiContext.getRequest().getRemoteAddr() );
				}
				catch(SessionException e){
					return e.getMessage();
				}
			}
			// A cached session also gets the current call's session info. The put below then
			// replaces its holder, which resets its access time and moves it to the tail.
			rmiContext.setSession(sess);

			//pass on the current session info
			sess.setRmiSessionInfo(rmiContext.getSessionInfo());

			//remember the session
			RMISESSIONCACHE.putSession(si.m_sessionId, sess);
			
			return null;
		}
	}
	
	public RMIContext createContext(EradSession sess) throws Exception {
		return RMISubstitute.createContext((Session) sess);
	}
	
	//use this to pull the session to run some calls that are not using the context session
	public static Session getRemoteSession(String sessionId) {
		if(sessionId == null){
			return null; //nothing to look for
		}
		// The read goes through getSession and so touches the entry, which means looking a session
		// up also keeps it alive in the cache.
		return RMISESSIONCACHE.getSession(sessionId);
	}
	
	// ============================================ RSA helper stuff ============================================

	private static class PublicKeyHolder {
		final PublicKey m_key;
		PublicKeyHolder(PublicKey key){
			m_key = key;
		}
	}

	private static class PrivateKeyHolder {
		final PrivateKey m_key;
		PrivateKeyHolder(PrivateKey key){
			m_key = key;
		}
	}
	
	// retrieves the private key, logs the path on success and failure
	private static PrivateKey getPriv(){
		String filename = null;
		try {
			// Expects a PKCS#8 DER encoded RSA key. A missing file, unreadable bytes or a bad key
			// spec are all logged, and the method returns null.
			filename = IMEnvBase.getEnv("CONF") + "/keys/private_key.der";

			byte[] keyBytes = Files.readAllBytes(Paths.get(filename));

			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PrivateKey res = kf.generatePrivate(spec);
			Helper.INFOLOG("RmiHelperImpl: PrivateKey \""+filename+"\" found and cached.");
			return res;
		}
		catch(NoSuchFileException nfe){
			Helper.INFOLOG("RmiHelperImpl: PrivateKey \""+filename+"\" not found.");
		}
		catch(Exception e){
			Helper.INFOLOG("RmiHelperImpl: processing PrivateKey \""+filename+"\" failed.");
			Helper.ERRORLOG("RmiHelperImpl", "Error while processing PrivateKey \""+filename+"\": "+Helper.toString(e));
		}		
		return null;
	}

	// retrieves public key of "peer" from $CONF/keys/public_key-<peer>.der
	private static PublicKey getPub(String peer){
		String filename = null;
		try {
			// The peer name is placed straight into the file name, so peer "a" reads
			// $CONF/keys/public_key-a.der, an X.509 DER encoded RSA key.
			filename = IMEnvBase.getEnv("CONF") + "/keys/public_key-"+peer+".der";

			byte[] keyBytes = Files.readAllBytes(Paths.get(filename));

			X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PublicKey res = kf.generatePublic(spec);
			Helper.INFOLOG("RmiHelperImpl: PublicKey \""+filename+"\" found and cached.");
			return res;
		}
		catch(NoSuchFileException nfe){
			Helper.INFOLOG("RmiHelperImpl: PublicKey \""+filename+"\" not found.");
		}
		catch(Exception e){
			Helper.INFOLOG("RmiHelperImpl: processing PublicKey \""+filename+"\" failed.");
			Helper.ERRORLOG("RmiHelperImpl", "Error while processing PublicKey \""+filename+"\": "+Helper.toString(e));
		}
		return null;
	}
	
	//mapping peer to public keys
	private static final Map<String,PublicKeyHolder> PUBLICKEYS = new HashMap<>();

	public synchronized PrivateKey getPrivateKey(){
		if(PRIVATEKEY == null){
			// The holder stores whatever getPriv returns, null included. A missing or broken key
			// file is therefore read only once, and every later call returns null for the life of
			// the class.
			PRIVATEKEY = new PrivateKeyHolder(getPriv());
		}
		return PRIVATEKEY.m_key;		
	}

	private static IdMutexProvider IMP = new IdMutexProvider();
	public PublicKey getPublicKey(String peer){
		if(!PUBLICKEYS.containsKey(peer)){
			//load the key only once per peer
			IdMutexProvider.Mutex mutex = IMP.getMutex(peer);
			synchronized(mutex){
				if(!PUBLICKEYS.containsKey(peer)){
					// As with the private key, a null result is cached too, so a peer whose key
					// file is missing returns null without reading the disk again.
					PUBLICKEYS.put(peer, new PublicKeyHolder(getPub(peer)));
				}
			}
		}
		return PUBLICKEYS.get(peer).m_key;
	}

	public RMIException.RemoteCauseType getCauseType(Throwable e) {
		// The instanceof checks match subclasses as well. Session failures map to AUTHEXCEPTION,
		// lock failures to LOCKEXCEPTION, and everything else to UNKNOWNEXCEPTION.
		if(e instanceof SessionException){
			return RMIException.RemoteCauseType.AUTHEXCEPTION;
		}
		else if(e instanceof LockException){
			return RMIException.RemoteCauseType.LOCKEXCEPTION;
		}
		return RMIException.RemoteCauseType.UNKNOWNEXCEPTION;
	}

	public void DEBUG(String debug){
		Helper.DEBUG(debug);
	}
	
	public void createProliferateTask(ProliferateItem pi, String peer) throws IOException {
		ProliferateTask.createTask(pi, peer);
	}

	public String getEnv(String name){
		return IMEnvBase.getEnv(name);
	}
	
	public boolean removeDirectoryRecursively(String absolutePath){
		return Helper.removeDirectoryRecursively(absolutePath);
	}

	public String getRepositoryLocation(String repoEnv, String resource) {
		try {
			// A resource mounted more than once raises IMMultipleMountException. It is logged
			// through defaultCatch and the method returns null.
			return StudyRepositoryWrapper.getLocation(Repository.forEnvName(repoEnv), resource);
		} catch (IMMultipleMountException e) {
			Helper.defaultCatch(e);
		}
		return null;
	}

	public String createRepositoryLocation(String repoEnv, String resource, boolean mustBeNew) {
		Repository repo = Repository.forEnvName(repoEnv);
		// Passing the DICOM repository only writes an error log; the location is still created
		// below.
		if(Repository.DICOM.equals(repo)){
			Helper.ERRORLOG("called with DICOM repository, resource is:" + resource);
		}
		return RepositoryHandler.createLocation(Repository.forEnvName(repoEnv), resource, mustBeNew);
	}
	
	public int removeRepositoryResource(String repoEnv, String resource) {
		return RepositoryHandler.removeResource(Repository.forEnvName(repoEnv), resource);
	}

	public Properties readIMProps(String fname){
		Properties res = new Properties();
		IMProperties imp = new IMProperties();
		imp.recRead(fname);
		// The entries read by IMProperties.recRead are copied into a new plain Properties object,
		// which is what the caller gets back.
		res.putAll(imp);
		return res;
	}
	
	public void debugTrace() {
		Helper.debugTrace();
	}

	public boolean isTomcatVM() {
		String catalinaHome = System.getProperties().getProperty("catalina.home");
		// The VM counts as Tomcat when the catalina.home system property is present and not empty.
		return catalinaHome != null && catalinaHome.length() > 0;
	}
	public boolean isTaskdVM() {
		return TaskToolbox.isInTaskdVM();
	}
	public boolean isOrder(String study) {
		return StudyToolbox.isOrder(study);
	}
}
//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
///////////////////// RMI BOUND CLASS END ////////////////////////
//////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////
