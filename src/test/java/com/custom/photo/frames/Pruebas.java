/*
 * The editor is opened the way a user would reach it: imagen writes a solid-colour JPEG to
 * external storage. abrirEditor then chains InRecibidor, MenuCategorias and EditorPhoto by handing
 * each activity the intent the previous one started. esperar runs whatever is queued on the main
 * looper. esperarToast polls until the background save shows its toast, and tocar and arrastrar
 * build touch events by hand.
 */
package com.custom.photo.frames;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Ayudas de las pruebas: abrir el editor como lo abre la app, tocar y esperar al guardado.
 */
public class Pruebas
{
    /** Un JPEG de ancho x alto en el almacenamiento externo. */
    public static File imagen(String nombre, int ancho, int alto) throws IOException
    {
        // One solid colour is enough, since the tests depend on the image size and not its
        // content.
        Bitmap bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        File fichero = new File(Environment.getExternalStorageDirectory(), nombre);
        FileOutputStream fo = new FileOutputStream(fichero);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fo);
        // The stream is closed before the file is returned, so the full JPEG is on disk for
        // readers.
        fo.close();
        return fichero;
    }

    /** Desde el menu toca la categoria cat; con imagen, antes la recibe InRecibidor. */
    public static EditorPhoto abrirEditor(int cat, File imagen)
    {
        // Without an image the menu gets a plain MAIN intent. With one, it gets the intent
        // InRecibidor started after taking the shared uri.
        Intent inicio = new Intent(Intent.ACTION_MAIN);
        if (imagen != null)
        {
            Intent envio = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagen));
            inicio = shadowOf(Robolectric.buildActivity(InRecibidor.class, envio).setup().get()).getNextStartedActivity();
        }
        MenuCategorias menu = Robolectric.buildActivity(MenuCategorias.class, inicio).setup().visible().get();
        ListView lista = (ListView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        // List positions count from zero, so category cat is item cat - 1; for example, category 8
        // is position 7.
        lista.performItemClick(null, cat - 1, cat - 1);

        // The editor is built from the intent the menu started, and its posted work is drained so
        // the caller gets it ready.
        EditorPhoto editor = Robolectric.buildActivity(EditorPhoto.class, shadowOf(menu).getNextStartedActivity()).setup().visible().get();
        esperar();
        return editor;
    }

    public static void esperar()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tocar(View vista, int accion, float x, float y)
    {
        // Down time 0 and meta state 0. Each event is recycled once dispatched.
        MotionEvent evento = MotionEvent.obtain(0, SystemClock.uptimeMillis(), accion, x, y, 0);
        vista.dispatchTouchEvent(evento);
        evento.recycle();
    }

    public static void arrastrar(View vista, float x0, float y0, float x1, float y1)
    {
        // A drag is down, one move straight to the end point, then up there, with nothing in
        // between.
        tocar(vista, MotionEvent.ACTION_DOWN, x0, y0);
        tocar(vista, MotionEvent.ACTION_MOVE, x1, y1);
        tocar(vista, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Espera al hilo de GuardarImagen hasta su toast, y devuelve su texto. */
    public static String esperarToast() throws InterruptedException
    {
        // The reset first keeps a toast from an earlier save from ending the wait at once.
        ShadowToast.reset();
        // The wait is at most 500 rounds of 10 ms, about 5 seconds. Each round drains the main
        // looper so a toast the save thread posted can appear.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++)
        {
            Thread.sleep(10);
            esperar();
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
