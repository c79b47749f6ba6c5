/*
 * A key-value record with expiration and creation times in seconds, stored as encrypted JSON.
 * serialize puts the four fields into a map, converts it to JSON with Gson and encrypts it with a
 * key derived from the record key. restore reverses these steps, so the record must already hold
 * the right key before restore is called.
 */
package app.storage;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import app.util2.Crypto;
import app.util2.ListUtils;
import app.util2.TimeFormatter;

public class StoredEntry {
    protected String key;
    public Object value;
    public int expiration;
    protected int creation;

    public StoredEntry(String key, Object value, int expiration) {
        this.key = key;
        this.value = value;
        this.expiration = expiration;
        this.creation = (int) TimeFormatter.nowSeconds();
    }

    public void restore(String encryptedJson) {
        try {
            String decryptKey = this.deriveKey();
            String plain = Crypto.decrypt(encryptedJson, decryptKey);
            // With a raw HashMap target, Gson returns numbers as Double, which is why the
            // ListUtils.toInt conversions follow. Fields are set in order, so a failure midway
            // leaves the earlier fields already replaced.
            Map<String, Object> m = new Gson().fromJson(plain, (new HashMap<String, Object>()).getClass());
            this.key = m.get("key").toString();
            this.value = m.get("value");
            this.expiration = ListUtils.toInt(m.get("expiration"));
            this.creation = ListUtils.toInt(m.get("creation"));
        } catch (Exception ignored) {
        }

    }

    protected String deriveKey() {
        // For a key k the digest input is k + digest(k+k) + k. Its digest must be at least 32
        // characters long, or substring throws; callers then see an empty serialize result or an
        // unchanged record.
        String encryptKey = this.key + Crypto.digest(this.key + this.key) + this.key;
        String index = Crypto.digest(encryptKey);
        return index.substring(0, 32);
    }

    public String serialize() {
        String jsonValue = "";
        Map<String, Object> m = new HashMap<>();
        m.put("key", this.key);
        m.put("value", this.value);
        m.put("expiration", this.expiration);
        m.put("creation", this.creation);
        Gson gson = new Gson();
        try {
            jsonValue = Crypto.encrypt(gson.toJson(m), this.deriveKey());
        } catch (Exception ignored) {
        }

        return jsonValue;
    }

    public String getKey() {
        return this.key;
    }
}
