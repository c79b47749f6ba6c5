/*
 * Shares bitmaps by writing them as PNG files and handing a URI to other apps. shareImage first
 * asks for the storage permissions through PermissionRequester and does its work in the callback.
 * There it saves into the cache folder given by AppConfig, registers the file with MediaStore,
 * opens it in a viewer and asks the media scanner to index it. shareBitmapFile skips permissions,
 * writes into the app cache directory and passes a FileProvider URI to AssetUtils.
 */
package app.util2;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class ImageSharer {

    public static void shareImage(final Context context, final Bitmap bitmap){

        final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        PermissionRequester.PermissionCallback callback = new PermissionRequester.PermissionCallback() {

            @Override
            public void onResult(List<String> permissionList) {

                // Either storage permission in the returned list is enough to continue; otherwise
                // the denial alert is shown.
                if (permissionList.contains(permissions[0]) || permissionList.contains(permissions[1])) {

                    // Any exception from the saving, registering or viewing steps is caught and
                    // ends the callback without a message.
                    try{

                        File cacheRoot = AppConfig.getCacheFolder();

                        String fileName = AppConfig.getGraphFileName();

                        File cacheFile = new File(cacheRoot, fileName);

                        BitmapUtils.saveBitmapPng(bitmap, cacheFile);

                        ContentValues values = new ContentValues();

                        values.put(MediaStore.Images.Media.DATA, cacheFile.getAbsolutePath());

                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");

                        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                        // From API 24 a content URI from the FileProvider with authority package
                        // name plus .provider is used, and read access is granted to the viewer;
                        // older versions get a plain file URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Build.VERSION.SDK_INT >= 24
                                ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", cacheFile)
                                : Uri.fromFile(cacheFile), "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        context.startActivity(intent);

                        MediaScannerConnection.scanFile(context, new String[]{cacheFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });
                    }
                    catch (Exception e){

                    }


                }

                else{ onDenied(); }
            }

            @Override
            public void onDenied() {
                PathUtils.showAlert(context, "You refused to provide permission. Kindly provide permission.", "Permission Denied");
            }
        };

        PermissionRequester permissionHelper = new PermissionRequester(context, permissions, callback);

        permissionHelper.request();
    }

    public static void shareBitmapFile(Context context, Bitmap bitmap, String chooserTitle){
        // Save bitmap to a file in the cache dir
        File cachePath = new File(context.getCacheDir(), "shared_file.png");

        // The file name is fixed, and saveBitmapPng deletes an existing file first, so each call
        // replaces the previous image.
        BitmapUtils.saveBitmapPng(bitmap, cachePath);

        // Get URI using FileProvider
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", cachePath);

        // Pass URI to AssetUtils
        AssetUtils.shareImage(context, uri, chooserTitle);
    }
}
