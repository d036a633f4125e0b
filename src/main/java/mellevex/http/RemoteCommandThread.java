/*
 * Runnable that performs one HTTP request described by an HttpHelper and writes the outcome back
 * into that helper's fields. It opens the connection through IMProxy, copies the status and
 * headers into responseHeaders when that map is given, then reads the body into the response
 * string or, when set, into outStream. lastActiveTime is refreshed after connecting and after each
 * read.
 */
package mellevex.http;

import mellevex.util.Helper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

class RemoteCommandThread implements Runnable {
    HttpHelper h;
    RemoteCommandThread (HttpHelper helper) {
        h = helper;
    }
    @Override
    public void run() {
        HttpURLConnection conn=null;
        try {
            conn = (HttpURLConnection) IMProxy.openConnection(h.url, h.postData, h.multipartRequest, h.requestHeaders, h.connectTimeout, h.readTimeout);
            h.lastActiveTime = System.currentTimeMillis();
            if (h.responseHeaders != null) {
                try {
                    // Errors reading the status are swallowed so the headers are still collected.
                    h.responseHeaders.setProperty("HTTP_RESPONSE_CODE", String.valueOf(conn.getResponseCode()));
                    h.responseHeaders.setProperty("HTTP_RESPONSE_MESSAGE", String.valueOf(conn.getResponseMessage()));
                }
                catch (Throwable e) {
                }
                String key = null;
                int i = 1;
                // HttpURLConnection keeps the status line at index 0, so header keys start at 1;
                // the loop stops at the first null key.
                while (null != (key = conn.getHeaderFieldKey(i))) {
                    String value = conn.getHeaderField(i);
                    if (value != null) {
                        h.responseHeaders.setProperty(key, value);
                    }
                    i++;
                }
            }
            if (conn.getResponseCode() != 200) {
                // A non-200 code is only logged here.
                Helper.ERRORLOG("IMRemoteHttpCommand","HTTP request returned "+conn.getResponseCode()+" response code for "+h.url);
            }
            InputStream inStream = conn.getInputStream();
            byte[]    buffer=new byte[1024];
            int nReadBytes=0 ;
            while((nReadBytes=inStream.read(buffer))>0) {
                h.lastActiveTime = System.currentTimeMillis();
                if (h.outStream == null) {
                    if (h.response == null) h.response = "";
                    // ISO-8859-1 maps each byte to one char, so chunk boundaries never split a
                    // character.
                    h.response += new String(buffer,0,nReadBytes,"ISO-8859-1");
                }
                else {
                    h.outStream.write(buffer,0,nReadBytes);
                }
            }
            inStream.close();
            if (h.outStream!=null){
                h.outStream.close();
            }
            conn.disconnect();
        }
        catch (Throwable th) {
            if (conn != null) conn.disconnect();
            // On any failure, response is reset to null, and outStream is closed and cleared.
            h.response = null;
            try {
                Helper.ERRORLOG("IMRemoteHttpCommand","An exception has been caught while requesting "+h.url+": "+Helper.throwable2String(th));
            }
            catch(Throwable my){
            }
            if (h.outStream != null) {
                try {
                    h.outStream.close();
                }
                catch (IOException e) {}
                h.outStream = null;
            }
        }
    }
}
