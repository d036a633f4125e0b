/*
 * Runs an edit action that rewrites studies through a StudyCoercer built from the action's
 * coercion rules. setList supplies the action, loading it from the action database or creating an
 * empty one for that owner and list. initRun then writes the rules to a file in the owner's list
 * folder and builds the coercer, which runAction1 reuses for every study of the run, so runAction1
 * relies on initRun having been called.
 */
package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.entities.actions.ActionEdit;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ActionDbToolbox;

import mellevex.dcprocessing.StudyCoercer;
import mellevex.exception.IMMultipleMountException;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;

import java.io.IOException;

public class DcEdit extends DcActionImpl<ActionEdit>{
  StudyCoercer m_coercer;

  public String getExtension(){
    return "edit";
  }

  public DcAction.InitStatus initRun(Session session) throws Exception {
    m_coercer = null;
    m_coercer = new StudyCoercer(generateCoercionFile());
    return( m_coercer == null ? DcAction.InitStatus.FAILED : DcAction.InitStatus.OK );
  }

  public DcActionImpl.RunResult runAction1(Session session, String study) throws IOException {
    logging(session, study);

    try {
      // The returned location is not used; the lookup only makes a study whose repository reports
      // multiple mounts end as FAIL before any coercion.
      StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
    } catch (IMMultipleMountException e) {
      return RunResult.FAIL;
    }
    return (m_coercer.coerce(session, study) ? RunResult.OK : RunResult.FAIL);
  }

  // writes the action's coercion rules into the owner's list folder and returns the file path
  private String generateCoercionFile(){
    // For list "x", server id "s1" and type name "EDIT" the file is x.s1.EDIT.coercion.
    String fileName = action.getListName()+"."+action.getCommonPart().getServerId()+"."+action.getCommonPart().getType().name()+".coercion";
    UserFile filterDir = getListFolder(new UserDir(action.getListOwner()));
    UserFile coercion = filterDir.resolve(fileName);
    Helper.writeTextFile(coercion.toString(), action.getSpecPart().getCoercion());
    return coercion.toString();
  }

  @Override
  public void setList(String user, String listid) throws EPException
  {
    action = (ActionEdit) ActionDbToolbox.loadAction(actionType, user, listid);

    // With nothing stored for this owner and list, an empty action carrying both is used, leaving
    // action non-null for initRun.
    if( action == null ) {
      action = (ActionEdit) createEmptyAction();

      action.getCommonPart().setListName(listid);
      action.getCommonPart().setListOwner(user);
    }
  }

  @Override
  protected ActionEdit createEmptyAction()
  {
    return new ActionEdit();
  }

  @Override
  protected ActionType createActionType()
  {
    return ActionType.EDIT;
  }
}
