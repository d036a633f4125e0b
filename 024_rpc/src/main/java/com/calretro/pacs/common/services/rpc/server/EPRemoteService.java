package com.calretro.pacs.common.services.rpc.server;

import com.calretro.pacs.common.descriptors.session.NoLoginRequired;
import com.calretro.pacs.common.descriptors.usermanager.Envelope;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.services.usermanager.client.exception.SessionException;
import com.calretro.pacs.services.usermanager.tomcat.EnvelopeManager;
import com.calretro.pacs.services.usermanager.tomcat.StateForRequest;
import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.RpcTokenException;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.RPCRequest;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.SerializationPolicyLoader;

import mellevex.imsession.IMEnv;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Base servlet for RPC services: checks the caller's session and keeps it, with the envelope
 * manager, in thread-local state for the length of one call.
 */
public class EPRemoteService extends RemoteServiceServlet {

    /**
     * Set per call in processCall and removed in its finally block, so a pooled request thread
     * never sees a previous caller's session.
     */
    private static final ThreadLocal<Session> threadLocalSession = new ThreadLocal<Session>();

    private static final ThreadLocal<EnvelopeManager> threadLocalEnvelopeManager = new ThreadLocal<EnvelopeManager>();


    /**
     * Module base paths whose serialization policy file may be fetched; a module path is accepted
     * when one of these entries starts with it.
     */
    private static final List<String> VALID_MODULE_PATHS = Arrays.asList("/Evo/evo/", "/Evo/nyuicss/", "/Tasks/tasks/");

    /**
     * Process a call originating from the given request. Checks the session of the caller first, unless the
     * invoked method is annotated with {@link NoLoginRequired}, then uses the
     * {@link RPC#invokeAndEncodeResponse(Object, java.lang.reflect.Method, Object[], SerializationPolicy, int)} method to
     * invoke the remote service.
     *
     * @param payload the UTF-8 request payload
     * @return a string which encodes either the method's return, a checked exception thrown by the method, or a
     *         session failure
     * @throws com.google.gwt.user.client.rpc.SerializationException if an exception occurs while attempting to decode the
     *                                                              client payload or encoding the response
     */
    @Override
    public String processCall(String payload) throws SerializationException {
        Object delegate = this;
        checkPermutationStrongName();
        try {
            RPCRequest rpcRequest = RPC.decodeRequest(payload, delegate.getClass(), this);
            onAfterRequestDeserialized(rpcRequest);

            Session session = null;

            // Stored before the session check, so a method marked NoLoginRequired can still reach
            // the envelope manager even when the check fails.
            EnvelopeManager envelopeManager = EnvelopeManager.getInstance(getThreadLocalRequest(), getThreadLocalResponse());
            threadLocalEnvelopeManager.set(envelopeManager);
            try {
                Envelope envelope = envelopeManager.getEnvelope();
                session = envelopeManager.check(envelope);
                threadLocalSession.set(session);
            } catch (SessionException e) {
                // A failed session check ends the call with the session exception as the response,
                // unless the invoked method is marked NoLoginRequired; such a method then runs
                // with a null session.
                if (!rpcRequest.getMethod().isAnnotationPresent(NoLoginRequired.class)) {
                    Helper.DEBUG(rpcRequest.getMethod().toGenericString() + " " + e.getMessage());
                    return RPC.encodeResponseForFailure(rpcRequest.getMethod(), e, rpcRequest.getSerializationPolicy(), rpcRequest.getFlags());
                }
            }

            // Runs for every call that gets this far, including a call with a null session from a
            // NoLoginRequired method.
            StateForRequest.SetLocale(session); //initiate localized messages

            return RPC.invokeAndEncodeResponse(delegate, rpcRequest.getMethod(), rpcRequest.getParameters(), rpcRequest.getSerializationPolicy(), rpcRequest.getFlags());
        } catch (IncompatibleRemoteServiceException ex) {
            log("An IncompatibleRemoteServiceException was thrown while processing this call.", ex);
            return RPC.encodeResponseForFailure(null, ex);

        } catch (RpcTokenException tokenException) {
            // Log the error with the full stacktrace
            log("An RpcTokenException was thrown while processing this call.", tokenException);
            // Send a simple dto to the client
            return RPC.encodeResponseForFailure(null, tokenException);
        } finally {
            // Cleared on every path, including early returns and thrown exceptions, because
            // servlet threads are reused across requests.
            threadLocalSession.remove();
            threadLocalEnvelopeManager.remove();
        }
    }

    /**
     * Null outside processCall, and null inside a NoLoginRequired method when the session check
     * failed.
     */
    protected Session getCurrentSession() {
        return threadLocalSession.get();
    }

    protected EnvelopeManager getEnvelopeManager() {
        return threadLocalEnvelopeManager.get();
    }

    /**
     * Returns the {@link com.google.gwt.user.server.rpc.SerializationPolicy} for the {@link com.google.gwt.user.client.rpc.RemoteService}.
     * <p/>
     * <p>The policy file is only loaded for module paths listed in the allowed module paths; it is fetched over
     * HTTP from the host given by SERVERIP, or from the host of the module base URL if that is not set.
     *
     * @param request       the HTTP request being serviced
     * @param moduleBaseURL as specified in the incoming payload
     * @param strongName    a strong name that uniquely identifies a serialization policy file
     * @return a {@link com.google.gwt.user.server.rpc.SerializationPolicy} to use for the current request, or null
     */
    @Override
    protected SerializationPolicy doGetSerializationPolicy(HttpServletRequest request, String moduleBaseURL, String strongName) {

        String contextPath = request.getContextPath();
        String modulePath = null;
        if (moduleBaseURL != null) {
            try {
                modulePath = new URL(moduleBaseURL).getPath();
            } catch (MalformedURLException ex) {
                // log the information, we will default
                log("Malformed moduleBaseURL: " + moduleBaseURL, ex);
            }
        }

        SerializationPolicy serializationPolicy = null;
        boolean callAllowed = false;
        for (String allowedModulePaths : VALID_MODULE_PATHS) {
            // The test is a prefix test in the reverse direction: the entry must start with the
            // module path, so a shorter path such as "/Evo/" also matches.
            if (modulePath != null && allowedModulePaths.startsWith(modulePath)) {
                callAllowed = true;
                break;
            }
        }

        if (modulePath != null && callAllowed) {
            String serializationPolicyUrl = SerializationPolicyLoader.getSerializationPolicyFileName(moduleBaseURL + strongName);
            URL policyUrl;
            try {
                URL origUrl = new URL(serializationPolicyUrl);
                String ipAddressFromEnv = IMEnv.getEnv("SERVERIP");
                // A null or empty SERVERIP falls back to the host of the module base URL; the port
                // and file are always kept from that URL.
                String hostName = ipAddressFromEnv == null || ipAddressFromEnv.isEmpty() ? origUrl.getHost() : ipAddressFromEnv;
                // The scheme is always "http", even when the module base URL uses another scheme.
                policyUrl = new URL("http", hostName, origUrl.getPort(), origUrl.getFile());    // prefer the SERVERIP setting over the host of the request
            } catch (MalformedURLException e1) {
                // A policy URL that cannot be parsed yields no policy.
                return null;
            }
            try (InputStream is = policyUrl.openStream()) {
                if (is != null) {
                    try {
                        serializationPolicy = SerializationPolicyLoader.loadFromStream(is, null);
                    } catch (ParseException e) {
                        log("ERROR: Failed to parse the policy file '" + serializationPolicyUrl + "'", e);
                    } catch (IOException e) {
                        log("ERROR: Could not read the policy file '" + serializationPolicyUrl + "'", e);
                    }
                } else {
                    String message = "ERROR: The serialization policy file '" + serializationPolicyUrl
                            + "' was not found; did you forget to include it in this deployment?";
                    log(message);
                }
            } catch (IOException e) {
                // When the stream cannot be opened or closed, no policy is returned and nothing is
                // written to the servlet log.
                e.printStackTrace();
                return null;
            }
        } else {
            String message = "ERROR: The module path requested, " + modulePath
                    + ", is not in the same web application as this servlet, " + contextPath
                    + ".  Your module may not be properly configured or your client and server code maybe out of date.";

            log(message);
        }
        // Null when the module path was refused or the file could not be read or parsed.
        return serializationPolicy;
    }
}
