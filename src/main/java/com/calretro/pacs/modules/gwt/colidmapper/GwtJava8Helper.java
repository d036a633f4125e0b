/*
 * Joins the toString of each list item, with the delimiter placed only between items, so [1, 2, 3]
 * with ", " gives "1, 2, 3" and an empty list gives "".
 */
package com.calretro.pacs.modules.gwt.colidmapper;

import java.util.List;

public class GwtJava8Helper
{
    public static <T>String join(List<T> list, String delimiter)
    {
        StringBuilder sb = new StringBuilder();
        int n=0;
        for (T item: list)
        {
            n++;
            sb.append(item.toString());
            if ( n < list.size())
                sb.append(delimiter);
        }
        return sb.toString();
    }
}
