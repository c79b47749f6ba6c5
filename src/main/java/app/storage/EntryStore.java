/*
 * Keeps StoredEntry records as one file per key, named key plus .txt inside directory. load never
 * returns null: a missing or unreadable file yields a fresh record with a null value and
 * expiration 0. save reports any failure as false.
 */
package app.storage;

import java.io.File;
import java.io.FileOutputStream;

import app.util2.AssetUtils;
import app.util2.PathUtils;

public class EntryStore {
    protected String directory;

    public EntryStore(String directory) {
        this.directory = directory;
    }

    protected String pathFor(String key) {
        return PathUtils.join(this.getDirectory(), key + ".txt");
    }

    public StoredEntry load(String key) {
        // The fallback record gets a creation time of now from the StoredEntry constructor, and
        // keeps it if restore fails.
        StoredEntry record = new StoredEntry(key, null, 0);
        String filePath = this.pathFor(key);
        File file = new File(filePath);
        if (!file.exists()) {
            return record;
        } else {
            try {
                String contents = AssetUtils.readFileText(file);
                record.restore(contents);
            } catch (Exception ignored) {
            }

            return record;
        }
    }

    public String getDirectory() {
        return this.directory;
    }

    public boolean exists(String key) {
        String filePath = this.pathFor(key);
        File file = new File(filePath);
        return file.exists();
    }

    public boolean save(StoredEntry record) {
        try {
            String key = record.getKey();
            String contents = record.serialize();
            String filePath = this.pathFor(key);
            FileOutputStream fos = new FileOutputStream(new File(filePath));
            // getBytes uses the platform default charset.
            fos.write(contents.getBytes());
            fos.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
