/*
 * Runs remote calls between peer devices over HTTP, using Java serialization for the arguments and
 * the result. On the calling side, the invokeThere variants, fetchResource and the phonebook
 * methods do the same steps. Each one serializes an RMIContext together with the call arguments,
 * and may sign a CRC32 of those bytes. It then sends a POST through IMRemoteHttpCommand, which
 * runs RemoteCommandThread on a worker thread and waits with an inactivity timeout. handleResponse
 * turns the result-code header back into a value or an exception. On the receiving side,
 * invokeHere authenticates the peer, checks the checksum signature and detects call loops through
 * the context's device list. It then runs the call object or a static method found by reflection,
 * and writes back the serialized result together with a result code.
 */
package com.calretro.rmisubstitute;

import com.calretro.rmisubstitute.call.AbstractSimpleCall;
import com.calretro.rmisubstitute.call.RmiSubstituteCall;
import com.calretro.rmisubstitute.iface.DeviceTypeOverride;
import com.calretro.rmisubstitute.iface.PeerChecker;
import com.calretro.rmisubstitute.iface.RmiDotcomHelper;
import com.calretro.rmisubstitute.iface.RmiExecutable;
import com.calretro.rmisubstitute.iface.RmiHelper;
import com.calretro.rmisubstitute.iface.RmiSubstitutePhoneBook;
import com.calretro.rmisubstitute.param.FileResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Checksum;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RMISubstituteCore {

    /**
     * Lets a caller read a response body directly instead of having it buffered. accept is asked
     * first with the open connection, and consume runs only when accept returns true.
     */
    public interface StreamConsumer {

        boolean accept(HttpURLConnection conn) throws IOException;

        /**
         * The waiting caller measures inactivity from the last nudge on the tracker. A consumer
         * that reads for longer than the timeout without nudging gets its worker thread
         * interrupted.
         */
        void consume(InputStream is, ActivityTracker tracker) throws IOException;

    }

    interface ActivityTracker {
        public void nudge();
    }

    /**
     * Shared between the calling thread and the worker thread. The caller fills url, postData, the
     * header maps and either outStream or m_streamConsumer. On failure the worker sets response to
     * null and nulls outStream and m_streamConsumer, and that is the only way the caller learns
     * that the request failed.
     */
    private static class HttpHelper implements ActivityTracker {
        public URL url = null;
        public byte[] postData = null;
        public Properties requestHeaders = null;
        public Properties responseHeaders = null;
        /**
         * Filled only when neither outStream nor m_streamConsumer is set.
         */
        public String response = null;
        public OutputStream outStream = null;
        public StreamConsumer m_streamConsumer;
        public HttpServletResponse clientResponse;

        /**
         * Starts at construction, so inactivity is counted from the moment IMRemoteHttpCommand
         * creates this helper, even before the thread starts.
         */
        private long lastActiveTime = System.currentTimeMillis();

        long inactiveFor() {
            return System.currentTimeMillis() - lastActiveTime;
        }

        @Override
        public void nudge() {
            lastActiveTime = System.currentTimeMillis();
        }

        int connectTimeout = 30 * 1000;
        /**
         * IMRemoteHttpCommand overwrites this with its own timeout, so the socket read timeout and
         * the inactivity timeout are the same value.
         */
        int readTimeout = 180 * 1000;
    }

    /**
     * The body of the worker thread started by IMRemoteHttpCommand.doCall. It does all of the
     * network I/O for one request.
     */
    static class RemoteCommandThread implements Runnable {

        HttpHelper h;
        RemoteCommandThread(HttpHelper helper) {
            this.h = helper;
        }

        /**
         * Follows redirects by hand, at most ten times. Each hop re-applies the timeouts and all
         * request headers and posts the body again, so a redirected POST stays a POST. The
         * connection it returns has already had getResponseCode called and is not disconnected.
         */
        private URLConnection openConnection(URL _u, byte[] postData, Properties requestHeaders) throws IOException {
            final int MAX_REDIRECTS = 10;
            int nRedirects = 0;
            URL u = _u;
            HttpURLConnection conn = null;
            // Example: three 302 replies and then a 200 leave the loop through break with
            // nRedirects at 3, and the 200 connection is returned. Ten 3xx replies in a row end
            // the loop with nRedirects at 10, which triggers the ProtocolException below.
            for (; nRedirects < MAX_REDIRECTS; nRedirects++) {
                conn = (HttpURLConnection) u.openConnection();
                conn.setConnectTimeout(h.connectTimeout);
                conn.setReadTimeout(h.readTimeout);
                if (requestHeaders != null) {
                    for (Enumeration<?> e = requestHeaders.propertyNames(); e.hasMoreElements();) {
                        String name = (String) e.nextElement();
                        String value = requestHeaders.getProperty(name);
                        conn.setRequestProperty(name, value);
                    }
                }

                int nResponseCode = 0;
                String location = null;
                try {
                    // With no body the request keeps the default GET method. The phonebook calls
                    // rely on this.
                    if (postData != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        OutputStream os = conn.getOutputStream();
                        os.write(postData);
                        os.close();
                    }
                    // getResponseCode sends the request. If a HttpRetryException is thrown, it
                    // still carries the status and Location, so the redirect can be followed from
                    // it.
                    nResponseCode = conn.getResponseCode();
                    location = conn.getHeaderField("Location");
                }
                catch (HttpRetryException hrEx) {
                    nResponseCode = hrEx.responseCode();
                    location = hrEx.getLocation();
                }
                // follow only 3xx HTTP responses with a location
                if (nResponseCode / 100 != 3 || location == null) {
                    break;
                }
                conn.disconnect();
                if (location.startsWith("http://") || location.startsWith("https://")) {
                    u = new URL(location);
                }
                else {
                    u = new URL(u, location);
                }
            }
            if (nRedirects >= MAX_REDIRECTS) {
                throw new ProtocolException("Server redirected too many " + "times (" + nRedirects + ")");
            }
            return conn;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream inStream = null;

            try {
                // Any Throwable from here on is caught below. That makes failure visible to the
                // waiting caller only through the nulled helper fields, never as an exception.
                conn = (HttpURLConnection) openConnection(h.url, h.postData, h.requestHeaders);
                h.nudge();
                // Copies the status under two synthetic keys, then copies the real headers
                // starting at index 1, since HttpURLConnection reports the status line at index 0.
                // The loop stops at the first null key. A header that repeats keeps only its last
                // value in Properties.
                if (h.responseHeaders != null) {
                    // A failure to read the status is ignored, so the header copy below still
                    // runs.
                    try {
                        h.responseHeaders.setProperty("HTTP_RESPONSE_CODE", String.valueOf(conn.getResponseCode()));
                        h.responseHeaders.setProperty("HTTP_RESPONSE_MESSAGE", String.valueOf(conn.getResponseMessage()));
                    }
                    catch (Throwable th) {
                    }
                    String key = null;
                    for (int i = 1; (null != (key = conn.getHeaderFieldKey(i))); i++) {
                        String value = conn.getHeaderField(i);
                        if (value != null) {
                            h.responseHeaders.setProperty(key, value);
                        }
                    }
                }

                // Only headers that start with the RMI_ prefix reach the servlet client. This is
                // how fetchResource passes the peer's resource status on to the end client.
                if (h.clientResponse != null) {
                    String key = null;
                    for (int i = 1; (null != (key = conn.getHeaderFieldKey(i))); i++) {
                        String value = conn.getHeaderField(i);
                        if (value != null) {
                            if (key.startsWith(PROXY_HEADER_PREFIX))
                                h.clientResponse.setHeader(key, value);
                        }
                    }
                }


                // A status other than 200 is logged and, when proxying, forwarded. The body is
                // still read. For codes of 400 and above, HttpURLConnection.getInputStream throws,
                // so those requests end up in the failure path.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    HELPER.ERRORLOG("IMRemoteHttpCommand", "HTTP request returned " + conn.getResponseCode()
                            + " response code for " + h.url);
                    if (h.clientResponse != null)
                        h.clientResponse.setStatus(conn.getResponseCode());
                }

                if (h.m_streamConsumer != null) {

                    // A consumer that declines opens no stream and stays non-null, so
                    // getToConsumer still reports success.
                    if ( h.m_streamConsumer.accept(conn) ) {
                        h.m_streamConsumer.consume(inStream = conn.getInputStream(), h);
                    }

                } else {
                    inStream = conn.getInputStream();
                    byte[] buffer = new byte[1024];
                    int nReadBytes = 0;

                    // Every chunk nudges the tracker, so a slow but steady download is not treated
                    // as timed out.
                    while ((nReadBytes = inStream.read(buffer)) > 0) {
                        h.nudge();
                        if (h.outStream == null) {
                            if (h.response == null)
                                h.response = "";
                            // ISO-8859-1 maps each byte to exactly one char, so the raw bytes can
                            // be recovered from the string.
                            h.response = h.response + new String(buffer, 0, nReadBytes, "ISO-8859-1");
                        } else {
                            h.outStream.write(buffer, 0, nReadBytes);
                        }
                    }
                }

                // The caller's output stream is closed on both the success and the failure path,
                // so it must not be written to after the call.
                if (inStream != null)
                    inStream.close();
                if (h.outStream != null) {
                    h.outStream.close();
                }
                conn.disconnect();
            }

            catch (Throwable th) {

                if (conn != null)
                    conn.disconnect();
                h.response = null;
                try {
                    HELPER.ERRORLOG("IMRemoteHttpCommand", "An exception has been caught while requesting " + h.url
                            + ": " + HELPER.toString(th));

                }
                catch (Throwable th2) {
                    th2.printStackTrace();
                }

                try {
                    // Nulling outStream is the failure signal that getToStream checks.
                    if (h.outStream != null) {
                        h.outStream.close();
                        h.outStream = null;
                    }
                }
                catch (IOException e) {
                }
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                }
                catch (IOException e) {
                }

                // Clearing the consumer is the failure signal that getToConsumer checks.
                if (h.m_streamConsumer != null) {
                    h.m_streamConsumer = null;
                }
            }
            finally {
                // Runs after every request, whether it succeeded or failed.
                callGcKludge();
            }
        }
    }

    /**
     * Synchronized because worker threads share the counter. The counter is tested before it is
     * incremented, so with a threshold of 100000 System.gc runs on the 1st, 100001st, 200001st
     * call and so on. A threshold of zero or less turns the collection off.
     */
    private static synchronized void callGcKludge() {
        if (nKludgeThreshold > 0 && nKludgeCounter++ % nKludgeThreshold == 0) {
            System.gc();
        }

    }

    /**
     * Uses RmiSubstituteStub.getHelper() directly because HELPER is declared further down. Static
     * fields initialize in textual order, so HELPER is still null while nKludgeThreshold is being
     * set. A missing file, a missing key or a value that won't parse all give 100000.
     */
    private static int readKludgeThreshold() {
        RmiHelper helper = RmiSubstituteStub.getHelper();
        // load the system configuration
        Properties props = helper.readIMProps(helper.getEnv("CONF") + "/gcKludgeLimit.conf");
        if (props != null && props.containsKey(KLUDGETHRESHOLD)) {
            try {
                return Integer.parseInt(props.getProperty(KLUDGETHRESHOLD));
            }
            catch (Throwable th) {
                th.printStackTrace();
                return 100000;
            }
        }
        return 100000;
    }

    private static final int nKludgeThreshold = readKludgeThreshold();

    /**
     * A compile-time constant, so readKludgeThreshold can use it even though it is declared after
     * nKludgeThreshold.
     */
    private static final String KLUDGETHRESHOLD = "KludgeThreshold";
    private static int nKludgeCounter = 0;

    /**
     * Request header names. invokeHere reads CLASSNAME and METHODNAME only on its reflective
     * dispatch path.
     */
    private static final String CONTEXT="invokeContext";
    private static final String CLASSNAME="invokeClassName";
    private static final String METHODNAME="invokeMethodName";
    /**
     * Response header that carries one of the four result codes below. handleResponse treats any
     * other value, including a missing header, as invalid.
     */
    private static final String RESULTCODE="invokeResultCode";
    private static final String RC_AUTHFAILED="invokeAuthFailed";
    private static final String RC_EXECFAILED="invokeExecFailed";
    private static final String RC_RESSERFAILED="resultSerializationFailed";
    private static final String RC_SUCCESS="invokeSucceeded";

    /**
     * A one-shot request wrapper. Its helper state is never reset, and each caller in this class
     * builds a new instance for each request.
     */
    private static class IMRemoteHttpCommand {
        HttpHelper helper;

        /**
         * The inactivity limit in milliseconds, also used as the socket read timeout.
         */
        int timeout = 180 * 1000;

        public IMRemoteHttpCommand(URL url) {
            helper = new HttpHelper();
            helper.url = url;
            helper.readTimeout = timeout;
        }

        public void setClientResponse(HttpServletResponse response) {
            helper.clientResponse = response;
        }

        /**
         * Blocks until the worker thread ends. Each round joins for the time left since the last
         * nudge, so with a limit of 180000 ms and the last activity 50000 ms ago it joins for
         * 130000 ms. Once the limit has passed it interrupts the worker and marks IM_INTERRUPTED,
         * but it keeps waiting until the thread actually exits. It interrupts again after each 30
         * ms sleep.
         */
        private void doCall(byte[] postData, Properties requestHeaders, Properties responseHeaders) {
            helper.postData = postData;
            helper.requestHeaders = requestHeaders;
            helper.responseHeaders = responseHeaders;

            RemoteCommandThread rct = new RemoteCommandThread(helper);
            Thread thread = new Thread(rct);
            thread.start();
            while (thread.isAlive()) {
                try {
                    long remainingTimeout = timeout - helper.inactiveFor();
                    if (remainingTimeout > 0)
                        thread.join(remainingTimeout);
                    else
                        Thread.sleep(30);
                }
                catch (InterruptedException e) {
                }

                if (thread.isAlive()) {
                    // if the thread has not finished, check we have actual
                    // expiration
                    if (helper.inactiveFor() >= timeout) {
                        try {
                            thread.interrupt();
                        }
                        catch (Throwable e) {
                        }
                        if (responseHeaders != null) {
                            responseHeaders.setProperty("IM_INTERRUPTED", "true");
                        }
                    }
                }
            }
        }

        /**
         * Returns false only when the worker nulled outStream because the request failed.
         */
        public boolean getToStream(OutputStream stream, byte[] postData, Properties requestHeaders, Properties responseHeaders) {
            helper.outStream = stream;
            doCall(postData, requestHeaders, responseHeaders);
            return helper.outStream != null;
        }
    
        /**
         * Returns false only when the worker cleared the consumer because the request failed.
         */
        public boolean getToConsumer(StreamConsumer consumer, byte[] postData, Properties requestHeaders, Properties responseHeaders) {
            helper.m_streamConsumer = consumer;
            doCall(postData, requestHeaders, responseHeaders);
            return helper.m_streamConsumer != null;
        }
    

    }

    protected static final RmiHelper HELPER = RmiSubstituteStub.getHelper();

    protected static final RmiDotcomHelper DOTCOMHELPER = RmiSubstituteStub.getDotcomHelper();

    /**
     * This device's own ID, read once at class load. invokeHere appends it to each incoming
     * context to detect loops.
     */
    private static String SELFID = DOTCOMHELPER.getSelfDeviceID();

    /**
     * Inverts each device type the caller wants to reach into the type allowed to call it, and
     * concatenates the results. The resulting string replaces the default accepted types passed to
     * checkPeer.
     */
    private static String getValidCallingDevices(Set<RmiPeerType> devicesToBeCalled) {
        StringBuilder res = new StringBuilder();

        for ( RmiPeerType rpt : devicesToBeCalled )
            res.append(RmiPeerType.getInvertedPeerType(rpt));

        return res.toString();
    }


    /**
     * The header is set before the body is written, because writing the body can commit the
     * response, after which headers can no longer be added.
     */
    private static void fail(HttpServletResponse response, String code, String msg) throws IOException {
        response.setHeader(RESULTCODE, code);
        response.getWriter().println(msg);
    }

    private static void fail(HttpServletResponse response, String code, Throwable th) throws IOException {
        fail(response, code, HELPER.toString(th));
    }

    /**
     * Used by RemoteCommandThread to choose which headers to forward, and by fetchResource to
     * build the resource status header name.
     */
    static final String PROXY_HEADER_PREFIX = "RMI_";
    /**
     * Servlet-side entry point for every call. It handles the two phonebook pages first. Otherwise
     * it reads and deserializes the argument array, authenticates the peer, checks the checksum
     * signature, detects loops and dispatches the call. Every outcome is reported through the
     * RESULTCODE header, with the body holding either a serialized value or a message.
     */
    public static void invokeHere(HttpServletRequest request, HttpServletResponse response) {
        try {

            // The caller's signature is signed again with this device's private key and sent back
            // before any other check runs, so even failure responses carry it.
            // verifyResponseSignature on the caller checks it.
            String signature = request.getHeader(SIGNATURE);
            
            if(signature != null) {
                PrivateKey privKey = HELPER.getPrivateKey();
                if(privKey != null) {
                    response.setHeader(SIGNATURE, sign(signature, privKey));
                }
            }
            
            // Authenticated by remote IP only, with no checksum check. The body is the serialized
            // version map from RmiSubstitutePhoneBook.
            if (QUERYPHONEBOOKPAGE.equals(request.getRequestURI())) {
                Properties peerPrp = DOTCOMHELPER.checkPeer(request.getRemoteAddr(), "CPBSMA");

                if (peerPrp == null) {
                    fail(response, RC_AUTHFAILED, "Checking IP address " + request.getRemoteAddr() + " failed.");
                    return;
                }

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                new ObjectOutputStream(bos).writeObject(RmiSubstitutePhoneBook.getOwnVersionMap());
                byte[] byteArray = bos.toByteArray();
                response.setHeader(RESULTCODE, RC_SUCCESS);
                response.getOutputStream().write(byteArray);
                return;
            }

            // Also requires an ID in the peer properties, because that ID selects which phonebook
            // entry is invalidated.
            if (INITPHONEBOOKUPDATEPAGE.equals(request.getRequestURI())) {
                Properties peerPrp = DOTCOMHELPER.checkPeer(request.getRemoteAddr(), "CPBSMA");

                if (peerPrp == null || !peerPrp.containsKey("ID")) {
                    fail(response, RC_AUTHFAILED, "Checking IP address " + request.getRemoteAddr() + " failed.");
                    return;
                }
                RmiSubstitutePhoneBook.invalidatePhonebook(peerPrp.getProperty("ID"));
                response.setHeader(RESULTCODE, RC_SUCCESS);
                response.getWriter().println("OK");
                return;
            }        
            
            // Read the full request body
            byte[] data = new byte[request.getContentLength()];
            ServletInputStream inputStream = request.getInputStream();
            int red;
            int offset = 0;
            
            while(offset < data.length) {
                red = inputStream.read(data, offset, data.length - offset);
                if(red == -1)
                    throw new IOException("End of stream after " + offset + " bytes.");
                offset += red;
            }   

            Checksum checksum = null;
            ObjectInputStream ois;
            // The CRC32 is updated as readObject consumes the bytes, mirroring the CRC32 the
            // sender took while writing. It exists only when a signature header arrived.
            if(signature != null) {
                checksum = new CRC32();
                ois = new ObjectInputStream (
                    new CheckedInputStream(new ByteArrayInputStream(data), checksum));
            } else {
                ois = new ObjectInputStream(new ByteArrayInputStream(data));
            }
            
            // args[0] is always the RMIContext. For object calls args[1] is the call object. For
            // reflective calls the whole array, context included, becomes the method's arguments.
            Object[] args = (Object[]) ois.readObject();

            String acceptedTypes = "CPBS";

            // A DeviceTypeOverride call narrows which peer types may make this call, in place of
            // the default "CPBS".
            if(args.length == 2 && args[1] instanceof DeviceTypeOverride){
                @SuppressWarnings("unchecked")
                Set<RmiPeerType> devicesToBeCalled=((DeviceTypeOverride<Set<RmiPeerType>>)args[1]).getDevTypesToCall();

                acceptedTypes = getValidCallingDevices(devicesToBeCalled);
            }

            RMIContext rmiContext = (RMIContext) args[0];
            rmiContext.setRequest(request);

            // Check valid device
            try {

                Properties peerPrp = null;

                // A PeerChecker call object authenticates the caller itself. Otherwise the remote
                // IP is checked against the accepted types.
                if(args.length == 2 && args[1] instanceof PeerChecker) {
                    peerPrp = ((PeerChecker)args[1]).checkPeer(rmiContext);
                } else {
                    peerPrp = DOTCOMHELPER.checkPeer(request.getRemoteAddr(), acceptedTypes);
                }

                if (peerPrp == null) {
                    throw new Exception("Checking IP address " + request.getRemoteAddr() + " failed.");
                }

                // If a public key is known for the peer ID, a signature is mandatory and must
                // match the local CRC32. A CRC of 305419896, for example, is verified as the
                // string "305419896". Peers without a key may call unsigned.
                PublicKey publicKey = HELPER.getPublicKey(peerPrp.getProperty("ID"));
                if(publicKey != null) {
                    if(signature == null)
                        throw new Exception("Call checksum missing.");
                    String localChecksum = Long.toString(checksum.getValue());
                    if(!verify(localChecksum, signature, publicKey))
                        throw new Exception("Call checksum mismatch.");
                }

            } catch (Throwable th) {
                fail(response, RC_AUTHFAILED, th);
                return;
            }

            // Detect loop
            if (!rmiContext.addDevID(SELFID)) {
                String msg = "Loop detected. Devices: " + HELPER.toString(rmiContext.m_lDevices) + "->" + SELFID
                        + ", args: " + HELPER.toString(args);
                HELPER.ERRORLOG(msg);
                throw new RMILoopException(rmiContext, msg);
            }

            // Special case: should send file resource over HTTP, then return
            if (args.length == 2 && args[1] instanceof FileResource) {
                RmiFileTransfer.sendResource(rmiContext, (FileResource)args[1], request, response);
                return;
            }

            // Apply RMIContext's SessionInfo
            String sessErr = HELPER.createSession(args.length == 2 && args[1] instanceof RmiSubstituteCall ? (RmiSubstituteCall) args[1] : null, rmiContext);
            if (null != sessErr) {
                fail(response, RC_AUTHFAILED, "Failed to apply SessionInfo from RMIContext(caller="+rmiContext.getCallerDevice()+"): " + sessErr);
                return;
            }

            // Execute locally
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            boolean succeeded = false;
            Serializable res;
            try {
                // RmiExecutable is tested before AbstractSimpleCall, so an object that is both
                // runs as an executable. Anything else is resolved reflectively from the class and
                // method name headers.
                if (args.length == 2 && args[1] instanceof RmiExecutable) {
                    res = ((RmiExecutable) args[1]).run(rmiContext);
                } else if (args.length == 2 && args[1] instanceof AbstractSimpleCall) {
                    try {
                        res = ((AbstractSimpleCall) args[1]).run(rmiContext);
                    } catch (RedirectCallException rce) {
                        // The call is forwarded to the named device. rmiContext already contains
                        // SELFID, so a redirect that comes back here is rejected as a loop.
                        res = invokeThere(rmiContext, rce.getDevice(), ((AbstractSimpleCall) args[1]));
                    }
                } else {
                    res = invokeMethod(Class.forName(request.getHeader(CLASSNAME)), request.getHeader(METHODNAME),
                            args);
                }
                succeeded = true;
            } catch (Exception e) {
                Exception th = e;
                if (th instanceof InvocationTargetException) {
                    Throwable cause = ((InvocationTargetException) th).getCause();
                    if (cause != null)
                        th = cause instanceof Exception ? (Exception)cause : new Exception(cause);
                }
                if (!(th instanceof RMIException))
                    th = new RMIException(th);
                res = th;
            }

            // The result is serialized into a separate buffer first, so a NotSerializableException
            // reaches the outer catch before any body bytes are sent.
            new ObjectOutputStream(bos).writeObject(res);
            byte[] byteArray = bos.toByteArray();
            response.setHeader(RESULTCODE, succeeded ? RC_SUCCESS : RC_EXECFAILED);
            response.getOutputStream().write(byteArray);


        } catch (Throwable th) {
            HELPER.defaultCatch(th);
            response.setHeader(RESULTCODE, RC_RESSERFAILED);
        }
    }

    /**
     * Used to compare boxed argument classes with primitive parameter types.
     */
    private static final Map<Class<?>, Class<?>> primitiveWrapperMap = new HashMap<Class<?>, Class<?>>();

    static {
        primitiveWrapperMap.put(boolean.class, Boolean.class);
        primitiveWrapperMap.put(byte.class, Byte.class);
        primitiveWrapperMap.put(char.class, Character.class);
        primitiveWrapperMap.put(short.class, Short.class);
        primitiveWrapperMap.put(int.class, Integer.class);
        primitiveWrapperMap.put(long.class, Long.class);
        primitiveWrapperMap.put(double.class, Double.class);
        primitiveWrapperMap.put(float.class, Float.class);
        primitiveWrapperMap.put(void.class, void.class);
    }

    /**
     * Finds the single public method with this name and parameter count whose parameters accept
     * each non-null argument, boxing primitive parameters first. A null argument matches any
     * parameter. Example: (RMIContext, Integer 5) matches m(RMIContext, int). The method is
     * invoked with a null receiver, so it must be static. A void method yields null. Two matches
     * throw.
     */
    private static Serializable invokeMethod(Class<?> targetClass, String methodName, Object[] args)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SecurityException,
            NoSuchMethodException {
        Class<?>[] paramTypes = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null)
                paramTypes[i] = null;
            else {
                paramTypes[i] = args[i].getClass();
                if (paramTypes[i].isPrimitive())
                    paramTypes[i] = primitiveWrapperMap.get(paramTypes[i]);
            }
        }
        Method method = null;

        Method[] methods = targetClass.getMethods();
        for (Method m : methods) {
            if (m.getName().equals(methodName)) {
                Class<?>[] mpt = m.getParameterTypes();
                if (mpt.length == paramTypes.length) {
                    int i = 0;
                    for (; i < mpt.length; i++) {
                        // getParameterTypes returns a fresh array, so replacing its entries does
                        // not change the Method.
                        if (mpt[i].isPrimitive())
                            mpt[i] = primitiveWrapperMap.get(mpt[i]);
                        if (paramTypes[i] != null && !mpt[i].isAssignableFrom(paramTypes[i]))
                            break;
                    }
                    // The inner loop ran to the end, so every argument matched.
                    if (i >= mpt.length) {
                        if (method != null)
                            throw new RuntimeException(
                                    "Multiple matching methods found for call " + methodName + HELPER.toString(paramTypes));
                        method = m;
                    }
                }
            }
        }

        if (method == null)
            throw new RuntimeException("No matching method found for call " + methodName + HELPER.toString(paramTypes));
        return (Serializable) method.invoke(null, args);
    }

    /**
     * Stack frame 0 is getStackTrace and frame 1 is this method, so frame 2 is its caller. When
     * executeOnTop calls this method, the remote side reflectively runs
     * RMISubstituteCore.executeOnTop with the packed arguments.
     */
    private static Serializable redirectCall(RMIContext context, String devID, Object[] args)
            throws SQLException, LocalException, IOException, ClassNotFoundException, RMIException {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
        String methodName = ste.getMethodName();
        Class<?> class2Call = Class.forName(ste.getClassName());

        return invokeThere(context, devID, class2Call, methodName, args);
    }

    public static Serializable invokeThere(RMIContext context, String devID, Class<?> class2Call, String methodName,
            Object[] args) throws SQLException, LocalException, IOException, ClassNotFoundException, RMIException {
        return invokeThere(context, devID, class2Call, methodName, args, "");
    }

    /**
     * Rejects a target device that is already in the context before any network use. It then
     * builds the page from the simple class name, the method name and urlAddition, and prepends
     * the context to the arguments. After that it serializes and signs the arguments, posts them,
     * verifies the echoed signature and decodes the result.
     */
    public static Serializable invokeThere(RMIContext context, String devID, Class<?> class2Call, String methodName,
            Object[] args, String urlAddition) throws SQLException, LocalException, IOException, ClassNotFoundException, RMIException {

        if (context.m_lDevices.contains(devID)) {
            String msg = "Loop detected. Class=" + class2Call.getName() + ", methodName=" + methodName + ",devices: "
                    + HELPER.toString(context.m_lDevices) + "->" + devID + ", parameters: " + HELPER.toString(args);
            HELPER.ERRORLOG(msg);
            throw new LocalException(msg);
        }
        String page = "/RMISubstitute/" + class2Call.getSimpleName() + "/" + methodName + urlAddition;

        Object[] args2 = new Object[args.length + 1];
        args2[0] = context;
        int i = 1;
        for (Object arg : args)
            args2[i++] = arg;
        args = args2;

        ByteArrayOutputStream paramStream = new ByteArrayOutputStream();
        ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
        Properties requestHeaders = new Properties();
        writeAndSignArgs(args, paramStream, requestHeaders);

        IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(DOTCOMHELPER.getUrl(devID, page));
        // getCanonicalName is null for anonymous and local classes, which the receiver could not
        // load with Class.forName.
        String className = class2Call.getCanonicalName();
        if (className == null) {
            throw new LocalException("Invalid class to call: " + class2Call);
        }
        requestHeaders.setProperty(CONTEXT, context.toString());
        requestHeaders.setProperty(CLASSNAME, className);
        requestHeaders.setProperty(METHODNAME, methodName);

        Properties responseHeaders = new Properties();
        if ( !rhc.getToStream(resultStream, paramStream.toByteArray(), requestHeaders, responseHeaders) ) {
            throw new LocalException("HTTP page " + page + " could not be get from " + devID);
        }

        verifyResponseSignature(devID, requestHeaders, responseHeaders);

        return handleResponse(context, devID, resultStream, responseHeaders);
    }

    /**
     * No class or method headers are sent, so the receiver dispatches on the RmiExecutable
     * instance alone.
     */
    public static Serializable invokeThere(RMIContext context, String devID, RmiExecutable execObject)
            throws SQLException, LocalException, IOException, ClassNotFoundException, RMIException {

        if (context.m_lDevices.contains(devID)) {
            String msg = "Loop detected. Class=" + execObject.getClass().getName() + ", methodName=run, devices: "
                    + HELPER.toString(context.m_lDevices) + "->" + devID;
            HELPER.ERRORLOG(msg);
            throw new LocalException(msg);
        }
        String page = "/RMISubstitute/" + execObject.getClass().getSimpleName();

        Object[] args = { context, execObject };
        ByteArrayOutputStream paramStream = new ByteArrayOutputStream();
        ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
        Properties requestHeaders = new Properties();
        writeAndSignArgs(args, paramStream, requestHeaders);

        IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(DOTCOMHELPER.getUrl(devID, page));
        requestHeaders.setProperty(CONTEXT, context.toString());

        Properties responseHeaders = new Properties();
        if ( !rhc.getToStream(resultStream, paramStream.toByteArray(), requestHeaders, responseHeaders) ) {
            throw new LocalException("HTTP page " + page + " could not be get from " + devID);
        }
        
        verifyResponseSignature(devID, requestHeaders, responseHeaders);
        return handleResponse(context, devID, resultStream, responseHeaders);
    }

    /**
     * The response body goes to streamConsumer instead of a buffer, and RMI_ headers are forwarded
     * to clientResponse. The caller's requestHeaders is modified in place, because the signature
     * and context are added to it. A NOT_FOUND status is checked before the signature is verified.
     */
    static void fetchResource(RMIContext context,
                              String devID,
                              FileResource fr,
                              StreamConsumer streamConsumer,
                              Properties requestHeaders,
                              HttpServletResponse clientResponse)
            throws LocalException, IOException {

        if (context.m_lDevices.contains(devID)) {
            String msg = "Loop detected in fetchResource. FileResource=" + fr + " , devices: "
                    + HELPER.toString(context.m_lDevices) + "->" + devID;
            HELPER.ERRORLOG(msg);
            throw new LocalException(msg);
        }
        String page = "/RMISubstitute/FileTransfer/";

        Object[] args = { context, fr };
        ByteArrayOutputStream paramStream = new ByteArrayOutputStream();
        writeAndSignArgs(args, paramStream, requestHeaders);

        IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(DOTCOMHELPER.getUrl(devID, page));
        rhc.setClientResponse(clientResponse);
        requestHeaders.setProperty(CONTEXT, context.toString());

        Properties responseHeaders = new Properties();
        if ( !rhc.getToConsumer(streamConsumer, paramStream.toByteArray(), requestHeaders, responseHeaders) ) {
            throw new LocalException("HTTP page " + page + " could not be get from " + devID);
        }
        String status = responseHeaders.getProperty(PROXY_HEADER_PREFIX+"RESOURCE_STATUS");

        if ( "NOT_FOUND".equals(status) ) {
            throw new FileNotFoundException("File Resource " + fr.toString() + " does not exist");
        }

        verifyResponseSignature(devID, requestHeaders, responseHeaders);
    }

    /**
     * With a null devID the call runs locally. A RedirectCallException switches it to the device
     * it names, and any other throwable is wrapped in RMIException. The MISSING and DOWNGRADE
     * statuses let the call object answer without any network traffic.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T invokeThere(RMIContext context, String devID, AbstractSimpleCall<T> call)
            throws LocalException, IOException, ClassNotFoundException, RMIException {

        if(devID == null)
        {
            try{
                return call.run(context);
            } catch (RedirectCallException rce) {
                devID = rce.getDevice();
            }
            catch (Throwable th){
                throw new RMIException(th);
            }
        }

        if (context.m_lDevices.contains(devID)) {
            String msg = "Loop detected. Call=" + call.getLogForm() + "devices: " + HELPER.toString(context.m_lDevices) + "->" + devID;
            HELPER.ERRORLOG(msg);
            throw new LocalException(msg);
        }
        
        RmiSubstituteCall.CallStatus cs=call.getStatus(devID);
        if(cs==RmiSubstituteCall.CallStatus.MISSING) {
            return call.handleMissingCall(context, devID);
        }
        if(cs==RmiSubstituteCall.CallStatus.DOWNGRADE) {
            return call.callDowngraded(context, devID);
        }
        
        String page = "/RMISubstitute/" + call.getCallURL();

        Object[] args = { context, call };
        ByteArrayOutputStream paramStream = new ByteArrayOutputStream();
        Properties requestHeaders = new Properties();
        writeAndSignArgs(args, paramStream, requestHeaders);

        IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(DOTCOMHELPER.getUrl(devID, page));
        requestHeaders.setProperty(CONTEXT, context.toString());
        ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
        Properties responseHeaders = new Properties();
        
        if ( !rhc.getToStream(resultStream, paramStream.toByteArray(), requestHeaders, responseHeaders) ){
            throw new LocalException("HTTP page " + page + " could not be get from " + devID);
        }
        
        verifyResponseSignature(devID, requestHeaders, responseHeaders);
        return (T) handleResponse(context, devID, resultStream, responseHeaders);
    }

    /**
     * Sends a body-less GET, so writeAndSignArgs signs the current time instead of a checksum.
     * invokeHere signs the incoming signature before routing, so this page still echoes it. The
     * body is ignored, and any failure is logged and rethrown as RMICommunicationException.
     */
    public static void initPhoneBookUpdate(String devID)
            throws RMIException {
        try {
            IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(DOTCOMHELPER.getUrl(devID,
                    INITPHONEBOOKUPDATEPAGE));

            ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
            Properties requestHeaders = new Properties();
            writeAndSignArgs(null, null, requestHeaders);
            Properties responseHeaders = new Properties();
            
            if (!rhc.getToStream(resultStream, null, requestHeaders, responseHeaders)) {
                throw new LocalException("HTTP page " + INITPHONEBOOKUPDATEPAGE + " could not be get from " + devID);
            }
            
            verifyResponseSignature(devID, requestHeaders, responseHeaders);
        } catch (Throwable th) {
            HELPER.defaultCatch(th);
            throw new RMICommunicationException(devID,th);
        }    
    }
    
    /**
     * The context is null because the phonebook pages run before any context is read. On success
     * the body is the peer's serialized version map.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Integer> queryPhoneBook(String devID)
            throws RMIException {
        try {
            IMRemoteHttpCommand rhc = new IMRemoteHttpCommand(DOTCOMHELPER.getUrl(devID,
                    QUERYPHONEBOOKPAGE));

            ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
            Properties requestHeaders = new Properties();
            writeAndSignArgs(null, null, requestHeaders);
            Properties responseHeaders = new Properties();
            
            if (!rhc.getToStream(resultStream, null, requestHeaders, responseHeaders)) {
                throw new LocalException("HTTP page " + QUERYPHONEBOOKPAGE + " could not be get from " + devID);
            }
            
            verifyResponseSignature(devID, requestHeaders, responseHeaders);

            return (Map<String, Integer>) handleResponse(null, devID, resultStream, responseHeaders);
            
        } catch (Throwable th) {
            HELPER.defaultCatch(th);
            throw new RMICommunicationException(devID,th);
        }
    }


    /**
     * Carries the peer ID and the original cause. The constructor is private, so only this class
     * creates it.
     */
    public static class RMICommunicationException extends RMIException {
        private static final long serialVersionUID = 1L;
        public final String m_peerId;
        public final Throwable m_cause;

        /**
         * Falls back to HELPER's rendering of the throwable when it has no message.
         */
        private static String getMsg(Throwable th) {
            String msg = th.getMessage();
            if(msg == null)
                msg = HELPER.toString(th);
            return msg;
        }

        private RMICommunicationException(String peerId, Throwable th) {

            super(RemoteCauseType.COMMUNICATIONEXCEPTION, "Communication with peer "+peerId+" failed: "+getMsg(th));
            m_peerId = peerId;
            m_cause = th;
        }
    }
    
    /**
     * Maps the result code to an outcome. RC_SUCCESS returns the deserialized body. RC_EXECFAILED
     * deserializes and throws the remote RMIException. The two other known codes and anything
     * unknown throw LocalException.
     */
    private static Serializable handleResponse(RMIContext context, String devID, ByteArrayOutputStream resultStream,
            Properties responseHeaders) throws IOException, ClassNotFoundException, RMIException, LocalException {
        String resultCode = responseHeaders.getProperty(RESULTCODE);
        HELPER.DEBUG("handleResponse runs, result code:" + responseHeaders.getProperty(RESULTCODE));
        
        if (RC_SUCCESS.equals(resultCode)) {

            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(resultStream.toByteArray()));
            return (Serializable) ois.readObject();
            
        } else if (RC_EXECFAILED.equals(resultCode)) {

            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(resultStream.toByteArray()));
            RMIException re = (RMIException) ois.readObject();
            HELPER.ERRORLOG("handleResponse stacktrace:" + HELPER.toString(re.getStackTrace()));
            HELPER.ERRORLOG("handleResponse message:" + re.getMessage());
            
            // A local trace is added only when there is no context or the context lists a single
            // device.
            if (context == null || context.m_lDevices.size() == 1) // Exception on top
                re.addLocalTrace(new Exception());
            throw re;
            
        } else {
            // The body of a failure message is decoded with the platform default charset.
            String responseText = new String(resultStream.toByteArray());
            if (RC_AUTHFAILED.equals(resultCode)) {
                HELPER.ERRORLOG("the device \"" + devID + "\" refused to execute commands: " + responseText);
                throw new LocalException("the device \"" + devID + "\" refused to execute commands: " + responseText);
                
            } else if (RC_RESSERFAILED.equals(resultCode)) {
                HELPER.ERRORLOG("the device \"" + devID + "\" failed to return the result for command: " + responseText);
                throw new LocalException("the device \"" + devID + "\" failed to return the result for commands: " + responseText);
            } else {
                throw new LocalException("Invalid result code received: " + resultCode);
            } 
        }
    }



    /**
     * On a device with a parent, forwards the call to the parent as a reflective call of
     * executeOnTop itself, with class2Call, methodName and args packed as arguments. Each hop
     * repeats this until a device with no parent runs invokeMethod on the target class.
     */
    public static Serializable executeOnTop(RMIContext context, Class<?> class2Call, String methodName, Object[] args)
            throws SQLException, LocalException, IOException, ClassNotFoundException, IllegalArgumentException,
            SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, RMIException {
        if (DOTCOMHELPER.getParentDeviceID() != null) // Need to redirect to top
            return redirectCall(context, DOTCOMHELPER.getParentDeviceID(),
                    new Object[] { class2Call, methodName, args });
        else
            return invokeMethod(class2Call, methodName, args);
    }
    
    /**
     * Applies only when this side sent a signature and holds a public key for the device. The peer
     * must then return a valid signature over the exact signature string that was sent. The
     * mismatch exception is thrown inside the try and is caught there too, so both cases surface
     * as the decrypt message.
     */
    private static void verifyResponseSignature(String devID, Properties requestHeaders, Properties responseHeaders) throws LocalException {
        if(!requestHeaders.containsKey(SIGNATURE))
            return;
        String sentSignature = requestHeaders.getProperty(SIGNATURE);
        
        PublicKey publicKey = HELPER.getPublicKey(devID);
        if(publicKey == null)
            return;

        if (!responseHeaders.containsKey(SIGNATURE))
            throw new LocalException("Signature not returned.");
        String receivedSignature = responseHeaders.getProperty(SIGNATURE);

        try {
            if(!verify(sentSignature, receivedSignature, publicKey)) {
                throw new LocalException("Returned signature mismatch.");
            }
        } catch (Exception e) {
            HELPER.defaultCatch(e);
            throw new LocalException("Failed to decrypt returned signature."); 
        }
    }
    
    
    /**
     * Without a private key, the arguments are serialized unsigned and no header is added. With a
     * key, the decimal CRC32 of the serialized bytes is signed, or the current time in
     * milliseconds when there are no arguments. If signing fails, the error is logged and the
     * header is left out.
     */
    private static void writeAndSignArgs(Object[] args, ByteArrayOutputStream paramStream, Properties requestHeaders) throws IOException {

        PrivateKey privKey = HELPER.getPrivateKey();
        if(privKey == null) {
            if(args != null)
                new ObjectOutputStream(paramStream).writeObject(args);
            return;
        }
        long sigKey=System.currentTimeMillis();
        if(args != null) {
            Checksum checksum = new CRC32();
            new ObjectOutputStream (new CheckedOutputStream(paramStream, checksum)).writeObject(args);
            sigKey=checksum.getValue();
        }

        try {
            requestHeaders.setProperty(SIGNATURE, sign(Long.toString(sigKey), privKey));
        } catch (Exception e)
        {
            HELPER.defaultCatch(e);
        }
    }

    /**
     * Signs the UTF-8 bytes with SHA256withRSA. Newlines are stripped from the Base64 text so that
     * it fits into a single HTTP header value.
     */
    public static String sign(String signedStr, PrivateKey privateKey) throws Exception {
        Signature privateSignature = Signature.getInstance("SHA256withRSA");
        privateSignature.initSign(privateKey);
        
        privateSignature.update(signedStr.getBytes("UTF-8"));
        
        byte[] signature = privateSignature.sign();
        
        String res = HELPER.base64EncodeToString(signature);
        
        return res.replaceAll("\n","");
    }
    
    /**
     * Returns false on a mismatch. It throws when the Base64 text or the key is unusable.
     */
    public static boolean verify(String signedStr, String signature, PublicKey publicKey) throws Exception {
        Signature publicSignature = Signature.getInstance("SHA256withRSA");
        publicSignature.initVerify(publicKey);

        publicSignature.update(signedStr.getBytes("UTF-8"));
        byte[] signatureBytes = HELPER.parseBase64Binary(signature);
        return publicSignature.verify(signatureBytes);
    }

    /**
     * invokeHere compares these paths with getRequestURI, which in the servlet API includes the
     * context path.
     */
    private static final String QUERYPHONEBOOKPAGE = "/RMISubstitute/QueryPhonebook";
    private static final String INITPHONEBOOKUPDATEPAGE = "/RMISubstitute/InitPhonebookUpdate";
    /**
     * Header name used for the caller's signature and for the echoed signature in the reply.
     */
    private static final String SIGNATURE = "Signature";
}
