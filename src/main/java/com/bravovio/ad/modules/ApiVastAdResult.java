/*
 * Declares the shape of a parsed video ad response. The top-level fields hold the inline ad's id,
 * error and impression URLs, its creatives, and extension values such as skip timings, image URL,
 * position and width, plus an optional Wrapper. Each field carries a '#'-separated path of element
 * names. Observed marks a few values, such as Ad#id and Linear#skipoffset, and Bindable marks the
 * rest. Creative holds the TrackingEvent and MediaFile arrays.
 */
package com.bravovio.ad.modules;

import com.bravovio.annotation.Bindable;
import com.bravovio.annotation.Observed;
import com.bravovio.annotation.Route;

@Route
public class ApiVastAdResult {

    @Observed(value = "Ad#id")
    public String adId;

    @Bindable(value = "Ad#InLine#Error")
    public String[] inLineErrors;

    @Bindable(value = "Ad#InLine#Impression")
    public String[] impressions;

    @Bindable(value = "Ad#InLine#Creatives#Creative")
    public Creative[] creatives;

    /**
     * Wrapper has its own impressions, error and creatives, so both an inline ad and a wrapper ad
     * fit this one type.
     */
    @Bindable(value = "Ad#Wrapper")
    public Wrapper wrapper;

    @Bindable(value = "Error")
    public String error;

    @Bindable(value = "Ad#InLine#Extensions#Extension#SkipBeacon")
    public String skipBeacon;

    @Bindable(value = "Ad#InLine#Extensions#Extension#NoAdImpression")
    public String noAdImpression;

    /**
     * 显示跳过按钮的时间
     */
    @Bindable(value = "Ad#InLine#Extensions#Extension#SkipInterval")
    public int skipInterval;


    /**
     * 强制跳过间隔
     */
    @Bindable(value = "Ad#InLine#Extensions#Extension#ForceSkipInterval")
    public int forceSkipInterval;

    @Bindable(value = "Ad#InLine#Extensions#Extension#ImageUrl")
    public String imageUrl;

    @Bindable(value = "Ad#InLine#Extensions#Extension#PositionX")
    public float positionX;

    @Bindable(value = "Ad#InLine#Extensions#Extension#PositionY")
    public float positionY;

    @Bindable(value = "Ad#InLine#Extensions#Extension#Width")
    public float width;

    /**
     * Paths inside Wrapper are written without the Ad#Wrapper prefix that the outer field carries.
     */
    @Route
    public static class Wrapper {

        @Bindable(value = "Impression")
        public String[] impressions;

        @Bindable(value = "Error")
        public String error;

        @Bindable(value = "VASTAdTagURI")
        public String vastAdTagUri;

        @Bindable(value = "Creatives#Creative")
        public Creative[] creatives;

    }

    /**
     * Shared by the inline and the wrapper creatives arrays; skipOffset and duration are kept as
     * text and are not parsed into numbers.
     */
    @Route
    public static class Creative {
        @Observed(value = "Linear#skipoffset")
        public String skipOffset;

        @Bindable(value = "Linear#Duration")
        public String duration;

        @Bindable(value = "Linear#TrackingEvents#Tracking")
        public TrackingEvent[] trackingEvents;

        @Bindable(value = "Linear#VideoClicks#ClickThrough")
        public String clickThrough;

        @Bindable(value = "Linear#VideoClicks#ClickTracking")
        public String[] clickTracking;

        @Bindable(value = "Linear#MediaFiles#MediaFile")
        public MediaFile[] mediaFiles;
    }

    @Route
    public static class MediaFile {

        @Observed(value = "width")
        public int width;

        @Observed(value = "height")
        public int height;

        @Observed(value = "bitrate")
        public int bitrate;

        @Observed(value = "type")
        public String type;

        /**
         * This Bindable has no path, unlike the Observed fields beside it.
         */
        @Bindable
        public String url;
    }

    @Route
    public static class TrackingEvent {
        @Observed(value = "event")
        public String event;

        @Bindable
        public String url;

    }


}
