/*
 * Names the animation an EmulatedFile is in; files marked DELETE add no pixel width to later
 * files' offsets.
 */
package com.calretro.pacs.evo.client.pages.settings.repoHandler;

public enum AnimationTypeEnum {
  ADD, MOVE, DELETE, NONE
}
