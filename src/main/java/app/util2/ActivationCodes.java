/*
 * Turns product and device details into an activation code. buildDeviceKey hashes product fields
 * with the device's ANDROID_ID and the stored pif preference, passes the hash through deriveCode,
 * and appends a short product suffix. generateActivation then runs deriveCode again over that key
 * plus userInput. The static fields, charset included, must be set before either call, as
 * AppConfig.loadConfig does.
 */
package app.util2;

import android.content.Context;
import android.provider.Settings;

import com.gallatec.qualera.AppController;
import com.gallatec.qualera.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ActivationCodes {
    public static String deviceKey;
    public static String activationCode;
    public static String productName;
    public static String productVersion;
    public static String authorId;
    public static String userInput;
    public static String charset;
    private static char padChar = "0".charAt(0);
    private static int blockCount = 3;
    private static int maxLength = 100;

    /**
     * Builds a bit string from each input character, scrambles it, reads it back in fixed-width
     * chunks that each pick a charset character, then cuts the result to the ak_size resource.
     * Empty input gives an empty string. A charset under 29 characters gives a padded random
     * number below 10000000 instead, so that result is not repeatable.
     */
    public static String deriveCode(String input) {
        Context context = AppController.c().getApplicationContext();
        int akSize = context.getResources().getInteger(R.integer.ak_size);
        if (input.length() == 0) {
            return "";
        }

        int clen = charset.length();
        // Charset too short: fall back to a padded random number
        if (clen < 29) {
            String s = new Random().nextInt(10000000) + "";
            s = PathUtils.pad(s, padChar + "", akSize, false);
            return s;
        }
        // This is the bit width of the charset length: a 32-character charset gives "100000", so
        // blen is 6.
        int blen = Integer.toString(clen, 2).length();

        String s2 = "";
        int l = input.length();
        String appName = AppConfig.appName;
        String s1 = "";
        for (int i = 0; i < l; i++) {
            int chi = input.charAt(i);
            String ch = input.substring(i, i + 1);
            // Picks from AppConfig.appName by code point, not from productName. A character
            // missing from charset takes the last charset index.
            int ci = appName.charAt(chi % appName.length());
            int idx = charset.indexOf(ch);
            if (idx < 0) {
                idx = clen - 1;
            }
            String sc = PathUtils.pad(Integer.toBinaryString(idx), padChar + "", blen, true);
            s1 += Integer.toBinaryString(ci) + Integer.toBinaryString(chi) +
                    StringTransform.encode(sc);
        }

        s2 = "";
        for (int i = 0; i < blockCount; i++) {
            s2 += s1;
        }
        String encoded = StringTransform.encode(s2);
        int sl = s2.length() / 2;
        s2 = StringTransform.mix(encoded.substring(0, sl) + s2.substring(sl));
        String s3 = "";
        int len = s2.length();
        // Read the binary string in blen-sized chunks, each picking a charset character
        for (int i = 0; i < len; ) {
            int j = i + blen;
            if (j > len) {
                break;
            }
            String s4 = s2.substring(i, j);
            int x1 = Integer.valueOf(s4, 2);
            int x2 = x1 % clen;
            s3 += charset.substring(x2, x2 + 1);
            i = j;
        }
        s3 = StringTransform.encode(s3);
        // Throws if the encoded string is shorter than ak_size.
        s3 = s3.substring(0, akSize);
        return s3;
    }

    public static void generateActivation() {
        deviceKey = buildDeviceKey();
        // deviceKey must be built first because the code is derived from it, and userInput must be
        // non-null.
        activationCode = deriveCode(deviceKey + userInput.trim().toUpperCase());
    }

    /**
     * Moves the last character of AppConfig.productVersion two steps up the sequence 0-9, A, B, so
     * an ending of 7 gives 9 and an ending of 9 gives B. Any ending that is not a digit gives 2.
     */
    public static String mapLastDigit() {
        Map<String, String> vs = new HashMap<>();
        vs.put("0", "2");
        vs.put("1", "3");
        vs.put("2", "4");
        vs.put("3", "5");
        vs.put("4", "6");
        vs.put("5", "7");
        vs.put("6", "8");
        vs.put("7", "9");
        vs.put("8", "A");
        vs.put("9", "B");
        String s = AppConfig.productVersion;
        s = "" + s.charAt(s.length() - 1);
        String v = "2";
        if (vs.containsKey(s)) {
            v = vs.get(s);
        }
        return v;
    }

    public static String buildDeviceKey() {
        AppPreferences p = AppPreferences.getInstance();
        String pif = p.getString("pif");
        String did = Settings.Secure.getString(AppController.c().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        did += pif;
        String org = productName + productVersion + authorId  + did;
        String target = Crypto.hash(org);
        int l = Math.min(target.length(), maxLength);
        target = target.substring(0, l).toUpperCase();
        target = ActivationCodes.deriveCode(target);
        // Drops the first two derived characters, then appends five more: three from the short
        // product name (it needs at least three), the mapped version digit and the platform's
        // first letter, all passed through AppConfig.encodeKey.
        target = target.substring(2);
        String pk = AppConfig.productShortName.substring(0, 3) + 
                mapLastDigit() + AppConfig.platform.substring(0, 1);
        pk = AppConfig.encodeKey(pk);
        target += pk;
        return target;
    }
}
