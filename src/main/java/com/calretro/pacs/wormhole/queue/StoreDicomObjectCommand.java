/*
 * Holds the study and object identifiers for storing one DICOM object on a replica, and turns them
 * into and out of a JSON params string. When run, it hands the transaction id, the device and both
 * identifiers to the facade's storeDicomObject call. The no-argument constructor exists so a
 * stored row can be filled in through jsonToParams.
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

public class StoreDicomObjectCommand extends WormholeCommand {
  String study;
  String object;

  public StoreDicomObjectCommand() {
    super(Command.STORE_DICOM_OBJECT);
    this.study = null;
    this.object = null;
  }

  public StoreDicomObjectCommand(String study, String object) {
    super(Command.STORE_DICOM_OBJECT);
    this.study = study;
    this.object = object;
  }

  @Override
  String paramsToJson() {
    JSONObject obj = new JSONObject(); 

    // Both keys are always written; a null field appears as a JSON null.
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

    // Both identifiers are required. A parse error is swallowed, so the result then reflects the
    // fields as they already stood.
    return study != null && object != null;
  }

  @Override
  boolean run(String transactionId, ReplicaDevice device) throws Exception {
    WsClientFacade wsclientFacade = (WsClientFacade)Connector.getInstance().get((Caller)WsClientFacade.Caller);
    Boolean result = wsclientFacade.storeDicomObject(transactionId, device, study, object);
    // Only an explicit true from the facade is success; null is failure.
    return result != null && result.booleanValue();
  }
}
