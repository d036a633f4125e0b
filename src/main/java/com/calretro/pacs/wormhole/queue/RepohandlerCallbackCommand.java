/*
 * Carries a repository-handler callback for a study, with an optional mount. paramsToJson writes
 * study, and mount when present, to JSON, and jsonToParams restores them from stored params. When
 * run, both values go to the facade's repohandlerCallback along with the transaction id and the
 * replica device. Study is required for the command to be valid; mount may be null.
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

public class RepohandlerCallbackCommand extends WormholeCommand {
  String study;
  String mount;

  public RepohandlerCallbackCommand() {
    super(Command.REPOHANDLER_CALLBACK_OBJECT);
    this.study = null;
    this.mount = null;
  }

  public RepohandlerCallbackCommand(String study, String mount) {
    super(Command.REPOHANDLER_CALLBACK_OBJECT);
    this.study = study;
    this.mount = mount;
  }

  @Override
  String paramsToJson() {
    JSONObject obj = new JSONObject(); 

    obj.put("study", study);
    // Mount is omitted when null, e.g. {"study":"S1"}.
    if (mount != null) obj.put("mount", mount);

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
      Object mountObj = jsonObject.get("mount");
      // Only a present mount overwrites the field; without the key, mount keeps its prior value,
      // which is null for the no-argument constructor.
      if (mountObj != null) mount = (String)mountObj;
    } catch (IOException | ParseException ex) {
      // TODO: Log this
    }

    // Validity depends on study alone; a swallowed parse error leaves the fields as they already
    // stood.
    return study != null;
  }

  @Override
  boolean run(String transactionId, ReplicaDevice device) throws Exception {
    WsClientFacade wsclientFacade = (WsClientFacade)Connector.getInstance().get((Caller)WsClientFacade.Caller);
    Boolean result = wsclientFacade.repohandlerCallback(transactionId, device, study, mount);
    // A null reply counts as failure.
    return result != null && result.booleanValue();
  }
}
