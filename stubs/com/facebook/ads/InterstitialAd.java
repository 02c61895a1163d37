// Stand-in for the Audience Network SDK (an ad service that cannot be had here): not the real SDK.
// A loaded ad's show() delivers onInterstitialDisplayed and onInterstitialDismissed through the
// main looper, after show() has returned, as the SDK's callbacks arrive.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad
{
    InterstitialAdListener listener;
    boolean cargado = false;

    /**
     * Context and placement id are ignored.
     */
    public InterstitialAd(Context context, String placementId)
    {
    }

    public void setAdListener(InterstitialAdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        // Decided at once; success never calls onAdLoaded, unlike the SDK.
        cargado = !AdSettings.fallarPeticiones;
        if (!cargado && listener != null)
            listener.onError(this, new AdError());
    }

    public boolean isAdLoaded()
    {
        return cargado;
    }

    public boolean show()
    {
        if (!cargado)
            return false;
        cargado = false;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    public void destroy()
    {
        cargado = false;
        listener = null;
    }
}
