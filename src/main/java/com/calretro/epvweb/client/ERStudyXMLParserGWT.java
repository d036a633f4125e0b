/*
 * Builds the client-side study model from an XML description of studies, series, objects and
 * frames. parse() turns the text into a DOM and walks it depth-first: study, then series, then
 * objects, then frames. The current series and image are kept in fields and are committed to their
 * parent only when the next sibling starts or when the study is finalized. Attributes read from an
 * image object are also kept in fields, which parseFrames reads for each of that object's frames.
 * Annotation sets from "psg" objects are queued by target image id and attached only after every
 * series has been added.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.erbase.ERImaLib;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERPSgLib;
import com.calretro.epvlib.erbase.ERSeries;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;
import com.google.gwt.http.client.URL;
import com.google.gwt.xml.client.DOMException;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.List;

public class ERStudyXMLParserGWT {

    /**
     * Set once by the constructor; every study element in the document writes its parameters and
     * series into this same object.
     */
    ERStudyClient m_pCurrentStudy;       // Current Study
    /**
     * Series being filled; it is added to the study only when the next series starts or at
     * finalization, and only if it gained images.
     */
    ERSeries m_pCurrentSeries;     // Current Serie
    /**
     * Image built from the last frame; it is held back until the next frame, object or series
     * commits it.
     */
    ERImage m_pCurrentImage;       // Current Image
    /**
     * Object-level attributes written by parseObjects for an "image" object and read by
     * parseFrames for every frame child of that object.
     */
    private String strObjUID;
    private String strCLUID;
    private String strAttType;
    private String strObjFileName;
    private int iWidth, iHeight;
    private float fRescaleIntercept, fRescaleSlope, fSpacingX, fSpacingY, fWindow, fLevel;
    /**
     * Frame "reference" attribute; the empty string means the frame gets the default geometry in
     * parseFrames.
     */
    private String iFrameRef;

    /**
     * Minimal pair used to queue an annotation set together with the id of the image it targets.
     */
    private class SimpleEntry<K, V> {

        private K element0;
        private V element1;

        public SimpleEntry(K key, V value) {
            element0 = key;
            element1 = value;
        }

        public K getKey() {
            return element0;
        }

        public V getValue() {
            return element1;
        }
    }

    public ERStudyXMLParserGWT(ERStudyClient pERStudy) {
        m_pCurrentStudy = pERStudy;
        m_pCurrentSeries = null;
        m_pCurrentImage = null;
    }

    /**
     * Commits the pending image first, so the last frame of a series is not lost. The series is
     * kept only if it ended with at least one image; in every case the field is cleared.
     */
    private void AddOrDiscardCurrentSeries() {
        if (m_pCurrentSeries != null) {
            AddOrDiscardCurrentImage();

            if (m_pCurrentStudy != null && m_pCurrentSeries.NumImages() > 0) {
                m_pCurrentSeries.SetParentStudy(m_pCurrentStudy);
                m_pCurrentStudy.AddSeries(m_pCurrentSeries);
            }
        }
        m_pCurrentSeries = null;
    }

    /**
     * An image is only attached when a series is current; otherwise it is dropped when the field
     * is cleared.
     */
    private void AddOrDiscardCurrentImage() {
        if (m_pCurrentImage != null) {
            if (m_pCurrentSeries != null) {
                m_pCurrentImage.SetParentSeries(m_pCurrentSeries);
                m_pCurrentSeries.AddImage(m_pCurrentImage);
            }
        }
        m_pCurrentImage = null;
    }

    /**
     * Commits the last series, then attaches each queued annotation set to the image the study
     * returns for its id. Entries with no matching image are skipped, and the queue is reset for
     * the next parse.
     */
    private void FinalizeCurrentStudy() {
        if (m_pCurrentStudy != null) {
            AddOrDiscardCurrentSeries();
            if (m_pCurrentPSgs != null) {
                for (int i = 0; i < m_pCurrentPSgs.size(); i++) {
                    ERImage image = m_pCurrentStudy.GetImage(m_pCurrentPSgs.get(i).getKey());
                    if (image != null) {
                        image.addPSg(m_pCurrentPSgs.get(i).getValue());
                    }
                }
                m_pCurrentPSgs = null;
            }
        }
    }
    /**
     * Scratch buffers reused across frames; pos and orient are only read when the frame's own
     * position and orientation parsed fully.
     */
    private final float pos[] = new float[3];
    private final float orient[] = new float[6];
    private final String patientOrient[] = {"?", "?"};

    /**
     * Each frame element becomes at most one image, built from the object-level fields plus the
     * frame's own attributes. Frames with a missing or non-numeric bitDepth or frameNum, an empty
     * imageType, or an unsupported depth are skipped.
     */
    private void parseFrames(NodeList frames) {
        for (int cFrame = 0; cFrame < frames.getLength(); cFrame++) {
            // Get Item
            AddOrDiscardCurrentImage();
            Node frame = frames.item(cFrame);
            int iBits = -1;
            int iNum = -1;
            String sType = ((Element) frame).getAttribute("imageType");
            try {
                iBits = Integer.parseInt(((Element) frame).getAttribute("bitDepth"));
            } catch (NumberFormatException nx) {
                continue;
            }
            try {
                iNum = Integer.parseInt(((Element) frame).getAttribute("frameNum"));

            } catch (NumberFormatException nx) {
                continue;
            }

            try {
                iFrameRef = ((Element) frame).getAttribute("reference");

            } catch (NumberFormatException nx) {
                iFrameRef = "";
            }
            // Position needs exactly three ";"-separated numbers, for example "1.5;-20;3" gives
            // (1.5, -20, 3), and orientation needs exactly six. A missing or malformed value
            // clears the reference, so the frame falls back to the default geometry below.
            if (iFrameRef != "") {
                try {
                    String strPos = ((Element) frame).getAttribute("position");
                    if (strPos == null) {
                        throw new Exception();
                    }
                    String coords[] = strPos.split(";");
                    if (coords.length != 3) {
                        throw new Exception();
                    }
                    for (int i = 0; i < 3; i++) {
                        pos[i] = Float.parseFloat(coords[i]);
                    }
                } catch (Throwable th) {
                    iFrameRef = "";
                }
                try {
                    String strOrient = ((Element) frame).getAttribute("orientation");
                    if (strOrient == null) {
                        throw new Exception();
                    }
                    String coords[] = strOrient.split(";");
                    if (coords.length != 6) {
                        throw new Exception();
                    }
                    for (int i = 0; i < 6; i++) {
                        orient[i] = Float.parseFloat(coords[i]);
                    }
                } catch (Throwable th) {
                    iFrameRef = "";
                }
            }
            // Needs exactly two non-empty tokens such as "L;P"; any failure resets both entries to
            // "?", even when the first token was already stored.
            try {
                String strPatientOrient = ((Element) frame).getAttribute("patientOrientation");
                if (strPatientOrient == null) {
                    throw new Exception();
                }
                String coords[] = strPatientOrient.split(";");
                if (coords.length != 2) {
                    throw new Exception();
                }
                for (int i = 0; i < 2; i++) {
                    if (coords[i].isEmpty()) {
                        throw new Exception();
                    }
                    patientOrient[i] = coords[i];
                }

            } catch (Throwable th) {
                patientOrient[0] = "?";
                patientOrient[1] = "?";
            }

            Vector3f position;
            Vector3f orientX;
            Vector3f orientY;

            // Default geometry: origin position with the X and Y unit axes.
            if (iFrameRef == "") {
                position = new Vector3f(0, 0, 0);
                orientX = new Vector3f(1, 0, 0);
                orientY = new Vector3f(0, 1, 0);
            } else {
                position = new Vector3f(pos[0], pos[1], pos[2]);
                orientX = new Vector3f(orient[0], orient[1], orient[2]);
                orientY = new Vector3f(orient[3], orient[4], orient[5]);
            }

            // A spacing near zero (for example 0) becomes 1, and a negative one has its sign
            // flipped (for example -0.5 becomes 0.5). Either case flags the image as having no
            // metrics. The corrected value is written back to the object-level field.
            boolean bNoMetrics = false;
            if (fSpacingX <= 0) {
                if (fSpacingX < 0.0001f && fSpacingX > -0.0001f) {
                    fSpacingX = 1.f;
                } else {
                    fSpacingX = -fSpacingX;
                }
                bNoMetrics = true;
            }
            // A non-positive Y spacing copies the already corrected X spacing.
            if (fSpacingY <= 0) {
                fSpacingY = fSpacingX;
            }
            // A width of -1 marks an object whose width or height failed to parse in parseObjects.
            if (iWidth < 0 || sType.isEmpty()) {
                continue;
            }
            // For non-mono frames bitDepth is taken per channel, so 8 becomes 24. Accepted totals
            // are 8, 16 and 24, so a colour depth of 16 (48 in total) is skipped. The factory
            // receives iBits / 8, that is 1, 2 or 3 bytes per pixel.
            if (!sType.equals("mono")) {
                iBits *= 3;
            }
            if (iBits != 8 && iBits != 16 && iBits != 24) {
                continue;
            }
            // Orientation matrix built from the two frame axes and orientX.crs(orientY).
            Matrix4x4f o = new Matrix4x4f();
            o.r1(orientX);
            o.r2(orientY);
            o.r3(orientX.crs(orientY));
            // Relies on a current series, which parseSeries creates before calling parseObjects.
            m_pCurrentImage = m_pCurrentSeries.ImageFactory(iNum, strObjUID, strObjFileName,
                    iWidth, iHeight, fRescaleIntercept, fRescaleSlope,
                    new Vector3f(fSpacingX, fSpacingY, 1), iBits / 8, iFrameRef,
                    position, o,
                    fWindow, fLevel, bNoMetrics, patientOrient, strCLUID, strAttType);

            // Each child of the frame adds one entry to the image; it is null when none of the
            // child's own children has a string attribute.
            NodeList imas = frame.getChildNodes();
            for (int cIma = 0; cIma < imas.getLength(); cIma++) {
                m_pCurrentImage.addIma(getAnnotations(imas.item(cIma)));
            }
        }
    }

    /**
     * The result is created lazily, so it stays null when no child carries a non-null "string"
     * attribute.
     */
    private ERImaLib getAnnotations(Node ima) {
        ERImaLib ret = null;
        NodeList anns = ima.getChildNodes();
        for (int i = 0; i < anns.getLength(); i++) {
            Node ann = anns.item(i);
            String s = ((Element) ann).getAttribute("string");
            if (s != null) {
                if (ret == null) {
                    ret = new ERImaLib();
                }
                ret.annotations.add(s);
            }
        }
        return ret;
    }

    /**
     * Each child's "string" attribute is URL-query-decoded once, and a second time when the
     * decoded text starts with "houns".
     */
    private ERPSgLib parseAnnotations(String name, NodeList anns) {
        ERPSgLib ret = new ERPSgLib();
        ret.name = name;
        for (int cObject = 0; cObject < anns.getLength(); cObject++) {
            Node object = anns.item(cObject);
            String s = ((Element) object).getAttribute("string");
            String ann = URL.decodeQueryString(s);
            // "houns" annotations arrive encoded twice
            if (ann.startsWith("houns")) {
                ann = URL.decodeQueryString(ann);
            }
            ret.annotations.add(ann);
        }
        return ret;
    }
    /**
     * Queue of (image id, annotation set) pairs; it is null until the first psg object and is
     * cleared by FinalizeCurrentStudy.
     */
    private List<SimpleEntry<String, ERPSgLib>> m_pCurrentPSgs;

    /**
     * Every child element yields one queue entry, targeted by its "id" attribute and named after
     * the psg object's UID. Duplicate ids produce separate entries, and each is attached in turn.
     */
    private void parsePSg(String name, NodeList frames) {
        if (m_pCurrentPSgs == null) {
            m_pCurrentPSgs = new ArrayList<SimpleEntry<String, ERPSgLib>>();

        }
        for (int cObject = 0; cObject < frames.getLength(); cObject++) {
            Node object = frames.item(cObject);
            String id = ((Element) object).getAttribute("id");
            m_pCurrentPSgs.add(new SimpleEntry<String, ERPSgLib>(id, parseAnnotations(name, object.getChildNodes())));
        }
    }

    /**
     * Dispatches on objectType: "psg" objects queue annotations, "image" objects load the shared
     * attributes and then parse their frames, and any other type is ignored. The pending image is
     * committed before each object.
     */
    private void parseObjects(NodeList objects) {
        for (int cObject = 0; cObject < objects.getLength(); cObject++) {
            AddOrDiscardCurrentImage();
            Node object = objects.item(cObject);
            if (((Element) object).getAttribute("objectType").equals("psg")) {
                NodeList frames = object.getChildNodes();
                parsePSg(((Element) object).getAttribute("objectUID"), frames);
            } else if (((Element) object).getAttribute("objectType").equals("image")) {
// Just Get Frame Description
                strObjUID = ((Element) object).getAttribute("objectUID");
                strObjFileName = ((Element) object).getAttribute("fileName");

                strCLUID = ((Element) object).getAttribute("SOPClassUID");

                strAttType = ((Element) object).getAttribute("DOCTYPE");
                // Width and height are both required. If either fails, the width is marked -1 and
                // the object's frames are not parsed.
                try {
                    iWidth = Integer.parseInt(((Element) object).getAttribute("imageWidth"));

                    iHeight = Integer.parseInt(((Element) object).getAttribute("imageHeight"));

                } catch (NumberFormatException nx) {
                    iWidth = -1;
                    continue;
                }
                // Optional attributes fall back to defaults: slope 1, intercept 1, X spacing 1, Y
                // spacing equal to X, window 256, level 128.
                try {
                    fRescaleSlope = Float.parseFloat(((Element) object).getAttribute("rescaleSlope"));

                } catch (NumberFormatException nx) {
                    fRescaleSlope = 1.f;
                }
                try {
                    fRescaleIntercept = Float.parseFloat(((Element) object).getAttribute("rescaleIntercept"));

                } catch (NumberFormatException nx) {
                    fRescaleIntercept = 1.f;
                }
                try {
                    fSpacingX = Float.parseFloat(((Element) object).getAttribute("spacingX"));

                } catch (NumberFormatException nx) {
                    fSpacingX = 1.f;
                }
                try {
                    fSpacingY = Float.parseFloat(((Element) object).getAttribute("spacingY"));
                } catch (NumberFormatException nx) {
                    fSpacingY = fSpacingX;
                }
                try {
                    fWindow = Float.parseFloat(((Element) object).getAttribute("windowWidth"));

                } catch (NumberFormatException nx) {
                    fWindow = 256.f;
                }
                try {
                    fLevel = Float.parseFloat(((Element) object).getAttribute("windowCenter"));

                } catch (NumberFormatException nx) {
                    fLevel = 128.f;
                }
                //--------------------------------------
                // Now get image description [FRAME]
                NodeList frames = object.getChildNodes();
                parseFrames(frames);

            }
        }
    }

    /**
     * Commits the previous series before each series element. The series number becomes -1 when it
     * is not an integer. A series with an empty UID is skipped together with its children, and the
     * current series stays null.
     */
    private void parseSeries(NodeList series) {
        for (int cSeries = 0; cSeries < series.getLength(); cSeries++) {
            AddOrDiscardCurrentSeries();
            Node serie = series.item(cSeries);
            String strSeriesUID = ((Element) serie).getAttribute("serieUID");
            String strSeriesNumber = ((Element) serie).getAttribute("serieNumber");
            int seriesNumber = -1;
            try {
                seriesNumber = Integer.parseInt(strSeriesNumber);
            } catch (Throwable ignore) {

            }
            String strSeriesDescription = ((Element) serie).getAttribute("serieDesc");


            String strSeriesModality = ((Element) serie).getAttribute("serieModality");

            if (strSeriesUID.length() > 0) {

                // The series description is URL-query-decoded; the UID and modality are passed as
                // read.
                m_pCurrentSeries = m_pCurrentStudy.SeriesFactory(seriesNumber, strSeriesUID,
                        URL.decodeQueryString(strSeriesDescription), strSeriesModality);
                NodeList objects = serie.getChildNodes();
                parseObjects(objects);
            }
        }
    }

    /**
     * Only elements with a non-empty studyUID are used. Later study elements overwrite the
     * parameters set by earlier ones on the same study object.
     */
    private void parseStudies(NodeList studies) {
        for (int cStudy = 0; cStudy < studies.getLength(); cStudy++) {
            Node study = studies.item(cStudy);
            // Strips whitespace-only text nodes, so every child visited below is an element; the
            // casts to Element depend on this.
            XMLParser.removeWhitespace(study);
            String strStudyUID = ((Element) study).getAttribute("studyUID");
            String strPatientName = ((Element) study).getAttribute("patientName");

            String strStudyDateTime = ((Element) study).getAttribute("studyDate");

            String strPatientDOB = ((Element) study).getAttribute("patientDOB");
            String strPatientAge = ((Element) study).getAttribute("patientAge");
            String strPatientSex = ((Element) study).getAttribute("patientSex");
            String strStudyDscr = ((Element) study).getAttribute("studyDesc");
            String strStudyAccn = ((Element) study).getAttribute("studyAccn");
            String strLocal = ((Element) study).getAttribute("isLocal");

            String strWSPort = ((Element) study).getAttribute("wsPort");
            String strWSSPort = ((Element) study).getAttribute("wssPort");
            String strSSPort = ((Element) study).getAttribute("ssPort");
            String strSSSPort = ((Element) study).getAttribute("sssPort");
            String strSSURL = ((Element) study).getAttribute("ssURL");
            String strSSSURL = ((Element) study).getAttribute("sssURL");

            // Only the exact text "true" marks the study as local.
            boolean bLocal = strLocal.equals("true");

            if (strStudyUID.length() > 0) {
                String strServer = "";
                // The server string is always empty here. Patient and study text fields are
                // URL-query-decoded, while the port and URL fields are stored as read.
                m_pCurrentStudy.SetStudyParams(strStudyUID, strServer,
                        URL.decodeQueryString(strPatientName), URL.decodeQueryString(strStudyDateTime), bLocal, URL.decodeQueryString(strPatientDOB),
                        URL.decodeQueryString(strPatientAge), URL.decodeQueryString(strPatientSex),
                        URL.decodeQueryString(strStudyAccn), URL.decodeQueryString(strStudyDscr));

                m_pCurrentStudy.m_strWSPort = strWSPort;
                m_pCurrentStudy.m_strWSSPort = strWSSPort;

                m_pCurrentStudy.m_strStreamServerPort = strSSPort;
                m_pCurrentStudy.m_strStreamServerSecurePort = strSSSPort;
                m_pCurrentStudy.m_strStreamServerURL = strSSURL;
                m_pCurrentStudy.m_strStreamServerSecureURL = strSSSURL;

                NodeList series = study.getChildNodes();
                parseSeries(series);
            }
        }
    }

    /**
     * Returns true only when at least one series with images was added. An empty result shows a
     * message to the user first. A DOMException from malformed XML returns false without any
     * message.
     */
    public boolean parse(String xml) {
        boolean ret = false;
        try {
            // Parse the XML file into a DOM.
            Document messageDom = XMLParser.parse(xml);

            NodeList studies = messageDom.getElementsByTagName("study");

            parseStudies(studies);
            FinalizeCurrentStudy();

            if (m_pCurrentStudy.NumSeries() == 0) {
                EPVWebViewer.AddMessage(ERStringResource.study_has_no_images());
            }
            return m_pCurrentStudy.NumSeries() > 0;

        } catch (DOMException e) {
        }
        return ret;
    }
}
