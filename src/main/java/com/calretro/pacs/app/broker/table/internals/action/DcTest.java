/*
 * Defines a no-op action type: every study succeeds at once without logging, and setList leaves
 * the action untouched.
 */
package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.entities.actions.ActionTest;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;

import java.io.IOException;

public class DcTest extends DcActionImpl<ActionTest>
{
    @Override
    public String getExtension()
    {
        return "tes";
    }

    @Override
    public RunResult runAction1(Session is, String study) throws IOException
    {
        return RunResult.OK;
    }

    @Override
    public void setList(String user, String listid) throws EPException
    {
    }

  @Override
  protected ActionTest createEmptyAction()
  {
      return new ActionTest();
  }

  @Override
  protected ActionType createActionType() {
      return ActionType.TEST;
  }

}
