/*
 * Sends deletion and cleanup commands for one study to the wormhole endpoint of the device holding
 * that study. Each public method adds its own options to the shared parameter list and then hands
 * off to call. call builds a URL-encoded query from the study, user and those options, sends it to
 * /epws/wormhole/<command>, and parses a RESULT/MESSAGE reply. call reports failures as
 * WormholeException, and every public method logs that and returns false, so callers see only true
 * or false.
 */
package com.calretro.pacs.wormhole.origin;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.wormhole.OriginMap;
import com.calretro.pacs.wormhole.WormholeException;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.HttpSettings;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Deleter {
  static Logger logger = LogManager.getLogger(Deleter.class);

  String study;
  String user;
  /**
   * Ordered pairs that allow repeated keys, such as several file entries. call appends them after
   * study and user.
   */
  KeyValueList<String, String> params;

  public Deleter(String study, String user) {
    this.study = study;
    this.user = user;
    params = new KeyValueList<String, String>();
  }

  public boolean deleteStudy(String folder, boolean isForced) {
    logger.debug(String.format("Delete study '%s' (Folder: %s; Forced: %b; User: %s)",
        study, folder, isForced, user));
    try {
      // A null or empty folder is left out, so no folder parameter is sent at all.
      if (folder != null && !folder.isEmpty()) params.add("folder", folder);
      if (isForced) params.add("forced", "true");
      return call("deleteStudy");
    } catch (WormholeException e) {
      logger.catching(e);
      return false;
    }
  }

  public boolean obsolete() {
    logger.debug(String.format("Obsolete '%s' (User: %s)", study, user));
    try {
      return call("obsolete");
    } catch (WormholeException e) {
      logger.catching(e);
      return false;
    }
  }

  public boolean invalidate() {
    logger.debug(String.format("Invalidate '%s' (User: %s)", study, user));
    try {
      return call("invalidate");
    } catch (WormholeException e) {
      logger.catching(e);
      return false;
    }
  }

  public boolean deleteOrder(boolean completed) {
    logger.debug(String.format("Delete order '%s' (Completed: %b; User: %s)",
        study, completed, user));
    try {
      if (completed) params.add("completed", "true");
      return call("deleteOrder");
    } catch (WormholeException e) {
      logger.catching(e);
      return false;
    }
  }

  public boolean removeFiles(Collection<String> files, boolean isObsolete) {
    // A null collection returns false before any request is made. An empty collection still sends
    // removeFiles, with no file parameters.
    if (files == null) return false;
    logger.debug(String.format("Remove files from '%s' (Files: {%s}; obsolete: %b; User: %s)",
        study, String.join(",", files), isObsolete, user));
    try {
      // Each file becomes its own parameter, so files a and b add &file=a&file=b.
      for (String f : files) {
        params.add("file", f);
      }
      if (isObsolete) params.add("obsolete", "true");
      return call("removeFiles");
    } catch (WormholeException e) {
      logger.catching(e);
      return false;
    }
  }

  public boolean partialDelete(Collection<String> rules) {
    // As with removeFiles, null returns false at once, while an empty collection sends
    // partialDelete with no rule parameters.
    if (rules == null) return false;
    logger.debug(String.format("Partial delete '%s' (Rules: {%s}; User: %s)",
        study, String.join(",", rules), user));
    try {
      for (String rule : rules) {
        params.add("rule", rule);
      }
      return call("partialDelete");
    } catch (WormholeException e) {
      logger.catching(e);
      return false;
    }
  }

  public boolean removeReports(String reason) {
    logger.debug(String.format("Remove reports from '%s' (Reason: %s; User: %s)",
        study, reason, user));
    try {
      // A null reason is omitted from the request rather than sent.
      if (reason != null) params.add("reason", reason);
      return call("removeReports");
    } catch (WormholeException e) {
      logger.catching(e);
      return false;
    }
  }

  public boolean removeSerie(String serie) {
    logger.debug(String.format("Remove serie from '%s' (Serie: %s; User: %s)",
        study, serie, user));
    try {
      if (serie != null) params.add("serie", serie);
      return call("removeSerie");
    } catch (WormholeException e) {
      logger.catching(e);
      return false;
    }
  }

  /**
   * Returns true only when the first reply line is RESULT: OK. Every other outcome throws
   * WormholeException.
   */
  boolean call(String command) throws WormholeException {
    OriginDevice device = OriginMap.getDeviceForStudy(study);
    // build parameter list
    final Charset utf8 = Charset.forName("UTF-8");
    StringBuilder sb = new StringBuilder(256);
    // Values are encoded as UTF-8 form data, so study 1.2 3 and user u1 give study=1.2+3&user=u1.
    sb.append("study=").append(URLEncoder.encode(study, utf8));
    if (user != null) sb.append("&user=").append(URLEncoder.encode(user, utf8));
    for (SimpleEntry<String, String> param : params) {
      sb.append("&").append(param.getKey()).append("=")
        .append(URLEncoder.encode(param.getValue(), utf8));
    }
    logger.debug(String.format("Call '%s' with parameters '%s' at '%s'",
        command, sb.toString(), device.getId()));
    // send command to wormhole
    Properties requestHeaders = null;
    Properties responseHeaders = new Properties();
    String response = Dotcom.getURL(new HttpSettings(device, true), "/epws/wormhole/" + command, sb.toString(), requestHeaders, responseHeaders);
    // A null response means the request failed. The status code and message in the log and
    // exception come from the response headers collected by the call.
    if (response == null) {
      Helper.ERRORLOG("Deleter." + command, String.format("Sending command to %s failed. Server returned status %s : %s",
          device.getId(), responseHeaders.getProperty("HTTP_RESPONSE_CODE"), responseHeaders.getProperty("HTTP_RESPONSE_MESSAGE")));
      throw new WormholeException(String.format("Sending command to %s failed. Server returned status %s : %s",
          device.getId(), responseHeaders.getProperty("HTTP_RESPONSE_CODE"), responseHeaders.getProperty("HTTP_RESPONSE_MESSAGE")));
    }
    // parse response
    Boolean good = null;
    String message = null;
    try (BufferedReader br = new BufferedReader(new StringReader(response))) {
      String line = br.readLine();
      // RESULT: is eight characters, so RESULT: OK yields OK. MESSAGE: is nine, so a second line
      // MESSAGE: disk full yields disk full. A first line without the RESULT: prefix leaves good
      // null.
      if (line.startsWith("RESULT: ")) {
        String result = line.substring(8);
        if ("OK".equals(result)) good = true;
        else if ("ERROR".equals(result)) good = false;
        line = br.readLine();
        if (line != null && line.startsWith("MESSAGE: ")) message = line.substring(9);
      }
    } catch (Throwable th) {
      Helper.ERRORLOG("Deleter." + command, Helper.throwable2String(th));
      throw new WormholeException("Getting response from " + device.getId() + " failed");
    }
    // an unrecognized response counts as an error
    if (!Boolean.TRUE.equals(good)) {
      Helper.ERRORLOG("Deleter." + command, "Error received from " + device.getId() + ": " + message);
      throw new WormholeException(device.getId() + " returned error: " + message);
    }
    return true;
  }
}
