package app.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapDecoder {

    public static Bitmap decodeFile(File file) {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(file.getPath());
    }

    public static Bitmap decode(File file) {
        return decodeFile(file);
    }
}
