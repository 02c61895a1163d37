package com.custom.photo.frames;

/**
 * De donde se carga la foto: la camara o la galeria.
 */
public enum Modo
{
    /**
     * CargarImagen takes this value to choose which source it asks for.
     */
    Camara,
    Galeria
}
