/*
 * The tests call the static helpers of CargarImagen, InRecibidor and GuardarImagen directly, on
 * bitmaps and files built in the test. They check exact sizes and pixel positions rather than
 * going through the editor's screens.
 */
package com.custom.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Las reglas de tamaño y recorte en que se apoyan la carga y el guardado.
 */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest
{
    @Test
    public void escaladoYRecorteDeCargarImagen() throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        Uri uri = Uri.fromFile(Pruebas.imagen("foto.jpg", 300, 200));
        // The decoded size is read back, not assumed to be 300x200, and loadBitmap's results are
        // compared against it.
        Bitmap leida = MediaStore.Images.Media.getBitmap(ctx.getContentResolver(), uri);
        int w = leida.getWidth(), h = leida.getHeight();

        // loadBitmap: con un lado menor que su maximo se devuelve tal cual; si no, se reduce
        Bitmap tal_cual = CargarImagen.loadBitmap(uri, ctx, w + 1, h);
        assertEquals(w, tal_cual.getWidth());
        assertEquals(h, tal_cual.getHeight());
        // A limit of half each side halves the longer side, allowing 1 pixel of rounding; for
        // 300x200 the longer side is 150±1.
        Bitmap reducida = CargarImagen.loadBitmap(uri, ctx, w / 2, h / 2);
        assertEquals(Math.max(w, h) / 2, Math.max(reducida.getWidth(), reducida.getHeight()), 1);
        // Una uri de contenido no tiene EXIF en su ruta: la imagen se devuelve sin girar
        assertNotNull(CargarImagen.loadBitmap(Uri.parse("content://media/external/images/media/1"), ctx));

        // getResizedBitmap escala cada eje por su cuenta
        Bitmap b = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        // 100x50 becomes exactly 30x40, so the aspect ratio is not kept.
        Bitmap escalada = CargarImagen.getResizedBitmap(b, 30, 40);
        assertEquals(30, escalada.getWidth());
        assertEquals(40, escalada.getHeight());

        // cropToSquare se queda con el centro, apaisada o vertical
        Bitmap apaisada = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        // Cropping 120 wide to the centre 80 drops (120 - 80) / 2 = 20 columns on the left, so the
        // pixel at (20, 0) lands at (0, 0).
        apaisada.setPixel(20, 0, Color.RED);
        Bitmap cuadrada = CargarImagen.cropToSquare(apaisada);
        assertEquals(80, cuadrada.getWidth());
        assertEquals(80, cuadrada.getHeight());
        assertEquals(Color.RED, cuadrada.getPixel(0, 0));
        Bitmap vertical = Bitmap.createBitmap(80, 120, Bitmap.Config.ARGB_8888);
        // The same rule on the vertical axis: 20 rows drop from the top, so (0, 20) becomes (0,
        // 0).
        vertical.setPixel(0, 20, Color.RED);
        cuadrada = CargarImagen.cropToSquare(vertical);
        assertEquals(80, cuadrada.getHeight());
        assertEquals(Color.RED, cuadrada.getPixel(0, 0));
    }

    @Test
    public void inRecibidorReduceLaImagenPorMuestreoYAvisaSiNoPuede() throws Exception
    {
        Intent envio = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Pruebas.imagen("grande.jpg", 1000, 500)));
        InRecibidor recibidor = Robolectric.buildActivity(InRecibidor.class, envio).setup().get();
        // The activity start made during setup is taken off the shadow's queue.
        shadowOf(recibidor).getNextStartedActivity();

        // 1000/300+1 = 4 y 500/300+1 = 2: se toma una muestra de cada 4
        Bitmap b = InRecibidor.openBitmapFromProvider(recibidor, 300, 300);
        // The larger factor, 4, divides both sides: 1000 / 4 = 250 and 500 / 4 = 125.
        assertEquals(250, b.getWidth());
        assertEquals(125, b.getHeight());
        assertFalse(InRecibidor.isImageSent());

        // Una imagen que no se puede abrir
        envio.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "no_existe.jpg")));
        recibidor = Robolectric.buildActivity(InRecibidor.class, envio).setup().get();
        // An unreadable image gives null and a toast, not an exception.
        assertNull(InRecibidor.openBitmapFromProvider(recibidor, 300, 300));
        assertFalse(InRecibidor.isImageSent());
        assertEquals("Error loading image.", ShadowToast.getTextOfLatestToast());

        // Sin imagen adjunta pasa al menu sin nada pendiente
        recibidor = Robolectric.buildActivity(InRecibidor.class, new Intent(Intent.ACTION_SEND)).setup().get();
        assertEquals(MenuCategorias.class.getName(), shadowOf(recibidor).getNextStartedActivity().getComponent().getClassName());
        assertFalse(InRecibidor.isImageSent());
    }

    @Test
    public void recorteDeLaParteNoTransparente()
    {
        Bitmap b = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // A fully transparent bitmap has nothing to keep, so the result is null.
        assertNull(GuardarImagen.cropBitmapTransparency(b));

        b.setPixel(10, 5, Color.BLACK);
        b.setPixel(20, 30, Color.BLACK);
        // The kept area spans x from 10 to 20 and y from 5 to 30, inclusive, giving 20 - 10 + 1 =
        // 11 by 30 - 5 + 1 = 26.
        Bitmap recortada = GuardarImagen.cropBitmapTransparency(b);
        assertEquals(11, recortada.getWidth());
        assertEquals(26, recortada.getHeight());
    }
}
