/*
 * Serializable holder for one list of nuked-studies row items. The list sits in a public field
 * with no constructor, so it is null until assigned.
 */
package com.calretro.pacs.modules.gwt.descriptors.nukedstudies;

import java.io.Serializable;
import java.util.List;

public class NukedStudiesPageData implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * LIMIT and PAGE_SIZE are fixed public constants. Nothing in this class applies them.
     */
    public static final int LIMIT = 5000;
    public static final int PAGE_SIZE = 20;

    public List<NukedStudiesRowItem> nukedStudiesList;

}
