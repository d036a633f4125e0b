package com.calretro.pacs.evo.client.pages.settings.repoHandler;

import com.calretro.pacs.modules.gwt.datastructure.coord.Rect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Mount object with size parameters and list of files.
 * Represents a emulated mount on which files are added,
 * moved or deleted.
 */
public class EmulatedMount implements Serializable {

  private static final long serialVersionUID = 1L;

  // =============================================================================
  // Properties
  // =============================================================================
  
  /**
   * Name of this EmulatedMount.
   */
  private String name;
  
  /**
   * Disk size of the mount.
   */
  private long diskSize;
  
  /**
   * Reserved size of the mount.
   */
  private long reservedSize;
  
  /**
   * Rect of the mount to define positions and offsets.
   */
  private Rect rect;
  
  /**
   * Proportion of the space, which is reserved.
   */
  private float reservedInQuotient;
  
  /**
   * Space, which is reserved, transfered to pixel values.
   */
  private int reservedInPx;
  
  /**
   * Map of limits for VisibleMountPropEnum values, which should be shown in the
   * info box of the mount.
   */
  private EnumMap<VisibleMountPropEnum, Float> limitMap;
  
  /**
   * List of all EmulatedFile objects, which are added to this Mount.
   */
  private List<EmulatedFile> fileList;
  
  /**
   * Default constructor to make Serializable.
   * Do not use.
   */
  protected EmulatedMount() {
    
  }
  
  /**
   * Mount object with size parameters and list of files.
   * Important values on creation are diskSize and reservedSize.
   * This size are used to calculate the reserved space of the mount.
   * Everything else is simply stored in initial object.
   * @param name String for name of this EmulatedMount.
   * @param diskSize long for disk size of the mount.
   * @param reservedSize long for reserved size of the mount.
   * @param rect Rect with position and offset of the mount to draw object.
   * @param limitMap EnumMap containing all limits to VisibleMountPropEnum values.
   */
  public EmulatedMount(String name, long diskSize, long reservedSize, Rect rect, EnumMap<VisibleMountPropEnum, Float> limitMap) {
    this.name = name;
    this.rect = rect;
    this.diskSize = diskSize;
    this.reservedSize = reservedSize;
    this.reservedInQuotient = 0;
    // With a zero disk size or no reserved size, the quotient stays 0, which avoids dividing by
    // zero.
    if (diskSize > 0 && reservedSize > 0) {
      this.reservedInQuotient = (float) ((double) reservedSize / (double) diskSize);
    }
    calculateReservedInPx();
    this.limitMap = limitMap;
    fileList = new ArrayList<EmulatedFile>();
  }
  
  /**
   * Method to calculate reservedInPx.
   * @return int representing value in pixel.
   */
  private int calculateReservedInPx() {
    // The value is rounded here, while the file rects round down, so the reserved edge can differ
    // by one pixel.
    this.reservedInPx = Math.round(rect.getWidth() * reservedInQuotient);
    return this.reservedInPx;
  }
  
  /**
   * Adds a file to the mount.
   * @param fileName String for file name.
   * @param fileSizeInQuotient float propotion of file widht in proportion to the mount.
   * @return EmulatedFile that is added.
   */
  public EmulatedFile addFile(String fileName, float fileSizeInQuotient) {
    // Files added here always get a creation time of 0.
    long creationTimestamp = 0;
    EmulatedFile ef = new EmulatedFile(this, fileName, creationTimestamp, fileSizeInQuotient);
    // Added after construction, so the new file is not yet in the list when it works out its
    // offset and starts right after the existing files.
    fileList.add(ef);
    return ef;
  }
  
  /**
   * Method to resize the mount to given size.
   * All calculations for offsets are done from existing settings.
   * @param rect Rect for new sizing and position.
   */
  public void resize(Rect rect) {
    // The mount rect and reservedInPx must be updated before the files, because their rects are
    // derived from them.
    this.rect = rect;
    calculateReservedInPx();
    int nextFileOffsetInPixel = reservedInPx;
    for (EmulatedFile ef : fileList) {
      ef.calculateOffsetQuotient();
      // Files are placed one after another from their pixel widths rather than from
      // calculateOffsetInPx, so here files marked DELETE also move the offset by their rect width.
      ef.calculateRect(nextFileOffsetInPixel);
      nextFileOffsetInPixel += ef.getRect().getWidth();
    }
  }
  
  /**
   * Getter for name of the mount.
   * @return String with mount name.
   */
  public String getName() {
    return name;
  }
  
  /**
   * Getter for disk size.
   * @return long disk size.
   */
  public long getDiskSize() {
    return diskSize;
  }
  
  /**
   * Getter for reserved size.
   * @return long reserved size.
   */
  public long getReservedSize() {
    return reservedSize;
  }
  
  /**
   * Getter for the Rect representing this Mount.
   * @return Rect defining position and offsets.
   */
  public Rect getRect() {
    return rect;
  }

  /**
   * Getter for reserved size in proportion to mount size.
   * @return float for quotient.
   */
  public float getReservedInQuotient() {
    return reservedInQuotient;
  }
  
  /**
   * Getter for reserved size in pixel.
   * @return int for reserved size in pixel.
   */
  public int getReservedInPx() {
    return reservedInPx;
  }
  
  /**
   * Getter for all properties, which should be shown in info panel
   * for this mount.
   * @return EnumMap of all properties that should be shown.
   */
  public EnumMap<VisibleMountPropEnum, Float> getLimitMap() {
    return limitMap;
  }

  /**
   * List of all EmulatedFile objects added to this Mount.
   * @return List of EmulatedFile.
   */
  public List<EmulatedFile> getFileList() {
    return fileList;
  }
  
}
