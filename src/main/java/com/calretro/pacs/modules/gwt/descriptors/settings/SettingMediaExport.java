/*
 * Describes the media export setting: the engines offered in a dropdown, the selected engine, and
 * three groups of options, one for each of the LEGACY, REMOTE_MCS and LOCAL_MCS engines. The
 * ServerSetting constructor starts every field null, and setters fill them. setFrom takes the
 * selected engine from another instance, together with only the option group that belongs to it.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.descriptors.localization.EnumDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.Measurement;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.TimeUnit;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.MediaEngine;

import java.util.List;

public class SettingMediaExport extends SettingType {

    private static final long serialVersionUID = 1L;

    // ----------------------
    // settings for dropdown
    // ----------------------
    // each entry: media engine type with its localized name
    private List<EnumDescriptor<MediaEngine>> engines;

    // -------------------
    // settings for LEGACY
    // -------------------
    // max_disc_process
    private Integer legacyMaxProcess;
    // max_disc_iso_images
    private Integer legacyMaxIsoImage;
    // max_space
    private Integer legacyMaxSpace;
    // expired
    private Integer legacyExpired;

    // ---------------------
    // settings for REMOTE_MCS
    // ---------------------
    // for "select a media server" dropdown
    // Value: server name
    private List<String> mediaServers;

    // ---------------------
    // settings for LOCAL_MCS
    // ---------------------
    // local purge
    // downloaded threshold
    private Measurement<TimeUnit> localPurgeDownloaded;
    // completed threshold
    private Measurement<TimeUnit> localPurgeCompleted;

    // ---------------------
    // selected engine
    // ---------------------
    private MediaEngine selectedEngine;
    /**
     * Name picked from mediaServers; setFrom copies it with the REMOTE_MCS group.
     */
    private String selectedMediaServer;

    public SettingMediaExport() {
    }

    /**
     * Uses the enum constant's name as the setting id, so ss must be non-null.
     */
    public SettingMediaExport(ServerSetting ss) {
        super(ss.name());
        // Clears all fields, so each group reads as unset until a setter or setFrom fills it.
        engines = null;
        selectedEngine = null;

        legacyMaxProcess = null;
        legacyMaxIsoImage = null;
        legacyMaxSpace = null;
        legacyExpired = null;

        localPurgeDownloaded = null;
        localPurgeCompleted = null;

        mediaServers = null;
        selectedMediaServer = null;
    }

    public List<EnumDescriptor<MediaEngine>> getEngines() {
        return engines;
    }

    public void setEngines(List<EnumDescriptor<MediaEngine>> engines) {
        this.engines = engines;
    }

    public MediaEngine getSelectedEngine() {
        return selectedEngine;
    }

    public void setSelectedEngine(MediaEngine selectedEngine) {
        this.selectedEngine = selectedEngine;
    }

    public Integer getLegacyMaxProcess() {
        return legacyMaxProcess;
    }

    public void setLegacyMaxProcess(Integer legacyMaxProcess) {
        this.legacyMaxProcess = legacyMaxProcess;
    }

    public Integer getLegacyMaxIsoImage() {
        return legacyMaxIsoImage;
    }

    public void setLegacyMaxIsoImage(Integer legacyMaxIsoImage) {
        this.legacyMaxIsoImage = legacyMaxIsoImage;
    }

    public Integer getLegacyMaxSpace() {
        return legacyMaxSpace;
    }

    public void setLegacyMaxSpace(Integer legacyMaxSpace) {
        this.legacyMaxSpace = legacyMaxSpace;
    }

    public Integer getLegacyExpired() {
        return legacyExpired;
    }

    public void setLegacyExpired(Integer legacyExpired) {
        this.legacyExpired = legacyExpired;
    }

    public Measurement<TimeUnit> getLocalPurgeDownloaded() {
        return localPurgeDownloaded;
    }

    public void setLocalPurgeDownloaded(Measurement<TimeUnit> localPurgeDownloaded) {
        this.localPurgeDownloaded = localPurgeDownloaded;
    }

    public Measurement<TimeUnit> getLocalPurgeCompleted() {
        return localPurgeCompleted;
    }

    public void setLocalPurgeCompleted(Measurement<TimeUnit> localPurgeCompleted) {
        this.localPurgeCompleted = localPurgeCompleted;
    }

    public List<String> getMediaServers() {
        return mediaServers;
    }

    public void setMediaServers(List<String> mediaServers) {
        this.mediaServers = mediaServers;
    }

    public String getSelectedMediaServer() {
        return selectedMediaServer;
    }

    public void setSelectedMediaServer(String selectedMediaServer) {
        this.selectedMediaServer = selectedMediaServer;
    }

    /**
     * Copies orig's selected engine, then only the fields of that engine's group; the other groups
     * and the engines list keep this object's values. Example: if orig has REMOTE_MCS,
     * mediaServers and selectedMediaServer come from orig, while the legacy and local purge values
     * stay as they were. orig.selectedEngine must be non-null, because a switch on a null enum
     * throws NullPointerException. Lists and measurements are shared by reference.
     */
    public void setFrom(SettingMediaExport orig) {
        selectedEngine = orig.selectedEngine;
        switch (selectedEngine) {
        case LEGACY:
            legacyMaxProcess = orig.legacyMaxProcess;
            legacyMaxIsoImage = orig.legacyMaxIsoImage;
            legacyMaxSpace = orig.legacyMaxSpace;
            legacyExpired = orig.legacyExpired;
            break;
        case REMOTE_MCS:
            mediaServers = orig.mediaServers;
            selectedMediaServer = orig.selectedMediaServer;
            break;
        case LOCAL_MCS:
            localPurgeDownloaded = orig.localPurgeDownloaded;
            localPurgeCompleted = orig.localPurgeCompleted;
            break;
        // Any other engine copies nothing beyond selectedEngine.
        default:
            break;
        }
    }
}
