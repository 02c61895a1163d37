// Stand-in for the Audience Network SDK (an ad service that cannot be had here): not the real SDK.
package com.facebook.ads;

public class AdSize
{
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

    final int alturaDp;

    AdSize(int alturaDp)
    {
        this.alturaDp = alturaDp;
    }
}
