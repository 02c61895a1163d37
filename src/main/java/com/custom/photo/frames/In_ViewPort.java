/*
 * Keeps a list of bitmap layers, each placed by its own center, scale and rotation, draws them in
 * list order, and lets a touch pick, move, scale and rotate, keep or delete one of them. Each
 * layer builds its matrix from its fields on every call, so drawing, hit tests and icon placement
 * always read the same current values. The selected layer is shared by drawing and touch handling:
 * onDraw outlines its transformed corners and puts the cancel, accept and transform icons on three
 * of them, and onTouchEvent tests those icons before any layer body. Touch state (modo, the last
 * point and the values captured when a transform starts) is set on ACTION_DOWN and read by the
 * ACTION_MOVE events that follow. A text row at the top, hidden until toggled, turns the typed
 * text into a new selected layer.
 */
package com.custom.photo.frames;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Caja de capas del editor: llena su contenedor y dibuja en orden sus capas (bitmaps con posicion,
 * escala y giro propios). La capa seleccionada muestra una caja con los iconos aceptar, cancelar y
 * transformar; ademas tiene una entrada de texto que añade el texto como una capa nueva.
 */
public class In_ViewPort extends FrameLayout
{
    // Una capa: su bitmap, su centro en la caja, su escala y su giro en grados
    static class Capa
    {
        Bitmap bitmap;
        /**
         * A new layer starts unrotated; escala is one factor applied to both axes, so the bitmap's
         * proportions are kept.
         */
        float x, y, escala, angulo = 0;

        Capa(Bitmap bitmap, float x, float y, float escala)
        {
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
            this.escala = escala;
        }

        Matrix getMatriz()
        {
            Matrix m = new Matrix();
            // The order matters: the bitmap's center is first moved to the origin so that scale
            // and rotation pivot on it, and only then is it moved to (x, y). Example: a 200x100
            // bitmap with escala 2, angulo 0 and center (300, 400) maps its top-left (0, 0) to
            // (-100, -50), then to (-200, -100), then to (100, 300).
            m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            m.postScale(escala, escala);
            m.postRotate(angulo);
            m.postTranslate(x, y);
            return m;
        }

        // Esquinas en la caja: superior izquierda, superior derecha, inferior derecha, inferior izquierda
        float[] getEsquinas()
        {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            // Flat x,y pairs, so corner k sits at indices 2k and 2k+1, which is how the ESQUINA_
            // constants index this array.
            float[] p = new float[]{0, 0, w, 0, w, h, 0, h};
            getMatriz().mapPoints(p);
            return p;
        }

        boolean contiene(float px, float py)
        {
            // The touch point is mapped back into the bitmap's own pixels by the inverse matrix,
            // so the rotated quadrilateral becomes a plain rectangle test; points on the edge
            // count as inside.
            Matrix inversa = new Matrix();
            getMatriz().invert(inversa);
            float[] p = new float[]{px, py};
            inversa.mapPoints(p);
            return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
        }
    }

    // Esquina de cada icono
    static final int ESQUINA_CANCELAR = 0;
    /**
     * Indices into getEsquinas: cancel on the top-left corner, accept on the top-right, transform
     * on the bottom-right.
     */
    static final int ESQUINA_ACEPTAR = 1;
    static final int ESQUINA_TRANSFORMAR = 2;

    // Lo que hace el dedo que arrastra
    static final int NADA = 0;
    static final int MOVER = 1;
    static final int TRANSFORMAR = 2;

    /**
     * The last element is drawn on top and is the first one tested when a touch picks a layer.
     */
    ArrayList<Capa> capas = new ArrayList<Capa>();
    /**
     * While null, no edit box is drawn and a touch can only pick a layer.
     */
    Capa seleccionada = null;

    Bitmap iconoAceptar;
    Bitmap iconoCancelar;
    Bitmap iconoTransformar;
    /**
     * Used both as the drawn radius of each icon and as its touch radius, so what is seen is what
     * can be hit.
     */
    float radioIcono;
    Paint pincelCaja;
    /**
     * Bitmap filtering smooths the layers and icons when they are scaled or rotated.
     */
    Paint pincelCapa = new Paint(Paint.FILTER_BITMAP_FLAG);

    int modo = NADA;
    float ultimoX, ultimoY;
    /**
     * Captured once when the transform icon is pressed; each move recomputes scale and angle from
     * these values rather than adding steps.
     */
    float distanciaInicial, anguloInicial, escalaInicial, anguloCapaInicial;

    // Entrada de texto
    LinearLayout texto_caja;
    EditText texto_campo;
    ImageView texto_aceptar;

    public In_ViewPort(Activity activity, int idAceptar, int idCancelar, int idTransformar)
    {
        super(activity);
        // A FrameLayout skips onDraw by default, so without this the layers and the edit box would
        // never be drawn.
        setWillNotDraw(false);

        // Decoded once here and drawn on every frame, scaled into a square of side 2 * radioIcono.
        iconoAceptar = BitmapFactory.decodeResource(getResources(), idAceptar);
        iconoCancelar = BitmapFactory.decodeResource(getResources(), idCancelar);
        iconoTransformar = BitmapFactory.decodeResource(getResources(), idTransformar);

        float densidad = getResources().getDisplayMetrics().density;
        radioIcono = 16 * densidad;

        pincelCaja = new Paint(Paint.ANTI_ALIAS_FLAG);
        pincelCaja.setStyle(Paint.Style.STROKE);
        pincelCaja.setStrokeWidth(2 * densidad);
        pincelCaja.setColor(Color.WHITE);

        // La entrada de texto, oculta hasta texto_mostrarOcultar
        texto_caja = new LinearLayout(activity);
        texto_caja.setBackgroundColor(Color.WHITE);
        texto_caja.setVisibility(View.GONE);

        texto_campo = new EditText(activity);
        texto_campo.setSingleLine(true);
        // Zero width with weight 1 gives the field all the row width left beside the accept
        // button.
        texto_caja.addView(texto_campo, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        texto_aceptar = new ImageView(activity);
        texto_aceptar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                texto_aceptar();
            }
        });
        // The accept button is 3 * radioIcono square, which is 48dp at any density.
        texto_caja.addView(texto_aceptar, new LinearLayout.LayoutParams((int) (3 * radioIcono), (int) (3 * radioIcono)));

        // Child views are drawn after onDraw, so the text row shows over the layers at the top
        // edge.
        addView(texto_caja, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void texto_setResourceAceptar(int idAceptar)
    {
        // The constructor gives the accept button no image; until this is called it shows none.
        texto_aceptar.setImageResource(idAceptar);
    }

    /**
     * Añade el bitmap como capa nueva, centrada y cubriendo toda la caja, y la selecciona.
     */
    public void addLayerFullScreen(Activity activity, Bitmap bitmap)
    {
        // The larger of the two ratios makes the bitmap cover the box on both axes. Example: a
        // 1080x1920 box and a 500x300 bitmap give 2.16 and 6.4, so escala is 6.4 and the layer is
        // 3200x1920, filling the height and overflowing the width.
        float escala = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        seleccionada = new Capa(bitmap, getWidth() / 2f, getHeight() / 2f, escala);
        capas.add(seleccionada);
        invalidate();
    }

    /**
     * Oculta la caja de edicion, para que no salga en la imagen guardada.
     */
    public void desseleccionar()
    {
        // modo is reset so a later ACTION_MOVE does not act on the layer that was just released.
        seleccionada = null;
        modo = NADA;
        invalidate();
    }

    public void texto_mostrarOcultar()
    {
        if (texto_caja.getVisibility() == View.VISIBLE)
        {
            texto_ocultar();
        }
        else
        {
            texto_caja.setVisibility(View.VISIBLE);
            texto_campo.requestFocus();
        }
    }

    void texto_ocultar()
    {
        // The keyboard is closed with the field's window token, so it goes even if focus moved
        // elsewhere.
        texto_caja.setVisibility(View.GONE);
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(texto_campo.getWindowToken(), 0);
    }

    /**
     * El texto escrito pasa a ser una capa nueva, blanca con borde oscuro; sin texto no se añade nada.
     */
    void texto_aceptar()
    {
        // Whitespace-only input counts as empty; in that case the row closes but the field is not
        // cleared.
        String texto = texto_campo.getText().toString().trim();
        texto_ocultar();
        if (texto.length() == 0)
            return;
        texto_campo.setText("");

        float densidad = getResources().getDisplayMetrics().density;
        Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
        pincel.setTextSize(40 * densidad);
        pincel.setStrokeWidth(4 * densidad);
        Paint.FontMetrics fm = pincel.getFontMetrics();
        int margen = (int) (4 * densidad);

        // Width is the measured text plus a margin on each side; height is the ascent-to-descent
        // span plus the margins. Since fm.ascent is negative, a baseline at margen - fm.ascent
        // puts the top of the tallest glyph at the margin.
        Bitmap bitmap = Bitmap.createBitmap((int) pincel.measureText(texto) + 2 * margen,
                (int) (fm.descent - fm.ascent) + 2 * margen, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The black stroke is drawn first and the white fill over it, so the fill hides the inner
        // half of the stroke and leaves a black outline half the stroke width wide around each
        // letter.
        pincel.setStyle(Paint.Style.STROKE);
        pincel.setColor(Color.BLACK);
        canvas.drawText(texto, margen, margen - fm.ascent, pincel);
        pincel.setStyle(Paint.Style.FILL);
        pincel.setColor(Color.WHITE);
        canvas.drawText(texto, margen, margen - fm.ascent, pincel);

        // The text layer starts at the center of the box, at its natural size, and is selected at
        // once so it can be placed.
        seleccionada = new Capa(bitmap, getWidth() / 2f, getHeight() / 2f, 1);
        capas.add(seleccionada);
        invalidate();
    }

    // Centro del icono de una esquina de la capa seleccionada, dentro de la caja
    float[] getPosicionIcono(int esquina)
    {
        // Each coordinate is clamped to [radioIcono, size - radioIcono] so the icon stays whole
        // inside the view even when its corner lies outside, as with a full-screen layer whose
        // corner is at x = -1060, which puts the icon at x = radioIcono.
        float[] e = seleccionada.getEsquinas();
        return new float[]{
                Math.min(Math.max(e[2 * esquina], radioIcono), getWidth() - radioIcono),
                Math.min(Math.max(e[2 * esquina + 1], radioIcono), getHeight() - radioIcono)};
    }

    boolean tocaIcono(int esquina, float x, float y)
    {
        float[] p = getPosicionIcono(esquina);
        // Circular hit test on the same clamped center the icon is drawn at.
        return Math.hypot(x - p[0], y - p[1]) <= radioIcono;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // List order gives the stacking: later layers cover earlier ones.
        for (Capa capa : capas)
            canvas.drawBitmap(capa.bitmap, capa.getMatriz(), pincelCapa);

        if (seleccionada == null)
            return;

        // Caja de edicion de la capa seleccionada y sus iconos
        float[] e = seleccionada.getEsquinas();
        // The outline goes through the four transformed corners, so it turns and scales with the
        // layer.
        Path caja = new Path();
        caja.moveTo(e[0], e[1]);
        for (int i = 1; i < 4; i++)
            caja.lineTo(e[2 * i], e[2 * i + 1]);
        caja.close();
        canvas.drawPath(caja, pincelCaja);

        // Icons are drawn after the layers and the outline, so they are never hidden by a layer.
        dibujarIcono(canvas, iconoCancelar, ESQUINA_CANCELAR);
        dibujarIcono(canvas, iconoAceptar, ESQUINA_ACEPTAR);
        dibujarIcono(canvas, iconoTransformar, ESQUINA_TRANSFORMAR);
    }

    void dibujarIcono(Canvas canvas, Bitmap icono, int esquina)
    {
        float[] p = getPosicionIcono(esquina);
        canvas.drawBitmap(icono, null, new RectF(p[0] - radioIcono, p[1] - radioIcono, p[0] + radioIcono, p[1] + radioIcono), pincelCapa);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts with no action; the checks below decide what this finger
                // does.
                modo = NADA;
                if (seleccionada != null)
                {
                    // The icons are tested before any layer body, so an icon lying over another
                    // layer still wins. Accept only drops the selection and keeps the layer as it
                    // is.
                    if (tocaIcono(ESQUINA_ACEPTAR, x, y))
                    {
                        desseleccionar();
                        return true;
                    }
                    if (tocaIcono(ESQUINA_CANCELAR, x, y))
                    {
                        // Cancel takes the layer out of the list, so it is no longer drawn or hit.
                        capas.remove(seleccionada);
                        desseleccionar();
                        return true;
                    }
                    if (tocaIcono(ESQUINA_TRANSFORMAR, x, y))
                    {
                        // Escala y giro respecto al centro de la capa
                        modo = TRANSFORMAR;
                        // Distance and angle from the layer center to the finger; the distance
                        // floor of 1 keeps the later division from going by zero. Example:
                        // starting 100 px away at escala 1 and dragging to 150 px gives escala
                        // 1.5; dragging from 0 to 90 degrees around the center adds 90 to angulo.
                        distanciaInicial = (float) Math.max(Math.hypot(x - seleccionada.x, y - seleccionada.y), 1);
                        anguloInicial = (float) Math.toDegrees(Math.atan2(y - seleccionada.y, x - seleccionada.x));
                        escalaInicial = seleccionada.escala;
                        anguloCapaInicial = seleccionada.angulo;
                    }
                    else if (seleccionada.contiene(x, y))
                    {
                        modo = MOVER;
                    }
                }

                // Reached with no selection, or when the touch missed the icons and the selected
                // layer; the list is searched from the top layer down.
                if (modo == NADA)
                {
                    // La capa de mas arriba bajo el dedo
                    seleccionada = null;
                    for (int i = capas.size() - 1; i >= 0 && seleccionada == null; i--)
                        if (capas.get(i).contiene(x, y))
                            seleccionada = capas.get(i);

                    // Redrawn even when nothing is found, so the old edit box disappears.
                    invalidate();
                    // Sin capa el toque sigue hacia las vistas de debajo
                    if (seleccionada == null)
                        return false;
                    // A layer just picked can be dragged within the same gesture.
                    modo = MOVER;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (modo == MOVER)
                {
                    // Moves by the step since the previous event; ultimoX and ultimoY are updated
                    // after every handled event, including ACTION_DOWN, so the first step is
                    // measured from the down point.
                    seleccionada.x += x - ultimoX;
                    seleccionada.y += y - ultimoY;
                }
                else if (modo == TRANSFORMAR)
                {
                    // Both values are computed from the ones captured on ACTION_DOWN, so rounding
                    // does not build up over many moves.
                    seleccionada.escala = escalaInicial * (float) Math.hypot(x - seleccionada.x, y - seleccionada.y) / distanciaInicial;
                    seleccionada.angulo = anguloCapaInicial + (float) Math.toDegrees(Math.atan2(y - seleccionada.y, x - seleccionada.x)) - anguloInicial;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger ends the action but keeps the selection and its edit box.
                modo = NADA;
                break;
        }

        ultimoX = x;
        ultimoY = y;
        return true;
    }
}
