/*
 * Tests for the layers of In_ViewPort: the photo layer in vp_foto and the text layers in
 * vp_textos. Pruebas.arrastrar and Pruebas.tocar send touches to contenedor_guardar, the view that
 * is saved. The first test checks how a layer's x, y, escala and angulo respond to drags and to
 * the corner icons. The second checks that accepting empty text adds no layer, and that a text
 * layer moves on its own, apart from the photo.
 */
package com.custom.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class In_ViewPortTest
{
    @Test
    public void laFotoSeMueveSeTransformaYSeQuita() throws Exception
    {
        EditorPhoto editor = Pruebas.abrirEditor(1, Pruebas.imagen("foto.jpg", 600, 400));
        View caja = editor.findViewById(R.id.contenedor_guardar);
        In_ViewPort.Capa foto = editor.vp_foto.capas.get(0);

        // Cubre la caja
        float[] esquinas = foto.getEsquinas();
        // Corner pairs 0-1 and 4-5 must sit at or beyond the box's top-left and bottom-right, so
        // the loaded photo covers the whole box.
        assertTrue(esquinas[0] <= 0 && esquinas[1] <= 0 && esquinas[4] >= caja.getWidth() && esquinas[5] >= caja.getHeight());

        // Los toques atraviesan la caja de textos vacia
        float x = foto.x, y = foto.y;
        // A drag from the layer centre by (20, 10) moves the centre by the same amount.
        Pruebas.arrastrar(caja, x, y, x + 20, y + 10);
        assertEquals(x + 20, foto.x, 0.01);
        assertEquals(y + 10, foto.y, 0.01);

        // Llevar el icono transformar al doble de distancia y un cuarto de vuelta lo escala y gira
        float escala = foto.escala;
        float[] icono = editor.vp_foto.getPosicionIcono(In_ViewPort.ESQUINA_TRANSFORMAR);
        // (dx, dy) goes from the centre to the icon. Turning it a quarter gives (-dy, dx), and
        // doubling gives (-2dy, 2dx). For example, an icon at offset (50, 0) is dragged to offset
        // (0, 100), so the scale doubles and the angle goes from 0 to 90.
        float dx = icono[0] - foto.x, dy = icono[1] - foto.y;
        Pruebas.arrastrar(caja, icono[0], icono[1], foto.x - 2 * dy, foto.y + 2 * dx);
        assertEquals(2 * escala, foto.escala, 0.01);
        assertEquals(90, foto.angulo, 0.01);

        icono = editor.vp_foto.getPosicionIcono(In_ViewPort.ESQUINA_CANCELAR);
        // A single ACTION_DOWN on the cancel icon removes the layer, with no move or up needed.
        Pruebas.tocar(caja, MotionEvent.ACTION_DOWN, icono[0], icono[1]);
        assertEquals(0, editor.vp_foto.capas.size());
    }

    @Test
    public void elTextoEscritoEsUnaCapaPropia() throws Exception
    {
        EditorPhoto editor = Pruebas.abrirEditor(1, Pruebas.imagen("foto.jpg", 600, 400));
        In_ViewPort textos = editor.vp_textos;

        // Sin texto no se añade nada
        editor.findViewById(R.id.texto_edit).performClick();
        assertEquals(View.VISIBLE, textos.texto_caja.getVisibility());
        // Accepting with an empty field adds no layer but still hides the box.
        textos.texto_aceptar.performClick();
        assertEquals(0, textos.capas.size());
        assertEquals(View.GONE, textos.texto_caja.getVisibility());

        editor.findViewById(R.id.texto_edit).performClick();
        // The field is filled here, so this accept adds a layer.
        textos.texto_campo.setText("Hola");
        textos.texto_aceptar.performClick();
        assertEquals(1, textos.capas.size());
        assertEquals(View.GONE, textos.texto_caja.getVisibility());

        // Se mueve sin mover la foto
        In_ViewPort.Capa texto = textos.capas.get(0);
        In_ViewPort.Capa foto = editor.vp_foto.capas.get(0);
        float x = texto.x, xFoto = foto.x;
        // The drag starts at the text layer's own position and moves 30 pixels along x.
        Pruebas.arrastrar(editor.findViewById(R.id.contenedor_guardar), x, texto.y, x + 30, texto.y);
        assertEquals(x + 30, texto.x, 0.01);
        assertEquals(xFoto, foto.x, 0.01);
    }
}
