package com.qualera.cqu;

import java.util.Map;

/**
 * The "file" part of a lecture entry: the material's file name, extension and size, its page
 * count and playing time (seconds); the kind of material follows from the extension.
 */
public class LectureFileAttribute {
    public String Filename = "";
    public String FileExtension = "";
    public long FileSize;
    public int PageCount;
    public double Duration;

    public LectureFileAttribute() {
    }

    /**
     * A null map keeps the defaults: empty strings and zeros.
     */
    public LectureFileAttribute(Map<String, Object> map) {
        if (map == null) return;
        Filename = text(map, "Filename");
        FileExtension = text(map, "FileExtension");
        // A missing extension is taken from the last dot, dot included. For example,
        // "notes.v2.PDF" gives ".PDF", which IsPDF accepts because the comparison ignores case.
        if (FileExtension.isEmpty() && Filename.lastIndexOf('.') >= 0) {
            FileExtension = Filename.substring(Filename.lastIndexOf('.'));
        }
        FileSize = (long) number(map, "FileSize");
        PageCount = (int) number(map, "PageCount");
        Duration = number(map, "Duration");
    }

    /**
     * A missing key gives "". Any other value gives its toString().
     */
    static String text(Map<String, Object> map, String key) {
        Object v = map.get(key);
        return v == null ? "" : v.toString();
    }

    /**
     * Accepts numbers or numeric text; a missing or unparsable value gives 0. "12.5" gives 12.5,
     * and the int and long casts above cut it to 12.
     */
    static double number(Map<String, Object> map, String key) {
        Object v = map.get(key);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null ? 0 : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Entries must include the leading dot to match FileExtension.
     */
    private boolean is(String... extensions) {
        for (String e : extensions) {
            if (FileExtension.equalsIgnoreCase(e)) return true;
        }
        return false;
    }

    public boolean IsPDF() { return is(".pdf"); }
    public boolean IsAudio() { return is(".mp3", ".wav", ".ogg", ".m4a"); }
    public boolean IsVideo() { return is(".mp4", ".webm", ".3gp"); }
    public boolean IsHTML() { return is(".html", ".htm"); }
    public boolean IsImage() { return is(".png", ".jpg", ".jpeg", ".gif", ".svg"); }
    public boolean IsText() { return is(".txt"); }
}
