/*
 * Keeps a newest-first list of up to 20 status messages, counting back-to-back repeats of the
 * newest one instead of adding a new entry. addMsg stores a message, selects the newest entry,
 * resets the hide counter and starts the animated toggle button; AnimateParameters adds up elapsed
 * time and stops that animation once 1000 ms have passed. Button 39 expands the bar, but only
 * while messages exist. When expanded, the bar draws a background and the entry at displayIndex,
 * and buttons 37, 38 and 26 scroll through or delete entries. Mouse and touch input are claimed
 * only while expanded, and touch forwards its first point to the mouse handlers.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.erbase.ERLocalized;
import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.Matrix4x4f;
import com.calretro.epvlib.math.Vector3f;

import java.util.Date;

public class ERStatusBar extends ERWidget {

  // ------------------------
  // Variable Definition
  // ------------------------
  private ERAnimButton workButton;
  private boolean expanded = false;
  private static final int MAX_MSG = 20;
  /**
   * -1 means no entry is selected; the first addMsg sets it to 0, and scrollMsgs and delete keep
   * it inside the list bounds.
   */
  private int displayIndex = -1;

  /**
   * Only the newest entry (index 0) is compared, so a message is folded into an existing entry
   * only when it repeats the one just before it. A match calls inc on that entry instead of
   * inserting a new one.
   */
  private boolean haveMsg(String msg) {
    if ((!msgs.isEmpty()) && msgs.get(0).Msg().equals(msg)) {
      msgs.get(0).inc();
      return true;
    }
    return false;
  }
  private void animateButton(boolean bActive) {
    workButton.SetAnimate(bActive);
  }
  /**
   * New entries go to the front, so trimming from the end drops the oldest. With 20 stored, a 21st
   * distinct message removes the entry at index 20.
   */
  private void storeMsg(String msg) {
    if (haveMsg(msg)) {
      return;
    }
    StatusMsg n_msg = new StatusMsg(msg, new Date());
    msgs.add(0, n_msg);
    // enforce size limit on msgs list
    while (msgs.size() > MAX_MSG) {
      msgs.remove(msgs.size() - 1);
    }
  }
  public boolean isExpanded() {
    return expanded;
  }

  // ------------------------
  // Method Definition
  // ------------------------
  private void delete() {
    msgs.remove(displayIndex);
    if (msgs.isEmpty() && expanded) {
      expanded = false;
    }
    if (displayIndex > (msgs.size() - 1)) {
      displayIndex = msgs.size() - 1;
    }
  }
  public ERStatusBar(ERMobileView host, ERViewApp app, boolean MakeChildBoxes, boolean Visible) {
    super(host, host, MakeChildBoxes, Visible);
  }
  /**
   * The lower bound is checked first and the upper bound second, so an empty list ends at -1.
   * Example: 5 entries, index 1, delta +100 gives 101, which is clamped to 4. Scrolling also stops
   * the button animation and restarts the hide timing.
   */
  public void scrollMsgs(int nMouseDelta) {
    animateButton(false);
    displayIndex += nMouseDelta;
    if (displayIndex < 0) {
      displayIndex = 0;
    } else if (displayIndex > (msgs.size() - 1)) {
      displayIndex = msgs.size() - 1;
    }
    m_AnimTimeStamp.Update();
    m_fHideCounter = 0.0f;
  }
  public void addMsg(String msg) {
    if ((msg == null) || msg.isEmpty()) {
      return;
    }

    storeMsg(msg);

    // A new message always brings the view back to the newest entry, even after the user has
    // scrolled.
    displayIndex = 0;
    m_AnimTimeStamp.Update();
    m_fHideCounter = 0.0f;
    animateButton(true);
  }
  // ------------------------
  // Layout Definition
  // ------------------------
  private ERArray<StatusMsg> msgs = new ERArray<StatusMsg>();
  // ------------------------
  // Virtual Functions
  // ------------------------
  // Animation Parameters
  private float m_fHideTime = 1000.0f; //ms
  /**
   * Reset to zero by addMsg, scrollMsgs and MouseMove, so any of these postpones the point at
   * which the button stops animating.
   */
  public float m_fHideCounter = 0.0f;

  /**
   * Runs only while messages exist and adds the milliseconds since the last frame. The timestamp
   * is refreshed every frame so that Elapsed measures one frame at a time; at 16 ms per frame the
   * 1000 ms limit is reached after about 63 frames.
   */
  @Override
  protected void AnimateParameters() {
    if (!msgs.isEmpty()) {
      float passed_ms = m_AnimTimeStamp.Elapsed();
      m_fHideCounter += passed_ms;

      if (m_fHideCounter >= m_fHideTime) {
        animateButton(false);
      }
      m_AnimTimeStamp.Update();
    }
  }

  // Display
  protected void UpdateViewSelf(ERDoc doc) {
    // The viewport is set before the expanded check, so it is in place whether or not anything is
    // drawn.
    renderer.setView(m_nPosX, m_nPosY, m_nWidth, m_nHeight);


    if (!expanded) {
      return;
    }

    // background
    renderer.RenderSolidRect(ERSettings.MENU_COLOR, 0.99f);
    if (msgs.isEmpty()) {
      return;
    }

    // camera
    Matrix4x4f m_OrientationTransform = Matrix4x4f.createRotationMatrix(0.0f, 0.0f, 0.0f);
    // set up VP to write from upper left
    Matrix4x4f mOrient = new Matrix4x4f();
    mOrient.r1(1.0f, 0.0f, 0.0f);
    mOrient.r2(0.0f, 1.0f, 0.0f);
    mOrient.r3(0.0f, 0.0f, 1.0f);
    Vector3f pos = new Vector3f(0.0f, 0.0f, -100.0f);
    // The camera sits at z = -100 with an identity orientation, and its aspect is height divided
    // by width.
    ERCamera vph = new ERCamera(0, 0, m_nWidth, m_nHeight, pos, mOrient, false, (float) (m_nHeight) / (float)m_nWidth, 512);

    // text
    float fCharSize = GetGLCharSizeInches(ERMobileView.CHARSIZE_SMALL, m_Parent, m_Host.m_fOrientationAngle);
    pos = new Vector3f(-0.95f, 0.0f, 0.0f);
    StatusMsg msg = msgs.get(displayIndex);
    // Produces "[first - last] (Repeated n times) text" once the entry has a last date, and
    // "[date] text" otherwise.
    String text = "[" + msg.Date();
    if (msg.LastDate() != null) {
      text += " - " + msg.LastDate() + "] (Repeated " + msg.Cnt() + " times) ";
    } else {
      text += "] ";
    }
    text += msg.Msg();
    renderer.RenderText(text, Anchor.ML, fCharSize, -2.0f, pos, vph, m_OrientationTransform, ERSettings.TEXT_COLOR, 0.99f);
  }

  /**
   * When collapsed, only the toggle button is drawn, and only if there are messages. When
   * expanded, all four buttons are drawn over a strip that starts 5 icon widths from the right
   * edge, which covers the 4.5 icon widths the buttons occupy.
   */
  protected void UpdateViewChildren(ERDoc doc) {
    if (!expanded) {
      if (!msgs.isEmpty()) {
        workButton.UpdateView();
      }
    } else {
    // status bar icons overwrite the text as the status bar is scrolled,
    // so put a colored rect behind them
      renderer.setView(m_nPosX+m_nWidth-5*iconwidth, m_nPosY, m_nWidth, m_nHeight);
      renderer.RenderSolidRect(ERSettings.MENU_COLOR, 0.99f);
      renderer.setView(m_nPosX, m_nPosY, m_nWidth, m_nHeight);
      for (int i = 0; i < children.Size(); i++) {
        children.Get(i).UpdateView(null);
      }
    }
  }

  // Button Events
  @Override
  protected void makeChildren() {
    // The ids 39, 37, 38 and 26 are used both as the event ids in onButtonEvent and as the layout
    // keys in ResizeChildren.
    children.Clear();

    workButton = new ERAnimButton(m_Host, this, 39, 39, ERLocalized.getResource(ERLocalized.toggle_status_bar), ERHeader.icon_base_alpha, 0.99f, 1);
    workButton.SetRenderer(renderer);
    children.Add(workButton);

    ERButton b = new ERButton(m_Host, this, 37, 37, ERLocalized.getResource(ERLocalized.previous_message), ERHeader.icon_base_alpha, 0.99f, 2);
    b.SetRenderer(renderer);
    children.Add(b);
    b = new ERButton(m_Host, this, 38, 38, ERLocalized.getResource(ERLocalized.next_message), ERHeader.icon_base_alpha, 0.99f, 2);
    b.SetRenderer(renderer);
    children.Add(b);
    b = new ERButton(m_Host, this, 26, 26, ERLocalized.getResource(ERLocalized.remove_message), ERHeader.icon_base_alpha, 0.99f, 1);
    b.SetRenderer(renderer);
    children.Add(b);
  }
  @Override
  public void onButtonEvent(int id, ERClickEvent event, Vector3f pos) {
    switch (id) {
      // Expanding is refused when the list is empty, while collapsing is always allowed.
      case 39:
        if (!expanded) {
          if (!msgs.isEmpty()) {
            expanded = true;
          }
        } else {
          expanded = false;
        }
        break;
      case 37:
        // An event of type 1 moves one entry toward older messages. Any other type moves 100
        // entries, which scrollMsgs clamps to the oldest.
        if (event.Type() == 1) {
          scrollMsgs(1);
        } else {
          scrollMsgs(+100);
        }
        break;
      case 38:
        if (event.Type() == 1) {
          scrollMsgs(-1);
        } else {
          scrollMsgs(-100);
        }
        break;
      case 26:
        delete();
        break;
    }
  }

  // Button Properties
  @Override
  protected void ResizeSelf() {
  }

  @Override
  protected void ResizeChildren() {
    for (int i = 0; i < children.Size(); i++) {
      ERWidget w = (ERWidget) children.Get(i);
      int px = 0, py = 0;
      if (w.Id() == 39) {
        // Buttons are placed leftward from the right edge, 1.125 icon widths apart. With width 800
        // and iconwidth 32, the x offsets are 764, 728, 692 and 656.
        px = (int) (m_nWidth - 1.125f * iconwidth);
      } else if (w.Id() == 37) {
        px = (int) (m_nWidth - 1.125f * 2.0f * iconwidth);
      } else if (w.Id() == 38) {
        px = (int) (m_nWidth - 1.125f * 3.0f * iconwidth);
      } else if (w.Id() == 26) {
        px = (int) (m_nWidth - 1.125f * 4.0f * iconwidth);
      } else {
        continue;
      }
      w.Resize(m_nPosX + px, m_nPosY + py, iconwidth, iconheight);
      SetTranslate(w);
      SetScale(w);
    }
  }

  // Mouse Events
  @Override
  protected boolean MouseDown(int x, int y, int button) {
    // Returns false while collapsed and true while expanded; MouseUp follows the same rule.
    if (!expanded) {
      return false;
    }
    return true;
  }

  @Override
  protected boolean MouseUp(int x, int y, int button) {
    if (!expanded) {
      return false;
    }
    return true;
  }

  @Override
  protected boolean MouseMove(int x, int y, int button) {
    if (!expanded) {
      return false;
    }
    // Mouse movement over the expanded bar restarts the hide timing.
    m_fHideCounter = 0.0f;
    return true;
  }

  @Override
  protected boolean MouseWheel(int nWheelNumber, int nDirection, int x, int y) {
    if (!expanded) {
      return false;
    }

    // Integer division means wheel values below 3 in magnitude scroll nothing; a value of 6
    // scrolls 2 entries.
    nDirection /= 3;
    scrollMsgs(nDirection);
    return true;
  }

  // Touch Events
  @Override
  protected boolean TouchBegin(ERTouchEvent te) {
    // Touch input uses only the first touch point and reports it as button 0.
    return MouseDown(te.x[0], te.y[0], 0);
  }

  @Override
  protected boolean TouchEnd(ERTouchEvent te) {
    return MouseUp(te.x[0], te.y[0], 0);
  }

  @Override
  protected boolean TouchMove(ERTouchEvent te, ERTouchEvent pte) {
    return MouseMove(te.x[0], te.y[0], 0);
  }
}
