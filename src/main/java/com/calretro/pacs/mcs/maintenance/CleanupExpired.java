/*
 * Runs as a scheduled task script that, only when the current media engine is the local MCS,
 * deletes expired media and orphaned progress rows. runCommand reads two retention periods from
 * the MCS settings, with defaults of 30 minutes and 2 days. It then calls the three purge methods
 * and the progress cleanup in that order. Each purge selects the IDs of media rows with no MASTER
 * whose status and timestamp are past the retention, and deletes each one through MediaTree.delete
 * using the task session. Errors are caught and logged inside each method, so a failing purge does
 * not stop the later ones.
 */
package com.calretro.pacs.mcs.maintenance;

import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.MediaTree;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.Measurement;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.TimeUnit;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.MediaEngine;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.MCSToolbox;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.IMProperties;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

public class CleanupExpired extends IMScript {
    static Logger logger = LogManager.getLogger(CleanupExpired.class);

	@Override
	protected boolean parseArguments( String []argv, Properties prpArgs) {
		// No arguments are needed because every input comes from the MCS settings, so parsing
		// always succeeds.
		return true;
	}

	/**
	 * Returns 0 both when the run is skipped and after a full run; the retry count and context are
	 * not consulted.
	 */
	@Override
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        // The mcsnolog key is put into the per-thread log context for the whole run and removed in
        // the finally block, so it does not stay on the thread after a return or an exception.
        ThreadContext.put("mcsnolog", "1");
		try {
			logger.info("Cleanup Expired media processes");
			MediaEngine engine = MCSToolbox.getCurrentEngine();
			// On any other engine nothing is purged; this early return still passes through the
			// finally block.
			if ( engine != MediaEngine.LOCAL_MCS) {
				logger.debug("Not local MCS");
				return 0;
			}
			IMProperties mcsPrp = MCSToolbox.getMcsSettings();

			//
			//	purge downloaded
			//
			Measurement<TimeUnit> purgeDownloaded = DicomSrvToolbox.measurementFromConfigString(mcsPrp.getProperty("PurgeDownloaded"), TimeUnit.class);
			// When the setting yields no measurement, downloaded media expire 30 minutes after
			// download.
			if ( 	null == purgeDownloaded )
				purgeDownloaded = new Measurement<TimeUnit>( 30, TimeUnit.MINUTES );

			//
			//	purge completed
			//
			Measurement<TimeUnit> purgeCompleted = DicomSrvToolbox.measurementFromConfigString(mcsPrp.getProperty("PurgeCompleted"), TimeUnit.class);
			// When the setting yields no measurement, completed and failed media expire 2 days
			// after they end.
			if ( 	null == purgeCompleted )
				purgeCompleted = new Measurement<TimeUnit>( 2, TimeUnit.DAYS );

			purgeDownloadedMedia( purgeDownloaded);
			purgeCompletedMedia( purgeCompleted );
			// Failed media reuse the completed-media retention, measured from ENDTIME.
			purgeFailedMedia( purgeCompleted );
			// Runs after the purges, so it sees the media table as they left it.
			clearOrphanedProgressEntries();
		} finally {
			ThreadContext.remove("mcsnolog");
		}
		return 0;
	}

	@Override
	protected String getDisplayName(Properties args) {
		return "Cleanup expired media sessions";
	}

	/**
	 * Selects top-level media (MASTER IS NULL) in DONE state whose DOWNLOADTIME is older than
	 * expire. For example, the 30-minute default builds "INTERVAL 30 MINUTE", which matches rows
	 * downloaded before now minus 30 minutes. Rows with a NULL DOWNLOADTIME never satisfy the
	 * comparison.
	 */
	void purgeDownloadedMedia( Measurement<TimeUnit> expire ) {
		logger.trace("Purge Downloaded: " + expire.toConfigString());
		StringBuilder sb = new StringBuilder(256);
		sb	.append("SELECT MCSMEDIAID from ").append(TableEnum.MCSMEDIATBL.getTableSQLName())
			.append(" WHERE MASTER IS NULL AND STATUS='DONE' AND DOWNLOADTIME < DATE_SUB( NOW(), INTERVAL ").append(expire.getAmount()).append(" ").append(timeUnit2Sql(expire.getUnit())).append(")");
		try ( SmartPreparedStatement sps = EPDBConnector.getCachedSps(sb.toString())) {
			try ( ResultSet rs = sps.executeQuery()) {
				while (rs.next()) {
					String mediaId = rs.getString(1);
					logger.debug("Purging downloaded media " + mediaId);
					// Each media is deleted with its tree under the task's session.
					MediaTree.delete( getTaskdSession(), mediaId );
				}
			}
		} catch (SQLException | InvalidKeyException | SessionException | KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException | SignatureException | MCSException | IOException ex) {
			// A failure in the query or in any delete ends this loop and is only logged; rows not
			// yet handled are selected again on the next run.
			logger.catching(ex);
		}
	}

	/**
	 * Uses the same selection as the downloaded purge, but keyed on ENDTIME, so DONE media are
	 * removed once they ended long enough ago, whether or not they were downloaded.
	 */
	void purgeCompletedMedia( Measurement<TimeUnit> expire ) {
		logger.trace("Purge Completed: " + expire.toConfigString());
		StringBuilder sb = new StringBuilder(256);
		sb	.append("SELECT MCSMEDIAID from ").append(TableEnum.MCSMEDIATBL.getTableSQLName())
			.append(" WHERE MASTER IS NULL AND STATUS='DONE' AND ENDTIME < DATE_SUB( NOW(), INTERVAL ").append(expire.getAmount()).append(" ").append(timeUnit2Sql(expire.getUnit())).append(")");
		try ( SmartPreparedStatement sps = EPDBConnector.getCachedSps(sb.toString())) {
			try ( ResultSet rs = sps.executeQuery()) {
				while (rs.next()) {
					String mediaId = rs.getString(1);
					logger.debug("Purging completed media " + mediaId);
					MediaTree.delete( getTaskdSession(), mediaId );
				}
			}
		} catch (SQLException | InvalidKeyException | SessionException | KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException | SignatureException | MCSException | IOException ex) {
			logger.catching(ex);
		}
	}

	/**
	 * Selects top-level media in ERROR state whose ENDTIME is older than expire, and deletes them
	 * the same way.
	 */
	void purgeFailedMedia( Measurement<TimeUnit> expire ) {
		logger.trace("Purge Failed: " + expire.toConfigString());
		StringBuilder sb = new StringBuilder(256);
		sb	.append("SELECT MCSMEDIAID from ").append(TableEnum.MCSMEDIATBL.getTableSQLName())
			.append(" WHERE MASTER IS NULL AND STATUS='ERROR' AND ENDTIME < DATE_SUB( NOW(), INTERVAL ").append(expire.getAmount()).append(" ").append(timeUnit2Sql(expire.getUnit())).append(")");
		try ( SmartPreparedStatement sps = EPDBConnector.getCachedSps(sb.toString())) {
			try ( ResultSet rs = sps.executeQuery()) {
				while (rs.next()) {
					String mediaId = rs.getString(1);
					logger.debug("Purging failed media " + mediaId);
					MediaTree.delete( getTaskdSession(), mediaId );
				}
			}
		} catch (SQLException|MCSException | InvalidKeyException | SessionException | KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException | SignatureException | IOException ex) {
			logger.catching(ex);
		}
	}

	void clearOrphanedProgressEntries() {
		logger.trace("Purge Orphaned Progress entries");
		StringBuilder sb = new StringBuilder(256);
		// Builds a multi-table DELETE that removes only progress rows. The natural left join
		// matches rows on every column name the two tables share, and the IS NULL test keeps only
		// progress rows with no matching media row.
		sb	.append("DELETE ").append(TableEnum.MCSPROGRESSTBL.getTableSQLName())
			.append(" from ").append(TableEnum.MCSPROGRESSTBL.getTableSQLName())
			.append(" natural left join ").append(TableEnum.MCSMEDIATBL.getTableSQLName())
			.append(" where ").append(TableEnum.MCSMEDIATBL.getTableSQLName()).append( ".MCSMEDIAID IS NULL");
		try ( SmartPreparedStatement sps = EPDBConnector.getCachedSps(sb.toString())) {
			// executeUpdate returns the number of deleted progress rows, so nothing is logged when
			// none were orphaned.
			int numRec = sps.executeUpdate();
			if ( numRec > 0 ) {
				logger.debug("Purged " + numRec + " orphaned entries from the "+ TableEnum.MCSPROGRESSTBL.getTableSQLName() + " table");
			}
		} catch (SQLException e) {
			logger.catching(e);
		}
	}

	/**
	 * Maps a TimeUnit to the SQL INTERVAL keyword used in the purge queries; units other than
	 * these six fall through to null.
	 */
	String timeUnit2Sql( TimeUnit timeUnit ) {
		switch (timeUnit) {
			case SECONDS:
				return "SECOND";
			case MINUTES:
				return "MINUTE";
			case HOURS:
				return "HOUR";
			case DAYS:
				return "DAY";
			case MONTHS:
				return "MONTH";
			case YEARS:
				return "YEAR";
		}
		return null;
	}

}
