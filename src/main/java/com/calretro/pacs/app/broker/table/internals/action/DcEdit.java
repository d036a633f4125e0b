/*
 * Writes the action's coercion text to a file once per run in initRun, then starts a DC_EDIT child
 * task for each study, passing the study and that file. initRun has to come before runAction1,
 * which reads the file path it stores.
 */
package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.entities.actions.ActionEdit;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ActionDbToolbox;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScriptContext;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;

import java.io.IOException;

public class DcEdit extends DcActionImpl<ActionEdit> {
	String coercionFileName;

	public String getExtension() {
		return "edit";
	}

	@Override
	public DcAction.InitStatus initRun(Session session) throws Exception {
		coercionFileName = generateCoercionFile();
		return DcAction.InitStatus.OK;
	}

	public RunResult runAction1(Session session, String study) throws IOException {
		logging(session, study);

		IMScriptContext taskContext = new IMScriptContext(new IMScriptContext.JobInfo(action.getListOwner(), "Edit"));

		// Only the last path segment of CASES_HOME is kept as the class prefix, e.g.
		// /opt/app/cases yields cases.DcEditTask -s "S" -f "F".
		String cases = IMEnvBase.getEnv("CASES_HOME");
		int pos = cases.lastIndexOf('/');
		if (pos != -1)
			cases = cases.substring(pos + 1);

		String dcreg_command = cases;
		dcreg_command += ".DcEditTask";
		dcreg_command += " -s \"" + study + "\" " + "-f \"" + coercionFileName + "\"";

		// OK only reflects that createChildTask reported success for the child task.
		if (taskContext.createChildTask("DC_EDIT", dcreg_command)) {
			return RunResult.OK;
		} else {
			return RunResult.FAIL;
		}
	}

	/**
	 * The name joins list name, server id and action type name, e.g. list L, server id 3 and type
	 * EDIT give L.3.EDIT.coercion, placed in the owner's list folder.
	 */
	private String generateCoercionFile() {
		String fileName = action.getListName() + "." + action.getCommonPart().getServerId() + "."
				+ action.getCommonPart().getType().name() + ".coercion";

		UserFile filterDir = getListFolder(new UserDir(action.getListOwner()));
		UserFile coercion = filterDir.resolve(fileName);
		Helper.writeTextFile(coercion.toString(), action.getSpecPart().getCoercion());
		return coercion.toString();
	}

	@Override
	protected ActionEdit createEmptyAction() {
		return new ActionEdit();
	}

	@Override
	protected ActionType createActionType() {
		return ActionType.EDIT;
	}

	@Override
	public void setList(String user, String listid) throws EPException {
		action = (ActionEdit) ActionDbToolbox.loadAction(actionType, user, listid);
		if (action == null) {
			action = createEmptyAction();
			action.getCommonPart().setListName(listid);
			action.getCommonPart().setListOwner(user);
		}
	}
}
