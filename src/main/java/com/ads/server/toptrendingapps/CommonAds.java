package com.ads.server.toptrendingapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Reparte los banners e interstitials entre los modulos de anuncios, en orden, y cuenta los
 * guardados para pedir una valoracion.
 */
public class CommonAds
{
    public static boolean testMode = false;

    // Modulos marcados como ignorados o con un anuncio abierto
    public static ArrayList<String> ignoreModuleList = new ArrayList<String>();
    public static ArrayList<String> openAdsList = new ArrayList<String>();

    // Los modulos, en el orden en que se prueban
    static IRedAnuncios[] modulos = new IRedAnuncios[]{ new ModuloFacebook() };

    static final String BANNER_ID = "banner";
    static final String INTERSTITIAL_ID = "interstitial";

    // Tiempo minimo entre dos interstitials
    static final long INTERVALO = 60 * 1000;
    // Guardados y compartidos antes de pedir la valoracion
    static final int UMBRAL_RATE_US = 3;

    // La aplicacion con la que se inicializaron los modulos
    static Context contexto;
    static boolean interstitialFinished = true;
    static long lastTime;

    /**
     * La primera peticion de cada aplicacion inicializa los modulos y carga su interstitial.
     */
    static void inicializar(Activity activity)
    {
        Context app = activity.getApplicationContext();
        // Modules are set up once per application context, not per activity. Later calls from
        // other activities of the same app return here, so each module loads its interstitial only
        // once.
        if (contexto == app)
            return;

        contexto = app;
        // A new context clears the state. With lastTime at 0 the first interstitial does not wait
        // for any interval.
        interstitialFinished = true;
        lastTime = 0;
        for (IRedAnuncios modulo : modulos)
        {
            modulo.inicializar(app, BANNER_ID, INTERSTITIAL_ID, "");
            modulo.cargarInterstitial(activity);
        }
    }

    public static void mostrarBanner(ViewGroup contenedor, String idAnuncio, Context ctx, Activity activity)
    {
        inicializar(activity);
        mostrarSiguienteBanner(contenedor, 0, idAnuncio);
    }

    /**
     * Pasado el ultimo modulo el contenedor se oculta.
     */
    public static void mostrarSiguienteBanner(ViewGroup contenedor, int indice, String idAnuncio)
    {
        if (indice < modulos.length)
            modulos[indice].mostrarBanner(contenedor, indice, idAnuncio);
        else
            contenedor.setVisibility(View.GONE);
    }

    /**
     * Solo se muestra si el anterior ha terminado y ha pasado el intervalo desde setLastTime.
     */
    public static void mostrarInterstitial(String idAnuncio, Activity activity)
    {
        inicializar(activity);
        // Nothing is shown while an earlier request is still running, or within INTERVALO (60000
        // ms) of setLastTime. For example, if one was shown at 100000 ms, a request at 130000 ms
        // is dropped and one at 160000 ms goes ahead.
        if (!interstitialFinished || (lastTime != 0 && SystemClock.elapsedRealtime() - lastTime < INTERVALO))
            return;

        // This is set before the modules are tried, so a second request made during the chain is
        // dropped. Only setInterstitialFinished clears it, and the end of the chain calls it.
        interstitialFinished = false;
        mostrarSiguienteInterestitial(0, idAnuncio, false, activity);
    }

    /**
     * Pasado el ultimo modulo la peticion termina sin anuncio.
     */
    public static void mostrarSiguienteInterestitial(int indice, String idAnuncio, boolean ignorarTiempo, Activity activity)
    {
        if (indice < modulos.length)
            modulos[indice].mostrarInterstitial(indice, idAnuncio, ignorarTiempo, activity);
        else
            setInterstitialFinished(true);
    }

    public static void setInterstitialFinished(boolean finished)
    {
        interstitialFinished = finished;
    }

    /**
     * elapsedRealtime keeps counting during sleep and does not jump when the wall clock changes.
     */
    public static void setLastTime()
    {
        lastTime = SystemClock.elapsedRealtime();
    }

    /**
     * Cuenta un guardado o compartido; al llegar al umbral pregunta una vez si valorar la app.
     */
    public static void addContadorRateUs(final Activity activity)
    {
        SharedPreferences prefs = activity.getSharedPreferences("CommonAds", Context.MODE_PRIVATE);
        // The count is stored in the private "CommonAds" preferences. It keeps growing past the
        // threshold.
        int contador = prefs.getInt("contador_rate_us", 0) + 1;
        prefs.edit().putInt("contador_rate_us", contador).apply();

        // The dialog needs an exact match with 3, so only the third call shows it. The fourth and
        // later calls never do.
        if (contador != UMBRAL_RATE_US)
            return;

        new AlertDialog.Builder(activity)
                .setMessage("Do you like this app? Rate it!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The market: URI opens the store page for this app's own package.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
