/*
 * Decides whether a study, or a single DICOM object in it, is obsolete by merging two property
 * files: a nuke flag file in the TMP directory and `.info/obsinfo.rec` in the study's repository
 * directory. A static, size-bounded cache keeps one instance per study. `getObsInfoForStudy`
 * fetches or creates that instance and calls `checkAndLoad`, which runs `load` only when either
 * file's modification time changed. The `isDicomFileObsolete` checks run in a fixed order: whole
 * study, then listed file name, then per-object timestamp, then per-series or study-wide timestamp
 * compared with the object's acquisition date and time.
 */
package mellevex.util;

import com.calretro.pacs.nukedstudies.NukedFileKey;
import com.calretro.pacs.nukedstudies.NukedStudiesToolbox;

import mellevex.dicom.DicomCache;
import mellevex.dicom.DicomFile;
import mellevex.dicom.DicomParser;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ObsolescenceInfo {
	/**
	 * Insertion-ordered map whose iterator starts at the oldest inserted study; `get` does not
	 * reorder it, so eviction drops the oldest entries. All access is inside `synchronized
	 * (CACHE)`.
	 */
	private static Map<String, ObsolescenceInfo> CACHE = new LinkedHashMap<String, ObsolescenceInfo>();
	private static final int CACHE_SIZE = 150;

	/**
	 * Stays null until `load` parses at least one valid `SERIES_` line; reset to null on every
	 * reload.
	 */
	private List<SeriesInfo> seriesInfoList;

	/**
	 * `info` tells whether a series or study-wide timestamp applied to the object; `invalidated`
	 * tells whether the object was acquired at or before it.
	 */
	public static class InvalidateInfo {
		boolean info;
		boolean invalidated;

		InvalidateInfo(boolean info, boolean invalidated) {
			this.info = info;
			this.invalidated = invalidated;
		}

		public boolean hasInfo() {
			return info;
		}

		void setInfo(boolean info) {
			this.info = info;
		}

		public boolean isInvalidated() {
			return invalidated;
		}

		void setInvalidated(boolean invalidated) {
			this.invalidated = invalidated;
		}
	}

	private class SeriesInfo {
		private String m_series;
		private String m_invalidationDate;
		private String m_invalidationTime;

		private SeriesInfo(final String series, final String invalidationDate, final String invalidationTime) {
			m_series = series;
			m_invalidationDate = invalidationDate;
			m_invalidationTime = invalidationTime;
		}

		@Override
		public boolean equals(Object obj) {
			// Matching a plain String compares only the series id, which is how `getSeriesInfo`
			// finds an entry by series UID.
			if (obj instanceof String) {
				return m_series.equals(obj);
			} else if (obj instanceof SeriesInfo) {
				SeriesInfo paramSeriesInfo = (SeriesInfo) obj;
				boolean bSeriesEquals = m_series.equals(paramSeriesInfo.m_series);
				boolean bInvalidationDate = m_invalidationDate.equals(paramSeriesInfo.m_invalidationDate);
				boolean bInvalidationTime = m_invalidationTime.equals(paramSeriesInfo.m_invalidationTime);
				if (bSeriesEquals && bInvalidationDate && bInvalidationTime) {
					return true;
				} else {
					return false;
				}
			}
			// Any other type falls back to identity comparison.
			return super.equals(obj);
		}
	}

	/**
	 * Linear scan returning the first entry whose series equals the argument. Returns null for a
	 * null or empty series, or when no series list was loaded.
	 */
	private SeriesInfo getSeriesInfo(String series) {
		if (series == null || series.length() == 0 || seriesInfoList == null) {
			return null;
		}
		for (SeriesInfo currSeriesInfo : seriesInfoList) {
			if (currSeriesInfo == null) {
				continue;
			}

			if (currSeriesInfo.equals(series)) {
				return currSeriesInfo;
			}
		}
		return null;
	}

	/**
	 * Builds "series date time" strings and skips entries with any empty part. Returns null rather
	 * than an empty list when nothing qualifies.
	 */
	public List<String> getSeriesInfoStringList() {
		List<String> resultList = new LinkedList<String>();
		if (seriesInfoList == null) {
			return null;
		}

		for (SeriesInfo currSeriesInfo : seriesInfoList) {
			if (currSeriesInfo == null) {
				continue;
			}

			String strSeries = currSeriesInfo.m_series;
			String strInvalidationDate = currSeriesInfo.m_invalidationDate;
			String strInvalidationTime = currSeriesInfo.m_invalidationTime;
			if (strSeries == null || strSeries.length() <= 0 || strInvalidationDate == null
					|| strInvalidationDate.length() <= 0 || strInvalidationTime == null
					|| strInvalidationTime.length() <= 0) {
				continue;
			}

			resultList.add(strSeries + " " + strInvalidationDate + " " + strInvalidationTime);
		}

		return (resultList.size() == 0) ? null : resultList;
	}

	/**
	 * Per-file invalidation timestamp read from an `OBJINV_` line.
	 */
	private class ObjectInvalidateInfo {
		private String m_invDate;
		private String m_invTime;

		private ObjectInvalidateInfo(final String invalidationDate, final String invalidationTime) {
			m_invDate = invalidationDate;
			m_invTime = invalidationTime;
		}

		public String getInvDate() {
			return m_invDate;
		}

		public String getInvTime() {
			return m_invTime;
		}

	}

	/**
	 * Creation and eviction happen under the cache lock, but `checkAndLoad` runs after the lock is
	 * released and synchronizes on the instance. Concurrent callers for one study therefore wait
	 * on each other, not on the whole cache.
	 */
	public static ObsolescenceInfo getObsInfoForStudy(final String study) {
		ObsolescenceInfo obsInfo = null;
		synchronized (CACHE) {
			obsInfo = CACHE.get(study);
			if (obsInfo == null) {
				obsInfo = new ObsolescenceInfo(study);
				CACHE.put(study, obsInfo);
				{
					/* Keep cache in range */
					Iterator<String> iter = CACHE.keySet().iterator();
					// Example: inserting the 151st study removes only the oldest key. The new
					// entry sits last in iteration order, so it survives.
					while (CACHE.size() > CACHE_SIZE && iter.hasNext()) {
						iter.next();
						iter.remove();
					}
				}
			}
		}

		obsInfo.checkAndLoad();

		return obsInfo;
	}

	/**
	 * Refreshes the study's data before reading the whole-study flag.
	 */
	public static boolean isStudyObsolete(final String study) {
		ObsolescenceInfo obsInfo = getObsInfoForStudy(study);
		return obsInfo.isWholeStudyObsolete();
	}

	public static boolean isDicomFileObsolete(final String study, final DicomFile dicomFile) {
		ObsolescenceInfo obsInfo = getObsInfoForStudy(study);

		// With nothing loaded, no later check could succeed, so it returns early.
		if (!obsInfo.hasObsoleteInfo()) {
			return false;
		}

		if (obsInfo.isWholeStudyObsolete()) {
			return true;
		}
		if (obsInfo.isObjectObsolete(dicomFile)) {
			return true;
		}
		if (obsInfo.isObjectInvalid(dicomFile)) {
			return true;
		}

		// The last step applies the series timestamp, then the study-wide one, against the
		// object's acquisition time.
		return obsInfo.getInvalidateInfoFromSeries(dicomFile).isInvalidated();
	}

	/**
	 * Path-based variant that tests the listed file name first, so a listed file is never parsed.
	 */
	public static boolean isDicomFileObsolete(final String study, final String fileName)
			throws IOException, InterruptedException {
		ObsolescenceInfo obsInfo = getObsInfoForStudy(study);

		if (!obsInfo.hasObsoleteInfo()) {
			return false;
		}

		if (obsInfo.isWholeStudyObsolete()) {
			return true;
		}

		File f = new File(fileName);
		if (obsInfo.isObjectObsolete(f.getName())) {
			return true;
		}

		// The file is parsed only when the cheaper checks did not decide the result.
		DicomParser parser = DicomCache.getDicomDump(fileName);
		DicomFile dicomfile = DicomFile.createDicomFile(parser);
		if (obsInfo.isObjectInvalid(dicomfile)) {
			return true;
		}

		return obsInfo.getInvalidateInfoFromSeries(dicomfile).isInvalidated();
	}

	/**
	 * Compares date and time as strings, lexicographically, so the order is chronological only
	 * when both sides share one fixed-width digit format. Equal date and equal time count as
	 * acquired before, because the time test uses `<=`. A missing acquisition date or time yields
	 * false.
	 */
	public static boolean isObjectAquiredBefore(final DicomFile dicomObj, final String date, final String time) {
		String pbDate = dicomObj.getValueForDbName("PBACQDATE");
		String pbTime = dicomObj.getValueForDbName("PBACQTIME");
		if (pbDate == null || pbTime == null) {
			return false;
		}
		int cmpDate = pbDate.compareTo(date);

		return (cmpDate < 0 || (cmpDate == 0 && pbTime.compareTo(time) <= 0));
	}

	/* Instance */
	String m_study;
	/**
	 * Set true by `load` once any whole, file, timestamp, series or object entry was found.
	 */
	boolean m_hasObsInfo;
	boolean m_isWhole;
	HashSet<String> m_obsoleteObjects;

	/**
	 * Maps a base file name (no directory) to its invalidation timestamp; null when `CNT_OBJINV`
	 * gave no entries.
	 */
	Map<String, ObjectInvalidateInfo> m_invalidatedObjects = new HashMap<String, ObjectInvalidateInfo>();

	String m_invalidationDate;
	String m_invalidationTime;
	/**
	 * Last-seen modification times of the two files; 0 stands for an absent file.
	 */
	long m_nukeFileDT;
	long m_obsInfoDT;

	/**
	 * User id passed on when the nuke flag file is created.
	 */
	String m_executorUserId;

	ObsolescenceInfo(String study) {
		m_study = study;

		m_hasObsInfo = false;
		m_isWhole = false;
		m_obsoleteObjects = null;
		m_invalidationDate = null;
		m_invalidationTime = null;
		m_nukeFileDT = 0L;
		m_obsInfoDT = 0L;
		seriesInfoList = null;
		m_invalidatedObjects = null;
	}

	/**
	 * A missing file is represented by null and time 0. On the first call with both files absent,
	 * both times are 0 and equal the initial values, so `load` never runs and the instance stays
	 * without information.
	 */
	synchronized void checkAndLoad() {
		File nukeFlag = new File(IMEnvBase.getEnv("TMP") + "/nuked." + m_study);
		long dtNukeFlag = 0L;
		if (nukeFlag.exists()) {
			dtNukeFlag = nukeFlag.lastModified();
		} else {
			nukeFlag = null;
		}

		String studyDir = RepositoryHandler.getLocation(Repository.DICOM, m_study);
		File obsInfo = null;
		long dtObsInfo = 0L;
		if (studyDir != null) {
			obsInfo = new File(studyDir + "/.info/obsinfo.rec");
			if (obsInfo.exists()) {
				dtObsInfo = obsInfo.lastModified();
			} else {
				obsInfo = null;
			}
		}

		// The stored times are updated only after `load`, so the next call compares against what
		// was actually read.
		if (dtNukeFlag != m_nukeFileDT || dtObsInfo != m_obsInfoDT) {
			load(nukeFlag, obsInfo);
			m_nukeFileDT = dtNukeFlag;
			m_obsInfoDT = dtObsInfo;
		}
	}

	/**
	 * Resets all derived state, then applies the nuke flag file and merges `obsinfo.rec` into the
	 * same fields.
	 */
	void load(final File nukeFlag, final File obsInfo) {

		/* Reset */

		m_hasObsInfo = false;
		m_isWhole = false;
		m_obsoleteObjects = null;
		m_invalidationDate = null;
		m_invalidationTime = null;
		m_invalidatedObjects = null;
		seriesInfoList = null;

		IMProperties nukedPrp = new IMProperties();
		String nukedUserId = null;

		if (nukeFlag != null) {
			nukedPrp.recRead(nukeFlag.getAbsolutePath());

			// An empty flag file, or `WHOLE=true` in it, marks the whole study obsolete and
			// returns before `obsinfo.rec` is read.
			if (nukeFlag.length() == 0L || "true".equals(nukedPrp.getProperty(NukedFileKey.WHOLE.name()))) {
				m_hasObsInfo = true;
				m_isWhole = true;
				return;
			}

			m_invalidationDate = nukedPrp.getProperty("INVALIDATE_DATE", "");
			m_invalidationTime = nukedPrp.getProperty("INVALIDATE_TIME", "");

			// The date and time are kept only as a pair; if either is empty, both become null.
			if ("".equals(m_invalidationDate) || "".equals(m_invalidationTime)) {
				m_invalidationDate = null;
				m_invalidationTime = null;
			}

			String files = nukedPrp.getProperty("FILES");
			if (files != null) {
				m_obsoleteObjects = new HashSet<String>();
				StringTokenizer st = new StringTokenizer(files);
				while (st.hasMoreTokens()) {
					m_obsoleteObjects.add(st.nextToken());
				}
				// A `FILES` value holding only whitespace yields no tokens and is treated as no
				// list.
				if (m_obsoleteObjects.isEmpty()) {
					m_obsoleteObjects = null;
				}
			}

			nukedUserId = nukedPrp.getProperty(NukedFileKey.EXECUTOR_ID.name());
		}

		String obsUserId = null;

		if (obsInfo != null) {
			IMProperties obsPrp = new IMProperties();
			obsPrp.recRead(obsInfo.getAbsolutePath());

			// Also ensures the flag file exists, so the next `checkAndLoad` sees a changed
			// modification time. The empty flag file then marks the study whole by itself.
			if ("true".equals(obsPrp.getProperty("WHOLE"))) {
				m_hasObsInfo = true;
				m_isWhole = true;
				/* Make sure proceeding changes are counted in next time */
				try {
					new File(IMEnvBase.getEnv("TMP") + "/nuked." + m_study).createNewFile();
				} catch (IOException ignored) {
				}
				return;
			}

			String invDate = obsPrp.getProperty("INVALIDATE_DATE", "");
			String invTime = obsPrp.getProperty("INVALIDATE_TIME", "");

			// When both files give a timestamp, the later one wins. Example: equal dates with
			// times 0900 and 1000 keep 1000.
			if (!"".equals(invDate) && !"".equals(invTime)) {
				if (m_invalidationDate == null) {
					m_invalidationDate = invDate;
					m_invalidationTime = invTime;
				} else {
					/* Keep the later one */
					int resCmp = m_invalidationDate.compareTo(invDate);
					if (resCmp < 0 || (resCmp == 0 && m_invalidationTime.compareTo(invTime) < 0)) {
						m_invalidationDate = invDate;
						m_invalidationTime = invTime;
					}
				}
			}

			// Names from both files go into one set, so the result is their union.
			String files = obsPrp.getProperty("FILES");
			if (files != null) {
				if (m_obsoleteObjects == null) {
					m_obsoleteObjects = new HashSet<String>();
				}
				StringTokenizer st = new StringTokenizer(files);
				while (st.hasMoreTokens()) {
					m_obsoleteObjects.add(st.nextToken());
				}
				if (m_obsoleteObjects.isEmpty()) {
					m_obsoleteObjects = null;
				}
			}

			// A missing or non-numeric `CNT_SERIES` leaves -1, so no series are read. `SERIES_1`
			// through `SERIES_n` are read, and any that `createSeriesInfo` rejects are skipped.
			int nCnt = -1;
			try {
				nCnt = Integer.parseInt(obsPrp.getProperty("CNT_SERIES", ""));
			} catch (NumberFormatException e) {

			}

			if (nCnt > 0) {
				for (int i = 1; i <= nCnt; i++) {
					String strSeriesInfo = obsPrp.getProperty("SERIES_" + i);
					SeriesInfo currSeriesInfo = createSeriesInfo(strSeriesInfo);
					if (currSeriesInfo == null) {
						continue;
					}
					if (seriesInfoList == null) {
						seriesInfoList = new LinkedList<SeriesInfo>();
					}
					seriesInfoList.add(currSeriesInfo);
				}
			}

			// Each `OBJINV_i` value is split at every whitespace character and its first three
			// tokens are used: name, date, time. A repeated file name overwrites the earlier
			// entry.
			int ocou = -1;
			String oc = null;
			oc = obsPrp.getProperty("CNT_OBJINV");
			if (oc != null) {

				try {
					ocou = Integer.parseInt(oc);
				} catch (NumberFormatException nfe) {
					Helper.defaultCatch(nfe);
				}
				if (ocou > 0) {

					m_invalidatedObjects = new HashMap<String, ObjectInvalidateInfo>();
					for (int i = 1; i <= ocou; i++) {
						String strObjInfo = obsPrp.getProperty("OBJINV_" + i);
						if (strObjInfo == null) {
							Helper.ERRORLOG("No info for object:" + i);
							continue;
						}
						try {
							String[] infoPartsArray = strObjInfo.split("\\s");
							if (infoPartsArray.length < 3) {
								Helper.ERRORLOG("Invalid OBJINV_ line:" + strObjInfo);
								continue;
							}

							Helper.DEBUG("Added to m_invalidatedObjects filename:" + infoPartsArray[0] + " invdate:"
									+ infoPartsArray[1] + " invtime:" + infoPartsArray[2]);

							m_invalidatedObjects.put(infoPartsArray[0],
									new ObjectInvalidateInfo(infoPartsArray[1], infoPartsArray[2]));

						} catch (Throwable th) {
							Helper.defaultCatch(th);
						}
					}
				}
			}

			obsUserId = obsPrp.getProperty(NukedFileKey.EXECUTOR_ID.name());
		}

		// Precedence: the nuke flag user, then the `obsinfo.rec` user, then the default.
		m_executorUserId = "SYSTEM_MERGE";
		if ((obsUserId != null) && !obsUserId.isEmpty())
			m_executorUserId = obsUserId;
		if ((nukedUserId != null) && !nukedUserId.isEmpty())
			m_executorUserId = nukedUserId;

		// `m_isWhole` is always false here, since both whole-study paths returned earlier.
		// Obsolete names are joined with single spaces, leaving a trailing space, before
		// `createNukeFlagFile` is called.
		if (m_invalidationDate != null || m_obsoleteObjects != null || (m_invalidatedObjects != null
				&& m_invalidatedObjects.size() != 0 || (seriesInfoList != null && seriesInfoList.size() != 0))) {
			m_hasObsInfo = true;
			/* Create nuke file now */
			String files = null;
			if (m_obsoleteObjects != null) {
				StringBuilder sb = new StringBuilder(1024);
				Iterator<String> iter = m_obsoleteObjects.iterator();
				while (iter.hasNext()) {
					sb.append(iter.next()).append(" ");
				}

				files = sb.toString();
			}

			NukedStudiesToolbox.createNukeFlagFile(m_study, m_executorUserId, m_isWhole, false, m_invalidationDate,
					m_invalidationTime, files);
			return;
		}
	}

	/**
	 * Empty tokens are skipped, so repeated spaces are tolerated. A fourth token sets the series
	 * to null, which rejects the line: "S D T" is accepted, while "S D T X" returns null.
	 */
	private SeriesInfo createSeriesInfo(String strSeriesInfo) {
		String strSeries = null;
		String strInvalidateDate = null;
		String strInvalidateTime = null;
		SeriesInfo resultSeriesInfo = null;

		if (strSeriesInfo == null) {
			return resultSeriesInfo;
		}

		String[] seriesInfoPartsArray = strSeriesInfo.split("\\s");
		int partIndex = 0;

		for (String strSeriesInfoPart : seriesInfoPartsArray) {
			if (strSeriesInfoPart == null || strSeriesInfoPart.length() == 0) {
				continue;
			}

			switch (partIndex) {
			case 0:
				strSeries = strSeriesInfoPart;
				break;
			case 1:
				strInvalidateDate = strSeriesInfoPart;
				break;
			case 2:
				strInvalidateTime = strSeriesInfoPart;
				break;
			default:
				strSeries = null;
				break;
			}

			if (partIndex > 2) {
				break;
			}

			partIndex++;
		}

		if (strSeries != null && strInvalidateDate != null && strInvalidateTime != null) {
			resultSeriesInfo = new SeriesInfo(strSeries, strInvalidateDate, strInvalidateTime);
		}

		return resultSeriesInfo;
	}

	public boolean isWholeStudyObsolete() {
		return m_isWhole;
	}

	public boolean hasObsoleteInfo() {
		return m_hasObsInfo;
	}

	public Collection<String> getObsoleteObjects() {
		return m_obsoleteObjects;
	}

	public String getInvalidationDate() {
		return m_invalidationDate;
	}

	public String getInvalidationTime() {
		return m_invalidationTime;
	}

	/**
	 * Matches only the base file name against the obsolete set.
	 */
	boolean isObjectObsolete(String objName) {
		return m_obsoleteObjects != null && m_obsoleteObjects.contains(objName);
	}

	boolean isObjectObsolete(DicomFile dicomFile) {
		if (m_obsoleteObjects == null) {
			return false;
		}

		File f = new File(dicomFile.getDicomParser().getFileName());
		return m_obsoleteObjects.contains(f.getName());
	}

	/**
	 * Looks up the per-object timestamp by base file name. The object is invalid when it was
	 * acquired at or before that timestamp.
	 */
	boolean isObjectInvalid(DicomFile dicomFile) {
		if (m_invalidatedObjects == null) {
			return false;
		}

		String fileName = dicomFile.getDicomParser().getFileName();
		if (fileName == null) {
			Helper.ERRORLOG("fileName is null");
			return false;
		}
		File file = new File(fileName);
		ObjectInvalidateInfo oinfo = m_invalidatedObjects.get(file.getName());
		if (oinfo == null || oinfo.getInvDate() == null || oinfo.getInvTime() == null) {
			Helper.DEBUG("something is null," + ((oinfo == null) ? "oinfo is null"
					: "oinfo OK, Date:" + oinfo.getInvDate() + " Time:" + oinfo.getInvTime()));
			return false;
		}

		return isObjectAquiredBefore(dicomFile, oinfo.getInvDate(), oinfo.getInvTime());
	}

	/**
	 * A series timestamp that invalidates the object decides the result. Otherwise the study-wide
	 * timestamp is tried. `info` is false only when neither applies.
	 */
	public InvalidateInfo getInvalidateInfoFromSeries(DicomFile dicomFile) {

		String series = dicomFile.getValueForDbName("SERIUID");
		SeriesInfo seriesInfo = getSeriesInfo(series);

		if (seriesInfo == null && (m_invalidationDate == null || m_invalidationTime == null)) {
			return new InvalidateInfo(false, false);
		}

		InvalidateInfo result = new InvalidateInfo(true, false);
		if (seriesInfo != null) {

			boolean bInvalidated = false;
			String seriesInvalidationDate = seriesInfo.m_invalidationDate;
			String seriesInvalidationTime = seriesInfo.m_invalidationTime;
			if (seriesInvalidationDate != null && seriesInvalidationTime != null) {
				bInvalidated = isObjectAquiredBefore(dicomFile, seriesInvalidationDate, seriesInvalidationTime);
			}
			if (bInvalidated) {
				result.setInvalidated(true);
				return result;
			}
		}

		if (m_invalidationDate != null && m_invalidationTime != null) {
			result.setInvalidated(isObjectAquiredBefore(dicomFile, m_invalidationDate, m_invalidationTime));
		}

		return result;
	}

}
