/*
 * Adds a study to a folder of the list owner, either as a copy or as a shortcut, and writes the
 * list's coercion to a file whose path is passed along with the study. initRun must run first: it
 * checks the Copy right when a session is given and settles the target folder and shortcut flag
 * that runAction1 hands to FolderToolbox.addToFolder. isTilted reports a list owner who has no
 * folders.
 */
package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.entities.actions.ActionCopy;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ActionDbToolbox;

import mellevex.jsputil.FolderToolbox;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.List;

public class DcCopy extends DcActionImpl<ActionCopy> {
	boolean m_isShortcut;
	String m_targetFolder;

	@Override
	public String getExtension() {
		return "copy";
	}
	@Override
	public DcAction.InitStatus initRun( final Session session) throws Exception
	{
		m_isShortcut = false;
		m_targetFolder = null;

		m_infolog.syslog( 6, "initializing " + super.getName() + " for " + action.getListOwner() + "'s \"" + action.getListName()
				+ ("\" list"));

		// Without a session the right check is skipped, and a shortcut needs no Copy right at all.
		m_isShortcut = action.getSpecPart().isShortcut();
		if( session != null)
		{
			if( (m_isShortcut==false) && (session.getRights().hasRight(PacsRight.Copy) == false))
			{
				m_infolog.syslog( 6, "User " + action.getListOwner() + " has no " + PacsRight.Copy.name() + " right, no copying performed!");
				return DcAction.InitStatus.FAILED;
			}
		}

		m_targetFolder = action.getSpecPart().getTargetFolder();
		// An empty target or Worklist means no folder, and with no folder the study can only be
		// added as a shortcut.
		if( "".equals(m_targetFolder) || ("Worklist".equals(m_targetFolder)))
			m_targetFolder = null;
		if( m_targetFolder == null)
			m_isShortcut = true;

		return DcAction.InitStatus.OK;
	}

	@Override
	public RunResult runAction1(final Session session, final String study) throws IOException {
		logging(session, study);
		// The fourth argument is true only for a real copy, and the coercion file is rewritten on
		// every run.
		mellevex.jsputil.FolderToolbox.addToFolder(session, m_targetFolder, study, (m_isShortcut==false), generateCoercionFile());
		return RunResult.OK;
	}

	/**
	 * Writes the list's coercion to a file in the list folder.
	 *
	 * @return coercion file name
	 */
	private String generateCoercionFile() {
		// E.g. list L, server id 3 and type name COPY give L.3.COPY.coercion, so lists of
		// different servers or types do not share a file.
		String fileName = action.getListName() + '.' + action.getCommonPart().getServerId() + '.' + action.getCommonPart().getType().name() + ".coercion";
		UserFile filterDir = getListFolder(new UserDir(action.getListOwner()));
		UserFile coercion = filterDir.resolve(fileName);
		Helper.writeTextFile(coercion.toString(), action.getSpecPart().getCoercion());
		return coercion.toString();
	}

	@Override
	public void setList(final String user, final String listid) throws EPException {
		// When no action is stored for the list, an empty one named after the list and owned by
		// the user takes its place.
		this.action = (ActionCopy)ActionDbToolbox.loadAction(this.actionType, user, listid);
		if (this.action == null) {
			this.action = createEmptyAction();
			this.action.getCommonPart().setListName(listid);
			this.action.getCommonPart().setListOwner(user);
		}
	}
	/**
	 * create an empty ActionCopy entity object
	 */
	@Override
	protected ActionCopy createEmptyAction() {
		return new ActionCopy();
	}

	/**
	 * Tilted when the list owner has no folders.
	 */
	@Override
	public boolean isTilted() {
		Helper.DEBUG("DCCopy istilted called");
		List<String> folders = FolderToolbox.getFolders(action.getListOwner());
		// A null folder list counts the same as an empty one.
		if (folders == null || folders.size() == 0) {
			return true;
		}
		return false;
	}

	@Override
	protected ActionType createActionType(){
		return ActionType.COPY;
	}
}
