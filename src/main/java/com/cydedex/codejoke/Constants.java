package com.cydedex.codejoke;

/**
 * 常量定义
 *
 */
public class Constants {
    /**
     * TODO 请务必将此处的 APPID 填写为您申请应用的 APPID
     */
    public static final String APPID = "YOUR_APP_ID";

    /**
     * TODO 请务必将 PosID 填写为您的 PosID
     */
    // 启动广告
    public static final String SplashPosID = "YOUR_SPLASH_POS_ID";

    // Banner 广告
    public static final String BannerPosID = "YOUR_BANNER_POS_ID";

    // 插屏广告
    public static final String InterteristalPosID = "YOUR_INTERSTITIAL_POS_ID";

    // 原生广告
    public static final String NativePosID = "YOUR_NATIVE_POS_ID";

    // 全屏应用墙广告
    public static final String APPWallPosID = "YOUR_APP_WALL_POS_ID";

    // 应用墙广告
    public static final String GridAppWallPosID = "YOUR_APP_WALL_POS_ID";
}
