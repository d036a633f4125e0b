/*
 * Collects the CSS class names for the custom-label views as string constants; the views shown use
 * MAINPANEL for the form, WARNINGLABEL for warnings, and CALCLABEL and CALCEXPR for the
 * calculated-field rows.
 */
package com.calretro.pacs.evo.client.pages.settings.customizelabels;

public class CustLabelsCssStyles {
    public static final String MAINPANEL = "CustLabelsMain";
    public static final String EDITDICOMPANEL = "CustLabelsEditDicom";
    public static final String WARNINGLABEL = "WarningLabel";
    public static final String TABLEPANEL = "TablePanel";
    public static final String SUBHEADER = "Subheader";
    public static final String CALCLABEL = "CalcLabel";
    public static final String CALCEXPR = "CalcExpression";
    public static final String ACTIONPANEL = "CustLabelsAction";
    public static final String INFOBOTTOMBAR = "InfoBottomBar";

}
