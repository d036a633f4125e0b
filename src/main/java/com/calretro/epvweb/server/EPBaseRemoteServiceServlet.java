/*
 * Replaces GWT RPC's processCall so that each decoded call goes through the version adapter's
 * session check before the target method runs on this servlet. The user id and session found are
 * kept in static thread locals while the call runs. Subclasses read them through getCurrentUserId
 * and getCurrentSession, and the finally block clears them. A failed check returns an encoded
 * failure, unless the target method carries NoLoginRequired; then it runs with whatever was set.
 */
package com.calretro.epvweb.server;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.session.NoLoginRequired;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;
import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.RpcTokenException;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.RPCRequest;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

/**
 * Base RPC servlet that checks the session before invoking the service method.
 */

public class EPBaseRemoteServiceServlet extends RemoteServiceServlet {

    private static final long serialVersionUID = 8219269336768353839L;
	/**
	 * Performs the per-request session check; protected so subclasses can replace it.
	 */
	protected VersionAdapter versionAdapter = new VersionAdapter80();
	
	@Override
    public String processCall(String payload) throws SerializationException {
		
		// Methods are looked up on the runtime class, so the payload is decoded against the
		// concrete subclass.
		Object delegate = (Object)this;
		
        checkPermutationStrongName();
    	Session session = null;
        try {
            RPCRequest rpcRequest = RPC.decodeRequest(payload, delegate.getClass(), this);
            onAfterRequestDeserialized(rpcRequest);
            try {
            	// The user id is stored before the session lookup, so if that lookup throws, a
            	// NoLoginRequired method still sees the user id but a null session.
            	String userId = versionAdapter.checkSession(getThreadLocalRequest(), getThreadLocalResponse());
            	threadLocalUserId.set(userId);
            	session = UserRequestResponseToolbox.getEnvelopeManagerSession(getThreadLocalRequest(), getThreadLocalResponse());
            	threadLocalSession.set(session);
            } catch(EPException ex) {
            	// methods marked NoLoginRequired run even without a valid session
            if (!rpcRequest.getMethod().isAnnotationPresent(NoLoginRequired.class)) {
				    	// The wrapped exception only adds the method signature to the printed
				    	// trace; the client receives the original ex.
				    	EPException exWithMethod = new EPException(rpcRequest.getMethod().toGenericString() + " " + ex.getMessage());
				    	exWithMethod.printStackTrace();
				        return RPC.encodeResponseForFailure(rpcRequest.getMethod(), ex, rpcRequest.getSerializationPolicy(), rpcRequest.getFlags());
            	} 
            }
            return RPC.invokeAndEncodeResponse(delegate, rpcRequest.getMethod(), rpcRequest.getParameters(), rpcRequest.getSerializationPolicy(), rpcRequest.getFlags());
        } catch (IncompatibleRemoteServiceException ex) {
            log("An IncompatibleRemoteServiceException was thrown while processing this call.", ex);
            return RPC.encodeResponseForFailure(null, ex);
        } catch (RpcTokenException tokenException) {
            log("An RpcTokenException was thrown while processing this call.", tokenException);
            return RPC.encodeResponseForFailure(null, tokenException);
        } finally {
        	// Servlet worker threads may serve later requests, so clearing here keeps one caller's
        	// identity from leaking into the next call on the same thread.
        	threadLocalUserId.remove();
        	threadLocalSession.remove();
        }
    }

	/**
	 * Static, so shared by all servlet instances, but each thread holds its own value.
	 */
	private static final ThreadLocal<Session> threadLocalSession = new ThreadLocal<Session>();
	private static ThreadLocal<String> threadLocalUserId = new ThreadLocal<String>();

	protected String getCurrentUserId() {
		return threadLocalUserId.get(); 
	}

	protected Session getCurrentSession() {
		return threadLocalSession.get();
	}

}
