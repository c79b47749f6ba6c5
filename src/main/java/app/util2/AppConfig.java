/*
 * Holds the app's settings as static fields, seeded with defaults and then overwritten by
 * loadConfig from an encrypted JSON asset plus currency and country asset files. loadConfig also
 * clears preferences on a version change, derives the device key and activation state through
 * ActivationCodes, subscribes messaging topics and fills the texts shown when the app is not
 * activated. Most getters read currencyRates, productShortName or unitPrice, so they expect
 * loadConfig to have completed. The contact helpers parse supportPhone into separate numbers.
 */
package app.util2;

import android.content.Context;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;

import app.util2.SyncManager;
import app.recommend.SchoolCatalog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;
import com.gallatec.qualera.R;
import com.qualera.db.ActivityLog;
import com.qualera.db.UserProfile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppConfig {
    public static String productName;
    public static String authorId;
    public static String productVersion;
    public static String productShortName;
    public static String productKey;
    public static String activationKey;
    public static String revision = "1";
    public static String productTag;
    public static String dataString;
    public static String[] dataItems;
    public static String questionCount;
    public static String objectiveQuestionCount;
    public static String theoryQuestionCount;
    public static boolean activated;
    public static String supportEmail = "";
    public static String supportPhone = "08000000001, 08000000002";
    public static String facebookPage = "https://www.facebook.com/exampleapp";
    public static String primaryColor = "";
    public static String secondaryColor = "";
    public static String menuColor = "";
    public static String about="";
    public static String websitePages = "";
    public static String smsParserNumber = "08000000003";
    public static Boolean enabledFlag = true;
    public static String examName = "";
    public static String activateUrl = "https://www.exampleapp.example/activate";
    public static String salesUrl = "https://www.exampleapp.example/sales";
    public static String unitPrice = "1500";
    public static String displayPrice = "1,500";
    public static String platform = "ANDROID";
    public static String bankAccount = "Bank Name: GTBank\r\n" +
            "Account Number: 0000000001\r\n" +
            "Account Name: Example Company Limited\r\n" +
            "Account Type: Current\r\n\r\n" +
            "Bank Name: Zenith\r\n" +
            "Account Number: 0000000001\r\n" +
            "Account Name: Example Company Limited\r\n" +
            "Account Type: Current";
    public static String office = "";
    public static String downloadLink = "";
    public static Boolean allowPin = true;
    public static Boolean allowBuy = true;
    public static Boolean allowSalesPointPay = true;
    public static Boolean allowCardPay = true;
    public static Boolean allowBankPay = true;
    public static Boolean allowFlag = true;
    public static String vendorFolder = "examplecompany";
    public static List<String> bankNames = new ArrayList<>();
    public static LinkedHashMap<String, String> websitePagesMap = new LinkedHashMap<>();
    public static String feedbackDir = "feedback";
    public static String resDir = "res";
    public static String miscDir = "misc";
    public static String dataDir = "data";
    public static String imgsDir = "imgs";
    public static String advDir = "adv";
    public static String settingsFile = "ssetting.tds";
    public static String configFile = "mconf.tdl";
    /**
     * Set only at the very end of loadConfig, and checked at its start so a completed load is not
     * repeated.
     */
    public static boolean configLoaded = false;
    public static String examNotActivatedText = "";

    public static String dictionaryNotActivatedText = "";
    public static Gson gson = new Gson();

    public static final String ducFile = PathUtils.join("app", "duc.txt");
    public static final String vadFile = PathUtils.join("app", "vad.txt");

    /**
     * Strips spaces, splits supportPhone on any run of characters other than digits and '+', and
     * joins the non-empty parts with ", ". When international is set, a number without '+' has its
     * first character replaced by +234, so "08000000001, 08000000002" becomes "+2348000000001,
     * +2348000000002".
     */
    public static String formatPhoneNumbers(boolean international) {
        String[] cleanData;
        String phones = supportPhone;
        String s = "";
        phones = phones.replace(" ", "");
        cleanData = phones.split("[^\\d\\+]+");
        for (String s1 : cleanData) {
            if (s1.trim().length() == 0) continue;
            if (s.length() > 0) s += ", ";
            if (international && !s1.startsWith("+"))
                s += "+234" + (s1.trim().substring(1));
            else
                s += s1.trim();
        }
        return s;
    }

    /**
     * Returns a folder named by vendorFolder under the app's external files directory, creating it
     * when it is missing.
     */
    public static File getCacheFolder() {
        Context context = AppController.c();
        File fg = context.getExternalFilesDir(AppConfig.vendorFolder);
        if (!fg.exists()) {
            fg.mkdirs();
        }
        return fg;
    }

    /**
     * The timestamp goes down to the second, so two calls within the same second give the same
     * name.
     */
    public static String getGraphFileName() {
        String ts = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return "graph_" + ts + ".png";
    }

    /**
     * Returns only the first number found in smsParserNumber, or an empty string when there is
     * none.
     */
    public static String getSmsNumber() {
        String[] cleanData;
        String phones = smsParserNumber;
        String s = "";
        phones = phones.replace(" ", "");
        cleanData = phones.split("[^\\d\\+]+");
        if (cleanData.length > 0) {
            s = cleanData[0];
        }
        return s;
    }

    public static String getIntlPhone() {
        return AppConfig.getPhone(true);
    }

    /**
     * Uses the same parsing as formatPhoneNumbers but keeps only the first number. An empty result
     * is never prefixed.
     */
    public static String getPhone(boolean international) {
        String[] cleanData;
        String phones = supportPhone;
        String s = "";
        phones = phones.replace(" ", "");
        cleanData = phones.split("[^\\d\\+]+");
        if (cleanData.length > 0) {
            s = cleanData[0];
        }
        if (international && s.length() > 0 && !s.startsWith("+")) {
            s = "+234" + (s.substring(1));
        }
        return s;
    }

    public static String getProductId() {
        // Joins the lower-case short name and the version, so UTME with version 5 gives utme5.
        return productShortName.toLowerCase() + productVersion;
    }

    public static String getWhatsappUrl() {
        String phone = getPhone(true);
        return String.format("https://wa.me/%s", phone);
    }

    /** The home screen's contact link is hidden when the config gives neither a phone nor an email. */
    public static boolean isContactHidden() {
        return (supportPhone == null || supportPhone.trim().length() == 0)
                && (supportEmail == null || supportEmail.trim().length() == 0);
    }

    /**
     * The context is not used; the result is the activated field that loadConfig sets.
     */
    public static boolean isActivated(Context context) {
        boolean flag = false;
        flag = isActivatedFlag();

        return flag;
    }

    /**
     * Returns at once when configLoaded is set. Any exception inside the try ends the load
     * silently and leaves configLoaded false, so a later call runs the whole load again. Fields
     * set before the failure keep their new values.
     */
    public static void loadConfig() {
        Context context = AppController.c();
        if (configLoaded) return;
        String fn = AppConfig.resDir + "/" + AppConfig.configFile;
        String text = AssetUtils.readAssetTextOrBase64(context, fn, true);
        try {
            String plain = Crypto.decrypt(text);
            Gson gson = new Gson();
            // The decrypted text is JSON. Each setting below is read by key and cast to String, so
            // every value used here is expected to be a JSON string.
            Map map = gson.fromJson(plain, new HashMap().getClass());
            Map map2;
            currencyRates = new HashMap<>();
            map2 = gson.fromJson(AssetUtils.readAssetText(context, "app/" + currencyFile),
                    new HashMap().getClass());

            // Each currency entry is keyed by a name and holds a currency and a rate. Keys are
            // stored upper-cased so that getLocalPrice can look them up with upper-case country
            // names.
            for (Object key : map2.keySet()) {
                LinkedTreeMap m = (LinkedTreeMap) map2.get(key);
                currencyRates.put(
                        ((String) key).toUpperCase(),
                        new Currency((String) m.get("currency"),
                                        ((String) key).toUpperCase(),
                                        ListUtils.toDouble(m.get("rate")))
                );
            }

            countryNames = new ArrayList<>();
            LinkedHashMap m2 = gson.fromJson(AssetUtils.readAssetText(context,
                            "app/" + countriesFile), new LinkedHashMap().getClass());

            // Only the values of the countries file are kept, upper-cased and in file order.
            for (Object key : m2.values()) {
                countryNames.add(((String) key).toUpperCase());
            }
            AppConfig.productName = (String) map.get("ProductName");
            AppConfig.productShortName = (String) map.get("ProductShortName");
            AppConfig.productVersion = (String) map.get("ProductVersion");
            AppConfig.authorId = (String) map.get("AuthorID");
            if (map.containsKey("Revision")) {
                AppConfig.revision = (String) map.get("Revision");
            }
            AppPreferences appPreferences = AppPreferences.getInstance();
            String appVersion = appPreferences.getString("_app_version_");
            // A stored version that differs from the configured one wipes all preferences and
            // records the new version. When no version is stored yet, it is simply recorded, so
            // clearing happens only on an actual change.
            if (appVersion != null && appVersion.length() > 0 && !appVersion.equalsIgnoreCase(productVersion)) {
                appPreferences.clear();
                appPreferences.putString("_app_version_", AppConfig.productVersion);
            }
            if (appVersion == null || appVersion.length() == 0) {
                appPreferences.putString("_app_version_", AppConfig.productVersion);
            }

            AppConfig.supportEmail = (String) map.get("SupportEmailAddress");
            AppConfig.supportPhone = (String) map.get("SupportPhoneNumber");
            AppConfig.facebookPage = (String) map.get("FacebookPage");
            AppConfig.primaryColor = (String) map.get("PrimaryColor");
            AppConfig.secondaryColor = (String) map.get("SecondaryColor");
            AppConfig.menuColor = (String) map.get("MenuColor");
            AppConfig.about = (String) map.get("About");
            websitePages = (String) map.get("WebsitePages");
            websitePages = websitePages.trim();
            AppConfig.smsParserNumber = (String) map.get("SMSParserNumber");
            AppConfig.examName = (String) map.get("ExamName");
            AppConfig.bankAccount = (String) map.get("BankAccount");
            AppConfig.office = (String) map.get("Office");
            AppConfig.downloadLink = getPlayStoreUrl();
            // Boolean.valueOf gives false for a missing key or for any text other than "true" in
            // any case.
            AppConfig.allowPin = Boolean.valueOf((String) map.get("AllowPin"));
            AppConfig.allowBuy = Boolean.valueOf((String) map.get("AllowBuy"));
            AppConfig.allowSalesPointPay = Boolean.valueOf((String) map.get("AllowSalesPointPay"));
            AppConfig.allowCardPay = Boolean.valueOf((String) map.get("AllowCardPay"));
            AppConfig.allowBankPay = Boolean.valueOf((String) map.get("AllowBankPay"));

            // Each line is "title|url"
            if (websitePages.length() > 0) {
                String[] ss = websitePages.split(Pattern.quote("\r\n"));
                for (String s : ss) {
                    String[] d = s.split(Pattern.quote("|"));
                    // Lines that do not split into exactly two parts are skipped, and a repeated
                    // title keeps the later url.
                    if (d.length == 2)
                        websitePagesMap.put(d[0], d[1]);
                }
            }

            AppConfig.unitPrice = (String) map.get("UnitPrice");
            AppConfig.questionCount = (String) map.get("questioncount");

            AppConfig.objectiveQuestionCount = (String) map.get("objective_questioncount");
            AppConfig.theoryQuestionCount = (String) map.get("theory_questioncount");

            // productTag is the short name followed by the version, for example UTME5, and it is
            // also assigned to AppPreferences.prefsName.
            AppConfig.productTag = AppConfig.productShortName + AppConfig.productVersion;
            AppPreferences.prefsName = AppConfig.productTag;

            // The Correction folder sits in the internal cache directory and is created when it is
            // missing.
            File cacheFolder = context.getCacheDir();
            File file = new File(cacheFolder, "Correction");
            AppConfig.correctionDir = file.getPath();
            if (!file.exists()) {
                file.mkdirs();
            }

            AppPreferences p = AppPreferences.getInstance();
            // When the isTakov preference is set, fixed bank, phone and email values replace the
            // configured ones.
            if (p.isTakov()) {
                bankAccount = "Bank Name: GTBank\n" +
                        "Account Name: Example Company Limited - Example App\n" +
                        "Account Number: 0000000002\n" +
                        "Account Type: Current";
                supportPhone = "08000000001";
                supportEmail = "support@exampleapp.example";
            }
            // ActivationCodes reads these statics, so they and charset must be set before
            // generateActivation runs. userInput takes the short product name.
            ActivationCodes.productName = AppConfig.productName;
            ActivationCodes.userInput = AppConfig.productShortName;
            ActivationCodes.productVersion = AppConfig.productVersion;
            ActivationCodes.authorId = AppConfig.authorId;

            ActivationCodes.charset = context.getString(R.string.pchar);

            ActivationCodes.generateActivation();
            // The device key is exposed as productKey. The app counts as activated only when the
            // stored activation key equals the freshly derived code.
            AppConfig.productKey = ActivationCodes.deviceKey;

            activationKey = AppPreferences.getInstance().getActKey();

            activated = activationKey.equals(ActivationCodes.activationCode);

            initFirstRun();

            AppPreferences.getInstance().recordLaunch();
            String nt = AppPreferences.getInstance().getNtoken();
            // Requests a messaging token only when none is stored, and the request completes
            // asynchronously.
            if (nt.length() == 0) fetchFcmToken();

            examNotActivatedText = context.getString(R.string.not_activated_practice);

            dictionaryNotActivatedText = context.getString(R.string.dictionary_not_activated);
            // displayPrice is set from UnitPrice here and then replaced by getLocalPrice further
            // down.
            displayPrice = ListUtils.formatWithCommas(Integer.valueOf((String) map.get("UnitPrice")));
            // Placeholder substitution runs after productKey, the contacts and currencyRates are
            // final, because it copies their current values.
            about = replacePlaceholders(about);
            examNotActivatedText = replacePlaceholders(examNotActivatedText);
            dictionaryNotActivatedText = replacePlaceholders(dictionaryNotActivatedText);

            AppConfig.dataString = (String) map.get("data");
            // The one-element array only supplies the String[] type to Gson; the data setting is
            // expected to be a JSON array of strings.
            dataItems = new String[]{"hold"};
            dataItems = gson.fromJson(dataString, dataItems.getClass());
            licenseValid = SchoolCatalog.isDataAvailable();

            hasContentFile = AssetUtils.assetExists("app/gcont.txt");

            hasLitFile = AssetUtils.assetExists("app/lit.txt");
            hasDucFile = AssetUtils.assetExists(ducFile);
            // lectureDir becomes the report folder path. The lecture flags check for the config
            // file under that folder and under a lecture folder.
            lectureDir = PathUtils.join(reportDir);
            hasLectureFile = AssetUtils.assetExists(PathUtils.join(lectureDir, configFile));
            lectureConfigured = AssetUtils.assetExists(PathUtils.join("lecture", configFile));
            // Collects the text after each "Bank Name" label, matched case-insensitively with an
            // optional colon: a line "Bank Name: Alpha" adds "Alpha".
            String[] lines = AppConfig.bankAccount.split("\r?\n");
            for(String s: lines){
                Pattern p1 = Pattern.compile("bank\\s+name:?\\s?([\\w\\s]+)", Pattern.CASE_INSENSITIVE);
                Matcher matcher = p1.matcher(s);
                if(matcher.find()){
                    bankNames.add(matcher.group(1));
                }
            }

            displayPrice = getLocalPrice();
            registerTopics();
            configLoaded = true;
        } catch (Exception ex) {
        }
    }

    public static boolean isActivatedFlag() {
        return activated;
    }

    /**
     * Compares the short product name against four exam codes, ignoring case. It needs
     * productShortName to have been set by loadConfig.
     */
    public static boolean isMajorExam(){
        return AppConfig.isUtme() || AppConfig.isSsce() || AppConfig.isJsce() || AppConfig.isNcee();
    }

    public static boolean isUtmeOrSsce(){
        return AppConfig.isUtme() || AppConfig.isSsce();
    }

    public static boolean isNceeFlag(){
        return AppConfig.isNcee();
    }

    public static boolean isJsce(){
        return AppConfig.productShortName.equalsIgnoreCase("JSCE");
    }

    public static boolean isNcee() {
        return AppConfig.productShortName.equalsIgnoreCase("NCEE");
    }

    public static boolean isSsce() {
        return AppConfig.productShortName.equalsIgnoreCase("SSCE");
    }

    public static boolean isUtme() {
        return AppConfig.productShortName.equalsIgnoreCase("UTME");
    }

    /**
     * Upper-cases the key and keeps each character found in the pchar charset. Any other
     * character's code point minus 48 is reduced modulo the charset length to pick a replacement,
     * so a digit '3' missing from the charset maps to index 3. Characters below '0' give a
     * negative index, and charAt throws on it.
     */
    public static String encodeKey(String key) {
        key = key.toUpperCase();
        Context context = AppController.c().getApplicationContext();
        String charSet = context.getString(R.string.pchar);
        int csl = charSet.length();
        int i = 0;
        String r = "";
        int len = key.length();
        for (i = 0; i < len; i++) {
            char c = key.charAt(i);
            int ci = c;
            String cx = "" + c;
            if (charSet.contains(cx)) {
                r += c;
            } else {
                ci = ci - 48;
                ci = ci % csl;
                r += charSet.charAt(ci);
            }
        }
        return r;
    }
    /**
     * Collects the activation request parameters: short product name, derived device key, version,
     * stored activation key, package name and messaging token.
     */
    public static Map<String, String> getActivationParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("product_name", productShortName);
        params.put("product_key", AppConfig.productKey);
        params.put("product_version", AppConfig.productVersion);
        params.put("activation_key", AppConfig.activationKey);
        Context context = AppController.c();
        params.put("app_id", context.getPackageName());
        params.put("notify_token", AppPreferences.getInstance().getNtoken());
        return params;
    }
    /**
     * Returns an HTML fragment with two green labelled boxes: Score with percent, and Time Spent
     * with scoreTxt.
     */
    public static String buildScoreSummary(String percent, String scoreTxt, String av){
        String fmt = "<span style='margin:0;padding:3px 3px 3px 3px;background:#8BC34A;'> <b>%1$s:</b> %2$s </span>";
        String c1 = String.format(fmt, "Score", percent);
        String c3 = String.format(fmt, "Time Spent", scoreTxt);
        String fmt1 = "<div style='color:#000000;font-size:12px;font-weight:normal;font-family:verdana;padding:0;margin:0;'>%1$s <span>&nbsp</span> %2$s</div>";
        String r = String.format(fmt1, c1, c3);
        return r;
    }
    /**
     * Replaces each bracketed placeholder with the value at the same position in cs, matching the
     * placeholder literally but ignoring case. [UnitPrice] takes the local price and [Device]
     * takes the platform. Values pass through Matcher.replaceAll, where $ and backslash have
     * special meaning.
     */
    public static String replacePlaceholders(String m){
        String[] placeholders = new String[]{"[TermsAndConditions]", "[SupportEmailAddress]", "[SupportPhoneNumber]",
                "[SMSParserNumber]",
                "[ProductKey]", "[ProductName]", "[ProductShortName]", "[ProductVersion]", "[UnitPrice]", "[ExamName]",
                "[Device]", "[States]", "[BankAccount]", "[Office]", "[DownloadLink]"
        };
        String[] cs = new String[]{AppConstants.termsAndConditions, supportEmail, supportPhone, smsParserNumber,
                productKey, productName, productShortName, productVersion, getLocalPrice(), examName, platform, PathUtils.states,
        bankAccount, office, downloadLink};
        for (int i = 0; i < placeholders.length; i++) {
            Pattern pattern = Pattern.compile(Pattern.quote(placeholders[i]), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(m);
            m = matcher.replaceAll(cs[i]);
        }
        return m;
    }

    // Subscribes to the author, version and package topics once each, remembering the outcome
    public static void registerTopics() {
        AppPreferences p = AppPreferences.getInstance();
        if (!p.isSubscribedAuthor()) {
            FirebaseMessaging.getInstance().subscribeToTopic(authorId).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Stores whether the subscription succeeded, so a failed subscription is tried
                    // again on the next call.
                    AppPreferences.getInstance().setSubscribeAuthor(task.isSuccessful());
                }
            });
        }
        if (!p.isSubscribedVersion()) {
            FirebaseMessaging.getInstance().subscribeToTopic(productVersion).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    AppPreferences.getInstance().setSubscribeVersion(task.isSuccessful());
                }
            });
        }
        if (!p.isSubscribedApp()) {
            FirebaseMessaging.getInstance().subscribeToTopic(AppController.c().getPackageName()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    AppPreferences.getInstance().setSubscribeApp(task.isSuccessful());
                }
            });
        }
    }

    /**
     * Runs asynchronously. A failed request stores nothing, so the next loadConfig finds no token
     * and asks again.
     */
    public static void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                String token = task.getResult();
                AppPreferences.getInstance().setNtoken(token);
            }
        });
    }

    /**
     * Inserts the log entry, then shows a bookmark-added dialog. The context must be able to host
     * a dialog, such as an activity.
     */
    public static void insertLog(Context context, ActivityLog b) {
        ActivityLog.insert(b, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.bookmark_name);
        builder.setPositiveButton(R.string.got_it, null);
        builder.setMessage(context.getString(R.string.bookmark_just_added));
        builder.show();
    }

    public static String getPlayStoreUrl() {
        Context context = AppController.c();
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * Converts unitPrice with the rate for the user's country. It defaults to NIGERIA when no
     * country is set and falls back to the UNITED STATES rate when the country has no entry. The
     * country must match the upper-case keys loaded from the currency file.
     */
    public static String getLocalPrice() {
        double i = Double.valueOf(unitPrice);
        String country = UserProfile.getInstance().country;
        if (country == null || country.length() == 0){
            country = "NIGERIA";
        }
        Currency c = currencyRates.containsKey(country) ?
                currencyRates.get(country) : currencyRates.get("UNITED STATES");
        return c.format(i);
    }

    /**
     * Keeps the price in NGN for the default country. Otherwise it converts the price with the
     * UNITED STATES rate and labels it USD.
     */
    public static Pair<String, Double> getCurrencyPrice() {
        double i = Double.valueOf(unitPrice);
        String currencyCode = "NGN";
        if (!UserProfile.getInstance().isDefaultCountry()) {
            Currency c = currencyRates.get("UNITED STATES");
            i = c.convert(i);
            currencyCode = "USD";
        }
        return new Pair<>(currencyCode, i);
    }

    /**
     * An install time of 0 marks the first launch: the install is recorded and the first-install
     * sync runs, and later launches skip both.
     */
    public static void initFirstRun() {
        AppPreferences p = AppPreferences.getInstance();
        if (p.getInstallTime() == 0) {
            p.recordInstall();
            SyncManager.onFirstInstall();
        }
    }

    /**
     * These asset presence flags are recomputed by loadConfig.
     */
    public static boolean hasContentFile = true;
    public static boolean licenseValid = true;
    public static boolean hasLitFile = true;
    public static boolean hasDucFile = true;
    public static boolean hasLectureFile = true;
    public static boolean lectureConfigured = false;
    public static String appName = "Example App";
    public static String shareImageName = "graph_share.png";
    public static String lectureDir = "";
    public static String reportDir = "rep";
    public static String countriesFile = "countries.txt";
    public static String currencyFile = "currency.txt";

    public static final String mapConfigFile = PathUtils.join("map", "map.conf");
    /**
     * Filled by loadConfig with upper-case keys; getLocalPrice and getCurrencyPrice read it.
     */
    public static Map<String, Currency> currencyRates = new HashMap<>();
    public static ArrayList<String> countryNames = new ArrayList<>();
    public static String correctionDir = "";
    public static String assistantName = "Jaden";
    public static String aiChatFile = "webres/ai_chat_html.txt";
    public static String defaultRevision = "1";
}
