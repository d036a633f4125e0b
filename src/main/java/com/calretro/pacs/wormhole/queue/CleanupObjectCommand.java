/*
 * Holds the study and object identifiers of one queued command and converts them to and from a
 * JSON params string with json-simple. When run, it passes both to the web-service facade's
 * cleanupObject call, together with the transaction id and the replica device. The no-argument
 * constructor leaves both fields null so that jsonToParams can fill them from a stored row. The
 * two-argument constructor builds a command whose params are then serialized.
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

public class CleanupObjectCommand extends WormholeCommand {
  String study;
  String object;

  public CleanupObjectCommand() {
    super(Command.CLEANUP_OBJECT);
    this.study = null;
    this.object = null;
  }

  public CleanupObjectCommand(String study, String object) {
    super(Command.CLEANUP_OBJECT);
    this.study = study;
    this.object = object;
  }

  @Override
  String paramsToJson() {
    JSONObject obj = new JSONObject(); 

    // Both keys are always written, so a null field becomes a JSON null, e.g.
    // {"study":"S1","object":null}.
    obj.put("study", study);
    obj.put("object", object);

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
      object = (String)jsonObject.get("object");
    } catch (IOException | ParseException ex) {
      // TODO: Log this
    }

    // The command is valid only when both keys hold values. A parse error is swallowed, so the
    // result then reflects the fields as they already stood.
    return study != null && object != null;
  }

  @Override
  boolean run(String transactionId, ReplicaDevice device) throws Exception {
    WsClientFacade wsclientFacade = (WsClientFacade)Connector.getInstance().get((Caller)WsClientFacade.Caller);
    Boolean result = wsclientFacade.cleanupObject(transactionId, device, study, object);
    // A null reply from the facade counts as failure; only an explicit true reports success.
    return result != null && result.booleanValue();
  }
}
