package com.custom.photo.frames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Arranque de la app bajo Robolectric, haciendo lo que hace el sistema y nada mas: con
 * -Dimagen=<fichero> se la envia primero a InRecibidor como ACTION_SEND, igual que el menu de
 * compartir; despues, como el launcher, abre MenuCategorias. Guarda la pantalla en
 * target/pantalla.png y dice que activity se ve.
 * No acaba en Test, asi que solo corre con: mvn test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque
{
    @Test
    public void arrancar() throws Exception
    {
        String imagen = System.getProperty("imagen");
        Intent inicio = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        // An empty property counts as absent, and the launcher path is used.
        if (imagen != null && !imagen.isEmpty())
        {
            Intent envio = new Intent(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagen).getAbsoluteFile()));
            // setup runs create, start and resume, as the system would for a shared image.
            Activity recibidor = Robolectric.buildActivity(InRecibidor.class, envio).setup().get();
            // InRecibidor abre la siguiente activity y se cierra
            inicio = shadowOf(recibidor).getNextStartedActivity();
        }

        // visible attaches the window so the decor view gets a size. With width or height 0,
        // createBitmap throws.
        Activity pantalla = Robolectric.buildActivity(MenuCategorias.class, inicio).setup().visible().get();
        // This runs the posted layout and work before the capture.
        shadowOf(Looper.getMainLooper()).idle();

        View raiz = pantalla.getWindow().getDecorView();
        Bitmap captura = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(captura));
        File salida = new File("target/pantalla.png").getAbsoluteFile();
        FileOutputStream fo = new FileOutputStream(salida);
        // PNG is lossless, so the quality value has no effect.
        captura.compress(Bitmap.CompressFormat.PNG, 100, fo);
        fo.close();

        System.out.println("En pantalla: " + pantalla.getClass().getSimpleName()
                + (InRecibidor.isImageSent() ? ", con una imagen recibida para el editor" : "")
                + "; captura en " + salida);
    }
}
