/*
 * Serializable record of one effect in an edit. It holds type and subtypes, transition duration, a
 * volume level defaulting to 100, and absolute and relative start and end times. It also holds an
 * effect resource file path, an opacity range, interpolation, a caption flag and a ClipartParams
 * reference. Apart from the copy constructor, the members are plain accessors that store and
 * return values as given.
 */
package com.samsung.app.share.via.external;

import java.io.Serializable;

public class Edit implements Serializable {

    /**
     * A fixed serial id lets serialized instances be read back while the class stays compatible.
     */
    private static final long serialVersionUID = 425333203122752509L;
    public int addcaption = 0;
    private int subType;
    private int effectSubType;
    private int trans_duration;
    private int type;
    private int slotPosition;
    private int zoomFactor;

    /**
     * The volume a new Edit starts with, since volumeLevel is initialised from it.
     */
    public static final int DEFAULT_VOLUME = 100;

    private int effectStartTime;
    private int effectEndTime;

    /**
     * Stored independently of effectStartTime and effectEndTime; nothing in this class derives one
     * pair from the other.
     */
    private int relativeEffectStartTime;
    private int relativeEffectEndTime;
    private int volumeLevel = DEFAULT_VOLUME;

    private ClipartParams editParams;
    private String resourceFileName;
    private float opacityFrom;
    private float opacityTo;

    /**
     * Accessed through getmInterpolation and setmInterpolation; it is 0 until set.
     */
    private int mInterpolation = 0;

    public int getmInterpolation() {
        return mInterpolation;
    }

    public void setmInterpolation(int i) {
        mInterpolation = i;
    }

    public Edit() {}

    /*
     * Copy constructor; copies the effect settings of the given object.
     */
    public Edit(Edit edit) {
        // Copies only the effect settings. addcaption, slotPosition, zoomFactor, editParams and
        // mInterpolation keep their defaults in the new object.
        this.subType = edit.subType;
        this.effectSubType = edit.effectSubType;
        this.trans_duration = edit.trans_duration;
        this.type = edit.type;
        this.volumeLevel = edit.volumeLevel;
        this.effectStartTime = edit.effectStartTime;
        this.effectEndTime = edit.effectEndTime;
        this.relativeEffectStartTime = edit.relativeEffectStartTime;
        this.relativeEffectEndTime = edit.relativeEffectEndTime;

        // A null file name stays null in the copy. Otherwise the copy gets a new String with the
        // same characters.
        if (edit.resourceFileName != null) {
            this.resourceFileName = new String(edit.resourceFileName);
        }

        this.opacityFrom = edit.opacityFrom;
        this.opacityTo = edit.opacityTo;
    }

    public int getAddcaption() {
        return addcaption;
    }

    public ClipartParams getEditParams() {
        return editParams;
    }

    public int getSubType() {
        return subType;
    }

    public int getEffectSubType() {
        return effectSubType;
    }

    public int getTrans_duration() {
        return trans_duration;
    }

    public int getType() {
        return type;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public void setAddcaption(int addcaption) {
        this.addcaption = addcaption;
    }

    public void setEditParams(ClipartParams editParams) {
        this.editParams = editParams;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setEffectSubType(int subType) {
        this.effectSubType = subType;
    }

    public void setTrans_duration(int trans_duration) {
        this.trans_duration = trans_duration;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVolumeLevel(int volumeLevel) {
        this.volumeLevel = volumeLevel;
    }

    public void setEffectStartTime(int startTime) {
        this.effectStartTime = startTime;
    }

    public int getEffectStartTime() {
        return effectStartTime;
    }

    public void setEffectEndTime(int endTime) {
        this.effectEndTime = endTime;
    }

    public void setEffectResourceFile(String filepath) {
        this.resourceFileName = filepath;
    }

    public String getEffectResourceFile() {
        return this.resourceFileName;
    }

    /**
     * Sets both ends of the opacity range in one call, storing the values as given without
     * clamping.
     */
    public void setEffectAlpha(float startAlpha, float endAlpha) {
        this.opacityFrom = startAlpha;
        this.opacityTo = endAlpha;
    }

    public int getEffectEndTime() {
        return effectEndTime;
    }

    public void setRelativeEffectStartTime(int relativeStartTime) {
        this.relativeEffectStartTime = relativeStartTime;
    }

    public void setRelativeEffectEndTime(int relativeEndTime) {
        this.relativeEffectEndTime = relativeEndTime;
    }

    public int getRelativeEffectStartTime() {
        return this.relativeEffectStartTime;
    }

    public int getRelativeEffectEndTime() {
        return this.relativeEffectEndTime;
    }

}
