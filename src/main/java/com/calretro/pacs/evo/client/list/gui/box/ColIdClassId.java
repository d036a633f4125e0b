/*
 * Issues unique class ids for column ids and records every issued (colId, classId) pair in one
 * list. getClassId hands out the bare colId first and suffixed names after that. getClassIdList
 * filters the recorded pairs, and remove drops a pair so that its name can be issued again.
 */
package com.calretro.pacs.evo.client.list.gui.box;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ColIdClassId {
    private List<ColIdClassIdPair> list = new ArrayList<>();

    public String getClassId(String colId) {
        if(colId == null) {
            return null;
        }
        List<String> classIdList = getClassIdList(colId);
        // The first request for "name" yields "name". While any pair for "name" is recorded, the
        // suffix starts at 0 and skips recorded names, giving "name 0", then "name 1", and so on.
        String classId = colId;
        if(classIdList.size() > 0) {
            int i = 0;
            classId = colId + " " + i;
            while(classIdList.contains(classId)) {
                classId = colId + " " + (++i);
            }
        }
        list.add(new ColIdClassIdPair(colId, classId));
        return classId;
    }

    public List<String> getClassIdList() {
        return getClassIdList(null);
    }

    public List<String> getClassIdList(String colId) {
        List<String> classIdList = new ArrayList<>();
        for(ColIdClassIdPair elem: list) {
            // A null colId matches every pair, so the no-argument overload returns all issued
            // class ids in the order they were issued.
            if(colId == null || (colId != null && colId.equals(elem.colId))) {
                classIdList.add(elem.classId);
            }
        }
        return classIdList;
    }

    public void remove(String colId, String classId) {

        // A null colId or classId removes nothing; otherwise only pairs that match both ids are
        // removed.
        if(colId != null && classId != null) {
            for(Iterator<ColIdClassIdPair> it = list.iterator(); it.hasNext();) {
                ColIdClassIdPair elem = it.next();
                if(colId.equals(elem.colId) && classId.equals(elem.classId)) {
                    it.remove();
                }
            }
        }
    }

    private class ColIdClassIdPair {
        private String colId;
        private String classId;
        public ColIdClassIdPair(String colId, String classId) {
            this.colId = colId;
            this.classId = classId;
        }
    }
}
