/*
 * Receives ColumnsWalker events: paired begin and end calls around each column and row, and one
 * call per leaf box.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JBox;

public interface ColumnsWalkerCallback {

    void colBegin();

    void colEnd();

    void rowBegin();

    void rowEnd();

    void field(JBox elem);

}
