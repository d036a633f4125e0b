package com.calretro.pacs.services.settings.service.forms.server;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.util.ArrayList;
import java.util.List;

public class PasswordConf {

    private static final String LOG_ID = "PasswordConf";

    public static final String ITEMLIST_SEPARATOR = ",";
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    /**
     * Read char types
     * @param passwordConf conf
     * @return comma separated list of enabled char types
     */
    public static String readChars(IMProperties passwordConf) {
        List<String>  charTypeList = new ArrayList<String>();
        for (PasswordCharEnum pce: PasswordCharEnum.values()) {
            if (TRUE.equals(passwordConf.getProperty(pce.name()))) {
                charTypeList.add(pce.name());
            }
        }
        return String.join(ITEMLIST_SEPARATOR, charTypeList);
    }

    /**
     * Disables all char types, then enables those named in the comma separated list
     * @param passwordConf conf
     * @param charTypes comma separated list of char types
     */
    public static void writeChars(IMProperties passwordConf, String charTypes) {
        if (passwordConf == null) {
            return;
        }

        for (PasswordCharEnum pce: PasswordCharEnum.values()) {
            passwordConf.put(pce.name(),FALSE);
        }

        if (charTypes == null || charTypes.isEmpty()) {
            return;
        }


        String[] charTypeArray = charTypes.split(ITEMLIST_SEPARATOR);
        for (String charType: charTypeArray) {
            try {
                PasswordCharEnum pce = PasswordCharEnum.valueOf(charType);
                passwordConf.put(pce.name(),TRUE);

            } catch (IllegalArgumentException iae) {
                Helper.defaultCatch(iae);
            }
        }

    }
}
