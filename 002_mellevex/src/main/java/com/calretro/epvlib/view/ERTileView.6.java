package com.calretro.epvlib.view;

import com.calretro.epvlib.annotation.AnnotationArea;
import com.calretro.epvlib.annotation.AnnotationArrow;
import com.calretro.epvlib.annotation.AnnotationBase;
import com.calretro.epvlib.annotation.AnnotationCoban;
import com.calretro.epvlib.annotation.AnnotationEllipseArea;
import com.calretro.epvlib.annotation.AnnotationEllipseLight;
import com.calretro.epvlib.annotation.AnnotationParser;
import com.calretro.epvlib.annotation.AnnotationRuler;
import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERImaLib;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERPSgLib;
import com.calretro.epvlib.erbase.ERSeries;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERStudy;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERTileView extends ERWidget {

    ERDoc m_pDoc;
    ERImage m_pImage;

    ThumbnailTile[] thumbtiles;

    boolean show_annotations = ERSettings.SHOW_ANNOTATIONS;

    // If true this tile is being rendered near the cursor
    // some rendering parameters are different as we don't
    // render the headers and the footers. Also this tile
    // is not visible in the GUI
    boolean bCursorRender = false;

    // The index of the Series we present.
    protected int nIdx = -1;

    // Main Viewport Camera
    ERCamera m_pERViewport;

    // Parent view
    ERMobileView parent;

    // Orientation transforms
    Matrix4x4f m_OrientationTransform, m_InvOrientationTransform;

    // The row offset of our Selector View.
    float m_fStartRow;

    // The metrics of our header areas.
    public int seriesHeaderHeight = 55, studyHeaderHeight = 55;

    // The visible columns/rows in the selector view
    int m_nSelectorRows, m_nSelectorCols;

    enum EPIPPosition {
        PIP_BOTTOMLEFT,
        PIP_NONE,
        PIP_BOTTOMRIGHT
    }

    EPIPPosition m_PIPPos = EPIPPosition.PIP_BOTTOMLEFT;

    public ERViewApp myApp;

    private Vector3f pointClick;

    private void linkStep(ERImage img) {
        int index = 0;
        // 9999 is a sentinel for "no candidate found". It is tested for exact equality below, so
        // it must stay the same literal in both places.
        float min = 9999;
        for (int i = 0; i < m_pImage.GetParentSeries().NumImages(); i++)
            if (m_pImage.GetParentSeries().GetImage(i).GetFrameRef() == img.GetFrameRef()) {
                // Only slices whose plane is within about 41 degrees of the linked image (|cos| >
                // 0.75) count as the same orientation. The closest such slice by position distance
                // wins.
                if (JMathUtils.JAbs(img.GetUntransformedNormal().dot(m_pImage.GetParentSeries().GetImage(i).GetUntransformedNormal())) > 0.75f) {
                    float diff = (img.GetPosition().sub(m_pImage.GetParentSeries().GetImage(i).GetPosition())).len();
                    if (diff < min) {
                        min = diff;
                        index = i;
                    }
                }
            }
        // If no slice in our series shares the frame of reference and orientation, the current
        // image is kept unchanged.
        if (min != 9999) {
            m_pImage = m_pImage.GetParentSeries().GetImage(index);
            ImageViewPriorities();
        }
    }

    private void linkWL(ERCamera cam) {
        float fLevel = cam.GetWLLevel();
        float fWindow = cam.GetWLWindow();

        m_pERViewport.SetWindowLevel(fWindow, fLevel, false);
    }

    private void linkPanZoom(ERCamera cam) {
        // Only the target ("want") position and size are set, so the camera presumably moves
        // toward them rather than jumping.
        m_pERViewport.m_vWantPosition = cam.GetPosition();
        m_pERViewport.m_fWantSize = cam.GetSize();
    }

    private void linkRotation(ERCamera cam) {
        m_pERViewport.m_fRotateAngle = cam.m_fRotateAngle;
        m_pERViewport.m_fWantRotateAngle = cam.m_fWantRotateAngle;
    }

    /**
     * Syncs this tile with another tile's state. The type selects what is copied: 0 = slice step,
     * 2 = pan/zoom, 3 = rotation, 4/5 = flip X/Y, 6 = reset view. Any other value does nothing.
     */
    public void preformLink(ERTileView tile, int type) {

        ERImage img = tile.m_pImage;

        // Linking is only meaningful between images in the same frame of reference and with
        // roughly parallel planes. Otherwise the tile is left alone.
        if (m_pImage.GetFrameRef() != img.GetFrameRef())
            return;

        if (JMathUtils.JAbs(img.GetUntransformedNormal().dot(m_pImage.GetUntransformedNormal())) < 0.75f) return;

        if (type == 0) {
            linkStep(tile.m_pImage);
        } else if (type == 2) {
            linkPanZoom(tile.getViewport());
        } else if (type == 3) {
            linkRotation(tile.getViewport());
        } else if (type == 4)
            FlipX(true);
        else if (type == 5)
            FlipY(true);
        else if (type == 6)
            ResetImageView(true, true);

    }

    void teszt() {
        teszt("teszt");
    }

    /**
     * Draws the given text centred in this tile with a fixed identity-oriented camera, and resets
     * the post-projection translate and scale first.
     */
    void teszt(String in) {
        renderer.setView(m_nPosX, m_nPosY, m_nWidth, m_nHeight);
        Matrix4x4f mOrient = new Matrix4x4f();

        mOrient.r1(1.0f, 0.0f, 0.0f);
        mOrient.r2(0.0f, 1.0f, 0.0f);
        mOrient.r3(0.0f, 0.0f, 1.0f);

        Vector3f pos = new Vector3f(0.0f, 0.0f, -100.0f);


        // The aspect argument is height/width. A zero width would make it non-finite.
        ERCamera vph = new ERCamera(0, 0, m_nWidth, m_nHeight, pos, mOrient,
                false, m_nHeight / (float) m_nWidth, 512.0f);
        renderer.PostProj().SetLinTranslate(0.0f, 0.0f, 0.0f);
        renderer.PostProj().SetLinScaler(1.0f, 1.0f, 1.0f);
        renderer.RenderText(in, Anchor.MC, 0.08f, -2.0f, new Vector3f(0.0f, 0.0f, 0.0f), vph, m_OrientationTransform, new Vector3f(1.0f, 1.0f, 1.0f), 1.0f);
    }

    boolean m_bGoTo = false;
    String studyPOS = null;
    String seriesID = null;
    String imageID = null;
    int imgIdx = -1;

    /**
     * Each GoTo variant only records the target and raises m_bGoTo. The jump itself happens later
     * in GoToLocal, which clears the flag.
     */
    public void GoTo(String keyImage) {
        parent.myApp.ChannelControl(1234, 0, "setting keyimage GoTo");
        studyPOS = null;
        seriesID = null;
        imageID = null;
        doc_modified = true;
        // A null key image clears any previous target but leaves m_bGoTo as it was.
        if (keyImage != null) {
            m_bGoTo = true;
            imageID = keyImage;
        }
    }

    public void GoTo(String _seriesID, String _imgIdx) {
        parent.myApp.ChannelControl(1234, 0, "setting image index GoTo");
        studyPOS = null;
        seriesID = null;
        imageID = null;
        if (_seriesID != null) {
            m_bGoTo = true;
            seriesID = _seriesID;
            try {
                // If the index is missing or not a number, the image index falls back to -1.
                // GoToLocal then treats this as "no index" and does not use the index branch.
                imgIdx = Integer.parseInt(_imgIdx);
            } catch (Exception e) {
                imgIdx = -1;
            }
        }
    }

    public void GoTo(String _studyPOS, String _seriesID, String _imageID) {
        parent.myApp.ChannelControl(1234, 0, "setting regular GoTo");
        studyPOS = null;
        seriesID = null;
        imageID = null;
        // Priority is study position, then image ID (with its series), then series alone. Exactly
        // one target kind is kept.
        if (_studyPOS != null) {
            m_bGoTo = true;
            studyPOS = _studyPOS;
        } else if (_imageID != null) {
            m_bGoTo = true;
            imageID = _imageID;
            seriesID = _seriesID;
        } else if (_seriesID != null) {
            m_bGoTo = true;
            seriesID = _seriesID;
        }
    }

    private ERArray<ERImaLib> m_ImaList = null;

    @Deprecated
    public void imaRecieved(String imageID, ERArray<ERImaLib> list) {
        myApp.clientLog("ERTileView:imaRecieved( )");
        m_ImaList = list;
    }

    /**
     * Turns each raw annotation string of every IMA library on the image into an annotation object
     * and adds it to that library. Unknown types are logged and skipped, and a null list is a
     * no-op.
     */
    public void parseImaLibs(ERImage img) {
        ERArray<ERImaLib> imas = img.getImaList();
        if (imas == null)
            return;
        for (int i = 0; i < imas.size(); i++) {
            ERImaLib lib = imas.get(i);
            for (int j = 0; j < lib.annotations.size(); j++) {
                AnnotationBase ab = AnnotationParser.parseAnnotation(m_Host, this, lib.annotations.get(j));
                if (ab == null)
                    myApp.clientLog("Unknown annotation type in PSg: " + lib.annotations.get(j));
                else {
                    // Parsed annotations are already finished, so they must not be treated as
                    // still being drawn.
                    ab.creation = false;
                    ab.SetRenderer(renderer);
                    ab.SetImage(img);
                    lib.add(ab);
                }
            }
        }
    }

    public void parsePSgLibs(ERImage img) {
        ERArray<ERPSgLib> imas = img.getPsgList();
        if (imas == null)
            return;
        for (int i = 0; i < imas.size(); i++) {
            ERPSgLib lib = imas.get(i);
            for (int j = 0; j < lib.annotations.size(); j++) {
                AnnotationBase ab = AnnotationParser.parseAnnotation(m_Host, this, lib.annotations.get(j));
                if (ab == null)
                    myApp.clientLog("Unknown annotation type in PSg: " + lib.annotations.get(j));
                else {
                    ab.creation = false;
                    ab.SetRenderer(renderer);
                    ab.SetImage(img);
                    lib.add(ab);
                }
            }
        }
    }


    @Deprecated
    public void parseImaList(ERArray<ERImaLib> imaList) {
        // This runs at most once per image, since m_bImaParsed guards it. An empty list still
        // marks the image as parsed.
        if (imaList == null || m_pImage.m_bImaParsed) {
            return;
        }
        myApp.clientLog("parseImaList() size:" + imaList.size());
        if (imaList.size() == 0) {
            m_pImage.m_bImaParsed = true;
            return;
        }
        // Only the first IMA library in the list is read, and its annotations go straight onto the
        // current image.
        ERImaLib ima1 = imaList.get(0);
        for (int i = 0; i < ima1.annotations.size(); i++) {
            AnnotationBase ab = AnnotationParser.parseAnnotation(m_Host, this, ima1.annotations.get(i));
            if (ab == null)
                myApp.clientLog("Unknown annotation type: " + ima1.annotations.get(i));
            else {
                ab.creation = false;
                ab.SetRenderer(renderer);
                m_pImage.addAnnotation(ab);
            }
        }
        m_pImage.m_bImaParsed = true;
    }

    void parseImaList() {
        parseImaList(m_ImaList);
    }

    /**
     * Applies the target recorded by GoTo. The branches are checked in order: study row offset,
     * series UID plus image index, key image, image ordinal in a series, then series alone.
     */
    void GoToLocal() {
        parent.myApp.ChannelControl(1234, 0, "GoToLocal " + parent.child);
        m_bGoTo = false;
        if (studyPOS != null) {
            parent.myApp.ChannelControl(1234, 0, "studyPos!=null");
            // studyPOS is a row offset for the selector view and must parse as a float.
            m_fStartRow = Float.parseFloat(studyPOS);
            parent.myApp.clientLog("GoToLocalStudy");
        } else if (imgIdx != -1 && seriesID != null) {
            // going by series UID and image index
            for (int i = 0; i < m_pDoc.NumStudies(); i++) {
                ERStudy study = m_pDoc.GetStudy(i);
                for (int j = 0; j < study.NumSeries(); j++) {
                    ERSeries series = study.GetSeries(j);
                    if (series.GetSeriesUID().equals(seriesID)) {
                        // The series UID must match exactly. GetImage is called with the parsed
                        // index unchecked.
                        SelectSeries(series.GetImage(imgIdx));
                        m_PIPPos = EPIPPosition.PIP_NONE;
                        return;
                    }
                }
            }
        } else if (imageID != null && seriesID == null) {

            parent.myApp.ChannelControl(1234, 0, "keyImageViewing");
            show_annotations = true;
            // going by key image: "<objectUID>_<occurrence>"

            String myID = imageID.substring(0, imageID.indexOf("_"));
            // Key-image IDs are "<objectUID>_<occurrence>" with a 1-based occurrence, so "X_2"
            // selects the second image whose object UID is X, walking studies, series and images
            // in document order. A missing "_" makes indexOf return -1, so substring(0, -1)
            // throws, and a non-numeric suffix throws NumberFormatException.
            int num = Integer.parseInt(imageID.substring(imageID.indexOf("_") + 1));

            for (int i = 0; i < m_pDoc.NumStudies(); i++) {
                ERStudy study = m_pDoc.GetStudy(i);
                for (int j = 0; j < study.NumSeries(); j++) {
                    ERSeries series = study.GetSeries(j);
                    for (int k = 0; k < series.NumImages(); k++) {
                        if (series.GetImage(k).GetObjectUID().equals(
                                myID)) {
                            // Each match counts down the occurrence. Only the match that brings it
                            // to 1 is selected, and then the picture-in-picture overlay is hidden.
                            if (num == 1) {

                                parent.myApp.ChannelControl(1234, 0, "Found Image!");
                                SelectSeries(
                                        series.GetImage(k));
                                m_PIPPos = EPIPPosition.PIP_NONE;
                                return;
                            } else
                                num--;
                        }
                    }
                }
            }
            // This is reached only when no image matched the requested occurrence, and the current
            // selection stays as it was.
            myApp.ChannelControl(1234, 0, "ERROR couldn't find keyImage! " + imageID);
        } else if (imageID != null) {
            // normal case, going by ImageID
            parent.myApp.clientLog("imagedid not null");
            ERImage pImg = null;
            ERSeries ser = null;
            for (int i = 0; i < m_pDoc.NumStudies(); i++) {
                ERStudy sty = m_pDoc.GetStudy(i);
                for (int j = 0; j < sty.NumSeries(); j++) {
                    parent.myApp.clientLog("compare:\n"
                            + sty.GetSeries(j).GetSeriesUID() + "\n"
                            + seriesID + "\n"
                            + (sty.GetSeries(j).GetSeriesUID() == seriesID) + "|"
                            + (sty.GetSeries(j).GetSeriesUID().equals(seriesID)));
                    if (sty.GetSeries(j).GetSeriesUID().equals(seriesID)) {
                        parent.myApp.clientLog("a match");
                        ser = sty.GetSeries(j);
                        parent.myApp.clientLog("ser not null?" + ser);
                        break;
                    }
                }
                if (ser != null) {
                    break;
                }

            }
            parent.myApp.clientLog("ser not null?" + ser);

            // An unknown series UID leaves the view unchanged.
            if (ser == null) {
                return;
            }
            parent.myApp.clientLog("String is: |" + imageID + "| length:" + imageID.length());
            // In this branch imageID is the image's index within the matched series, not an object
            // UID. A non-numeric value throws here.
            parent.myApp.clientLog("int is: " + Integer.parseInt(imageID));

            pImg = ser.GetImage(Integer.parseInt(imageID));

            parent.myApp.clientLog("img is: " + pImg);

            SelectSeries(pImg);
            parent.myApp.clientLog("GoToLocalSeries");
        } else if (seriesID != null) {

            // here we go to Series thumbnail selector
            ERSeries ser = null;
            for (int i = 0; i < m_pDoc.NumStudies(); i++) {
                ERStudy sty = m_pDoc.GetStudy(i);
                for (int j = 0; j < sty.NumSeries(); j++) {
                    if (seriesID.equals(sty.GetSeries(j).GetSeriesUID())) {
                        ser = sty.GetSeries(j);
                        break;
                    }
                }
                if (ser != null)
                    break;
            }

            if (ser == null)
                return;

            SelectSeries(ser.GetImage(0));
            parent.myApp.clientLog("GoToLocalThumbnail");

        }
    }

    public int GetStudyCount() {
        return m_pDoc.NumStudies();
    }

    public int GetSeriesCount() {
        int count = 0;
        for (int i = 0; i < m_pDoc.NumStudies(); i++) {
            ERStudy sty = m_pDoc.GetStudy(i);
            count += sty.NumSeries();
        }
        return count;
    }

    private boolean doc_modified = true;

    public boolean creation = false;
    private AnnotationBase creator = null;
    public AnnotationBase annotation = null;

    ERWidget m_wSeriesHeader;
    ERThumbnail m_wThumbnail;

    public void positionAnnotation(AnnotationBase a) {
        if (a != null) {
            // Annotations live in the image area below the series header, so their area is shifted
            // down by the header height and shrunk by the same amount.
            a.Resize(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight);
            a.setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
            a.UpdateGeometry();
        }
    }

    public void positionAnnotation() {
        positionAnnotation(annotation);
    }

    public AnnotationBase Creator() {
        return creator;
    }

    public void annotationDeselect(){
        if (annotation == null) return;
        annotation.select(false, this);
        annotation = null;
        m_Host.myApp.AppControl(7, 0, "");
    }

    @Deprecated
    public int getAnnotationCount() {
        if (m_pImage != null)
            return m_pImage.getAnnotations().size();
        return 0;
    }

    /**
     * Finishes creating an annotation: ends creation mode, stores the annotation on the image and
     * sends it to the channel keyed as "studyUID|seriesUID|ordinal". The new annotation then
     * becomes the selected one.
     */
    public void saveAnnotation(AnnotationBase a) {
        ((ERSeriesHeader)m_wSeriesHeader).forceCloseAnnotationMenu();
        // making annotations visible
        if(!show_annotations)
            m_pImage.selectedAnnIndex = -1;
        show_annotations = true;
        ((ERSeriesHeader)m_wSeriesHeader).showAnnotations(show_annotations);
        creation = false;
        creator = null;
        m_pImage.addAnnotationRELOADED(a);
        myApp.AppControl(7, 0, "");
        myApp.ChannelControl(21, 0,
                new Object[]{m_pImage.GetParentSeries()
                        .GetParentStudy().GetStudyUID()
                        + "|"
                        + m_pImage.GetParentSeries()
                        .GetSeriesUID()
                        + "|"
                        + m_pImage.nOrdinal, a});

        // select currently saved annotation
        m_Host.myApp.AppControl(12, 0, "");
        annotation = a;
        a.select(true, this);
    }


    public ERImage getImage(){
        return m_pImage;
    }

    /**
     * Switches the annotation tool. Any unfinished creation is dropped and any edited annotation
     * is deselected first. Mode 0 just stops creating, 1 to 6 start the arrow, area, ellipse area,
     * ellipse light, ruler and angle tools, and other values only perform the cleanup.
     */
    public void annotationMode(int a) {
        myApp.clientLog("checking for creation in progress... "+(creation || annotation != null));
        if (creation){
            myApp.clientLog("an annotation is not finished yet, deleting");
            creator = null;
            creation = false;
        }
        if (annotation != null) {
            myApp.clientLog("an annotation is edited, closing");
            annotationDeselect();
        }
        if (a != 0)
            myApp.AppControl(12, 0, "");
        if (a == 1) {
            creation = true;
            creator = new AnnotationArrow(m_Host, this);
            creator.SetRenderer(renderer);
            creator.Resize(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight);
            creator.setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
        } else if (a == 2) {
            creation = true;
            creator = new AnnotationArea(m_Host, this);
            creator.SetRenderer(renderer);
            creator.Resize(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight);
            creator.setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
            // Area units depend on whether the image has pixel spacing, giving pixels when there
            // are no metrics and square millimetres otherwise.
            creator.setSufix(m_pImage.m_bNoMetrics ? " px" : " mm2");
        }  else if (a == 3) {
            creation = true;
            creator = new AnnotationEllipseArea(m_Host, this);
            creator.SetRenderer(renderer);
            creator.Resize(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight);
            creator.setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
            creator.setSufix(m_pImage.m_bNoMetrics ? " px" : " mm2");
        } else if (a == 4) {
            creation = true;
            creator = new AnnotationEllipseLight(m_Host, this);
            creator.SetRenderer(renderer);
            // Only this tool is given the image at creation time.
            creator.SetImage(m_pImage);
            creator.Resize(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight);
            creator.setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
        }  else if (a == 5) {
            creation = true;
            creator = new AnnotationRuler(m_Host, this);
            creator.SetRenderer(renderer);
            creator.Resize(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight);
            creator.setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
            creator.setSufix(m_pImage.m_bNoMetrics ? " px" : " mm");
        } else if (a == 6) {
            creation = true;
            creator = new AnnotationCoban(m_Host, this);
            creator.SetRenderer(renderer);
            creator.Resize(m_nPosX, m_nPosY + seriesHeaderHeight, m_nWidth, m_nHeight - seriesHeaderHeight);
            creator.setCameraAndOrientation(m_pERViewport, m_OrientationTransform, m_InvOrientationTransform);
            creator.setSufix(" deg");
        } else if(a == 0){
            creator = null;
            creation = false;
        }
    }

    void SetCursorRender(boolean cursor) {
        if (cursor) {
            // Cursor renders draw no study header, so its height drops to 0. Turning cursor
            // rendering off resets it to the series header height.
            studyHeaderHeight = 0;
            bCursorRender = true;
        } else {
            studyHeaderHeight = seriesHeaderHeight;
            bCursorRender = false;
        }
    }

    /**
     * Builds a hidden one-by-one tile showing the chosen thumbnail, placed at the last click point
     * and following the cursor. It runs only when this is the sidebar tile or the sidebar is open.
     * pointClick must already be set.
     */
    void InitializeCursorThumbnailRender(int nSelection) {
        if (m_Host.getSidebarTile() != this && !m_Host.b_sidebarOpen) return;

        // Create a (not visible) tilview to present the data
        ERWidget parent = new ERTileView(m_Host, myApp, false, true);
        ((ERTileView)parent).bCursorRender = true;
        nIdx = nSelection;

        ((ERTileView)parent).m_nSelectorCols = 1;
        ((ERTileView)parent).m_nSelectorRows = 1;
        ((ERTileView)parent).m_pImage = thumbtiles[nSelection].thumbnail.GetImage();

        m_wThumbnail = new ERThumbnail(m_Host, parent,
                true, thumbtiles[nSelection].thumbnail.bVisible, thumbtiles[nSelection].thumbnail.GetImage(), false);
        m_wThumbnail.SetRenderer(renderer);
        m_wThumbnail.m_Parent.SetRenderer(renderer);

        ERThumbnail thumb = thumbtiles[nSelection].thumbnail;
        // The floating thumbnail is square, with its side set from the source thumbnail's width.
        m_wThumbnail.m_Parent.Resize(pointClick.iX(), pointClick.iY(), thumb.Width(), thumb.Width());
        m_wThumbnail.Resize(m_wThumbnail.m_nPosX, m_wThumbnail.m_nPosY, thumb.Width(), thumb.Width());



        // The helper tile is added to the host's children so it is laid out and drawn with the
        // rest.
        m_Host.children.add(m_wThumbnail.m_Parent);

        m_Host.SetCursorRender(parent);

        ((ERTileView)m_Host.m_wCursorRender).nIdx = nSelection;
        ((ERTileView)m_Host.m_wCursorRender).SeriesSelectorView();
    }

    void UpdateCursorRenderPosition(int x, int y) {
        ((ERTileView)m_wThumbnail.m_Parent).bCursorRender = true;
        // Moves the floating thumbnail but keeps its size.
        m_wThumbnail.m_Parent.Resize(x, y, m_wThumbnail.m_Parent.Width(), m_wThumbnail.m_Parent.Height());
    }

}
