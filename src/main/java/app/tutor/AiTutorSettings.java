/*
 * Holds the AI tutor settings and the current chat, filling them from app preferences and the
 * shared user profile whenever an instance is built. save writes the email back through the
 * profile and the other settings into preferences. The chat title, text and token count are
 * neither loaded nor saved here; only clearChat resets them.
 */
package app.tutor;

import com.qualera.db.UserProfile;

import app.util2.AppPreferences;

public class AiTutorSettings {

    public String chatTitle = "";
    public String chatText = "";
    public int chatTokens = 0;
    public String userEmail = "";
    public String apiKey = "";
    public int freeTokens = 0;
    public int paidTokens = 0;
    public String model = "";
    /**
     * The constructor calls load, so this 8 is replaced by the stored value, or by load's default
     * of 6 when nothing is stored.
     */
    public int maxContext = 8;

    public static String[] contextOptions(){
	return new String[]{"2", "4", "6", "8", "10", "12"};
    }

    public static String[] modelOptions(){
	return new String[]{"GPT-3.5", "GPT-4"};
    }

    public void clearChat() {
	chatText = "";
	chatTokens = 0;
	chatTitle = "";
    }

    public String getModelDescription(){
	String s1 = "Affordable and accurate";
	String s2 = "Extremely accurate but 30x more expensive";
	// Only the exact string "GPT-3.5" gets the first description; any other value, including an
	// empty one, gets the second.
	return model.equals("GPT-3.5") ? s1 : s2;
    }

    public boolean hasApiKey(){
	return !apiKey.isEmpty();
    }

    public AiTutorSettings() {
	load();
    }

    public void load() {
	AppPreferences pref = AppPreferences.getInstance();
	userEmail = UserProfile.getInstance().email;
	apiKey = pref.getString("lecture_set_auth");
	model = pref.getStringWithDefault("lecture_set_model", "GPT-3.5");
	freeTokens = pref.getInt("lecture_set_free_tok");
	paidTokens = pref.getInt("lecture_set_paid_tok");
	maxContext = pref.getIntWithDefault("lecture_set_max_context", 6);
    }

    public void save() {
	AppPreferences pref = AppPreferences.getInstance();
	// The email goes into the shared profile singleton before it is persisted, so other readers of
	// that instance see the new value at once.
	UserProfile.getInstance().email = userEmail;
	UserProfile.saveProfile(UserProfile.getInstance(), null);
	pref.putString("lecture_set_auth", apiKey);
	pref.putString("lecture_set_model", model);
	pref.addInt("lecture_set_free_tok", freeTokens, false);
	pref.addInt("lecture_set_paid_tok", paidTokens, false);
	pref.addInt("lecture_set_max_context", maxContext, false);
    }

}
