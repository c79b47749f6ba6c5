/*
 * Static helpers that turn app assets and files into bitmaps or text, copy a stream into the cache
 * directory, create files in the files directory and start an image share. Methods without a
 * Context parameter get one from AppController.c().getApplicationContext() and otherwise behave
 * like their Context-taking counterparts. Each method catches its own I/O failures: the text
 * readers then return an empty string, loadBitmap and writeStreamToCache return null, assetExists
 * returns false, and createFilesFile still returns its File.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import androidx.core.app.ShareCompat;

import com.gallatec.qualera.AppController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils
{
    /**
     * Opens and immediately closes the asset only to test for it, so an IOException from open,
     * such as for a missing path, is reported as false.
     */
    static public boolean assetExists(String path){

        AssetManager assets = AppController.c().getApplicationContext().getAssets();

        try {
            InputStream is = assets.open(path);
            is.close();;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns null when the asset cannot be opened, and BitmapFactory also yields null for data it
     * cannot decode.
     */
    static public Bitmap loadBitmap(Context context, String path) {
        AssetManager assets = context.getAssets();
        Bitmap bitmap = null;

        try {
            InputStream is = assets.open(path);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
        }

        return bitmap;
    }

    static public Bitmap loadAssetBitmap(String path) {
        return loadBitmap(AppController.c().getApplicationContext(), path);
    }

   /**
    * Only builds the path inside the cache directory; nothing is created or checked on disk.
    */
   static public File cacheFile(String filename){
        Context context = AppController.c().getApplicationContext();
        File cacheDir = context.getCacheDir();
        return new File(cacheDir, filename);
    }

    static public String readAssetText(Context context, String path) {
        AssetManager assets = context.getAssets();
        String text = "";

        try {
            InputStream is = assets.open(path);
            // The buffer is sized by available() and handed to one read call, and the bytes are
            // then decoded with the platform default charset.
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);

            text = new String(buffer);
            is.close();
        } catch (IOException e) {
        }

        return text;
    }

    static public String readAssetTextOrBase64(Context context, String path, boolean base64) {
        AssetManager assets = context.getAssets();
        String text = "";

        try {
            InputStream is = assets.open(path);
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);

            // With base64 true the raw bytes are encoded with Base64.DEFAULT, which breaks the
            // output into lines, instead of being decoded as text.
            if (base64) {
                text = Base64.encodeToString(buffer, Base64.DEFAULT);
            } else {
                text = new String(buffer);
            }

            is.close();
        } catch (IOException e) {
        }

        return text;
    }

    static public String readAssetTextDefault(String path){
        return readAssetText(AppController.c().getApplicationContext(), path);
    }

    static public String readAssetTextOrBase64Default(String path, boolean base64){
        return readAssetTextOrBase64(AppController.c().getApplicationContext(), path, base64);
    }

    /**
     * Reads in 1024-byte chunks; the bytes are collected and decoded once at the end, so a
     * multi-byte character split across chunks decodes correctly.
     */
    static public String readFileText(File file) {
        String text = "";

        try {
            FileInputStream is = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

            while (true) {
                int readCount = is.read(buffer);
                // read returns -1 at end of file, which ends the loop; only the readCount bytes
                // actually read are copied.
                if (readCount < 0) {
                    break;
                }

                byteStream.write(buffer, 0, readCount);
            }

            text = new String(byteStream.toByteArray());
            is.close();
        } catch (IOException e) {
        }

        return text;
    }

    /**
     * Copies the stream in 1024-byte chunks into a cache file of the given name, replacing any
     * existing content, and returns null on IOException. The input stream is not closed here, so
     * closing it stays with the caller.
     */
    static public File writeStreamToCache(InputStream is, String name){

        Context context = AppController.c().getApplicationContext();
        File cacheDir = context.getCacheDir();
        File outputFile = new File(cacheDir, name);

        try {
            FileOutputStream fos = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int len;

            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }

            fos.close();
        }catch (IOException e){
            return null;
        }

        return outputFile;
    }

    /**
     * The context is cast to Activity, so it must be one; the intent grants the receiver read
     * access to the URI and is started only when some activity resolves it, otherwise nothing
     * happens.
     */
    static public void shareImage(Context context, Uri uri, String title) {
        Intent shareIntent = ShareCompat.IntentBuilder.from((Activity) context).setType(context.getContentResolver().getType(uri))
                .setStream(uri)
                .setChooserTitle(title)
                .getIntent();

        shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        shareIntent.setData(uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        shareIntent.setType("image/*");

        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(shareIntent);
        }
    }


    /**
     * createNewFile leaves an existing file untouched, so this either creates an empty file or
     * reuses the present one; an IOException is ignored and the File is returned either way.
     */
    static public File createFilesFile(Context context, String filename){
        File file = new File(context.getFilesDir(), filename);

        try {
            file.createNewFile();
        }catch (IOException e){
        }

        return file;
    }
}
