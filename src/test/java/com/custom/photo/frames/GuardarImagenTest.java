/*
 * Robolectric tests for saving and sharing what the editor shows. Each test opens the editor and
 * starts a save, either with the save or share button or by calling GuardarImagen.guardar or
 * compartir directly. It then calls Pruebas.esperarToast, because the save finishes off the test's
 * thread and reports through a toast. Only after that toast are the files in the PhotoFrames
 * folder under external storage read back and checked.
 */
package com.custom.photo.frames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GuardarImagenTest
{
    /**
     * The folder GuardarImagen writes into. The PNG test passes the same name to the GuardarImagen
     * constructor.
     */
    static File carpeta()
    {
        return new File(Environment.getExternalStorageDirectory(), "PhotoFrames");
    }

    @Test
    public void guardarEscribeUnJpegDeLoQueSeVe() throws Exception
    {
        EditorPhoto editor = Pruebas.abrirEditor(1, Pruebas.imagen("foto.jpg", 600, 400));
        View caja = editor.findViewById(R.id.contenedor_guardar);

        editor.findViewById(R.id.guardar).performClick();

        // Checking the disk only after the toast keeps the checks from running before the file is
        // written. The save also leaves no layer selected.
        assertEquals("Image Saved!", Pruebas.esperarToast());
        assertNull(editor.vp_foto.seleccionada);
        File[] guardadas = carpeta().listFiles();
        // Exactly one file is expected, so the button save writes a single JPEG into a folder that
        // held nothing before.
        assertEquals(1, guardadas.length);
        assertTrue(guardadas[0].getName().endsWith(".jpg"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(guardadas[0].getPath(), o);
        assertEquals("image/jpeg", o.outMimeType);
        // The saved size equals contenedor_guardar's laid-out size, so the JPEG is that view as
        // drawn and not the source photo's 600x400.
        assertEquals(caja.getWidth(), o.outWidth);
        assertEquals(caja.getHeight(), o.outHeight);
    }

    @Test
    public void laVistaSeDibujaEnElHiloDeLaInterfaz() throws Exception
    {
        EditorPhoto editor = Pruebas.abrirEditor(1, null);
        // A one-element array lets the anonymous View write, from draw(), which thread drew it.
        final Thread[] hilo = new Thread[1];
        View vista = new View(editor)
        {
            @Override
            public void draw(Canvas canvas)
            {
                hilo[0] = Thread.currentThread();
                super.draw(canvas);
            }
        };
        vista.setBackgroundColor(Color.RED);
        // Without layout the view would have zero size and nothing to draw; here it is 40x40.
        vista.layout(0, 0, 40, 40);

        // The five-argument guardar takes no type argument, unlike the TYPE_PNG call further down.
        // The null last argument means no completion callback.
        GuardarImagen.guardar(vista, "hilo", R.layout.cargando, editor, null);

        assertEquals("Image Saved!", Pruebas.esperarToast());
        // Even though the save runs on another thread, the view's draw() ran on the main looper's
        // thread.
        assertEquals(Looper.getMainLooper().getThread(), hilo[0]);
    }

    @Test
    public void unFalloAlGuardarSeAvisa() throws Exception
    {
        EditorPhoto editor = Pruebas.abrirEditor(1, null);
        // Un fichero donde va la carpeta impide guardar
        assertTrue(carpeta().createNewFile());

        editor.findViewById(R.id.guardar).performClick();

        // The failure comes back as this toast text, not as an exception reaching the test.
        assertEquals("Error saving the image.", Pruebas.esperarToast());
    }

    @Test
    public void unPngSeGuardaComoPngYConFondoBlancoSiSePide() throws Exception
    {
        // Sin foto el centro del marco es transparente
        EditorPhoto editor = Pruebas.abrirEditor(1, null);
        View caja = editor.findViewById(R.id.contenedor_guardar);

        // Without a white background, the empty centre of the frame stays transparent in
        // sin_fondo.png.
        GuardarImagen.guardar(caja, "sin_fondo", GuardarImagen.TYPE_PNG, R.layout.cargando, editor, null);
        Pruebas.esperarToast();
        // This instance exists only to call setFondoBlanco, and the static guardar call below
        // picks the setting up, so the setting outlives the instance. The finally block turns it
        // off again so later saves in the run are not affected.
        GuardarImagen guardador = new GuardarImagen(null, "PhotoFrames", editor);
        guardador.setFondoBlanco(true);
        try
        {
            GuardarImagen.guardar(caja, "con_fondo", GuardarImagen.TYPE_PNG, R.layout.cargando, editor, null);
            Pruebas.esperarToast();
        }
        finally
        {
            guardador.setFondoBlanco(false);
        }

        Bitmap sinFondo = BitmapFactory.decodeFile(new File(carpeta(), "sin_fondo.png").getPath());
        Bitmap conFondo = BitmapFactory.decodeFile(new File(carpeta(), "con_fondo.png").getPath());
        // Same centre pixel in both files: transparent without the background setting, white with
        // it.
        assertEquals(Color.TRANSPARENT, sinFondo.getPixel(sinFondo.getWidth() / 2, sinFondo.getHeight() / 2));
        assertEquals(Color.WHITE, conFondo.getPixel(conFondo.getWidth() / 2, conFondo.getHeight() / 2));
    }

    @Test
    public void compartirEnviaLaImagenPorElProveedor() throws Exception
    {
        EditorPhoto editor = Pruebas.abrirEditor(1, Pruebas.imagen("foto.jpg", 600, 400));

        editor.findViewById(R.id.compartir).performClick();
        assertEquals("Image Saved!", Pruebas.esperarToast());

        // Sharing starts a chooser that wraps an ACTION_SEND intent, and the image travels in
        // EXTRA_STREAM.
        Intent selector = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("image/jpeg", envio.getType());
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content uri under the app's provider authority, not a file uri.
        assertEquals("com.custom.photo.frames.provider", uri.getAuthority());

        InputStream compartida = editor.getContentResolver().openInputStream(uri);
        // The button share saves under the default name PhotoFrames.jpg. The buffer is sized to
        // that file, and one read must fill it for the byte comparison below to hold.
        byte[] leidos = new byte[(int) new File(carpeta(), "PhotoFrames.jpg").length()];
        assertEquals(leidos.length, compartida.read(leidos));
        compartida.close();
        assertArrayEquals(Files.readAllBytes(new File(carpeta(), "PhotoFrames.jpg").toPath()), leidos);

        // A quien llama se le da la ruta del fichero, no la de la uri
        final String[] ruta = new String[1];
        // Calling compartir directly with the name otra lets the callback's argument be checked.
        GuardarImagen.compartir(editor.findViewById(R.id.contenedor_guardar), "otra", R.layout.cargando, editor, new GuardadoCompletado()
        {
            @Override
            public void guardadoCompletado(String r)
            {
                ruta[0] = r;
            }
        });
        Pruebas.esperarToast();
        // The callback gets the plain file path in the PhotoFrames folder, with .jpg appended to
        // the given name.
        assertEquals(new File(carpeta(), "otra.jpg").getPath(), ruta[0]);
    }
}
