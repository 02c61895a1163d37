/*
 * Runs CommonAds under Robolectric through the photo editor, whose opening asks for a banner and
 * an interstitial, and checks the banner's placement, the interval between interstitials, the
 * hand-over when the only ad module fails, and the one-time rating prompt. The tests read the
 * static state of CommonAds directly, and AdSettings.setFallarPeticiones makes the ad library fail
 * every request.
 */
package com.ads.server.toptrendingapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.custom.photo.frames.EditorPhoto;
import com.custom.photo.frames.Pruebas;
import com.custom.photo.frames.R;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CommonAdsTest
{
    @After
    public void sinFallos()
    {
        // AdSettings keeps this flag in static state, so without the reset a failing test would
        // make the following tests fail their requests too.
        AdSettings.setFallarPeticiones(false);
    }

    @Test
    public void elEditorMuestraElBanner()
    {
        EditorPhoto editor = Pruebas.abrirEditor(1, null);

        ViewGroup banner = (ViewGroup) editor.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The container is visible and holds the ad view, so module 0 filled it instead of
        // mostrarSiguienteBanner hiding it.
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void elInterstitialEsperaSuIntervalo()
    {
        // Abrir el editor muestra uno
        EditorPhoto editor = Pruebas.abrirEditor(1, null);
        long mostrado = CommonAds.lastTime;
        assertNotEquals(0, mostrado);
        assertTrue(CommonAds.interstitialFinished);

        // Half the interval, 30000 ms when INTERVALO is 60000, is under the limit, so the call
        // returns early and lastTime keeps the first value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CommonAds.INTERVALO / 2));
        CommonAds.mostrarInterstitial("1", editor);
        Pruebas.esperar();
        assertEquals(mostrado, CommonAds.lastTime);

        // After a further full interval, 90000 ms in all, the time check passes and the new show
        // moves lastTime forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CommonAds.INTERVALO));
        CommonAds.mostrarInterstitial("1", editor);
        Pruebas.esperar();
        assertTrue(CommonAds.lastTime > mostrado);
    }

    @Test
    public void unModuloQueFallaPasaLaPeticionAlSiguiente()
    {
        AdSettings.setFallarPeticiones(true);
        EditorPhoto editor = Pruebas.abrirEditor(1, null);

        // No hay siguiente: el banner se oculta y el interstitial termina sin mostrarse
        assertEquals(View.GONE, editor.findViewById(R.id.banner).getVisibility());
        // There is a single module, so index 1 is past the end: mostrarSiguienteInterestitial
        // marks the request finished and setLastTime is never called, leaving 0.
        assertTrue(CommonAds.interstitialFinished);
        assertEquals(0, CommonAds.lastTime);
    }

    @Test
    public void laValoracionSePideUnaSolaVez()
    {
        EditorPhoto editor = Pruebas.abrirEditor(1, null);

        // Runs UMBRAL_RATE_US - 1 times, two with a threshold of 3, which stays below the count
        // that asks.
        for (int i = 1; i < CommonAds.UMBRAL_RATE_US; i++)
            CommonAds.addContadorRateUs(editor);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        CommonAds.addContadorRateUs(editor);
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        pregunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pruebas.esperar();
        Intent tienda = shadowOf(editor).getNextStartedActivity();
        assertEquals("market://details?id=com.custom.photo.frames", tienda.getDataString());

        CommonAds.addContadorRateUs(editor);
        // The fourth count passes the threshold, and since the check is for equality no new dialog
        // is built, so the latest is still the first one.
        assertSame(pregunta, ShadowAlertDialog.getLatestAlertDialog());
    }
}
