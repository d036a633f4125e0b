/*
 * A singleton answers, for one study, which objects have files newer than a given time.
 * getNewObjectsForStudy resolves the study directory and reads the study's rows from the object
 * table, ordered by series and file name. It keeps the rows whose file's modification time is
 * later than since and groups them by series. It returns the grouped objects with the time noted
 * at the start of the call.
 */
package mellevex.taskd;

import com.calretro.pacs.modules.gwt.descriptors.taskd.NewObjectsInSeries;
import com.calretro.pacs.modules.gwt.descriptors.taskd.NewObjectsResult;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.ObjectData;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.Helper;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells the technologist view which objects of a study were registered since a time: the objects
 * of the study in the object table whose file in the study directory was written after that time,
 * by series. The result carries the time it was taken, for the next question.
 */
public class RegistrationNotificationHandler
{
    private static final RegistrationNotificationHandler INSTANCE = new RegistrationNotificationHandler();

    public static RegistrationNotificationHandler getInstance()
    {
        return INSTANCE;
    }

    public NewObjectsResult getNewObjectsForStudy(String studyUid, GregorianCalendar since)
    {
        // Noted before the scan, so a file written during the scan has a later time than the one
        // returned and can be reported again by the next call rather than missed.
        Date now = new Date();
        // Insertion order keeps the series in the SERIUID order of the query.
        Map<String, List<ObjectData>> bySeries = new LinkedHashMap<String, List<ObjectData>>();
        try
        {
            String studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, studyUid);
            String query = "select FNAME, SERIUID, SOPIUID, SOPCLUID from " + IMEnvBase.getEnv("OBJECTTBL") + " where STYIUID=? order by SERIUID, FNAME";
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, studyUid);
                 ResultSet rs = sps.executeQuery())
            {
                while (rs.next())
                {
                    String fname = rs.getString("FNAME");
                    // File.lastModified gives 0 for a missing file, so such rows are skipped for
                    // any since at or after the epoch; a null directory skips every row.
                    if (studyDir == null || fname == null || new File(studyDir, fname).lastModified() <= since.getTimeInMillis())
                        continue;
                    ObjectData obj = new ObjectData();
                    obj.setType(ObjectData.Type.IMAGE);
                    obj.setFname(fname);
                    obj.setSopIUid(rs.getString("SOPIUID"));
                    obj.setSopClass(rs.getString("SOPCLUID"));
                    String series = rs.getString("SERIUID");
                    List<ObjectData> objects = bySeries.get(series);
                    if (objects == null)
                    {
                        objects = new ArrayList<ObjectData>();
                        bySeries.put(series, objects);
                    }
                    objects.add(obj);
                }
            }
        }
        catch (Exception e)
        {
            // A failure ends the scan, but the series gathered so far are still returned with the
            // noted time.
            Helper.defaultCatch(e);
        }
        List<NewObjectsInSeries> series = new ArrayList<NewObjectsInSeries>();
        for (Map.Entry<String, List<ObjectData>> e : bySeries.entrySet())
            series.add(new NewObjectsInSeries(e.getKey(), e.getValue()));
        return new NewObjectsResult(now, series);
    }
}
