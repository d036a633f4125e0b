/*
 * Orders ColidMappedObjects by a list of sort columns parsed from strings whose first two
 * characters give the direction. compare checks the columns in the given order, comparing the
 * lowercase display text that each column's IMType produces. It returns on the first column that
 * differs and negates the result for descending columns.
 */
package com.calretro.pacs.app.broker.table.internals.objectresult;

import com.calretro.pacs.modules.gwt.colidmapper.ColidMappedObject;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.types.IMType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ColidMappedObjectComparator implements Comparator<ColidMappedObject> {

    /**
     * One parsed sort column, holding its column id and its direction.
     */
    class Field{
        private String colid;
        private boolean ascending;

        public Field(String colid, boolean ascending) {
            this.colid = colid;
            this.ascending = ascending;
        }

        public String getColid() {
            return colid;
        }

        public boolean isAscending() {
            return ascending;
        }
    }

    private List<Field> fields = new ArrayList<Field>();
    private Session session;

    public ColidMappedObjectComparator(String[] sorting, Session session) {
        this.session = session;
        //Parse the strings
        for(String s : sorting){
            // Drops the two-character prefix, so each sorting string needs at least two
            // characters. a_UNAM becomes column UNAM ascending; any other prefix, such as d_UNAM,
            // gives descending.
            String field = s.substring(2);
            boolean ascending = false;
            if(s.startsWith("a_")){
                ascending = true;
            }
            fields.add(new Field(field, ascending));
        }
    }

    @Override
    public int compare(ColidMappedObject o1, ColidMappedObject o2) {
        if(fields.size() == 0){
            return -1;
        }

        for(Field f : fields){
            // Compares lowercased display text rather than raw stored values, so the order ignores
            // case and follows what each type shows.
            String firstvalue = IMType.getTypeForColid(f.getColid()).displayText(session, o1.get(f.getColid())).toLowerCase();
            String secondvalue = IMType.getTypeForColid(f.getColid()).displayText(session, o2.get(f.getColid())).toLowerCase();

            //Check String values for all fields until we find one that is different
            int c = firstvalue.compareTo(secondvalue);
            if(c != 0){
                if(f.isAscending()){
                    return c;
                }else {
                    return -c;
                }
            }
        }


        // The two objects are equal on every sort column.
        return 0;
    }
}
