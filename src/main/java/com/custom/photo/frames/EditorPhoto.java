/*
 * Runs the frame editor screen. It reads a category number from the launching intent, fills a
 * strip with that category's thumbnail frames, and swaps the full frame image when a thumbnail is
 * tapped. The two layer controllers are built only after the photo box has been laid out. A photo
 * comes either from an image shared through InRecibidor, or from the camera or gallery through
 * CargarImagen, whose result returns through onActivityResult. Save and share first deselect both
 * controllers, then hand the save container to GuardarImagen and react to its completion callback.
 */
package com.custom.photo.frames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ads.server.toptrendingapps.CommonAds;

public class EditorPhoto extends Activity {

    FrameLayout contenedor_foto;
    FrameLayout contenedor_textos;
    ImageView marco;
    LinearLayout ll_minis;

    /**
     * One-based category number. It indexes categorias and num_marcos at categoria-1, so only 1 to
     * 14 are in range.
     */
    int categoria = 1;

    /**
     * Kept so that onActivityResult asks the same loader for the picked image. It stays null until
     * camera or gallery has been chosen in this instance.
     */
    CargarImagen cargador;

    In_ViewPort vp_foto;
    In_ViewPort vp_textos;

    /**
     * Resource-name fragments per category, parallel to num_marcos. Each entry forms both the
     * thumbnail names minimarco_<fragment><n> and the frame names marco_<fragment><n>.
     */
    String[] categorias = new String[]
            {
                    "amor",
                    "cumple",
                    "bebes",
                    "boda",
                    "verano",
                    "navidad",
                    "ano_nuevo",
                    "carteles",
                    "princesas",
                    "madre",
                    "otono",
                    "patricio",
                    "gracias",
                    "halloween"
            };

    /**
     * Frame count per category, in the same order as categorias. For example, category 7 maps to
     * index 6, giving 20 frames numbered 1 to 20.
     */
    int[] num_marcos = new int[]
            {
                    30,
                    30,
                    30,
                    30,
                    30,
                    30,
                    20,
                    19,
                    38,
                    30,
                    15,
                    16,
                    18,
                    34

            };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set. The flag hides the status bar
        // for the editor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // Ponemos el layout para el editor
        setContentView(R.layout.editor_marcos);

        // Mostramos anuncio
        CommonAds.mostrarBanner(findViewById(R.id.banner), "1", this, this);
        CommonAds.mostrarInterstitial("1", this);

        // Obtenemos la categoria del intent
        categoria = getIntent().getExtras().getInt("cat", 1);

        // When a shared photo is waiting, the source picker popup is hidden at once. This needs
        // both the extra's presence and a true value.
        if(getIntent().hasExtra("foto_seleccionada") && getIntent().getExtras().getBoolean("foto_seleccionada", false))
            findViewById(R.id.popup_elegir).setVisibility(View.GONE);

        // Guardamos unas referencias de las vistas de la interfaz
        contenedor_foto = findViewById(R.id.contenedor_foto);
        contenedor_textos = findViewById(R.id.contenedor_textos);
        marco = findViewById(R.id.marco);
        // ll_minis receives one thumbnail per frame in the loop below.
        ll_minis = findViewById(R.id.contenedor_minis);

        // Cuando conozcamos el tamaño exacto de la caja de fotos
        // creamos los controladores de capas
        contenedor_foto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            // Runs after the first layout pass, when the photo box has its real size. The listener
            // is removed first so later layout changes don't build the controllers again.
            @Override
            public void onGlobalLayout()
            {
                // Ya no queremos seguir controlando cuando cambie el tamaño
                contenedor_foto.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Instanciamos los controladores de cajas, foto y textos
                vp_foto = new In_ViewPort(EditorPhoto.this, R.drawable.edit_aceptar, R.drawable.edit_cancelar, R.drawable.edit_transformar);
                // Both controllers get the same accept, cancel and transform icons; the text one
                // also gets its own accept icon next.
                vp_textos = new In_ViewPort(EditorPhoto.this, R.drawable.edit_aceptar, R.drawable.edit_cancelar, R.drawable.edit_transformar);

                // Icono para aceptar el texto
                vp_textos.texto_setResourceAceptar(R.drawable.edit_aceptar);

                // Añadimos los controladores de capas a sus contenedores
                contenedor_foto.addView(vp_foto);
                // vp_foto and vp_textos are used by the text, save and share buttons, so those
                // handlers rely on this listener having run first.
                contenedor_textos.addView(vp_textos);

                // Y si hemos recibido una foto seleccionada..
                if(getIntent().hasExtra("foto_seleccionada") && getIntent().getExtras().getBoolean("foto_seleccionada", false))
                {
                    // Waits for vp_foto's own layout before loading, so the controller is sized
                    // when the bitmap arrives.
                    vp_foto.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            vp_foto.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // Asks for about 1.5 times the box width on both sides; a 720 px box
                            // requests 1080 by 1080. The call clears the stored shared path, so a
                            // shared image is read once.
                            Bitmap bitmap = InRecibidor.openBitmapFromProvider(EditorPhoto.this, (int) (contenedor_foto.getWidth() * 1.5f), (int) (contenedor_foto.getWidth() * 1.5f));

                            // openBitmapFromProvider returns null when reading throws, after
                            // showing its own toast.
                            if(bitmap != null)
                                vp_foto.addLayerFullScreen(EditorPhoto.this, bitmap);
                            else
                                Toast.makeText(EditorPhoto.this, "Error loading image", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        // Rellenamos la lista con los minimarcos de la categoria
        for(int i = 1; i <= num_marcos[categoria-1]; i++)
        {
            // Creamos un imageview
            ImageView cacho = new ImageView(this);
            // The name is built from the category fragment and the one-based counter. For example,
            // category 1 with i equal to 3 gives minimarco_amor3, looked up as a drawable at run
            // time.
            cacho.setImageResource(getResources().getIdentifier("minimarco_" + categorias[categoria-1] + i, "drawable", getPackageName()));
            cacho.setAdjustViewBounds(true);

            // Le ponemos el layoutparams
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The same dimension resource sets all four margins, so spacing follows the screen
            // density.
            int margen3 = getResources().getDimensionPixelSize(R.dimen.tam3);
            lp.setMargins(margen3, margen3, margen3, margen3);
            cacho.setLayoutParams(lp);

            // Añadimos el click listener
            cacho.setOnClickListener(new View.OnClickListener()
            {
                // Each listener keeps its own copy of the loop counter through setIndice, because
                // the changing loop variable can't be captured by the anonymous class.
                int indice;

                @Override
                public void onClick(View v)
                {
                    // Tapping the fifth thumbnail of category 1 loads marco_amor5 into the frame
                    // view.
                    int resId = getResources().getIdentifier("marco_" + categorias[categoria-1] + indice, "drawable", getPackageName());
                    marco.setImageResource(resId);
                }

                // Returns the listener itself so it can be created, given its index and passed to
                // setOnClickListener in one expression.
                public View.OnClickListener setIndice(int i)
                {
                    this.indice = i;
                    return this;
                }
            }.setIndice(i));

            // Añadimos a la lista de minimarcos
            ll_minis.addView(cacho);
        }

        // Listener boton volver
        findViewById(R.id.volver).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Goes through the confirmation dialog in onBackPressed rather than closing the
                // screen directly.
                EditorPhoto.this.onBackPressed();
            }
        });

        // Listener boton añadir texto
        findViewById(R.id.texto_edit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // vp_textos is null until the first layout listener has run.
                vp_textos.texto_mostrarOcultar();
            }
        });

        // Listener boton camara
        findViewById(R.id.camara).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Every call replaces cargador, so only the latest request is matched in
                // onActivityResult.
                cargarImagen(Modo.Camara);
            }
        });

        // Listener boton galeria
        findViewById(R.id.galeria).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cargarImagen(Modo.Galeria);
            }
        });

        // Listener boton guardar
        findViewById(R.id.guardar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ocultamos todas las cajas de edicion
                vp_foto.desseleccionar();
                // Both controllers are deselected before capture so their edit boxes are left out
                // of the image drawn from contenedor_guardar.
                vp_textos.desseleccionar();

                // Guardamos la imagen
                GuardarImagen.guardar(findViewById(R.id.contenedor_guardar), R.layout.cargando, EditorPhoto.this, new GuardadoCompletado()
                {
                    @Override
                    public void guardadoCompletado(String ruta)
                    {
                        CommonAds.mostrarInterstitial("1", EditorPhoto.this);
                        // Runs on the UI thread after the file is written; the path is not used
                        // here, and the callback shows an interstitial and counts a rating prompt
                        // step.
                        CommonAds.addContadorRateUs(EditorPhoto.this);
                    }
                });
            }
        });

        // Listener boton compartir
        findViewById(R.id.compartir).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Ocultamos todas las cajas de edicion
                vp_foto.desseleccionar();
                vp_textos.desseleccionar();

                // Guardamos la imagen
                GuardarImagen.compartir(findViewById(R.id.contenedor_guardar), getString(R.string.app_name), R.layout.cargando, EditorPhoto.this, new GuardadoCompletado() {
                    @Override
                    public void guardadoCompletado(String ruta) {
                        // compartir wraps this callback, so it runs after the share chooser has
                        // been started.
                        CommonAds.mostrarInterstitial("1", EditorPhoto.this);
                        CommonAds.addContadorRateUs(EditorPhoto.this);
                    }
                });
            }
        });

        // Listener elegir camara
        findViewById(R.id.elegir_camara).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cargarImagen(Modo.Camara);
            }
        });

        // Listener elegir galeria
        findViewById(R.id.elegir_galeria).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cargarImagen(Modo.Galeria);
            }
        });

        // Listener boton home
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // Cargamos el marco
        int resId = getResources().getIdentifier("marco_" + categorias[categoria-1] + "1", "drawable", getPackageName());
        // The category's frame number 1 is shown until a thumbnail is tapped.
        marco.setImageResource(resId);
    }

    // Cargar una nueva imagen
    public void cargarImagen(Modo modo)
    {
        // Creamos el cargador de imagenes
        cargador = new CargarImagen(this, modo, getString(R.string.app_name));
    }

    @Override
    public void onBackPressed() {
        // Exit confirmation. Yes starts MenuCategorias and finishes the editor; no only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(EditorPhoto.this, R.style.Theme_AppCompat_Dialog);
        // The message is wrapped in a black font tag so the exit text is drawn in black.
        builder.setMessage(Html.fromHtml("<font color='#000000'>" + getString(R.string.exit_text) + "</font>")).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent i = new Intent(EditorPhoto.this, MenuCategorias.class);
                startActivity(i);
                EditorPhoto.this.finish();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {


            // Empty handler: the button closes the dialog and the editor stays open.
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }



    /**
     * Takes the picked or captured photo from cargador, scaled against 1.5 times the box width,
     * and passes it to vp_foto. A null bitmap without cancellation is reported as low memory.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Si el sistema recreo el editor mientras estaba la camara o la galeria, no hay cargador
        if (cargador == null)
            return;

        // Obtenemos la imagen
        Bitmap foto = cargador.localOnActivityResult(requestCode,resultCode,data,RESULT_OK,RESULT_CANCELED,EditorPhoto.this, (int) (contenedor_foto.getWidth() * 1.5f));

        // Si se ha cancelado salimos
        if (cargador.isCargaCancelada())
            return;

        //Añadimos la imagen
        if(foto != null)
        {
            // A loaded photo also hides the source picker, which is shown only until the first
            // image arrives.
            vp_foto.addLayerFullScreen(this, foto);
            findViewById(R.id.popup_elegir).setVisibility(View.GONE);
        }
        else
        {
            Toast.makeText(this, "LOW MEMORY, error loading image. Try to load smaller image, or close running applications on background.", Toast.LENGTH_LONG).show();
        }
    }
}
