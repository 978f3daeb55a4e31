package com.bravovio.ad;

/**
 * vendorId is the index into AdManager's vendor name list; BaseAdView both implements these
 * callbacks and relays them.
 */
public interface AdListener {
    /**
     * 广告被点击
     *
     * @param vendorId 点击的广告厂商标识
     */
    void onAdClicked(int vendorId);

    /**
     * 广告被关闭
     *
     * @param vendorId 关闭的广告厂商标识
     */
    void onAdClosed(int vendorId);

    /**
     * 广告加载失败
     *
     * @param vendorId  加载失败的厂商
     */
    void onAdFailed(int vendorId, int errorCode);

    /**
     * 广告展示成功
     *
     * @param vendorId 展示成功的厂商
     */
    void onAdImpression(int vendorId);

    /**
     * 广告信息提示
     *
     * @param info 广告事件信息
     */
    void onAdInfo(String info);

    /**
     * 广告加载成功
     *
     * @param vendorId 加载成功的厂商
     */
    void onAdReceived(int vendorId);
}
