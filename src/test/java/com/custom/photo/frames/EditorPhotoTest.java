/*
 * Robolectric tests for the photo editor, opened the way the app opens it: Pruebas.abrirEditor
 * taps a category in MenuCategorias and builds EditorPhoto from the intent the menu started, after
 * InRecibidor has taken a shared image if one is given. The tests check the category and
 * thumbnails the editor ends up with, the frame shown after a thumbnail tap, whether the chooser
 * popup shows, and that the exit dialog leaves the editor only on its positive button.
 */
package com.custom.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorPhotoTest
{
    @Test
    public void elMenuAbreElEditorDeLaCategoriaElegida()
    {
        EditorPhoto editor = Pruebas.abrirEditor(8, null);

        // abrirEditor clicks list position cat - 1, so this checks that position 7 maps back to
        // category 8.
        assertEquals(8, editor.categoria);
        // carteles tiene 19 marcos, y empieza por el primero
        assertEquals(19, editor.ll_minis.getChildCount());
        assertTrue(((BitmapDrawable) editor.marco.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(editor.getResources(), R.drawable.marco_carteles1)));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.popup_elegir).getVisibility());
    }

    @Test
    public void unaImagenRecibidaLlegaAlEditor() throws Exception
    {
        EditorPhoto editor = Pruebas.abrirEditor(1, Pruebas.imagen("recibida.jpg", 600, 400));

        assertEquals(1, editor.vp_foto.capas.size());
        // When an image arrives through InRecibidor, the chooser popup is hidden and the photo is
        // already a layer.
        assertEquals(View.GONE, editor.findViewById(R.id.popup_elegir).getVisibility());
        // The pending-image flag reads false once the editor has opened with the received image.
        assertFalse(InRecibidor.isImageSent());
    }

    @Test
    public void tocarUnaMiniaturaMuestraSuMarco()
    {
        EditorPhoto editor = Pruebas.abrirEditor(8, null);

        // Child index 2 is the third thumbnail, so the frame expected below is marco_carteles3.
        editor.ll_minis.getChildAt(2).performClick();

        assertTrue(((BitmapDrawable) editor.marco.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(editor.getResources(), R.drawable.marco_carteles3)));
    }

    @Test
    public void elDialogoDeSalidaVuelveAlMenuSoloConSi()
    {
        EditorPhoto editor = Pruebas.abrirEditor(1, null);

        editor.findViewById(R.id.volver).performClick();
        // The negative button must neither finish the editor nor start another activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Work from the button is drained from the main looper before the checks, so a late finish
        // or start would still be seen.
        Pruebas.esperar();
        assertFalse(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());

        editor.findViewById(R.id.volver).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pruebas.esperar();
        assertTrue(editor.isFinishing());
        assertEquals(MenuCategorias.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }
}
