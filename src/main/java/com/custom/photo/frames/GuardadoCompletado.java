/*
 * Callback that receives the written image file's path after a save.
 */
package com.custom.photo.frames;

interface GuardadoCompletado
{
    public abstract void guardadoCompletado(String ruta);
}
