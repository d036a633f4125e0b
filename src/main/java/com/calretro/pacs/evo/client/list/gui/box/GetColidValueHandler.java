/*
 * Callback that receives a column value once it is available asynchronously.
 */
package com.calretro.pacs.evo.client.list.gui.box;

public abstract class GetColidValueHandler {
    public abstract void onColidValueAvailable(String value);
}
