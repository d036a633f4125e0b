/*
 * Walks a JBox tree depth-first and reports it to a callback. JCol and JRow nodes wrap their
 * children in begin and end calls, and any other box is reported as a field.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JBox;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JCol;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JRow;

public class ColumnsWalker {

    private JBox root;

    public ColumnsWalker(JBox box) {
        root = box;
    }

    /**
     * For a row that holds a field and a column with one field, the calls are rowBegin, field,
     * colBegin, field, colEnd, rowEnd.
     */
    private void walkImpl(JBox box, ColumnsWalkerCallback callback) {

        if (box instanceof JCol) {
            callback.colBegin();
            for (JBox jBoxElem : ((JCol)box).getjBoxList()) {
                walkImpl(jBoxElem, callback);
            }
            callback.colEnd();
        } else if (box instanceof JRow) {
            callback.rowBegin();
            for (JBox jBoxElem : ((JRow)box).getjBoxList()) {
                walkImpl(jBoxElem, callback);
            }
            callback.rowEnd();
        } else {
            callback.field(box);
        }
    }

    public void walk(ColumnsWalkerCallback callback) {
        walkImpl(root, callback);
    }

}
