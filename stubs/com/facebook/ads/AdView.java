// Stand-in for the Audience Network SDK (an ad service that cannot be had here): not the real SDK.
// It shows a plain grey bar with the word Ad.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView implements Ad
{
    AdListener listener;

    public AdView(Context context, String placementId, AdSize size)
    {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (size.alturaDp * context.getResources().getDisplayMetrics().density)));
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        // Calls back inside loadAd, unlike the SDK, which answers after loading.
        if (AdSettings.fallarPeticiones)
            listener.onError(this, new AdError());
        else
            listener.onAdLoaded(this);
    }
}
