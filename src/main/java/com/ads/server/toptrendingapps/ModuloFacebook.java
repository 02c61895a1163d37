/*
 * Adapts the Facebook Audience Network SDK to the IRedAnuncios contract so that CommonAds can fall
 * through a chain of ad networks. inicializar must run first, because it stores the context and
 * placement ids that both the banner and interstitial paths read. A banner or interstitial failure
 * calls CommonAds with indice + 1 to try the next network. The interstitial path keeps the
 * "Facebook" entries in the shared CommonAds.ignoreModuleList and openAdsList in step with the
 * ad's display state.
 */
package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class ModuloFacebook implements IRedAnuncios{
    Context context;
    String banner_id;
    String interstitial_id;
    /**
     * Null until cargarInterstitial first runs, and replaced by a new ad on each later call.
     */
    InterstitialAd mInterstitialAd;

    public void inicializar(final Context ctx,
                                   String banner_id,
                                   String interstitial_id,
                                   String id_aplicacion){
        context = ctx;
        this.banner_id = banner_id;
        this.interstitial_id = interstitial_id;

        AudienceNetworkAds.initialize(context);
        // In test mode a test device is registered with AdSettings, which the SDK uses to serve
        // test ads to it.
        if (CommonAds.testMode){
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        }
    }

    /**
     * indice is this network's position in the fallback chain, and idAnuncio is passed through
     * unchanged to the next network.
     */
    public void mostrarBanner(final ViewGroup contenedor,
                              final int indice,
                              final String idAnuncio){
        AdView adView = null;

        // Clearing the container first leaves only one banner in it, even when an earlier network
        // already added one.
        contenedor.removeAllViews();
        contenedor.setVisibility(View.VISIBLE);

        Log.d("SDK_INFO", "");

        // Picks the banner height from the screen size class: SMALL, NORMAL and undefined sizes
        // get the 50-high banner, while LARGE and XLARGE get the 90-high one.
        switch (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                adView = new AdView(context, banner_id, AdSize.BANNER_HEIGHT_50);
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                adView = new AdView(context, banner_id, AdSize.BANNER_HEIGHT_50);
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                adView = new AdView(context, banner_id, AdSize.BANNER_HEIGHT_90);
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                adView = new AdView(context, banner_id, AdSize.BANNER_HEIGHT_90);
                break;
            default:
                adView = new AdView(context, banner_id, AdSize.BANNER_HEIGHT_50);
        }

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Gives the same container to the next network in the chain.
                CommonAds.mostrarSiguienteBanner(contenedor, indice + 1, idAnuncio);
                Log.d("SDK_INFO", "Error al cargar el banner de facebook, cargando el siguiente");
            }

            @Override
            public void onAdLoaded(Ad ad){
                Log.d("SDK_INFO", "Cargue");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Add the ad view to your activity layout
        contenedor.addView(adView);

        // Request an ad
        adView.loadAd();
    }

    /**
     * Loading is asynchronous, so mostrarInterstitial shows this ad only if isAdLoaded already
     * reports true when it is called.
     */
    public void cargarInterstitial(final Activity activity){
        mInterstitialAd = new InterstitialAd(context, interstitial_id);
        mInterstitialAd.loadAd();
    }

    public void mostrarInterstitial(final int indice,
                                    final String idAnuncio,
                                    final boolean ignorarTiempo,
                                    final Activity activity){
        // If cargarInterstitial never ran, isAdLoaded throws a NullPointerException, and the catch
        // block below reloads and hands on to the next network.
        try {
            if (mInterstitialAd.isAdLoaded()) {
                mInterstitialAd.show();
                mInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.d("InterInter", "Error al cargar el interstitial de Facebook, cargando el siguiente");
                        // Clearing "Facebook" from both shared lists keeps it from counting as
                        // open or ignored while the next network is tried.
                        CommonAds.ignoreModuleList.remove("Facebook");
                        CommonAds.openAdsList.remove("Facebook");
                        CommonAds.mostrarSiguienteInterestitial(indice + 1, idAnuncio, ignorarTiempo, activity);
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Marks Facebook as having an interstitial on screen until it is dismissed
                        // or fails.
                        CommonAds.openAdsList.add("Facebook");
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        Log.d("SDK_INFO", "Facebook dimissed");
                        // The shown ad is destroyed and a new one starts loading right away, so
                        // the next mostrarInterstitial call can show it.
                        mInterstitialAd.destroy();
                        cargarInterstitial(activity);
                        CommonAds.setInterstitialFinished(true);
                        CommonAds.ignoreModuleList.remove("Facebook");
                        CommonAds.openAdsList.remove("Facebook");
                        CommonAds.setInterstitialFinished(true);

                        // The last-shown time is recorded only when the call did not ask to ignore
                        // the timing.
                        if (!ignorarTiempo) {
                            CommonAds.setLastTime();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            } else {
                // The ad has not finished loading, so it is left loading and the next network is
                // tried.
                CommonAds.ignoreModuleList.remove("Facebook");
                CommonAds.openAdsList.remove("Facebook");
                CommonAds.mostrarSiguienteInterestitial(indice + 1, idAnuncio, ignorarTiempo, activity);
                Log.d("SDK_INFO", "Error al cargar el interstitial de facebook, cargando el siguiente");
            }
        } catch (Exception e){
            e.printStackTrace();
            // Guards the null case, where the exception came from a missing ad.
            if (mInterstitialAd != null){
                mInterstitialAd.destroy();
            }
            cargarInterstitial(activity);
            CommonAds.ignoreModuleList.remove("Facebook");
            CommonAds.openAdsList.remove("Facebook");
            CommonAds.mostrarSiguienteInterestitial(indice + 1, idAnuncio, ignorarTiempo, activity);
            Log.d("SDK_INFO", "Error al cargar el interstitial de facebook, cargando el siguiente");
        }
    }
}
