/*
 * Lists five play speed choices, declared in order from X1 to X128.
 */
package com.calretro.pacs.evo.client.pages.settings.repoHandler;

public enum PlaySpeedEnum {
  X1,X4,X16,X64,X128
}
