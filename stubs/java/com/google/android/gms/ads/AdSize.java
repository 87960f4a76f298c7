// Stand-in for the AdMob SDK's AdSize: the size of a banner ad in dp.
// Here only BANNER (320 x 50) exists; AdView uses it to measure itself.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * Only BANNER exists here. The AdMob SDK also defines other sizes, such as LARGE_BANNER.
     */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
