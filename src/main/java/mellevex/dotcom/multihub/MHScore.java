/*
 * Chooses which HUB should collect a study that is spread over several HUBs. collectMultihubData
 * fetches per-HUB study data into mhData. selectTargetHub scores each HUB in calcScores from image
 * counts, report status, deleted flag and study ownership, takes the highest score as target and
 * removes it from mhData, so getSourceHubs then lists the rest. The scores and selected values
 * build up in instance fields, so the instance is meant to be used in that call order.
 * rmiGetStudyData is the static part that builds one HUB's MHStudyData from the local database and
 * DICOM directory.
 */
package mellevex.dotcom.multihub;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.rmisubstitute.call.datacollector.MultiHubStudyDataCollector;
import com.calretro.rmisubstitute.param.multihub.MHStudyData;

import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.types.enumeration.IMTypeos;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MHScore {
    static Logger logger = LogManager.getLogger(MHScore.class);

    // Score bonuses awarded to a HUB when it holds the best value of a criterion.
    private static final int SCORE_OWNER_DEVICE  =  20;
    private static final int SCORE_MOST_ORIGINAL =  80;
    private static final int SCORE_MOST_DERIVED  =  40;
    private static final int SCORE_MOST_PRIMARY  =  100;
    private static final int SCORE_MOST_SECONDARY = 50;
    private static final int SCORE_MOST_OTHER    =  20;
    private static final int SCORE_HIGHEST_REPORT = 30;
    /**
     * This exceeds the sum of all the other bonuses (340), so any HUB where the study is not
     * deleted outranks every HUB where it is deleted.
     */
    private static final int SCORE_NOT_DELETED   = 1000;
    // minimum study age in seconds at every source HUB
    private static final int MINIMUM_SOURCE_AGE   = 300;

    /**
     * Study UID, bound as the parameter of every query here.
     */
    String study;
    /**
     * Null until selectTargetHub picks a HUB.
     */
    String target;
    /**
     * Per-HUB study data keyed by HUB name; null until collectMultihubData succeeds, and without
     * the target once selectTargetHub has run.
     */
    HashMap<String, MHStudyData> mhData;

    /**
     * Image counts of one HUB, split on two independent axes plus a catch-all; one object group
     * can add to both a primary/secondary total and an original/derived total.
     */
    static class Images {
        int original = 0;
        int derived = 0;
        int primary = 0;
        int secondary = 0;
        int other = 0;
        void addOriginal(int cnt) { original += cnt; }
        void addDerived(int cnt) { derived += cnt; }
        void addPrimary(int cnt) { primary += cnt; }
        void addSecondary(int cnt) { secondary += cnt; }
        void addOther(int cnt) { other += cnt; }
    }

    // Holds a selected value and the device the value was taken from.
    static class SelectedValue<T> {
        String device = null;
        T value;
        SelectedValue(T defaultValue) { value = defaultValue; }
        void set(String device, T value) { this.device = device; this.value = value; }
        /**
         * Adds score to the device's entry, creating the entry when it is absent.
         */
        void addTo(Map<String, Integer> scores, int score) {
            if (device == null)
                return; // no device no score
            scores.compute(device, (k, v) -> (v == null) ? score : v + score);
        }
    }

    // result of the selection.
    HashMap<String, Integer> scores = new HashMap<>();
    /**
     * These start at 0 and are compared strictly, so a HUB needs a count of at least 1 to be
     * selected, and on a tie the HUB visited first in mhData keeps the bonus.
     */
    SelectedValue<Integer> mostOriginal = new SelectedValue<>(0);
    SelectedValue<Integer> mostDerived = new SelectedValue<>(0);
    SelectedValue<Integer> mostPrimary = new SelectedValue<>(0);
    SelectedValue<Integer> mostSecondary = new SelectedValue<>(0);
    SelectedValue<Integer> mostOther = new SelectedValue<>(0);
    SelectedValue<Integer> highestReport = new SelectedValue<>(0);
    SelectedValue<Long> mostRecent = new SelectedValue<>(Long.MAX_VALUE);

    public MHScore(String study) {
        this.study = study;
        mhData = null;
        target = null;
    }

    public void collectMultihubData(Session session) throws Exception {
        var mhDataCollector = new MultiHubStudyDataCollector(study);

        logger.debug("Collect study data from HUBs for " + study);
        // A null result is turned into an exception, so later methods can assume mhData is set.
        mhData = mhDataCollector.run(RMISubstitute.createContext(session));

        if (mhData == null)
            throw new IMException("Study information could not be collected from all HUBs");
    }

    // compute the scores and select a target device to collect. After that is done, mhData will contain the
    // data of all source devices
    public String selectTargetHub(Session session) throws Exception {
        logger.debug("Calculate scores for " + study);
        calcScores();
        logScores();

        // now find highest score
        var score = 0;
        // Strict > keeps the first entry in HashMap iteration order on ties, and a HUB scoring 0
        // is never picked; if no HUB scores above 0, target stays null and the removal below
        // raises the exception. Example: A, not deleted and with the most primary images, has
        // 1100; B, deleted but with the most original images and ownership, has 100; A wins.
        for (var e : scores.entrySet()) {
            logger.debug("Score " + e.getKey() + ": " + e.getValue());
            if (e.getValue() > score) {
                target = e.getKey();
                score = e.getValue();
            }
        }
        logger.debug("Selected target HUB: " + target);

        // remove the target so we have all devices in the source list (see getSourceHubs)
        var targetData = mhData.remove(target);
        if (targetData == null)
            throw new IMException("Target HUB could not be detected");

        // no target is returned while the study is too recent at any source HUB
        for (var source : mhData.entrySet()) {
            // Age is in seconds, so a source that received the study 240 seconds ago is below 300
            // and blocks the selection; a null age does not block. Returning null leaves target
            // set and already removed from mhData, so getSourceHubs still lists the sources.
            if ( (source.getValue().getAge() != null) &&
                 (source.getValue().getAge() < MINIMUM_SOURCE_AGE) ) {
                logger.debug("Study age at " + source.getKey() + " (" + source.getValue().getAge()
                        + ") is below limit(" + MINIMUM_SOURCE_AGE + ")");
                return null;
            }
        }

        return target;
    }

    // list of source HUBs, the selected target HUB is removed. Use after selectTargetHub
    // is called.
    public Collection<String> getSourceHubs() {
        // Copies the keys, so changes to the returned list do not touch mhData.
        var sources = new LinkedList<>(mhData.keySet());
        sources.remove(target); // safety only, we should have removed the target HUB up until here.
        return sources;
    }

    // to get all HUBs
    public Collection<String> getAllHubs() {
        // Before selectTargetHub this includes the target; after it, the target is gone.
        return new LinkedList<>(mhData.keySet());
    }

    // Count numbers of images by image type
    Images countObjects(MHStudyData studyData) {
        Images result = new Images();
        // Matching uses substring tests on the image type string.
        for (var objInf : studyData.getObjects()) {
            boolean none = true;
            // ImageType can be either PRIMARY or SECONDARY
            if (objInf.getImageType().contains("PRIMARY")) {
                result.addPrimary(objInf.getCount());
                none = false;
            }
            else if (objInf.getImageType().contains("SECONDARY")) {
                result.addSecondary(objInf.getCount());
                none = false;
            }
            // ImageType can be either ORIGINAL or DERIVED
            if (objInf.getImageType().contains("ORIGINAL")) {
                result.addOriginal(objInf.getCount());
                none = false;
            } else if (objInf.getImageType().contains("DERIVED")) {
                result.addDerived(objInf.getCount());
                none = false;
            }
            // Only groups matching none of the four words count as other.
            if (none) {
                // neither primary/secondary nor original/derived
                result.addOther(objInf.getCount());
            }
        }
        return result;
    }

    /**
     * Maps report statuses to values: READ gives 50, RECORDED gives 60, and the two IMTypeos
     * statuses give the values IMTypeos supplies; other statuses add nothing, and a study without
     * reports gives 0.
     */
    int getReportStatus(MHStudyData studyData) {
        int status = 0;
        int i = 0;
        for (var report : studyData.getReports()) {
            status *= i;
            if ("READ".equals(report.getStatus()))
                status += 50;
            else if ("RECORDED".equals(report.getStatus()))
                status += 60;
            else if (IMTypeos.APPROVABLE_DICOM_STATUS_ID.equals(report.getStatus()))
                status += IMTypeos.getApprovableEPRangesAssignValue();
            else if (IMTypeos.LAST_DICOM_STATUS_ID.equals(report.getStatus()))
                status += IMTypeos.getLastEPRangesAssignValue();
        }
        return status;
    }

    void calcScores() {
        logMHInfo();
        // One pass over the HUBs updates every best-value holder and adds the not-deleted bonus
        // straight into scores.
        mhData.forEach((hub, data) -> {
            Images img = countObjects(data);
            if (mostOriginal.value < img.original) mostOriginal.set(hub, img.original);
            if (mostDerived.value < img.derived) mostDerived.set(hub, img.derived);
            if (mostPrimary.value < img.primary) mostPrimary.set(hub, img.primary);
            if (mostSecondary.value < img.secondary) mostSecondary.set(hub, img.secondary);
            if (mostOther.value < img.other) mostOther.set(hub, img.other);
            // A null age is skipped, and the smallest age seen is kept.
            if ( (data.getAge() != null) && (mostRecent.value > data.getAge()) )
                mostRecent.set(hub, data.getAge());
            int status = getReportStatus(data);
            // A HUB whose status stays 0 never gets the report bonus.
            if (status > highestReport.value) {
                highestReport.set(hub, status);
            }
            // very special, because it can't be added by addTo
            if (!data.isDeleted()) {
                // add SCORE_NOT_DELETED
                scores.compute(hub, (k, v) -> (v == null) ? SCORE_NOT_DELETED : v + SCORE_NOT_DELETED);
                logger.debug("Not deleted: " + hub);
            }
        });
        // award each bonus to the device holding the best value
        mostOriginal.addTo(scores, SCORE_MOST_ORIGINAL);
        mostDerived.addTo(scores, SCORE_MOST_DERIVED);
        mostPrimary.addTo(scores, SCORE_MOST_PRIMARY);
        mostSecondary.addTo(scores, SCORE_MOST_SECONDARY);
        mostOther.addTo(scores, SCORE_MOST_OTHER);
        highestReport.addTo(scores, SCORE_HIGHEST_REPORT);

        // bonus for the HUB owning the study
        String tblStudy = IMEnvBase.getEnv("STUDYTBL");
        // Table and column names are resolved at runtime; only the study UID is bound as a
        // parameter.
        String fldOHUB = IMBaseFieldManagerImpl.staticGetDbName("OHUB");
        String fldSYUI = IMBaseFieldManagerImpl.staticGetDbName("SYUI");
        String query = "select " + fldOHUB + " from " + tblStudy + " where " + fldSYUI + "=?";
        try (var sps = EPDBConnector.getCachedSpsWithParams(query, study);
             var rs = sps.executeQuery()
        ) {
            // Only the first matching row is used, and without a row no owner bonus is given. The
            // owner HUB gets 20 even if it had no score entry yet.
            if (rs.next()) {
                String hub = rs.getString(fldOHUB);
                scores.compute(hub, (k, v) -> (v == null) ? SCORE_OWNER_DEVICE : v + SCORE_OWNER_DEVICE);
                logger.debug("Study Owner: " + hub);
            }
        } catch (Throwable t) {
            // the owner bonus is optional, failures are ignored
        }
    }

    /**
     * Debug dump of every HUB's collected data, written before scoring.
     */
    void logMHInfo() {
        for (var e : mhData.entrySet()) {
            logger.debug("HUB " + e.getKey());
            MHStudyData studyData = e.getValue();
            logger.debug("Age: " + studyData.getAge());
            logger.debug("NumObj: " + studyData.getFileCount());
            logger.debug("IsDeleted: " + studyData.isDeleted());
            for (var obj: studyData.getObjects())
                logger.debug("Object: " + obj.getSopClass() + " / " + obj.getImageType() + " / "+ obj.getCount());
            for (var report: studyData.getReports())
                logger.debug("Report: " + report.getType() + " / " + report.getStatus() + " / " + report.getKeyImages());
        }
    }

    /**
     * Logs each holder and its value; device shows null where no HUB beat the default.
     */
    void logScores() {
        logger.debug("Most original objects: " + mostOriginal.device + "(" + mostOriginal.value + ")");
        logger.debug("Most derived objects: " + mostDerived.device + "(" + mostDerived.value + ")");
        logger.debug("Most primary objects: " + mostPrimary.device + "(" + mostPrimary.value + ")");
        logger.debug("Most secondary objects: " + mostSecondary.device + "(" + mostSecondary.value + ")");
        logger.debug("Most other objects: " + mostOther.device + "(" + mostOther.value + ")");
        logger.debug("Highest report: " + highestReport.device + "(" + highestReport.value + ")");
        logger.debug("Most recent: " + mostRecent.device + "(" + mostRecent.value + ")");
    }

    /**
     * Reads the study's object groups, reports, receive time, deleted flag and DICOM file count
     * from the local database and repository into a new MHStudyData; database and directory errors
     * propagate to the caller.
     */
    public static MHStudyData rmiGetStudyData(String study) throws SQLException, IOException, IMMultipleMountException {
        MHStudyData studyData = new MHStudyData();

        // Runs before the object query, which reads the table named by ObjectDB.MAPPEDOBJTABLE.
        ObjectDB.mapObjectTable(study);

        // get the objects, counted by SOP class and image type
        String query = "select SOPCLUID, IMGTYPE, count(*) as N from " + ObjectDB.MAPPEDOBJTABLE + " where STYIUID=? group by SOPCLUID, IMGTYPE";
        try (var sps = EPDBConnector.getCachedSpsWithParams(query, study);
             var rs = sps.executeQuery()
        ) {
            while (rs.next()) {
                // Adds one entry per SOP class and image type pair with its row count;
                // countObjects later sums these by image type.
                studyData.addObject(rs.getString("SOPCLUID"), rs.getString("IMGTYPE"), rs.getInt("N"));
            }
        }

        // get the reports
        query = "select ITYPE, ISTATUS, IKEYIMAGE from Dcreport where SRCSTUDY=?";
        try (var sps = EPDBConnector.getCachedSpsWithParams(query, study);
             var rs = sps.executeQuery()
        ) {
            while (rs.next()) {
                studyData.addReport(rs.getString("ITYPE"), rs.getString("ISTATUS"), rs.getInt("IKEYIMAGE"));
            }
        }

        // get the study data: age and deleted flag
        query = "select RCVDATETIME, Dcstudy_D from Dcstudy where STYIUID=?";
        try (var sps = EPDBConnector.getCachedSpsWithParams(query, study);
             var rs = sps.executeQuery()
        ) {
            // Without a study row, age and deleted flag are left as MHStudyData sets them.
            if (rs.next()) {
                var rcvDateTime = rs.getTimestamp("RCVDATETIME");
                // Seconds since receipt: a study received at 10:00:00 and checked at 10:04:00
                // gives 240, which selectTargetHub treats as too recent.
                studyData.setAge(ChronoUnit.SECONDS.between(rcvDateTime.toLocalDateTime(), LocalDateTime.now()));
                // Only the exact string yes marks the study as deleted.
                studyData.setDeleted("yes".equals(rs.getString("Dcstudy_D")));
            }
        }

        // The number of files in the study's DICOM directory.
        String studyDirectory = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
        // Without a repository location, the file count is not set.
        if (studyDirectory != null) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get(studyDirectory))) {
                int cnt = 0;
                // Counts every entry directly in the directory, each subdirectory as a single
                // entry, without recursing.
                for (Path p : ds)
                    cnt++;
                studyData.setFileCount(cnt);
            }
        }
        return studyData;
    }
}
