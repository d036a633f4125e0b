package com.calretro.pacs.services.hermes.service.runners;

import com.calretro.pacs.modules.gwt.descriptors.prior.PatientFolder;
import com.calretro.pacs.services.hermes.client.HermesRunner;
import com.calretro.pacs.services.hermes.client.SessionedAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.GetPriorsMessage;

import mellevex.jsputil.PriorToolbox;

/**
 * Hermes is a messanger service they can be used for sending solid data from client to server and 
 * executing any operation at server side. This class is runner which runs at server 
 * side after deserializing messages came from client
 * and All properties of the message deserialized at client side. In this class message
 * executed properly
 * @see <code>com.calretro.pacs.services.hermes.client.HermesRunner interface</code>
 */

/**
 * Runner for GetPriorsMessage
 * 
 */
public class GetPriorsRunner
    implements HermesRunner {

  /**
   * Loads the patient folder for the base study using the message's host and local only flag.
   */
  public SessionedAnswer run(SessionedAnswer taskToRun) {

    String baseStudy = 
        ((GetPriorsMessage)taskToRun.getAnswer().getMessage()).getStudyUID();
    String httpXHost =
        ((GetPriorsMessage)taskToRun.getAnswer().getMessage()).getHttpXHost();
    boolean localOnly =
        ((GetPriorsMessage)taskToRun.getAnswer().getMessage()).isLocalOnly();
	
    try {
      PatientFolder pf =
          PriorToolbox.getPatientFolder(taskToRun.getSession(), baseStudy, httpXHost, localOnly, false);
      ((GetPriorsMessage)taskToRun.getAnswer().getMessage()).setResult(pf);
    } catch (Throwable thr) {
      // Any throwable is printed and reported as success false, and the result is left unset.
      thr.printStackTrace();
      taskToRun.getAnswer().setSuccess(false);
      return taskToRun;
    }
    // Success is set only after the folder has been stored in the message.
    taskToRun.getAnswer().setSuccess(true);
    return taskToRun;
  }
}
