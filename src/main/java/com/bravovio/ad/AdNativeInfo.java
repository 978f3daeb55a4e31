/*
 * Carries one native ad as public mutable fields that callers fill and read; only showAdLabel
 * starts at a non-default value (true). toString prints every field under snake-case labels, with
 * strings quoted, for logging.
 */
package com.bravovio.ad;

public class AdNativeInfo {
    public int adId;
    public String title;
    public String desc;
    public String iconUrl;
    public float score;
    public String clickUrl;
    public boolean isBrand;
    public int width;
    public int height;
    public int position;
    public boolean showAdLabel = true;
    public String adChoiceUrl;

    @Override
    public String toString() {
        return "AdNativeInfo{" +
                "id=" + adId +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", icon_url='" + iconUrl + '\'' +
                ", score=" + score +
                ", click_url='" + clickUrl + '\'' +
                ", is_brand=" + isBrand +
                ", width=" + width +
                ", height=" + height +
                ", position=" + position +
                ", show_ad_label=" + showAdLabel +
                ", ad_choice_url='" + adChoiceUrl + '\'' +
                '}';
    }
}
