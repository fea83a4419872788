/*
 * Models a video-editing project: four element lists, where index 0 is the main timeline that
 * nearly every timing query walks and lists 1 to 3 are reached only through the index-taking
 * accessors, plus project metadata, records of exported copies and a cached thumbnail. Timeline
 * totals sum each element's length minus its start and end overlaps, mostly after speed adjustment
 * through Utils. An element added with group ID 0 receives the main list's highest group ID plus
 * one. updateTotalDurationForGroup stores per-group totals and ratios, which
 * getStartPostTillPixelInGroup later reads to turn a pixel offset into a time. Factory methods
 * build elements from media files and return null when no MediaMetadataRetriever can be opened.
 */
package com.samsung.app.share.via.external;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.samsung.app.video.editor.external.NativeInterface;
import com.sec.android.app.newtrim.Utils;
import com.sec.android.app.newtrim.VPTrimApp;

import java.io.File;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Serializable, so every non-transient field, including the element lists and the export map,
 * becomes part of the serialized project. compareTo ranks any two projects as equal.
 */
public class TranscodeElement implements Serializable, Comparable<TranscodeElement> {

    /**
     * Plain flag with a getter and setter; no logic in this class depends on it.
     */
    private boolean isAPreview;
    private int fullMovieDuration;
    private int resolutionEnumValue;
    private String lastModified;
    public String exportedVideoPath;
    private long projectCreationTime;
    private String projectFileName;
    private boolean isMissingFileProject;
    private int TargetDispHeight, TargetDispWidth;
    private String projectName;
    private String mfilesPathforEngine;
    /**
     * Transient, so it is null after deserialization and is rebuilt only through a getThumbnail
     * call with createIfRequired set to true.
     */
    private transient Bitmap mThumbnail;
    private String mUniqueProjectID;

    /**
     * Transient as well; a deserialized project has no asset manager until setAssetManager is
     * called.
     */
    private transient AssetManager mAssetManager;

    /**
     * Main timeline list. It is created lazily and may be null on a fresh object, which is why
     * most readers go through getElementCount or getCountFromElementList rather than calling
     * size() directly.
     */
    private List<Element> elementList;
    private List<Element> elementList1;
    private List<Element> elementList2;
    private List<Element> elementList3;
    /**
     * Exported copies of this project keyed by an integer. Both constructors create it empty, and
     * the copy constructor shares the source's entry objects instead of cloning them.
     */
    private HashMap<Integer, ExportedTranscodeElement> exporthm;

    private static ElementListComparator mElementListComparator;

    /**
     * Plain holder for export settings. exportMode starts at 0 and every other field starts at its
     * Java default.
     */
    public static class ExportParameters {
        public int     exportMode = 0;
        public boolean isAfterAutoEdit;
        public String  outputFileName;
        public int     exportWidth;
        public int     exportHeight;
        public boolean isStabilizeOn;
    }

    /**
     * Sets the same defaults as the copy constructor: no thumbnail, creation time -1, not a
     * missing-file project, and a display size equal to the Utils preview size.
     */
    public TranscodeElement() {
        mThumbnail = null;
        exporthm = new HashMap<Integer, ExportedTranscodeElement>();
        projectCreationTime = -1;
        isMissingFileProject = false;
        TargetDispHeight = Utils.PREVIEW_HEIGHT;
        TargetDispWidth = Utils.PREVIEW_WIDTH;
    }

    /**
     * Fixed so that serialized projects stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -3316425420709800886L;
    static {
        mElementListComparator = new ElementListComparator();
    }

    /**
     * Return value of getStartPostTillPixelInGroup: the element under a pixel and the time offset
     * inside it.
     */
    public static class GroupData {
        public Element element;
        /**
         * Milliseconds into the element, already rounded to int.
         */
        public int     inEleTime; // In Element Time
    }

    /**
     * Record of one exported copy: the project snapshot it was made from and the file it was
     * written to. It is Serializable because it is stored inside exporthm.
     */
    public static class ExportedTranscodeElement implements Serializable {
        private TranscodeElement exportedTE;
        private String           exportedfilepath;

        public TranscodeElement getexportedTE() {
            return exportedTE;
        }

        public void setexportedTE(TranscodeElement exportedTranscode) {
            this.exportedTE = exportedTranscode;
        }

        public String getfilepath() {
            return exportedfilepath;
        }

        public void setfilePath(String exportedFilePath) {
            this.exportedfilepath = exportedFilePath;
        }

        private static final long serialVersionUID = 6708542688129561179L;
    }

    /**
     * A null source gives a project with default values only. Otherwise strings are duplicated,
     * elements are deep-copied through Element's copy constructor, and the asset manager and
     * export entries are shared with the source.
     */
    public TranscodeElement(TranscodeElement tElement) {

        exporthm = new HashMap<Integer, ExportedTranscodeElement>();
        mThumbnail = null;
        projectCreationTime = -1;
        isMissingFileProject = false;
        TargetDispHeight = Utils.PREVIEW_HEIGHT;
        TargetDispWidth = Utils.PREVIEW_WIDTH;

        if (tElement != null) {

            this.isAPreview = tElement.isAPreview;
            this.fullMovieDuration = tElement.fullMovieDuration;
            this.resolutionEnumValue = tElement.resolutionEnumValue;

            if (tElement.lastModified != null) {
                this.lastModified = new String(tElement.lastModified);
            }

            if (tElement.exportedVideoPath != null) {
                this.exportedVideoPath = new String(tElement.exportedVideoPath);
            }

            this.projectCreationTime = tElement.projectCreationTime;

            if (tElement.projectFileName != null) {
                this.projectFileName = new String(tElement.projectFileName);
            }
            if (tElement.projectName != null) {
                this.projectName = new String(tElement.projectName);
            }
            this.TargetDispWidth = tElement.TargetDispWidth;
            this.TargetDispHeight = tElement.TargetDispHeight;
            this.isMissingFileProject = tElement.isMissingFileProject;

            this.mAssetManager = tElement.mAssetManager;

            // A list is created inside the loop only when the source has at least one element. An
            // empty source list therefore leaves this list null instead of empty.
            int count = tElement.getElementCount();
            for (int i = 0; i < count; i++) {
                if (this.elementList == null) {

                    this.elementList = new Vector<Element>();
                }
                Element ele = tElement.elementList.get(i);
                Element newElement = new Element(ele);
                this.elementList.add(newElement);
            }

            // The copy uses the source field directly because getElementCount(1) would hide the
            // difference between a null list and an empty one, and this loop keeps a null list
            // null.
            if (tElement.elementList1 != null) {
                count = tElement.elementList1.size();
                for (int i = 0; i < count; i++) {
                    if (this.elementList1 == null) {

                        this.elementList1 = new Vector<Element>();
                    }
                    Element ele = tElement.elementList1.get(i);
                    Element newElement = new Element(ele);
                    this.elementList1.add(newElement);
                }
            }

            if (tElement.elementList2 != null) {
                count = tElement.elementList2.size();
                for (int i = 0; i < count; i++) {
                    if (this.elementList2 == null) {

                        this.elementList2 = new Vector<Element>();
                    }
                    Element ele = tElement.elementList2.get(i);
                    Element newElement = new Element(ele);
                    this.elementList2.add(newElement);
                }
            }

            if (tElement.elementList3 != null) {
                count = tElement.elementList3.size();
                for (int i = 0; i < count; i++) {
                    if (this.elementList3 == null) {

                        this.elementList3 = new Vector<Element>();
                    }
                    Element ele = tElement.elementList3.get(i);
                    Element newElement = new Element(ele);
                    this.elementList3.add(newElement);
                }
            }

            // putAll copies the map's references, so this project and the source share the same
            // ExportedTranscodeElement objects.
            if (tElement.exporthm != null) {
                if (exporthm == null) {
                    exporthm = new HashMap<Integer, ExportedTranscodeElement>();
                }
                exporthm.putAll(tElement.exporthm);
            }

            // The engine file path and the unique ID are copied here. copyVariablesFromTranscode
            // does not copy them.
            mfilesPathforEngine = tElement.mfilesPathforEngine;

            if (tElement.mUniqueProjectID != null) {
                this.mUniqueProjectID = new String(tElement.mUniqueProjectID);
            }
        }
    }

    public void addElement(Element element) {
        addElement(element, 0);
    }

    /**
     * Any listIndex outside 0 to 3 is ignored without error and the element is not stored
     * anywhere.
     */
    public void addElement(Element element, int listIndex) {
        if (listIndex == 0) {
            if (elementList == null) {
                elementList = new Vector<Element>();
            }
            addElementToList(element, elementList);
        } else if (listIndex == 1) {
            if (elementList1 == null) {
                elementList1 = new Vector<Element>();
            }
            addElementToList(element, elementList1);
        } else if (listIndex == 2) {
            if (elementList2 == null) {
                elementList2 = new Vector<Element>();
            }
            addElementToList(element, elementList2);
        } else if (listIndex == 3) {
            if (elementList3 == null) {
                elementList3 = new Vector<Element>();
            }
            addElementToList(element, elementList3);
        }
    }

    /**
     * For list 0 it uses the three-argument helper, which stores the element and assigns its ID
     * exactly as the two-argument helper does.
     */
    public void addElement(Element element, int listIndex, boolean isCaptionElement) {
        // Lists 1 to 3 are filled as the two-argument overload fills them.
        if (listIndex != 0) {
            addElement(element, listIndex);
            return;
        }
        if (elementList == null) {
            elementList = new Vector<Element>();
        }
        addElementToList(element, elementList, isCaptionElement);
    }

    /**
     * Duplicates are detected with equals through contains, so an element that is already present
     * is not added a second time.
     */
    private void addElementToList(Element element, List<Element> list) {
        if (!list.contains(element)) {
            list.add(element);
        }
        // The ID check runs even when the element was already in the list. getMaxGroupID reads
        // only the main list, so elements added to lists 1 to 3 also get an ID based on the main
        // list's highest ID.
        if (element.getGroupID() == 0) {
            setUniqueID(element);
        }
    }

    private void addElementToList(Element element, List<Element> list, boolean isCaptionElement) {
        if (!list.contains(element)) {
            list.add(element);
        }
        if (element.getGroupID() == 0) {
            setUniqueID(element);
        }
    }

    /**
     * Example: main-list group IDs 1, 3 and 2 give a maximum of 3, so the element receives 4. On
     * an empty main list the element receives 1.
     */
    private void setUniqueID(Element element) {
        int id = getMaxGroupID() + 1;
        element.setGroupID(id);
    }

    public int compareTo(TranscodeElement another) {
        return 0;
    }

    /**
     * Copies only the scalar and string metadata. Element lists, export map, asset manager, engine
     * path and unique ID keep their current values, and a null string in the source leaves this
     * object's string unchanged.
     */
    public void copyVariablesFromTranscode(TranscodeElement tElement) {
        this.isAPreview = tElement.isAPreview;
        this.fullMovieDuration = tElement.fullMovieDuration;
        this.resolutionEnumValue = tElement.resolutionEnumValue;

        if (tElement.lastModified != null) {
            this.lastModified = new String(tElement.lastModified);
        }

        if (tElement.exportedVideoPath != null) {
            this.exportedVideoPath = new String(tElement.exportedVideoPath);
        }

        this.projectCreationTime = tElement.projectCreationTime;

        if (tElement.projectFileName != null) {
            this.projectFileName = new String(tElement.projectFileName);
        }

        if (tElement.projectName != null) {
            this.projectName = new String(tElement.projectName);
        }
        this.TargetDispWidth = tElement.TargetDispWidth;
        this.TargetDispHeight = tElement.TargetDispHeight;

        this.isMissingFileProject = tElement.isMissingFileProject;
    }

    public Element getElement(int position) {
        return getElement(position, 0);
    }

    /**
     * Get Element at position in the list with index listIndex (0 to 3).
     */
    public Element getElement(int position, int listIndex) {

        if (listIndex == 0) {
            return getElementInternal(position, elementList);
        } else if (listIndex == 1) {
            return getElementInternal(position, elementList1);
        } else if (listIndex == 2) {
            return getElementInternal(position, elementList2);
        } else if (listIndex == 3) {
            return getElementInternal(position, elementList3);
        } else {
            return null;
        }
    }

    /**
     * Returns null for a negative position, for a position at or past the end, and for a null
     * list, since the count of a null list is 0.
     */
    private Element getElementInternal(int position, List<Element> list) {
        if (position < getCountFromElementList(list) && position >= 0) {
            return list.get(position);
        }
        return null;
    }

    public int getElementCount() {
        return getElementCount(0);
    }

    /**
     * An unknown index returns 0, the same count a null list gives, so the two cases cannot be
     * told apart from the result.
     */
    public int getElementCount(int listIndex) {

        if (listIndex == 0) {
            return getCountFromElementList(elementList);
        } else if (listIndex == 1) {
            return getCountFromElementList(elementList1);
        } else if (listIndex == 2) {
            return getCountFromElementList(elementList2);
        } else if (listIndex == 3) {
            return getCountFromElementList(elementList3);

        } else {
            return 0;
        }

    }

    private int getCountFromElementList(List<Element> list) {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * to get number of groups of consecutive elements in the main list
     */
    public int getElementCountInSummary() {
        int count = 0;
        // Counts runs of equal group IDs between neighbouring elements. Example: IDs 1, 1, 2, 2, 1
        // give 1 + 1 (at 1→2) + 1 (at 2→1) = 3; the final 1 counts again because it does not sit
        // next to the first run.
        if (elementList != null && !elementList.isEmpty()) {
            int previdx;
            int curidx;
            int totalCount = getElementCount() - 1;
            count = 1;
            for (int loop = 0; loop < totalCount; loop++) {
                previdx = elementList.get(loop).getGroupID();
                curidx = elementList.get(loop + 1).getGroupID();
                if (previdx != curidx) {
                    count++;
                }
            }

        } else if (elementList == null) {
            count = 0;
        }

        return count;
    }

    /**
     * Unlike getElementList(int), this creates the main list if needed, so callers can add to the
     * returned list directly.
     */
    public List<Element> getElementList() {
        if (elementList == null) {
            elementList = new Vector<Element>();
        }
        return elementList;
    }

    /**
     * Can return null for lists that were never created. Any index outside 0 to 3 falls back to
     * the main list without creating it.
     */
    public List<Element> getElementList(int index) {
        List<Element> list;
        switch (index) {
            case 0:
                list = elementList;
                break;
            case 1:
                list = elementList1;
                break;
            case 2:
                list = elementList2;
                break;
            case 3:
                list = elementList3;
                break;
            default:
                list = elementList;
                break;
        }
        return list;
    }

    /**
     * Scans from index to the end of the list. The element is included when the range end falls
     * inside it, or when the range fully covers it. Elements that contain only the range start are
     * not included.
     */
    public Vector<Element> getElementsBetween(int index, List<Element> elementsList, float storyBoardStartTime,
            float storyBoardEndTime) {
        Vector<Element> recordings = new Vector<Element>();
        // A nonzero start moves back by 1 so that an element starting exactly one unit before the
        // range still counts as covered. Example: range 1000 to 3000 is tested as 999 to 3000, so
        // an element from 999 to 2000 is included.
        if ((int) storyBoardStartTime != 0) {
            storyBoardStartTime = storyBoardStartTime - 1;
        }
        if (elementsList != null) {
            int listSize = elementsList.size();
            for (int i = index; i < listSize; i++) {

                Element childElement = elementsList.get(i);
                float childElementStartTime = childElement.getStoryBoardStartTime();
                float childElementEndTime = childElement.getStoryBoardEndTime();
                // Example with range 999 to 3000: an element from 2500 to 4000 is included because
                // 3000 lies inside it, and an element from 0 to 1500 is not, because neither test
                // holds.
                if ((storyBoardEndTime >= childElementStartTime && storyBoardEndTime <= childElementEndTime)
                        || (storyBoardStartTime <= childElementStartTime && storyBoardEndTime >= childElementEndTime)) {
                    recordings.add(childElement);
                }

            }
        }
        return recordings;
    }

    /**
     * Overlap test over the whole list: an element is taken when the range start or the range end
     * lies inside it, or when the range covers it. Unlike the indexed overload, the start is not
     * adjusted.
     */
    public Vector<Element> getElementsBetween(List<Element> elementsList, float storyBoardStartTime,
            float storyBoardEndTime) {
        Vector<Element> recordings = new Vector<Element>();
        if (elementsList != null) {
            int listSize = elementsList.size();
            for (int i = 0; i < listSize; i++) {

                Element childElement = elementsList.get(i);
                float childElementStartTime = childElement.getStoryBoardStartTime();
                float childElementEndTime = childElement.getStoryBoardEndTime();
                if ((storyBoardStartTime >= childElementStartTime && storyBoardStartTime <= childElementEndTime)
                        || (storyBoardEndTime >= childElementStartTime && storyBoardEndTime <= childElementEndTime)
                        || (storyBoardStartTime <= childElementStartTime && storyBoardEndTime >= childElementEndTime)) {
                    recordings.add(childElement);
                }

            }
        }
        return recordings;
    }

    /**
     * Returns the first element in the main list with that group ID, or null. Lists 1 to 3 are not
     * searched.
     */
    public Element getElementWithID(int groupID) {
        Element element = null;
        int count = getElementCount();
        for (int j = 0; j < count; j++) {
            element = elementList.get(j);
            if (element.getGroupID() == groupID) {
                return element;
            }
        }
        return null;
    }

    /**
     * Includes the element at index itself. An index at or past the list size makes the Vector
     * lookup throw ArrayIndexOutOfBoundsException, and a null list gives 0.
     */
    public long getEndTImeTillElement(int index) {
        Element element;
        long duration = 0;
        if (elementList != null) {
            for (int loop = 0; loop <= index; loop++) {
                element = elementList.get(loop);
                // Overlaps at both ends are subtracted, so each element adds only the time it
                // contributes on the timeline and is not counted twice where transitions overlap.
                long overLapTime = element.getOverLapAtEnd() + element.getOverLapAtStart();
                long eleDuration = Utils.getDurationWithSpeed(element) - overLapTime;
                duration = duration + eleDuration;
            }
        }
        return duration;
    }

    public String getExportedVideoPath() {
        return exportedVideoPath;
    }

    /**
     * The argument is used as a position in the main list, not as a group ID. An empty or null
     * list fails with an exception, not with a null result.
     */
    public Element getFirstElementInGroup(int id) {
        return elementList.get(id);
    }

    public int getFullMovieDuration() {
        return fullMovieDuration;
    }

    /**
     * Returns 0 for a null or empty main list and when every element still has group ID 0.
     */
    public int getMaxGroupID() {
        Element element;
        int groupID = 0;
        int count = getElementCount();
        for (int j = 0; j < count; j++) {
            element = elementList.get(j);
            if (element.getGroupID() > groupID) {
                groupID = element.getGroupID();
            }
        }
        return groupID;
    }

    /**
     * Uses equals, so the first equal element in the main list wins. Returns -1 when there is no
     * match.
     */
    public int getMyPosition(Element element) {
        int count = getElementCount();
        for (int j = 0; j < count; j++) {
            if (elementList.get(j).equals(element)) {
                return j;
            }
        }
        return -1;
    }

    public long getProjCreationTime() {
        return this.projectCreationTime;
    }

    public String getProjectFileName() {
        return projectFileName;
    }

    /**
     * On a caught exception the previously cached date string is returned unchanged, which is null
     * if the date was never computed.
     */
    public String getProjectModifiedDate(Context context) {
        // The File is built outside the try block, so a null project file name throws before the
        // catch can handle it. setProjectFileName must have been called first.
        File fil = new File(getProjectFileName());
        long milliSeconds;
        try {
            milliSeconds = fil.lastModified();
            lastModified = Utils.getDate(milliSeconds, context);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return lastModified;
    }

    /**
     * File.lastModified returns 0 for a missing file, so a project whose file is gone reports 0
     * and does not throw.
     */
    public long getProjectModifiedTime() {
        File fil = new File(getProjectFileName());
        long milliSeconds = 0;
        try {
            milliSeconds = fil.lastModified();
        } catch (Exception e) {
        }
        return milliSeconds;
    }

    public int getResolutionEnumValue() {
        return resolutionEnumValue;
    }

    /**
     * Collects the main-list elements that share e's group ID in list order, then walks their
     * widths, each being its ratio in the group times width, until the running total reaches pix.
     * updateTotalDurationForGroup must have run first so that the ratios are current.
     */
    public GroupData getStartPostTillPixelInGroup(float pix, Element e, int width) {
        long bef = 0;
        float currentPix = 0;
        GroupData inElementData = new GroupData();
        Element element = null;
        List<Element> groupList = new Vector<Element>();
        int count = getElementCount();
        for (int k = 0; k < count; k++) {
            element = elementList.get(k);
            if (e.getGroupID() == element.getGroupID()) {
                groupList.add(element);
            }
        }

        // pix equal to width is handled separately: it maps to the full net length of the group's
        // last element.
        if (pix != width) {
            int listCount = groupList.size();
            for (int l = 0; l < listCount; l++) {
                element = groupList.get(l);
                // Each element's width is its share of the group multiplied by the total width.
                // This is the value updateTotalDurationForGroup stores with
                // setElementRatioInGroup.
                float elementWidth = element.getElementRatioInGroup() * width;
                currentPix = currentPix + elementWidth;

                if (pix <= currentPix) {
                    bef = element.getEndTime() - element.getStartTime();
                    int overLapTime = element.getOverLapAtEnd() + element.getOverLapAtStart();
                    bef = bef - overLapTime;
                    // Example: width 100 and ratios 0.4 and 0.6 with pix 70. The first element
                    // ends at pixel 40 and the second at pixel 100. inElePix = 60 - (100 - 70) =
                    // 30, so a net length of 6000 ms gives 6000 × 30 / 60 = 3000 ms.
                    float inElePix = elementWidth - (currentPix - pix);
                    float inEleTime = (bef * inElePix) / elementWidth;
                    inElementData.element = element;
                    inElementData.inEleTime = Math.round(inEleTime);
                    return inElementData;
                }
            }
        } else {
            // An empty group leaves the returned GroupData with a null element and inEleTime 0.
            // The same result comes back when pix is greater than the sum of all widths.
            element = groupList.isEmpty() ? null : groupList.get(groupList.size() - 1);
            if (element != null) {
                bef = element.getEndTime() - element.getStartTime();
                int overLapTime = element.getOverLapAtEnd() + element.getOverLapAtStart();

                bef = bef - overLapTime;

                inElementData.element = element;
                inElementData.inEleTime = (int) bef;
            }
        }

        return inElementData;
    }

    public long getStoryTimeTillElement(Element telement) {
        return getStoryTimeTillElement(telement, true);
    }

    /**
     * Returns the time before the first element equal to telement, or the total of all elements
     * when it is not found. With hasTransitionView set, the raw end minus start is replaced by the
     * speed-adjusted length minus overlaps; without it, raw trimmed lengths are summed.
     */
    public long getStoryTimeTillElement(Element telement, boolean hasTransitionView) {
        Element element;
        long time = 0;
        if (elementList != null) {
            int count = getElementCount();
            for (int loop = 0; loop < count; loop++) {
                element = elementList.get(loop);
                if (element.equals(telement)) {
                    return time;
                } else {
                    long eleTime = 0;
                    eleTime += element.getEndTime() - element.getStartTime();
                    // The value assigned on the line above is overwritten here, not added to, so
                    // only one of the two duration formulas applies to each element.
                    if (hasTransitionView) {
                        long overLapTime = element.getOverLapAtEnd() + element.getOverLapAtStart();
                        eleTime = Utils.getDurationWithSpeed(element) - overLapTime;
                    }
                    time += eleTime;
                }
            }
        }
        return time;
    }

    /**
     * Same per-element rules as getStoryTimeTillElement, but the element's own length is added
     * before the match check, so the result is where telement ends rather than where it starts.
     */
    public long getStoryEndTimeTillElement(Element telement, boolean hasTransitionView) {
        Element element;
        long time = 0;
        if (elementList != null) {
            int count = getElementCount();
            for (int loop = 0; loop < count; loop++) {
                element = elementList.get(loop);
                long eleTime = 0;
                eleTime += element.getEndTime() - element.getStartTime();
                if (hasTransitionView) {
                    long overLapTime = element.getOverLapAtEnd() + element.getOverLapAtStart();
                    eleTime = Utils.getDurationWithSpeed(element) - overLapTime;
                }
                time += eleTime;
                if (element.equals(telement)) {
                    return time;
                }
            }
        }
        return time;
    }

    /**
     * Sums the elements before position using the speed-adjusted net length. A position past the
     * list size throws from the Vector lookup.
     */
    public long getStoryTimeTillElement(int position) {

        Element element;
        long time = 0;
        if (elementList != null) {
            for (int loop = 0; loop < position; loop++) {
                element = elementList.get(loop);
                long overLapTime = element.getOverLapAtEnd() + element.getOverLapAtStart();
                long eleTime = Utils.getDurationWithSpeed(element) - overLapTime;
                time += eleTime;
            }
        }
        return time;
    }

    /**
     * Returns the sum of (end − start − both overlaps) over groupList. The last element is handled
     * after the loop with the same formula, so the result equals a plain loop. The main list must
     * also be non-null, otherwise the result is 0.
     */
    public long getSummaryGroupTotalTime(List<Element> groupList) {
        long bef = 0;
        Element element;
        if (elementList != null && groupList != null && groupList.size() > 0) {
            int listSize = groupList.size() - 1;
            for (int i = 0; i < listSize; i++) {
                element = groupList.get(i);
                bef = bef + (element.getEndTime() - element.getStartTime());
                int overLapTime = element.getOverLapAtEnd() + element.getOverLapAtStart();
                bef = bef - overLapTime;
            }
            element = groupList.get(listSize);
            bef = bef + (element.getEndTime() - element.getStartTime());
            int overLapTime = element.getOverLapAtEnd() + element.getOverLapAtStart();
            bef = bef - overLapTime;
        }
        return bef;
    }

    public int getTargetDispHeight() {
        return this.TargetDispHeight;
    }

    public int getTargetDispWidth() {
        return this.TargetDispWidth;
    }

    /**
     * Speed-adjusted and overlap-corrected total of the main list. getTotalDurationForSummary sums
     * raw trimmed lengths instead.
     */
    public long getTotalDuration() {

        Element element;
        long bef = 0;
        int count = getElementCount();
        for (int k = 0; k < count; k++) {
            element = elementList.get(k);
            int overLapTime = element.getOverLapAtEnd() + element.getOverLapAtStart();
            long eleDuration = (Utils.getDurationWithSpeed(element)) - overLapTime;
            bef = bef + eleDuration;
        }
        return bef;

    }

    /**
     * The element must be new to the list: an element that is already present is not moved or
     * inserted again.
     */
    public void insertElement(Element element, int position) {
        if (elementList == null) {
            elementList = new Vector<Element>();
        }
        // An invalid position throws ArrayIndexOutOfBoundsException from Vector.add, which is
        // caught. The element is then not inserted but can still receive a group ID below.
        try {
            if (!elementList.contains(element)) {
                elementList.add(position, element);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        if (element.getGroupID() == 0) {
            setUniqueID(element);
        }
    }

    public boolean isAPreview() {
        return isAPreview;
    }

    /**
     * Checks only the main list, using equals.
     */
    public boolean isElementUsed(Element element) {
        int count = getElementCount();
        for (int j = 0; j < count; j++) {
            Element mainElement = elementList.get(j);
            if (mainElement.equals(element)) {
                return true;
            }
        }
        return false;
    }

    public boolean isMissingFileProject() {
        return isMissingFileProject;
    }

    public boolean isVideoFilePresentInStory() {
        return true;

    }

    public void setAPreview(boolean isAPreview) {
        this.isAPreview = isAPreview;
    }

    /**
     * getElementList creates the main list if needed, so this never meets a null list. The local
     * variable hides the field but refers to the same list.
     */
    public void setAutoEditedToAllElements(boolean value) {
        List<Element> elementList = getElementList();
        int count = getElementCount();
        for (int j = 0; j < count; j++) {
            Element element = elementList.get(j);
            element.setAutoEdited(value);
        }

    }

    /**
     * A null path is ignored and the previous value is kept. The same holds for the project file
     * name and project name setters.
     */
    public void setExportedVideoPath(String path) {
        if (path != null) {
            this.exportedVideoPath = new String(path);
        }
    }

    public void setFullMovieDuration(int fullDur) {
        this.fullMovieDuration = fullDur;
    }

    public void setMissingFileProject(boolean value) {
        isMissingFileProject = value;

    }

    public void setProjCreationTime(long value) {
        this.projectCreationTime = value;
    }

    public void setProjectFileName(String projectFileName) {
        if (projectFileName != null) {
            this.projectFileName = new String(projectFileName);
        }
    }

    /**
     * Only 0 to 7 are stored as given; anything else becomes 0. Example: 8 and -1 both store 0.
     */
    public void setResolutionEnumValue(int resValue) {
        if (resValue < 0 || resValue > 7) {
            this.resolutionEnumValue = 0;
        } else {
            this.resolutionEnumValue = resValue;
        }
    }

    public void setTargetDispHeight(int aHeight) {
        this.TargetDispHeight = aHeight;
    }

    public void setTargetDispWidth(int aWidth) {
        this.TargetDispWidth = aWidth;
    }

    public void setfilePathforEngine(String filePath) {
        this.mfilesPathforEngine = filePath;
    }

    public String getfilePathforEngine() {
        return this.mfilesPathforEngine;
    }

    public void setUniqueProjectID(String projectID) {
        this.mUniqueProjectID = projectID;
    }

    public String getUniqueProjectID() {
        return this.mUniqueProjectID;
    }

    public void setProjectName(String projectName) {
        if (projectName != null) {
            this.projectName = new String(projectName);
        }
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * Copies origEle and points the copy at filePath with the given trim range and the file's full
     * duration. Returns null when no retriever can be opened for the file.
     */
    public Element resetElement(String filePath, long start, long end, int volume, Element origEle) {

        Element element = new Element(origEle);
        element.setAssetResource(false);
        element.setFilePath(filePath);
        long elementDur;
        // The retriever is released only on the success path, since a null retriever has nothing
        // to release.
        MediaMetadataRetriever retriever = Utils.getRetrieverForSource(filePath);

        if (retriever == null) {
            element = null;
        } else {
            elementDur = Utils.getVideoDuration(retriever, filePath);

            element.setType(1);
            element.setStartTime(start);
            element.setEndTime(end);
            element.setDuration(elementDur);
            Utils.releaseRetriever(retriever);
        }
        return element;
    }

    /**
     * Like the trimmed overload, but the new end time is the file's full duration and the type
     * comes from the argument. The auto-edited flag is cleared.
     */
    public Element resetElement(String filePath, int type, boolean kenburnRequired, Element origEle) {

        Element element = new Element(origEle);
        long elementDur;
        element.setAssetResource(false);
        element.setFilePath(filePath);
        MediaMetadataRetriever retriever = Utils.getRetrieverForSource(filePath);
        if (retriever == null) {
            element = null;
        } else {
            elementDur = Utils.getVideoDuration(retriever, filePath);

            element.setEndTime(elementDur);
            element.setDuration(elementDur);
            Utils.releaseRetriever(retriever);
            element.setType(type);
            element.setAutoEdited(false);
        }

        return element;
    }

    /**
     * Uses recording mode 0, so the element gets no recording-mode setup beyond the default value.
     */
    public Element createElement(String filePath, long start, long end, int volume) {

        return createElement(filePath, start, end, volume, 0);
    }

    /**
     * The retriever here only proves that the file can be opened. The duration itself comes from
     * the native engine, unlike the other factory methods, which read it through
     * Utils.getVideoDuration.
     */
    public Element createElement(String filePath, long start, long end, int volume, int recordedMode) {

        Element element = new Element();
        element.setFilePath(filePath);

        long elementDur;
        MediaMetadataRetriever retriever = Utils.getRetrieverForSource(filePath);

        if (retriever == null) {
            element = null;
        } else {

            // The engine duration is stored even when it differs from end minus start. Start and
            // end are the caller's trim points.
            elementDur = (NativeInterface.getInstance().GetVideoDurationFromEngine(filePath));
            element.setType(1);
            element.setStartTime(start);
            element.setEndTime(end);
            element.setDuration(elementDur);
            element.setRecordingMode(recordedMode);
            if (recordedMode != 0) {
                element.setRecordingMode(recordedMode);

            }
            Utils.releaseRetriever(retriever);
            element.setAutoEdited(false);
        }

        return element;
    }

    public Element createElement(String filePath, int type, boolean kenburnRequired) {
        return createElement(filePath, type, kenburnRequired, 0);
    }

    /**
     * Treats the file as media content that is not an asset resource.
     */
    public Element createElement(String filePath, int type, boolean kenburnRequired, int recordedMode) {
        return createElement(filePath, type, kenburnRequired, recordedMode, true, false);
    }

    /**
     * Type, asset flag and blank-content flag are set before the retriever check, but on failure
     * the whole element is discarded and null is returned.
     */
    public Element createElement(String filePath, int type, boolean kenburnRequired, int recordedMode,
            boolean isMediaContent, boolean isAssetResource) {

        Element element = new Element();
        element.setFilePath(filePath);
        element.setType(type);
        element.setAssetResource(isAssetResource);
        // Blank content is simply the inverse of isMediaContent.
        element.setIsBlankContent(!isMediaContent);

        long elementDur;
        MediaMetadataRetriever retriever = Utils.getRetrieverForSource(filePath);
        if (retriever == null) {
            element = null;
        } else {
            elementDur = Utils.getVideoDuration(retriever, filePath);
            element.setEndTime(elementDur);
            element.setDuration(elementDur);

            Utils.releaseRetriever(retriever);
            // fillSlowMotionData runs only for a nonzero recording mode and opens its own second
            // retriever after the first one has been released.
            if (recordedMode != 0) {
                element.setRecordingMode(recordedMode);
                fillSlowMotionData(element);
            }
            element.setAutoEdited(false);
        }

        return element;
    }

    /**
     * Sets the slow-motion flag from the frame rate and the SVC layer count from the file's
     * slow-motion info. Parse failures are logged and do not propagate, so the element keeps
     * whatever layer count it already had.
     */
    private void fillSlowMotionData(Element element) {
        float frameRate = Utils.getFrameRateOfVideo(element.getFilePath());
        // Inclusive range: 13.0 and 20.0 both set the flag, and 20.5 clears it.
        if (frameRate >= 13.0F && frameRate <= 20.0F) {
            element.setFlagForSlowMotionTVideo(true);
        } else {
            element.setFlagForSlowMotionTVideo(false);
        }

        MediaMetadataRetriever retriever = Utils.getRetrieverForSource(element.getFilePath());
        String slowMotionVideoInfo = Utils.getSlowMotionVideoInfo(retriever);
        try {
            if (slowMotionVideoInfo != null) {
                // Only the text before the first slash is parsed as the layer count. Info without
                // a slash leaves the count unchanged, and non-numeric text throws
                // NumberFormatException, which the catch below logs.
                int indexOfSlash = slowMotionVideoInfo.indexOf("/");
                if (indexOfSlash != -1) {
                    int layers = Integer.parseInt(slowMotionVideoInfo.substring(0, indexOfSlash));
                    element.setNumOfSVCLayers(layers);
                }
            }
        } catch (Exception ex) {
            Utils.criticalLog("Devon", "throwing number format exp:" + ex);
        } finally {
            Utils.releaseRetriever(retriever);
        }
    }

    public void setAssetManager(AssetManager assetManager) {
        mAssetManager = assetManager;
    }

    public AssetManager getAssetManager() {
        return mAssetManager;
    }

    /**
     * Closes the asset manager, if one is set.
     */
    public void closeAssetManager() {
        // The field is not cleared, so getAssetManager still returns the closed instance
        // afterwards.
        if (mAssetManager != null) {
            mAssetManager.close();
        }
    }

    /**
     * Returns the cached bitmap when there is one. It generates a new bitmap only when none is
     * cached and createIfRequired is true. A null result is logged, not thrown.
     */
    public Bitmap getThumbnail(boolean createIfRequired) {
        if (mThumbnail == null && createIfRequired) {
            mThumbnail = Utils.getBitmapFromEngine(this, 15000L);
        }
        if (mThumbnail == null) {
            Utils.criticalLog("Marlo", "getThumbnail returned null");
        }
        return mThumbnail;
    }

    /**
     * Same caching rules as getThumbnail, but the bitmap is produced by Utils.getBitmapFromUtil
     * instead of the engine.
     */
    public Bitmap getThumbnailUtil(boolean createIfRequired) {
        if (mThumbnail == null && createIfRequired) {
            mThumbnail = Utils.getBitmapFromUtil(this, 15000L);
        }
        if (mThumbnail == null) {
            Utils.criticalLog("Marlo", "getThumbnail returned null");
        }
        return mThumbnail;
    }

    /**
     * The time argument replaces the fixed value used by the one-argument overload. It has no
     * effect while a thumbnail is already cached.
     */
    public Bitmap getThumbnail(boolean createIfRequired, int time) {
        if (mThumbnail == null && createIfRequired) {
            mThumbnail = Utils.getBitmapFromEngine(this, time);
        }
        if (mThumbnail == null) {
            Utils.criticalLog("Marlo", "getThumbnail returned null");
        }
        return mThumbnail;
    }

    public void setThumbnail(Bitmap bmp) {
        mThumbnail = bmp;
    }

    /*
     * To compare detail of slowmotion regions of the original Element and its clone
     */
    public static boolean areSlowMotionRegionsSame(Element original, Element clone) {
        // Lists of different sizes give false. Two empty lists give true, because the loop never
        // runs. Otherwise regions are compared pairwise in order by start, end and speed, and the
        // first mismatch stops the loop.
        boolean isSame = false;
        if (original.getSlowMotionRegionsList().size() == clone.getSlowMotionRegionsList().size()) {
            isSame = true;
            for (int i = 0; i < original.getSlowMotionRegionsList().size(); i++) {
                SlowMotionRegion regionInOrg = original.getSlowMotionRegionsList().get(i);
                SlowMotionRegion regionInClone = clone.getSlowMotionRegionsList().get(i);
                if (regionInOrg.getSlowStartTime() == regionInClone.getSlowStartTime()
                        && regionInOrg.getSlowEndTime() == regionInClone.getSlowEndTime()
                        && regionInOrg.getSpeedSlowRegion() == regionInClone.getSpeedSlowRegion()) {
                    isSame = true;
                } else {
                    isSame = false;
                }
                if (isSame == false) {
                    break;
                }
            }
        }
        return isSame;
    }

    /**
     * Sums raw end minus start with no overlap or speed correction, so it is usually larger than
     * getTotalDuration when transitions overlap.
     */
    public long getTotalDurationForSummary() {
        Element element;
        long bef = 0;
        int count = getElementCount();
        for (int k = 0; k < count; k++) {
            element = elementList.get(k);
            bef = bef + (element.getEndTime() - element.getStartTime());

        }
        return bef;
    }

    public HashMap<Integer, ExportedTranscodeElement> getexportHM() {
        return exporthm;
    }

    /*
     * Updates total duration and ratio in group of every element
     */
    public void updateTotalDurationForGroup() {
        // Group IDs from 0 up to the maximum are each collected from the main list. The work grows
        // with the highest ID times the list size, even when IDs are sparse.
        int count = getMaxGroupID();
        for (int i = 0; i <= count; i++) {
            List<Element> groupList = new Vector<Element>();
            int listCount = getElementCount();
            for (int k = 0; k < listCount; k++) {
                Element element = elementList.get(k);
                if (i == element.getGroupID()) {
                    groupList.add(element);
                }
            }
            long totalDuration = getSummaryGroupTotalTime(groupList);
            int groupSize = groupList.size();
            for (int j = 0; j < groupSize; j++) {
                Element element = groupList.get(j);
                element.setGroupDuration(totalDuration);
                // The ratio uses the element's raw trimmed length while the group total subtracts
                // overlaps. A group total of 0 makes this float division give Infinity or NaN
                // rather than throw.
                float ratio = (float) (element.getEndTime() - element.getStartTime()) / element.getGroupDuration();
                element.setElementRatioInGroup(ratio);
            }
        }
    }

    /**
     * Returns the raw RGB_565 pixels of the image fitted onto a black canvas of the display size,
     * or null when no bitmap can be produced. The last argument to getFitCenterBitmap depends on
     * which JNI version VPTrimApp reports.
     */
    public static byte[] getBufferForEngineInitImage(String PreviewImagePath, int dispWidth, int dispHt) {
        byte[] buffer = null;
        boolean isGiant = false;
        if (VPTrimApp.getJNIVersion() == VPTrimApp.JNI_VERSION_T)
            isGiant = true;

        Bitmap bmp = Utils.getFitCenterBitmap(PreviewImagePath, dispWidth, dispHt, Color.BLACK,
                Bitmap.Config.RGB_565, !isGiant);
        if (bmp != null) {
            // RGB_565 uses two bytes per pixel. Example: 640 × 360 gives 460800 bytes, exactly
            // what copyPixelsToBuffer fills.
            int iBytes = bmp.getWidth() * bmp.getHeight() * 2;
            ByteBuffer byteBuffer = ByteBuffer.allocate(iBytes);
            bmp.copyPixelsToBuffer(byteBuffer);
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }

            buffer = byteBuffer.array();
        }
        return buffer;
    }

    /**
     * Orders elements by ascending storyboard start time. Float.compare gives a consistent total
     * order, placing NaN last and -0.0 before 0.0.
     */
    static class ElementListComparator implements Comparator<Element>, Serializable {
        private static final long serialVersionUID = 1L;

        public int compare(Element object1, Element object2) {
            float startTime1, startTime2;
            startTime1 = object1.getStoryBoardStartTime();
            startTime2 = object2.getStoryBoardStartTime();
            return Float.compare(startTime1, startTime2);

        }
    }
}
