// Stand-in for the Audience Network SDK (an ad service that cannot be had here): not the real SDK.
package com.facebook.ads;

public class AdSettings
{
    // Set only by a test's own call: every request then fails with onError.
    static boolean fallarPeticiones = false;

    /**
     * Ignores the hash; the SDK registers a test device.
     */
    public static void addTestDevice(String hash)
    {
    }

    public static void setFallarPeticiones(boolean fallar)
    {
        fallarPeticiones = fallar;
    }
}
