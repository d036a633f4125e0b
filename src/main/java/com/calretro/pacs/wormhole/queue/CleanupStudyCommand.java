/*
 * Holds the study identifier of one queued command, writes it as a one-key JSON object and reads
 * it back from stored params. When run, it passes the study, the transaction id and the replica
 * device to the facade's cleanupStudy call. A missing study makes jsonToParams report failure
 * before run is reached.
 */
package com.calretro.pacs.wormhole.queue;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.services.wsclient.client.interfaces.WsClientFacade;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class CleanupStudyCommand extends WormholeCommand {
  String study;

  public CleanupStudyCommand() {
    super(Command.DELETE_STUDY);
    this.study = null;
  }

  public CleanupStudyCommand(String study) {
    super(Command.CLEANUP_STUDY);
    this.study = study;
  }

  @Override
  String paramsToJson() {
    JSONObject obj = new JSONObject(); 

    // Written even when null, giving {"study":null}.
    obj.put("study", study);

    String json = null;
    try (StringWriter writer = new StringWriter();) {
      writer.write(obj.toJSONString());
      json = writer.toString();
    } catch (IOException ex) {
      // TODO: Log this
    }

    return json;
  }

  @Override
  boolean jsonToParams(String json) {
    JSONParser parser = new JSONParser();

    try (
      Reader reader = new StringReader(json);
    ) {
      JSONObject jsonObject = (JSONObject) parser.parse(reader);
      study = (String)jsonObject.get("study");
    } catch (IOException | ParseException ex) {
      // TODO: Log this
    }

    // A parse error is swallowed, so the result then depends on the value study already held.
    return study != null;
  }

  @Override
  boolean run(String transactionId, ReplicaDevice device) throws Exception {
    WsClientFacade wsclientFacade = (WsClientFacade)Connector.getInstance().get((Caller)WsClientFacade.Caller);
    Boolean result = wsclientFacade.cleanupStudy(transactionId, device, study);
    // Only an explicit true from the facade counts as success; null is failure.
    return result != null && result.booleanValue();
  }
}
