/*
 * Tests CargarImagen through the editor: picking from a gallery, cancelling the pick, a camera
 * photo carrying an EXIF rotation, the error shown when no camera app exists, and a request made
 * through a fragment. Two content providers registered under test authorities play the device's
 * media store, one giving a file path in the DATA column and one giving no path. Results are
 * delivered with Robolectric's receiveResult, and each test reads the editor's layer list to see
 * what was added.
 */
package com.custom.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class CargarImagenTest
{
    /** Hace de almacen de medios del dispositivo: responde la columna DATA y abre el fichero. */
    public static class Galeria extends ContentProvider
    {
        /**
         * Static so the provider instance Robolectric builds reads the file the test set before
         * registering it.
         */
        static File fichero;

        @Override
        public Cursor query(Uri uri, String[] proyeccion, String seleccion, String[] argumentos, String orden)
        {
            // Every query, whatever its uri or projection, returns one row with the file's path in
            // the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{fichero.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String modo) throws FileNotFoundException
        {
            // Serves the file's bytes read-only for any uri.
            return ParcelFileDescriptor.open(fichero, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() { return true; }

        @Override
        public String getType(Uri uri) { return "image/jpeg"; }

        @Override
        public Uri insert(Uri uri, ContentValues valores) { return null; }

        @Override
        public int delete(Uri uri, String seleccion, String[] argumentos) { return 0; }

        @Override
        public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) { return 0; }
    }

    /** Otra app de fotos: abre la imagen pero no da su ruta. */
    public static class Fotos extends Galeria
    {
        @Override
        public Cursor query(Uri uri, String[] proyeccion, String seleccion, String[] argumentos, String orden)
        {
            // Only a DISPLAY_NAME column and no rows, so no path can be read, while the inherited
            // openFile still serves the bytes.
            return new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME});
        }
    }

    @Test
    public void laGaleriaPoneLaFotoElegidaYCancelarNoCambiaNada() throws Exception
    {
        EditorPhoto editor = Pruebas.abrirEditor(1, null);
        // A 500x300 landscape image, so its width is the long side.
        Galeria.fichero = Pruebas.imagen("galeria.jpg", 500, 300);
        Robolectric.setupContentProvider(Galeria.class, "galeria.prueba");
        Uri elegida = Uri.parse("content://galeria.prueba/1");

        // Un resultado que llega a un editor recreado, sin cargador, se ignora
        editor.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(elegida));
        // Nothing was requested yet, so this result with request code 0 adds no layer.
        assertEquals(0, editor.vp_foto.capas.size());

        editor.findViewById(R.id.galeria).performClick();
        ShadowActivity.IntentForResult peticion = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, peticion.intent.getAction());
        // A cancelled pick adds no layer and leaves the chooser popup open.
        shadowOf(editor).receiveResult(peticion.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, editor.vp_foto.capas.size());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.popup_elegir).getVisibility());

        editor.findViewById(R.id.elegir_galeria).performClick();
        peticion = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(peticion.intent, Activity.RESULT_OK, new Intent().setData(elegida));
        assertEquals(1, editor.vp_foto.capas.size());
        // El lado largo se ajusta a 1,5 veces el ancho de la caja
        assertEquals((int) (editor.contenedor_foto.getWidth() * 1.5f), editor.vp_foto.capas.get(0).bitmap.getWidth());
        assertEquals(View.GONE, editor.findViewById(R.id.popup_elegir).getVisibility());

        // Sin ruta no hay EXIF que leer, y la foto se pone sin girar
        Robolectric.setupContentProvider(Fotos.class, "fotos.prueba");
        editor.findViewById(R.id.galeria).performClick();
        peticion = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(peticion.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://fotos.prueba/1")));
        // The first layer stays, so the second pick brings the count to 2.
        assertEquals(2, editor.vp_foto.capas.size());
    }

    @Test
    public void laFotoDeLaCamaraSePoneDerecha() throws Exception
    {
        EditorPhoto editor = Pruebas.abrirEditor(1, null);

        editor.findViewById(R.id.camara).performClick();
        ShadowActivity.IntentForResult peticion = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, peticion.intent.getAction());
        File salida = new File(((Uri) peticion.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The camera is told to write into PhotoFrames_temp under external storage; the test
        // writes its photo there itself.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PhotoFrames_temp"), salida.getParentFile());

        // La camara guarda una foto apaisada marcada como girada 90 grados
        assertTrue(Pruebas.imagen("apaisada.jpg", 400, 200).renameTo(salida));
        ExifInterface exif = new ExifInterface(salida.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(editor).receiveResult(peticion.intent, Activity.RESULT_OK, null);

        Bitmap capa = editor.vp_foto.capas.get(0).bitmap;
        assertTrue(capa.getHeight() > capa.getWidth());
        // La variante de tamaño maximo tambien lee el giro del fichero de la camara
        capa = editor.cargador.localOnActivityResultMaxTam(peticion.requestCode, Activity.RESULT_OK, null, Activity.RESULT_OK, Activity.RESULT_CANCELED, editor, 1000);
        assertTrue(capa.getHeight() > capa.getWidth());
    }

    @Test
    public void sinAppDeCamaraSeMuestraElError()
    {
        EditorPhoto editor = Pruebas.abrirEditor(1, null);
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException; the editor shows it in a toast and stays open.
        shadowOf(editor.getApplication()).checkActivities(true);

        editor.findViewById(R.id.camara).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast().contains("ActivityNotFoundException"));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void laVarianteDeFragmentPideATravesDelFragment()
    {
        FragmentActivity actividad = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        actividad.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();

        // The constructor starts the gallery request by itself.
        new CargarImagen(fragment, Modo.Galeria, "PhotoFrames");

        // El fragment marca el codigo de peticion para recibir el resultado el mismo
        ShadowActivity.IntentForResult peticion = shadowOf(actividad).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, peticion.intent.getAction());
        assertNotEquals(0, peticion.requestCode);
        // The low 16 bits hold the code CargarImagen asked for, here 0, and the nonzero bits above
        // them are what FragmentActivity adds to route the result back to the fragment.
        assertEquals(0, peticion.requestCode & 0xffff);
    }
}
