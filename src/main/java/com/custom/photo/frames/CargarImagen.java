package com.custom.photo.frames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

//Clase que se encarga de obtener y cargar las imágenes obtenidas desde el dispositivo
public class CargarImagen {
    //Representa el enfoque
    Modo decision;
    //Activity al que se asocia el enfoque
    Activity actividad;
    Fragment fragment;

    //Booleano que indica si el usuario cancelo la carga de imagen
    boolean cargaCancelada = false;

    //Url de la carpeta donde se manejan las fotos almacenadas en la camara
    String RUTA_FOTOS;
    //Goal folder
    String carpeta;

    static Context ctx;
    //Url de la foto actual
    String fullFilename;

    private static final int CAMERA_REQUEST = 1244;

    //Constructor de la foto
    public CargarImagen(Activity actividad, Modo decision, String carpeta){
        this.actividad = actividad;
        ctx = actividad;
        this.decision = decision;
        this.carpeta = carpeta;

        prepararLaCarga();

        if(decision.equals(Modo.Camara)){
            cargarDesdeCamara();
        }else if(decision.equals(Modo.Galeria)){
            cargarDesdeGaleria();
        }
    }

    /**
     * Fragment variant; results are delivered to the fragment's onActivityResult instead of the
     * activity's.
     */
    public CargarImagen(Fragment fragment, Modo decision, String carpeta){
        this.fragment = fragment;
        ctx = fragment.getActivity();
        this.decision = decision;
        this.carpeta = carpeta;

        prepararLaCarga();

        if(decision.equals(Modo.Camara)){
            cargarDesdeCamaraFragment();
        }else if(decision.equals(Modo.Galeria)){
            cargarDesdeGaleriaFragment();
        }
    }
    //Metodo para preparar la carga de un imagen ya sea desde el dispositivo o la galeria
    //Este metodo verifica la existencia de un directorio de fotos, en caso de que
    //no exista el metodo lo crea y permite almacenar las fotos en este directorio.
    public void prepararLaCarga(){
        //Esta es la ruta de almacenamiento a donde va guardar la foto tomada.
        RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath() + "/" + carpeta;

        //Las condiciones para un buen almacenamiento deben verificarse aqui
        File carpetaFotos = new File(RUTA_FOTOS);
        if (!carpetaFotos.exists()){
            carpetaFotos.mkdir();
        }

        File carpetaTemporal = new File(RUTA_FOTOS + "_temp");
        if (!carpetaTemporal.exists()){
            carpetaTemporal.mkdir();
        }
    }


    public boolean isCargaCancelada() {
        return cargaCancelada;
    }

    //Metodo para tomar una foto desde la galeria, el result code deberia ser real pero se puede
    //Usar cualquiero otro.
    public void cargarDesdeGaleria(){
        //Crea un intent para la galeria, este intent toma archivos de tipo imagen
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        // Request code 0 marks a gallery result; the localOnActivityResult methods check for 0 to
        // tell it apart from CAMERA_REQUEST.
        actividad.startActivityForResult(intent, 0);
    }

    //Metodo para tomar una foto desde la camara, el result code deberia ser real pero se puede
    //Usar cualquiero otro.
    public void cargarDesdeCamara(){
        try{
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            //Crea un intent para la camara, este intent hace uso del almacenamiento del dispositivo
            Intent camara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //Se toma el tiempo actual para poner nombre a la foto y se pasa a formato jpg
            String nombreFoto = System.currentTimeMillis()+".jpg";
            // File name is the current time in milliseconds, e.g.
            // <carpeta>_temp/1700000000000.jpg; fullFilename must survive until the result
            // arrives, because it is read again there.
            fullFilename = RUTA_FOTOS + "_temp/" + nombreFoto;
            //Se determina el file
            File imagefile = new File(fullFilename);

            // Kept as the fallback URI for a gallery result that arrives with a null Intent.
            urimantenida = Uri.fromFile(imagefile);
            //Se almacena la imagen
            camara.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagefile));
            actividad.startActivityForResult(camara, CAMERA_REQUEST);
        }catch(Exception ex){
            try{
                // ctx is the activity set by the constructor; a second failure is caught and shown
                // the same way.
                Toast.makeText(ctx, ex.toString(), Toast.LENGTH_LONG).show();
            }catch(Exception e2){
                Toast.makeText(ctx, e2.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    //Metodo para tomar una foto desde la galeria, el result code deberia ser real pero se puede
    //Usar cualquiero otro.
    public void cargarDesdeGaleriaFragment(){
        //Crea un intent para la galeria, este intent toma archivos de tipo imagen
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        fragment.startActivityForResult(intent, 0);
    }


    Uri urimantenida;
    //Metodo para tomar una foto desde la camara, el result code deberia ser real pero se puede
    //Usar cualquiero otro.
    public void cargarDesdeCamaraFragment(){
        try{
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            //Crea un intent para la camara, este intent hace uso del almacenamiento del dispositivo
            Intent camara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //Se toma el tiempo actual para poner nombre a la foto y se pasa a formato jpg
            String nombreFoto = System.currentTimeMillis()+".jpg";
            fullFilename = RUTA_FOTOS + "_temp/" + nombreFoto;
            //Se determina el file
            File imagefile = new File(fullFilename);

            urimantenida = Uri.fromFile(imagefile);
            //Se almacena la imagen
            camara.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagefile));
            fragment.startActivityForResult(camara, CAMERA_REQUEST);
        }catch(Exception ex){
            try{
                Toast.makeText(ctx, ex.toString(), Toast.LENGTH_LONG).show();
            }catch(Exception e2){
                Toast.makeText(ctx, e2.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }


    public static Bitmap loadBitmap(Uri selectedImage, Context context) {
        Bitmap bitmap = null;

        try {
            File image = new File(selectedImage.getPath());

            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), selectedImage);
            return applyOrientation(bitmap, resolveBitmapOrientation(image));
        } catch (Exception e) {
            // Si solo falla la lectura del EXIF se devuelve la imagen sin girar
            return bitmap;
        }
    }

    /**
     * Loads the image, scaling it only when both sides are at least the given maximums; if either
     * side is smaller, it is returned as is, without the EXIF rotation.
     */
    public static Bitmap loadBitmap(Uri selectedImage, Context context, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;

        try {
            File image = new File(selectedImage.getPath());
            String ruta = selectedImage.getPath();

            try {
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), selectedImage);
            }catch (Exception e){
                bitmap =  BitmapFactory.decodeFile(ruta);
            }

            if(bitmap.getHeight() < maxHeight || bitmap.getWidth() < maxWidth){
                return bitmap;
            }

            float ratio = (float)bitmap.getWidth() / bitmap.getHeight();


            if(bitmap.getHeight() > maxHeight || bitmap.getWidth() > maxWidth){

                // Landscape images are scaled to maxHeight tall, portrait to maxWidth wide,
                // keeping the ratio; e.g. 4000x3000 with max 1080 gives 1440x1080.
                if(bitmap.getWidth() > bitmap.getHeight()){
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int)(maxHeight * ratio), maxHeight, false);
                }else{
                    bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, (int)(maxWidth / ratio), false);
                }
            }
            return applyOrientation(bitmap, resolveBitmapOrientation(image));
        } catch (Exception e) {
            // A bitmap decoded before the failure, for example when only EXIF reading fails, is
            // returned unrotated instead of being discarded.
            return bitmap;
        }
    }

    /**
     * longSide is ignored; the target is always REQUIRED_SIZE. Each halving is kept only while
     * both halves stay at least 1000, e.g. 4032x3024 halves once to scale 2 (2016x1512).
     */
    private Bitmap decodeUri(Uri uri, Context cont, int longSide) throws IOException {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        InputStream entrada = cont.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(entrada, null, o);
        entrada.close();

        // The new size we want to scale to
        final int REQUIRED_SIZE = 1000;

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;

        entrada = cont.getContentResolver().openInputStream(uri);
        Bitmap decodeStream = BitmapFactory.decodeStream(entrada, null, o2);
        entrada.close();

        try {
            return applyOrientation(decodeStream, resolveBitmapOrientation(uri, cont));
        }catch (Exception e){
            e.printStackTrace();
            return decodeStream;
        }
    }

    private static int resolveBitmapOrientation(File imageFile) throws IOException {
        // Orientation defaults to 1 (normal) when the tag is absent, which applyOrientation leaves
        // unrotated.
        return new ExifInterface(imageFile.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
    }

    private static int resolveBitmapOrientation(Uri uri, Context cont) throws IOException {
        // Una uri de fichero, como la de la camara, ya es la ruta; no se puede consultar
        String realPathFromURI = "file".equals(uri.getScheme()) ? uri.getPath() : getRealPathFromURI(cont, uri);
        return new ExifInterface(realPathFromURI).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
    }

    private static Bitmap applyOrientation(Bitmap bitmap, int orientation) {

        int rotate = 0;
        // Only the three pure rotations are handled; mirrored and other EXIF orientations return
        // the bitmap unchanged.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            default:
                return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }
    public static Bitmap getResizedBitmap(Bitmap src, int reqWidth,
                                          int reqHeight) {

        int width = src.getWidth();
        int height = src.getHeight();

        // Scales each axis independently, so the aspect ratio is kept only if the requested size
        // keeps it.
        float resizeWidth = ((float) reqWidth) / width;
        float resizeHeight = ((float) reqHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(resizeWidth, resizeHeight);
        return Bitmap.createBitmap(src, 0, 0, width, height,
                matrix, false);
    }

    public Bitmap localOnActivityResultMaxTam(int current_requestCode, int result_Code,
                                       Intent imageReturnedIntent, int valorPositivo, int valorNegativo,
                                       Context cont, int maxTam) {

        Bitmap seleccionado = null;

        // The camera result is read from fullFilename, not from the Intent, because EXTRA_OUTPUT
        // was set and the picture was written there.
        if (current_requestCode == CAMERA_REQUEST && result_Code == valorPositivo) {
            try {

                Uri outputFileUri = Uri.fromFile(new File(fullFilename));

                seleccionado = decodeUri(outputFileUri, cont, maxTam);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Gallery result: the Intent's URI is resolved to a file path for later use; a null Intent
        // falls back to urimantenida.
        if (current_requestCode == 0 && result_Code == valorPositivo) {
            try {
                Uri imageUri;
                if (imageReturnedIntent != null) {
                    imageUri = imageReturnedIntent.getData();
                    fullFilename = getRealPathFromURI(cont, imageUri);
                } else {
                    imageUri = urimantenida;
                }
                seleccionado = decodeUri(imageUri, cont, maxTam);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only the result code matching valorNegativo sets the flag; once set, cargaCancelada is
        // never reset on this object.
        if (result_Code == valorNegativo) {
            cargaCancelada = true;
        }

        return seleccionado;
    }

    public Bitmap localOnActivityResult(int current_requestCode, int result_Code,
                                        Intent imageReturnedIntent, int valorPositivo, int valorNegativo,
                                        Context cont) {
        Bitmap seleccionado = null;

        if (current_requestCode == CAMERA_REQUEST && result_Code == valorPositivo) {
            try {

                Uri outputFileUri = Uri.fromFile(new File(fullFilename));

                WindowManager wm = (WindowManager) cont.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;

                int grandezaMaxima = Math.max(width, height);
                // The size limit is at least 1080, even on smaller screens.
                grandezaMaxima = Math.max(grandezaMaxima, 1080);

                seleccionado = loadBitmap(outputFileUri, cont, grandezaMaxima, grandezaMaxima);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (current_requestCode == 0 && result_Code == valorPositivo) {
            try {
                Uri imageUri;
                if (imageReturnedIntent != null) {
                    imageUri = imageReturnedIntent.getData();
                    fullFilename = getRealPathFromURI(cont, imageUri);
                } else {
                    imageUri = urimantenida;
                }
                WindowManager wm = (WindowManager) cont.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;

                int grandezaMaxima = Math.max(width, height);
                grandezaMaxima = Math.max(grandezaMaxima, 1080);

                seleccionado = loadBitmap(imageUri, cont, grandezaMaxima, grandezaMaxima);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (result_Code == valorNegativo) {
            cargaCancelada = true;
        }

        return seleccionado;
    }

    public Bitmap localOnActivityResult(int current_requestCode, int result_Code,
                                        Intent imageReturnedIntent, int valorPositivo, int valorNegativo,
                                        Context cont, int ladoMayor) {
        Bitmap seleccionado = null;

        if (current_requestCode == CAMERA_REQUEST && result_Code == valorPositivo) {
            try {
                Log.d("noVoid", "camara");

                File image = new File(fullFilename);
                Uri outputFileUri = Uri.fromFile(image);


                // Uses the activity's resolver, or the fragment's host activity when built from a
                // fragment. Decoded without the EXIF rotation (getBitmap applies it from Android 10
                // on), since applyOrientation below applies it.
                InputStream entrada = (actividad != null ? actividad.getContentResolver() : fragment.getActivity().getContentResolver()).openInputStream(outputFileUri);
                Bitmap bitmap = BitmapFactory.decodeStream(entrada);
                entrada.close();

                seleccionado = applyOrientation(bitmap, resolveBitmapOrientation(image));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (current_requestCode == 0 && result_Code == valorPositivo) {
            Log.d("noVoid", "galeria");
            try {
                Uri imageUri;
                if (imageReturnedIntent != null) {
                    imageUri = imageReturnedIntent.getData();
                    fullFilename = getRealPathFromURI(cont, imageUri);
                } else {
                    imageUri = urimantenida;
                }

                InputStream entrada = (actividad != null ? actividad.getContentResolver() : fragment.getActivity().getContentResolver()).openInputStream(imageUri);
                Bitmap bitmap = BitmapFactory.decodeStream(entrada);
                entrada.close();
                // Si no se puede leer el EXIF (una uri sin ruta de fichero) se queda sin girar
                seleccionado = bitmap;

                seleccionado = applyOrientation(bitmap, resolveBitmapOrientation(imageUri, cont));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (result_Code == valorNegativo) {
            cargaCancelada = true;
        }

        // Fits the longer side to ladoMayor, keeping the ratio; e.g. 4000x3000 with ladoMayor 1000
        // gives 1000x750.
        if(!cargaCancelada){

            if(seleccionado != null) {

                try {
                    float rel = (float) seleccionado.getWidth() / seleccionado.getHeight();

                    if (rel > 1) {
                        seleccionado = getResizedBitmap(seleccionado, ladoMayor, (int) (ladoMayor / rel));
                    } else {
                        seleccionado = getResizedBitmap(seleccionado, (int) (ladoMayor * rel), ladoMayor);
                    }
                } catch (Exception e) {
                    e.toString();
                }
            }

        }
        return seleccionado;
    }

    //Este metedo obtiene la url de una imagen y retorna su url real en el dispositivo
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            // Returns the first row's DATA column; a missing column throws
            // IllegalArgumentException, which falls back to the URI's own path.
            return cursor.getString(column_index);
        }catch (IllegalArgumentException e){
            return contentUri.getPath();
        }catch (Exception e) {
            e.printStackTrace();
            // Other failures, such as a null cursor, give an empty string instead of a path.
            return "";
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static Bitmap cropToSquare(Bitmap bitmap){
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Center crop to a square with a side equal to the shorter dimension; e.g. 1200x800 gives
        // an offset of 200 horizontally and 800x800.
        int newWidth = (height > width) ? width : height;
        int newHeight = (height > width)? height - ( height - width) : height;
        int cropW = (width - height) / 2;
        cropW = (cropW < 0)? 0: cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0)? 0: cropH;
        return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
    }
}
