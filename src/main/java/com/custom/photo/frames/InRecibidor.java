/*
 * Receives an image shared from another app, stores its URI as a static string, and moves straight
 * on to MenuCategorias. EditorPhoto later decodes that URI through openBitmapFromProvider, which
 * clears the string on success or failure, so each shared image is read at most once.
 */
package com.custom.photo.frames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.InputStream;

public class InRecibidor extends Activity
{
    private Class activity = MenuCategorias.class;
    /**
     * Static so it outlives this activity and is visible to the editor; an empty string means no
     * image is pending.
     */
    private static String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_nuevo);

        //  Obtenemos la ruta donde se guarda la imagen recibida
        Uri recibida = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        // A launch without EXTRA_STREAM stores an empty string, which isImageSent reports as no
        // image.
        path = (recibida != null) ? recibida.toString() : "";

        // Cargamos la siguiente activity
        Intent i = new Intent(this, this.activity);
        startActivity(i);
        finish();
    }

    public static Bitmap openBitmapFromProvider(Context context, int w, int h)
    {
        try
        {
            // Obtenemos la uri del archivo
            Uri uri = Uri.parse(path);

            Bitmap bitmap;

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            InputStream entrada = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(entrada, null, o);
            entrada.close();

            // The first pass read only the size; the sample factor is the larger of the two ratios
            // plus one. For example, 4000 by 3000 against 1080 by 1080 gives 4 and 3, so 4,
            // decoding about 1000 by 750. A source smaller than the target gives 1.
            int widthTmp = o.outWidth / w + 1;
            int heightTmp = o.outHeight / h + 1;

            int scale = Math.max(widthTmp, heightTmp);

            //Now we will load our thumbnail image using sampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            // The stream is opened again because the bounds pass already read the first one.
            entrada = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(entrada, null, o2);
            entrada.close();

            // Dejamos la variable estatica como estaba
            path = "";

            // Devolvemos el bitmap
            return bitmap;
        }
        catch (Exception e)
        {
            // Dejamos la variable estatica como estaba
            path = "";

            e.printStackTrace();
            Toast.makeText(context, "Error loading image.", Toast.LENGTH_LONG).show();
            return null;
        }
    }

    public static boolean isImageSent()
    {
        return path.length() > 0;
    }

    public static void resetData()
    {
        path = "";
    }
}
