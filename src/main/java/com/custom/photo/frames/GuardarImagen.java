/*
 * Saves a view as an image file on external storage and can share it. The static guardar draws the
 * view to a bitmap on the UI thread and shows a blocking progress overlay. A worker thread then
 * crops fully transparent borders, optionally paints a white backing, compresses, writes the file
 * and asks the media scanner to index it. The completion callback and the overlay removal are
 * posted back to the UI thread in that order. compartir reuses guardar and sends the written file
 * through a share chooser. The constructor and instance fields form a separate route that prepares
 * an output folder and holds a bitmap.
 */
package com.custom.photo.frames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GuardarImagen
{
    /**
     * Format codes for the tipo argument. Any value other than TYPE_PNG is saved as JPEG.
     */
    public static final int TYPE_PNG = 0;
    public static final int TYPE_JPEG = 1;

    /**
     * Static, so a value set through any instance applies to every later save, including those
     * started by the static guardar methods.
     */
    static boolean fondoBlanco = false;

    View vistaGuardar;
    Activity mContext = null;
    Bitmap imagenGuardar;
    CharSequence textOK = "Saved";
    CharSequence textKO = "Error";
    Toast toastOK;
    Toast toastKO;
    String RUTA_FOTOS;
    GuardadoCompletado gc;

    /**
     * Builds the folder path under the external storage root and creates it if absent. mkdir makes
     * only the last level, so the parent must already exist.
     */
    public GuardarImagen(Bitmap bitmap, String carpeta_salida, Activity c)
    {
        this.imagenGuardar = bitmap;
        this.mContext = c;
        RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath() + "/" + carpeta_salida;

        // Si el directorio no existe lo creamos
        File dir = new File(RUTA_FOTOS);
        if(!dir.exists())
            dir.mkdir();
    }

    public void setFondoBlanco(boolean fondoBlanco)
    {
        GuardarImagen.fondoBlanco = fondoBlanco;
    }

    public Bitmap getFinalBitmap() {
        return imagenGuardar;
    }

    /**
     * Shortest form: an empty name, which produces a time-stamped file name, and JPEG.
     */
    public static void guardar(View vistaGuardar, int idPopup, Activity a, GuardadoCompletado gc)
    {
        // Sobrecarga
        guardar(vistaGuardar, "", idPopup, a, gc);
    }

    public static void guardar(View vistaGuardar, String nombre, int idPopup, Activity a, GuardadoCompletado gc)
    {
        // Sobrecarga
        guardar(vistaGuardar, nombre, TYPE_JPEG, idPopup, a, gc);
    }

    /**
     * The view and the overlay both belong to Activity a. idPopup is a layout resource inflated as
     * the overlay shown while the worker thread runs.
     */
    public static void guardar(View vistaGuardar, String nombre, int tipo, int idPopup, Activity a, GuardadoCompletado gc)
    {
        // Añadimos una vista transparente sobreimpuesta donde
        // mostraremos un popup con un progress bar
        ViewGroup parentView = a.findViewById(android.R.id.content);
        // Inflated with the content root as parent for layout params but not attached; addView
        // below shows it.
        final View vp = ((LayoutInflater) a.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(idPopup, parentView, false);
        // Giving the overlay a click listener, even an empty one, makes it clickable. Taps are
        // then consumed and don't reach the editor beneath while saving.
        vp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

            }
        });
        // Returning false lets the touch go on to click handling, which consumes it.
        vp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        parentView.addView(vp);
        parentView.postInvalidate();

        // La vista se dibuja aqui, en el hilo de la interfaz; el hilo secundario recorta y escribe
        final Bitmap dibujada = getBitmapFromView(vistaGuardar);

        // Ejecutamos en un hilo secundario un runnable que salva la imagen
        new Thread(new Runnable()
        {
            // Filled by sets() before the thread starts; run reads these fields rather than the
            // method parameters.
            String nombre;
            int tipo;
            View vista_padre;
            View vista_guardar;
            GuardadoCompletado gc;

            public void run()
            {
                // Stays true unless every step up to posting the callback completes. Any exception
                // leaves it true and leads to the error toast.
                boolean error = true;

                // Guardamos la imagen
                try
                {
                    // Trims fully transparent rows and columns. An all-transparent capture returns
                    // null, which throws on its next use and ends in the error branch.
                    Bitmap quitado_pasada2 = cropBitmapTransparency(dibujada);

                    // Con fondoBlanco las zonas transparentes se guardan en blanco
                    if(fondoBlanco)
                    {
                        // White is painted first and the cropped image drawn over it, so partly
                        // transparent pixels blend onto white.
                        Bitmap con_fondo = Bitmap.createBitmap(quitado_pasada2.getWidth(), quitado_pasada2.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(con_fondo);
                        canvas.drawColor(Color.WHITE);
                        canvas.drawBitmap(quitado_pasada2, 0, 0, null);
                        quitado_pasada2 = con_fondo;
                    }

                    // Obtenemos el contexto
                    final Activity mContext = (Activity) vista_guardar.getContext();

                    // Creamos el directorio para salvar si es necesario
                    String RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath() + "/" + mContext.getString(R.string.app_name);
                    File dir = new File(RUTA_FOTOS);
                    if(!dir.exists())
                        dir.mkdir();

                    // Guardamos el ByteArrayOutputStream
                    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                    // Le pasamos el contenido del quitado al outpustream
                    if(tipo == GuardarImagen.TYPE_PNG)
                        quitado_pasada2.compress(Bitmap.CompressFormat.PNG, 95, bytes);
                    else
                        quitado_pasada2.compress(Bitmap.CompressFormat.JPEG, 95, bytes);

                    // Guardamos la foto definitiva
                    final String ruta_foto_definitiva;
                    // An empty name gives a time-stamped file name; the extension follows the type.
                    String extension = (tipo == GuardarImagen.TYPE_PNG) ? "png" : "jpg";
                    // An empty name with JPEG gives saved_<millis>.jpg; the name Frames with PNG
                    // gives Frames.png. A repeated name writes over the earlier file, since the
                    // stream below truncates it.
                    if(nombre.equals(""))
                        ruta_foto_definitiva = RUTA_FOTOS + File.separator + "saved_" + System.currentTimeMillis() + "." + extension;
                    else
                        ruta_foto_definitiva = RUTA_FOTOS + File.separator + nombre + "." + extension;

                    // Creamos el fichero si no existe
                    final File f = new File(ruta_foto_definitiva);
                    // createNewFile returns false without error when the file already exists; the
                    // stream opened next writes it either way.
                    f.createNewFile();

                    // Creamos el fileoutputstream para escribir en el fichero
                    try (FileOutputStream fo = new FileOutputStream(f))
                    {
                        fo.write(bytes.toByteArray());
                    }

                    // Escaneado en busca de archivos multimedia
                    android.media.MediaScannerConnection.scanFile(mContext, new String[]{ruta_foto_definitiva}, new String[]{"image/" + extension}, new android.media.MediaScannerConnection.OnScanCompletedListener()
                    {
                        // The scan registers the file so gallery apps can list it; nothing is done
                        // when it finishes.
                        @Override
                        public void onScanCompleted(String path, Uri uri)
                        {


                        }
                    });

                    // Si nos han pasado un guardadocomp se lo hacemos ejecutar
                    if(gc != null)
                        mContext.runOnUiThread(new Runnable()
                        {
                            // Holds the path given through setRes, so the posted runnable hands it
                            // to the callback on the UI thread.
                            String res;

                            @Override
                            public void run()
                            {
                                gc.guardadoCompletado(res);
                            }

                            public Runnable setRes(String res) {
                                this.res = res;
                                return this;
                            }
                        }.setRes(ruta_foto_definitiva));

                    // Reached once the callback has been posted, which may be before it has run.
                    error = false;

                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Quitamos el progress bar de cargando
                if(!error)
                {
                    ((Activity) vista_padre.getContext()).runOnUiThread(new Runnable()
                    {
                        // Runs on the UI thread, where views may be removed; the overlay's parent
                        // is the content root it was added to.
                        @Override
                        public void run() {
                            ((ViewGroup) vista_padre.getParent()).removeView(vista_padre);
                            Toast.makeText(vista_padre.getContext(), "Image Saved!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else
                {
                    ((Activity) vista_padre.getContext()).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            ((ViewGroup) vista_padre.getParent()).removeView(vista_padre);
                            Toast.makeText(vista_padre.getContext(), "Error saving the image.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            // Stores every field and returns the runnable so it can be passed straight to new
            // Thread.
            public Runnable sets(int tipo, String nombre, View vista_padre, View vista_guardar, GuardadoCompletado gc)
            {
                this.tipo = tipo;
                this.nombre = nombre;
                this.vista_padre = vista_padre;
                this.vista_guardar = vista_guardar;
                this.gc = gc;
                return this;
            }
        }.sets(tipo, nombre, vp, vistaGuardar, gc)).start();
    }


    /**
     * Saves under the given name as JPEG, then the wrapping callback builds the share intent. gc,
     * if given, runs after the chooser has started.
     */
    public static void compartir(View vistaGuardar, String nombre, int idPopup, Activity a, GuardadoCompletado gc)
    {
        // Sobrecarga
        guardar(vistaGuardar, nombre, idPopup, a, new GuardadoCompletado()
        {
            // Set by setActivity, because the wrapper needs the activity and the caller's callback
            // when the save completes.
            Activity a;
            GuardadoCompletado guardComp;

            // Called on the UI thread by the save thread's post, with the path of the file just
            // written.
            public void guardadoCompletado(String path)
            {
                try
                {
                    Uri uri;

                    // From Android 7 on, file URIs can't be handed to other apps, so a content URI
                    // is built from the FileProvider authority instead.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                    {
                        File file = new File(path);
                        uri = FileProvider.getUriForFile(a, "com.custom.photo.frames.provider", file);
                    }
                    else
                    {
                        uri = Uri.parse("file://" + path);
                    }

                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    // Lets the receiving app read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    a.startActivity(Intent.createChooser(intent, "Share"));

                    // Si nos han pasado un guardadocomp lo hacemos ejecutar
                    if(guardComp != null)
                        guardComp.guardadoCompletado(path);
                }
                catch(Exception e)
                {
                    // Any failure shows a toast, and the caller's callback is then skipped.
                    a.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            Toast.makeText(a, "Error 47", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            public GuardadoCompletado setActivity(Activity a, GuardadoCompletado guardComp)
            {
                this.guardComp = guardComp;
                this.a = a;
                return this;
            }

        }.setActivity(a, gc));
    }

    /**
     * Draws the view through its drawing cache. View drawing belongs on the UI thread, which is
     * why guardar calls this before starting its thread.
     */
    public static Bitmap getBitmapFromView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return b;
    }

    /**
     * Scans every pixel and keeps the bounding box of those with nonzero alpha. For example, a 100
     * by 100 bitmap with visible pixels only at x 10 to 89 and y 20 to 79 yields an 80 by 60
     * bitmap starting at (10, 20).
     */
    public static Bitmap cropBitmapTransparency(Bitmap sourceBitmap)
    {
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        // Start values are reversed, with min at the size and max at -1, so a bitmap with no
        // visible pixel ends with max below min.
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++)
        {
            for (int x = 0; x < sourceBitmap.getWidth(); x++)
            {
                // The top byte of the ARGB int is alpha; the mask drops the sign bits that the
                // shift carries in.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)   // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }

        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

}
