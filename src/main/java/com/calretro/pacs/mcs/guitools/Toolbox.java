package com.calretro.pacs.mcs.guitools;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.list.MediaProgressInfoGetter;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.modules.gwt.descriptors.mcs.MediaProgressInfo;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The progress of a media job for the lists and the Hermes progress call, summed over the job's
 * steps in the media progress table: an error in any step is an error, all steps done is done, and
 * otherwise the percent is the steps' actual score over their maximum score; a step being retried
 * sets the warning.
 */
public class Toolbox implements MediaProgressInfoGetter {

	@Override
	public MediaProgressInfo getProgressInfo(Session session, String mediaId) {
		String query = "SELECT PSTATUS, " + IMBaseFieldManagerImpl.staticGetDbName("MCPX") + ", "
				+ IMBaseFieldManagerImpl.staticGetDbName("MCPA") + " FROM " + TableEnum.MCSPROGRESSTBL.getTableSQLName()
				+ " WHERE MCSMEDIAID=?";
		int maxScore = 0;
		int actualScore = 0;
		boolean steps = false;
		boolean allDone = true;
		boolean retry = false;
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, mediaId);
				ResultSet rs = sps.executeQuery()) {
			while (rs.next()) {
				steps = true;
				Status status = Status.fromString(rs.getString(1));
				if (status == Status.ERROR) {
					return new MediaProgressInfo(MediaProgressInfo.Status.ERROR, 0);
				}
				allDone &= status == Status.DONE;
				retry |= status == Status.RETRY;
				maxScore += rs.getInt(2);
				actualScore += rs.getInt(3);
			}
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			return new MediaProgressInfo(MediaProgressInfo.Status.ERROR, 0);
		}
		if (steps && allDone) {
			return new MediaProgressInfo(MediaProgressInfo.Status.DONE, 100);
		}
		float percent = maxScore > 0 ? 100f * actualScore / maxScore : 0;
		return new MediaProgressInfo(MediaProgressInfo.Status.IN_PROGRESS, Math.min(percent, 100), retry);
	}
}
