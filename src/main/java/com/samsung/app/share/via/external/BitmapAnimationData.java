/*
 * Serializable description of a PNG frame animation. It holds an adjustable frame range within an
 * element and a separately kept original range. It also holds the template file name with start,
 * end and current indices inside that template, plus a flag read through isAssetResource. The copy
 * constructor duplicates every field except currentIndexInTemplate, which starts at zero in the
 * copy.
 */
package com.samsung.app.share.via.external;

import java.io.Serializable;

/*
 * Implementation of Class for PNG Animation Sequence
 */

public class BitmapAnimationData implements Serializable {
    /**
     * A fixed serial id keeps already serialized instances readable as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = -8274898564769998436L;

    /**
     * The working frame range. It is read and written through the StartFrameWithinElement and
     * EndFrameWithinElement accessors despite the different field names.
     */
    public int bitmap_animation_start_frame;
    public int bitmap_animation_end_frame;
    public String pngTemplateFileName;
    public int startIndexInTemplate;
    public int endIndexInTemplate;
    private boolean mAssetResource = false;
    public int currentIndexInTemplate;

    /**
     * Changed only through the Original setters, so the working range above can change while these
     * keep the values first given.
     */
    private int mOriginalStartFrameWithinElement;
    private int mOriginalEndFrameWithinElement;

    public BitmapAnimationData() {}

    /**
     * Numbers and the flag are copied by value; the template name string reference is shared with
     * the source object.
     */
    public BitmapAnimationData(BitmapAnimationData bitmapAnimationsData) {
        super();
        this.bitmap_animation_start_frame = bitmapAnimationsData.bitmap_animation_start_frame;
        this.bitmap_animation_end_frame = bitmapAnimationsData.bitmap_animation_end_frame;
        this.pngTemplateFileName = bitmapAnimationsData.pngTemplateFileName;
        this.startIndexInTemplate = bitmapAnimationsData.startIndexInTemplate;
        this.endIndexInTemplate = bitmapAnimationsData.endIndexInTemplate;
        this.mAssetResource = bitmapAnimationsData.mAssetResource;
        this.mOriginalStartFrameWithinElement =
                bitmapAnimationsData.mOriginalStartFrameWithinElement;
        this.mOriginalEndFrameWithinElement = bitmapAnimationsData.mOriginalEndFrameWithinElement;
    }

    public void setStartFrameWithinElement(int startFrameWithinElement) {
        this.bitmap_animation_start_frame = startFrameWithinElement;
    }

    public int getStartFrameWithinElement() {
        return this.bitmap_animation_start_frame;
    }

    public void setEndFrameWithinElement(int endFrameWithinElement) {
        this.bitmap_animation_end_frame = endFrameWithinElement;
    }

    public int getEndFrameWithinElement() {
        return this.bitmap_animation_end_frame;
    }

    public void setOriginalStartFrameWithinElement(int startFrameWithinElement) {
        this.mOriginalStartFrameWithinElement = startFrameWithinElement;
    }

    public int getOriginalStartFrameWithinElement() {
        return this.mOriginalStartFrameWithinElement;
    }

    public void setOriginalEndFrameWithinElement(int endFrameWithinElement) {
        this.mOriginalEndFrameWithinElement = endFrameWithinElement;
    }

    public int getOriginalEndFrameWithinElement() {
        return this.mOriginalEndFrameWithinElement;
    }

    public void setPNGTemplate(String PNGTemplate) {
        this.pngTemplateFileName = PNGTemplate;
    }

    public void setStartIndexInTemplate(int startIndex) {
        this.startIndexInTemplate = startIndex;
    }

    public void setEndIndexInTemplate(int endIndex) {
        this.endIndexInTemplate = endIndex;
    }

    public boolean isAssetResource() {
        return this.mAssetResource;
    }

    public void setAssetResource(boolean assetResource) {
        this.mAssetResource = assetResource;
    }


}
