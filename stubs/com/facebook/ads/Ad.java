// Stand-in for the Audience Network SDK (an ad service that cannot be had here): not the real SDK.
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad.
 */
public interface Ad
{
}
