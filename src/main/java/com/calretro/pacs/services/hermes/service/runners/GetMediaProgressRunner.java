package com.calretro.pacs.services.hermes.service.runners;

import com.calretro.pacs.mcs.guitools.Toolbox;
import com.calretro.pacs.services.hermes.client.HermesRunner;
import com.calretro.pacs.services.hermes.client.SessionedAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.GetMediaProgressMessage;

/**
 * Hermes is a messanger service they can be used for sending solid data from client to server and 
 * executing any operation at server side. This class is runner which runs at server 
 * side after deserializing messages came from client
 * and All properties of the message deserialized at client side. In this class message
 * executed properly
 * @see <code>com.calretro.pacs.services.hermes.client.HermesRunner interface</code>

 */

/**
 * Runner for GetMediaProgressMessage
 * 
 */
public class GetMediaProgressRunner
    implements HermesRunner {

  /**
   * Fills the message's result with the progress info for the requested media id and returns the
   * same request object. Any exception from the cast or the lookup propagates to the caller, so
   * success is only set after the result is stored.
   */
  public SessionedAnswer run(SessionedAnswer request)
      throws Exception {

    String mediaId
        = ((GetMediaProgressMessage)request.getAnswer().getMessage()).getMediaId();
    ((GetMediaProgressMessage)request.getAnswer().getMessage()).setResult(new Toolbox().getProgressInfo(request.getSession(), mediaId));
    request.getAnswer().setSuccess(true);
    return request;
  }
}
