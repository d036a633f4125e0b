/*
 * Draws the header for one study inside an ERTileView. In thumbnail mode it shows the patient
 * name, study time and modality; otherwise it shows two columns: name and description, birth date
 * with age and sex beside study time, and accession beside series count. Nothing is drawn until
 * SetStudy supplies a study. UpdateViewSelf calls Prerender and uses prerenderedTexture when one
 * exists, and falls back to DoRender otherwise. The buttons are remove-study (26), created only
 * when the document holds more than one study at the time makeChildren runs, and report-panel
 * (27), which sends the study's ordinal to AppControl.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERImage;
import com.calretro.epvlib.erbase.ERLocalized;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.erbase.ERStudy;
import com.calretro.epvlib.math.JMathUtils;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

public class ERStudyHeader extends ERHeader {

  // ------------------------
  // Variable Definition
  // ------------------------
  public boolean m_bIsThumbnailPanel = false;
  /**
   * Zero means not yet captured. The value is taken once from m_nWidth on the first
   * vertical-sidebar render.
   */
  int m_HeaderWidth = 0;
  // ------------------------
  // Method Definition
  // ------------------------
  public ERStudyHeader(ERMobileView host, ERWidget parent, boolean MakeChildBoxes,
          boolean Visible, boolean bThumbPanel) {
    super(host, parent, MakeChildBoxes, Visible);
    nEventID = -4;
    // The cast means the constructor throws ClassCastException when the parent is not an
    // ERTileView.
    this.parent = (ERTileView) parent;
    m_bIsThumbnailPanel = bThumbPanel;

  }

  void SetHeaderWidth() {
    m_HeaderWidth = m_nWidth;
  }

  void windowOpenChange(boolean has) {
  }

  // ------------------------
  // Virtual Functions
  // ------------------------
  // Animation Parameters
  @Override
  protected void AnimateParameters() {
  }

  // Display
  protected void UpdateViewSelf(ERDoc doc) {
    // A height of zero or less skips all drawing, including the viewport setup.
    if (parent.studyHeaderHeight <= 0) {
      return;
    }

    // This local shadows the parent field for the rest of the method.
    ERTileView parent = (ERTileView) m_Parent;
    if (parent.m_bIsSidebar && !parent.m_Host.bSidebarOrientation) {
      // vertical sidebar mode: render relative to the parent panel's height
      if (m_HeaderWidth == 0) {
        SetHeaderWidth();
      }
      // In a vertical sidebar, the viewport takes its height from the parent panel instead of from
      // this header.
      renderer.setView(m_nPosX, m_nPosY, m_nWidth, parent.Height());
    } else {
      renderer.setView(m_nPosX, m_nPosY, m_nWidth, m_nHeight);
    }
    if (study != null) {
      Prerender(study, 1);
    }

    if (prerenderedTexture != null) {
      renderer.RenderSprite(prerenderedTexture, 0.99f);
    } else if (study != null) {
      DoRender(study);

    }
  }

  /**
   * src must be an ERStudy. A null src still gets the dark background and then returns.
   */
  public void DoRender(Object src) {
    float line, fCharSize, fLineSpacing, l, ml;

    float tab = 0.4f;
    Matrix4x4f mOrient = new Matrix4x4f();
    mOrient.r1(1.0f, 0.0f, 0.0f);
    mOrient.r2(0.0f, 1.0f, 0.0f);
    mOrient.r3(0.0f, 0.0f, 1.0f);
    Vector3f pos = new Vector3f(0.0f, 0.0f, -100.0f);
    ERCamera vph = new ERCamera(0, 0, m_nWidth, m_nHeight, pos, mOrient, false, (float) (m_nHeight) / (float)m_nWidth, 512);

    renderer.RenderSolidRect(ERSettings.MENU_COLOR_DARKER(), 0.99f);
    if (src == null) {
      return;
    }

    ERStudy pStdy = (ERStudy) src;

    String patient = pStdy.GetPatientName();
    String studytime = pStdy.GetStudyDateTime();
    String studydesc = pStdy.GetStudyDesc();

    String patientdob = pStdy.GetPatientDOB();
    String patientage = pStdy.GetPatientAge();
    String patientsex = pStdy.GetPatientSex();

    String accn = pStdy.GetStudyAccn();
    // The modality shown comes from series 0 only.
    String modality = pStdy.GetSeries(0).GetSeriesModality();
    String numseries_s = String.valueOf(pStdy.NumSeries());

    // Birth date and age are joined with no separator, and the sex follows a space: "19700101",
    // "054Y" and "M" give "19700101054Y M".
    String fcsr = patientdob.concat(patientage).concat(" ").concat(patientsex);

    fCharSize = vph.GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, true, 0f);
    fLineSpacing = fCharSize * 1.5f;
    // The first baseline sits a quarter of a character height below the top edge, since y is
    // measured as 1.0 - line.
    line = (0.25f) * fCharSize;

    // second column starts past the widest left-column text
    l = fCharSize * m_nHeight / m_nWidth;
    // l approximates one character's width in normalized x by scaling the character size by
    // height/width. With fCharSize 0.1, height 100 and width 400, l is 0.025. A 20-character name
    // then gives 0.5, and a 10-character accession at 0.7 scale gives 0.175, so tab is 0.525 and
    // the second column starts at x = -0.425.
    ml = JMathUtils.JMax(patient.length() * l, JMathUtils.JMax(accn.length() * l * 0.7f, fcsr.length() * l * 0.7f));
    tab = ml + l;
    float alpha = 1;

    if (m_bIsThumbnailPanel) {
      // patient info left side
      renderer.RenderText(patient, Anchor.TL, fCharSize, -2.0f, new Vector3f(-0.95f, 1.0f - line, 0.0f), vph,
              parent.m_OrientationTransform, ERSettings.TEXT_COLOR, alpha);
      line += fLineSpacing;
      // Every line after the first is drawn at 70% size, and the spacing is recomputed to match.
      fCharSize *= 0.7f;
      fLineSpacing = fCharSize * 1.5f;
      renderer.RenderText(studytime, Anchor.TL, fCharSize, -2.0f, new Vector3f(-0.95f, 1.0f - line, 0.0f), vph,
              parent.m_OrientationTransform, ERSettings.TEXT_COLOR_DARKER(), alpha);
      line += fLineSpacing;
      renderer.RenderText(modality, Anchor.TL, fCharSize, -2.0f, new Vector3f(-0.95f, 1.0f - line, 0.0f), vph,
              parent.m_OrientationTransform, ERSettings.TEXT_COLOR_DARKER(), alpha);
    } else {
      // patient info left side
      renderer.RenderText(patient, Anchor.TL, fCharSize, -2.0f, new Vector3f(-0.95f, 1.0f - line, 0.0f), vph,
              parent.m_OrientationTransform, ERSettings.TEXT_COLOR, alpha);
      renderer.RenderText(studydesc, Anchor.TL, fCharSize, -2.0f, new Vector3f(-0.95f + tab, 1.0f - line, 0.0f), vph,
              parent.m_OrientationTransform, ERSettings.TEXT_COLOR, alpha);
      line += fLineSpacing;
      fCharSize *= 0.7f;
      fLineSpacing = fCharSize * 1.5f;
      renderer.RenderText(fcsr, Anchor.TL, fCharSize, -2.0f, new Vector3f(-0.95f, 1.0f - line, 0.0f), vph,
              parent.m_OrientationTransform, ERSettings.TEXT_COLOR_DARKER(), alpha);
      renderer.RenderText(studytime, Anchor.TL, fCharSize, -2.0f, new Vector3f(-0.95f + tab, 1.0f - line, 0.0f), vph,
              parent.m_OrientationTransform, ERSettings.TEXT_COLOR_DARKER(), alpha);
      line += fLineSpacing;
      renderer.RenderText(accn, Anchor.TL, fCharSize, -2.0f, new Vector3f(-0.95f, 1.0f - line, 0.0f), vph,
              parent.m_OrientationTransform, ERSettings.TEXT_COLOR_DARKER(), alpha);
      renderer.RenderText(numseries_s, Anchor.TL, fCharSize, -2.0f, new Vector3f(-0.95f + tab, 1.0f - line, 0.0f), vph,
              parent.m_OrientationTransform, ERSettings.TEXT_COLOR_DARKER(), alpha);
    }
  }

  private ERStudy study = null;
  private ERButton openButton;

  public void SetStudy(ERStudy s) {
    study = s;
  }

  @Override
  protected void UpdateViewChildren(ERDoc doc) {
    // Nothing is drawn for the children while m_bInfoExpanded is set.
    if (m_bInfoExpanded) {
      return;
    }

    // background
    float s = 0.0f;
    if (!m_Host.handheld && ERSettings.ENABLE_WINDOW_OPEN) {
      // s is the width of the button strip as a fraction of the header: two icon slots on
      // non-handheld hosts with window-open enabled, one slot otherwise. Scaling x by s and
      // translating by t = 1 - s maps the rect [-1, 1] to [1 - 2s, 1], which pins the strip to the
      // right edge. With iconwidth 32 and width 640, s is about 0.113.
      s = (2.25f * iconwidth + 0.125f) / m_nWidth;
    } else {
      s = (1.125f * iconwidth + 0.125f) / m_nWidth;
    }
    float t = 1.0f - s;
    Vector3f v = new Vector3f(s, 1, 1);
    renderer.PostProj().AddLinScaler(v);
    v = new Vector3f(t, 0, 0);
    renderer.PostProj().AddLinTranslate(v);

    renderer.RenderSolidRect(ERSettings.MENU_COLOR_DARKER(), 0.99f);
    renderer.PostProj().Redo();

    // buttons
    for (int i = 0; i < children.Size(); i++) {
      children.Get(i).UpdateView(null);
    }
  }

  // --------------------
  // Button Events
  // --------------------
  @Override
  protected void makeChildren() {
    ERButton b;

    children.Clear();
    // This check runs only when children are rebuilt, so the button does not appear or disappear
    // as studies are added or removed in between.
    if (m_Host.m_pDoc.NumStudies() > 1) {
      b = new ERButton(m_Host, this, 26, 26, ERLocalized.getResource(ERLocalized.remove_study), ERHeader.icon_base_alpha, 0.99f, 1);
      b.SetRenderer(renderer);
      children.Add(b);
    }

    b = new ERButton(m_Host, this, 27, 27, ERLocalized.getResource(ERLocalized.toggle_report_panel), ERHeader.icon_base_alpha, 0.99f, 1);
    b.SetRenderer(renderer);
    children.Add(b);
  }

  @Override
  public void onButtonEvent(int id, ERClickEvent event, Vector3f pos) {
    switch (id) {
      case 27: {
        for (int i = 0; i < ((ERTileView) m_Parent).thumbtiles.length; i++) {
          if (((ERTileView) m_Parent).thumbtiles[i].header) {
            if (((ERTileView) m_Parent).thumbtiles[i].stdHead == this) {
              break;
            }
          }
        }
        // The value sent is the ordinal of the study stored through SetStudy.
        int index = study.nOrdinal;
        m_Host.myApp.AppControl(1, index, null);
        break;
      }
      case 26: {
        // find the tile holding this header; the tile after it carries the study's image
        int i;
        for (i = 0; i < ((ERTileView) m_Parent).thumbtiles.length; i++) {
          if (((ERTileView) m_Parent).thumbtiles[i].stdHead == this) {
            break;
          }
        }
        m_Host.myApp.clientLog("dropStudy button");
        ERImage pImg = ((ERTileView) m_Parent).thumbtiles[i + 1].thumbnail.GetImage();
        // The ordinal and UID are read before dropStudy is called and are then passed to
        // ChannelControl with code 5.
        int index = pImg.GetParentSeries().GetParentStudy().nOrdinal;
        String sid = pImg.GetParentSeries().GetParentStudy().GetStudyUID();

        m_Host.dropStudy(pImg);
        m_Host.myApp.ChannelControl(
                5,
                index,
                sid);
        break;
      }

    }
  }

  @Override
  protected void ResizeSelf() {
  }

  @Override
  protected void ResizeChildren() {
    for (int i = 0; i < children.Size(); i++) {
      ERWidget w = (ERWidget) children.Get(i);
      int px = 0, py = 0;

      // With a single study there is no button 26, so button 27 is shifted one slot right: 640 -
      // 72 + 36 = 604 for width 640 and iconwidth 32, which is where button 26 would otherwise
      // sit. Case 26 assigns rather than adds, so it ignores this shift.
      if (m_Host.m_pDoc.NumStudies() == 1) {
        px += (int) (iconwidth * 1.125f);
      }
      switch (w.Id()) {
        case 26:
          px = (int) (m_nWidth - iconwidth * 1.125);
          py = (m_nHeight - (int) iconheight) / 2;
          break;
        case 27:
          px += (int) (m_nWidth - iconwidth * 2.25);
          py += (m_nHeight - (int) iconheight) / 2;
          break;
      }

      w.Resize(m_nPosX + px, m_nPosY + py, iconwidth, iconheight);
      SetTranslate(w);
      SetScale(w);
    }
  }

  @Override
  protected boolean MouseUp(int x, int y, int button) {
    // Mouse-up is passed straight to the parent tile view.
    return parent.MouseUp(x, y, button);
  }
}
