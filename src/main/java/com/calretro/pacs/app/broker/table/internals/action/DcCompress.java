/*
 * Produces per-frame image files for the image objects of a study. Each frame's file name, built
 * from the object's name, the frame number and the compress mode extension, is handed to
 * Frame.checkAndCreateImage. runAction1 finds the study's objects with nonzero rows and columns in
 * the Dcobject table, and process does the same for a single object by file name; both stop at the
 * first frame that fails. The compress mode comes from the action's spec part, falls back to a
 * default chosen by a DicomParser flag, and is saved and restored through the COMPRESSMODE
 * property.
 */
package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.entities.actions.ActionCompress;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.toolbox.ActionDbToolbox;

import mellevex.dcprocessing.Frame;
import mellevex.dicom.DicomParser;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DcCompress extends DcActionImpl<ActionCompress> implements ProcessLateObjects{

	private final static String COMPRESSMODE = "COMPRESSMODE";
	/**
	 * The constant names are what a stored mode must match, and the lower-case extension ends each
	 * frame file name.
	 */
	public static enum CompressMode {
		CW1("cw1", "ACTIONS_COMPRESS_MODE_CW1"),
		CW3("cw3", "ACTIONS_COMPRESS_MODE_CW3");

		final String extension;
		final String displayResource;
		CompressMode(final String extension, final String displayResource) {
			this.extension = extension;
			this.displayResource = displayResource;
		}

		public String getExtension() {
			return this.extension;
		}

		public String getDisplayResource(){
			return this.displayResource;
		}
	};
	/**
	 * Evaluated once per instance at construction: CW3 when the CW3IMAGES flag is set, otherwise
	 * CW1.
	 */
	private CompressMode DEFAULTCOMPRESSMODE = DicomParser.CompressionFlag.CW3IMAGES.isSet() ? CompressMode.CW3:CompressMode.CW1;

	/**
	 * valueOf matches constant names exactly, so "CW3" gives CW3, while "cw3" throws, is logged
	 * and leaves the default.
	 */
	private CompressMode getCompMode() {
		CompressMode compMode = DEFAULTCOMPRESSMODE;
		if (action.getSpecPart() != null && action.getSpecPart().getCompressMode() != null) {
			try {
				compMode = CompressMode.valueOf(action.getSpecPart().getCompressMode());
			} catch (IllegalArgumentException iae) {
				Helper.ERRORLOG("invalid compressMode " + action.getSpecPart().getCompressMode() + ", using default instead");
				Helper.defaultCatch(iae);
			}
		}
		return compMode;
	}
	@Override
	public String getExtension() {
		return "cpr";
	}
	/**
	 * Frames are numbered from 1, e.g. study S, name img, 2 frames and CW3 give S/img_1.cw3 and
	 * S/img_2.cw3; a frame count of 0 does nothing and returns true. Returns false at the first
	 * frame whose construction or checkAndCreateImage throws, and frames already handled stay as
	 * they are.
	 */
	private boolean compress (Session session, String study, String name, int frames, CompressMode compMode) {
		for (int i = 1; i <= frames; i++) {
			String frameName = study + "/" + name + "_" + Integer.toString(i) + "." + compMode.getExtension();
			try {
				Frame image = new Frame (frameName);
				try {
					image.checkAndCreateImage();
				} catch( Throwable t) {
					Helper.EXCEPTIONLOG( t);
					return false;
				}
			} catch (Exception e) {
				Helper.EXCEPTIONLOG (e);
				return false;
			}
		}
		return true;
	}

	@Override
	public RunResult runAction1(final Session session, final String study) throws IOException{
		logging(session, study);
		try {
			final CompressMode compMode = getCompMode();
			// Objects with zero rows or columns have no image size and are left out.
			final PreparedStatement statement = EPDBConnector.tl_instance().getDB().prepareStatement("SELECT FNAME, NOOFFRAMES FROM Dcobject WHERE STYIUID=? AND IROWS<>0 AND ICOLUMNS<>0" );
			statement.setString(1, study);
			final ResultSet resultSQL = statement.executeQuery();
			while (resultSQL.next()) {
				final String name  = resultSQL.getString("FNAME");
				final int frames = resultSQL.getInt("NOOFFRAMES");
				// The first object that fails ends the run with FAIL, and later objects are not
				// touched.
				if (!compress(session, study, name, frames, compMode)) {
					return RunResult.FAIL;
				}
			}
		} catch (SQLException e1) {
			Helper.EXCEPTIONLOG(e1);
			return RunResult.FAIL;
		}
		return RunResult.OK;
	}

	@Override
	public mellevex.util.IMProperties getPropsToSave() {
		final mellevex.util.IMProperties props = new mellevex.util.IMProperties ();
		// A null mode is not saved, so after initPostProcess the instance default applies.
		String compMode = action.getSpecPart().getCompressMode();
		if (compMode != null) {
			props.setProperty(COMPRESSMODE, compMode);
		}
		return props;
	}

	@Override
	public DcAction.InitStatus initPostProcess(final IMProperties props) {
		// Rebuilt with owner SYSTEM; an error from initRun is logged and reported as FAILED.
		this.action = new ActionCompress();
		this.action.getCommonPart().setListOwner("SYSTEM");
		String compMode = props.getProperty(COMPRESSMODE);
		if (compMode != null) {
			this.action.getSpecPart().setCompressMode(compMode);
		}
			try {
				return initRun(null);
			} catch (Exception e) {
				Helper.defaultCatch(e);
				return DcAction.InitStatus.FAILED;
			}
	}


	@Override
	public boolean process(final String study, final String studyDir, final String objectFileName) {
		//we should decide to use studyDir or not . Actually only study is enough
		try {
			final CompressMode compMode = getCompMode();
			// When no row matches, the loop never runs and true is returned without compressing
			// anything.
			final String query = "SELECT NOOFFRAMES FROM Dcobject WHERE STYIUID=? AND FNAME=?";
			Helper.DEBUG("process query:" + query);
			final PreparedStatement statement = EPDBConnector.tl_instance().getDB().prepareStatement(query);
			statement.setString(1, study);
			statement.setString(2, objectFileName);
			final ResultSet resultSQL = statement.executeQuery();
			while (resultSQL.next()) {
				final int frames = resultSQL.getInt("NOOFFRAMES");
				if (!compress(null, study, objectFileName, frames, compMode)) {
					return false;
				}
			}
		} catch (SQLException e1) {
			Helper.defaultCatch(e1);
			return false;
		}
		return true;
	}

	@Override
	public void setList(final String user, final String listid) throws EPException{
		// When no action is stored for the list, an empty one named after the list and owned by
		// the user takes its place.
		this.action = (ActionCompress)ActionDbToolbox.loadAction(this.actionType, user, listid);
		if (action == null) {
			this.action = createEmptyAction();
			this.action.getCommonPart().setListName(listid);
			this.action.getCommonPart().setListOwner(user);
		}
	}

	@Override
	protected ActionCompress createEmptyAction() {
		return new ActionCompress();
	}

	@Override
	protected ActionType createActionType() {
		return ActionType.COMPRESS;
	}
}
