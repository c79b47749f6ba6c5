/*
 * Holds one row of a ranking table, filled either from a Gson-parsed map or from one subject's
 * entry in a stored QuizResult, and turns it into display values. The getters compare the row's
 * username with the UserProfile singleton to choose the "You" label and the profile photo.
 * toDetailMap gathers the formatted fields into an ordered label-to-value map. getScoreText and
 * toDetailMap read score, percent and aggregate, so those fields must be set before either is
 * called.
 */
package app.quiz;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;
import com.gallatec.qualera.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.util2.BitmapUtils;
import app.util2.ListUtils;
import com.qualera.db.QuizResult;
import com.qualera.db.UserProfile;

public class RankEntry {

		public int rank;
		public String username = "";
		public String displayName;
		public String subjectCombo = "";
		public String platform;
		public String state = "";
		public String country;
		public Double score = 0.0;
		public Double percent = 0.0;
		public String timeText;
		public Integer timeSpent = 0;
		public String school = "";
		public Double aggregate = 0.0;
		
		public RankEntry(){}
		
		/**
		 * Each key read with get here must be present: a missing key gives null and toString
		 * throws a NullPointerException. Only aggregate and percent are optional and keep 0.0 when
		 * absent. The time value is parsed as a Double and truncated, so "125.9" gives 125.
		 */
		public RankEntry(int rank, LinkedTreeMap<String, Object> map){
			this.rank = rank;
			this.username = map.get("username").toString();
			this.displayName = map.get("name").toString();
			this.state = map.get("state").toString();
			this.country = map.get("country").toString();
			this.score = Double.valueOf(map.get("score").toString());
			this.timeSpent = Double.valueOf(map.get("time").toString()).intValue();
			this.timeText = ListUtils.formatTime(this.timeSpent);
			this.platform = map.get("platform").toString();
			this.school = map.get("school").toString();
			if(map.containsKey("aggregate"))
				this.aggregate = Double.valueOf(map.get("aggregate").toString());
			if(map.containsKey("percent"))
				this.percent = Double.valueOf(map.get("percent").toString());
		}
		
		public RankEntry(int rank, QuizResult result, String subjectCode){
			// If the result has no entry for subjectCode, the constructor returns at once and
			// every field keeps its default: rank 0, username "", and a null displayName, platform
			// and country.
			if(result.getParsedResults().containsKey(subjectCode) == false) return;
			this.rank = rank;
			this.username = result.username;
			this.displayName = result.name;
			this.state = result.state;
			this.country = result.country;
			// Score, time, aggregate and percent come from the subject's own entry, while the
			// identity fields come from the result itself.
			Map<String, Object> subjectResult = result.getParsedResults().get(subjectCode);
			this.score = Double.valueOf(subjectResult.get("score").toString());
			this.timeSpent = Double.valueOf(subjectResult.get("time").toString()).intValue();;
			this.timeText = ListUtils.formatTime(timeSpent);
			this.platform = result.platform;
			this.school = result.school;
			if(subjectResult.containsKey("aggregate"))
				this.aggregate = Double.valueOf(subjectResult.get("aggregate").toString());
			if(subjectResult.containsKey("percent"))
				this.percent = Double.valueOf(subjectResult.get("percent").toString());
		}
		
		
		public String getDisplayName(){
			// Shows "You" for the current profile's row and the username for every other row.
			return this.isCurrentUser() ? "You" : username;
		}

		public String getScoreText(boolean useAggregate){
			if(useAggregate){
				// With percent 0 only the rounded value is shown. Otherwise the total is the value
				// divided by percent, rounded to 0 places, so score 45 with percent 0.75 gives
				// "45/60".
				if(percent == 0) return ListUtils.round(aggregate, 0).intValue() + "";
				Double total = ListUtils.round(aggregate/percent, 0);
				return ListUtils.round(aggregate, 0).intValue() + "/" + total.intValue(); 
			}else{
				if(percent == 0) return ListUtils.round(score, 0).intValue() + "";
				Double total = ListUtils.round(score/percent, 0);
				return ListUtils.round(score, 0).intValue() + "/" + total.intValue(); 			
			}
		}

		public Bitmap getAvatar() {
	        Context context = AppController.getAppContext();
			// Only the current user's row can show a real photo, and only when the profile has
			// one; every other row gets ic_user tinted with colorPrimary.
			return (this.isCurrentUser() && UserProfile.getInstance().hasPhoto()) ? 
					UserProfile.getInstance().getPhotoBitmap(context) :
						BitmapUtils.tintResourceBitmap(context, R.drawable.ic_user,
								   context.getResources().getColor(R.color.colorPrimary));
		}
		
		public boolean isCurrentUser(){
			// The comparison ignores case, so "Ada" and "ada" count as the same user.
			return username.equalsIgnoreCase(UserProfile.getInstance().username);
		}

		public int getDeviceIcon() {
			// "ANDROID" must match exactly while "IPHONE" ignores case; any other value maps to
			// the desktop icon.
			return (platform.equals("ANDROID") || platform.equalsIgnoreCase("IPHONE")) ? R.drawable.ic_phone : R.drawable.ic_desktop;
		}
		
		public String getDisplayCountry(){
			// For Nigeria, in any letter case, the state is shown in place of the country.
			return country.equalsIgnoreCase("Nigeria") ? this.state : country;
		}


		public Map<String, String> toDetailMap(boolean useAggregate) {
			// LinkedHashMap keeps insertion order, so rows appear in the order they are put here;
			// State, Subject Combo and School are left out when null or empty.
			Map<String, String> result = new LinkedHashMap<String, String>();
			result.put("Username", this.username);
			result.put("Rank", "" + this.rank);
			result.put("Score", this.getScoreText(useAggregate));
			result.put("Time Spent", this.timeText);
			result.put("Name", this.displayName);
			result.put("Country", this.country);
			if(this.state != null && this.state.length() > 0)
				result.put("State", this.state);
			if(this.subjectCombo != null && this.subjectCombo.length() > 0)
				result.put("Subject Combo", this.subjectCombo);
			if(this.school != null && this.school.length() > 0)
				result.put("School", this.school);
			return result;
		}
	
}
