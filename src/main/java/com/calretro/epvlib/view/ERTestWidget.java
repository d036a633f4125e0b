/*
 * Draws a solid colour fill with sprite 14 over it and writes a log line on every redraw. It
 * creates no children, ignores button events, and leaves animation, resizing and child renderer
 * setup as empty overrides.
 */
package com.calretro.epvlib.view;

import com.calretro.epvlib.erbase.ERDoc;
import com.calretro.epvlib.math.Vector3f;

public class ERTestWidget extends ERWidget {

  // ------------------------
  // Method Definition
  // ------------------------
  public ERTestWidget(ERMobileView host, ERWidget parent, boolean MakeChildBoxes, boolean Visible) {
    super(host, parent, MakeChildBoxes, Visible);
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
    this.m_Host.myApp.clientLog("test update view");
    renderer.RenderSolidRect(new Vector3f(0.0f, 0.6f, 0.3f), 1.0f);
    renderer.RenderSprite(14, 1.0f);
  }

  protected void UpdateViewChildren(ERDoc doc) {
    return;
  }

  // --------------------
  // Button Events
  // --------------------
  @Override
  protected void makeChildren() {
  }

  @Override
  public void onButtonEvent(int id, ERClickEvent event, Vector3f pos) {
    return;
  }

  @Override
  protected void SetRendererChildren() {
    // Left empty to match makeChildren, which creates no children.
    return;
  }

  // Button Properties
  @Override
  protected void ResizeSelf() {
  }

  @Override
  protected void ResizeChildren() {
  }
}
