package com.custom.photo.frames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Menu de categorias, en el orden de EditorPhoto.categorias; abre el editor de la elegida.
 */
public class MenuCategorias extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Lista con los nombres de las categorias
        ListView lista = new ListView(this);
        // The array order fixes the row positions; reordering it changes which "cat" each row
        // sends.
        lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.categorias)));

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // "cat" empieza en 1; una imagen recibida se abre en el editor
                Intent i = new Intent(MenuCategorias.this, EditorPhoto.class);
                i.putExtra("cat", position + 1);
                // This is read at click time, so an image received after the menu opened is still
                // passed on.
                i.putExtra("foto_seleccionada", InRecibidor.isImageSent());
                startActivity(i);
                // El editor vuelve al menu abriendolo de nuevo
                finish();
            }
        });

        setContentView(lista);
    }
}
