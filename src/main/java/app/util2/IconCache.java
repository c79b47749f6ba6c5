/*
 * Supplies icon bitmaps built from drawable resources, most of them tinted, using the application
 * context taken from AppController. Each getter builds its bitmap on first use and keeps it in a
 * static field, so later calls return the same Bitmap object. File icons are stored in a map from
 * bitmap to the name endings it stands for. getFileIcon walks that map and asks
 * PathUtils.matchesAny whether a file name fits. initFileIcons builds the map and the test icon
 * together, so either getter can start that work.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.gallatec.qualera.AppController;
import com.gallatec.qualera.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IconCache {
    /**
     * Static caches that stay null until the matching getter first runs; testIcon is only ever
     * filled by initFileIcons.
     */
    static Bitmap submitIcon,resultBarIcon,hideIcon,showIcon,testIcon,subjectIcon;
    /**
     * Keyed by icon rather than by extension, so a lookup scans every entry; null until
     * initFileIcons runs.
     */
    static Map<Bitmap,String[]> fileIconMap;

    public static Bitmap getSubjectIcon() {
        if (subjectIcon == null) {
            Context ctx = AppController.getInstance().getApplicationContext();
            subjectIcon = BitmapUtils.tintResourceBitmap(ctx, R.drawable.subject,
                    ContextCompat.getColor(ctx, R.color.colorPrimary));
        }

        return subjectIcon;
    }

    /**
     * Entries are scanned in HashMap order, which is unspecified; the extension lists shown here
     * share no entry.
     */
    public static Bitmap getFileIcon(String file) {
        if (fileIconMap == null) initFileIcons();
        Set<Bitmap> keys = fileIconMap.keySet();
        for(Bitmap key : keys) {
            String[] matches = fileIconMap.get(key);
            if (PathUtils.matchesAny(matches,file))
                return key;
        }
        // A name that matches no list gets the generic file drawable, loaded untinted and not
        // cached, so every such call loads it again.
        return BitmapUtils.loadResourceBitmap(AppController.getInstance().getApplicationContext(),R.drawable.file_file);
    }

    public static Bitmap getHideIcon() {
        if (null == hideIcon) {
            // The hide, show and result-bar icons are tinted white, unlike the file icons.
            hideIcon = BitmapUtils.tintResourceBitmap(AppController.getInstance().getApplicationContext(),R.drawable.ic_hide,
                    Color.WHITE);
        }
        return hideIcon;
    }

    public static Bitmap getResultBarIcon() {
        if (null == resultBarIcon) {
            resultBarIcon = BitmapUtils.tintResourceBitmap(AppController.getInstance().getApplicationContext(),R.drawable.ic_result_bar,
                    Color.WHITE);
        }
        return resultBarIcon;
    }

    /**
     * Tints every file icon and the test icon with the same almostBlackColor, so changing that
     * color resource restyles all of them.
     */
    private static void initFileIcons() {
        fileIconMap = new HashMap<>();
        Context ctx = AppController.getInstance().getApplicationContext();
        int color = ContextCompat.getColor(ctx,R.color.almostBlackColor);
        fileIconMap.put(BitmapUtils.tintResourceBitmap(ctx,R.drawable.image_file,
                color),new String[]{".png",".jpg",".pneg",".jpeg"});
        fileIconMap.put(BitmapUtils.tintResourceBitmap(ctx,R.drawable.video_file,
                color),new String[]{".mp4"});

        fileIconMap.put(BitmapUtils.tintResourceBitmap(ctx,R.drawable.audio_file,
                color),new String[]{".mp3",".wav"});

        fileIconMap.put(BitmapUtils.tintResourceBitmap(ctx,R.drawable.csv_file,
                color),new String[]{".csv"});
        fileIconMap.put(BitmapUtils.tintResourceBitmap(ctx,R.drawable.xls_file,
                color),new String[]{".xls",".xlsx"});
        fileIconMap.put(BitmapUtils.tintResourceBitmap(ctx,R.drawable.html_file,
                color),new String[]{".html"});
        fileIconMap.put(BitmapUtils.tintResourceBitmap(ctx,R.drawable.text_file,
                color),new String[]{".txt"});
        fileIconMap.put(BitmapUtils.tintResourceBitmap(ctx,R.drawable.pdf_file,
                color),new String[]{".pdf"});
        fileIconMap.put(BitmapUtils.tintResourceBitmap(ctx,R.drawable.zip_file,
                color),new String[]{".zip"});
        // Set here rather than in its own getter, which is why getTestIcon checks fileIconMap
        // instead of testIcon.
        testIcon = BitmapUtils.tintResourceBitmap(ctx,R.drawable.test,color);
    }

    public static Bitmap getShowIcon() {
        if (null == showIcon)
            showIcon = BitmapUtils.tintResourceBitmap(AppController.getInstance().getApplicationContext(),R.drawable.ic_show,
                    Color.WHITE);
        return showIcon;
    }

    /**
     * Unlike most of the getters, this one loads its drawable without tinting.
     */
    public static Bitmap getSubmitIcon() {
        if (null == submitIcon)
            submitIcon = BitmapUtils.loadResourceBitmap(AppController.getInstance().getApplicationContext(),R.drawable.submit);
        return submitIcon;
    }

    public static Bitmap getTestIcon() {
        if (null == fileIconMap) initFileIcons();
        return testIcon;
    }

}
