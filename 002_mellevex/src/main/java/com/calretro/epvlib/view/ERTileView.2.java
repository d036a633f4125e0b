package com.calretro.epvlib.view;
import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERRunnable;
import com.calretro.epvlib.erbase.ERSeries;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERStudy;
import com.calretro.epvlib.erbase.ERTimeStamp;
import com.calretro.epvlib.erbase.ERTimer;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

/**
 * Thumbnail and series view for a document's studies. Four layouts, one per orientation index 0 to
 * 3, place the series thumbnails in normalized coordinates from -1 to 1.
 */
public class ERTileView extends ERWidget {

    boolean show_annotations = ERSettings.SHOW_ANNOTATIONS;

    public int STUDY = 0, SERIE = 0;

    ERDoc 	        m_pDoc;
    int             m_nDocHash = -1;
    ERImage         m_pImage;
    int             m_pImageStdyIndex;
    int 	        m_nOrientation;
    int 	        m_nNewOrientation;
    LayoutParams    layoutParams[];

    int numThumbTiles = 0;

    ThumbnailTile[] thumbtiles;
    ThumbnailTile[] pipthumbs;

    ERCamera 		m_pERViewport;
    ERCamera        m_pThumbViewport;

    int 		nLastStart = -1, nLastEnd = -1;

    ERMobileView parent;

    public ERViewApp myApp;

    float phase = 0;

    void RenderSeriesSelector(ERImage pCurrentImg, float fStartRow) {
        RenderThumbnailTiles(thumbtiles, numThumbTiles, fStartRow);
    }

    void SelectorViewPriorities(int nStart, int nEnd) {
        if (m_pImage == null) return; // if you access a doc with no image
        // The range is clamped to the current study's series count. Priorities are recomputed only
        // when the clamped range differs from the previous one.
        nStart = JMathUtils.JMax(nStart, 0);
        nEnd = JMathUtils.JMin(nEnd, m_pImage.GetParentSeries().GetParentStudy().NumSeries());
        if (nStart != nLastStart || nEnd != nLastEnd) {
            nLastStart = nStart;
            nLastEnd = nEnd;
            SelectorViewPriorities();
        }
    }

    // returns the row number that cooresponds to the top of a series
    float getFloor( float row ) {
        float ret = 0;
        float l = 0;

        LayoutParams lp;
        // A pending orientation takes precedence, so the layout matches the one being rotated to.
        if (m_nNewOrientation != m_nOrientation)
            lp = LayoutParamsForOrientation(m_nNewOrientation);
        else
            lp = LayoutParamsForOrientation(m_nOrientation);

        // Converts the study header's pixel height into virtual rows. With studyHeaderHeight 55,
        // m_nHeight 550 and nVirtRows 4, a header takes 0.4 rows.
        float headerfraction = (float)studyHeaderHeight/m_nHeight * lp.nVirtRows;

        if( row < headerfraction )
            return 0.0f;

        l += headerfraction;

        // Each study takes one header, then ceil(NumSeries / nVirtCols) rows, and at least one row
        // even with no series. With 4 columns and 9 series that is 3 rows.
        for( int i = 0; i < m_pDoc.NumStudies(); i++ ) {
            int r = 1;
            while( (r*lp.nVirtCols) < m_pDoc.GetStudy(i).NumSeries() )
                r++;
            for( int j = 1; j <= r; j++ ) {

                l += 1;

                // Returns the start of the row holding the given row, so scrolling can snap to a
                // whole thumbnail row. A row that falls in a header between studies gives the row
                // before that header.
                if( row < l )
                    return l - 1;

            }
            l += headerfraction;
        }

        return ret;
    }

    LayoutParams LayoutParamsForOrientation(int nOrientation) {
        return layoutParams[nOrientation];
    }

    public int getVirtCols() {
        LayoutParams lp;
        if (m_nNewOrientation != m_nOrientation)
            lp = LayoutParamsForOrientation(m_nNewOrientation);
        else
            lp = LayoutParamsForOrientation(m_nOrientation);
        return lp.nVirtCols;
    }

    public int getVirtRows() {
        LayoutParams lp;
        if (m_nNewOrientation != m_nOrientation)
            lp = LayoutParamsForOrientation(m_nNewOrientation);
        else
            lp = LayoutParamsForOrientation(m_nOrientation);
        return lp.nVirtRows;
    }


    public boolean ValidPIP() {
        return m_pImage.GetParentSeries().m_nPIP >= 0;
    }

    enum EPIPPosition{ PIP_BOTTOMLEFT, PIP_NONE, PIP_BOTTOMRIGHT };

    static Vector3f     PIPOrigin = new Vector3f(-0.75f, -0.75f, 0);
    static Vector3f     PIPScaler = new Vector3f(0.25f, 0.25f, 1);

    /**
     * The PIP box is centred at (-0.75, -0.75) with half size 0.25, so it covers x and y from -1
     * to -0.5. The bottom-right box mirrors it to x from 0.5 to 1. Bounds are strict, so a point
     * on an edge gives PIP_NONE.
     */
    EPIPPosition CoordsInPIP(Vector3f coordsProj) {
        Vector3f pipScale = PIPScaler;
        // The origin is copied because the x flip below would otherwise change the shared static
        // vector.
        Vector3f pipTranslate = PIPOrigin.cpy();
        float xmin = -1*pipScale.x + pipTranslate.x;
        float xmax = +1*pipScale.x + pipTranslate.x;
        float ymin = -1*pipScale.y + pipTranslate.y;
        float ymax = +1*pipScale.y + pipTranslate.y;
        if (coordsProj.x > xmin && coordsProj.x < xmax && coordsProj.y > ymin && coordsProj.y < ymax)
            return EPIPPosition.PIP_BOTTOMLEFT;
        pipTranslate.x *= -1;
        xmin = -1*pipScale.x + pipTranslate.x;
        xmax = +1*pipScale.x + pipTranslate.x;
        if (coordsProj.x > xmin && coordsProj.x < xmax && coordsProj.y > ymin && coordsProj.y < ymax)
            return EPIPPosition.PIP_BOTTOMRIGHT;
        return EPIPPosition.PIP_NONE;
    }

    public boolean ValidViewport() {
        return m_pERViewport != null;
    }

    public void Initialize() {
        m_pERViewport = null;
        m_pThumbViewport = null;
        m_pDoc = null;

        m_fOrientationAngle = 0.0f;
        m_OrientationTransform = Matrix4x4f.createRotationMatrix(0, 0, m_fOrientationAngle);
        m_InvOrientationTransform = m_OrientationTransform.inverse(true);

        m_fStartRow = 0;

        m_fSliceToSelectorTransition = 1;
        m_fSliceToSelectorSpeed = 0;

        m_fSliceToSliceTransition = 0;
        m_fSliceToSliceSpeed = 0;

        m_DisplayMode = ERMobileView.EDisplayMode.DMEmpty;

        m_GlobalTimeStamp.Update();
        m_fTimeSinceLastUpdate = 0;

        // One LayoutParams per orientation index 0 to 3. The values are filled by
        // UpdateLayoutParams.
        this.layoutParams = new LayoutParams[4];
        for (int i = 0; i < 4; i++)
            this.layoutParams[i] = new LayoutParams();
    }

    public static String dbg = null;
    public static ERTimer dbg_timer = null;
    public static int dbg_timeout = 3000;

    public ERTileView(ERMobileView p, ERViewApp app, boolean active, boolean visible) {
        super(p, p, active, visible);
        setup();
        this.parent = p;
        this.myApp = app;
        this.nEventID = -2;
        m_GlobalTimeStamp = app.getERTimeStamp();

        m_AnimTimeStamp = app.getERTimeStamp();
        Initialize();
    }

    /**
     * Returns -1 with no image, and -2 when the image's study is not found in the document.
     */
    public int getStudyIndex() {
        if( m_pImage == null )
            return -1;

        for( int i = 0; i < m_pDoc.NumStudies(); i++ ) {
            if( m_pImage.GetParentSeries().GetParentStudy().GetStudyUID() == m_pDoc.GetStudy(i).GetStudyUID() )
                return i;
        }
        return -2;
    }

    public int seriesHeaderHeight = 55, studyHeaderHeight = 55;

    /**
     * The header strip of seriesHeaderHeight pixels exists only in slice and localizer-select
     * modes. doesContainPoint excludes that strip in those modes. Bounds are inclusive.
     */
    public boolean doesHeaderContainPoint( int x, int y ) {
        if( m_DisplayMode != ERMobileView.EDisplayMode.DMSlice &&
            m_DisplayMode != ERMobileView.EDisplayMode.DMLocalizerSelect  )
            return false;

        if( x < m_nPosX || x > m_nPosX + m_nWidth )
            return false;

        if( y < m_nPosY || y > m_nPosY + seriesHeaderHeight + 0 )
            return false;

        return true;
    }

    public boolean doesContainPoint( int x, int y ) {
        if( m_DisplayMode == ERMobileView.EDisplayMode.DMSlice ||
            m_DisplayMode == ERMobileView.EDisplayMode.DMLocalizerSelect ) {
            if( x < m_nPosX || x > m_nPosX + m_nWidth )
                return false;

            if( y < m_nPosY + seriesHeaderHeight || y > m_nPosY + m_nHeight  )
                return false;
        } else {
            if( x < m_nPosX || x > m_nPosX + m_nWidth )
                return false;

            if( y < m_nPosY || y > m_nPosY + m_nHeight  )
                return false;
        }
        return true;
    }

    public void setStudyIndex( int i, int s ) {
        STUDY = i;
        SERIE = s;
    }

    private boolean doc_modified = true;
    public void InitERData(ERDoc pDoc) {

        // Only a document with studies and status 2 is taken. A document whose fingerprint has not
        // changed keeps the current tiles and clears doc_modified.
        if( pDoc.NumStudies() == 0 )
            return;

        if( pDoc.GetStatus() != 2 )
            return;

        if( pDoc.GetFingerprint() == m_nDocHash ) {
            doc_modified = false;
            return;
        }
        else
            doc_modified = true;

        m_nDocHash = pDoc.GetFingerprint();

        m_pDoc = pDoc;
        ERStudy pStudy = null;
        ERSeries pSeries = null;

        if( m_pDoc != null ) {
            pStudy = m_pDoc.GetStudy(STUDY);
        }

        if( pStudy != null ) {
            pSeries = pStudy.GetSeries(SERIE);
        }

        if( pSeries != null ) {
            m_pImage = pSeries.GetImage(0);
            m_pImageStdyIndex = pStudy.nOrdinal;
        }

        if(m_pImage != null && m_pERViewport!= null) {
            m_pERViewport.ResetToSlice( m_pImage, m_nOrientation, 15,false );
        }

        //make tiles... get num series...
        int numSeries = 0;
        for( int i = 0; i < m_pDoc.NumStudies(); i++ ) {
            numSeries += m_pDoc.GetStudy(i).NumSeries();
        }
        // One tile per series plus one per study, for the study header tiles. Both arrays have
        // this size.
        numThumbTiles = numSeries;
        numThumbTiles += m_pDoc.NumStudies();

        thumbtiles = new ThumbnailTile[numThumbTiles];
        for( int i = 0; i < numThumbTiles; i++ )
            thumbtiles[i] = new ThumbnailTile();

        pipthumbs = new ThumbnailTile[numThumbTiles];
        for( int i = 0; i < numThumbTiles; i++ )
            pipthumbs[i] = new ThumbnailTile();

        // The scrollbar and thumbnail arrangement are refreshed only after the tile arrays are
        // rebuilt for the new count.
        if( scrollbar != null ) {
            scrollbar.ResizeSelf();
        }

        ArrangeAllThumbs();
        SelectorViewPriorities();

        TriggerAnimation();

    }

    void SelectorViewPriorities() {
        // No priorities are needed once the whole document is downloaded. This view's own entry,
        // keyed by hashCode, is dropped before the combined list is resent.
        if (m_pDoc.NumStudies() == 0) return; // if you access a doc with no image
        if( m_pDoc.IsDownloaded() )
            return;

        myApp.clientLog("SelectorViewPriorities()");
        int[] r = m_pDoc.removePriority( parent.child, hashCode() );
        if( r == null ) {
            myApp.clientLog("removed NULL");
        } else {
            myApp.clientLog("removed: " + r[0] + "|" + r[1] + "|" + r[2]);
        }


        // get the priorities array
        Object[] c = m_pDoc.getPrioritiesArray();

        // convert to typed array
        ERArray<int[]> data = new ERArray<int[]>();
        for (int i = 0; i < c.length; i++) {
            data.add((int[]) c[i]);
        }

        // and send it off
        m_pDoc.CombinedViewPriorities(data);
    }

    public  void SelectSeries(ERImage pImg) {
        TriggerAnimation();
        parent.FIRST = false;

        m_pImage = pImg;
        m_pImageStdyIndex = pImg.GetParentSeries().GetParentStudy().nOrdinal;

        if( m_pERViewport != null )
            m_pERViewport.ResetToSlice( m_pImage, m_nOrientation, 15,false );

        // Each image is parsed at most once. The flags are set after parsing so a later selection
        // skips it.
        if(!m_pImage.isImaParsed()) {
            parseImaLibs(m_pImage);
            m_pImage.setImaParsed(true);
        }

        if(!m_pImage.isPSgParsed()) {
            parsePSgLibs(m_pImage);
            m_pImage.setPSgParsed(true);
        }

        if(show_annotations) {
            checkAndSetAnnotationIndex();
        }
        ImageViewPriorities();
        // A negative speed starts the slice/selector transition running. The timestamp is updated
        // so the animation step counts from now.
        m_fSliceToSelectorSpeed = -0.001f;
        m_AnimTimeStamp.Update();
    }

    public void SelectSeries(int nSelection) {

        // Selecting by index stays within the current image's study. The image changes only when a
        // different series is chosen.
        if (m_pImage == null) return;

        if (m_pImage.GetParentSeries().GetParentStudy().GetSeries(nSelection) !=
            m_pImage.GetParentSeries()) {

            m_pImage = m_pImage.GetParentSeries().GetParentStudy().GetSeries(nSelection).GetImage(0);

            if( m_pERViewport != null )
                m_pERViewport.ResetToSlice(m_pImage, m_nOrientation, 15, false);

        }

        if(!m_pImage.isImaParsed()) {
            parseImaLibs(m_pImage);
            m_pImage.setImaParsed(true);
        }

        if(!m_pImage.isPSgParsed()) {
            parsePSgLibs(m_pImage);
            m_pImage.setPSgParsed(true);
        }

        if(show_annotations) {
            checkAndSetAnnotationIndex();
        }
        ImageViewPriorities();
        m_fSliceToSelectorSpeed = -0.001f;
        m_AnimTimeStamp.Update();
    }

    // sets priority based on current image
    void ImageViewPriorities() {
        if (m_pImage == null) return; // if you access a doc with no image

        if( m_pImage.IsDownloaded() )
            return;

        int nImage = m_pImage.nOrdinal;
        int nSeries = m_pImage.GetParentSeries().nOrdinal;

        /* cancel image priorities top priority */
        m_pDoc.removePriority(parent.child, hashCode() );

        /* add new top priority */
        m_pDoc.addPriority(parent.child, hashCode(),
            new int[]{
                m_pImage.GetParentSeries().GetParentStudy().nOrdinal,
                nSeries,
                nImage
            });

        /* fetch doc's new combined priority list */
        Object c[] = m_pDoc.getPrioritiesArray();

        // an empty combined list is logged and not sent
        if( c.length == 0 ) {
            myApp.clientLog("ERROR: Combined Priority List EMPTY!");
        } else {
            /* cast as typed array */
            ERArray<int[]> data = new ERArray<int[]>();
            for (int i = 0; i < c.length; i++) {
                data.add((int[]) c[i]);
            }

            /* and send it off */
            m_pDoc.CombinedViewPriorities(data);
        }
    }

    // this x,y-value is in normalized coordinate space... returns the series in the current viewport that
    // cooresponds to that point
    int GetSeriesAt(Vector3f click) {
        // Hit testing only works when the scroll has settled on a whole row, within 0.01. During
        // scrolling it returns -1.
        if (JMathUtils.JAbs(m_fStartRow - JMathUtils.JFloor(m_fStartRow)) > 0.01f)
            return -1;
        if (m_pImage == null)
            return -1;
        LayoutParams lp = LayoutParamsForOrientation(m_nOrientation);



        int nSelection = -1;
        int nToDisplay = lp.nVirtCols * lp.nVirtRows;
        // 2.0 is the starting distance, so only a thumbnail centre closer than that can be picked.
        float mindist = 2.0f;
        // The first visible series index is the row times the column count. With 4 columns and
        // m_fStartRow 2, it is 8.
        int nStart = (int)JMathUtils.JFloor(m_fStartRow) * lp.nVirtCols;
        int nEnd = JMathUtils.JMin(nStart + nToDisplay, m_pImage.GetParentSeries().GetParentStudy().NumSeries());

        for (int nSeries = nStart; nSeries < nEnd; nSeries++) {
            int i = (nSeries - nStart) / lp.nVirtCols;
            int j = (nSeries - nStart) % lp.nVirtCols;
            Vector3f offset = lp.topleft.add(lp.down.mul(i)).add(lp.right.mul(j));

            if (click.sub(offset).len() < mindist) {
                mindist = click.sub(offset).len();
                nSelection = nSeries;
            }
        }

        // The click must fall within half the diagonal of one cell step of the nearest centre.
        // Otherwise it counts as a miss.
        if(mindist < (lp.right.add(lp.down)).len()/2 && nSelection>=0) {
            return nSelection;
        }
        else {
            return -1;
        }
    }

    ERScrollBar scrollbar;
    ERTimeStamp m_GlobalTimeStamp = null, m_AnimTimeStamp = null;
    float m_fTimeSinceLastUpdate;
    float m_fOrientationAngle;
    Matrix4x4f m_OrientationTransform, m_InvOrientationTransform;
    float m_fSliceToSelectorTransition, m_fSliceToSelectorSpeed;
    float m_fStartRow;
    float m_fSliceToSliceTransition, m_fSliceToSliceSpeed;
    public ERMobileView.EDisplayMode  m_DisplayMode;  // layer that we're currently on

    // UPDATE and ANIMATION
    public	boolean isUpdateView() {
        // A zero width or height still counts as updatable. Only negative sizes do not.
        if (m_nWidth < 0 || m_nHeight < 0)
            return false;
        else
            return true;
    }

    String overlayTextTopLeft = null;

    // clears the debug text after dbg_timeout
    void DrawDebugOverlayText() {
        // Only one clear timer runs at a time. When it fires, dbg is cleared after dbg_timeout ms
        // and a new timer can be started.
        if( dbg != null && dbg_timer == null ) {
            dbg_timer = m_Host.MyApp().getERTimer(new ERRunnable() {
                @Override
                public void Run() {
                    dbg = null;
                    dbg_timer = null;
                }
            });
            dbg_timer.Schedule(dbg_timeout);
        }
    }

    void DrawWelcomeOverlayText() {
        if (m_pERViewport == null)
            return;

        float fCharSize = GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, this, m_fOrientationAngle);
        phase += 0.005f;
        // 31.41593 is about 10π. Because cos(10 * phase) has period π/5, wrapping there keeps the
        // pulse continuous.
        if (phase > 31.41593f)
            phase = 0;

        float fZoomWave = -1 *JMathUtils.JCos(10.0f * phase);

        if( overlayTextTopLeft != null ) {
            Vector3f msg_color = new Vector3f(ERSettings.TEXT_COLOR);
            // fZoomWave is in [-1, 1], so text brightness scales between 0.7 and 1.0.
            msg_color.scl(0.85f + fZoomWave * 0.15f);

            renderer.RenderText(overlayTextTopLeft, Anchor.BL, fCharSize, -2.0f, new Vector3f(-0.9f, 0.9f, 0.0f), m_pERViewport, m_OrientationTransform, msg_color, 1.0f);
        }
        else {
            // pulsing logo sprite
            float logocoords[] = {
                0, 0,
                1, 0,
                0, -0.5f,
                1, -0.5f
            };
            float logotexcoords[] = {
                0, 1,
                1, 1,
                0, 0,
                1, 0
            };

            if( m_DisplayMode != ERMobileView.EDisplayMode.DMStudyLoad &&
                m_DisplayMode != ERMobileView.EDisplayMode.DMStudyPreparing ) {
                // The logo scale pulses between 1.0 and 1.6 and its alpha between 0.2 and 1.0. It
                // is hidden while a study is loading or being prepared.
                m_pERViewport.PositionAndScale(Anchor.MC, 0, 0, 1.3f + fZoomWave * 0.3f, -2.0f, logocoords, 4, 1.0f, 0.5f, m_OrientationTransform);
                renderer.RenderSprite(1, logocoords, logotexcoords, 0.2f + ((1.0f + fZoomWave) / 2.0f) * 0.8f);
            }

        }

        // build info in the bottom-left corner
        renderer.RenderText(myApp.GetBuildInfo()[0], Anchor.BL, fCharSize, -2.0f, new Vector3f(-0.9f, -0.9f, 0.0f), m_pERViewport, m_OrientationTransform, ERSettings.TEXT_COLOR_DARKER(), 1.0f);

    }

    static float    fShrinkThumb = 0.9f;

    int m_nSelectorRows, m_nSelectorCols;

    void UpdateLayoutParams() {
        int nCols = m_nSelectorCols, nRows = m_nSelectorRows;

        float fXStep = 2 / ((float) nCols);
        float fYStep = -(2 / ((float) nRows));

        // Cell centres for orientation 0. With nCols 4, fXStep is 0.5 and the first centre x is -1
        // + 0.25 = -0.75. The y value works the same way from nRows.
        layoutParams[0].topleft = new Vector3f(-1 + (2 / ((float) nCols)) / 2, 1 - (2 / ((float) nRows)) / 2, 0);
        layoutParams[0].right = new Vector3f(fXStep, 0, 0);
        layoutParams[0].down = new Vector3f(0, fYStep, 0);
        layoutParams[0].nVirtCols = nCols;
        layoutParams[0].nVirtRows = nRows;
        // Vertical steps shrink to 90% while horizontal steps do not, which leaves a gap between
        // rows.
        layoutParams[0].down.scl(fShrinkThumb);

        // Orientations 1 and 3 are rotated by a quarter turn, so columns run along the y axis and
        // the virtual row and column counts are swapped.
        layoutParams[1].topleft = new Vector3f(1 - (2 / ((float) nCols)) / 2, 1 - (2 / ((float) nRows)) / 2, 0);
        layoutParams[1].right = new Vector3f(0, fYStep, 0);
        layoutParams[1].down = new Vector3f(-fXStep, 0, 0);
        layoutParams[1].nVirtCols = nRows;
        layoutParams[1].nVirtRows = nCols;
        layoutParams[1].down.scl(fShrinkThumb);

        // Orientation 2 is a half turn: it starts at the bottom right and both step directions are
        // negated.
        layoutParams[2].topleft = new Vector3f(1 - (2 / ((float) nCols)) / 2, -1 + (2 / ((float) nRows)) / 2, 0);
        layoutParams[2].right = new Vector3f(-fXStep, 0, 0);
        layoutParams[2].down = new Vector3f(0, -fYStep, 0);
        layoutParams[2].nVirtCols = nCols;
        layoutParams[2].nVirtRows = nRows;
        layoutParams[2].down.scl(fShrinkThumb);

        layoutParams[3].topleft = new Vector3f(-1 + (2 / ((float) nCols)) / 2, -1 + (2 / ((float) nRows)) / 2, 0);
        layoutParams[3].right = new Vector3f(0, -fYStep, 0);
        layoutParams[3].down = new Vector3f(fXStep, 0, 0);
        layoutParams[3].nVirtCols = nRows;
        layoutParams[3].nVirtRows = nCols;
        layoutParams[3].down.scl(fShrinkThumb);

    }
}
