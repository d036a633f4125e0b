/*
 * Draws a header bar for one series of a tile view: patient, study and series text on the left and
 * four icon buttons at the right edge, plus an annotation popup menu that replaces the buttons
 * while open. makeChildren builds the menu and buttons, ResizeChildren lays them out, and
 * onButtonEvent routes clicks by button number to the parent tile view or the host app. openMenu
 * hides the buttons and grows the menu from the click point; a later mouse or touch move calls
 * closeAnnotationMenu, which starts a countdown. AnimateParameters advances that countdown and,
 * once it reaches m_fAnnMenuRemoveTime, puts the buttons back. The menu flags, the countdown, the
 * growth coefficient and m_AnimTimeStamp are shared by these methods, so their order matters.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERLocalized;
import com.calretro.epvlib.erbase.ERSeries;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERStudy;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERSeriesHeader extends ERHeader {
    /**
     * Controls whether the link button is shown and whether the annotation toggle button sits four
     * or three slots from the right edge.
     */
    private boolean showLink = true;
    protected ERWidget ann_menu;

    /**
     * The layout is redone after the flag changes so the annotation toggle moves into or out of
     * the link button's slot.
     */
    void toggleShowLink(boolean show) {
        showLink = show;
        linkButton.setActive(showLink);
        linkButton.setVisible(showLink);
        ResizeChildren();
    }

    void windowOpenChange(boolean open) {
    }

    public ERSeriesHeader(ERMobileView host, ERWidget parent, boolean active, boolean visible) {
        super(host, parent, active, visible);

        this.nEventID = -5;
        // The cast throws ClassCastException unless the parent widget is an ERTileView; header
        // code below relies on tile view members such as Linking and seriesHeaderHeight.
        this.parent = (ERTileView)parent;
    }

    // Annotation callback
    protected void annotationSelected(int type) {
        this.m_Host.myApp.clientLog("annotation call:" + type);
        // The close only starts a countdown, and it is swallowed entirely if it is the first close
        // request since openMenu.
        closeAnnotationMenu();
        parent.annotationMode(type);
    }

    // Set when the menu opens so the first following close request is ignored
    private boolean stupidMouseMoveCounter = false;

    /**
     * Every child, the menu included, is hidden and disabled first, then only the menu is
     * re-enabled, so the buttons cannot be clicked while the menu is up.
     */
    protected void openMenu(int x, int y) {
        stupidMouseMoveCounter = true;

        for (int i = 0; i <this.children.size(); i++){
            children.get(i).setVisible(false);
            children.get(i).setActive(false);
        }

        ann_menu.setVisible(true);
        ann_menu.setActive(true);

        // The menu starts at zero size at the click point with a zero growth coefficient;
        // AnimateParameters then grows it toward the top-right corner.
        ann_menu.Resize(x, y, 0, 0);

        m_fStartupAnimationCoef = 0;
        ann_menu.setIconSize((int)(iconwidth * m_fStartupAnimationCoef), (int)(iconheight * m_fStartupAnimationCoef));
        SetStartup(x, y);

        this.menuopen = true;
        this.menuclosing = false;
        // Restarting the timestamp makes the first animation step measure time from the moment the
        // menu opened.
        m_AnimTimeStamp.Update();
    }

    /**
     * Closes at once without the countdown, leaving the same state as the end of the countdown in
     * AnimateParameters.
     */
    public void forceCloseAnnotationMenu(){
        for (int i = 0; i <this.children.size(); i++){
            children.get(i).setVisible(true);
            children.get(i).setActive(true);
        }
        // The loop above made the link button visible unconditionally, so it is set back to follow
        // showLink.
        linkButton.setActive(showLink);
        linkButton.setVisible(showLink);
        ann_menu.setVisible(false);
        ann_menu.setActive(false);
        this.menuclosing = false;
        this.menuopen = false;
        this.m_fAnnMenuRemoveCount = 0;
    }

    public void closeAnnotationMenu() {
        // The first request after openMenu is dropped, so the move that follows the opening click
        // does not start closing the menu.
        if(stupidMouseMoveCounter){
          stupidMouseMoveCounter = false;
          return;
        }
        // A close already in progress keeps its count instead of restarting it.
        if(this.menuclosing) return;

        this.menuclosing = true;
        // The count restarts from zero; AnimateParameters adds elapsed milliseconds until it
        // reaches m_fAnnMenuRemoveTime.
        this.m_fAnnMenuRemoveCount = 0;
        m_AnimTimeStamp.Update();
    }

    @Override
    public void DoRender(Object Img) {
        // This starting value is replaced by the measured column offset before any text is drawn.
        float tab = 0.4f;

        // An identity-oriented camera 100 units back with aspect height/width, used only to size
        // the text and to place it in the header's coordinates.
        Matrix4x4f mOrient = new Matrix4x4f();
        mOrient.r1(1.0f, 0.0f, 0.0f);
        mOrient.r2(0.0f, 1.0f, 0.0f);
        mOrient.r3(0.0f, 0.0f, 1.0f);
        Vector3f pos = new Vector3f(0.0f,0.0f,-100.0f);
        ERCamera vph
                = new ERCamera(0,0,m_nWidth,m_nHeight,pos,mOrient,
                false,(float)m_nHeight/m_nWidth,512.0f);

        // The post-projection is reset to identity so the background rectangle covers the whole
        // header.
        renderer.PostProj().SetLinTranslate(0,0,0);
        renderer.PostProj().SetLinScaler(1,1,1);

        renderer.RenderSolidRect(ERSettings.MENU_COLOR_DARKER(), 0.99f);

        ERSeries pSer = ((ERImage)Img).GetParentSeries();
        ERStudy pStdy = pSer.GetParentStudy();

        String patient = pStdy.GetPatientName();
        String studytime = pStdy.GetStudyDateTime();
        pStdy.GetStudyDesc();
        String patientdob = pStdy.GetPatientDOB();
        String patientage = pStdy.GetPatientAge();
        String patientsex = pStdy.GetPatientSex();
        String accn = pStdy.GetStudyAccn();
        int seriesNumber = pSer.GetSeriesNumber();
        int numImages = pSer.NumImages();
        int serIndex = 0;
        // Finds the 1-based position of this series in its study; the increment before break turns
        // index 2 into position 3, and a series not found leaves the value at NumSeries.
        for (serIndex = 0; serIndex < pStdy.NumSeries(); serIndex++) {
            if (pStdy.GetSeries(serIndex) == pSer) {
                serIndex++;
                break;
            }
        }

        // For series number 5, third of 7, with 1 image this gives "Series #5 (3 of 7, 1 Image)";
        // the plural is used only above one image, so 0 images also reads "Image".
        String scsr = "Series #"+seriesNumber+ " ("+serIndex+" of "+ pStdy.NumSeries()+", "+numImages+" Image"+(numImages>1?"s":"")+")";
        String sctr = pSer.GetSeriesModality() + " " + pSer.GetSeriesDescription();

        // Birth date and age are joined with no separator; concat throws NullPointerException if
        // any of the three values is null.
        String fcsr = patientdob.concat(patientage).concat(" ").concat(patientsex);

        float fCharSize = vph.GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, true, 0.0f);
        float fLineSpacing = fCharSize * 1.5f;
        // The first row starts a quarter of a character below the top edge.
        float line = 1 * fCharSize*0.25f;

        // Character height is scaled by height/width to get a horizontal width in the same
        // normalized units as the x positions.
        float charWidth = fCharSize * m_nHeight / m_nWidth;
        // Second and third row strings are measured at 0.7 because they are drawn at 70% size. For
        // a 20-char name, 10-char accession and 30-char fcsr: max(20, 7, 21) = 21 widths, so tab
        // is 22 widths.
        float maxLabelWidth = JMathUtils.JMax(patient.length() * charWidth, JMathUtils.JMax(accn.length() * charWidth * 0.7f, fcsr.length() * charWidth * 0.7f));
        tab = maxLabelWidth + charWidth;

        float alpha = 1f;

        // patient name # study time
        renderer.RenderText(patient, Anchor.TL, fCharSize, -2.0f,
                new Vector3f(-0.95f, 1.0f - line, 0),
                vph, parent.m_OrientationTransform, ERSettings.TEXT_COLOR, alpha);
        renderer.RenderText(studytime, Anchor.TL, fCharSize, -2.0f,
                new Vector3f(-0.95f+tab, 1.0f - line, 0),
                vph, parent.m_OrientationTransform, ERSettings.TEXT_COLOR, alpha);

        line += fLineSpacing;
        // Rows two and three use a 70% font, and the spacing is recomputed from the smaller size.
        fCharSize *= 0.70f;

        fLineSpacing = fCharSize * 1.5f;

        // Accession , age gender and series study desc
        renderer.RenderText(fcsr, Anchor.TL, fCharSize, -2.0f,
                new Vector3f(-0.95f, 1.0f - line, 0),
                vph, parent.m_OrientationTransform, ERSettings.TEXT_COLOR_DARKER(), alpha);
        renderer.RenderText(scsr, Anchor.TL, fCharSize, -2.0f,
                new Vector3f(-0.95f+tab, 1.0f - line, 0),
                vph, parent.m_OrientationTransform, ERSettings.TEXT_COLOR_DARKER(), alpha);

        line += fLineSpacing;

        renderer.RenderText(accn, Anchor.TL, fCharSize, -2.0f,
                new Vector3f(-0.95f, 1.0f - line, 0),
                vph, parent.m_OrientationTransform, ERSettings.TEXT_COLOR_DARKER(), alpha);

        renderer.RenderText(sctr, Anchor.TL, fCharSize, -2.0f,
                new Vector3f(-0.95f+tab, 1.0f - line, 0),
                vph, parent.m_OrientationTransform, ERSettings.TEXT_COLOR, alpha);
    }

    public boolean menuopen = false;
    public boolean menuclosing = false;
    private float m_fAnnMenuRemoveTime = 1000.0f; // Time to remove menu in milliseconds
    private float m_fAnnMenuRemoveCount = 0; // This is what counts until we kill the menu
    private ERButton linkButton;
    private ERButton openButton;
    private ERButton annTogButton;

    @Override
    protected void AnimateParameters() {
        // Milliseconds since the previous animation step; m_AnimTimeStamp is reset at the end of
        // every call.
        float passed_ms = m_AnimTimeStamp.Elapsed();

        if( this.menuclosing && this.m_fAnnMenuRemoveCount < this.m_fAnnMenuRemoveTime)
        {
            // IF menu is closing and counter has not reached time
            // Increment counter
            this.m_fAnnMenuRemoveCount += passed_ms;

        }
        else if( this.menuclosing && this.menuopen && this.m_fAnnMenuRemoveCount >= this.m_fAnnMenuRemoveTime)
        {
            // Countdown finished: all children come back, the link button follows showLink again,
            // and the menu is hidden and the counters cleared.
            for (int i = 0; i <this.children.size(); i++){
                children.get(i).setVisible(true);
                children.get(i).setActive(true);
            }
            linkButton.setActive(showLink);
            linkButton.setVisible(showLink);
            ann_menu.setVisible(false);
            ann_menu.setActive(false);
            this.menuclosing = false;
            this.menuopen = false;
            this.m_fAnnMenuRemoveCount = 0;
        }

        // Grows the coefficient from 0 to 1 at a rate of one per POPUP_ANIMATION_SPEED
        // milliseconds, clamped at 1 so the step stops once fully open.
        if(m_fStartupAnimationCoef != 1)
        {
            // Animate "expanding" the menu
            m_fStartupAnimationCoef += passed_ms / ERSettings.POPUP_ANIMATION_SPEED;
            if(m_fStartupAnimationCoef > 1)
            {
                m_fStartupAnimationCoef = 1.0f;
            }

            // Values from header
            int menuWidth =  (int)(.125 + 6.75*iconwidth);
            float px =  m_nPosX + m_nWidth - menuWidth;
            float py =  m_nPosY;
            // Do the animation to menu
            px = m_fStartupAnimationCoef * px + (1 - m_fStartupAnimationCoef) * m_nStartupAnimationX;
            py = m_fStartupAnimationCoef * py + (1 - m_fStartupAnimationCoef) * m_nStartupAnimationY;
            if(ann_menu.isVisible()){
                ann_menu.setIconSize((int)(m_fStartupAnimationCoef * iconwidth), (int)(m_fStartupAnimationCoef * iconheight));
                ann_menu.Resize((int)px, (int)py, (int) (m_fStartupAnimationCoef * menuWidth), (int) (m_fStartupAnimationCoef * m_nHeight));
            }
        }

        m_AnimTimeStamp.Update();
    }

    @Override
    protected void UpdateViewSelf(ERDoc doc) {

        // A header with zero or negative height draws nothing.
        if(parent.seriesHeaderHeight <= 0) return;

        ERImage Img = parent.getImage();
        // A cached texture, when Prerender produces one, is drawn as a sprite; otherwise the text
        // is rendered directly.
        Prerender(Img,0);
        if(prerenderedTexture != null) {
            renderer.RenderSprite(prerenderedTexture, .99f);
        }
        else {
            DoRender(Img);
        }
    }

    @Override
    protected void UpdateViewChildren(ERDoc doc) {
        // Nothing in the button area is drawn while the info view is expanded.
        if(m_bInfoExpanded) return;
        if(this.ann_menu.isVisible())
        {
            // Update children
            ann_menu.UpdateView(null);
        }
        else
        {
            // The strip's center sits at 1 minus its half width, so its right edge lands on the
            // header's right edge; it is 5.75 icon widths wide here and 4.625 in the other case.
            if(!m_Host.handheld && ERSettings.ENABLE_WINDOW_OPEN){
                // Shift right so the background starts at the buttons
                renderer.PostProj().AddLinTranslate(1.0f - (iconwidth * 2.875f / m_nWidth) * 2.0f , 0, 0);
                // Scale the background to the width of the buttons
                renderer.PostProj().AddLinScaler( (5.75f*iconwidth) / m_nWidth , 1 ,1 );
            } else{
                renderer.PostProj().AddLinTranslate(1.0f - (iconwidth * 2.3125f / m_nWidth) * 2.0f , 0, 0);
                renderer.PostProj().AddLinScaler( (4.625f*iconwidth) / m_nWidth , 1 ,1 );
            }
            // Color
            renderer.RenderSolidRect(ERSettings.MENU_COLOR_DARKER(), .99f);
            // Go to normal projection
            renderer.PostProj().Redo();

            // The link button's texture follows the tile view's linking state every frame.
            if(parent.Linking()) {
                linkButton.SetFixTexture(1);
            } else {
                linkButton.SetFixTexture(-1);
            }

            for(int i=0; i< children.Size(); i++)
            {
                children.Get(i).UpdateView(null);
            }
        }
    }

    @Override
    protected void makeChildren(){

        // Clearing first lets this run again without duplicating children.
        children.Clear();

        // This is the little menu
        ann_menu = new ERAnnotationMenuPopUp(this.m_Host, this, false, false);
        // The menu is created hidden and inactive and stays so until openMenu.
        this.children.add(ann_menu);

        // The numbers 27 to 30 given to these buttons are the same values onButtonEvent and
        // ResizeButtons switch on.
        ERButton reportButton = new ERButton(m_Host, this, 27, 27,
                                           ERLocalized.getResource(ERLocalized.toggle_report_panel),
                                           icon_base_alpha, 0.99f, 1);
        reportButton.SetRenderer(renderer);
        children.Add(reportButton);

        ERButton annButton = new ERButton(m_Host, this, 30, 30,
                                          ERLocalized.getResource(ERLocalized.create_annotations),
                                          icon_base_alpha, 0.99f, 1);
        annButton.SetRenderer(renderer);
        children.Add(annButton);

        linkButton = new ERButton(m_Host, this, 28, 28,
                                  ERLocalized.getResource(ERLocalized.toggle_series_linking),
                                  icon_base_alpha, 0.99f, 1);
        linkButton.SetRenderer(renderer);
        children.Add(linkButton);

        annTogButton = new ERButton(m_Host, this, 29, 29,
                                    ERLocalized.getResource(ERLocalized.toggle_annotations),
                                    icon_base_alpha, 0.99f, 1);
        annTogButton.SetRenderer(renderer);
        children.Add(annTogButton);
    }

    public void updateOpenButton(){
    }

    @Override
    public void onButtonEvent(int id, ERClickEvent event, Vector3f pos) {
        switch (id) {
            case 30:
                openMenu((int) pos.x, (int) pos.y);
                break;
            case 29:
                m_Host.myApp.clientLog("ERSeriesHeader onButtonEvent case ERButton.ANN_TOG");
                parent.annButtonClick();
                break;
            case 28:
                parent.SetLinking();
                break;
            case 27:
                m_Host.myApp.AppControl(1, parent.getStudyIndex(), null);
                break;
            case 25:
                // Event type 4 always sends the series and image query through ProcessMessage;
                // other types use AppControl(8) only when AppControl(9) returns 0.
                if (event.Type() == 4) {
                    this.ProcessMessage(2,
                            pos,
                            "cSeriesID=" + parent.m_pImage.GetParentSeries().GetSeriesUID() + "&cImageID=" + parent.m_pImage.getImageIndex());
                } else {
                    if (m_Host.myApp.AppControl(9, 0, "") == 0) {
                        m_Host.myApp.AppControl(8, -1, "cSeriesID=" + parent.m_pImage.GetParentSeries().GetSeriesUID() + "&cImageID=" + parent.m_pImage.getImageIndex());
                    } else {
                        this.ProcessMessage(2,
                                pos,
                                "cSeriesID=" + parent.m_pImage.GetParentSeries().GetSeriesUID() + "&cImageID=" + parent.m_pImage.getImageIndex());
                    }
                }
                break;

            default:
                break;
        }
    }

    public void showAnnotations(boolean fix)
    {
        m_Host.myApp.clientLog("ERSeriesHeader showAnnotations " + fix);
        // Same texture convention as the link button: 1 for on, -1 for off.
        annTogButton.SetFixTexture(fix?1:-1);
    }

    @Override
    protected void ResizeSelf() {
    }

    private void ResizeButtons() {
        int px, py;
        int cnt = 0;

        // Buttons are placed right to left in steps of 1.125 icon widths and centered vertically.
        // With iconwidth 32 and width 400: 27 at 364, 30 at 328, 28 at 292, 29 at 256, or 29 at
        // 292 when the link button is hidden.
        for(int i=0; i< this.children.Size(); i++)
        {
            ERWidget widget = children.get(i);
            switch (widget.Id()) {
                case 28:
                    if (showLink) {
                        px = (int) (m_nWidth - (iconwidth * 3.375));
                        py = ((int) m_nHeight - iconheight) / 2;
                        widget.Resize((int)m_nPosX + px, (int)m_nPosY + py, iconwidth, iconheight);
                        SetScale(widget);
                        SetTranslate(widget);
                    }
                    break;
                case 30:
                    px = (int) (m_nWidth - (iconwidth * 2.25));
                    py = ((int) m_nHeight - iconheight) / 2;
                    widget.Resize((int)m_nPosX + px, (int)m_nPosY + py, iconwidth, iconheight);
                    SetScale(widget);
                    SetTranslate(widget);
                    break;
                case 29:
                    cnt = showLink ? 4 : 3;
                    px = (int) (m_nWidth - (iconwidth * (cnt * 1.125)));
                    // Records the left edge of the leftmost button, which is always the annotation
                    // toggle.
                    m_fButtonsLeft = m_nPosX + px;
                    py = ((int) m_nHeight - iconheight) / 2;
                    widget.Resize((int)m_nPosX + px,(int) m_nPosY + py, iconwidth, iconheight);
                    SetScale(widget);
                    SetTranslate(widget);
                    // Each layout pass also resyncs the toggle's texture with the tile view's
                    // show_annotations flag.
                    annTogButton.SetFixTexture(parent.show_annotations ? 1:-1);
                    break;
                case 27:
                    px = (int) (m_nWidth - (iconwidth * 1.125));
                    py = ((int) m_nHeight - iconheight) / 2;
                    widget.Resize((int)m_nPosX + px, (int)m_nPosY + py, iconwidth, iconheight);
                    SetScale(widget);
                    SetTranslate(widget);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void ResizeChildren() {
        int width =  (int)(.125 + 6.75*iconwidth);
        // Width is constant and corner is fixed
        ann_menu.Resize((int)m_nPosX + m_nWidth - width, (int)m_nPosY, width, m_nHeight);
        ann_menu.setIconSize(iconwidth, iconheight);
        ResizeButtons();
    }

    protected void annotationMenuActive() {
        // Clearing the flag stops the countdown in AnimateParameters; the count itself is reset by
        // the next closeAnnotationMenu call.
        this.menuclosing = false;
    }

    @Override
    protected boolean MouseMove(int x, int y, int button) {
        // Any move while the menu is open requests a close, but the first one after opening is
        // dropped; the move is always reported as handled.
        if(this.menuopen){
            // Close the menu
            closeAnnotationMenu();
        }
        return true;
    }

    @Override
    protected boolean TouchMove(ERTouchEvent te , ERTouchEvent pte) {
        // Only the first touch point is used, passed on as button 0.
        return MouseMove(te.x[0],te.y[0],0);
    }
}
