/*
 * Runs a map quiz, or a study view, over the regions of one catalog entry. onCreateView reads the
 * entry index and mode from the activity intent and inflates the matching panel. A background task
 * then loads the catalog and the region group, and in game mode also a GameState. setupGame runs
 * when that task completes and wires map taps, the spinner or the timer, and the Next button. In
 * game mode each tap toggles a guess on the current Question until it is complete or the timer
 * reaches zero; showResult then colours the answers and updateButtons scores the round.
 */
package app.mapgame;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import svg.Alignment;
import svg.ColorUtils;
import svg.SvgDocument;
import svg.SvgNode;
import svg.SvgText;

import com.zenvotro.nicev.RoundIndicator;
import com.zenvotro.nicev.SVGButtonView;
import com.zenvotro.svggraphics.SVGView;
import com.google.android.material.snackbar.Snackbar;
import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util2.AppConfig;
import app.util2.AppConstants;
import app.util2.AssetUtils;
import app.util2.AsyncRunner;
import app.util2.BitmapUtils;
import app.util2.ImageSharer;
import app.util2.ListUtils;
import app.util2.PathUtils;
import app.util2.RepeatingTask;

public class MapGameFragment extends Fragment
{
	SVGView mapView;
	RoundIndicator timerView;
	TextView questionBox;
	LinearLayout questionContainer;

	TextView solutionBox;
	SVGView questionNoBox;
    SVGButtonView nextButton;

    ImageButton hideShowButton;
    ImageView flagView;

    Spinner searchSpinner;
    ImageButton shareButton;

    ProgressBar progressBar;

	/**
	 * Created only in game mode by setupGame, so it is null in study mode and before setup; it
	 * fires every 1000 ms once showQuestion starts it.
	 */
	RepeatingTask countdownTimer;
	Handler handler;
	
	/**
	 * Assigned on the background thread in onBackground and read only from setupGame onward, after
	 * the task completes.
	 */
	ItemGroup regionSet;
	MapCatalog mapCatalog;

	/**
	 * Stays null in study mode; the null checks in onDestroy and setupGame rely on that.
	 */
	GameState gameState = null;

	/**
	 * Position in the catalog from the "location_index" extra; used for both loadEntry and
	 * getMapUrl, so the two must describe the same entry.
	 */
	int locationIndex = 0;

	/**
	 * Any value containing "study", in any case, selects study mode; every other value selects
	 * game mode.
	 */
	String mode = "";
	/**
	 * Upper-cased copy of the spinner entries in the same order, so a tapped class name can be
	 * turned into a spinner position regardless of case.
	 */
	List<String> upperCaseNames;

	private boolean initialized = false;
	
	/**
	 * Hex colours applied through the SVG "fill" attribute; correct answers are drawn after wrong
	 * ones, so they win where both apply.
	 */
	static String mapBackgroundColor = "#f5f5f5";
	static String defaultRegionColor = "#455A64";
	static String unselectedColor = "#9E9E9E";
	static String hintColor = "#F57C00";
	static String correctColor = "#4CAF50";
	static String wrongColor = "#FF5722";
	static String nextButtonColor = "#388E3C";
	static String restartButtonColor = "#9C27B0"; 

	/**
	 * Durations in milliseconds for zoomToShapes; the zoom values are the fraction passed as its
	 * zoomPercent, closer for a single location than for the whole group.
	 */
	static int animDurationLong = 800, animDurationMedium = 500, animDurationShort = 300;
	static float zoomLocation = 0.5F, zoomCorrect = 0.7F, zoomFull = 0.98F;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		final View root = inflater.inflate(R.layout.fragment_game_map_main, container, false);
		// Requires the intent to carry extras, and a non-null "Mode", because toLowerCase is
		// called on it below.
		locationIndex = getActivity().getIntent().getExtras().getInt("location_index");
		mode = getActivity().getIntent().getExtras().getString("Mode");
		handler = new Handler(Looper.getMainLooper());

		hideShowButton = root.findViewById(R.id.hide_show_btn);
		hideShowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleQuestionPanel();
			}
		});

		mapView = root.findViewById(R.id.svg_view);
		mapView.setZoomEnabled(true);
		mapView.setScrollEnabled(true);
		mapView.setDoubleTapZoom(true);

		mapView.setDefaultTouchHandling(false);

		timerView = root.findViewById(R.id.timer_view);
		timerView.setFillColor(getResources().getColor(R.color.whiteSmoke));
		timerView.setCompletionLevel(0.3F);
		timerView.setIndicatorThickness(0.25F);
		timerView.setIndicatorColor(Color.parseColor("#FFC107"));
		timerView.setTextColor( getResources().getColor(R.color.almostBlackColor));
		questionContainer = root.findViewById(R.id.question_container);

		shareButton = root.findViewById(R.id.share);
		shareButton.setVisibility(View.GONE);


		// This mode check must agree with the ones in onBackground and setupGame: questionNoBox,
		// nextButton and solutionBox exist only in game mode, and searchSpinner only in study
		// mode.
		if(!mode.toLowerCase().contains("study")) {
			View gameFrame = inflater.inflate(R.layout.game_map_game_mode, questionContainer, true);
			questionNoBox = gameFrame.findViewById(R.id.question_no_box);
			questionNoBox.loadSvg(AssetUtils.readAssetText(requireContext(), "app/svg/question_no_box.svg"));
			nextButton = gameFrame.findViewById(R.id.next_button);
			nextButton.loadSvg(AssetUtils.readAssetText(requireContext(), "app/svg/button_round_corner.svg"));
			questionBox = gameFrame.findViewById(R.id.question_box);
			solutionBox = gameFrame.findViewById(R.id.solution_box);

			flagView = gameFrame.findViewById(R.id.flag_view);
		} else {
			timerView.setVisibility(View.GONE);
			View gameFrame = inflater.inflate(R.layout.game_map_study_mode, questionContainer, true);

			searchSpinner = gameFrame.findViewById(R.id.search_box);

			questionBox = gameFrame.findViewById(R.id.question_box);
			flagView = gameFrame.findViewById(R.id.flag_view);
			questionBox.setText("Click on any region on the map to learn about the location. You can also select a location from the above dropdown.");
		}

		progressBar = root.findViewById(R.id.progress_bar);
		// The timer and the panel stay hidden and the progress bar stays visible until setupGame
		// finishes.
		initialized = false;
		timerView.setVisibility(View.GONE);
		questionContainer.setVisibility(View.GONE);

		AsyncRunner.TaskCallback task = new AsyncRunner.TaskCallback() {
			@Override public void onBefore() { }
			@Override public void onComplete() {
				// The background work can finish after the fragment is detached or its view is
				// destroyed; setupGame touches views and requireContext, so it is skipped then.
				if (!MapGameFragment.this.isAdded() || MapGameFragment.this.getView() == null) {
					return;
				}
				MapGameFragment.this.setupGame();
			}

			@Override
			public void onBackground() {
				mapCatalog = new MapCatalog(AppConfig.mapConfigFile, "flags", "map");

				regionSet = mapCatalog.loadEntry(locationIndex);
				// Combines "map" and "flags", the folder and category given to the catalog above,
				// as the base path for question images.
				String mapFolder = PathUtils.combine(mapCatalog.folder, mapCatalog.category);


				if (!mode.toLowerCase().contains("study")) {
					gameState = new GameState(regionSet, mode, mapFolder);
				}
			}
		};

		new AsyncRunner(task).execute();

		return root;
	}

	@Override
	public void onDestroy() {
		// The timer is null in study mode, or when the fragment is destroyed before setupGame ran.
		if(countdownTimer != null) {
			countdownTimer.stop();
		}

		if (gameState != null) {
			gameState.release();
		}

		super.onDestroy();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
	}

	private void setupGame() {

		// Held so the anonymous listeners below can call this fragment's private methods.
		MapGameFragment frag = this;

		if(mode.toLowerCase().contains("study")) {
			// Spinner contents: item names sorted, then a blank first entry that onStudySelected
			// ignores, then the group attribute keys, whose selection lists every item in that
			// group.
			List<String> names = regionSet.getItemNames();

			Collections.sort(names);
			names.add(0, "");
			names.addAll(regionSet.groupAttributes.keySet());


			upperCaseNames = new ArrayList<>();
			for(String name : names) {
				upperCaseNames.add(name.toUpperCase());
			}

			ArrayAdapter<String> adapter = PathUtils.createSpinnerAdapter(requireContext(), names);
			searchSpinner.setAdapter(adapter);

			searchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					onStudySelected(parent.getItemAtPosition(position).toString());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
			});



			mapView.setPointerListener(new SVGView.PointerListener() {
				@Override
				public void onTap(View view, float x, float y) {
					onStudyMapTap(x, y);
				}

				@Override
				public void onDoubleTap(View view, float x, float y) {
					frag.resetHighlight();
				}
			});

			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					frag.shareMap();
				}
			});
			shareButton.setVisibility(View.VISIBLE);

		} else {
			// The flag image is shown only for questions in file mode.
			if (!gameState.getQuestion().isFileMode()) {
				flagView.setVisibility(View.GONE);
			}

			mapView.setPointerListener(new SVGView.PointerListener() {
				@Override
				public void onTap(View view, float x, float y) {
					onMapTap(x, y);
				}

				@Override
				public void onDoubleTap(View view, float x, float y) {
					frag.resetHighlight();
				}
			});


			countdownTimer = new RepeatingTask(new Runnable() {
				@Override
				public void run() {
					frag.onTimerTick();
				}
			}, 1000);

			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					frag.onNextClicked();
				}
			});
			timerView.setVisibility(View.VISIBLE);
		}

		questionContainer.setVisibility(View.VISIBLE);
		// The map must be loaded before restoreSelection, because showQuestion recolours the
		// loaded SVG document.
		loadMap();
		progressBar.setVisibility(View.GONE);

		if(gameState != null) {
			restoreSelection();
		}

		// Zooms to the group only while the map view is actually on screen.
		if(mapView.isShown()) {
			highlightRegions(regionSet.getItemNames(), animDurationShort, zoomFull);
		}

		// Locked maps ask for activation before they can be used.
		if(!AppConfig.isActivatedFlag() && !regionSet.isShortIcaGroup()) {
			// The dialog cannot be dismissed; both buttons finish the activity, one after opening
			// the activation screen.
			AlertDialog.Builder adl = new AlertDialog.Builder(requireContext());
			adl.setMessage(R.string.act_for_map);
			adl.setCancelable(false);
			adl.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			});
			adl.setPositiveButton(R.string.activate_name, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent actIntent = new Intent(requireContext(), ProActActivity.class);
					startActivity(actIntent);
					getActivity().finish();
				}
			});
			adl.show();
		}
	}

	private boolean isPanelVisible() {
		return questionContainer.getVisibility() == View.VISIBLE;
	}

	/**
	 * Advances the index, loads the new question, then redraws the panel, the map and the timer.
	 */
	private void advanceQuestion() {
		gameState.nextQuestion();
		gameState.loadQuestion(requireContext());

		showQuestion();
	}

	private void onNextClicked() {
		// The label set by updateButtons picks the action: "Next" advances, and "Restart" resets
		// the questions through restoreSelection.
		if (nextButton.getText().toString().equalsIgnoreCase("next")) {
			advanceQuestion();
		} else {
			restoreSelection();
		}

		nextButton.setVisibility(View.GONE);
		highlightRegions(regionSet.getItemNames(), animDurationShort, zoomFull);
	}

	/**
	 * Renders only the group's shapes at 1600 by 2000 on the map background colour; the header is
	 * the selected spinner entry, or empty when the blank first entry at id 0 is selected.
	 */
	private void shareMap() {
		Bitmap bitmap = SvgDocument.renderToBitmap(mapView.getDocument().getRootElement()
				.findByClasses(regionSet.getItemNames()), 1600, 2000, Alignment.MiddleCenter, null, ColorUtils.parseColor(mapBackgroundColor));

		String header = (searchSpinner.getSelectedItemId() > 0)? searchSpinner.getSelectedItem().toString(): "";
		String message = header + "\n_________\n" + AppConfig.replacePlaceholders(AppConstants.shareFooter);
		ImageSharer.shareBitmapFile(requireContext(), bitmap, message);
	}

	/**
	 * The value is either an item name or a group key from the spinner; items are looked up first,
	 * and a miss falls back to the group's items.
	 */
	private void onStudySelected(String value) {
		if (value.trim().length() == 0) {
			return;
		}

		QuizItem location = regionSet.findItem(value);

		if(location != null) {
			showLocation(location, true);
		} else {
			List<QuizItem> subItems = regionSet.getItemsForGroup(value);
			showLocations(subItems, value, true);
		}
	}

	private void onTimerTick() {
		GameState state = this.gameState;

		// Checked before tick so that a tick arriving at zero stops the repeating task; the check
		// after tick shows the result the moment zero is reached.
		if (state.getSecondsLeft() == 0) {
			countdownTimer.stop();
		}

		state.tick();

		if (state.getSecondsLeft() == 0) {
			showResult();
		}

		// The float cast avoids integer division: 15 seconds left of 30 gives 0.5 rather than 0.
		timerView.setCompletionLevel((float) state.getSecondsLeft() / state.getMaxSeconds());
		timerView.setText(state.getSecondsLeft() + "");
	}

	/**
	 * Base colouring: every node, deep, goes grey, then only this group's regions get the default
	 * dark colour.
	 */
	private void resetFill() {
		SvgDocument document = mapView.getDocument();
		document.getRootElement().setAttributeDeep("fill", unselectedColor, true);
		fillRegions(regionSet.getItemNames(), defaultRegionColor);
	}

	private void highlightRegions(List<String> names, int duration, float zoomPercent) {
		SvgDocument document = mapView.getDocument();
		SvgNode node = document.getRootElement();
		List<SvgNode> nodes = node.findByClasses(names);

		mapView.zoomToShapes(nodes, duration, zoomPercent);
	}

	/**
	 * Ignores taps after the question is answered, taps that miss a shape, and shapes without a
	 * class; tapping an already guessed region removes that guess.
	 */
	private void onMapTap(float x, float y) {
		if (gameState.isAnswered()) {
			return;
		}

		SvgNode node = mapView.hitTest(x, y, true, true);

		if (node == null)
			return;

		String clas = node.style.className;

		if (clas == null)
			return;


		Question question = gameState.getQuestion();

		if (question.isGuessed(clas)) {
			question.removeGuess(clas);
		} else {
			question.addGuess(clas);
		}

		// The remaining count is shown only for questions with several answers; with 3 expected
		// and 1 selected it shows "Remaining 2".
		if(question.expected.size() > 1 && !question.isComplete()) {
			int remaining = (question.expected.size() - question.selected.size());
			Snackbar.make(mapView, String.format("Remaining %s", remaining ), Snackbar.LENGTH_SHORT).show();
		}

		// A complete guess set ends the question; otherwise the map is redrawn with the current
		// guesses in the hint colour.
		if(question.isComplete()) {
			showResult();
		} else {
			resetFill();
			fillRegions(question.selected, hintColor);
		}
	}

	/**
	 * Tapping a group region selects its spinner entry, and the spinner listener then calls
	 * onStudySelected to show it; regions outside the group only get a notice.
	 */
	private void onStudyMapTap(float x, float y) {
		SvgNode node = mapView.hitTest(x, y, true, true);

		if (node == null)
			return;

		String clas = node.style.className;

		if(regionSet.findItem(clas) != null) {
			Snackbar.make(mapView, clas, Snackbar.LENGTH_LONG).show();

			if(!isPanelVisible()) {
				toggleQuestionPanel();
			}

			searchSpinner.setSelection(upperCaseNames.indexOf(clas.toUpperCase()));
		} else {
			Snackbar.make(mapView, clas + String.format(" (Not in %s)", regionSet.groupName.toUpperCase()), Snackbar.LENGTH_LONG).show();
		}
	}

	private void resetHighlight() {
		highlightRegions(regionSet.getItemNames(), 0, zoomFull);
	}

	private void fillRegions(List<String> names, String color) {
		SvgDocument document = mapView.getDocument();
		SvgNode node = document.getRootElement();
		List<SvgNode> nodes = node.findByClasses(names);

		for(SvgNode childNode : nodes) {
			childNode.setAttribute("fill", color);
		}

		mapView.refresh();
	}

	/**
	 * Scoring: a correct answer on the last question wins and finishes the game, a correct answer
	 * earlier only scores, and any wrong answer finishes it as lost; setting answered makes
	 * onMapTap ignore further taps.
	 */
	private void updateButtons() {

		Question question = gameState.getQuestion();

		gameState.setAnswered(true);

		if(question.isCorrect()) {
			if(gameState.isLastQuestion()) {
				gameState.onGameWon(requireContext());
				gameState.finishGame(true);
			} else {
				gameState.onCorrectAnswer(requireContext());
			}
		} else {
			gameState.onWrongAnswer(requireContext());
			gameState.finishGame(false);
		}


		// "Restart" after a wrong answer or the last question, "Next" otherwise; onNextClicked
		// reads this label back.
		if(!question.isCorrect() || gameState.isLastQuestion()) {
			nextButton.setText("Restart");
			nextButton.setGradient(restartButtonColor);
		} else {
			nextButton.setText("Next");
			nextButton.setGradient(nextButtonColor);
		}

		nextButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Hiding slides the panel left by its own width while fading it, and only at the end marks it
	 * GONE and docks the button at the parent start with the menu icon; showing makes it visible
	 * first, then docks a close button at the panel's top right.
	 */
	private void toggleQuestionPanel() {
		if(isPanelVisible()) {

			questionContainer.animate().translationX(-questionContainer.getWidth()).alpha(0F).setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					hideShowButton.setVisibility(View.GONE);

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hideShowButton.getLayoutParams();

					params.addRule(RelativeLayout.ALIGN_PARENT_START);

					params.removeRule(RelativeLayout.ALIGN_TOP);
					params.removeRule(RelativeLayout.ALIGN_RIGHT);

					hideShowButton.setLayoutParams(params);
					hideShowButton.setImageResource(R.drawable.ic_menu_three_lines);
					hideShowButton.setVisibility(View.VISIBLE);

					questionContainer.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) { }
			});

		} else {
			questionContainer.animate().translationX(0).alpha(1F).setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					questionContainer.setVisibility(View.VISIBLE);
					hideShowButton.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hideShowButton.getLayoutParams();

					params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.question_container);
					params.addRule(RelativeLayout.ALIGN_TOP, R.id.question_container);

					params.removeRule(RelativeLayout.ALIGN_PARENT_START);

					hideShowButton.setLayoutParams(params);
					hideShowButton.setImageResource(R.drawable.ic_close);
					hideShowButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) { }
			});
		}
	}

	/**
	 * Prepares a new question: hides Next, clears the solution, recolours the map, refills the
	 * timer and starts it, and writes "n / count" into the SVG element with id "text".
	 */
	private void showQuestion() {
		nextButton.setVisibility(View.GONE);

		Question question = gameState.getQuestion();


		String questionText = question.questionText;
		Spanned spanned = Html.fromHtml(questionText);
		questionBox.setText(spanned);
		solutionBox.setText("");

		if(question.isFileMode()) {
			Bitmap bitmap = BitmapUtils.loadAssetBitmap(requireContext(), question.imageName);
			flagView.setImageBitmap(bitmap);
		}

		resetFill();

		timerView.setText(gameState.getMaxSeconds() + "");
		timerView.setCompletionLevel(1);
		countdownTimer.start();

		SvgText qc = (SvgText) questionNoBox.getDocument().elementRegistry.getElementById("text");
		qc.text = String.format("%s / %s",gameState.getQuestionNumber(), gameState.getQuestionCount());
		qc.alignToViewport(Alignment.MiddleCenter);
		questionNoBox.refresh();
	}

	/**
	 * Loads the SVG chosen by getMapUrl for the current entry and applies the base colouring.
	 */
	private void loadMap() {
		MapCatalog helper = mapCatalog;
		int index = locationIndex;
		String assetUrl = helper.getMapUrl(index);

		String svgText = AssetUtils.readAssetText(requireContext(), assetUrl);
		mapView.loadSvg(svgText);
		mapView.getDocument().getRootElement().updateStyles();
		resetFill();
	}

	/**
	 * Runs only when the app is activated or the group passes isShortIcaGroup; otherwise no
	 * question is loaded and setupGame shows the activation dialog.
	 */
	private void restoreSelection() {
		if(AppConfig.isActivatedFlag() || regionSet.isShortIcaGroup()) {
			gameState.resetQuestions();
			gameState.loadQuestion(requireContext());
			showQuestion();
		}
	}

	/**
	 * An empty list clears the panel; otherwise the names form an HTML list such as
	 * "<ul><li>A</li><li>B</li></ul>" and are shown in the hint colour.
	 */
	private void showLocations(List<QuizItem> items, String header, boolean animate) {
		if(items.size() == 0) {
			questionBox.setText("");
			flagView.setVisibility(View.GONE);
			return;
		}

		resetFill();

		final List<String> names = new ArrayList<>();
		for (QuizItem loc : items) {
			names.add(loc.name);
		}

		fillRegions(names, hintColor);
		String text = regionSet.itemPluralName.toUpperCase() + " " + header + "<br>";
		text += "<ul><li>" + ListUtils.join(names, "</li><li>") + "</li></ul>";

		questionBox.setText(Html.fromHtml(text));
		flagView.setVisibility(View.GONE);

		if(animate) {
			// The zoom is posted 200 ms later on the main handler rather than run at once.
			handler.postDelayed(new Runnable() {
				@Override public void run() {
					highlightRegions(names, animDurationMedium, zoomFull);
				}
			}, 200);
		}
	}

	private void showLocation(QuizItem loc, boolean animate) {
		// A null item shows the study instructions again.
		if(loc == null) {
			questionBox.setText("Click on any region on the map to learn about the location. You can also select a location from the above dropdown.");
			flagView.setVisibility(View.GONE);
			return;
		}

		String name = loc.name;

		resetFill();
		final List<String> names = new ArrayList<>();
		names.add(name);

		fillRegions(names, hintColor);

		questionBox.setText(Html.fromHtml(loc.getDescription()));

		if(loc.hasFileAttribute()) {
			// The flag path joins the catalog folder, its category and the item's file name.
			String path = PathUtils.combine(mapCatalog.folder, mapCatalog.category, loc.getFileName());
			flagView.setVisibility(View.VISIBLE);

			Bitmap bitmap = BitmapUtils.loadAssetBitmap(requireContext(), path);
			flagView.setImageBitmap(bitmap);
		} else {
			flagView.setVisibility(View.GONE);
		}

		if(animate) {
			handler.postDelayed(new Runnable() {
				@Override public void run() {
					highlightRegions(names, animDurationMedium, zoomLocation);
				}
			}, 200);
		}
	}

	private void showResult() {
		Question question = gameState.getQuestion();

		// Wrong picks are filled first and expected regions second, so a correct pick ends up
		// green rather than red.
		resetFill();
		fillRegions(question.selected, wrongColor);
		fillRegions(question.expected, correctColor);

		SvgNode node = mapView.getDocument().getRootElement();
		List<SvgNode> nodes = node.findByClasses(question.expected);

		// A single answer zooms in closer (0.7) than a multi-answer question.
		mapView.zoomToShapes(nodes, 800, question.expected.size() == 1? zoomCorrect: 0.95F);
		highlightRegions(question.expected, animDurationLong, question.expected.size() == 1? zoomCorrect: zoomFull);

		String solution = "";
		if(true) {
			solution += "<b>Your Selection</b>";
			solution += "<ul>";

			// Selections that are not expected are wrapped in a red span.
			for (String item : question.selected) {
				if (!question.expected.contains(item)) {
					item = String.format("<span style=\"color:#ff0000;\"> %s</span>", item);
				}
				solution += ("<li>  " + item + "</li>");
			}
			solution += "</ul>";
		}

		solution += "<b>Correct Selection</b>";
		solution += "<ul><li>" + ListUtils.join(question.expected, "</li><li>") + "</li></ul>";

		solutionBox.setText(Html.fromHtml(solution));
		updateButtons();

		// Stops the timer so that a later tick cannot call showResult again, then reopens the
		// panel if it is hidden.
		countdownTimer.stop();

		if(!isPanelVisible()) {
			toggleQuestionPanel();
		}
	}
}
