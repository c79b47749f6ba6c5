/*
 * Runs a timed multiple-choice quiz game in a fragment, with five lifeline buttons and a panel
 * that slides in from the left to show each dialog. onCreateView builds the views and a one-second
 * timer, then builds the game on a background task; when that finishes, initGame loads the SVG
 * assets, creates the answer and lifeline buttons and shows the start dialog. Starting or
 * restarting goes through onWrongAnswer. Picking an answer, running out of time or walking away
 * opens a result or game-over dialog, and Next leads to advanceToNextQuestion. The game's
 * ready-for-next flag, the timer and remainingSeconds are shared by every path, and initGame must
 * finish before any answer or lifeline is handled.
 */
package app.lifeline;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import svg.Alignment;
import svg.SvgDocument;
import svg.SvgNode;
import svg.SvgText;

import com.zenvotro.nicev.RoundIndicator;
import com.zenvotro.nicev.SVGButtonView;
import com.zenvotro.svggraphics.SVGView;
import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.R;

import app.ui.DialogHelper;
import app.util2.AppConfig;
import app.util2.AssetUtils;
import app.util2.AsyncRunner;
import app.util2.LayoutScaler;
import app.util2.PathUtils;
import app.util2.RepeatingTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.listener.AnswerListener;

public class MillionaireFragment extends Fragment
{
    public static String FRAGMENT_TAG = "mg_main";
    /**
     * Colours both the explanation WebView and the body of the HTML loaded into it, so the two
     * backgrounds match.
     */
    public static String BACKGROUND_COLOR = "#0D1435";
    static String EXPLAIN_COLOR = "#512DA8";
    /**
     * Serves as the gradient of every confirm button and as the fill that marks the current step
     * in the progress chart.
     */
    static String CORRECT_COLOR = "#398941";
    static String SHAPE_COLOR = "#0A567C";
    /**
     * Ids of the two text elements in the amount view's SVG that showQuestion rewrites for each
     * question.
     */
    static String MONEY_KEY = "money";
    static String LEVEL_KEY = "level";
    /**
     * Read only by applyFiftyFifty; initGame's loop creates four buttons, so this must match or
     * options.get will throw.
     */
    private static int OPTION_COUNT = 4;
    /**
     * Seconds allowed per question; remainingSeconds divided by this gives the ring's fill level.
     */
    private int totalSeconds = 30;
    private int remainingSeconds = 30;
    /**
     * Becomes true only at the end of initGame, after every view and button exists.
     */
    private boolean ready = false;
    /**
     * Read from the fragment arguments and passed to selectSubject on the background thread.
     */
    private int subject = 0;
    private RoundIndicator countDownView;
    long startTime = 0;
    /**
     * Both documents are parsed once in initGame and then changed in place each time a dialog is
     * shown, so earlier values stay until they are overwritten.
     */
    private SvgDocument progressSvg;
    private SvgDocument chequeSvg;
    private ProgressBar loadingBar;
    private LinearLayout overlayLayout;
    private LinearLayout containerLayout;
    private TextView questionView;
    private SVGView amountView;
    private ImageButton hideShowButton;
    private LifelineButton fiftyLifeLine;
    private LifelineButton audienceLifeLine;
    private LifelineButton callLifeLine;
    private LifelineButton changeLifeLine;
    private LifelineButton walkLifeLine;
    /**
     * Index 0 to 3 holds option numbers 1 to 4; the deck's correct answer is 1-based, which is why
     * callers subtract one.
     */
    private List<AnswerButton> options;
    /**
     * Assigned by the background task only after startGame returns, so it is null until then; the
     * lifecycle methods check for null.
     */
    private MillionaireGame game;
    /**
     * Created in onCreateView with a 1000 ms period, so each tick of onTimerTick counts one
     * second.
     */
    RepeatingTask timer;

    /**
     * Slides the panel to translationX 0. setListener replaces whatever listener an earlier slide
     * left on the animator, so each slide method installs a complete one of its own. When
     * collapseBtn is false, the toggle stays hidden and the panel cannot be collapsed. The start,
     * audience and call dialogs use that to make the user press their own button.
     */
    private void showOverlayPanel(final boolean collapseBtn)
    {
        overlayLayout.animate().translationX(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                hideShowButton.setVisibility(View.INVISIBLE);
                overlayLayout.setVisibility(View.VISIBLE);
                containerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation){
                // Once the panel is fully open, the toggle shows a left arrow and collapses the
                // panel, even if it stays invisible.
                hideShowButton.setImageResource(R.drawable.ic_arrow_left);
                if(collapseBtn) hideShowButton.setVisibility(View.VISIBLE);
                hideShowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collapseOverlay();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Stops the countdown, ends the game if it is still running, and fills the panel with the
     * final screen. Explain goes to the explanation, whose button returns through
     * hideOverlayThenNext(false) and so reopens this dialog while the game stays over. Restart
     * goes through hideOverlayThenAnswer(false) to onWrongAnswer, which resets the game.
     */
    private void showGameOverDialog(boolean clear)
    {
        timer.stop();

        if(!game.isGameOver()) game.endGame();

        containerLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View dialogView = inflater.inflate(R.layout.million_game_over_dialog,containerLayout,false);
        SVGView backView  = dialogView.findViewById(R.id.back_view);
        backView.loadSvg(DialogHelper.placeholderSvg(200,200));
        backView.disableTouch();
        backView.setAlignment(Alignment.Fit);

        ImageView displayImg = dialogView.findViewById(R.id.display_img);
        TextView displayText = dialogView.findViewById(R.id.display_text);

        // With zero winnings only the text is shown; otherwise the cheque image replaces it.
        if(game.getWinnings() == 0){
            displayImg.setVisibility(View.GONE);
            displayText.setVisibility(View.VISIBLE);
        }
        else{
            // The cheque's text elements are found by id and cast to SvgText; all four are
            // rewritten on every game over, so no value from an earlier game remains.
            SvgText amount = (SvgText) chequeSvg.elementRegistry.getElementById("amount");
            amount.text = ""+game.getWinnings();

            SvgText nameText = (SvgText) chequeSvg.elementRegistry.getElementById("name");
            nameText.text = "PAY   " + game.dataDir;

            SvgText money = (SvgText) chequeSvg.elementRegistry.getElementById("money");
            money.text = "THE SUM OF   " + game.getWinningsText();

            Date date = Calendar.getInstance().getTime();
            // The pattern gives a four-digit year, two-digit month and two-digit day joined by
            // dashes.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            SvgText dateText = (SvgText) chequeSvg.elementRegistry.getElementById("date");
            dateText.text = "DATE   " + dateFormat.format(date);

            // The image view has no size yet, so the cheque is rendered once layout gives it one.
            drawWhenLaidOut(displayImg, chequeSvg);
            displayImg.setVisibility(View.VISIBLE);
            displayText.setVisibility(View.INVISIBLE);
        }

        SVGButtonView explainBtn = dialogView.findViewById(R.id.explain_btn);
        explainBtn.loadSvg(AssetUtils.readAssetText(requireContext(),"app/svg/button.svg"));
        explainBtn.setText("Explain");
        explainBtn.setGradient(EXPLAIN_COLOR);

        SVGButtonView continueBtn = dialogView.findViewById(R.id.continue_btn);
        continueBtn.loadSvg(AssetUtils.readAssetText(requireContext(),"app/svg/button.svg"));
        continueBtn.setText("Restart");
        continueBtn.setGradient(CORRECT_COLOR);

        explainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOverlayThenNext(true);
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOverlayThenAnswer(false);
            }
        });

        containerLayout.addView(dialogView);
        // Scaling runs after the view is added to the container, and before the panel slides in.
        LayoutScaler.scaleViewTree(dialogView,true);
        showOverlayPanel(true);
    }

    /**
     * The image is rendered at the ImageView's size, so only once the view has been laid out.
     */
    private void drawWhenLaidOut(final ImageView view, final SvgDocument svg)
    {
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Passes with zero width or height are ignored and the listener stays attached
                // until a real size arrives.
                if (right - left == 0 || bottom - top == 0) return;
                // Removing the listener makes the bitmap render once; for a 600 by 400 view the
                // bitmap is 600 by 400 pixels.
                v.removeOnLayoutChangeListener(this);
                view.setImageBitmap(svg.createBitmap(right - left, bottom - top));
            }
        });
    }

    /**
     * Start goes through hideOverlayThenAnswer(false) and so to onWrongAnswer, which resets the
     * game and lifelines and shows the first question. Starting and restarting therefore share one
     * path.
     */
    private void showStartDialog()
    {
        containerLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View dialogView = inflater.inflate(R.layout.million_game_start_dialog,containerLayout,false);
        SVGView  backView = dialogView.findViewById(R.id.back_view);
        backView.loadSvg(DialogHelper.placeholderSvg(200,200));
        backView.disableTouch();
        backView.setAlignment(Alignment.Fit);

        SVGButtonView startBtn = dialogView.findViewById(R.id.start_btn);
        startBtn.loadSvg(AssetUtils.readAssetText(requireContext(),"app/svg/button.svg"));
        startBtn.setText("Start");
        startBtn.setGradient(CORRECT_COLOR);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOverlayThenAnswer(false);
            }
        });

        //Start idle music
        game.playIdleMusic(requireContext());

        containerLayout.addView(dialogView);
        // The toggle stays hidden, so the start screen cannot be collapsed.
        showOverlayPanel(false);
        LayoutScaler.scaleViewTree(dialogView,true);
    }

    //load the game assets
    private void initGame(){
        //load the drawings
        String questionBox = AssetUtils.readAssetText(requireContext(),"millionaire/question_box.svg");
        String gradeBox = AssetUtils.readAssetText(requireContext(),"millionaire/grade_box.svg");
        String optionBox = AssetUtils.readAssetText(requireContext(),"millionaire/option_box.svg");

        // The question box is rendered once at a fixed 1000 by 800 pixels and stretched as the
        // question view's background.
        Bitmap boxBitmap = new SvgDocument(questionBox).createBitmap(1000,800);

        // Parks the panel a full screen width to the left, so the first showOverlayPanel slides it
        // in from off-screen.
        overlayLayout.setTranslationX(-LayoutScaler.getScreenWidth());
        amountView.loadSvg(gradeBox);
        questionView.setBackground(new BitmapDrawable(getResources(),boxBitmap));

        // Runs from onComplete after onCreateView has returned, so the inflated views are reached
        // through getView.
        LinearLayout lifeLineContainer = getView().findViewById(R.id.life_line_container);

        options = new ArrayList<>();
        LinearLayout optionsLayout = getView().findViewById(R.id.options_container);
        // Each button reports its own 0-based index, which is passed on as the selected option.
        AnswerListener listener = new AnswerListener() {
            @Override
            public void onAnswer(int option) {
                onOptionSelected(option);
            }
        };

        for(int i = 0; i < 4;i++)
        {
            AnswerButton option = new AnswerButton(listener,optionsLayout,i,optionBox);
            options.add(option);
            option.setText(" ");
            // The label set here is cleared by resetOptions, reached through resetLifelines below,
            // before any question is shown.
            option.setResult(false,"12%",true);
        }

        fiftyLifeLine = new LifelineButton(this,R.id.fifty_life_line_box,
                getView(), LifelineButton.Lifeline.FIFTY_FIFTY,"millionaire/fifty_fifty.svg");
        audienceLifeLine = new LifelineButton(this,R.id.audience_life_line_box,
                getView(), LifelineButton.Lifeline.AUDIENCE,"millionaire/audience.svg");
        callLifeLine = new LifelineButton(this,R.id.call_life_line_box,
                getView(), LifelineButton.Lifeline.CALL,"millionaire/call.svg");
        changeLifeLine = new LifelineButton(this,R.id.change_life_line_box,
                getView(), LifelineButton.Lifeline.CHANGE,"millionaire/switch_question.svg");
        walkLifeLine = new LifelineButton(this,R.id.walk_box,
                getView(), LifelineButton.Lifeline.WALK,"millionaire/walk.svg");

        progressSvg = new SvgDocument(AssetUtils.readAssetText(requireContext(),"millionaire/progress.svg"));
        chequeSvg = new SvgDocument(AssetUtils.readAssetText(requireContext(),"millionaire/cheque.svg"));

        // Makes the hardware volume keys adjust the music stream while this screen is active.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ready = true;
        // Must come after the buttons are created, because it resets every option and the timer;
        // the timer itself comes from onCreateView.
        resetLifelines();
        loadingBar.setVisibility(View.GONE);
        showStartDialog();
    }

    /**
     * The early return means a tick that arrives after time ran out does nothing. With 30 seconds
     * in total, the twelfth tick leaves 18, and the ring shows 18 / 30 = 0.6. Reaching zero always
     * ends the game: winnings are settled as a loss, the correct option is turned green and the
     * game-over dialog opens.
     */
    private void onTimerTick()
    {
        if(remainingSeconds == 0) return;

        game.incrementGameTime();
        remainingSeconds--;

        countDownView.setText(remainingSeconds + "");

        float level = remainingSeconds / (float) totalSeconds;
        countDownView.setCompletionLevel(level);

        if(remainingSeconds <= 0)
        {
            timer.stop();
            game.updateWinnings(false);
            game.playIdleMusic(requireContext());

            int answer = game.getQuestionDeck().getCorrectAnswer();
            // The deck's answer is 1-based, so answer 3 turns options.get(2) green.
            options.get(answer - 1).setGreen();
            showGameOverDialog(false);
        }
    }

    /**
     * Only stops the timer and refills the ring; showQuestion starts the timer again.
     */
    private void resetTimer()
    {
        timer.stop();
        remainingSeconds = totalSeconds;
        countDownView.setText(remainingSeconds+"");
        countDownView.setCompletionLevel(1.0f);
    }

    /**
     * Close dismisses the prompt and leaves the game unchanged; the positive button opens the
     * activation screen.
     */
    private void showActivateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(R.string.activate_for_million);
        builder.setNegativeButton(R.string.close,null);
        builder.setPositiveButton(R.string.activate_name, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(requireContext(), ProActActivity.class);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Draws the progress chart from the shared progressSvg, with ids shape_1, shape_2 and so on.
     * The step equal to currentQuestion + 1 is filled green at full opacity, earlier steps are
     * dimmed to 0.4, and later ones are restored to full opacity. For example, with
     * currentQuestion 3, shape_4 is green and shape_1 to shape_3 are dimmed. Because the document
     * is shared, each shape is rewritten every time.
     */
    private void showResultDialog()
    {
        containerLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View dialogView = inflater.inflate(R.layout.million_result_dialog,containerLayout,false);
        SVGView  backView = dialogView.findViewById(R.id.back_view);
        backView.loadSvg(DialogHelper.placeholderSvg(250,400));
        backView.disableTouch();
        backView.setAlignment(Alignment.Fit);

        for(int i = 0; i < game.questionCount;i++){
            SvgNode shape = progressSvg.elementRegistry.getElementById("shape_"+(i+1));
            if(i+1 == game.questionCount) continue;
            if(i+1 == game.currentQuestion+1) {
                shape.setAttribute("fill",CORRECT_COLOR);
                shape.parent.setAttribute("opacity",1.0f);
            }
            else if(i+1 < game.currentQuestion+1) {
                shape.setAttribute("fill",SHAPE_COLOR);
                shape.parent.setAttribute("opacity",0.4f);
            }
            else{
                shape.setAttribute("fill",SHAPE_COLOR);
                shape.parent.setAttribute("opacity",1.0f);
            }
        }

        ImageView displayImg = dialogView.findViewById(R.id.display_img);
        drawWhenLaidOut(displayImg, progressSvg);

        SVGButtonView explainBtn = dialogView.findViewById(R.id.explain_btn);
        explainBtn.loadSvg(AssetUtils.readAssetText(requireContext(),"app/svg/button.svg"));
        explainBtn.setText("Explain");
        explainBtn.setGradient(EXPLAIN_COLOR);

        SVGButtonView continueBtn = dialogView.findViewById(R.id.continue_btn);
        continueBtn.loadSvg(AssetUtils.readAssetText(requireContext(),"app/svg/button.svg"));
        continueBtn.setText("Next");
        continueBtn.setGradient(CORRECT_COLOR);

        explainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOverlayThenNext(true);
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installs that are not activated and are past the question threshold get the
                // activation prompt, and the click returns without advancing the game.
                if(!AppConfig.isActivatedFlag() && game.getCurrentQuestion() >= 4.12){
                    showActivateDialog();
                    return;
                }
                // Leads to advanceToNextQuestion once the panel has slid out.
                hideOverlayThenAnswer(true);
            }
        });

        containerLayout.addView(dialogView);
        LayoutScaler.scaleViewTree(dialogView,true);
        showOverlayPanel(true);
    }

    /**
     * Shared by the audience and call dialogs. After the panel slides out, the timer starts again
     * without resetTimer, so the countdown resumes from the seconds that were left. Clearing the
     * ready-for-next flag lets answers and lifelines through again.
     */
    private void dismissAudienceAndContinue(){
        // A negative translation equal to the panel's own width moves it just out of view to the
        // left.
        overlayLayout.animate().translationX(-overlayLayout.getWidth()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                hideShowButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //start game timer
                timer.start();
                game.playBacktrackMusic(requireContext());
                game.setReadyForNext(false);
                overlayLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * With explain set, the explanation opens. Otherwise the game state decides between the
     * game-over and result dialogs. Since the explanation's button calls this with false, it
     * always returns to whichever of those two matches the game.
     */
    private void hideOverlayThenNext(final boolean explain){
        overlayLayout.animate().translationX(-overlayLayout.getWidth()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                hideShowButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                overlayLayout.setVisibility(View.GONE);

                if(explain) {showExplanationDialog();}
                else {
                    boolean done = game.isGameOver();

                    if(done) showGameOverDialog(true);
                    else showResultDialog();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * true leads to the next question. false leads to onWrongAnswer, which restarts the whole
     * game; that is the path used by Start and Restart.
     */
    private void hideOverlayThenAnswer(final boolean correct){
        overlayLayout.animate().translationX(-overlayLayout.getWidth()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                hideShowButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                overlayLayout.setVisibility(View.GONE);

                if(correct) {
                    advanceToNextQuestion();
                }
                else{
                    onWrongAnswer();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Slides the panel three quarters of its width to the left, leaving a strip visible. For a
     * width of 800 the translation is -600, leaving 200 pixels. The toggle then shows a right
     * arrow that reopens the panel, and the content is hidden until showOverlayPanel makes it
     * visible again.
     */
    private void collapseOverlay(){
        overlayLayout.animate().translationX(-overlayLayout.getWidth() * 0.75f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                hideShowButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideShowButton.setImageResource(R.drawable.ic_arrow_right);
                hideShowButton.setVisibility(View.VISIBLE);
                hideShowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOverlayPanel(true);
                    }
                });
                containerLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_game_million_main,container,false);

        Bundle args = getArguments();
        // The arguments bundle must be set; a missing "subject" key gives 0.
        subject = args.getInt("subject");
        startTime = System.currentTimeMillis();

        countDownView =  rootView.findViewById(R.id.count_down_view);
        countDownView.setFillColor(Color.parseColor("#0E1536"));
        countDownView.setIndicatorColor(Color.parseColor("#FFC107"));
        countDownView.setText("0");
        countDownView.setTextColor(getResources().getColor(R.color.whiteSmoke));
        countDownView.setTextSize(30);
        // The ring starts empty and shows 0 until the first question resets it to full.
        countDownView.setCompletionLevel(0);

        overlayLayout = rootView.findViewById(R.id.notify_overlay);
        overlayLayout.setTranslationX(-LayoutScaler.getScreenWidth());
        containerLayout =  rootView.findViewById(R.id.notify_container);
        hideShowButton =  rootView.findViewById(R.id.hide_show_btn);
        questionView = rootView.findViewById(R.id.question_view);
        questionView.setText("");

        amountView = rootView.findViewById(R.id.amount_view);
        // The amount view is only a display, with scrolling and zooming turned off.
        amountView.setScrollEnabled(false);
        amountView.setZoomEnabled(false);
        amountView.setDefaultTouchHandling(true);

        loadingBar = rootView.findViewById(R.id.progress_bar);

        //initialize timer
        timer = new RepeatingTask(new Runnable() {
            @Override
            public void run() {
                onTimerTick();
            }
        },1000);

        LayoutScaler.scaleViewTree(rootView,true);
        ready = false;
        // The loading bar stays visible until initGame hides it.
        loadingBar.setVisibility(View.VISIBLE);

        //initialize game in background
        AsyncRunner.TaskCallback gameTask = new AsyncRunner.TaskCallback() {
            @Override
            public void onBefore() {}

            @Override
            public void onComplete() {
                // The background work may finish after the fragment has left its activity, so
                // nothing is touched then.
                if(isNotReady()) return;
                initGame();
            }

            @Override
            public void onBackground() {
                // Building and starting the game runs off the main thread; the field is set only
                // after startGame, so other code sees either null or a started game.
                MillionaireGame mGame = new MillionaireGame();
                mGame.selectSubject(subject);
                mGame.startGame();
                game = mGame;
            }
        };

        new AsyncRunner(gameTask).execute();
        return rootView;
    }

    //option click listener
    public void onOptionSelected(int option)
    {
        // Ignored while the ready-for-next flag is set, as it is while the audience poll is on
        // screen. The option is a 0-based index: picking index 0 when the correct answer is 3
        // marks options.get(0) orange and options.get(2) green.
        if(game.isReadyForNext()) return;
        timer.stop();
        boolean isCorrect = game.checkAnswer(option);
        AnswerButton button;

        if(isCorrect){
            game.playRightClick(requireContext());
            button = options.get(option);
        }
        else{
            game.playWrongClick(requireContext());
            options.get(option).setOrange();
            int answer = game.getQuestionDeck().getCorrectAnswer();
            button = options.get(answer - 1);
        }
        button.setGreen();

        // After the buttons are marked, the game state decides between the game-over and result
        // dialogs.
        boolean done = game.isGameOver();
        if(done) showGameOverDialog(false);
        else showResultDialog();
    }

    public void useSwitchQuestion()
    {
        // Ignored while the ready-for-next flag is set. resetOptions stops the timer and refills
        // the ring, then showQuestion starts the countdown for the new question.
        if(game.isReadyForNext()) return;
        changeLifeLine.setEnabled(false);
        game.startChangeQuestion();
        game.playChangeQuestionSound(requireContext());
        resetOptions();
        showQuestion();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Sound follows the fragment's visibility, and the null check covers the period before the
        // background task has built the game.
        if(game != null) game.unmute();
    }

    @Override
    public void onPause(){
        super.onPause();
        if(game != null) game.mute();
    }

    /**
     * Returns true whenever the fragment can no longer reach its activity or context, so callbacks
     * can bail out before touching views.
     */
    public boolean isNotReady(){
        return isDetached() || getActivity() == null ||
            !isAdded() || isRemoving();
    }

    /**
     * Clears the question text and re-enables four of the lifelines, then resets the options,
     * which also resets the timer.
     */
    public void resetLifelines(){
        questionView.setText("");
        fiftyLifeLine.setEnabled(true);
        audienceLifeLine.setEnabled(true);
        callLifeLine.setEnabled(true);
        changeLifeLine.setEnabled(true);
        resetOptions();
    }

    /**
     * Restores every button to visible, enabled and default colour with an empty result label,
     * then stops and refills the timer.
     */
    public void resetOptions(){
        for(AnswerButton option : options){
            option.setShown(true);
            option.setDefault();
            option.setEnabled(true);
            option.setResult(false,"",false);
        }
        resetTimer();
    }

    /**
     * Restarts the whole game from its first question, with lifelines restored and backing music
     * playing.
     */
    public void onWrongAnswer(){
        game.resetGame();
        resetLifelines();
        game.playBacktrackMusic(requireContext());
        showQuestion();
    }

    public void showQuestion()
    {
        // Options fill the buttons in order, so the deck must supply at most four or options.get
        // will throw.
        questionView.setText(game.getQuestionDeck().getCurrentHint());

        int i = 0;
        String[] optionList =  game.getQuestionDeck().getCurrentOptions();
        for(String answer : optionList)
        {
            AnswerButton option = options.get(i);
            option.setText(answer);

            i++;
        }

        //start the countdown
        timer.start();

        SvgText money = (SvgText) amountView.getDocument().findElement(MONEY_KEY);
        SvgText level = (SvgText) amountView.getDocument().findElement(LEVEL_KEY);

        money.text = "$ "+game.getCurrentPrize();
        // For question 3 with fifteen prizes the level reads "3 / 15"; refresh re-renders the
        // changed texts.
        level.text = game.currentQuestion + " / " + game.prizes.length;

        amountView.refresh();
    }

    //show explanation dialog
    public void showExplanationDialog()
    {
        containerLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View dialogView = inflater.inflate(R.layout.million_explain_dialog,containerLayout,false);
        SVGView backView  = dialogView.findViewById(R.id.back_view);
        backView.loadSvg(DialogHelper.placeholderSvg(200,220));
        backView.disableTouch();
        backView.setAlignment(Alignment.Fit);

        WebView boxView = dialogView.findViewById(R.id.explanation_box);
        boxView.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        // Removes inline CSS colour declarations such as "color: #333;" so the white body colour
        // applies on the dark background.
        String html = game.getQuestionDeck().getCurrentText().replaceAll("color:\\s*[#\\w]+;","");
        PathUtils.loadHtml(boxView,String.format("<body style='background-color:%s;color:#ffffff;'>%s</body>",BACKGROUND_COLOR,html));

        SVGButtonView okayBtn = dialogView.findViewById(R.id.okay_btn);
        okayBtn.loadSvg(AssetUtils.readAssetText(requireContext(),"app/svg/button.svg"));
        okayBtn.setText("Got It");
        okayBtn.setGradient(CORRECT_COLOR);
        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the result or game-over dialog, depending on the game state.
                hideOverlayThenNext(false);
            }
        });

        containerLayout.addView(dialogView);
        LayoutScaler.scaleViewTree(dialogView,true);
        showOverlayPanel(true);
    }

    //show audience dialog
    public void showAudienceDialog()
    {
        // Ignored while the ready-for-next flag is set; otherwise the timer stops and this
        // lifeline is used up.
        if(game.isReadyForNext()) return;
        timer.stop();
        audienceLifeLine.setEnabled(false);
        AudiencePoll audiencePoll = game.startAudience();
        int len = audiencePoll.percentages.length;

        //start music
        game.playAudienceMusic(requireContext());

        // This local list shadows the options field, so buttons are reached through this.options.
        // Entry i of the percentages belongs to the 1-based option number at entry i of this list.
        // For lists [1, 3] and [70, 30], button 0 shows 70% and button 2 shows 30%, and the
        // leading option is flagged.
        List<Integer> options = game.getQuestionNumbers();

        for(int i = 0; i < len; i++)
        {
            int key = options.get(i);
            int percent = audiencePoll.percentages[i];
            AnswerButton button = this.options.get(key-1);
            button.setResult(true,percent+"%",key == audiencePoll.leadingOption);
        }

        // Blocks answers and the other lifelines until Got It calls dismissAudienceAndContinue,
        // which clears the flag.
        game.setReadyForNext(true);
        String graph = audiencePoll.toSvg();
        SvgDocument doc = new SvgDocument(graph);

        containerLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View dialogView = inflater.inflate(R.layout.million_audience_dialog,containerLayout,false);
        SVGView graphView = dialogView.findViewById(R.id.graph_view);
        graphView.loadSvg(audiencePoll.toSvg());
        graphView.disableTouch();
        graphView.setAlignment(Alignment.BottomCenter);

        SVGButtonView okayBtn = dialogView.findViewById(R.id.okay_btn);
        okayBtn.loadSvg(AssetUtils.readAssetText(requireContext(),"app/svg/button.svg"));
        okayBtn.setText("Got It");
        okayBtn.setGradient(CORRECT_COLOR);
        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAudienceAndContinue();
            }
        });

        containerLayout.addView(dialogView);
        LayoutScaler.scaleViewTree(dialogView,true);
        // Without a collapse toggle, the only way out is the Got It button.
        showOverlayPanel(false);
    }

    //show call friend dialog
    public void showCallDialog()
    {
        // Ignored while the ready-for-next flag is set. The countdown is paused until Got It
        // resumes it through the shared dismiss path.
        if(game.isReadyForNext()) return;
        callLifeLine.setEnabled(false);
        timer.stop();

        PhoneFriend phone = game.startCallFriend();
        game.playCallFriendMusic(requireContext());

        containerLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View dialogView = inflater.inflate(R.layout.million_call_dialog,containerLayout,false);
        SVGView  backView = dialogView.findViewById(R.id.back_view);
        backView.loadSvg(DialogHelper.defaultPlaceholderSvg());
        backView.disableTouch();
        backView.setAlignment(Alignment.BottomCenter);

        TextView message = dialogView.findViewById(R.id.response_text_view);
        message.setText(phone.message);

        SVGButtonView okayBtn = dialogView.findViewById(R.id.okay_btn);
        okayBtn.loadSvg(AssetUtils.readAssetText(requireContext(),"app/svg/button.svg"));
        okayBtn.setText("Got It");
        okayBtn.setGradient(CORRECT_COLOR);
        okayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAudienceAndContinue();
            }
        });

        containerLayout.addView(dialogView);
        LayoutScaler.scaleViewTree(dialogView,true);
        showOverlayPanel(false);
    }

    /**
     * Settles the winnings for walking away, turns the 1-based correct option green, ends the game
     * and shows the game-over dialog.
     */
    public void walkAway(){
        game.walkAway();
        game.playPausedMusic(requireContext());
        // reveal the correct option before ending the game
        int answer = game.getQuestionDeck().getCorrectAnswer();
        options.get(answer - 1).setGreen();
        game.endGame();
        showGameOverDialog(true);
    }

    /**
     * The order matters: the game moves on first, then resetOptions stops the timer and refills
     * the ring, and showQuestion fills the buttons and starts the new countdown.
     */
    public void advanceToNextQuestion(){
        game.nextQuestion();
        resetOptions();
        game.playBacktrackMusic(requireContext());
        showQuestion();
    }

    public void applyFiftyFifty()
    {
        // Ignored while the ready-for-next flag is set. Each button stays shown only when its
        // 1-based number appears in the list the game returns.
        if(game.isReadyForNext()) return;
        fiftyLifeLine.setEnabled(false);

        List<Integer> options = game.useFiftyFifty();
        game.playFiftyFiftySound(requireContext());

        for(int i = 0; i < OPTION_COUNT; i++)
        {
            boolean hidden = options.contains(i+1);
            this.options.get(i).setShown(hidden);
        }
    }

    @Override
    public void onDestroy()
    {
        // Stopping the timer here prevents ticks after the fragment is gone, and the game's media
        // player is released while the game exists.
        if(timer!= null) timer.stop();

        if(game != null)
            game.releaseMediaPlayer();
        super.onDestroy();
    }
}
