package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Una red de anuncios; CommonAds las recorre por indice y cada una, si falla, pasa la peticion a
 * la siguiente con indice + 1.
 */
public interface IRedAnuncios
{
    void inicializar(Context ctx, String banner_id, String interstitial_id, String id_aplicacion);

    void mostrarBanner(ViewGroup contenedor, int indice, String idAnuncio);

    void cargarInterstitial(Activity activity);

    /**
     * ignorarTiempo is passed along the chain; CommonAds always starts it as false.
     */
    void mostrarInterstitial(int indice, String idAnuncio, boolean ignorarTiempo, Activity activity);
}
