/*
 * Maps list column ids to row actions and pairs each action kind with the button image it shows
 * and an edit flag. getActionType turns a column id string into an ActionType, falling back to
 * UNDEFINED. A ListAction instance then holds that column id with its type, so getImageButtonType
 * can look up the icon. getDraggableActions supplies a fixed set of column ids.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ListAction implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each constant fixes its image and edit flag at construction, and several share an image.
     * DELETE, STUDY_DELETE, USER_DELETE, MEDIA_DELETE and NUKEDSTUDIES_DELETE all use
     * ImageButtonType.DELETE, yet only the first three are edit actions.
     */
    public enum ActionType {
        DELETE(ImageButtonType.DELETE, true),
        RENAME(ImageButtonType.NOTE, true),
        OVERRIDE(ImageButtonType.EDIT, true),
        EDIT(ImageButtonType.EDIT, true),

        COPY(ImageButtonType.COPY, false),

        INITIATE_RADAR(ImageButtonType.RADAR_NUDGE, false),

        STUDY_EDIT(ImageButtonType.EDIT, true),
        STUDY_WORKSTATION_OPEN(ImageButtonType.VIEW, false),
        STUDY_WORKSTATION_OPEN_CUSTOM1(ImageButtonType.VIEWER1, false),
        STUDY_WORKSTATION_OPEN_CUSTOM2(ImageButtonType.VIEWER2, false),
        STUDY_WORKSTATION_OPEN_CUSTOM3(ImageButtonType.VIEWER3, false),
        STUDY_WEBVIEWER_OPEN(ImageButtonType.QUICKVIEW, false),
        STUDY_WEBVIEWER_DIAG_OPEN(ImageButtonType.WEBVIEWERDIAG, false),
        STUDY_WEBVIEWER_DIAG_PRIORS_OPEN(ImageButtonType.WEBVIEWERDIAG_WITHPRIORS, false),
        STUDY_PREPARE(ImageButtonType.REHEAT, false),
        STUDY_FORWARD(ImageButtonType.FORWARD, false),
        STUDY_DELETE(ImageButtonType.DELETE, true),
        STUDY_SPLIT(ImageButtonType.STUDY_SPLIT, true),
        STUDY_MERGE(ImageButtonType.STUDY_MERGE, true),
        STUDY_SCAN_DOCUMENT(ImageButtonType.STUDY_SCAN, true),
        STUDY_UPLOAD_ATTACHMENT(ImageButtonType.ATTACHMENT, true),
        STUDY_DETAILS(ImageButtonType.STUDY_QV, false),
        APPROVE(ImageButtonType.APPROVE, true),
        MOVE_BETWEEN_HUBS(ImageButtonType.FORWARDARROW, false),
        LOCK_STATUS(ImageButtonType.LOCK, true),
        MULTIPLEMOUNT_STATUS(ImageButtonType.MULTIPLE_MOUNT, false),

        FORWARD(ImageButtonType.FORWARD, false),
        OPEN_WEBVIEWER(ImageButtonType.QUICKVIEW, false),
        OPEN_WORKSTATION(ImageButtonType.VIEW, false),

        STUDY_WORKSTATION_GROUP_OPEN(ImageButtonType.GROUPVIEW, false),
        COMPOUND(ImageButtonType.MERGE, true),
        VIEW_LIST(ImageButtonType.VIEW_LIST, false),

        CONF_NOTIFY(ImageButtonType.CONF_NOTIFY, true),
        CONF_PURGE(ImageButtonType.CONF_PURGE, true),
        CONF_PRINTREP(ImageButtonType.CONF_PRINTREP, true),
        CONF_FORWARD(ImageButtonType.CONF_FORWARD, true),
        CONF_RETRIEVE(ImageButtonType.CONF_RETRIEVE, true),
        CONF_REHEAT(ImageButtonType.REHEAT, true),
        CONF_COMPRESSDATA(ImageButtonType.CONF_POSTPROC, true),
        CONF_COMPRESS(ImageButtonType.CONF_COMPRESS, true),
        CONF_COPY(ImageButtonType.CONF_COPY, true),
        CONF_PREFETCH(ImageButtonType.CONF_PREFETCH, true),
        CONF_EDIT(ImageButtonType.CONF_EDIT, true),
        CONF_STOPSENDINGUPDATE(ImageButtonType.CONF_STOPSENDINGUPDATES, true),

        MERGE(ImageButtonType.MERGE, true),
        CREATE_ORDER(ImageButtonType.CREATE_ORDER, false),
        GROUP(ImageButtonType.MERGE, true),
        UNGROUP(ImageButtonType.UNMERGE, true),
        SHOW_ORDER(ImageButtonType.ATTACHMENT, false),

        OPEN_FOLDER(ImageButtonType.OPEN_FOLDER, false),

        LOGIN_STATE(ImageButtonType.USER_LOGIN, false),
        USER_EDIT(ImageButtonType.EDIT, true),
        USER_DELETE(ImageButtonType.DELETE, true),
        USER_LOCK(ImageButtonType.USER_LOCK, true),
        MEMBER_EDIT(ImageButtonType.EDIT_GROUP_MEMBERS, true),

        PROFILE_COPY(ImageButtonType.PROFILE_COPY, false),
        GET(ImageButtonType.BACKARROW, false),
        MOVE(ImageButtonType.FORWARDARROW, false),
        IMPORT(ImageButtonType.BACKARROW, false),
        SUSPEND(ImageButtonType.FILTER_RADIO_CONTAINS, true),
        SCHEDULE(ImageButtonType.APLAY, true),
        CHANGERELPRI(ImageButtonType.EDIT, true),

        MEDIA_DOWNLOAD(ImageButtonType.MEDIA_DOWNLOAD, false),
        MEDIA_DOWNLOAD_WARNING(ImageButtonType.MEDIA_DOWNLOAD_WARNING, false),
        MEDIA_DELETE(ImageButtonType.DELETE, false),
        MEDIA_ERROR_LOG(ImageButtonType.MEDIA_ERROR_LOG, false),
        MEDIA_LOG(ImageButtonType.MEDIA_LOG, false),
        NUKEDSTUDIES_DELETE(ImageButtonType.DELETE, false),

        /**
         * The result for any column id getActionType does not know, and the type of a ListAction
         * built with no arguments.
         */
        UNDEFINED(ImageButtonType.TODO, false),

        ;

        private ImageButtonType imageType;
        /**
         * Not set by the constructor, so it stays null until setHoverText is called.
         */
        private String hoverText;
        private boolean isEditAction;

        private ActionType(ImageButtonType imageType, boolean isEditAction) {
            this.imageType = imageType;
            this.isEditAction = isEditAction;
        }

        /**
         * Enum constants are single shared instances, so text set here is seen through every
         * ListAction and caller using that constant.
         */
        public void setHoverText(String hoverText) {
            this.hoverText = hoverText;
        }

        public String getHoverText() {
            return hoverText;
        }

        /**
         * A flag fixed per constant; COPY is false while CONF_COPY is true, although both are copy
         * actions.
         */
        public boolean isEditAction() {
            return isEditAction;
        }

    }

    /**
     * Null when built with the no-argument or type-only constructor.
     */
    private String colid;
    private ActionType actionType;

    public ListAction() {
        this(null, ActionType.UNDEFINED);
    }

    public ListAction(ActionType actionType) {
        this(null, actionType);
    }

    /**
     * Stores both values as given without checks, so a null type is accepted here but makes
     * getImageButtonType throw.
     */
    public ListAction(String colid, ActionType actionType) {
        this.colid = colid;
        this.actionType = actionType;
    }

    /**
     * colid must not be null, since a switch on a String throws NullPointerException for null.
     * Matching is exact and case-sensitive: "WLDL" gives STUDY_DELETE but "wldl" gives UNDEFINED.
     * Several ids share a type: FLDL, DODL, CRDL, OLDL and GRDL all give DELETE, WLME and CRME
     * give MERGE, and UACP and GRCP give COPY.
     */
    public static ActionType getActionType(String colid) {
        switch (colid) {
            // define all the allowed actions by colid
            case "NOTF":
                return ActionType.CONF_NOTIFY;
            case "ADEL":
                return ActionType.CONF_PURGE;
            case "APRN":
                return ActionType.CONF_PRINTREP;
            case "AFWD":
                return ActionType.CONF_FORWARD;
            case "ARET":
                return ActionType.CONF_RETRIEVE;
            case "AREH":
                return ActionType.CONF_REHEAT;
            case "DCPR":
                return ActionType.CONF_COMPRESSDATA;
            case "ACMP":
                return ActionType.CONF_COMPRESS;
            case "ACPY":
                return ActionType.CONF_COPY;
            case "AEDI":
                return ActionType.CONF_EDIT;
            case "APRF":
                return ActionType.CONF_PREFETCH;
            case "ASSU":
                return ActionType.CONF_STOPSENDINGUPDATE;

            case "WLIR":
                return ActionType.INITIATE_RADAR;
            case "WLED":
                return ActionType.STUDY_EDIT;
            case "WLWO":
                return ActionType.STUDY_WORKSTATION_OPEN;
            case "WLGO":
                return ActionType.STUDY_WORKSTATION_GROUP_OPEN;
            case "WLWV":
                return ActionType.STUDY_WEBVIEWER_OPEN;
            case "WLWC1":
                return ActionType.STUDY_WORKSTATION_OPEN_CUSTOM1;
            case "WLWC2":
                return ActionType.STUDY_WORKSTATION_OPEN_CUSTOM2;
            case "WLWC3":
                return ActionType.STUDY_WORKSTATION_OPEN_CUSTOM3;
            case "WLWD":
                return ActionType.STUDY_WEBVIEWER_DIAG_OPEN;
            case "WLWG":
                return ActionType.STUDY_WEBVIEWER_DIAG_PRIORS_OPEN;
            case "WLPR":
                return ActionType.STUDY_PREPARE;
            case "WLFW":
                return ActionType.STUDY_FORWARD;
            case "WLDL":
                return ActionType.STUDY_DELETE;
            case "WLSP":
                return ActionType.STUDY_SPLIT;
            case "WLSC":
                return ActionType.STUDY_SCAN_DOCUMENT;
            case "WLME":
                return ActionType.MERGE;
            case "WLUP":
                return ActionType.STUDY_UPLOAD_ATTACHMENT;
            case "WLDE":
                return ActionType.STUDY_DETAILS;
            case "WLAP":
                return ActionType.APPROVE;
            case "WLMH":
                return ActionType.MOVE_BETWEEN_HUBS;
            case "WLBL":
                return ActionType.LOCK_STATUS;
            case "WLMM":
                return ActionType.MULTIPLEMOUNT_STATUS;

            case "FLRE":
                return ActionType.RENAME;
            case "FLDL":
                return ActionType.DELETE;
            case "FLOP":
                return ActionType.OPEN_FOLDER;

            case "DODL":
                return ActionType.DELETE;
            case "DOED":
                return ActionType.EDIT;

            case "CRCO":
                return ActionType.CREATE_ORDER;
            case "CRME":
                return ActionType.MERGE;
            case "CRDL":
                return ActionType.DELETE;
            case "CRSH":
                return ActionType.SHOW_ORDER;
            case "OLDL":
                return ActionType.DELETE;
            case "OLRN":
                return ActionType.RENAME;
            case "OLVW":
                return ActionType.VIEW_LIST;

            case "UADL":
                return ActionType.USER_DELETE;
            case "UAED":
                return ActionType.USER_EDIT;
            case "UACP":
                return ActionType.COPY;
            case "LOGN":
                return ActionType.LOGIN_STATE;
            case "ULCB":
                return ActionType.USER_LOCK;
            case "GRDL":
                return ActionType.DELETE;
            case "GRED":
                return ActionType.EDIT;
            case "GRCP":
                return ActionType.COPY;
            case "GRME":
                return ActionType.MEMBER_EDIT;

            case "UAPC":
                return ActionType.PROFILE_COPY;

            // QR tab
            case "QRGT":
                return ActionType.MOVE;
            case "QRMV":
                return ActionType.GET;

            case "MIIM":
                return ActionType.IMPORT;

            case "MCAW":
                return ActionType.MEDIA_DOWNLOAD;
            case "MCAL":
                return ActionType.MEDIA_LOG;
            case "MCAD":
                return ActionType.MEDIA_DELETE;
            case "MCAE":
                return ActionType.CHANGERELPRI;

            case "NSDL":
                return ActionType.NUKEDSTUDIES_DELETE;

            // Any unlisted id lands here. Some constants, such as OVERRIDE, COMPOUND, GROUP and
            // UNGROUP, are never returned by this method and come only from code that names them
            // directly.
            default:
                return ActionType.UNDEFINED;
        }

    }

    /**
     * Returns a new fixed-size list on each call, so callers cannot add or remove entries. Each of
     * its 16 ids is also a key in getActionType: LOGN, the 12 configuration ids, and WLWC1 to
     * WLWC3.
     */
    public static List<String> getDraggableActions() {
        return Arrays.asList("LOGN", "NOTF", "ADEL", "APRN", "AFWD", "ARET", "AREH", "ACMP", "DCPR", "ACPY", "AEDI", "APRF", "ASSU", "WLWC1", "WLWC2", "WLWC3");
    }

    /**
     * Reads the image from the enum constant; throws NullPointerException if this action holds a
     * null type.
     */
    public ImageButtonType getImageButtonType() {
        return actionType.imageType;
    }

    public String getColid() {
        return colid;
    }

    public ActionType getType() {
        return actionType;
    }
}
