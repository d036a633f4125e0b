/*
 * Builds a PriorRec describing one study for a GetPriorDetailsMessage and stores it as the message
 * result. run reads summary fields from the study's single-study worklist row, derives a status
 * number and study key, then fills attachments, report URLs and notes through three private
 * collectors. Each collector is wrapped in its own catch, so its failure is printed and leaves
 * that part unset without failing the request. Any other throwable sets success false, and both
 * paths return the same SessionedAnswer they received.
 */
package com.calretro.pacs.services.hermes.service.runners;

import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.modules.gwt.descriptors.prior.Attachment;
import com.calretro.pacs.modules.gwt.descriptors.prior.Note;
import com.calretro.pacs.modules.gwt.descriptors.prior.PriorRec;
import com.calretro.pacs.services.hermes.client.HermesRunner;
import com.calretro.pacs.services.hermes.client.SessionedAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.GetPriorDetailsMessage;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dcprocessing.StudyNotes;
import mellevex.exception.IMException;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.singlestudy.ParseReportCall;
import mellevex.http.rmi.RMISubstitute;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.StudyToolbox;
import mellevex.jsputil.ViewAttachments;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.enumeration.IMTypeos;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;
import mellevex.util.IMKey;
import mellevex.util.ValTokenizer;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class GetPriorDetailsRunner implements HermesRunner {

    /**
     * Reads the message's study UID before the try block, so a failing cast or message lookup
     * escapes run instead of setting success false.
     */
    @Override
    public SessionedAnswer run(SessionedAnswer taskToRun) {
        String studyUID = ((GetPriorDetailsMessage) taskToRun.getAnswer().getMessage()).getStudyUID();
        try {
            Session session = taskToRun.getSession();
            PriorRec rec = new PriorRec();
            rec.setStudyUID(studyUID);
            String sourceStudy;
            sourceStudy = StudyToolbox.getSourceStudyDB(studyUID);
            // A source study different from the UID marks this study as a shortcut to that source.
            if (!sourceStudy.equals(studyUID)) {
                rec.setShortcut(true);
                rec.setSourceStudy(sourceStudy);
            }
            WorklistResult studyData;
            studyData = StudyToolbox.getSingleStudyResult(taskToRun.getSession(), studyUID);
            // Moves the result to its row before any getValue call.
            studyData.next(session);

            String numOfIm = studyData.getValue(session, "NIMG");
            // A missing image count becomes "0" so that Integer.valueOf receives a number.
            if (numOfIm == null) {
                numOfIm = "0";
            }

            /* Values from prior query */
            rec.setNumsOfImages(Integer.valueOf(numOfIm));
            rec.setAccn(studyData.getValue(session, "ACCN"));
            rec.setBdyp(studyData.getValue(session, "BDYP"));
            rec.setPanm(studyData.getValue(session, "PANM"));
            rec.setPaid(studyData.getValue(session, "PAID"));
            rec.setPhrd(studyData.getValue(session, "PHRD"));
            rec.setPhrf(studyData.getValue(session, "PHRF"));
            rec.setDescription(studyData.getValue(session, "DSCR"));
            rec.setMody(studyData.getValue(session, "MODY"));
            String strStatValue = studyData.getValue(session, "STAT");
            // The raw status is replaced when IMTypeos supplies a different assign value. A null
            // status gives a status number of 0, and a non-numeric status throws in
            // Integer.valueOf, which the outer catch turns into a failed answer.
            String assignValue = IMTypeos.getSuitableAssignValue(strStatValue);
            if (assignValue != null && !assignValue.equals(strStatValue)) {
                strStatValue = assignValue;
            }
            rec.setStatNum(Integer.valueOf(strStatValue == null ? "0" : strStatValue));
            rec.setStat(strStatValue);

            // Without a session, the study key is generated with an empty session id.
            rec.setStudyKey(IMKey.genStudyKey(studyUID, session == null ? "" : session.getSessionId()));
            Helper.DEBUG("studykey generated:" + rec.getStudyKey() + " study UID:" + studyUID);

            // -----------------------------------------------------------
            // attachments

            try {
                // A Throwable here is printed and the attachment list stays unset, while the rest
                // of the record is still built.
                rec.setAttachments(collectAttachments(taskToRun.getSession(), studyUID));
            } catch (Throwable th) {
                th.printStackTrace();
            }

            // radiology reports
            try {
                rec.setReports(collectReports(taskToRun.getSession(), studyUID));
            } catch (Throwable th) {
                th.printStackTrace();
            }
            // notes
            try {
                rec.setNotes(collectNotes(taskToRun.getSession(), studyUID));
            } catch (Throwable th) {
                th.printStackTrace();
            }
            // Set whether or not the three collectors above succeeded.
            rec.setPartial(false); //Indicate that it's completely fetched.
            ((GetPriorDetailsMessage) taskToRun.getAnswer().getMessage()).setResult(rec);
        } catch (Throwable thr) {
            thr.printStackTrace();
            taskToRun.getAnswer().setSuccess(false);
            return taskToRun;
        }
        taskToRun.getAnswer().setSuccess(true);
        return taskToRun;
    }

    /**
     * Hidden views are added after the visible ones, keeping that order. A JpegView becomes an
     * IMAGE with its thumbnail URL, and any other view becomes a PDF with a null thumbnail.
     */
    private List<Attachment> collectAttachments(Session session, String studyUID) throws SQLException, IMException, IOException, ClassNotFoundException, RMIException {
        List<Attachment> result = new ArrayList<>();
        ViewAttachments viewAttachments = ViewAttachments.createAndCollectVA(session, studyUID, AttachmentManager.LOCATION.PATIENTFOLDER);
        Vector<ViewAttachments.AttachmentView> allViews = viewAttachments.getVisibleViews();
        allViews.addAll(viewAttachments.getHiddenViews());
        if (allViews.size() != 0) {
            for (ViewAttachments.AttachmentView av : allViews) {
                String url = "", thumbnailUrl = "";
                Attachment.Type type;
                if (av instanceof ViewAttachments.JpegView) {
                    url = av.getURL();
                    thumbnailUrl = ((ViewAttachments.JpegView) av).getThumbnailUrl();
                    type = Attachment.Type.IMAGE;
                } else {
                    url = av.getURL();
                    thumbnailUrl = null; //no thumbnail for non-image attachments
                    type = Attachment.Type.PDF;
                }
                result.add(new Attachment(url, thumbnailUrl, type));
            }
        }
        return result;
    }

    private List<String> collectReports(Session session, String studyUID) throws SQLException, IMException, IOException, ClassNotFoundException, InterruptedException, RMIException {
        // Reports come from the source study, so a shortcut study shows the reports of its source.
        String sourceStudy = StudyToolbox.getSourceStudyDB(studyUID);
        List<String> result = new ArrayList<>();
        Properties interpretation;
        ParseReportCall.Result drp
                = RMISubstitute.invoke(session, new ParseReportCall(ParseReportCall.Mode.PROCESSED, sourceStudy, false));
        if (drp.getInterpretations().size() != 0 || drp.getExternals().size() != 0) {
            // loop over report.rtf Parts
            for (int j = 0; j < drp.getInterpretations().size(); j++) {
                interpretation = (Properties) drp.getInterpretations().get(j);
                // Interpretations get indexes from 0 up, and externals get negative indexes
                // -(j+1). Example: two interpretations and three externals give cIndex 0, 1, -1,
                // -2, -3.
                String url = "/reportInterpretation?cStudy=" + sourceStudy + "&cIndex=" + j;
                result.add(url);

                String figure = interpretation.getProperty("figure");
                if (figure != null) {
                    ValTokenizer images = new ValTokenizer(figure, '\n');
                    String line;
                    while (images.hasMoreTokens()) {
                        line = images.nextToken();
                        if (line.startsWith("ID")) {
                            break;
                        }
                    }
                }
            }

            for (int j = 0; j < drp.getExternals().size(); j++) {
                String url = "/reportInterpretation?cStudy=" + sourceStudy + "&cIndex=" + -(j + 1);
                result.add(url);
            }
        }
        return result;
    }

    /**
     * Walks the notes from last to first, so the result reverses the order returned by
     * StudyNotes.getNotes.
     */
    private List<Note> collectNotes(Session session, String studyUID) throws IMException, SQLException, IOException, ClassNotFoundException, RMIException {
        Vector<StudyNotes.Note> notes = StudyNotes.getNotes(studyUID);
        List<Note> result = new ArrayList<>();
        for (int j = notes.size() - 1; j >= 0; j--) {
            StudyNotes.Note note = notes.get(j);
            String text = note.getText();
            // The timestamp is split into date and time parts and formatted as DA_TM display text
            // for the session.
            String dtDisp = ((IMTypeDA_TM) IMType.getTypeFor("DA_TM"))
                    .displayTextFromTypes(session, Helper.longToDate(note.getTimestamp().getTime()), Helper.longToTime(note.getTimestamp().getTime()));
            String name = IMTypePN.displayOrdinaryText(session, note.getUserName());
            // A name that displays as empty is replaced by the user id in brackets.
            if (name.length() == 0) {
                name = "[" + note.getUserId() + "]";
            }
            result.add(new com.calretro.pacs.modules.gwt.descriptors.prior.Note(note.getId(),dtDisp, name, Helper.htmlEncode(text)));
        }
        return result;
    }

}
