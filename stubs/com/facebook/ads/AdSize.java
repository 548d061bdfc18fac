/*
 * Stand-in for the Audience Network SDK's AdSize, which is not served here: only the banner size
 * that HomeScreen asks for, in dp.
 */
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_320_50 = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
