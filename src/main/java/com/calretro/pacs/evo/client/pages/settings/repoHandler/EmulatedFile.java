package com.calretro.pacs.evo.client.pages.settings.repoHandler;

import com.calretro.pacs.modules.gwt.datastructure.coord.Rect;

import java.io.Serializable;

/**
 * File object, which is part of a EmulatedMount.
 * This files can be added, moved and deleted.
 * All calculation are done in ceration and some simple getter are available.
 */
public class EmulatedFile implements Serializable {

  private static final long serialVersionUID = 1L;
  public static final int FILE_BORDER = 2;
  
  // =============================================================================
  // Properties defined on creating
  // =============================================================================

  private String name;
  private long creationTime;

  // =============================================================================
  // Properties for animation
  // =============================================================================
  
  private AnimationTypeEnum animationType;
  private int animationFrame;
  
  // =============================================================================
  // Properties for calculations in current frame
  // =============================================================================
  
  private EmulatedMount parentMount;
  private float offsetQuotient;
  private float widthQuotient;
  private Rect rect;
  
  // =============================================================================
  // Properties for source data on moveing
  // =============================================================================
  
  private EmulatedMount fromMount;
  private float fromOffsetQuotient;
  private float fromWidthQuotient;
  private Rect moveFrom;
  
  /**
   * Default constructor to make Serializable.
   * Do not use.
   */
  protected EmulatedFile() {
    
  }
 
  /**
   * File object, which is part of a EmulatedMount.
   * A new file is just added to a mount, so the new animationFrame
   * and animationType is properly set.
   * @param eMount EmulatedMount object, which owns the file.
   * @param name String representing name of the file.
   * @param creationTime long representing the creation time stamp of the file.
   * @param widthQuotient float representing the proportion of the file on the mount.
   */
  public EmulatedFile(EmulatedMount eMount, String name, long creationTime, float widthQuotient) {
    this.name = name;
    this.creationTime = creationTime;
    this.parentMount = eMount;
    // The offset must be computed before widthQuotient is set, because the rect below uses both.
    calculateOffsetQuotient();
    this.widthQuotient = widthQuotient;
    calculateRect(calculateOffsetInPx());
    // Set after the rect is built, so a new file always starts its ADD animation at frame 0.
    this.animationType = AnimationTypeEnum.ADD; 
    this.animationFrame = 0;
  }
  
  /**
   * Calculation of parameter offsetQuotient from existing settings.
   * @return float representing the offset of the file in proportion to the mount.
   */
  public float calculateOffsetQuotient() {
    // The offset begins after the reserved part of the mount and adds the widths of every file
    // listed before this one. A file not in the list yet gets the sum of all files.
    float allocatedSpace = parentMount.getReservedInQuotient();
    for (EmulatedFile ef : parentMount.getFileList()) {
      // Files are matched by name, so with duplicate names every file stops at the first match.
      if (ef.getName().equals(name)) {
        break;
      }
      // Deleted files still count here, because their widthQuotient was only set to 0.
      allocatedSpace += ef.getWidthQuotient();
    }
    this.offsetQuotient = allocatedSpace;
    return this.offsetQuotient;
  }
  
  /**
   * Calculation of the offset of the file in pixel from existing settings.
   * @return int representing the offset of the file in pixel.
   */
  public int calculateOffsetInPx() {
    int allocatedSpace = parentMount.getReservedInPx();
    for (EmulatedFile ef : parentMount.getFileList()) {
      if (ef.getName().equals(name)) {
        break;
      }
      // A file marked DELETE takes no pixels, so the files after it close the gap.
      if (!AnimationTypeEnum.DELETE.equals(ef.getAnimationType())) {
        allocatedSpace += ef.getRect().getWidth();
      }
    }
    return allocatedSpace;
  }

  /**
   * Calculation of parameter rect from existing settings.
   * @param leftOffsetInPx int representing the offset from left border in pixel.
   * @return Rect containing sizes after resizing.
   */
  public Rect calculateRect(int leftOffsetInPx) {
    int left = parentMount.getRect().getLeft() + leftOffsetInPx;
    // The right edge is rounded down from the mount width times (offset + width), and the width is
    // taken from that edge, so rounding errors do not add up along the mount. Example: a 200px
    // mount with offset 0.1 and width 0.25 gives an edge at 70; with a left offset of 20 the width
    // is 50.
    int width = (int) (parentMount.getRect().getWidth() * (this.offsetQuotient + this.widthQuotient)) - leftOffsetInPx;
    // The file is inset by FILE_BORDER at the top and bottom of the mount.
    int top = parentMount.getRect().getTop() + FILE_BORDER;
    int height = parentMount.getRect().getHeight() - 2 * FILE_BORDER;
    this.rect = new Rect(left, top, width, height);
    return this.rect;
  }
  
  /**
   * Method to move file from origin parent mount to another one.
   * Properly sets the fields for checking source parameter.
   * Additionally changes animation type to MOVE and resets the 
   * animation frame.
   * @param eMount EmulatedMount which should own the file.
   */
  public void prepareMoveTo(EmulatedMount eMount) {
    this.fromMount = parentMount;
    this.fromOffsetQuotient = this.offsetQuotient;
    this.fromWidthQuotient = this.widthQuotient;
    // The old rect must be saved before calculateRect replaces it, because moveFrom is the start
    // of the MOVE animation.
    this.moveFrom = this.rect; // works only before new calc
    this.parentMount = eMount;
    // This runs against the new mount while widthQuotient still holds the old proportion.
    calculateOffsetQuotient();
    // Rescaled so the file keeps its size in bytes. Example: 0.1 of a 500 disk moved to a 1000
    // disk becomes 0.05. A new disk size of 0 divides by zero and gives Infinity or NaN.
    this.widthQuotient = fromWidthQuotient * (float) ((double) fromMount.getDiskSize() / (double) parentMount.getDiskSize());
    calculateRect(calculateOffsetInPx());
    setAnimationType(AnimationTypeEnum.MOVE);
    setAnimationFrame(0);
  }
    
  /**
   * Method to delete a file.
   * Sets widthQuotient to 0 value and animation type to DELETE and
   * animationFrame to 0.
   */
  public void prepareDelete() {
    // The file stays in the list with zero width until it is removed elsewhere; the offsets of the
    // files after it lose its width.
    this.widthQuotient = 0;
    setAnimationType(AnimationTypeEnum.DELETE);
    setAnimationFrame(0);   
  }
  
  /**
   * Getter for name parameter of this file.
   * @return String wiuth name of file.
   */
  public String getName() {
    return name;
  }
  
  /**
   * Setter for name of this file.
   * @param name String with name.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Getter for creation timestamp parameter of this file.
   * @return long creation timestamp.
   */
  public long getCreationTime() {
    return creationTime;
  }

  /**
   * Setter for creation timestamp of this file.
   * @param creationTime long creation timestamp.
   */
  public void setCreationTime(long creationTime) {
    this.creationTime = creationTime;
  }

  /**
   * Getter for animation type of this file.
   * @return enum AnimationTypeEnum.
   */
  public AnimationTypeEnum getAnimationType() {
    return animationType;
  }

  /**
   * Setter AnimationTypeEnum for this file.
   * @param animationType AnimationTypeEnum.
   */
  public void setAnimationType(AnimationTypeEnum animationType) {
    this.animationType = animationType;
  }

  /**
   * Getter for animationFrame parameter of this file.
   * @return int for animationFrame.
   */
  public int getAnimationFrame() {
    return animationFrame;
  }

  /**
   * Setter for animation frame of this file.
   * @param animationFrame int for animationFrame.
   */
  public void setAnimationFrame(int animationFrame) {
    this.animationFrame = animationFrame;
  }

  /**
   * Getter for offset of file in proportion to parent mount.
   * @return float value for offsetQuotient.
   */
  public float getOffsetQuotient() {
    return offsetQuotient;
  }
  
  /**
   * Getter for width of file in proportion to parent mount.
   * @return float value for widthQuotient.
   */
  public float getWidthQuotient() {
    return widthQuotient;
  }
  
  /**
   * Getter for Rect representing this file.
   * @return Rect.
   */
  public Rect getRect() {
    return rect;
  }

  /**
   * Getter for fromOffsetQuotient for the source data of the file.
   * @return float value for fromOffsetQuotient.
   */
  public float getFromOffsetQuotient() {
    return fromOffsetQuotient;
  }
  
  /**
   * Getter for fromWidthQuotient for the source data of the file.
   * @return float value for fromWidthQuotient.
   */
  public float getFromWidthQuotient() {
    return fromWidthQuotient;
  }

  /**
   * Getter for moveFrom Rect for the source data of the file.
   * @return Rect.
   */
  public Rect getMoveFrom() {
    return moveFrom;
  }
  
  /**
   * Getter for parent mount of the file.
   * @return EmulatedMount.
   */
  public EmulatedMount getParentMount() {
    return parentMount;
  }
  
}
