/*
 * Serializable value holding one slow motion span of a clip as int start and end times plus a
 * speed, with a copy constructor that duplicates all three fields. No check keeps start before
 * end, and Element's clamps may rewrite either time.
 */
package com.samsung.app.share.via.external;

import java.io.Serializable;

public class SlowMotionRegion implements Serializable
{

    private static final long serialVersionUID = -3549890043056510429L;

    private int slowStartTime; // Slow Motion Start Time in the given video

    private int slowEndTime; // Slow Motion End Time in the given video

    /**
     * Defaults to 1 and is stored as given; no range check is applied.
     */
    private int speedSlowRegion = 1;

    /** Default Constructor */
    public SlowMotionRegion() {

    }

    /** Copy Constructor */
    public SlowMotionRegion(SlowMotionRegion region) {
        this.slowStartTime = region.slowStartTime;
        this.slowEndTime = region.slowEndTime;
        this.speedSlowRegion = region.speedSlowRegion;
    }

    public void setSlowStartTime(int startTime) {
        this.slowStartTime = startTime;
    }

    public void setSpeedSlowRegion(int speed) {
        this.speedSlowRegion = speed;
    }

    public int getSpeedSlowRegion() {
        return this.speedSlowRegion;
    }

    public int getSlowStartTime() {
        return this.slowStartTime;
    }

    public void setSlowEndTime(int endTime) {
        this.slowEndTime = endTime;
    }

    public int getSlowEndTime() {
        return this.slowEndTime;
    }
}
