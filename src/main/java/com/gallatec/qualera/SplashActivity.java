/*
 * Shows the product name and plays a splash animation while initApp runs on a background worker,
 * then routes to the next screen. When the animation sequence ends, openNextScreen starts
 * StartActivity after requesting a sync if the user profile is complete, or RegisterActivity
 * otherwise. It then finishes the splash so that back does not return to it.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import api.ApiClient;
import app.quiz.DataManager;
import app.ui.SplashAnimator;
import app.util2.AppConfig;
import app.util2.AsyncRunner;

import com.zenvotro.svggraphics.SVGView;
import com.qualera.db.UserProfile;

public class SplashActivity extends BaseActivity {

	SVGView animView;
	boolean loadingComplete=false;
	SplashAnimator animator=null;

	private void playAnimation(){
		animator.loadSplash();
		animator.playSequence(new Runnable() {
			@Override
			public void run() {
				openNextScreen();
			}
		});
	}

	private void initApp() {
		UserProfile.getInstance();
		// Settings are fetched only when the config's hasDucFile flag is set.
		if(AppConfig.hasDucFile) {
			DataManager.getSettings();
		}
	}

	private void openNextScreen(){
		Intent intent;
		if(UserProfile.getInstance().isComplete()) {
			new ApiClient().sync(null);
			intent = new Intent(getApplicationContext(), StartActivity.class);
		} else {
			intent = new Intent(getApplicationContext(), RegisterActivity.class);
		}
		startActivity(intent);
		finish();
	}

	private void setProductName(){
		TextView productName = findViewById(R.id.product_name);
		productName.setText(AppConfig.productName);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// The product name and the flags initApp reads come from the config.
		AppConfig.loadConfig();
		setProductName();

		AsyncRunner runner = new AsyncRunner(new AsyncRunner.TaskCallback() {
			@Override
			public void onBefore() {

			}

			@Override
			public void onComplete() {
				// This only records that initApp has finished; the move to the next screen is
				// triggered by the end of the animation.
				loadingComplete = true;
			}

			@Override
			public void onBackground() {
				initApp();
			}
		});
		runner.execute();
		animView = findViewById(R.id.anim_view);
		animator = new SplashAnimator(animView, this);
		// Posting defers the animation until after onCreate returns and the view is attached.
		animView.post(new Runnable() {
			@Override
			public void run() {
				playAnimation();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// animator is created partway through onCreate, hence the null check.
		if(animator != null) animator.stopAnimation();
		super.onDestroy();
	}

	@Override
	public String getScreenName() {
		return "splash";
	}
}
