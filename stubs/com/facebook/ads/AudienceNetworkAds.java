// Stand-in for the Audience Network SDK (an ad service that cannot be had here): not the real SDK.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds
{
    /**
     * Does nothing; the SDK starts its initialization here.
     */
    public static void initialize(Context context)
    {
    }
}
