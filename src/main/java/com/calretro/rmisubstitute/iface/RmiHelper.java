/*
 * Declares the helper services the RMI substitute layer obtains through
 * RmiSubstituteStub.getHelper(): Base64 conversion, session and context creation, logging, key
 * lookup, repository location handling, proliferate task creation and checks on the running VM.
 * StudyForwarderExecutable, for instance, calls toString and DEBUG on it to log its optional
 * filters, which may be null.
 */
package com.calretro.rmisubstitute.iface;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.RmiSubstituteCall;
import com.calretro.rmisubstitute.call.proliferate.ProliferateItem;

import java.io.IOException;
import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Properties;

public interface RmiHelper {

	/**
	 * Paired with parseBase64Binary, which turns the encoded text back into bytes.
	 */
	public String base64EncodeToString(byte[] data);
	public byte[] parseBase64Binary(String base64Encoded);
	public <T extends Serializable>  String createSession(RmiSubstituteCall<T> call,RMIContext ctx);
	public RMIContext createContext(Session session) throws Exception;
	public String toString(Object obj);
	public void DEBUG(String msg);
	public void ERRORLOG(String msg);
	public void ERRORLOG(String what, String msg);
	public void defaultCatch(Throwable ex);
	/**
	 * Returns this side's own private key, while getPublicKey looks up the key of a named peer.
	 */
	public PrivateKey getPrivateKey();
	public PublicKey getPublicKey(String peer);
	public RMIException.RemoteCauseType getCauseType(Throwable ex);
	public void createProliferateTask(ProliferateItem xpi,String deviceid) throws IOException;
	public String getEnv(String key);
	public boolean removeDirectoryRecursively(String files);
	public String getRepositoryLocation(String key,String location);
	public String createRepositoryLocation(String key,String location,boolean addIpPort);
	public int removeRepositoryResource(String uri,String deviceid);
	public Properties readIMProps(String filename);
	public void debugTrace();
	public boolean isTomcatVM();
	public boolean isTaskdVM();
	public boolean isOrder(String key);
	
}
