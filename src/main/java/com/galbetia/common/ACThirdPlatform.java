package com.galbetia.common;

/**
 * A third-party platform whose open ids log users in; OTHER stands for the developer's own.
 */
public class ACThirdPlatform {
    public static final ACThirdPlatform QQ = new ACThirdPlatform("qq");
    public static final ACThirdPlatform WEIXIN = new ACThirdPlatform("weixin");
    public static final ACThirdPlatform OTHER = new ACThirdPlatform("other");

    public final String provider;

    public ACThirdPlatform(String provider) {
        this.provider = provider;
    }
}
