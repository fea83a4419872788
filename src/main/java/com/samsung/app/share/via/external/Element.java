/*
 * Holds the editing state of one timeline clip as a serializable bean: source and audio paths,
 * clip, group and storyboard times, start and end transform matrices, overlaps with neighbouring
 * clips, resize settings and an ordered list of slow motion regions. Most members are plain
 * accessors. The exceptions tie fields together: setting the start or end time, or the overlap at
 * either end, pulls the first or last slow motion region inside the part of the clip that is not
 * overlapped. Two copy paths exist, the copy constructor and createBasicElementFrom, and they
 * carry different sets of fields.
 */
package com.samsung.app.share.via.external;

import android.graphics.Matrix;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class Element implements Serializable
{

    /**
     * Fixed so that stored elements still deserialize after compatible changes; changing it makes
     * earlier serialized elements unreadable.
     */
    private static final long serialVersionUID = -5555112953761847475L;
    public static final int BLANK_CONTENT_DURATION = 3000;
    private long outputSize;

    /**
     * Resize settings used only through the getResize.../setResize... accessors; neither the copy
     * constructor nor createBasicElementFrom copies them, so a copy starts with zero or null
     * values here.
     */
    int            audioCodecType;
    String         inputFileName;
    /**
     * Stay false until isEndElement(trans) or isStartElement(trans) is called, and are not carried
     * over by either copy path.
     */
    public boolean isEndElement;
    public boolean isStartElement;
    int            maxOutFileSize;
    String         outputFileName;
    int            outputHeight;
    int            outputWidth;
    long           resizeEndTime;
    long           resizeStartTime;

    int videoCodecType;

    /**
     * Kept apart from isUHD: this one is set through setFlagForUHDVideo, and neither copy path
     * copies it.
     */
    boolean isUHDVideo = false;

    /**
     * Margins in the same millisecond units as startTime and endTime; the slow motion clamps keep
     * regions this far inside the clip ends. The default 0 gives no margin.
     */
    private int overLapAtStart = 0;
    private int overLapAtEnd = 0;

    public int     ID                 = 0;
    public boolean isOverLapPossible  = true;
    public String  alphaImageFileName = "";
    public String  alphaImageFileName_q=""; 

    public int     audVidType         = 3;        // Constant used for selecting the elements type
                                                  // Audio Vs Video

    public boolean   autoEdited           = false;

    /**
     * Together with endTime 6000 and startTime 0, a fresh element spans 0 to 6000 ms.
     */
    private int duration   = 6000;  // millisecond

    public float elementScale = 58.666668f;
    
    /**
     * Nine values in the row-major order Matrix.setValues and getValues use; getMatrix(false) and
     * setMatrix(m, false) read and replace this array.
     */
    private float[]  end_values       = { 1.000001f, 0.0f, 0.0f, 0.0f, 1.000001f, 0.0f, 0.0f, 0.0f, 1f };
    private int   endTime      = 6000;
    private int      groupID            = 0;
    public boolean   isMergeFullFile      = false;
    private float    ratioInGroup       = 1.0f;
    /**
     * Start-of-clip counterpart of end_values, read by getMatrix(true) and replaced by
     * setMatrix(m, true).
     */
    private float[] start_values      = { 1.000001f, 0.0f, 0.0f, 0.0f, 1.000001f, 0.0f, 0.0f, 0.0f, 1f };
    public String  templateFileName   = "";
    public String  templateFileName_q = "";

    private int     recordingMode     = 0;
    private String  fastMotionDataPath = null;

    /**
     * Order matters: the clamps treat index 0 as the first region and the last index as the last
     * one, and nothing here sorts the list.
     */
    private List<SlowMotionRegion> regions = new Vector<SlowMotionRegion>();
    private boolean                isSlowTVideo = false;
    private int                    numSvcLayers = 0;
    private boolean                isAudioOff   = false;
    private boolean                is3DElement  = false;
    private boolean recordSuccess = false;
    private boolean mAssetResource = false;
    private boolean isUHD = false;
    private boolean isWQHD = false;
    private int orientation = 0;
    private int mBackgroundColor = 0;

    public String  audFilePath1;
    // FilePath2 is the Voice over Effect
    public String  audFilePath2;

    private String audioDisplayName;

    /**
     * Times are kept as int while setters take long and getters return long, so a value outside
     * the int range is truncated when stored.
     */
    private int startTime;
    public int    type;
    public int     audVidStripConstant;
    public String  filePath;

    public int    splitReplaceSeq;

    /**
     * Set from a long cast to int and read back cast to long, so it only ever holds whole numbers.
     */
    private float splitTime; // Relavent Only in the case of Split Operation
    public  int   Video_Template;
    public int subType; 
    private int     storyboardStartTime;
    private int     storyboardEndTime;

    private long    groupStartTime;
    private long    groupEndTime;
    private long    groupDuration;
    private boolean isBlankContent =false;

    //Following are the methods

    public Element() {
        
    }

    /**
     * Copy constructor; slow motion regions are copied one by one
     */
    public Element(Element element) {
        // Copies fields one to one; left at defaults are the resize fields, outputSize,
        // isUHDVideo, fastMotionDataPath, is3DElement, graceTime, elementScale and the start/end
        // element flags.
        this.isOverLapPossible  = element.isOverLapPossible;
        this.overLapAtStart     = element.overLapAtStart;
        this.overLapAtEnd       = element.overLapAtEnd;
        this.audFilePath1       = element.audFilePath1;
        this.audFilePath2       = element.audFilePath2;
        this.audioDisplayName   = element.audioDisplayName;
        this.audVidStripConstant= element.audVidStripConstant;
        this.recordingMode      = element.recordingMode;
        this.orientation        = element.orientation;
        this.duration           = element.duration;
        this.endTime            = element.endTime;
        this.filePath           = element.filePath;
        this.isMergeFullFile    = element.isMergeFullFile;
        this.splitReplaceSeq    = element.splitReplaceSeq;
        this.startTime          = element.startTime;
        this.type               = element.type;
        this.splitTime          = element.splitTime;
        this.audVidType         = element.audVidType;
        this.templateFileName   = element.templateFileName;
        this.alphaImageFileName = element.alphaImageFileName;
        this.Video_Template     = element.Video_Template;
        this.alphaImageFileName_q  = element.alphaImageFileName_q;
        this.templateFileName_q = element.templateFileName_q;
        // The matrix arrays are shared by reference, but setMatrix always installs a new array, so
        // a later setMatrix on either element does not change the other.
        this.start_values       = element.start_values;
        this.end_values         = element.end_values;
        this.storyboardStartTime= element.storyboardStartTime;
        this.storyboardEndTime  = element.storyboardEndTime;
        this.ID                 = element.ID;
        this.groupID            = element.groupID;
        
        this.groupStartTime     = element.groupStartTime;
        this.groupEndTime       = element.groupEndTime;
        this.groupDuration      = element.groupDuration;
        this.ratioInGroup       = element.ratioInGroup;
        this.autoEdited         = element.autoEdited;
        this.recordSuccess      = element.recordSuccess;
        this.subType            = element.subType;
        this.mAssetResource     = element.mAssetResource;
        this.isUHD              = element.isUHD;
        this.isWQHD             = element.isWQHD;
        this.isSlowTVideo       = element.isSlowTVideo;
        this.numSvcLayers       = element.numSvcLayers;
        this.isAudioOff         = element.isAudioOff;
        
        // A fresh list with each region duplicated through the SlowMotionRegion copy constructor,
        // so clamping the copy's regions never moves the source's regions. The lock is on the new
        // element, not on the source.
        this.regions = new Vector<SlowMotionRegion>();
        
        synchronized (this) {
            for (int i = 0; element.getSlowMotionRegionsList() != null && i < element.getSlowMotionRegionsList().size(); ++i) {
                this.regions.add(new SlowMotionRegion(
                        element.getSlowMotionRegionsList().get(i)));
            }
        }
        // These two are copied here but not by createBasicElementFrom.
        this.isBlankContent = element.isBlankContent;
        this.mBackgroundColor = element.mBackgroundColor; 
    }

    public int getResizeWidth() {
        return this.outputWidth;
    }

    public void setResizeWidth(int mWidth) {
        this.outputWidth = mWidth;
    }

    public int getResizeHeight() {
        return this.outputHeight;
    }

    public void setResizeHeight(int mHeight) {
        this.outputHeight = mHeight;
    }

    public long getResizeStartTime() {
        return this.resizeStartTime;
    }

    /**
     * Takes an int although the field is long, so resize times passed here are limited to the int
     * range.
     */
    public void setResizeStartTime(int starttime) {
        this.resizeStartTime = starttime;
    }

    public long getResizeEndTime() {
        return this.resizeEndTime;
    }

    public void setResizeEndTime(int endtime) {
        this.resizeEndTime = endtime;
    }

    public int getResizemaxSize() {
        return this.maxOutFileSize;
    }

    public void setResizemaxSize(int maxsize) {
        this.maxOutFileSize = maxsize;
    }

    public int getResizeVideoCodec() {
        return this.videoCodecType;
    }

    public void setResizeVideoCodec(int vtVideoCodec) {
        this.videoCodecType = vtVideoCodec;
    }

    public int getResizeAudioCodec() {
        return this.audioCodecType;
    }

    public void setResizeAudioCodec(int audiocodec) {
        this.audioCodecType = audiocodec;
    }

    public String getResizeInputFilename() {
        return this.inputFileName;
    }

    public void setResizeInputFilename(String inputfilename) {
        this.inputFileName = inputfilename;
    }

    public String getResizeOutputFilename() {
        return this.outputFileName;
    }

    public void setResizeOutputFilename(String outfilename) {
        this.outputFileName = outfilename;
    }

    public long getOutputFileSize() {
        return this.outputSize;
    }

    public void setOutputFileSize(long output) {
        this.outputSize = output;
    }

    public void setFlagForUHDVideo(boolean flag) {
        this.isUHDVideo = flag;
        return;
    }

    public boolean getFlagForUHDVideo() {
        return this.isUHDVideo;
    }

    /** Slow Motion **/

    public void setFlagForSlowMotionTVideo(boolean flag) {
        this.isSlowTVideo = flag;
    }

    public boolean getFlagForSlowMotionTVideo() {
        return this.isSlowTVideo;
    }

    public void setNumOfSVCLayers(int layers) {
        this.numSvcLayers = layers;
    }

    public int getNumOfSVCLayers() {
        return this.numSvcLayers;
    }
    public boolean isAudioOff() {
        return this.isAudioOff;
    }

    public void setAudioOff(boolean off) {
        this.isAudioOff = off;
    }

    public void setFastMotionDataPath(String path) {
        this.fastMotionDataPath = path;
    }

    public String getFastMotionDataPath() {
        return this.fastMotionDataPath;
    }

    public void setRecordingMode(int mode) {
        this.recordingMode = mode;
    }

    public int getRecordingMode() {
        return this.recordingMode;
    }

    public void setOrientation(int angle) {
        this.orientation = angle;
    }

    public int getOrientation() {
        return this.orientation;
    }

 public int getBackgroundColor() {
    	return this.mBackgroundColor;
    }
    
    public boolean isBlankContent() {
    	return this.isBlankContent;
    }
    
    public void setBackgroundColor(int color) {
    	mBackgroundColor=color;
    }
    
    public void setIsBlankContent(boolean blank) {
    	this.isBlankContent = blank;
    }
    /**
     * Appends at the end without sorting or duplicate checks; a null list is recreated first.
     */
    public void addSlowMotionRegions(SlowMotionRegion region) {
        if (this.regions == null) {
            this.regions = new Vector<SlowMotionRegion>();
            this.regions.add(region);
        } else {
            this.regions.add(region);
        }
    }

    /**
     * Vector.remove(Object) matches with equals, which SlowMotionRegion does not override, so only
     * the same instance is removed, first occurrence only; an absent region or null list changes
     * nothing.
     */
    public void removeSlowMotionRegion(SlowMotionRegion region) {
        if (this.regions == null) {

        } else {
            this.regions.remove(region);
        }
    }

    /**
     * Recreates a null list before clearing so the element always ends with an empty, usable list.
     */
    public void removeSlowMotionRegions() {
        if (this.regions == null) {
            this.regions = new Vector<SlowMotionRegion>();
        }
        
        this.regions.clear();
    }

    /**
     * Creates a new element that carries only the basic information of the given one.
     * 
     * @return basic information of element
     */
    public static Element createBasicElementFrom(Element orgElement) {
        // A null orgElement gives a default element. Overlaps, matrices, ID, groupID, slow motion
        // regions, the blank-content flag and background color are not copied, so the result has
        // no regions and default transforms.
        Element element = new Element();
        if (orgElement != null) {
            element.audFilePath1 = orgElement.audFilePath1;
            element.audFilePath2 = orgElement.audFilePath2;
            element.audioDisplayName = orgElement.audioDisplayName;
            element.audVidStripConstant = orgElement.audVidStripConstant;
            element.recordingMode = orgElement.recordingMode;
            element.orientation   = orgElement.orientation;
            element.duration = orgElement.duration;
            element.endTime = orgElement.endTime;
            element.filePath = orgElement.filePath;
            element.isMergeFullFile = orgElement.isMergeFullFile;
            element.splitReplaceSeq = orgElement.splitReplaceSeq;
            element.startTime = orgElement.startTime;
            element.type = orgElement.type;
            element.splitTime = orgElement.splitTime;
            element.audVidType = orgElement.audVidType;
            element.templateFileName = orgElement.templateFileName;
            element.alphaImageFileName = orgElement.alphaImageFileName;
            element.Video_Template = orgElement.Video_Template;
            element.alphaImageFileName_q = orgElement.alphaImageFileName_q;
            element.templateFileName_q = orgElement.templateFileName_q;
            element.storyboardStartTime = orgElement.storyboardStartTime;
            element.storyboardEndTime = orgElement.storyboardEndTime;
            element.groupStartTime = orgElement.groupStartTime;
            element.groupEndTime = orgElement.groupEndTime;
            element.groupDuration = orgElement.groupDuration;
            element.ratioInGroup = orgElement.ratioInGroup;
            element.autoEdited = orgElement.autoEdited;
            element.recordSuccess = orgElement.recordSuccess;
            element.subType = orgElement.subType;
            element.mAssetResource = orgElement.mAssetResource;
            element.isUHD = orgElement.isUHD;
            element.isWQHD = orgElement.isWQHD;
            element.isSlowTVideo = orgElement.isSlowTVideo;
            element.numSvcLayers = orgElement.numSvcLayers;
            element.isAudioOff = orgElement.isAudioOff;
        }
        
        return element;
    }

    /**
     * Returns the FilePath of the audio
     *            
     */
    public String getAudFilePath1() {
        return this.audFilePath1;
    }

    /**
     * Returns the audio path of Voice Over object
     */
    public String getAudFilePath2() {
        return this.audFilePath2;
    }

    /**
     * Returns the name of the audio file
     */
    public String getAudioDisplayName() {
        return this.audioDisplayName;
    }

    public int getAudVidStripConstant() {
        return this.audVidStripConstant;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this element; a null
     * list is replaced first, so callers never get null.
     */
    public List<SlowMotionRegion> getSlowMotionRegionsList() {
        if (this.regions == null) {
            this.regions = new Vector<SlowMotionRegion>();
        }
        return this.regions;
    }

    public long getDuration() {
        return this.duration;
    }

    public float getElementRatioInGroup() {
        return this.ratioInGroup;
    }

    public long getEndTime() {
        return this.endTime;
    }

    /**
     * Returns the File Path to be played in the current group
     *            
     */
    public String getFilePath() {
        return this.filePath;
    }

    public long getGroupDuration() {
        return this.groupDuration;
    }

    public long getGroupEndTime() {
        return this.groupEndTime;
    }

    public int getGroupID() {
        return this.groupID;
    }

    public int getID() {
        return this.ID;
    }

    public long getGroupStartTime() {
        return this.groupStartTime;
    }

    /**
     * Builds a new Matrix from the stored array on each call, so changing the returned Matrix does
     * not alter the element; true selects the start values, false the end values.
     */
    public Matrix getMatrix(boolean value) {
        if (value) {
            Matrix m = new Matrix();
            m.setValues(start_values);
            return m;
        } else {
            Matrix m = new Matrix();
            m.setValues(end_values);
            return m;
        }
    }

    public long getSplitReplaceSeq() {
        return this.splitReplaceSeq;
    }

    /**
     * Drops any fraction of the stored float.
     */
    public long getSplitTime() {
        return (long) this.splitTime;
    }

    public long getStartTime() {
        return this.startTime;
    }
    
    private int graceTime;
    
    public long getGraceTime() {
    	return this.graceTime;
    }

    public long getStoryBoardEndTime() {
        return this.storyboardEndTime;
    }

    public long getStoryBoardStartTime() {
        return this.storyboardStartTime;
    }

    /**
     * Returns the Type of the Element
     */
    public int getType() {
        return this.type;
    }

    public boolean isAutoEdited() {
        return this.autoEdited;
    }

    /**
     * Compares the position trans reports for this element with the last index of trans's element
     * list; for a list of 4, position 3 sets the flag. With an empty list the last index is -1.
     */
    public void isEndElement(TranscodeElement trans) {
        if (trans.getMyPosition(this) == (trans.getElementList().size() - 1)) {
            this.isEndElement = true;
        } else {
            this.isEndElement = false;
        }
    }

    public boolean isMergeFullFile() {
        return this.isMergeFullFile;
    }

    public void isStartElement(TranscodeElement trans) {
        if (trans.getMyPosition(this) == 0) {
            this.isStartElement = true;
        } else {
            this.isStartElement = false;
        }
    }

    public void setAudFilePath1(String FilePath) {
        this.audFilePath1 = FilePath;
    }

    public void setAudFilePath2(String FilePath) {
        this.audFilePath2 = FilePath;
    }

    public void setAudioDisplayName(String audioDisplayName) {
        this.audioDisplayName = audioDisplayName;
    }

    public void setAudVidStripConstant(int audVidStripConstant) {
        this.audVidStripConstant = audVidStripConstant;
    }

    public void setAutoEdited(boolean mAutoEdited) {
        this.autoEdited = mAutoEdited;
    }

    /**
     * Cast to int, so durations beyond the int range are truncated.
     */
    public void setDuration(long duration) {
        this.duration = (int) duration;
    }

    public void setElementRatioInGroup(float ratio) {
        this.ratioInGroup = ratio;
    }

    /**
     * Stores the new end first so the clamp below uses it together with the current end overlap.
     */
    public void setEndTime(long endTime) {
        this.endTime = (int) endTime;
        adjustSlowEndTime();
    }
    
    // Keeps the last slow motion region from running into the end overlap
    private void adjustSlowEndTime()
    {
        List<SlowMotionRegion> regions = getSlowMotionRegionsList();
        if(!regions.isEmpty())
        {
            SlowMotionRegion lastRegion = regions.get(regions.size()-1);
            // Only the last region is checked, and only its end moves. Example: endTime 6000,
            // overLapAtEnd 500, last region ending at 5800 becomes 5500; one ending at 5400 is
            // left alone. Its start is not checked.
            if(lastRegion.getSlowEndTime() >= (endTime - (long) overLapAtEnd))
                lastRegion.setSlowEndTime(endTime - getOverLapAtEnd());
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setGroupDuration(long duration) {
        this.groupDuration = duration;
    }

    public void setGroupEndTime(long endTime) {
        this.groupEndTime = endTime;
    }

    public void setGroupID(int value) {
        this.groupID = value;
    }

    public void setID(int value) {
        this.ID = value;
    }

    
    public void setGroupStartTime(long startTime) {
        this.groupStartTime = startTime;
    }

    /**
     * Each update copies the Matrix values into a new nine-element array; a null m is ignored, and
     * the start values are only updated while start_values is non-null.
     */
    public void setMatrix(Matrix m, boolean value) {
        if (value) {
            if (m != null && start_values != null) {
                start_values = new float[9];
                m.getValues(start_values);
            }
        } else if (m != null) {
            end_values = new float[9];
            m.getValues(end_values);
        }
    }

    public void setMergeFullFile(boolean isMergeFullFile) {
        this.isMergeFullFile = isMergeFullFile;
    }

    public void setSplitReplaceSeq(int splitReplaceSeq) {
        this.splitReplaceSeq = splitReplaceSeq;
    }

    /**
     * The long is cast to int before being stored as float.
     */
    public void setSplitTime(long splitTime) {
        this.splitTime = (int) splitTime;
    }

    /**
     * Stores the new start first so the clamp below uses it together with the current start
     * overlap.
     */
    public void setStartTime(long startTime) {
        this.startTime = (int) startTime;
        adjustSlowStartTime();
    }
    
    public void setGraceTime(long graceTime) {
        this.graceTime = (int) graceTime;
    }
    
    // Keeps the first slow motion region from starting inside the start overlap
    private void adjustSlowStartTime()
    {
        List<SlowMotionRegion> regions = getSlowMotionRegionsList();
        if(!regions.isEmpty())
        {
            SlowMotionRegion firstRegion = regions.get(0);
            // Only the first region's start moves. Example: startTime 1000, overLapAtStart 300, a
            // first region starting at 1200 moves to 1300; one starting at 1500 is left alone.
            if(firstRegion.getSlowStartTime() <= (startTime + (long) overLapAtStart))
                firstRegion.setSlowStartTime(startTime + getOverLapAtStart());
        }
    }

    public void setStoryBoardEndTime(long storyBoardEndTime) {
        this.storyboardEndTime = (int) storyBoardEndTime;
    }

    public void setStoryBoardStartTime(long storyBoardStartTime) {
        this.storyboardStartTime = (int) storyBoardStartTime;
    }

    /**
     * Sets type of the Element
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return this.subType;
    }

    public void setSubType(int type) {
        this.subType = type;
    }

    /* Getting and Settting the Capture Status */
    public boolean isRecordSuccess() {
        return this.recordSuccess;
    }

    public void setRecordSuccess(boolean recordSuccess) {
        this.recordSuccess = recordSuccess;
    }

    public int getOverLapAtStart() {
        return this.overLapAtStart;
    }

    public void setOverLapAtStart(int flag) {
        this.overLapAtStart= flag;
        // Same clamp as adjustSlowStartTime, so setStartTime and setOverLapAtStart may be called
        // in either order. Clamps only move regions inward: lowering the overlap later does not
        // restore an earlier start.
        if (!regions.isEmpty())
        {
            SlowMotionRegion firstRegion = regions.get(0);
            if (firstRegion.getSlowStartTime() <= (startTime + (long) overLapAtStart))
                firstRegion.setSlowStartTime(startTime + getOverLapAtStart());
        }
    }

    public int getOverLapAtEnd() {
        return this.overLapAtEnd;
    }

    public void setOverLapAtEnd(int flag) {
        this.overLapAtEnd = flag;
        // Same clamp as adjustSlowEndTime; lowering the overlap later does not move the region's
        // end back out.
        if(!regions.isEmpty())
        {
            SlowMotionRegion lastRegion = regions.get(regions.size()-1);
            if (lastRegion.getSlowEndTime() >= (endTime - (long) overLapAtEnd))
                lastRegion.setSlowEndTime(endTime - getOverLapAtEnd());
        }
    }
    public boolean isAssetResource() {
        return this.mAssetResource;
    }

    public void setAssetResource(boolean flag) {
        this.mAssetResource = flag;
    }

    public void setUHDinfo(boolean uhd) {
        this.isUHD = uhd;
    }

    public boolean isUHD() {
        return this.isUHD;
    }

    public void setWQHDinfo(boolean wqhd) {
        this.isWQHD = wqhd;
    }

    public boolean isWQHD() {
        return this.isWQHD;
    }

	/**
	 * Not copied by the copy constructor or createBasicElementFrom.
	 */
	public void set3DVideoFlag(boolean b) {
		this.is3DElement = b;
	}

	public boolean get3DVideoFlag() {
		return this.is3DElement;
	}
}
