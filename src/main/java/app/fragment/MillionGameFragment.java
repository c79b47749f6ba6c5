/*
 * Runs a timed quiz screen. onCreateView wires the views and a RepeatingTask, then builds a
 * FameGame on a background task; if the fragment is still attached, setUpGame runs when that task
 * completes. setUpGame creates four answer buttons and shows a start panel in a sliding overlay.
 * Dismissing the panel slides the overlay out and calls nextQuestion, which resets state and shows
 * a question with the timer running. Each answer or skip moves the game to its next round, while
 * onTick counts remainingSeconds down and ends the game at zero with a game-over panel whose
 * replay button goes through the same slide-out path.
 */
package app.fragment;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import svg.Alignment;
import svg.SvgDocument;
import svg.SvgText;

import com.zenvotro.nicev.RoundIndicator;
import com.zenvotro.nicev.SVGButtonView;
import com.zenvotro.svggraphics.SVGView;
import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.R;

import java.util.ArrayList;
import java.util.List;

import app.listener.AnswerListener;
import app.base.BaseFragment;

import app.lifeline.AnswerButton;
import app.ui.DialogHelper;
import app.util2.AppConfig;
import app.util2.AsyncRunner;
import app.util2.LayoutScaler;
import app.util2.RepeatingTask;
import app.util2.AssetUtils;

public class MillionGameFragment extends BaseFragment
{
    /**
     * Gradient colour shared by the start, replay and skip buttons.
     */
    static String buttonColor = "#398941";
	/**
	 * moneyKey and levelKey are the ids that showQuestion looks up as text elements in the amount
	 * SVG, so the grade_box asset must contain both.
	 */
	static String moneyKey = "money";
	static String levelKey = "level";
    public static String FRAGMENT_TAG = "fm_main";

    private int subject;

    private ProgressBar progressBar;
	RepeatingTask timer;
	private LinearLayout notifyOverlay;
	private ImageButton hideShowButton;
	
	private RoundIndicator countDownView;
	private SVGView amountView;
	
	private SvgDocument progressDrawable;


    private SVGButtonView skipButton;
	private LinearLayout notifyContainer;
	private TextView questionView;
	private List<AnswerButton> answerOptions;


    private boolean answering = false;
	
	/**
	 * totalSeconds is the countdown length and the divisor for the indicator fill;
	 * showGameOverDialog replaces it with the game's time limit for later rounds.
	 */
	private int totalSeconds = 60; 
	private int remainingSeconds = totalSeconds;

	private FameGame game;

    /**
     * Stops the countdown and makes sure the game is finished. onTick may already have called
     * finishGame, and the isFinished check keeps it from being called twice. If the host is
     * pausing, it returns before any panel is built.
     */
    private void showGameOverDialog() {
        timer.stop();
        if (!game.isFinished())
            game.finishGame(hostActivity);

        if (hostActivity.isPausing()) {
            return;
        }


        notifyContainer.removeAllViews();
        View dialogContent = LayoutInflater.from(requireContext())
                .inflate(R.layout.million_game_start_dialog, notifyContainer, false);

                SVGView backView = (SVGView) dialogContent.findViewById(R.id.back_view);
                backView.loadSvg(DialogHelper.placeholderSvg(200, 200));
                backView.disableTouch();
                backView.setAlignment(Alignment.Fit);
                TextView displayText = (TextView) dialogContent.findViewById(R.id.display_text);
                displayText.setText(String.format("Game over!\n\nYou correctly answered %s out of %s.",game.getCorrectCount(), game.getCurrentRound()));

                SVGButtonView startBtn = (SVGButtonView) dialogContent.findViewById(R.id.start_btn);
                startBtn.loadSvg(AssetUtils.readAssetText(requireContext(), "app/svg/button.svg"));
                startBtn.setText("Replay");
                startBtn.setGradient(buttonColor);
                // Both the limit and the current count take the game's time limit, so the next
                // resetTimer starts from that value instead of 60.
                remainingSeconds = totalSeconds = game.getTimeLimit();
                startBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passing false makes the slide-out end in nextQuestion, which starts a
                        // fresh question rather than skipping.
                        slideOutNotify(false);
                    }
                });
                notifyContainer.addView(dialogContent);

        slideInNotify(false);



        // Scaling runs after the content is attached to notifyContainer, and it covers the whole
        // inflated tree.
        LayoutScaler.scaleViewTree(dialogContent, true);
    }

    /**
     * Builds the same panel layout as the game-over dialog, with a Start button. The text uses the
     * current totalSeconds, which is the default 60 before any game has ended.
     */
    private void showStartDialog() {
        notifyContainer.removeAllViews();
        View dialogContent = LayoutInflater.from(requireContext())
                .inflate(R.layout.million_game_start_dialog, notifyContainer, false);

        SVGView backView = (SVGView) dialogContent.findViewById(R.id.back_view);
        backView.loadSvg(DialogHelper.placeholderSvg(200, 200));
        backView.disableTouch();
        backView.setAlignment(Alignment.Fit);
        TextView displayText = (TextView) dialogContent.findViewById(R.id.display_text);
        displayText.setText(String.format("This is %s of Fame!\n\nShow what you've got!", totalSeconds + " Seconds"));

        SVGButtonView startBtn = (SVGButtonView) dialogContent.findViewById(R.id.start_btn);
        startBtn.loadSvg(AssetUtils.readAssetText(requireContext(), "app/svg/button.svg"));
        startBtn.setText("Start");
        startBtn.setGradient(buttonColor);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideOutNotify(false);
            }
        });

        hostActivity.isPausing();
        notifyContainer.addView(dialogContent);


        slideInNotify(false);

        LayoutScaler.scaleViewTree(dialogContent, true);

    }
	
	/**
	 * Runs on the main thread once the background task has built game, so it may use
	 * requireContext and getView. The question box SVG is rendered once into a bitmap that serves
	 * as the question background.
	 */
	private void setUpGame()
	{
        String questionBoxSvg = AssetUtils.readAssetText(requireContext(), "millionaire/question_box.svg");
        String amountSvg = AssetUtils.readAssetText(requireContext(), "millionaire/grade_box.svg");
        String answerSvg = AssetUtils.readAssetText(requireContext(), "millionaire/option_box.svg");


        SvgDocument questionBg = new SvgDocument(questionBoxSvg);

        // down scale the bitmap
        Bitmap questionBackground = questionBg.createBitmap(1000,800);

        // Puts the overlay a full screen width to the left so it starts hidden, ready for
        // slideInNotify to bring it to zero.
        notifyOverlay.setTranslationX(-LayoutScaler.getScreenWidth());
        amountView.loadSvg(amountSvg);
		
		Resources r = this.getResources();

		questionView.setBackground(new BitmapDrawable(r, questionBackground));


		
		LinearLayout lifelineContainer = (LinearLayout) this.getView().findViewById(R.id.life_line_container);



		final AnswerListener answerListener = new AnswerListener()
		{

			@Override
			public void onAnswer(int index)
			{
				onAnswerSelected(index);
			}
		};
		answerOptions = new ArrayList<AnswerButton>();


		LinearLayout optionLayout = (LinearLayout) this.getView().findViewById(R.id.options_container);
		// Buttons get indices 0 to 3, which match the option indices in showQuestion and the index
		// passed back through onAnswer. A round with more than four options would overrun
		// answerOptions.
		for (int i=0; i<4; i++) {
			AnswerButton answerBtn = new AnswerButton(answerListener, optionLayout, i, answerSvg);
			answerOptions.add(answerBtn);
			answerBtn.setText(" ");
			answerBtn.setResult(false, "12%", true);
		}

		progressDrawable = new SvgDocument(AssetUtils.readAssetText(requireContext(), "millionaire/progress.svg"));
		
		// Lets the hardware volume keys adjust the music stream while this screen is shown.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

		
		answering = true;

		// Clears the placeholder text and the result set in the loop, because resetOptions calls
		// setResult(false, "", false) on every button.
		this.resetAnswers();
		
		progressBar.setVisibility(ProgressBar.GONE);
        this.showStartDialog();
	}

	/**
	 * Called once per timer period. It charges a penalty and lowers the count on each tick. The
	 * early return makes any tick that arrives after the count reaches zero do nothing.
	 */
	private void onTick() {
		if (remainingSeconds == 0)
			return;
		game.addPenalty();
		remainingSeconds --;
		countDownView.setText("" + remainingSeconds);
		// The float cast avoids integer division: with 45 of 60 seconds left the fill is 0.75, not
		// 0.
		countDownView.setCompletionLevel((float)remainingSeconds / totalSeconds);
		if (remainingSeconds <= 0) {
			timer.stop();
			this.game.updateStreak(false);
			game.stopMusic();
			// the answer number is 1-based
			int correctIndex = game.round.getCorrectAnswer();
			AnswerButton reveal = answerOptions.get(correctIndex-1);
			reveal.setGreen();

			this.game.finishGame(hostActivity);


			this.showGameOverDialog();

		}
	}
	
	/**
	 * Stops the timer and refills the indicator without restarting it; showQuestion is what starts
	 * the timer again.
	 */
	private void resetTimer() {
		timer.stop();
		remainingSeconds = totalSeconds;
		countDownView.setText("" + remainingSeconds);
		countDownView.setCompletionLevel(1.0f);
	}


	/**
	 * A null negative listener means Close just dismisses the dialog. Activate opens
	 * ProActActivity.
	 */
	private void showActivateDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());

		alert.setMessage(R.string.activate_for_million);

		alert.setNegativeButton(R.string.close, null);
		alert.setPositiveButton(R.string.activate_name, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Intent intent = new Intent(requireContext(), ProActActivity.class);
				startActivity(intent);

			}
		});

		alert.show();
	}

	
	/**
	 * Moves the overlay left by its own width. When the animation ends it hides the overlay and
	 * either skips the round or loads a new question, depending on skip.
	 */
	private void slideOutNotify(final boolean skip) { 

		// setListener replaces the listener used by earlier slide animations on this view, so only
		// the latest callbacks run.
		notifyOverlay.animate().translationX(-notifyOverlay.getWidth()).setListener(new Animator.AnimatorListener()
		{

			@Override
			public void onAnimationStart(Animator animation)
			{
				hideShowButton.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				notifyOverlay.setVisibility(View.GONE);
                if (skip)
				    onSkip();
                else
                    nextQuestion();
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}
		});
	}
	
	
	/**
	 * Moves the overlay by 75% of its width, so a quarter stays on screen as a tab. It then shows
	 * a right-arrow handle that slides the panel back in with its handle visible, and hides the
	 * panel's content.
	 */
	private void slideOutToTab() {
		notifyOverlay.animate().translationX(-notifyOverlay.getWidth() * 0.75f).setListener(new Animator.AnimatorListener()
		{

			@Override
			public void onAnimationStart(Animator animation)
			{
				hideShowButton.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
				
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				hideShowButton.setImageResource(R.drawable.ic_arrow_right);
				hideShowButton.setVisibility(View.VISIBLE);
				hideShowButton.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View p1)
					{
						slideInNotify(true);
					}
				});
				notifyContainer.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
				
			}
		});
	}
	
	/**
	 * Brings the overlay back to zero. The handle, when showHandle allows it, then becomes a left
	 * arrow that collapses the panel to a tab again.
	 */
	private void slideInNotify(final boolean showHandle) {
		notifyOverlay.animate().translationX(0).setListener(new Animator.AnimatorListener()
		{

			@Override
			public void onAnimationStart(Animator animation)
			{
				hideShowButton.setVisibility(View.INVISIBLE);
				notifyOverlay.setVisibility(View.VISIBLE);
				notifyContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				hideShowButton.setImageResource(R.drawable.ic_arrow_left);
				if (showHandle)
					hideShowButton.setVisibility(View.VISIBLE);
				hideShowButton.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View p1)
					{
						slideOutToTab();
					}
				});
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}
		});
	}
	

	long startTime = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment

        View contentView = inflater.inflate(R.layout.fragment_game_fame_main, container, false);
		
		// Bundle.getInt returns 0 when "subject" is absent, so a missing argument silently selects
		// subject 0.
		subject = getArguments().getInt("subject");

		startTime = System.currentTimeMillis();
		countDownView = (RoundIndicator) contentView.findViewById(R.id.count_down_view);
		countDownView.setFillColor(Color.parseColor("#0E1536"));
		countDownView.setIndicatorColor(Color.parseColor("#FFC107"));
		countDownView.setText("0");
		countDownView.setTextColor(getResources().getColor(R.color.whiteSmoke));
		countDownView.setTextSize(30);
		// The indicator shows "0" and no fill until the first question calls resetTimer.
		countDownView.setCompletionLevel(0);


		
		notifyOverlay = (LinearLayout) contentView.findViewById(R.id.notify_overlay);

		notifyOverlay.setTranslationX(-LayoutScaler.getScreenWidth());
        notifyContainer = (LinearLayout) contentView.findViewById(R.id.notify_container);
		hideShowButton = (ImageButton) contentView.findViewById(R.id.hide_show_btn);



		questionView = (TextView) contentView.findViewById(R.id.question_view);
		questionView.setText("");

		amountView = (SVGView) contentView.findViewById(R.id.amount_view);
        amountView.setScrollEnabled(false);
        amountView.setZoomEnabled(false);
        amountView.setDefaultTouchHandling(true);

        skipButton = contentView.findViewById(R.id.skip_button);
        skipButton.loadSvg(AssetUtils.readAssetText(requireContext(), "app/svg/button.svg"));
        skipButton.setText("Skip");
        skipButton.setGradient(buttonColor);
        skipButton.setVisibility(View.INVISIBLE);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSkip();
            }
        });

        progressBar = contentView.findViewById(R.id.progress_bar);
		
		// The task calls onTick repeatedly with a period of 1000. It does not start until
		// showQuestion calls start.
		timer = new RepeatingTask(new Runnable()
		{
			@Override
			public void run() {
				onTick();
			}
		}, 1000);

        LayoutScaler.scaleViewTree(contentView, true);
        answering = false;

        progressBar.setVisibility(ProgressBar.VISIBLE);
        AsyncRunner.TaskCallback taskRunner = new AsyncRunner.TaskCallback()
        {

            @Override
            public void onComplete()
            {

                // The fragment may have been detached while the game was loading, and setUpGame
                // would then fail on requireContext or getView.
                if (isUnavailable()) {
                    return;
                }
                setUpGame();
            }

            @Override
            public void onBackground()
            {
                // Builds and starts the game off the main thread. The field is assigned only once
                // the game is fully started.
                FameGame fameGame = new FameGame();

                fameGame.selectGame(subject);
                fameGame.startGame();


                game = fameGame;
            }

            @Override
            public void onBefore()
            {

            }
        };
        AsyncRunner asyncRunner = new AsyncRunner(taskRunner);
        asyncRunner.execute();
		
		return contentView;
	}


    /**
     * True once the fragment has left its activity or is being removed. Work that touches views or
     * context must stop at that point.
     */
    public boolean isUnavailable() {
        return isDetached() || getActivity() == null || !isAdded() || isRemoving();
    }
	
	@Override
	public void onDestroy()
	{

        // Both checks cover teardown before setup finished: game is null until the background task
        // completes.
        if (timer != null)
            timer.stop();

        if (game != null)
            game.releasePlayer();
        super.onDestroy();

	}
	
    /**
     * The null check covers a resume that happens before the background task has assigned game.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (game != null) {
            this.game.restoreVolume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (game != null) {
            this.game.duckVolume();
        }
    }

	
	public void resetAnswers()
	{
        questionView.setText("");


		this.resetOptions();
	}
	
	/**
	 * Returns every button to visible, default-coloured, enabled and with an empty result, undoing
	 * setGreen, setOrange and shown results from the previous round.
	 */
	public void resetOptions() {
        for (AnswerButton answerButton: answerOptions) {
            answerButton.setShown(true);
            answerButton.setDefault();
            answerButton.setEnabled(true);
            answerButton.setResult(false,"",false);
        }
    }
	
	/**
	 * Order matters here: the game is reset before the UI reads it, and the timer is stopped and
	 * refilled before showQuestion starts it again.
	 */
	public void nextQuestion()
	{

        this.game.reset();

		this.resetAnswers();
		this.resetTimer();

        this.game.playBackgroundMusic(requireContext());

		this.showQuestion();

	}


	public void showQuestion()
	{

		// show the current question
		questionView.setText(game.getRound().getCurrentHint());
		
		String[] options = this.game.getRound().getCurrentOptions();
		// Option i is written to button i, so this assumes no more than four options.
		for (int i=0; i<options.length; i++) {
			String ansKey = options[i];
			
			String ansValue = ansKey;

			AnswerButton ansView = answerOptions.get(i);
			ansView.setText(ansValue);
		}

		// for timer
		timer.start();

		SvgText amountEle = (SvgText) amountView.getDocument().findElement(moneyKey);
		SvgText levelEle = (SvgText) amountView.getDocument().findElement(levelKey);

		amountEle.text = "";
		// Shows the score as correct count over round, for example "3 / 5"; refresh is needed to
		// redraw the changed SVG text.
		levelEle.text = game.correctCount + " / " + game.currentRound;

        amountView.refresh();

		skipButton.setVisibility(View.VISIBLE);

	}

	/**
	 * Advances to the next round and redraws the options and question. The skip button and every
	 * answer go through this method.
	 */
	public void onSkip() {

        // without activation only the first rounds can be played
        if (!AppConfig.isActivatedFlag() && game.getCurrentRound() >= 4.12) {
            showActivateDialog();
            return;
        }

        // A stopped timer means no round is active, either before the first question or after time
        // ran out, so skipping then does nothing.
        if (!timer.isRunning())
            return;

        game.nextRound();

        this.resetOptions();
        this.showQuestion();

    }

	
	
	/**
	 * The index is the 0-based button position, while getCorrectAnswer is 1-based. A correct
	 * answer of 3 therefore highlights the button at index 2. On a wrong answer the chosen button
	 * turns orange and the correct one green.
	 */
	public void onAnswerSelected(int index) {

        if (!AppConfig.isActivatedFlag() && game.getCurrentRound() >= 4.12) {
            showActivateDialog();
            return;
        }

		AnswerButton answerButton;
		if (game.submitAnswer(index)) {
			game.playCorrectSound(requireContext());
			answerButton = answerOptions.get(index);
            answerButton.setGreen();
		} else {
			game.playWrongSound(requireContext());

            answerOptions.get(index).setOrange();

            answerButton = answerOptions.get(game.round.getCorrectAnswer() - 1);

            answerButton.setGreen();
        }

        // Each answer, right or wrong, moves straight on to the next round through onSkip, while
        // the countdown keeps running.
        this.onSkip();



	}
}
