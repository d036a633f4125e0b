package mellevex.http;

import mellevex.util.MultipartRequest;

import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

/**
 * A tiny helper class for Remote commands
 */
class HttpHelper {// holds input/output variables for remote command
  // INPUT args
  public URL url;
  public byte[] postData;
  public MultipartRequest multipartRequest;
  public Properties requestHeaders;
  
  public Properties responseHeaders; // MODIFIED BY REMOTE_COMMAND
  public String response;// set to response by REMOTE_COMMAND
  public OutputStream outStream;// set to outStream if data redirected to a stream
  
  // these vars are used by timeout functionality.
  long lastActiveTime; // time last activity occurred
  int connectTimeout; // open connection timeout
  int readTimeout; // open input stream timeout
  long inactiveFor() {// how many milliseconds have elapsed since the last network activity?
    return System.currentTimeMillis() - lastActiveTime;
  }
  HttpHelper() {
    url = null;
    postData = null;
    multipartRequest = null;
    requestHeaders = responseHeaders = null;
    response = null;
    outStream = null;
    lastActiveTime = System.currentTimeMillis();
    connectTimeout = 30000;
    readTimeout = 180000;
  }
}
