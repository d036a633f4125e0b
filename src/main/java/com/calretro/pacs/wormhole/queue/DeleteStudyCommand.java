/*
 * Holds what is needed to delete one study on a replica: the study, an optional folder, a
 * permanent-delete operation and, for invalidation only, a date and a time. paramsToJson stores
 * these under short keys, and jsonToParams restores them from the stored params. When run, it
 * forwards all five values to the facade's deleteStudy call with the transaction id and the
 * device. Only study is required; the other values may travel as null.
 */
package com.calretro.pacs.wormhole.queue;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.PermanentDeleteOper;
import com.calretro.pacs.services.wsclient.client.interfaces.WsClientFacade;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class DeleteStudyCommand extends WormholeCommand {
  String study;
  String folder;
  PermanentDeleteOper oper;
  String invalidateDate;
  String invalidateTime;

  public DeleteStudyCommand() {
    super(Command.DELETE_STUDY);
    this.study = null;
    this.folder = null;
    this.oper = null;
    this.invalidateDate = null;
    this.invalidateTime = null;
  }

  public DeleteStudyCommand(String study, String folder, PermanentDeleteOper oper, String invalidateDate, String invalidateTime) {
    super(Command.DELETE_STUDY);
    this.study = study;
    this.folder = folder;
    this.oper = oper;
    // Date and time are kept only for INVALIDATE; for any other oper, or a null one, they stay
    // null and are left out of the JSON.
    if (oper == PermanentDeleteOper.INVALIDATE) {
      this.invalidateDate = invalidateDate;
      this.invalidateTime = invalidateTime;
    }
  }

  @Override
  String paramsToJson() {
    JSONObject obj = new JSONObject(); 

    obj.put("study", study);
    // Optional values are omitted rather than written as null, so a command with only study and
    // oper set yields a two-key object. oper is stored as its getOper string.
    if (oper != null) obj.put("oper", oper.getOper());
    if (folder != null) obj.put("folder", folder);
    if (invalidateDate != null) obj.put("invDate", invalidateDate);
    if (invalidateTime != null) obj.put("invTime", invalidateTime);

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
      // Reads back the string written from getOper and maps it to the enum through fromOper.
      oper = PermanentDeleteOper.fromOper((String)jsonObject.get("oper"));
      folder = (String)jsonObject.get("folder");
      invalidateDate = (String)jsonObject.get("invDate");
      invalidateTime = (String)jsonObject.get("invTime");
    } catch (IOException | ParseException ex) {
      // TODO: Log this
    }

    // Only study decides validity; a swallowed parse error leaves the fields as they already
    // stood.
    return study != null;
  }

  @Override
  boolean run(String transactionId, ReplicaDevice device) throws Exception {
    WsClientFacade wsclientFacade = (WsClientFacade)Connector.getInstance().get((Caller)WsClientFacade.Caller);
    Boolean result = wsclientFacade.deleteStudy(transactionId, device, study, folder, oper, invalidateDate, invalidateTime);
    // A null reply counts as failure.
    return result != null && result.booleanValue();
  }
}
