/*
 * Root widget of the viewer: it owns up to sixteen image tiles on a 4x4 slot grid, a sidebar tile
 * in the last slot, a header, a status bar and several pop-ups, and it sends rendering and input
 * on to them. A layout is either a uniform cols x rows grid (SetTiles, doGrid) or free rectangles
 * over the 4x4 cells, kept in m_GridVersion2Params (doGridVersion2). UpdateDeviceParamsTiles turns
 * either form into pixel rectangles. m_wTiles is the shared slot table that almost every method
 * indexes as row*4+col, and GetChild reads it. Once a document arrives, UpdateViewChildren applies
 * the hanging protocol to slots 0 and 1. Pointer and touch events go first to open pop-ups, then
 * to a captured widget, then to the children in list order, while monitor windows and layout
 * changes for other views go through the app's ChannelControl.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERImaLib;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERSeries;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERStudy;
import com.calretro.epvlib.erbase.ERTimeStamp;
import com.calretro.epvlib.hanging.CPairData;
import com.calretro.epvlib.hanging.HGlobals;
import com.calretro.epvlib.hanging.SSeriesDescriptorsForStudy;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

import java.util.HashMap;
import java.util.Map;

/**
 * The constructor sets m_Host and m_Parent to this, so this view is the top of the widget tree it
 * builds; every tile it creates is given this view as its owner.
 */
public class ERMobileView extends ERWidget
{
    /**
     * Display states shared with the tiles. DMSlice and DMLocalizerSelect are the states in which
     * a tile shows an image, and Reset, resetToSlice and dropStudy treat those two together.
     */
    public enum EDisplayMode
    {
        DMEmpty,
        DMStudyPreparing,
        DMStudyLoad,
        DMError,
        DMSeriesSelect,
        DMLocalizerSelect,
        DMSlice
    };

    public enum EDeviceType
    {
        DT_IPHONE,
        DT_IPHONE_RETINA,
        DT_IPAD,
        DT_DROID,
        DT_WEB,
        DT_UNKNOWN
    }

    /**
     * Drawn over everything in UpdateViewChildren only while m_bShowWindowNumber is set;
     * ResizeChildren sizes it to a quarter of the view in each dimension.
     */
    private ERWindowNumberPopUp m_WindowNumber;

    public boolean standalone = false;
    private boolean m_bShowWindowNumber = false;

    /**
     * The order of steps matters. makeChildren must run before slot 0 is filled, because it
     * creates m_wTiles as 17 null slots. The hanging preference may then add slot 1 and change the
     * grid, and Initialize runs last so that every tile that now exists gets initialised. b_emb
     * seeds BASE_EMBEDDED, and hh sets handheld, which turns windowOpenChange into a no-op.
     */
    public ERMobileView(ERViewApp app, boolean b_emb, boolean hh)
    {
        m_Host = this;
        m_Parent = this;
        nEventID = -1;
        handheld = hh;
        bVisible = true;
        bActive = true;
        BASE_EMBEDDED = b_emb;
        myApp = app;
        tileCols = 1;
        tileRows = 1;

        m_WindowNumber = new ERWindowNumberPopUp(this);
        m_WindowNumber.SetTimeStamp(app);

        // Both timestamps come from the app, replacing the ERTimeStamp built by the field
        // initialiser; loadscreen reads elapsed time from m_GlobalTimeStamp.
        m_GlobalTimeStamp = app.getERTimeStamp();
        m_AnimTimeStamp = app.getERTimeStamp();

        makeChildren();

        // Slot 0 gets its tile before the preference is read, so the later doGrid/SetTiles call
        // finds it and keeps it instead of creating another one; a single tile does not show the
        // link control.
        ERTileView nTile = new ERTileView(this, myApp, true, true);
        nTile.toggleShowLink(false);
        children.add(nTile);
        m_wTiles.Set(0, nTile);

        UpdateHangingProtocolPreference();
        Initialize();
    }

    /**
     * Dropping the camera makes the next ResizeSelf build a new one. An angle of zero makes
     * m_OrientationTransform an identity z-rotation, which loadscreen passes to PositionAndScale.
     */
    public void Initialize()
    {
        m_pERViewport = null;
        m_pDoc = null;
        m_fOrientationAngle = 0.0f;
        m_OrientationTransform = Matrix4x4f.createRotationMatrix(0, 0, m_fOrientationAngle);

        m_GlobalTimeStamp.Update();

        InitializeTiles();
    }

    /**
     * Writes into the static ERSettings.FONT_SIZE, which every view reads. The header height, the
     * status bar height and the tile icon scale in this class are all three times this value.
     */
    private void calculateFontSize()
    {
        ERSettings.FONT_SIZE = GetPixelCharSizeInches(CHARSIZE_SMALL, this);
    }

    /**
     * Converts the active layout into tile rectangles. In a free layout the full width and the
     * height below the header are split into quarters. In a uniform grid the borders and the
     * sidebar strip are subtracted first and the rest is shared equally.
     */
    private void UpdateDeviceParamsTiles()
    {
        if (m_GridVersion2Params != null)
        {
            for (int i = 0; i < m_GridVersion2Params.size(); i++)
            {
                // Worked example: W=800, H=630, topHeaderHeight=30, entry {1,0,2,2,1}. Width is
                // 2*800/4 - 6 = 394 and height is 2*600/4 - 6 = 294. x is 200 + 3 = 203 and y is 0
                // + 3 + 30 = 33. 2*borderwidth/2 equals borderwidth, so each tile gives up half a
                // border on every side of its cells.
                int tilewidth = (m_GridVersion2Params.get(i)[2] * m_nWidth / 4 - 2 * borderwidth / 2);
                int tileheight = (m_GridVersion2Params.get(i)[3] * (m_nHeight - topHeaderHeight) / 4 - 2 * borderwidth / 2);

                ERWidget tile = m_wTiles.Get(m_GridVersion2Params.get(i)[4]);
                tile.scaleIcons(3 * ERSettings.FONT_SIZE);
                tile.Resize(m_GridVersion2Params.get(i)[0] * m_nWidth / 4 + borderwidth / 2,
                        m_GridVersion2Params.get(i)[1] * (m_nHeight - topHeaderHeight) / 4 + borderwidth / 2 + topHeaderHeight,
                        tilewidth, tileheight);
            }
        }
        else
        {
            // The XY offsets push the tiles right of a vertical strip or below a horizontal one.
            // When the sidebar is closed, the open offsets give back the one border that would
            // otherwise separate the strip from the tiles.
            int sidebarWidth, sidebarHeight; // Either the full sidebars height or full width
            int sideWidthXYOffset = 0, sideHeightXYOffset = 0; // Offset for either the side_width or side_height x/y dim
            int sideWidthOpenOffset = 0, sideHeightOpenOffset = 0; // Offset when the sidebar is hidden

            if (bSidebarOrientation)
            { // side_width based offsets
                sidebarWidth = m_nSidebarWidth;
                sidebarHeight = m_nSidebarHeight - borderwidth;

                if (b_sidebarOpen)
                {
                    sideWidthXYOffset = borderwidth + sidebarWidth;
                }
                else
                {
                    sideWidthXYOffset = sidebarWidth;
                    sideWidthOpenOffset = borderwidth;
                }
            }
            else
            {           // side_height based offsets
                sidebarWidth = m_nSidebarWidth - borderwidth;
                sidebarHeight = m_nSidebarHeight;

                if (b_sidebarOpen)
                {
                    sideHeightXYOffset = borderwidth + sidebarHeight;
                }
                else
                {
                    sideHeightXYOffset = sidebarHeight;
                    sideHeightOpenOffset = borderwidth;
                }
            }

            // idx = 4*row + col places the grid in the first tileCols slots of each four-wide row
            // of m_wTiles; a 2x2 grid uses slots 0, 1, 4 and 5.
            for (int cRow = 0; cRow < tileRows; cRow++)
                for (int cCol = 0; cCol < tileCols; cCol++)
                {
                    int idx = 4 * cRow + cCol;

                    // Example: W=800, two columns, border 6, open vertical sidebar 100 wide. Tile
                    // width is (800 - 24 - 100)/2 = 338, column 0 starts at 106 + 6 = 112 and
                    // column 1 at 112 + 344 = 456. The last tile ends at 794, which leaves 6
                    // pixels for the right border.
                    int tilewidth = (m_nWidth - ((tileCols + 2) * borderwidth) - sidebarWidth + sideWidthOpenOffset) / tileCols;
                    int tileheight = (m_nHeight - topHeaderHeight - ((tileRows + 2) * borderwidth) - sidebarHeight + sideHeightOpenOffset) / tileRows;

                    ERWidget tile = m_wTiles.Get(idx);
                    tile.scaleIcons(3 * ERSettings.FONT_SIZE);
                    tile.Resize(sideWidthXYOffset + borderwidth + (cCol * (tilewidth + borderwidth)),
                            sideHeightXYOffset + topHeaderHeight + borderwidth + (cRow * (tileheight + borderwidth)),
                            tilewidth, tileheight);
                }

            // The sidebar is sized after the tiles; CreateSidebar also builds the slot-16 tile if
            // that slot is empty.
            if (b_sidebarOpen)
            {
                CreateSidebar();
            }
        }
    }

    /**
     * Initializes each tile that is present in a slot; empty slots are skipped.
     */
    private void InitializeTiles()
    {
        for (int i = 0; i < NumTiles(); i++)
        {
            if (m_wTiles.Get(i) != null)
            {
                GetChild(i).Initialize();
            }
        }
    }

    /**
     * Tiles created by SetTiles or doGridVersion2 have no renderer yet, so this runs before they
     * are sized or drawn.
     */
    private void SetRendererTile()
    {
        for (int i = 0; i < NumTiles(); i++)
        {
            if (m_wTiles.Get(i) != null)
            {
                m_wTiles.Get(i).SetRenderer(renderer);
            }
        }
    }

    /**
     * Reads the auto-populate flag and the panel count from ERSettings; a count other than 0, 1 or
     * 2 keeps the previous m_HPref. For the double preference a new tile is stored in slot 1
     * before doGrid(2,1), so SetTiles keeps that tile instead of making another.
     */
    public void UpdateHangingProtocolPreference()
    {
        bHangPop = ERSettings.AUTO_POPULATE;
        switch (ERSettings.DEFAULT_PANEL_COUNT)
        {
            case 0: m_HPref = EHangingPref.HPSeries; break;
            case 1: m_HPref = EHangingPref.HPSingle; break;
            case 2: m_HPref = EHangingPref.HPDouble; break;
        }

        if (m_HPref == EHangingPref.HPDouble)
        {
            ERTileView nTile2 = new ERTileView(this, myApp, true, true);
            nTile2.toggleShowLink(false);
            children.add(nTile2);
            m_wTiles.Set(1, nTile2);

            doGrid(2, 1);
        }
        else
        {
            doGrid(1, 1);
        }
    }

    /**
     * Hangs the first study of pDoc into slots 0 and 1 and stops at the first empty slot. A slot
     * is handled while no preference has been applied yet, or while auto-populate is on and
     * nothing has been rendered. Series are selected only when auto-populating; otherwise the tile
     * only receives the document. bHangPrefSet records success, and UpdateViewChildren stops
     * calling this once it is set.
     */
    private void UpdateHangingProtocolPanels(ERDoc pDoc)
    {
        for (int i = 0; i <= 1; i++)
        {
            ERWidget tile = m_wTiles.Get(i);
            if (tile == null) break;

            boolean bAutopop = bHangPop && !bInitiallyRendered;

            if ((bHangPrefSet == false) || bAutopop)
            {
                if (i > 1) break;

                ERTileView nTile = (ERTileView)tile;
                nTile.m_pDoc = pDoc;

                switch (m_HPref)
                {
                    // The series preference only marks itself as applied, so the tiles stay on
                    // their series selector.
                    case HPSeries:
                        bHangPrefSet = true;
                        break;

                    case HPSingle:
                        // Needs study 0 with a series 0. Otherwise bHangPrefSet stays false and
                        // UpdateViewChildren tries again on later frames while the document is
                        // still filling.
                        if ((pDoc != null) && (pDoc.GetStudy(0) != null) && (pDoc.GetStudy(0).GetSeries(0) != null))
                        {
                            if (bAutopop) nTile.SelectSeries(pDoc.GetStudy(0).GetSeries(0).GetImage(0));
                            bHangPrefSet = true;
                            doGrid(1, 1);
                        }
                        break;

                    case HPDouble:
                        // Slot 0 takes series 0, and only slot 1 sets bHangPrefSet. If slot 1 is
                        // empty the loop breaks first, so the preference stays unapplied and is
                        // tried again.
                        if ((pDoc != null) && (pDoc.GetStudy(0) != null) && (pDoc.GetStudy(0).GetSeries(0) != null))
                        {
                            nTile.m_pDoc = pDoc;

                            if (i == 0)
                            {
                                if (bAutopop) nTile.SelectSeries(pDoc.GetStudy(0).GetSeries(0).GetImage(0));
                                doGrid(2, 1);
                            }

                            if (i == 1)
                            {
                                if (pDoc.GetStudy(0).GetSeries(1) != null)
                                {
                                    // SERIE is set to 1 only when a second series exists; with one
                                    // series both tiles show series 0.
                                    nTile.SERIE = 1;
                                    if (bAutopop) nTile.SelectSeries(pDoc.GetStudy(0).GetSeries(1).GetImage(0));
                                }
                                else
                                {
                                    // no second series: show the first one again
                                    if (bAutopop) nTile.SelectSeries(pDoc.GetStudy(0).GetSeries(0).GetImage(0));
                                }

                                bHangPrefSet = true;
                                doGrid(2, 1);
                            }
                        }
                        break;
                }
                // Each processed tile is redrawn at once with the document it was just given.
                nTile.UpdateView(pDoc);
            }
        }
    }

    /**
     * Clearing bHangPrefSet forces the panels to be reapplied. The animation trigger makes
     * IsAnimating report true so a redraw follows. Without a document nothing happens.
     */
    public void ResetHangingProtocolView()
    {
        if (m_pDoc != null)
        {
            bHangPrefSet = false;
            UpdateHangingProtocolPanels(m_pDoc);
            m_bAnimationTrigger = true;
        }
    }

    /**
     * The preference must be rebuilt before the view is reset, so the reapplied panels use the
     * newly loaded setting.
     */
    public void HangingProtocolUserPreferenceLoaded()
    {
        UpdateHangingProtocolPreference();
        ResetHangingProtocolView();
    }

    /**
     * Passes the help request to the app as AppControl code 22 with no arguments.
     */
    public void helpclick()
    {
        myApp.AppControl(22, 0, "");
    }

    /**
     * Draws the help overlay after the main frame has been flipped and flips again, so help
     * appears above everything. Nothing is drawn while the popup's help_display is 0. The cast
     * relies on makeChildren having created an ERHelpViewPopUp.
     */
    private void RenderHelp()
    {
        if (((ERHelpViewPopUp)m_wHelpView).help_display != 0)
        {
            m_wHelpView.UpdateView(null);
            renderer.Flip();
        }
    }

    private boolean m_select = false;

    public boolean MonSelect()
    {
        return m_select;
    }

    /**
     * While true, UpdateViewChildren draws loadscreen; it clears this itself once the document
     * holds at least one study.
     */
    private boolean loading = false;

    public void Loading(boolean in)
    {
        loading = in;
    }

    /**
     * Passes a linked action of the given type from tile to every other tile that shows a slice
     * and has linking on. Nothing happens unless the source tile is linking. Local actions are
     * first sent over the app channel with code 0x02; remote ones are not sent again, so a
     * received action is not echoed back.
     */
    public void preformLink(ERTileView tile, int type, boolean remote)
    {
        if (!tile.Linking()) return;
        if (!remote) myApp.ChannelControl(0x02, type, tile);

        if (tile.m_pImage.GetFrameRef() == "") return;

        for (int i = 0; i < NumTiles(); i++)
        {
            if (GetChild(i) != null)
            {
                if ((GetChild(i) != tile) && (GetChild(i).m_DisplayMode == ERMobileView.EDisplayMode.DMSlice) && (GetChild(i).Linking()))
                {
                    GetChild(i).preformLink(tile, type);
                }
            }
        }
    }

    /**
     * Reports whether tile and another slice tile form a localizer pair. A local call first asks
     * the app channel with code 0x00, and a reply of "true" settles it at once. Otherwise a pair
     * exists when either tile's series has a PIP image with a matching frame reference whose
     * untransformed normal is within about 41 degrees of the other image's normal (|dot| > 0.75,
     * and acos 0.75 is about 41.4 degrees). Both directions are checked.
     */
    public boolean isOtherLocalizer(ERTileView tile, boolean remote)
    {
        if (!remote)
        {
            if ((myApp.ChannelControl(0x00, 0, tile) != null) && (((String)myApp.ChannelControl(0x00, 0, tile)).equals("true"))) return true;
        }

        for (int i = 0; i < NumTiles(); i++)
        {
            if ((GetChild(i) != null) && (GetChild(i).m_DisplayMode == ERMobileView.EDisplayMode.DMSlice) && (tile != GetChild(i)))
            {
                // m_nPIP >= 0 marks a series that carries PIP images; null entries in m_PIPs are
                // skipped.
                if (tile.m_pImage.GetParentSeries().m_nPIP >= 0)
                {
                    for (int j = 0; j < tile.m_pImage.GetParentSeries().m_PIPs.length; j++)
                    {
                        ERImage pip = tile.m_pImage.GetParentSeries().m_PIPs[j];
                        if ((pip != null) && (pip.GetFrameRef() == GetChild(i).m_pImage.GetFrameRef()) && (Math.abs(pip.GetUntransformedNormal().dot(GetChild(i).m_pImage.GetUntransformedNormal())) > 0.75f))
                        {
                            return true;
                        }
                    }
                }

                if (GetChild(i).m_pImage.GetParentSeries().m_nPIP >= 0)
                {
                    for (int j = 0; j < GetChild(i).m_pImage.GetParentSeries().m_PIPs.length; j++)
                    {
                        ERImage pip = GetChild(i).m_pImage.GetParentSeries().m_PIPs[j];
                        if ((pip != null) && (pip.GetFrameRef() == tile.m_pImage.GetFrameRef()) && (Math.abs(pip.GetUntransformedNormal().dot(tile.m_pImage.GetUntransformedNormal())) > 0.75f))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Draws localizer lines onto tile for each slice tile that is active (under the pointer) or is
     * pLastTile, the last tile that ended a touch. A candidate's own PIPs are tested against
     * tile's image first; tile's PIPs are tested against the candidate only when none of those
     * matched. A local call notifies the channel with code 0x01 before drawing.
     */
    public void CheckForLocalizer(ERTileView tile, boolean remote)
    {
        if (!remote) myApp.ChannelControl(0x01, 0, tile);

        for (int i = 0; i < NumTiles(); i++)
        {
            if (m_wTiles.Get(i) != null)
            {
                if ((GetChild(i) != null) && (GetChild(i).m_pImage != null))
                {
                    boolean f = false;

                    if (((GetChild(i).active) || (pLastTile == GetChild(i))) && (GetChild(i).m_pImage.GetParentSeries().m_nPIP >= 0) && (GetChild(i).m_DisplayMode == EDisplayMode.DMSlice))
                    {
                        for (int j = 0; j < GetChild(i).m_pImage.GetParentSeries().m_PIPs.length; j++)
                        {
                            ERImage pip = GetChild(i).m_pImage.GetParentSeries().m_PIPs[j];
                            if ((pip != null) && (pip.GetFrameRef() == tile.m_pImage.GetFrameRef()) && (Math.abs(pip.GetUntransformedNormal().dot(tile.m_pImage.GetUntransformedNormal())) > 0.75f))
                            {
                                tile.RenderLocalizerLineFull(tile.m_pImage, tile.m_pERViewport, GetChild(i).m_pImage);
                                f = true;
                            }
                        }
                        if (!f)
                        {
                            if (tile.m_pImage.GetParentSeries().m_nPIP >= 0)
                            {
                                for (int j = 0; j < tile.m_pImage.GetParentSeries().m_PIPs.length; j++)
                                {
                                    ERImage pip = tile.m_pImage.GetParentSeries().m_PIPs[j];
                                    if ((pip != null) && (pip.GetFrameRef() == GetChild(i).m_pImage.GetFrameRef()) && (Math.abs(pip.GetUntransformedNormal().dot(GetChild(i).m_pImage.GetUntransformedNormal())) > 0.75f))
                                    {
                                        tile.RenderLocalizerLineFull(tile.m_pImage, tile.m_pERViewport, GetChild(i).m_pImage);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The cast relies on makeChildren having created an ERMobileHeader.
     */
    public void Selection(boolean s)
    {
        ERMobileHeader menu = (ERMobileHeader)m_wMobileHeader;
        menu.Selection(s);
    }

    @Override
    protected void AnimateParameters()
    {
    }

    /**
     * Finds the first study whose UID compares equal to sid and tells the app its index (code 5,
     * "local") before removing it, so the index still refers to the study in the document. An
     * unmatched sid changes nothing.
     */
    public void dropStudy(String sid)
    {
        for (int i = 0; i < m_pDoc.NumStudies(); i++)
        {
            if (m_pDoc.GetStudy(i).GetStudyUID() == sid)
            {
                myApp.AppControl(5, i, "local");
                m_pDoc.RemoveStudy(m_pDoc.GetStudy(i));
                return;
            }
        }
    }

    /**
     * Every tile showing a slice or localizer selection of the dropped study goes back to its
     * series selector, and its image reference is cleared, before the study leaves the document. A
     * null parent study returns before FIRST is the only change.
     */
    void dropStudy(ERImage img)
    {
        FIRST = false;
        ERStudy study = img.GetParentSeries().GetParentStudy();
        if (study == null) return;
        for (int i = 0; i < NumTiles(); i++)
        {
            if ((GetChild(i) != null) && (GetChild(i).m_pImage.GetParentSeries().GetParentStudy() == study))
            {
                if ((GetChild(i).m_DisplayMode == EDisplayMode.DMSlice) || (GetChild(i).m_DisplayMode == EDisplayMode.DMLocalizerSelect)) GetChild(i).ToSeriesSelector();
                GetChild(i).m_pImage = null;
            }
        }
        //remove study from selection
        if (selection.size() > 1)
        {
            // Thumbnails from other studies are copied in order into a new array. If none remain,
            // the header's selection mode is switched off.
            ERArray<ERThumbnail> tmp = new ERArray<ERThumbnail>();
            for (int i = 0; i < selection.size(); i++)
            {
                if (selection.get(i).GetImage().GetParentSeries().GetParentStudy() != study) tmp.add(selection.get(i));
            }
            selection = tmp;
            if (selection.size() < 1) Selection(false);
        }
        m_pDoc.RemoveStudy(study);
    }

    /**
     * EMBEDDED takes the given state, and the header is given the opposite value.
     */
    public void fullscreen(boolean state)
    {
        myApp.clientLog("MobileView fullscreen call " + state);
        EMBEDDED = state;
        ERMobileHeader menu = (ERMobileHeader)m_wMobileHeader;
        menu.fullscreen(!state);
    }

    private boolean warning = false;

    /**
     * The first positive state calls SetWarning once and latches warning; each positive state
     * lights the icon, and zero or a negative value dims it again.
     */
    public void UpdateWarnIcon(int warnstate)
    {
        ERMobileHeader menu = (ERMobileHeader)m_wMobileHeader;
        if (warnstate > 0)
        {
            if (!warning)
            {
                menu.SetWarning(true);
                warning = true;
            }
            menu.LightUpWarnIcon(true);
        }
        else
        {
            menu.LightUpWarnIcon(false);
        }
    }

    /**
     * Applies a uniform grid to the view whose id is child. It runs locally when child equals this
     * view's child field; otherwise it sends a one-entry list {0x04D2, x, y} over the channel with
     * code 0x1B. The target is cleared first, so the local doGrid does not route back here, and
     * the monitor selector's layout previews are refreshed afterwards.
     */
    private void doGrid(int x, int y, int child)
    {
        m_nLayoutTarget = -1;
        if (child == this.child) this.doGrid(x, y);
        else
        {
            ERArray<int[]> l = new ERArray<int[]>();
            l.add(new int[] { 0x04D2, x, y });
            myApp.ChannelControl(0x1B, child, l);
        }
        updateLayout();
    }

    /**
     * Sends channel code 0x1A, then redirects to the layout target if one other than -1 or -2 is
     * set. Otherwise it discards any free layout and, unless the grid already has these
     * dimensions, rebuilds the tiles, hangs the selected thumbnails in order and clears the
     * selection. doGridVersion2 sets tileCols and tileRows to 0, so leaving a free layout never
     * takes the early return.
     */
    public void doGrid(int x, int y)
    {
        myApp.ChannelControl(0x1A, 0, null);
        if ((m_nLayoutTarget != -1) && (m_nLayoutTarget != -2))
        {
            doGrid(x, y, m_nLayoutTarget);
            return;
        }
        if (m_GridVersion2Params != null)
        {
            m_GridVersion2Params.clear();
            m_GridVersion2Params = null;
        }
        if ((tileCols == x) && (tileRows == y)) return;
        SetTiles(x, y);
        setStudy();
        unselectAll();
    }

    /**
     * Non-null means a free layout is active. Each entry is {x, y, width, height, slot} in 4x4
     * cell units, where slot is the top-left cell under which the tile is stored. Null means the
     * uniform tileCols x tileRows grid; rendering, layout export and tile sizing all branch on
     * this.
     */
    private ERArray<int[]> m_GridVersion2Params = null;

    /**
     * Same routing as doGrid(x, y, child), but the corner list is forwarded as is with channel
     * code 0x1B.
     */
    private void doGridVersion2(ERArray<int[]> list, int child)
    {
        m_nLayoutTarget = -1;
        if (child == this.child) this.doGridVersion2(list);
        else myApp.ChannelControl(0x1B, child, list);
        updateLayout();
    }

    /**
     * Each vector's x and y are truncated to int and used as the two corner cells of one
     * rectangle; z is ignored.
     */
    public void doGridVersion2v(ERArray<Vector3f> vlist)
    {
        ERArray<int[]> nl = new ERArray<int[]>();
        for (int i = 0; i < vlist.size(); i++)
        {
            int[] na = new int[2];
            na[0] = (int)vlist.get(i).x;
            na[1] = (int)vlist.get(i).y;
            nl.add(na);
        }
        if ((m_nLayoutTarget != -1) && (m_nLayoutTarget != -2))
        {
            doGridVersion2(nl, m_nLayoutTarget);
            return;
        }
        doGridVersion2(nl);
    }

    /**
     * Replaces every slot from 0 to 16, the sidebar slot included, with one new tile per list
     * entry. An entry holds two opposite corner cells of a rectangle, each numbered row*4+col. Old
     * tiles are detached from children and their document priority is dropped. The link control
     * shows only when there is more than one tile.
     */
    public void doGridVersion2(ERArray<int[]> list)
    {
        myApp.ChannelControl(0x1A, 0, null);
        tileCols = 0;
        tileRows = 0;

        for (int i = 0; i < NumTiles(); i++)
        {
            if (m_wTiles.Get(i) != null)
            {
                children.remove(m_wTiles.Get(i));
                if (m_pDoc != null)
                {
                    m_pDoc.removePriority(child, GetChild(i).hashCode());
                }
            }
            m_wTiles.Set(i, null);
        }

        m_GridVersion2Params = new ERArray<int[]>();
        boolean link = (list.size() != 1);
        for (int i = 0; i < list.size(); i++)
        {
            // the two corner cells span a rectangle on the 4x4 grid
            int t1 = list.get(i)[0];
            int t2 = list.get(i)[1];
            // Example: corners 1 and 6 give t3 = 1 - 1 + 2 = 2 and t4 = 6 - 2 + 1 = 5, so min is 1
            // and max is 6. That yields {1, 0, 2, 2, 1}, a 2x2 block over cells 1, 2, 5 and 6.
            // Giving the corners as 6 and 1 produces the same result, so their order does not
            // matter.
            int t3 = t1 - (t1 % 4) + (t2 % 4);
            int t4 = t2 - (t2 % 4) + (t1 % 4);
            int min = Math.min(t1, Math.min(t2, Math.min(t3, t4)));
            int max = Math.max(t1, Math.max(t2, Math.max(t3, t4)));

            // x, y, width, height, index of the top left cell
            int[] newpos = new int[5];
            newpos[0] = min % 4;
            newpos[1] = min / 4;
            newpos[2] = (max % 4) - (min % 4) + 1;
            newpos[3] = (max / 4 - min / 4) + 1;
            newpos[4] = min;
            m_GridVersion2Params.add(newpos);
            ERTileView nTile = new ERTileView(this, myApp, true, true);
            nTile.toggleShowLink(link);
            children.add(nTile);
            m_wTiles.Set(min, nTile);
        }

        // Renderers must be attached before UpdateDeviceParamsTiles sizes the new tiles.
        FIRST = false;
        SetRendererTile();
        UpdateDeviceParamsTiles();
    }

    /**
     * Builds a grid just large enough for the number of selected thumbnails and hangs them; with
     * nothing selected it returns after only notifying the channel and discarding any free layout.
     */
    public void doGrid()
    {
        myApp.ChannelControl(0x1A, 0, null);
        if (m_GridVersion2Params != null)
        {
            m_GridVersion2Params.clear();
            m_GridVersion2Params = null;
        }

        int ret = numSelected();
        if (ret == 0) return;
        SetTiles(ret);
        setStudy();
        unselectAll();
    }

    private void loadscreen_old()
    {
        float[] coords = { -1.0f, 1.0f, 1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f };

        // identity orientation for a basic orthographic camera
        Matrix4x4f mOrient = new Matrix4x4f();
        mOrient.r1(1.0f, 0.0f, 0.0f);
        mOrient.r2(0.0f, 1.0f, 0.0f);
        mOrient.r3(0.0f, 0.0f, 1.0f);

        Vector3f pos = new Vector3f(0.0f, 0.0f, -100.0f);

        new ERCamera(0, 0, m_nWidth,
                m_nHeight,
                pos, mOrient,
                false, m_nHeight / m_nWidth,
                (float)512.0f);

        renderer.setView(0, 0, m_nWidth, m_nHeight);
        renderer.RenderSolidRect(coords, new Vector3f(0.3f, 0.3f, 0.3f), 0.75f);
    }

    /**
     * Draws the loading animation: three textured quads (sprite ids 3, 4 and 5) spinning about the
     * view centre, anchored middle-centre and sized to ten small characters. It returns early
     * until ResizeSelf has built the camera and a renderer is set.
     */
    private void loadscreen()
    {
        if ((m_pERViewport == null) || (renderer == null)) return;

        Vector3f[] verts =
		{
			new Vector3f(-1.0f, -1.0f, 0.0f),
			new Vector3f(1.0f, -1.0f, 0.0f),
			new Vector3f(-1.0f, 1.0f, 0.0f),
			new Vector3f(1.0f, 1.0f, 0.0f)
		};

        // Texture coordinates are inset by 0.01 from each edge of the texture.
        Vector3f[] texverts =
		{
			new Vector3f((float)0.01f, (float)0.99f, 0.0f),
			new Vector3f((float)0.99f, (float)0.99f, 0.0f),
			new Vector3f((float)0.01f, (float)0.01f, 0.0f),
			new Vector3f((float)0.99f, (float)0.01f, 0.0f)
		};

        float[] coords = new float[8];
        float[] texcoords = new float[8];

        renderer.setView(0, 0, m_nWidth, m_nHeight);

        renderer.PostProj().SetUniform();

        float time = m_GlobalTimeStamp.Elapsed();

        float fZoomWave1 = 1.0f;
        float fZoomWave2 = 1.0f;
        float fZoomWave3 = 1.0f;
        float a1 = time * 1.0f / 1000;
        float a2 = -(time * 1.7f / 1000 + 1.0f);
        float a3 = (time * 0.4f / 1000 + 2.4f);
        a3 = a2;
        // These are the angles actually used: three, two and one times elapsed/1000, so each
        // sprite turns at its own rate.
        a1 = (time * 3.0f / 1000);
        a2 = (time * 2.0f / 1000);
        a3 = (time * 1.0f / 1000);
        float fSize = 10.0f * m_pERViewport.GetGLCharSizeInches(CHARSIZE_SMALL, true, m_fOrientationAngle);

        // three sprites, each rotating at its own speed
        Matrix4x4f rot = Matrix4x4f.createRotationMatrix(0, 0, a1);
        for (int i = 0; i < 4; i++)
        {
            // Each corner is rotated, shifted by +1 on both axes and has y negated before
            // PositionAndScale maps the 2x2 box into place; unrotated, corner (-1,-1) becomes
            // (0,0) and (1,1) becomes (2,-2).
            Vector3f tmp = rot.tra(verts[i]);
            coords[i * 2 + 0] = tmp.x + 1.0f;
            coords[i * 2 + 1] = -(tmp.y + 1.0f);
            tmp = texverts[i];
            texcoords[i * 2 + 0] = tmp.x;
            texcoords[i * 2 + 1] = tmp.y;
        }

        m_pERViewport.PositionAndScale(Anchor.MC, 1.0f - fSize, -1.0f + fSize, fSize, -2.0f, coords, 4, 2.0f, 2.0f, m_OrientationTransform);
        renderer.RenderSprite(3, coords, texcoords, 1f);

        rot = Matrix4x4f.createRotationMatrix(0, 0, a2);
        Vector3f tmp = rot.r1();
        rot.r1(tmp.x * fZoomWave2, tmp.y, tmp.z);
        tmp = rot.r2();
        rot.r2(tmp.x, tmp.y * fZoomWave2, tmp.z);

        for (int i = 0; i < 4; i++)
        {
            tmp = rot.tra(verts[i]);
            coords[i * 2 + 0] = tmp.x + 1.0f;
            coords[i * 2 + 1] = -(tmp.y + 1.0f);
            tmp = texverts[i];
            texcoords[i * 2 + 0] = tmp.x;
            texcoords[i * 2 + 1] = tmp.y;
        }

        m_pERViewport.PositionAndScale(Anchor.MC, 1.0f - fSize, -1.0f + fSize, fSize, -2.0f, coords, 4, 2.0f, 2.0f, m_OrientationTransform);
        renderer.RenderSprite(4, coords, texcoords, 1f);

        rot = Matrix4x4f.createRotationMatrix(0, 0, a3);
        tmp = rot.r1();
        rot.r1(tmp.x * fZoomWave3, tmp.y, tmp.z);
        tmp = rot.r2();
        rot.r2(tmp.x, tmp.y * fZoomWave3, tmp.z);

        for (int i = 0; i < 4; i++)
        {
            tmp = rot.tra(verts[i]);
            coords[i * 2 + 0] = tmp.x + 1.0f;
            coords[i * 2 + 1] = -(tmp.y + 1.0f);
            tmp = texverts[i];
            texcoords[i * 2 + 0] = tmp.x;
            texcoords[i * 2 + 1] = tmp.y;
        }

        m_pERViewport.PositionAndScale(Anchor.MC, 1.0f - fSize, -1.0f + fSize, fSize, -2.0f, coords, 4, 2.0f, 2.0f, m_OrientationTransform);
        renderer.RenderSprite(5, coords, texcoords, 1f);
    }

    /**
     * Set by onTouchEnd to the tile view that handled the touch, and cleared when a mouse-down or
     * touch-begin is handled by a child. CheckForLocalizer treats it like an active tile.
     */
    ERTileView pLastTile = null;

    /**
     * Stays -1 until the first orientation report, which is stored without rearranging anything.
     */
    int m_nAutoOrientation = -1;

    /**
     * 17 slots: cells 0..15 as row*4+col, then the sidebar tile in slot 16.
     */
    public ERArray<ERWidget> m_wTiles;
    public ERWidget m_wCursorRender;
    public ERWidget m_wScrollbar;

    /**
     * Rearranges the tiles array, not m_wTiles, after a quarter-turn orientation change. The
     * difference is wrapped into -1..2: old 3 to new 0 gives -3+4 = 1, old 0 to new 3 gives 3-4 =
     * -1, and -2 becomes 2. Quarter turns transpose the grid and swap tileRows and tileCols, a
     * half turn reverses both axes, and zero keeps the order.
     */
    public void NewOrientation(int nNewOrientation)
    {
        if (m_nAutoOrientation < 0)
        {
            m_nAutoOrientation = nNewOrientation;
            return;
        }

        int nChange = nNewOrientation - m_nAutoOrientation;

        if (nChange <= -2) nChange += 4;
        if (nChange > 2) nChange -= 4;

        ERTileView[] tmp = new ERTileView[NumTiles()];

        for (int i = 0; i < NumTiles(); i++)
        {
            tmp[i] = tiles[i];
            tiles[i] = null;
        }

        int[] right = new int[2];
        int[] down = new int[2];
        int[] start = new int[2];

        switch (nChange)
        {

            // Trace for two columns and one row: start is (1,0), and for i = 0 and 1 the source is
            // column 1-i, row 0. So tiles[0]=tmp[1] and tiles[4]=tmp[0], which gives one column of
            // two rows with the old right tile on top.
            case 1:
                start[0] = (tileCols - 1);
                start[1] = (0);
                down[0] = (-1);
                down[1] = (0);
                right[0] = (0);
                right[1] = (1);
                for (int i = 0; i < tileCols; ++i)
                    for (int j = 0; j < tileRows; ++j)
                    {
                        int idx = start[0] + i*down[0] + j*right[0];
                        int idy = start[1] + i*down[1] + j*right[1];
                        tiles[i*4+j] = tmp[idy*4+idx];
                    }
                int r = tileRows;
                tileRows = tileCols;
                tileCols = r;
                break;

            // Trace for two columns and one row: tiles[0]=tmp[1] and tiles[1]=tmp[0]; the grid
            // shape is unchanged.
            case 2:
                start[0] = tileCols - 1;
                start[1] = tileRows - 1;
                down[0] = 0;
                down[1] = -1;
                right[0] = -1;
                right[1] = 0;
                for (int i = 0; i < tileRows; ++i)
                    for (int j = 0; j < tileCols; ++j)
                    {
                        int idx = start[0] + i*down[0] + j*right[0];
                        int idy = start[1] + i*down[1] + j*right[1];
                        tiles[i*4+j] = tmp[idy*4+idx];
                    }
                break;

            // The source is column i and row tileRows-1-j. For two columns and one row,
            // tiles[0]=tmp[0] and tiles[4]=tmp[1], so the old left tile ends up on top.
            case -1:
                start[0] = 0;
                start[1] = (tileRows - 1);
                down[0] = (1);
                down[1] = (0);
                right[0] = (0);
                right[1] = (-1);
                for (int i = 0; i < tileCols; ++i)
                    for (int j = 0; j < tileRows; ++j)
                    {
                        int idx = start[0] + i*down[0] + j*right[0];
                        int idy = start[1] + i*down[1] + j*right[1];
                        tiles[i*4+j] = tmp[idy*4+idx];
                    }
                int r2 = tileRows;
                tileRows = tileCols;
                tileCols = r2;
                break;

            // No net turn: the saved order is copied back.
            default:
                for (int i = 0; i < NumTiles(); i++)
                {
                    tiles[i] = tmp[i];
                }
                break;
        }

        m_nAutoOrientation = nNewOrientation;
    }

    /**
     * Counts free-layout rectangles when one is active, otherwise grid cells; the sidebar tile is
     * never counted.
     */
    public int NumActiveTiles()
    {
        if (m_GridVersion2Params != null) return m_GridVersion2Params.size();
        return tileRows * tileCols;
    }

    /**
     * Every tile loses its active flag and gets MouseOut, so none stays highlighted after the
     * pointer leaves the view.
     */
    public void MouseLeft()
    {
        for (int i = 0; i < m_wTiles.Size(); i++)
        {
            if (GetChild(i) != null)
            {
                GetChild(i).active = false;
                GetChild(i).MouseOut();
            }
        }
    }

    /**
     * Skipped on handheld devices; otherwise each tile receives the current ENABLE_WINDOW_OPEN
     * setting.
     */
    public void windowOpenChange()
    {
        if (handheld) return;
        for (int i = 0; i < NumTiles(); i++)
        {
            if (GetChild(i) != null)
            {
                GetChild(i).windowOpenChange(ERSettings.ENABLE_WINDOW_OPEN);
            }
        }
    }

    /**
     * Acts only when a single tile is in the layout. When no study matches sid, the loop ends with
     * i equal to NumStudies(), and that value is what AppControl code 11 receives.
     */
    public void reportChangeCheck(String sid)
    {
        if (NumActiveTiles() > 1) return;
        int i = 0;
        for (; i < m_pDoc.NumStudies(); i++)
        {
            if (m_pDoc.GetStudy(i).GetStudyUID() == sid) break;
        }
        myApp.AppControl(11, i, "");
    }

    public void addAnnotationIE(Object o)
    {
    }

    public boolean isChild(int index)
    {
        return (GetChild(index) != null);
    }

    /**
     * Messages are dropped while there is no status bar.
     */
    public void AddStatusMsg(String msg)
    {
        if (m_wStatusBar != null)
            ((ERStatusBar)m_wStatusBar).addMsg(msg);
    }

    public ERRenderer GetRenderer()
    {
        return renderer;
    }

    /**
     * While true, SetTiles restores the slot-16 sidebar tile, and UpdateDeviceParamsTiles reserves
     * space for it and calls CreateSidebar.
     */
    protected boolean b_sidebarOpen = true;

    /**
     * Sets the linking flag on each tile present in a slot.
     */
    public void SetLinking(boolean l)
    {
        for (int i = 0; i < NumTiles(); i++)
        {
            if (GetChild(i) != null)
            {
                GetChild(i).SetLinking(l);
            }
        }
    }

    public void SeriesSelectorView()
    {
        for (int i = 0; i < m_wTiles.Size(); i++)
        {
            if (GetChild(i) != null)
            {
                GetChild(i).SeriesSelectorView();
            }
        }
    }

    public void showAnnotations()
    {
        for (int i = 0; i < m_wTiles.Size(); i++)
        {
            if (GetChild(i) != null)
            {
                GetChild(i).showAnnotations();
            }
        }
    }

    /**
     * Serialises the layout. The first entry is the type: type 0 has one {cols, rows} entry, and
     * type 1 has one {x, y, width, height} entry per free tile in cell units. makeLayout(ERArray,
     * ...) reads this format, which is how GoToKeyImage and restoreLayout round-trip a layout.
     */
    public ERArray<int[]> getLayout()
    {
        ERArray<int[]> ret = new ERArray<int[]>();
        if (m_GridVersion2Params != null)
        {
            // type 1: x, y, width, height of each tile
            ret.add(new int[] { 1 });
            for (int i = 0; i < m_GridVersion2Params.size(); i++)
            {
                ret.add(new int[] { m_GridVersion2Params.get(i)[0], m_GridVersion2Params.get(i)[1],
                        m_GridVersion2Params.get(i)[2], m_GridVersion2Params.get(i)[3] });
            }
        }
        else
        {
            // type 0: columns and rows
            ret.add(new int[] { 0 });
            ret.add(new int[] { tileCols, tileRows });
        }
        return ret;
    }

    /**
     * Clearing the target makes later grid calls apply to this view again.
     */
    public void layoutCreationOff()
    {
        if (m_wCreatorSimple.isVisible())
        {
            m_wCreatorSimple.setActive(false);
            m_wCreatorSimple.setVisible(false);
        }
        m_nLayoutTarget = -1;
    }

    /**
     * Nothing is released before a renderer exists.
     */
    public void ReleaseHeaders()
    {
        if (renderer == null) return;
        for (int i = 0; i < NumTiles(); i++)
        {
            if (GetChild(i) != null)
            {
                GetChild(i).ReleaseHeaders();
            }
        }
    }

    /**
     * Known monitor windows, filled by addWindow, looked up by position in disableMonitor and by
     * index in freeWindow; CurrentWindow is set separately by setCurrentWindow.
     */
    private ERArray<MyWindow> windows = new ERArray<MyWindow>();
    private MyWindow CurrentWindow = null;

    public void clearWindows()
    {
        windows = new ERArray<MyWindow>();
        CurrentWindow = null;
    }

    /**
     * Acts only while the monitor selector is visible. If no windows have been recorded, the
     * selector gets the app's window list (channel code 19) and current window (code 20) first. It
     * finishes with channel code 4.
     */
    public void redoMonitorSelector()
    {
        if (!m_wSelector.isVisible()) return;
        if (windows.size() == 0)
        {
            ((ERMonitorSelectPopUp)m_wSelector).SetWindows((ERArray)myApp.ChannelControl(19, 0, null),
                    (MyWindow)myApp.ChannelControl(20, 0, null));
        }
        ((ERMonitorSelectPopUp)m_wSelector).organiseMonitors();
        ((ERMonitorSelectPopUp)m_wSelector).updateLayouts();
        myApp.ChannelControl(4, 1, null);
    }

    /**
     * The selector's intended physical diagonal; calculateSelectorSize scales the view's aspect to
     * it.
     */
    private float monSelectDiagonalInches = 4.0f;

    /**
     * Sizes the monitor selector to the view's aspect at monSelectDiagonalInches, centred on (x,
     * y) but shifted back inside the view. Example: W=800, H=600, PPI=100 gives diag 1000, scale
     * 0.4 and a 320x240 box. With x=50 the left edge would be -110, so xcorr=110 moves it to 0.
     */
    private void calculateSelectorSize(int x, int y)
    {
        int diag = (int)JMathUtils.JDiagonal(m_nWidth, m_nHeight);
        float scale = monSelectDiagonalInches * ERSettings.PPI / diag;
        int sx = (int)(m_nWidth * scale);
        int sy = (int)(m_nHeight * scale);
        // keep the selector centred on (x, y) but inside the view
        int xcorr = 0;
        int ycorr = 0;
        if (x - sx / 2 < 0)
        {
            xcorr = -(x - sx / 2);
        }
        else if (x - sx / 2 + sx > m_nWidth)
        {
            xcorr = m_nWidth - (x - sx / 2 + sx);
        }
        if (y - sy / 2 < 0)
        {
            ycorr = -(y - sy / 2);
        }
        else if (y - sy / 2 + sy > m_nHeight)
        {
            ycorr = m_nHeight - (y - sy / 2 + sy);
        }
        m_wSelector.Resize(x - sx / 2 + xcorr, y - sy / 2 + ycorr, sx, sy);
    }

    /**
     * Type 0 rebuilds a uniform grid and type 1 rebuilds free rectangles; the hanging descriptors
     * are then handed to the tiles in slot order. Type 0 expects entry 1 to be {cols, rows}.
     */
    public void makeLayout(ERArray<int[]> layout, ERArray<String> descs)
    {
        if (layout.get(0)[0] == 0)
        {
            SetTiles(layout.get(1)[0], layout.get(1)[1]);
            myApp.clientLog("layout type 0 made");
        }
        else
        {
            // convert x, y, width, height into the corner cells of the 4x4 grid
            ERArray<int[]> list = new ERArray<int[]>();
            for (int i = 1; i < layout.size(); i++)
            {
                // Converts x, y, width and height back into corner cells: {1,0,2,2} gives 1 and
                // (1+2-1) + (0+2-1)*4 = 6, the inverse of the corner arithmetic in doGridVersion2.
                list.add(new int[] { layout.get(i)[0] + layout.get(i)[1] * 4,
                        layout.get(i)[0] + layout.get(i)[2] - 1 + (layout.get(i)[1] + layout.get(i)[3] - 1) * 4 });
            }
            doGridVersion2(list);
            myApp.clientLog("layout type 1 made");
        }
        SetHangingDescriptors(descs);
    }

    /**
     * Parses "type|..." text. Type 0 is "0|cols|rows", for example "0|2|1". Type 1 lists x, y,
     * width and height per tile, each followed by '|'. descs, when not null, holds descriptors
     * each ended by "@@".
     */
    public void makeLayout(String layout, String descs)
    {
        myApp.clientLog("makeLayout: " + layout);
        ERArray<int[]> list = new ERArray<int[]>();
        int type = Integer.parseInt(layout.substring(0, layout.indexOf("|")));
        list.add(new int[] { type });
        layout = layout.substring(layout.indexOf("|") + 1);
        myApp.clientLog("makeLayout: type:" + type + " s:" + layout);
        if (type == 0)
        {
            int x = Integer.parseInt(layout.substring(0, layout.indexOf("|")));
            layout = layout.substring(layout.indexOf("|") + 1);
            int y = Integer.parseInt(layout);
            list.add(new int[] { x, y });
        }
        else
        {
            // The loop runs while more than one character remains. "1|0|0|2|4|2|0|2|4|" gives two
            // tiles, each half wide and full high. A value without a trailing '|' makes indexOf
            // return -1, and substring then throws StringIndexOutOfBoundsException.
            while (layout.length() > 1)
            {
                int x = Integer.parseInt(layout.substring(0, layout.indexOf("|")));
                layout = layout.substring(layout.indexOf("|") + 1);
                myApp.clientLog("makeLayout: type1 x:" + x + " s:" + layout);
                int y = Integer.parseInt(layout.substring(0, layout.indexOf("|")));
                layout = layout.substring(layout.indexOf("|") + 1);
                myApp.clientLog("makeLayout: type1 y:" + y + " s:" + layout);
                int w = Integer.parseInt(layout.substring(0, layout.indexOf("|")));
                layout = layout.substring(layout.indexOf("|") + 1);
                myApp.clientLog("makeLayout: type1 w:" + w + " s:" + layout);
                int h = Integer.parseInt(layout.substring(0, layout.indexOf("|")));
                layout = layout.substring(layout.indexOf("|") + 1);
                myApp.clientLog("makeLayout: type1 h:" + h + " s:" + layout);
                list.add(new int[] { x, y, w, h });
            }
        }
        if (descs == null)
        {
            makeLayout(list, null);
        }
        else
        {
            // descriptors are separated by "@@"
            ERArray<String> desclist = new ERArray<String>();
            // Each descriptor must be followed by "@@": "a@@b@@" yields "a" and "b". The loop
            // stops once two or fewer characters remain.
            for (; descs.length() > 2; descs = descs.substring(descs.indexOf("@@") + 2))
            {
                desclist.add(descs.substring(0, descs.indexOf("@@")));
            }
            makeLayout(list, desclist);
        }
    }

    /**
     * The url's first character is dropped; the rest is "x|y|query", where x and y are fractions
     * of the view that select the tile.
     */
    public void GoToInLayout(String url)
    {
        myApp.clientLog("GoToInLayout(" + child + ") call:" + url);
        url = url.substring(1);
        float x = Float.parseFloat(url.substring(0, url.indexOf("|")));
        url = url.substring(url.indexOf("|") + 1);
        float y = Float.parseFloat(url.substring(0, url.indexOf("|")));
        url = url.substring(url.indexOf("|") + 1);
        String studyPOS = null;
        String seriesID = null;
        String imageID = null;
        // 10 is the length of "cStudyPOS=" and of "cSeriesID=", and 9 is the length of
        // "cImageID=". A study position takes the rest of the string; otherwise the series id runs
        // up to "&cImageID=" when that is present.
        if (url.indexOf("cStudyPOS=") != -1)
        {
            studyPOS = url.substring(url.indexOf("cStudyPOS=") + 10);
        }
        else if (url.indexOf("&cImageID=") != -1)
        {
            imageID = url.substring(url.indexOf("cImageID=") + 9);
            seriesID = url.substring(url.indexOf("cSeriesID=") + 10, url.indexOf("&cImageID="));
        }
        else
        {
            seriesID = url.substring(url.indexOf("cSeriesID=") + 10);
        }
        // x and y are relative, y counted from the bottom of the tile area
        ERTileView tile = getTileAtPoint((int)(x * m_nWidth),
                (int)((1.0f - y) * (m_nHeight - headerHeight) + headerHeight));
        // Example: x=0.25, y=0.75, W=800, H=655 and headerHeight 55 give the point (200, 0.25*600
        // + 55 = 205). When no tile covers the point, the view falls back to a single tile and
        // navigates in tile 0.
        if (tile == null)
        {
            myApp.clientLog("tile==null, doing default");
            Reset();
            GoTo(studyPOS, seriesID, imageID);
        }
        else
        {
            tile.GoTo(studyPOS, seriesID, imageID);
        }
    }

    /**
     * Parses the query the same way as GoToInLayout, but always navigates in tile 0.
     */
    public void GoTo(String url)
    {
        myApp.clientLog("GoTo(" + child + ") call:" + url);
        String studyPOS = null;
        String seriesID = null;
        String imageID = null;
        if (url.indexOf("cStudyPOS=") != -1)
        {
            studyPOS = url.substring(url.indexOf("cStudyPOS=") + 10);
        }
        else if (url.indexOf("&cImageID=") != -1)
        {
            imageID = url.substring(url.indexOf("cImageID=") + 9);
            seriesID = url.substring(url.indexOf("cSeriesID=") + 10, url.indexOf("&cImageID="));
        }
        else
        {
            seriesID = url.substring(url.indexOf("cSeriesID=") + 10);
        }
        myApp.clientLog("GoTo strings:" + studyPOS + "|" + seriesID + "\n|" + imageID);
        GoTo(studyPOS, seriesID, imageID);
    }

    /**
     * The layout and descriptors saved by GoToKeyImage; a non-null layout means restoreLayout has
     * something to undo.
     */
    private ERArray<int[]> m_KeyImageModeBackupLayout = null;
    private ERArray<String> m_KeyImageModeBackupDescs = null;

    /**
     * A saved 1x1 uniform grid needs no rebuild, because GoToKeyImage already left one tile.
     * Otherwise tile 0 goes back to its selector before the saved layout is rebuilt. The backup is
     * cleared either way, so a second call does nothing.
     */
    public void restoreLayout()
    {
        if (m_KeyImageModeBackupLayout == null) return;
        myApp.ChannelControl(1234, 0, "restoring a layout");
        if (m_KeyImageModeBackupLayout.get(0)[0] == 0 && m_KeyImageModeBackupLayout.get(1)[0] == 1
                && m_KeyImageModeBackupLayout.get(1)[1] == 1)
        {
            myApp.clientLog("no need to restore");
        }
        else
        {
            GetChild(0).ToSeriesSelector();
            makeLayout(m_KeyImageModeBackupLayout, m_KeyImageModeBackupDescs);
        }
        m_KeyImageModeBackupLayout = null;
    }

    /**
     * Saves the current layout and descriptors (getLayoutDescs also makes each tile save its
     * descriptor), then drops to a single tile and shows the key image there.
     */
    public void GoToKeyImage(String keyImage)
    {
        myApp.ChannelControl(1234, 0, "saving a layout");
        m_KeyImageModeBackupLayout = getLayout();
        m_KeyImageModeBackupDescs = getLayoutDescs();
        if (m_GridVersion2Params != null)
        {
            m_GridVersion2Params.clear();
            m_GridVersion2Params = null;
        }
        SetTiles(1, 1);
        GetChild(0).GoTo(keyImage);
    }

    /**
     * Both overloads navigate in slot 0, which must hold a tile.
     */
    public void GoTo(String _studyPOS, String _seriesID, String _imageID)
    {
        GetChild(0).GoTo(_studyPOS, _seriesID, _imageID);
    }

    public void GoTo(String _seriesID, String _imgIdx)
    {
        GetChild(0).GoTo(_seriesID, _imgIdx);
    }

    /**
     * Marks the first window carrying this index as free and resets its index to -1; unknown
     * indices change nothing.
     */
    public void freeWindow(int index)
    {
        for (int i = 0; i < windows.size(); i++)
        {
            if (index == windows.get(i).index)
            {
                windows.get(i).free = true;
                windows.get(i).index = -1;
                break;
            }
        }
    }

    /**
     * Windows are matched by position only. CurrentWindow is also checked and must be set before
     * this is called.
     */
    public void disableMonitor(int px, int py, boolean b)
    {
        for (int i = 0; i < windows.size(); i++)
        {
            if (windows.get(i).px == px && windows.get(i).py == py)
            {
                windows.get(i).forbidden = b;
            }
        }
        if (CurrentWindow.px == px && CurrentWindow.py == py)
        {
            CurrentWindow.forbidden = b;
        }
    }

    /**
     * Picks the free window nearest to the current one in list order. Forbidden windows get weight
     * 20000, which is above the starting limit of 10000, so they are never chosen, and weight 0
     * (the current index itself) is skipped. If nothing qualifies it returns CurrentWindow, or
     * null when that is forbidden.
     */
    public MyWindow getFreeWindow()
    {
        MyWindow ret = null;
        int currentindex = -1;
        int returnweight = 10000;
        int[] monitors = new int[windows.size()];
        for (int i = 0; i < monitors.length; i++)
        {
            if (windows.get(i).equals(CurrentWindow))
            {
                currentindex = i;
            }
            monitors[i] = 0;
        }
        if (currentindex != -1)
        {
            // prefer the free window closest to the current one
            ret = CurrentWindow;
            for (int i = 0; i < monitors.length; i++)
            {
                if (!windows.get(i).forbidden)
                {
                    // Example: four windows with the current one at index 1 give weights [1, 0, 2,
                    // 2]; if windows 0 and 3 are free, window 0 wins with weight 1.
                    monitors[i] = Math.abs(currentindex - i);
                }
                else
                {
                    monitors[i] = 20000;
                }
            }
            for (int i = 0; i < monitors.length; i++)
            {
                if (windows.get(i).free && monitors[i] != 0 && monitors[i] < returnweight)
                {
                    returnweight = monitors[i];
                    ret = windows.get(i);
                }
            }
            if (ret == CurrentWindow && CurrentWindow.forbidden)
            {
                myApp.clientLog("NO FREE WINDOW, AND CURRENT IS FORBIDDEN!!!");
                return null;
            }
            if (ret == CurrentWindow)
            {
                myApp.clientLog("NO FREE WINDOW, USING CURRENT!!!");
            }
            return ret;
        }
        // When the current window is not in the list, the first free, non-forbidden window is
        // returned, or null if there is none.
        ret = null;
        for (int i = 0; i < windows.size(); i++)
        {
            if (windows.get(i).free && !windows.get(i).forbidden)
            {
                return windows.get(i);
            }
        }
        return ret;
    }

    public MyWindow getCurrentWindow()
    {
        return CurrentWindow;
    }

    public ERArray<MyWindow> getWindowsArray()
    {
        return windows;
    }

    ERViewApp myApp = null;

    public int tileRows;
    public int tileCols;

    public ERViewApp MyApp()
    {
        return myApp;
    }

    /**
     * 17 entries matching the m_wTiles slots; NewOrientation is the only method in this class that
     * permutes it.
     */
    public ERTileView[] tiles = new ERTileView[NumTiles()];
    ERDoc m_pDoc;

    public ERDoc getDoc()
    {
        return m_pDoc;
    }

    /**
     * headerHeight is used only by GoToInLayout's y mapping. topHeaderHeight starts at 30 and is
     * replaced with 3*FONT_SIZE in ResizeChildren.
     */
    private int headerHeight = 55;
    private int topHeaderHeight = 30;
    private float iconwidth = 20;
    int embeddedHeaderWidth = 160;
    /**
     * Gap in pixels between tiles, the sidebar and the view edges; free layouts give half of it to
     * each side of a tile.
     */
    private static int borderwidth = 6;

    public ERMobileHeader menu;
    /**
     * Thumbnails in the order they were selected; setStudy hangs them into tiles in that order.
     */
    ERArray<ERThumbnail> selection = new ERArray<ERThumbnail>();

    /**
     * Only tile 0 receives the list.
     */
    public void imaRecieved(String imageID, ERArray<ERImaLib> list)
    {
        GetChild(0).imaRecieved(imageID, list);
    }

    public void UpdateNotification(String n)
    {
        ERMobileHeader menu = (ERMobileHeader)m_wMobileHeader;
        menu.UpdateNotification(n);
    }

    /**
     * ERTileView.dbg is a static string shared by all tiles; nothing is posted while it is null.
     */
    public void UpdateDownloadStatus()
    {
        String msg = ERTileView.dbg;
        if (msg != null)
        {
            AddStatusMsg(msg);
        }
    }

    public boolean m_bHeaderAnimating = false;

    /**
     * With bQuick, the first animating tile answers true at once. Otherwise each tile's
     * IsAnimating is still invoked, and the answer comes from the header-animating flag (set by
     * onMouseDown) and the animation trigger.
     */
    public boolean IsAnimating(boolean bQuick)
    {
        for (int i = 0; i < NumTiles(); i++)
        {
            ERTileView tile = (ERTileView)m_wTiles.get(i);
            if (tile != null)
            {
                if (bQuick)
                {
                    if (tile.IsAnimating()) return true;
                }
                else
                {
                    tile.IsAnimating();
                }
            }
        }

        if (m_bHeaderAnimating) return true;

        if (m_bAnimationTrigger) return true;

        return false;
    }

    /**
     * While this is false and auto-populate is on, UpdateHangingProtocolPanels keeps selecting
     * series into slots 0 and 1.
     */
    public boolean bInitiallyRendered = false;

    public boolean IsInitiallyRendered()
    {
        return bInitiallyRendered;
    }

    /**
     * Set by ResetHangingProtocolView so IsAnimating reports true.
     */
    public boolean m_bAnimationTrigger = false;

    /**
     * Gives the selected thumbnails to non-empty slots in slot order, one each, and stops when
     * either runs out. In a 2x2 grid with three thumbnails they go to slots 0, 1 and 4.
     */
    public void setStudy()
    {
        int tile = 0;
        for (int i = 0; i < selection.size(); i++)
        {
            for (; tile < NumTiles(); tile++)
            {
                if (GetChild(tile) == null) continue;
                break;
            }
            if (tile >= NumTiles()) break;

            GetChild(tile).InitERData(m_pDoc);
            GetChild(tile).SelectSeries(selection.get(i).GetImage());
            tile++;
            if (tile >= NumTiles()) break;
        }
    }

    /**
     * Returns false only when a single tile is already in an error, loading, preparing or
     * series-selector state, because there is nothing to reset. A single tile showing a slice goes
     * back to its selector. A larger layout first collapses to one tile, and FIRST is set and
     * document priorities for this view are cleared either way.
     */
    public boolean Reset()
    {
        FIRST = true;
        if (m_pDoc != null) m_pDoc.clearPriority(child);
        if (m_GridVersion2Params != null)
        {
            m_GridVersion2Params.clear();
            m_GridVersion2Params = null;
        }
        if ((tileCols == 1) && (tileRows == 1))
        {
            EDisplayMode dm = GetChild(0).m_DisplayMode;
            switch (dm)
            {
                case DMError:
                case DMStudyLoad:
                case DMStudyPreparing:
                case DMSeriesSelect:
                    return false;

                case DMLocalizerSelect:
                case DMSlice:
                    GetChild(0).ToSeriesSelector();
                    return true;

                default:
                    return true;
            }
        }
        SetTiles(1, 1);
        EDisplayMode dm = GetChild(0).m_DisplayMode;
        switch (dm)
        {
            case DMLocalizerSelect:
            case DMSlice:
                GetChild(0).ToSeriesSelector();
                break;
        }
        return true;
    }

    /**
     * Uses the enhanced for over m_wTiles and skips empty slots.
     */
    public void ResetTileScrollPos()
    {
        ERTileView tile;
        for (ERWidget w : m_wTiles)
        {
            if (w == null) continue;
            tile = (ERTileView)w;
            tile.ResetScrollPos();
        }
    }

    /**
     * Builds a uniform grid of x columns and y rows over the 4x4 slots. Cells inside the grid keep
     * or get a tile, and the link control shows only when there is more than one cell. Loaded
     * hanging descriptors are cleared first, and any free layout is discarded.
     */
    public void SetTiles(int x, int y)
    {
        ResetHangingDescriptors();

        FIRST = false;
        m_GridVersion2Params = null;
        int rows = y;
        int cols = x;
        boolean link = ((rows != 1) || (cols != 1));
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 4; j++)
            {

                // The cell (row i, column j) is inside the new grid; existing tiles are reused so
                // that their state survives a grid change.
                if ((i < y) && (j < x))
                {
                    if (GetChild((i * 4) + j) == null)
                    {
                        ERTileView nTile = new ERTileView(this, myApp, true, true);

                        nTile.toggleShowLink(link);
                        children.add(nTile);
                        m_wTiles.Set((i * 4) + j, nTile);
                    }
                    else
                    {
                        GetChild((i * 4) + j).toggleShowLink(link);
                    }

                }
                else
                {

                    if ((m_pDoc != null) && (GetChild((i * 4) + j) != null))
                    {
                        children.remove(GetChild((i * 4) + j));
                        m_pDoc.removePriority(child, GetChild(i * 4 + j).hashCode());
                    }
                    m_wTiles.Set((i * 4) + j, null);

                }
            }
        }

        // The sidebar lives in slot 16, outside the 4x4 loop, and is restored here whenever the
        // sidebar is open.
        if (b_sidebarOpen)
        {   // Restore the sidebar tile
            if (GetChild(NumTiles() - 1) == null)
            {
                ERTileView nTile = new ERTileView(this, myApp, true, true);
                nTile.m_bIsSidebar = true;
                nTile.toggleShowLink(link);
                children.add(nTile);
                m_wTiles.Set(NumTiles() - 1, nTile);
            }
            else
            {
                GetChild(NumTiles() - 1).toggleShowLink(link);
            }
        }

        // The dimensions must be stored before UpdateDeviceParamsTiles reads them; resetToSlice
        // runs last so tiles showing images refit to their new size.
        tileRows = rows;
        tileCols = cols;

        SetRendererTile();
        UpdateDeviceParamsTiles();
        resetToSlice();
    }

    /**
     * Refits the viewport of each tile in slice or localizer selection to its current image and
     * orientation.
     */
    private void resetToSlice()
    {
        for (int i = 0; i < NumTiles(); i++)
        {
            if ((GetChild(i) != null) && ((GetChild(i).m_DisplayMode == ERMobileView.EDisplayMode.DMSlice) || (GetChild(i).m_DisplayMode == ERMobileView.EDisplayMode.DMLocalizerSelect)))
            {
                GetChild(i).m_pERViewport.ResetToSlice(GetChild(i).m_pImage, GetChild(i).m_nOrientation, 3, false);
            }
        }
    }

    /**
     * Finds the smallest grid with at least nTiles cells, letting the longer side run ahead by up
     * to the aspect ratio, and puts the longer count along the longer screen side. nTiles=2 on a
     * landscape view gives 2 columns and 1 row, and on a portrait view 1 column and 2 rows;
     * nTiles=4 gives 2x2.
     */
    public void SetTiles(int nTiles)
    {
        boolean hor = (m_nWidth > m_nHeight);
        float diff = JMathUtils.JMax(m_nWidth, m_nHeight) / JMathUtils.JMin(m_nWidth, m_nHeight);

        // smallest grid with enough cells, stretched along the longer side
        int ROW = 0, COL = 0;
        for (int i = 1; ; i++)
        {
            COL = i;
            for (int j = 0; (j < diff + 1) && (COL + j <= 4); j++)
            {
                ROW = COL + j;
                if ((ROW * COL >= nTiles)) break;
            }
            if (ROW * COL >= nTiles) break;
        }
        if (!hor)
        {
            SetTiles(COL, ROW);
        }
        else
        {
            SetTiles(ROW, COL);
        }
    }

    // 16 grid cells plus the sidebar tile
    private int NumTiles()
    {
        return 17;
    }

    /**
     * Returns the first tile, in slot order, whose rectangle contains the point, edges included;
     * the loop stops before the last slot, so the sidebar tile is never returned.
     */
    protected ERTileView getTileAtPoint(int x, int y)
    {
        ERWidget t;
        for (int i = 0; i < (m_wTiles.Size() - 1); i++)
        {
            t = m_wTiles.Get(i);

            if (t == null) continue;
            if (!((x >= t.PosX()) && (x <= t.PosX() + t.Width())
                    && (y >= t.PosY() && y <= t.PosY() + t.Height())))
            {
                continue;
            }
            return (ERTileView)t;
        }
        return null;
    }

    protected ERTileView getSidebarTile()
    {
        // Last tile should always be the sidebar tile (if valid)
        return (ERTileView)m_wTiles.Get(NumTiles() - 1);
    }

    /**
     * The app is notified with AppControl code 7. While a cursor render is set, mouse moves are
     * forwarded to it and ProcessMessage type 3 sends no cursor string.
     */
    public void SetCursorRender(ERWidget render)
    {
        m_wCursorRender = render;
        myApp.AppControl(7, 0, "");
    }

    public int numSelected()
    {
        return selection.size();
    }

    public void unselectAll()
    {
        selection.clear();
    }

    public boolean handheld = false;
    /**
     * This view's id, compared with the layout target by the routing overloads and passed to the
     * document's priority calls.
     */
    public int child = 0;

    public enum EHangingPref
    {
        HPSeries, HPSingle, HPDouble
    };

    /**
     * Hanging state: m_HPref is the panel preference, bHangPrefSet records that it has been
     * applied, and bHangPop enables auto-population.
     */
    public EHangingPref m_HPref = EHangingPref.HPSeries;
    public boolean bHangPrefSet = false;
    public boolean bHangPop = ERSettings.AUTO_POPULATE;

    private ERCamera m_pERViewport;
    public float m_fOrientationAngle;

    private Matrix4x4f m_OrientationTransform;

    ERTimeStamp m_GlobalTimeStamp = new ERTimeStamp();

    protected boolean bSidebarOrientation = ERSettings.THUMBNAIL_PANEL;  // true: vertical strip, false: horizontal strip
    /**
     * The sidebar size fields are read by UpdateDeviceParamsTiles and CreateSidebar;
     * ResizeChildren sets the max values to W/8 and H/4.
     */
    protected int maxSidebarWidth, m_nSidebarWidth;
    protected int maxSidebarHeight, m_nSidebarHeight;

    public void setDynHelp(boolean help)
    {
        ERMobileHeader menu = (ERMobileHeader)m_wMobileHeader;
        menu.setDynHelp(help);
    }

    public ERTileView m_selectedSeriesTile = null;
    ERWidget m_wMobileHeader;
    ERWidget m_wHelpView;
    ERWidget m_wStatusBar;
    ERWidget m_wLayoutsSelector;

    /**
     * The children order decides who sees input first: the help view at index 0, then the header
     * and the status bar, with tiles appended later. The layouts selector, the layout creator and
     * the monitor selector are not added to children; the event methods, UpdateViewChildren and
     * SetRendererChildren handle them explicitly.
     */
    @Override
    protected void makeChildren()
    {
        m_wTiles = new ERArray<ERWidget>();
        for (int i = 0; i < NumTiles(); i++)
        {
            m_wTiles.Add(null);
        }
        m_wMobileHeader = new ERMobileHeader(this, this, true, true);
        m_wHelpView = new ERHelpViewPopUp(this, this, false, false);
        m_wLayoutsSelector = new ERLayoutsSelector(this, this, false, false);
        m_wStatusBar = new ERStatusBar(this, myApp, true, true);
        m_wCreatorSimple = new ERLayoutCreatorSimple(this, this, false, false);
        m_wSelector = new ERMonitorSelectPopUp(this, this, false, false);
        children.add(0, m_wHelpView);
        children.add(m_wMobileHeader);
        children.add(m_wStatusBar);
    }

    /**
     * Returns null for an index past the last slot or for an empty slot, so callers test for null
     * instead of checking bounds.
     */
    private ERTileView GetChild(int index)
    {
        if (index > NumTiles() - 1)
        {
            return null;
        }
        if (m_wTiles.Get(index) == null) return null;
        return (ERTileView)m_wTiles.Get(index);
    }

    /**
     * Stores the document for the rest of the class, resets the post-projection scale and
     * translation, and clears the whole view. It uses MENU_COLOR for a uniform grid and
     * BACKGROUND_COLOR for a free layout.
     */
    @Override
    protected void UpdateViewSelf(ERDoc pDoc)
    {
        m_pDoc = pDoc;
        renderer.setView(0, 0, m_nWidth, m_nHeight);
        renderer.PostProj().SetLinScaler(1, 1, 1);
        renderer.PostProj().SetLinTranslate(0, 0, 0);
        if (m_GridVersion2Params == null) renderer.ClearScreen(ERSettings.MENU_COLOR, 1.0f);
        else renderer.ClearScreen(ERSettings.BACKGROUND_COLOR, 1.0f);
    }

    /**
     * Draw order: tiles, the cursor render, the header, the loading screen, the window number, the
     * status bar, the monitor selector, the layout creator and the layouts selector, then a Flip,
     * with help drawn and flipped separately afterwards.
     */
    @Override
    protected void UpdateViewChildren(ERDoc pDoc)
    {
        ERWidget tile;
        for (int i = 0; i < NumTiles(); i++)
            if (m_wTiles.Get(i) != null)
            {
                if (m_GridVersion2Params != null)
                {
                    if (GetChild(i).isUpdateView())
                    {
                        // In a free layout each tile's rectangle, grown by half a border on every
                        // side, covers its whole cell group. Clearing it to MENU_COLOR leaves
                        // BACKGROUND_COLOR only in cells without a tile.
                        renderer.setView(m_wTiles.Get(i).PosX() - (borderwidth / 2), m_wTiles.Get(i).PosY() - (borderwidth / 2), m_wTiles.Get(i).Width() + borderwidth, m_wTiles.Get(i).Height() + borderwidth);
                        renderer.ClearScreen(ERSettings.MENU_COLOR, 1.0f);
                    }
                }
                tile = m_wTiles.Get(i);

                // While the hanging preference is unapplied, each present slot 0 or 1 retries it
                // before drawing.
                if ((bHangPrefSet == false) && (i <= 1) && (pDoc != null))
                {
                    UpdateHangingProtocolPanels(pDoc);
                }

                tile.UpdateView(pDoc);
            }

        if (m_wCursorRender != null)
        {
            m_wCursorRender.UpdateView(pDoc);
        }
        m_wMobileHeader.UpdateView();
        renderer.setView(0, 0, m_nWidth, m_nHeight);

        renderer.PostProj().SetLinScaler(1, 1, 1);
        renderer.PostProj().SetLinTranslate(0, 0, 0);
        // The loading flag clears itself once the document holds a study, so the spinner stops
        // without an outside call.
        if (loading && m_pDoc != null && m_pDoc.NumStudies() != 0) Loading(false);
        if (loading) loadscreen();
        if (m_bShowWindowNumber) m_WindowNumber.UpdateView();

        if (m_wStatusBar != null)
        {
            m_wStatusBar.UpdateView();
            renderer.setView(0, 0, m_nWidth, m_nHeight);
        }

        if (m_wSelector != null)
        {
            m_wSelector.UpdateView();
        }

        m_wCreatorSimple.UpdateView();

        if (m_bLayoutsSelector && (m_wLayoutsSelector != null))
        {
            m_wLayoutsSelector.UpdateView();
        }

        renderer.Flip();

        RenderHelp();
    }

    /**
     * Covers the pop-ups that are not in children, so they can draw even though they are never
     * reached through the children list.
     */
    @Override
    protected void SetRendererChildren()
    {
        m_wMobileHeader.SetRenderer(renderer);
        m_wHelpView.SetRenderer(renderer);
        for (int i = 0; i < m_wTiles.Size(); i++)
        {
            if (m_wTiles.Get(i) != null)
            {
                m_wTiles.Get(i).SetRenderer(renderer);
            }
        }
        m_wCreatorSimple.SetRenderer(renderer);
        m_wSelector.SetRenderer(renderer);
        if (m_wStatusBar != null)
        {
            m_wStatusBar.SetRenderer(renderer);
        }
        m_wLayoutsSelector.SetRenderer(renderer);
    }

    /**
     * Builds the sidebar tile if slot 16 is empty, shows or hides it, and relayouts everything.
     */
    protected void SetSidebar(boolean open)
    {
        b_sidebarOpen = open;
        ERTileView tv = (ERTileView)m_wTiles.Get(NumTiles() - 1);
        if (tv == null)
        {
            CreateSidebar();
            tv = (ERTileView)m_wTiles.Get(NumTiles() - 1);
        }
        tv.bVisible = b_sidebarOpen;
        ResizeChildren();
    }

    /**
     * The sidebar is closed and its size zeroed first, so the relayout in between uses no strip.
     * Then the orientation changes, the previous open state returns and the scroll bar direction
     * follows. The slot-16 tile exists here because SetSidebar creates it when missing.
     */
    public void SetSidebarOrientation(boolean open)
    {
        // Switch between vertical and horizontal orientation
        boolean initialOpenVal = b_sidebarOpen;
        SetSidebar(false); // Close initially - keeps the maths simpler
        m_nSidebarWidth = 0;
        m_nSidebarHeight = 0;
        ResizeChildren();
        bSidebarOrientation = open;
        SetSidebar(initialOpenVal);
        ERTileView tv = (ERTileView)m_wTiles.Get(NumTiles() - 1);
        tv.SetScrollType(open); // Flip scroll bar for new orientation
        ResizeChildren();
    }

    public void ToggleSidebarOrientation()
    {
        bSidebarOrientation = !bSidebarOrientation;
        SetSidebarOrientation(bSidebarOrientation);
    }

    /**
     * Places the sidebar at the top-left inside the borders under the header. A vertical strip is
     * as tall as the view minus the header and two borders, and a horizontal one is as wide as the
     * view minus two borders.
     */
    protected void CreateSidebar()
    {
        if (GetChild(NumTiles() - 1) == null)
        {
            ERTileView nTile = new ERTileView(this, myApp, true, true);
            nTile.m_bIsSidebar = true;
            nTile.toggleShowLink(true);
            nTile.SetRenderer(renderer);
            nTile.CreateScrollBar();
            children.add(nTile);
            m_wTiles.Set(NumTiles() - 1, nTile);
        }
        ERWidget sideTile = m_wTiles.Get(NumTiles() - 1);

        sideTile.scaleIcons(3 * ERSettings.FONT_SIZE); // real size in pixels

        int sidebarWidth;
        int sidebarHeight;
        if (bSidebarOrientation)
        {
            sidebarWidth = (m_nSidebarWidth == 0) ? 1 : m_nSidebarWidth;
            sidebarHeight = m_nHeight - topHeaderHeight - (2 * borderwidth);
        }
        else
        {
            sidebarWidth = m_nWidth - (2 * borderwidth);
            sidebarHeight = (m_nSidebarHeight == 0) ? 1 : m_nSidebarHeight;  // Prevent div by zeros
        }
        sideTile.Resize(borderwidth, topHeaderHeight + borderwidth, sidebarWidth, sidebarHeight);
    }

    public boolean scrollbarActive = false;
    /**
     * -1, and also -2, mean that layout changes apply to this view; any other value is the child
     * id to which doGrid and doGridVersion2v redirect.
     */
    private int m_nLayoutTarget = -1;
    protected ERWidget m_wCreatorSimple;
    public ERWidget m_wSelector;

    /**
     * Types 0 and 1 open the layout creator, type 3 reports a cursor position relative to a tile,
     * and any other type raises an alert.
     */
    @Override
    public void ProcessMessage(int type, Vector3f pos, Object oParams)
    {
        switch (type)
        {
            case 0:
            case 1:
                int size = 0;
                m_wCreatorSimple.setActive(true);
                m_wCreatorSimple.setVisible(true);

                if ((oParams != null) && (((String)oParams).startsWith("target")))
                {
                    // "target3" yields target 3. The creator is then a square three inches across,
                    // kept inside the view. Example: PPI 100, diagonal 1000 and W 800 give 0.3*800
                    // = 240 pixels.
                    m_nLayoutTarget = Integer.parseInt(((String)oParams).substring(6));
                    myApp.clientLog("m_nLayoutTarget:" + m_nLayoutTarget);
                    float scale = (3 * ERSettings.PPI / (JMathUtils.JDiagonal(m_nWidth, m_nHeight)));
                    size = (int)(scale * m_nWidth);
                    int px = (int)pos.x;
                    int py = (int)pos.y;
                    if ((px + size) > m_nWidth)
                    {
                        px = m_nWidth - size;
                    }

                    if ((py + size) > m_nHeight)
                    {
                        py = m_nHeight - size;
                    }

                    m_wCreatorSimple.Resize(px, py, size, size);
                }

                // Without a target, the square runs from pos.x to the header's right edge.
                if (size == 0)
                {
                    size = (m_wMobileHeader.Width() + m_wMobileHeader.PosX()) - (int)pos.x;
                    m_wCreatorSimple.Resize((int)pos.x, (int)pos.y, size, size);
                }
                break;

            // Sends "x/y/z/tileX/imageY/tileW/imageH", where imageY and imageH exclude the tile's
            // series header strip; nothing is sent while a cursor render is set.
            case 3:
                ERWidget w = GetTile((ERWidget)oParams);
                String s = (int)pos.x + "/" + (int)pos.y + "/" + (int)pos.z + "/" + w.PosX() + "/" + (w.PosY() + ((ERTileView)w).seriesHeaderHeight) + "/" + w.Width() + "/" + (w.Height() - ((ERTileView)w).seriesHeaderHeight);
                if (m_wCursorRender == null) myApp.AppControl(0x07, 1, s);
                break;
            default:
                myApp.alert("Message type:" + type + " pos:" + pos.x + "|" + pos.y);
                break;
        }
    }

    /**
     * Returns the slot entry equal to t, or null when t is not a tile.
     */
    private ERWidget GetTile(ERWidget t)
    {
        for (int i = 0; i < m_wTiles.Size(); i++)
        {
            if ((m_wTiles.Get(i) != null) && (t.equals(m_wTiles.Get(i))))
            {
                return m_wTiles.Get(i);
            }
        }
        return null;
    }

    /**
     * Refreshes the monitor selector's layout previews; nothing happens before the selector
     * exists.
     */
    private void updateLayout()
    {
        if (m_wSelector == null) return;
        ((ERMonitorSelectPopUp)m_wSelector).updateLayouts();
    }

    /**
     * Hides the window number as well as the selector.
     */
    public void monitorSelectionOff()
    {
        toggleWindowNumber(-1, false);
        m_wSelector.setActive(false);
        m_wSelector.setVisible(false);
    }

    @Override
    public void onButtonEvent(int id, ERClickEvent event, Vector3f pos)
    {
    }

    public void setCurrentWindow(int sx, int sy, int px, int py)
    {
        CurrentWindow = new MyWindow(sx, sy, px, py);
    }

    /**
     * Rejects a window whose size and position both match an existing one and returns false;
     * otherwise it appends the window and logs it.
     */
    public boolean addWindow(int sx, int sy, int px, int py)
    {
        for (int i = 0; i < windows.size(); i++)
        {
            if ((windows.get(i).sx == sx) && (windows.get(i).sy == sy) && (windows.get(i).px == px) && (windows.get(i).py == py)) return false;
        }

        windows.add(new MyWindow(sx, sy, px, py));
        myApp.clientLog("added monitor " + sx + "|" + sy + " " + px + "|" + py);
        return true;
    }

    /**
     * Builds a text report: the current window's size and position, then one line per window with
     * its free flag; it reports an error line when either part is missing.
     */
    public String getWindows()
    {
        String ret = "";
        if (CurrentWindow == null)
        {
            ret = ret + "ERROR, no current window detected!\n";
        }
        else
        {
            ret = ret + "CURRENT: " + CurrentWindow.sx + "|" + CurrentWindow.sy + " " + CurrentWindow.px + "|" + CurrentWindow.py + "\n";
        }
        if (windows.size() == 0)
        {
            ret = ret + "ERROR, no windows detected!";
        }
        else
        {
            for (int i = 0; i < windows.size(); i++)
            {
                ret = ret + "Window" + (i + 1) + ":" + windows.get(i).free + " " + windows.get(i).sx + "|" + windows.get(i).sy + " " + windows.get(i).px + "|" + windows.get(i).py;

                if (windows.get(i).equals(CurrentWindow)) ret = ret + " CURRENT";
                ret = ret + "\n";
            }
        }

        return ret;
    }

    public ERTouchEvent getTouchEvent()
    {
        return new ERTouchEvent();
    }

    public boolean isHelp()
    {
        return (help_display != 0);
    }

    /**
     * 1024 bytes of geometry buffer give room for 128 characters at 8 bytes each.
     */
    public static int GEOMETRY_BUFFER_SIZE = 1 << 10;
    public static int MAXCHARS = GEOMETRY_BUFFER_SIZE / 8;
    public static float CHARSIZE_SMALL = 0.063f;

    public boolean EMBEDDED = true;
    public boolean BASE_EMBEDDED = true;
    /**
     * Set by Reset, and cleared by SetTiles, doGridVersion2 and dropStudy(ERImage).
     */
    public boolean FIRST = true;

    private int help_display = 0;

    public void toggleWindowNumber(int num, boolean remote)
    {
    }

    @Override
    protected void ResizeSelf()
    {
        // A zero dimension returns early, so the camera's aspect m_nHeight/m_nWidth never divides
        // by zero.
        if ((m_nWidth == 0) || (m_nHeight == 0)) return;

        if (renderer != null)
        {
            renderer.SetDim(m_nWidth, m_nHeight);
        }

        // The first resize builds the camera; later resizes only change its canvas. The font size
        // is recomputed in both cases, because it depends on the view size.
        if (m_pERViewport == null)
        {
            // identity orientation for a basic orthographic camera
            Matrix4x4f mOrient = new Matrix4x4f();
            mOrient.r1(1.0f, 0.0f, 0.0f);
            mOrient.r2(0.0f, 1.0f, 0.0f);
            mOrient.r3(0.0f, 0.0f, 1.0f);

            Vector3f pos = new Vector3f(0.0f, 0.0f, -100.0f);

            m_pERViewport = new ERCamera(0, 0, m_nWidth, m_nHeight,
                    pos, mOrient,
                    false, (float)m_nHeight / m_nWidth,
                    (float)512.0f);

            calculateFontSize();
        }
        else
        {
            m_pERViewport.ChangeCanvasSize(0, 0, m_nWidth, m_nHeight, -1);
            calculateFontSize();
        }
    }

    /**
     * The header height is recomputed from FONT_SIZE before UpdateDeviceParamsTiles runs at the
     * end, because the tile layout subtracts it.
     */
    @Override
    protected void ResizeChildren()
    {
        maxSidebarWidth = m_nWidth / 8;
        maxSidebarHeight = m_nHeight / 4;

        // HelpView
        m_wHelpView.Resize(0, 0, m_nWidth, m_nHeight);

        m_WindowNumber.SetSize(m_nWidth / 4, m_nHeight / 4);

        // Header at top
        float iconh = ((3 * ERSettings.FONT_SIZE));
        topHeaderHeight = (int)iconh;
        iconwidth = iconh;
        ERMobileHeader menu = (ERMobileHeader)m_wMobileHeader;
        menu.setIconSize((int)iconwidth, (int)iconh);
        m_wMobileHeader.Resize(0, 0, m_nWidth, topHeaderHeight);

        if (m_wCreatorSimple != null) rePosition(m_wCreatorSimple);
        if (m_wSelector != null) rePosition(m_wSelector);

        // Status bar at bottom
        if (m_wStatusBar != null)
        {
            ((ERStatusBar)m_wStatusBar).setIconSize((int)iconwidth, (int)(iconh));
            // The status bar takes the bottom 3*FONT_SIZE pixels across the full width.
            m_wStatusBar.Resize(m_nPosX, m_nPosY + m_nHeight - ERSettings.FONT_SIZE * 3, m_nWidth, ERSettings.FONT_SIZE * 3);
        }

        if (m_wLayoutsSelector != null)
        {
            // The layouts selector takes the right REPORT_AREA_WIDTH percent of the width: with 25
            // and W 800 it starts at x 600 and is 200 wide.
            m_wLayoutsSelector.Resize((m_nWidth * (100 - ERSettings.REPORT_AREA_WIDTH)) / 100, 0, m_nWidth * ERSettings.REPORT_AREA_WIDTH / 100, ERLayoutsSelector.calculateHeight());
        }

        // Resize tiles in any case
        UpdateDeviceParamsTiles();
    }

    /**
     * Scales a pop-up's position and size by the change in view size: going from 800 to 1600 wide
     * moves x 100 to 200 and doubles the width.
     */
    private void rePosition(ERWidget child)
    {
        int px = child.PosX();
        int py = child.PosY();
        px = (int)(((float)m_nWidth / old_Width) * px);
        py = (int)(((float)m_nHeight / old_Height) * py);
        int sx = child.Width();
        int sy = child.Height();
        sx = (int)(((float)m_nWidth / old_Width) * sx);
        sy = (int)(((float)m_nHeight / old_Height) * sy);
        child.Resize(m_nPosX + px, m_nPosY + py, sx, sy);
    }

    private ERWidget m_LastWidget = null;

    public void interacted(ERWidget w)
    {
        m_LastWidget = w;
    }

    /**
     * Uses w.equals, so w must not be null; before any interacted call this compares against null
     * and is false.
     */
    public boolean isLastInteracted(ERWidget w)
    {
        return (w.equals(m_LastWidget));
    }

    /**
     * Collects each tile's augmented description in slot order and, as a side effect, makes each
     * tile save its hanging descriptor.
     */
    public ERArray<String> getLayoutDescs()
    {
        ERArray<String> ret = new ERArray<String>();
        for (int i = 0; i < NumTiles(); i++)
        {
            ERTileView tv = GetChild(i);
            if (tv == null) continue;
            ret.add(tv.GetAugmentedDescription());
        }
        SaveHangingDescriptors();
        return ret;
    }

    /**
     * Every present tile's loaded descriptor becomes "", so Index reports -1 for it and
     * makeSubLists skips it.
     */
    private void ResetHangingDescriptors()
    {
        for (int i = 0; i < NumTiles(); i++)
        {
            ERTileView tv = GetChild(i);
            if (tv == null) continue;
            tv.SetLoadedHangingDescription("");
        }
    }

    /**
     * Gives descriptors to present tiles in slot order until either runs out; a null list leaves
     * the tiles unchanged.
     */
    private void SetHangingDescriptors(ERArray<String> descs)
    {
        if (descs == null) return;
        int hang = 0;
        for (int tile = 0; (hang < descs.size()) && (tile < NumTiles()); tile++)
        {
            if (GetChild(tile) != null)
            {
                GetChild(tile).SetLoadedHangingDescription(descs.get(hang++));
            }
        }
    }

    private ERArray<String> GetHangingDescriptors()
    {
        ERArray<String> ret = new ERArray<String>();
        for (int i = 0; i < NumTiles(); i++)
        {
            if (GetChild(i) != null)
            {
                ret.add(GetChild(i).GetLoadedHangingDescription());
            }
        }
        return ret;
    }

    private void SaveHangingDescriptors()
    {
        for (int i = 0; i < NumTiles(); i++)
        {
            if (GetChild(i) != null)
            {
                GetChild(i).SaveHangingDescriptor();
            }
        }
    }

    // descriptors have the form "<study index>|<content>"
    private int Index(String s)
    {
        // "2|series text" gives 2. A string without '|' makes indexOf return -1, and substring
        // then throws.
        if (s == null) return -1;
        if (s.equals("")) return -1;
        return Integer.parseInt(s.substring(0, s.indexOf("|")));
    }

    private String content(String s)
    {
        if (s == null) return null;
        if (s.equals("")) return "";
        return s.substring(s.indexOf("|") + 1);
    }

    /**
     * Groups descriptors by their study index, adding empty lists as needed: "2|x" alone gives
     * three lists, of which only list 2 holds "x". Null and empty strings are skipped.
     */
    private ERArray<ERArray<String>> makeSubLists(ERArray<String> list)
    {
        ERArray<ERArray<String>> ret = new ERArray<ERArray<String>>();
        int index;
        for (int i = 0; i < list.size(); i++)
        {
            index = Index(list.get(i));
            if (index == -1) continue;
            if (index > (ret.size() - 1))
            {
                while (index > (ret.size() - 1))
                {
                    ERArray<String> tlist = new ERArray<String>();
                    ret.add(tlist);
                }
            }
            ret.get(index).add(content(list.get(i)));
        }
        return ret;
    }

    /**
     * Logs one line per sublist, with its entries joined by '|', or marks it as empty or null.
     */
    private void testLogSubLists(ERArray<ERArray<String>> list)
    {
        String out = "SubLists size:" + list.size() + "\n";
        ERArray<String> slist;
        for (int i = 0; i < list.size(); i++)
        {
            slist = list.get(i);
            if (slist == null) out += "sublist " + i + " is NULL\n";
            else if (slist.size() == 0) out += "sublist " + i + " is empty\n";
            else
            {
                out += "sublist " + i + ":";
                for (int j = 0; j < slist.size(); j++)
                {
                    out += slist.get(j);
                    if (j == (slist.size() - 1)) out += "\n";
                    else out += "|";
                }
            }
        }
        myApp.clientLog(out);
    }

    /**
     * Reads the document's descriptors and the tiles' loaded ones, logs both, and groups each by
     * study index. For every index present in both groups, the matcher pairs document series with
     * hanging slots and doHangingPairing shows them. Nothing happens without a document.
     */
    public void makeHangingPairing()
    {
        if (m_pDoc == null) return;
        ERArray<String> descs = m_pDoc.GetAugmentedDescriptors(myApp);
        myApp.clientLog("Mainlist: descs");
        String tstr = "";
        for (int i = 0; i < descs.size(); i++)
        {
            tstr += descs.get(i);
            if (i != (descs.size() - 1)) tstr += "|";
        }
        myApp.clientLog(tstr);
        ERArray<String> hang = GetHangingDescriptors();
        myApp.clientLog("Mainlist: hang");
        tstr = "";
        for (int i = 0; i < hang.size(); i++)
        {
            tstr += hang.get(i);
            if (i != (hang.size() - 1)) tstr += "|";
        }
        myApp.clientLog(tstr);

        ERArray<ERArray<String>> s_descs = makeSubLists(descs);
        myApp.clientLog("Sublist: s_descs");
        testLogSubLists(s_descs);
        ERArray<ERArray<String>> s_hang = makeSubLists(hang);
        myApp.clientLog("Sublist: s_hang");
        testLogSubLists(s_hang);

        ERArray<String> t_hang = null;
        ERArray<String> t_descs = null;

        for (int i = 0; ((i < s_hang.size()) && (i < s_descs.size())); i++)
        {
            t_hang = s_hang.get(i);
            if ((t_hang == null) || (t_hang.size() == 0)) continue;

            t_descs = s_descs.get(i);
            if ((t_descs == null) || (t_descs.size() == 0)) continue;

            SSeriesDescriptorsForStudy descvecDoc = new SSeriesDescriptorsForStudy(descs);

            SSeriesDescriptorsForStudy descvecHang = new SSeriesDescriptorsForStudy(hang);

            CPairData pairData = new CPairData();
            HGlobals.GetSDMatcher(myApp).MakePairing(descvecDoc, descvecHang, pairData, true);

            doHangingPairing(pairData, i);
        }
    }

    /**
     * Each map entry links a series index to a tile's position among the tiles hanging this study.
     * Example: tidx 1 with matching tiles in slots 0 and 5 selects slot 5. Entries with -1, with
     * no such tile or with a missing series are logged or skipped.
     */
    private void doHangingPairing(CPairData pairData, int index)
    {
        myApp.clientLog("||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||" + "\nstarting doHangingPairing( ) for index:" + index);
        myApp.clientLog(pairData.toString());
        Map<Integer, Integer> pmap = new HashMap<Integer, Integer>();
        pairData.GetPairMap(pmap);
        for (Map.Entry<Integer, Integer> pair : pmap.entrySet())
        {
            int sidx = pair.getKey();
            int tidx = pair.getValue();
            if (tidx != -1)
            {
                // find the tidx-th tile hanging a series of this study
                ERTileView tile = null;
                int c = 0;
                for (int i = 0; i < NumTiles(); i++)
                {
                    if ((GetChild(i) == null) || (Index(GetChild(i).GetLoadedHangingDescription()) != index)) continue;
                    if (tidx != c)
                    {
                        c++;
                        continue;
                    }
                    tile = GetChild(i);
                    break;
                }
                if (tile == null)
                {
                    myApp.clientLog("error tile[" + tidx + "] is NULL");
                    continue;
                }
                ERSeries serie = m_pDoc.GetStudy(index).GetSeries(sidx);
                if (serie == null)
                {
                    myApp.clientLog("error series " + sidx + " is NULL");
                    continue;
                }
                tile.GoTo(null, serie.GetSeriesUID(), null);
            }
        }
    }

    /**
     * Tracks whether the layouts selector is open; while it is, the event methods send input to it
     * first.
     */
    public boolean m_bLayoutsSelector = false;
    /**
     * A tile captured by a mouse-down or touch-begin. Moves go straight to it, and the matching up
     * or end event releases it.
     */
    ERWidget pInteractedWidget;

    public void LayoutsSelectionOff()
    {
        myApp.clientLog("LayoutsSelectionOff");
        ((ERLayoutsSelector)m_wLayoutsSelector).close();
    }

    /**
     * Toggles the layouts selector and, on opening, places it in the right REPORT_AREA_WIDTH
     * percent of the width; nothing happens before it exists.
     */
    public void LayoutClick()
    {
        if (m_wLayoutsSelector == null) return;

        m_bLayoutsSelector = !m_bLayoutsSelector;
        m_Host.MyApp().clientLog("LayoutClick " + m_bLayoutsSelector);
        if (m_bLayoutsSelector)
        {
            m_wLayoutsSelector.setActive(true);
            m_wLayoutsSelector.setVisible(true);
            m_wLayoutsSelector.Resize((m_nWidth * (100 - ERSettings.REPORT_AREA_WIDTH)) / 100, 0, m_nWidth * ERSettings.REPORT_AREA_WIDTH / 100, ERLayoutsSelector.calculateHeight());
            ((ERLayoutsSelector)m_wLayoutsSelector).open();
        }
        else
        {
            m_wLayoutsSelector.setActive(false);
            m_wLayoutsSelector.setVisible(false);
        }
    }

    /**
     * Each press sets m_bHeaderAnimating, so IsAnimating reports true. Open pop-ups get the press
     * first, and a press outside a pop-up closes it before normal handling continues. A child with
     * nEventID -2 that takes the press becomes the captured widget.
     */
    @Override
    public ERWidget onMouseDown(int x, int y, int button)
    {
        if (!bActive) return null;
        boolean bOnMe = pointOn(x, y);

        m_bHeaderAnimating = true;

        if (bClipChildren && !bOnMe) return null;
        // Special cases for pop up layouts

        if (m_bLayoutsSelector)
        {
            // A press the selector does not handle closes it, and the press then goes on to the
            // remaining handlers.
            if (m_wLayoutsSelector.onMouseDown(x, y, button) != null)
                return (ERWidget)m_wLayoutsSelector;
            else LayoutsSelectionOff();
        }

        if (m_wCreatorSimple.isVisible())
        {
            if (m_wCreatorSimple.onMouseDown(x, y, button) != null)
                return (ERWidget)m_wCreatorSimple;
            else layoutCreationOff();
        }

        if (m_wSelector.isVisible())
        {
            if (m_wSelector.onMouseDown(x, y, button) != null)
                return (ERWidget)m_wSelector;
            else monitorSelectionOff();
        }

        if (m_wScrollbar != null && m_wScrollbar.MouseDown(x, y, button))
        {
            return m_wScrollbar;
        }

        if (pInteractedWidget != null)
        {
            pInteractedWidget.onMouseDown(x, y, button);
            return pInteractedWidget;
        }

        int nChildren = children.Size();
        for (int i = 0; i < nChildren; i++)
        {
            ERWidget child = children.Get(i);
            ERWidget processed = child.onMouseDown(x, y, button);
            if (processed != null)
            {
                if (child.nEventID == -2) pInteractedWidget = child;
                pLastTile = null;
                return processed;
            }
        }

        if (bOnMe) return this;
        else return null;
    }

    /**
     * An open layouts selector or layout creator consumes every release, even an unhandled one, so
     * nothing below sees it. The captured widget gets the release, is then released itself, and
     * null is returned.
     */
    @Override
    public ERWidget onMouseUp(int x, int y, int button)
    {
        if (m_wScrollbar != null && scrollbarActive)
        {
            scrollbarActive = false;
        }

        if (m_bLayoutsSelector)
        {
            if (m_wLayoutsSelector.onMouseUp(x, y, button) != null)
                return (ERWidget)m_wLayoutsSelector;
            return null;
        }
        if (m_wCreatorSimple.isVisible())
        {
            if (m_wCreatorSimple.onMouseUp(x, y, button) != null)
                return (ERWidget)m_wCreatorSimple;
            return null;
        }
        if (m_wSelector.isVisible())
        {
            if (m_wSelector.onMouseUp(x, y, button) != null)
                return (ERWidget)m_wSelector;
            monitorSelectionOff();
        }

        if (pInteractedWidget != null)
        {
            pInteractedWidget.onMouseUp(x, y, button);
            pInteractedWidget = null;
            return null;
        }
        int nChildren = children.Size();
        for (int i = 0; i < nChildren; i++)
        {
            ERWidget child = children.Get(i);
            ERWidget processed = child.onMouseUp(x, y, button);
            if (processed != null)
            {
                return processed;
            }
        }
        return null;
    }

    /**
     * An open layout creator or monitor selector takes every move. Otherwise the cursor render and
     * an active scrollbar also see the move before the captured widget or the children.
     */
    @Override
    public ERWidget onMouseMove(int x, int y, int button)
    {
        if (m_bLayoutsSelector)
        {
            if (m_wLayoutsSelector.onMouseMove(x, y, button) != null)
                return (ERWidget)m_wLayoutsSelector;
        }
        if (m_wCreatorSimple.isVisible())
        {
            m_wCreatorSimple.onMouseMove(x, y, button);
            return (ERWidget)m_wCreatorSimple;
        }
        if (m_wSelector.isVisible())
        {
            m_wSelector.onMouseMove(x, y, button);
            return (ERWidget)m_wSelector;
        }

        if (m_wCursorRender != null)
        {
            m_wCursorRender.onMouseMove(x, y, button);
        }
        if (m_wScrollbar != null && scrollbarActive) m_wScrollbar.MouseMove(x, y, button);

        if (pInteractedWidget != null)
        {
            pInteractedWidget.onMouseMove(x, y, button);
            return pInteractedWidget;
        }
        int nChildren = children.Size();
        // only the first child that handles the move becomes the active tile
        ERWidget processed = null;
        for (int i = 0; i < nChildren; i++)
        {
            ERWidget child = children.Get(i);
            if (processed == null)
            {
                processed = child.onMouseMove(x, y, button);
                if (processed != null)
                {
                    if (child.nEventID == -2)
                    {
                        ((ERTileView)child).active = true;
                    }
                }
                else if (child.nEventID == -2)
                {
                    ((ERTileView)child).active = false;
                }
            }
            else if (child.nEventID == -2) ((ERTileView)child).active = false;
        }
        if (processed != null) return processed;
        return null;
    }

    /**
     * Any wheel event closes the monitor selector; the first child that handles it wins.
     */
    @Override
    public ERWidget onMouseWheel(int nWheelNumber, int nDirection, int x, int y)
    {
        if (m_bLayoutsSelector)
        {
            if (m_wLayoutsSelector.onMouseWheel(nWheelNumber, nDirection, x, y) != null)
                return (ERWidget)m_wLayoutsSelector;
            else LayoutsSelectionOff();
        }
        if (m_wSelector.isVisible()) monitorSelectionOff();
        int nChildren = children.Size();
        for (int i = 0; i < nChildren; i++)
        {
            ERWidget child = children.Get(i);
            ERWidget processed = child.onMouseWheel(nWheelNumber, nDirection, x, y);
            if (processed != null)
            {
                return processed;
            }
        }
        return null;
    }

    /**
     * Same order as onMouseDown, using the first touch point for the bounds test; it does not set
     * the header-animating flag.
     */
    @Override
    public ERWidget onTouchBegin(ERTouchEvent te)
    {
        if (!bActive) return null;
        boolean bOnMe = pointOn(te.x[0], te.y[0]);

        if (bClipChildren && !bOnMe) return null;
        // Special cases for pop up layouts

        if (m_bLayoutsSelector)
        {
            if (m_wLayoutsSelector.onTouchBegin(te) != null)
                return (ERWidget)m_wLayoutsSelector;
            else LayoutsSelectionOff();
        }

        if (m_wCreatorSimple.isVisible())
        {
            if (m_wCreatorSimple.onTouchBegin(te) != null)
                return (ERWidget)m_wCreatorSimple;
            else layoutCreationOff();
        }

        if (m_wSelector.isVisible())
        {
            if (m_wSelector.onTouchBegin(te) != null)
                return (ERWidget)m_wSelector;
            else monitorSelectionOff();
        }

        if (m_wScrollbar != null && m_wScrollbar.TouchBegin(te))
        {
            return m_wScrollbar;
        }

        if (pInteractedWidget != null)
        {
            pInteractedWidget.onTouchBegin(te);
            return pInteractedWidget;
        }

        int nChildren = children.Size();
        for (int i = 0; i < nChildren; i++)
        {
            ERWidget child = children.Get(i);
            ERWidget processed = child.onTouchBegin(te);
            if (processed != null)
            {
                if (child.nEventID == -2) pInteractedWidget = child;
                pLastTile = null;
                return processed;
            }
        }

        if (bOnMe) return this;
        else return null;
    }

    /**
     * Besides releasing the capture, a tile that handles the end becomes pLastTile, which
     * CheckForLocalizer treats like an active tile.
     */
    @Override
    public ERWidget onTouchEnd(ERTouchEvent te)
    {
        if (m_wScrollbar != null && scrollbarActive)
        {
            scrollbarActive = false;
        }

        if (m_bLayoutsSelector)
        {
            if (m_wLayoutsSelector.onTouchEnd(te) != null)
                return (ERWidget)m_wLayoutsSelector;
            return null;
        }
        if (m_wCreatorSimple.isVisible())
        {
            if (m_wCreatorSimple.onTouchEnd(te) != null)
                return (ERWidget)m_wCreatorSimple;
            return null;
        }
        if (m_wSelector.isVisible())
        {
            if (m_wSelector.onTouchEnd(te) != null)
                return (ERWidget)m_wSelector;
            monitorSelectionOff();
        }

        if (pInteractedWidget != null)
        {
            pInteractedWidget.onTouchEnd(te);
            pInteractedWidget = null;
            return null;
        }
        int nChildren = children.Size();
        for (int i = 0; i < nChildren; i++)
        {
            ERWidget child = children.Get(i);
            ERWidget processed = child.onTouchEnd(te);
            if (processed != null)
            {
                if (child.nEventID == -2) pLastTile = (ERTileView)child;
                return processed;
            }
        }
        return null;
    }

    /**
     * Mirrors onMouseMove, except that the scrollbar takes the move only while it is active and
     * reports handling it.
     */
    @Override
    public ERWidget onTouchMove(ERTouchEvent te, ERTouchEvent prevTE)
    {
        if (m_bLayoutsSelector)
        {
            if (m_wLayoutsSelector.onTouchMove(te, prevTE) != null)
                return (ERWidget)m_wLayoutsSelector;
        }
        if (m_wCreatorSimple.isVisible())
        {
            m_wCreatorSimple.onTouchMove(te, prevTE);
            return (ERWidget)m_wCreatorSimple;
        }
        if (m_wSelector.isVisible())
        {
            m_wSelector.onTouchMove(te, prevTE);
            return (ERWidget)m_wSelector;
        }

        if (m_wScrollbar != null && scrollbarActive && m_wScrollbar.TouchMove(te, prevTE))
        {
            return m_wScrollbar;
        }

        if (pInteractedWidget != null)
        {
            pInteractedWidget.onTouchMove(te, prevTE);
            return pInteractedWidget;
        }
        int nChildren = children.Size();
        // only the first child that handles the move becomes the active tile
        ERWidget processed = null;
        for (int i = 0; i < nChildren; i++)
        {
            ERWidget child = children.Get(i);
            if (processed == null)
            {
                processed = child.onTouchMove(te, prevTE);
                if (processed != null)
                {
                    if (child.nEventID == -2)
                    {
                        ((ERTileView)child).active = true;
                    }
                }
                else if (child.nEventID == -2)
                {
                    ((ERTileView)child).active = false;
                }
            }
            else if (child.nEventID == -2) ((ERTileView)child).active = false;
        }
        if (processed != null) return processed;
        return null;
    }
}
