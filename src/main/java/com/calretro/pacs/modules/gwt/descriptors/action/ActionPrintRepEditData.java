/*
 * Carries the settings of a print-report action: a print-images flag, the chosen printers as one
 * string and the list of possible printers, with the type fixed to PRINT_REP.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

import java.util.ArrayList;
import java.util.List;

public class ActionPrintRepEditData extends ActionEditData {
    private static final long serialVersionUID = 1L;

    protected boolean printImages;
    protected String printers;
    protected List<String> possiblePrinters;

    public ActionPrintRepEditData() {
        setType(ActionType.PRINT_REP);
    }

    public ActionPrintRepEditData(String listOwner, String listName) {
        super(ActionType.PRINT_REP, listOwner, listName);
    }

    public boolean isPrintImages() {
        return printImages;
    }

    public void setPrintImages(boolean printImages) {
        this.printImages = printImages;
    }

    public String getPrinters() {
        return printers;
    }

    public void setPrinters(String printers) {
        this.printers = printers;
    }

    public void setPossiblePrinters(List<String> possiblePrinters) {
        this.possiblePrinters = possiblePrinters;
    }

    /**
     * Creates an empty list only when the field is null and returns the live list. An empty result
     * may therefore also mean that setPossiblePrinters(null) was called.
     */
    public List<String> getPossiblePrinters() {

        if (possiblePrinters == null) {
            possiblePrinters = new ArrayList<>();
        }
        return possiblePrinters;
    }

}
