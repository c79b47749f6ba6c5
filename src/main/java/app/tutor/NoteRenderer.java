/*
 * Shows a lecture entry that is a test. It lists the test's settings, then loads the user's stored
 * attempt record and shows the attempt count and the first and best attempts, with buttons to view
 * a result or a correction. The take-test button checks activation, checks the test data, builds
 * an ExamSession and hands it to the host. createView must run before bind, because bind fills the
 * containers and the note view that createView looks up.
 */
package app.tutor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotro.nicev.NiceRoundLabel;
import com.zenvotro.nicev.RoundButton;
import com.google.gson.Gson;
import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.R;
import com.qualera.cqu.LectureTestAttribute;

import app.db.dao.LectureTest;
import app.subscription.ExamPaper;
import app.subscription.ExamResult;
import app.subscription.ExamSession;
import app.subscription.GameSession;
import app.subscription.LectureEntry;
import app.subscription.QuestionSet;
import app.subscription.SubjectDocument;
import app.ui.DialogHelper;
import app.util2.AppConfig;
import app.util2.LayoutScaler;
import app.util2.PathUtils;
import app.util2.TimeFormatter;

import exam.ExamSettings;
import exam.ReportHtml;
import exam.ResultDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteRenderer extends ViewPanel {

    public NoteRenderer(LectureHost host) {
	super(host);
    }

    RoundButton takeTestButton;
    LinearLayout resultInfoContainer, resultDetailContainer;
    ViewGroup detailContainer;
    LectureEntry material;
    TextView noteView;

    /**
     * Inflates a name/value row. The local variable hides the detailContainer field, so this
     * method never touches that field.
     */
    private View createInfoRow(String name, String value) {
	LinearLayout detailContainer = (LinearLayout) LayoutInflater.from(_host.getContext()).inflate(R.layout.name_value_view, null);
	TextView nameView = detailContainer.findViewById(R.id.name_view);
	nameView.setText(name);

	NiceRoundLabel valueView = detailContainer.findViewById(R.id.value_view);
	valueView.setText(value);
	return detailContainer;
    }

    private float getDisplayScale() {
	LayoutScaler.getScreenWidth();
	LayoutScaler.getScreenHeight();
	// The scale is fixed at 1.
	return 1.0F;
    }

    /**
     * Builds one attempt card from a stored JSON result. If parsing or marking throws, it returns
     * the bare inflated card with no summary rows and no button handlers.
     */
    private View createAttemptView(String res, String title, boolean showCorrection, LinearLayout.LayoutParams params) {
	View attemptView = LayoutInflater.from(resultDetailContainer.getContext()).inflate(R.layout.lecture_test_result_attempt, null);
	TextView titleView = (TextView) attemptView.findViewById(R.id.title_view);
	titleView.setText(title);
	ImageView markBox = (ImageView) attemptView.findViewById(R.id.mark_box);
	RoundButton detailButton = (RoundButton) attemptView.findViewById(R.id.detail_button);
	RoundButton correctionButton = (RoundButton) attemptView.findViewById(R.id.correction_button);

	LinearLayout resultContainer = (LinearLayout) attemptView.findViewById(R.id.result_summary_container);

	// The attribute is taken from the controller's current entry, not from the material field set
	// by bind.
	LectureTestAttribute attribute = _host.getLectureController().getChapter().getCurrent().testAttribute;

	Gson gson = new Gson();

	Map<String, Object> map;
	ExamResult result;
	try{
	    // Gson gets the raw HashMap class, so values come back as untyped JSON values.
	    map = gson.fromJson(res, new HashMap<String, Object>().getClass());
	    result = new ExamResult(map);
	    // Marking is rescaled to the test's obtainable mark before the score, percent and pass
	    // check are read.
	    result.applyMarking(attribute.ObtainableMark, 0.0);
	}
	catch(Exception ex){
	    return attemptView;
	}
	// The percent is compared with PassMark, which bind displays as a percentage; with a pass mark
	// of 50, a result of 60 percent passes.
	boolean passMark = result.getPercent() >= attribute.PassMark;
	// For theory tests, or when there is no positive pass mark, the icon is hidden but keeps its
	// space in the layout.
	if (!attribute.IsObjective || attribute.PassMark<=0) {
	    markBox.setVisibility(View.INVISIBLE);
	} else {
	    markBox.setImageDrawable(_view.getContext().getResources().getDrawable(passMark ? R.drawable.ic_correct : R.drawable.ic_wrong));
	}



	Map<String, String> viewMap = new HashMap<>();
	viewMap.put("Score", result.getScoreInt() + "/" + result.getTargetMarkInt());
	viewMap.put("Time Spent", TimeFormatter.formatClock(result.getTotalTime()));
	String dateString = TimeFormatter.toDateTime(result.getDate()).toString("yyyy-MM-dd hh:mm a");
	viewMap.put("Date", dateString);

	// viewMap is a HashMap, so Score, Time Spent and Date are added in hash order, not the order
	// they were put in.
	for (String key : viewMap.keySet()) {
	    resultContainer.addView(createInfoRow(key, viewMap.get(key)), params);
	}

	detailButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		new ResultDialog(result, "").showDialog(_host.getActivity(), title + " Result");
	    }
	});

	if (showCorrection) {
	    correctionButton.setOnClickListener(new View.OnClickListener() {
		// Wraps the outer method so onClick can pass it as a method reference callback to
		// fetchLectureData.
		private void showCorrection(ExamSession session) {
		    NoteRenderer.this.showCorrection(session);
		}

		@Override
		public void onClick(View v) {
		    _host.getLectureController().fetchLectureData(_host.getLectureController().getChapter().getCurrent(), this::showCorrection);
		}

	    });
	    // Corrections are shown in practice mode, or in pass mode once the pass mark is reached;
	    // the first attempt card never offers them because it is built with showCorrection false.
	    boolean correctionAllowed = attribute.IsPracticeMode();
	    if (!correctionAllowed) {
		if (attribute.IsPassMode() && passMark) {
		    correctionAllowed = true;
		}
	    }
	    if (!correctionAllowed) {
		correctionButton.setVisibility(View.INVISIBLE);
	    }
	} else {
	    correctionButton.setVisibility(View.INVISIBLE);
	}
	return attemptView;
    }

    /**
     * Builds the note in a fixed order: pass-mode warning, AI tutor hint, then retake rule. A null
     * record means no attempt yet, so only the note is filled and the result containers stay
     * empty.
     */
    private void bindResults(LectureTestAttribute attribute, float scale, LinearLayout.LayoutParams params, LectureTest record) {
	String note = "NOTE: ";
	if (attribute.IsPassMode()) {
	    note += "Corrections will not be shown to you if your score is below the pass mark. ";
	}
	if (attribute.EnableChatBot) {
	    note += "Use the AI Tutor during the test to get help if you get stuck. ";
	}
	if (attribute.Retake) {
	    note += "You can take this test several times.";
	} else {
	    if (record == null) {
		note += "You can take this test only once. Start the test only when you are prepared.";
	    } else {
		note += "You have already taken this test. This test can be taken only once.";
	    }
	}
	noteView.setText(note);
	if (record != null) {
	    List<View> infoList = new ArrayList<>();
	    infoList.add(createInfoRow("Attempt Count", record.attemptCount + ""));
	    infoList.add(createInfoRow("Last Attempt", TimeFormatter.timeAgo(record.lastDate)));
	    DialogHelper.addViewsToGroup(resultInfoContainer, infoList, scale, params);

	    List<View> detailList = new ArrayList<>();
	    detailList.add(createAttemptView(record.firstResult, "First Attempt", false, params));
	    // The best attempt number is inserted through %s, so any value type prints as text.
	    detailList.add(createAttemptView(record.bestResult, String.format("Best Attempt (#%s)", record.bestAttemptNumber), true, params));
	    DialogHelper.addViewsToGroup(resultDetailContainer, detailList, scale, params);
	}
    }

    @Override
    public View createView() {
	View contentView = LayoutInflater.from(_host.getContext()).inflate(R.layout.lecture_test_material_viewer, null);
	detailContainer = contentView.findViewById(R.id.detail_container);
	noteView = contentView.findViewById(R.id.note_view);
	resultInfoContainer = contentView.findViewById(R.id.result_info_container);
	resultDetailContainer = contentView.findViewById(R.id.result_detail_container);

	takeTestButton = contentView.findViewById(R.id.take_test_button);
	takeTestButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		startTest();
	    }
	});
	return contentView;
    }

    private void openProUpgrade() {
	Intent intent = new Intent(_host.getActivity(), ProActActivity.class);
	_host.getActivity().startActivity(intent);
    }

    /**
     * Runs its checks in order: activation, a matching objective or theory section, the subject
     * paper, then the season. On the first failure it shows a message and stops, so no session is
     * built from partial data.
     */
    private void startTest() {
	if (!AppConfig.isActivatedFlag()) {
	    DialogHelper.showMessageDialog(_host.getContext(), "This test is currently locked. An activation key is required to access it. Please initiate the activation process now to unlock this test.", "Classroom", "Activate", () -> {
		openProUpgrade();
	    }, "Close");
	    return;
	}
	GameSession mainSession = _host.getGameSession();
	LectureEntry material = _host.getGameSession().learnSection.getCurrentEntry();
	LectureTestAttribute testAttribute = material.testAttribute;

	SubjectDocument sd = null;
	if (testAttribute.IsObjective && mainSession.hasObjective()) {
	    sd = mainSession.objectiveSection;
	} else if (!testAttribute.IsObjective && mainSession.hasTheory()) {
	    sd = mainSession.theorySection;
	}
	if (sd == null) {
	    DialogHelper.showMessageDialog(_host.getContext(), "Oops! The test data is invalid. Please report this error to customer support team.", "Start Test", "Okay", null, "");
	    return;
	}

	ExamPaper paper = sd.getSubject(testAttribute.Subject);
	if (paper == null) {
	    DialogHelper.showMessageDialog(_host.getContext(), "Oops! The test data is invalid. Please report this error to customer support team.", "Start Test", "Okay", null, "");
	    return;
	}
	// The season must be one of the paper's subsets before it is applied as the override mode.
	if (!PathUtils.contains(paper.subsets, testAttribute.Season)) {
	    DialogHelper.showMessageDialog(_host.getContext(), "Oops! The test data is invalid. Please report this error to customer support team.", "Start Test", "Okay", null, "");
	    return;
	}
	paper.setOverrideMode(testAttribute.Season);

	// A value that is not an integer, such as "ALL", becomes 0 and selects all questions; "10"
	// gives 10 and turns the flag off. qnNumber is only used to set that flag.
	int qnNumber = PathUtils.isInteger(testAttribute.QuestionNumber) ? Integer.parseInt(testAttribute.QuestionNumber) : 0;
	boolean useAllQuestion = qnNumber == 0;
	QuestionSet qSet = new QuestionSet(paper, testAttribute.ShuffleQuestion, testAttribute.ShuffleOption, useAllQuestion);
	List<QuestionSet> qSetList = new ArrayList<>();
	qSetList.add(qSet);
	ExamSession session = new ExamSession(qSetList, testAttribute.Duration, testAttribute.Mode, material.getDisplayPath());
	session.passMark = testAttribute.PassMark;
	session.setLectureInfo(_host.getLectureController().getLectureInfo());

	ExamSettings cfg = new ExamSettings();
	cfg.examMode = testAttribute.Mode;
	cfg.obtainableMark = testAttribute.ObtainableMark;
	// Lecture tests run with pausing disabled and answers hidden, using the attribute's mode and
	// obtainable mark.
	cfg.fromLecture = true;
	cfg.allowPause = false;
	cfg.showAnswers = false;
	_host.setSession(session, cfg);
    }

    /**
     * A null session shows a message and stops. Only the first subject in the session's order is
     * rendered, and the subject spinner is hidden, so the user cannot switch subjects.
     */
    private void showCorrection(ExamSession session) {
	if (session == null) {
	    PathUtils.showMessage(_host.getContext(), "Correction data not found", "View Correction");
	    return;
	}
	View contentView = LayoutInflater.from(_host.getContext()).inflate(R.layout.em_correction_view, null);
	WebView contentPanel = (WebView) contentView.findViewById(R.id.webview);
	contentPanel.getSettings().setSupportZoom(true);
	contentPanel.getSettings().setBuiltInZoomControls(true);

	Spinner tabBox = (Spinner) contentView.findViewById(R.id.subject_box);
	List<String> subList = session.getSubjectOrder();
	tabBox.setAdapter(PathUtils.createSpinnerAdapter(_host.getContext(), subList));
	String title = " | " + _host.getLectureController().getChapter().getCurrent().getDisplayPath();
	PathUtils.loadHtml(contentPanel, ReportHtml.buildSubjectHtml(session, subList.get(0), title, true));

	AlertDialog.Builder builder = new AlertDialog.Builder(_host.getContext());
	builder.setTitle("View Correction");

	builder.setView(contentView);
	builder.setPositiveButton("Close", null);
	tabBox.setVisibility(View.GONE);
	builder.show();
    }

    @Override
    public void release() {

    }

    @Override
    public void bind(LectureEntry entry) {
	this.material = entry;
	LectureTestAttribute attribute = entry.testAttribute;
	GameSession mainSession = _host.getGameSession();
	int qnCount = 0;
	if (attribute.QuestionNumber.equalsIgnoreCase("ALL")) {
	    SubjectDocument sd = attribute.IsObjective ? mainSession.objectiveSection : mainSession.theorySection;
	    ExamPaper paper = sd == null ? null : sd.getSubject(attribute.Subject);
	    qnCount = paper == null ? 0 : paper.getNumberFor(attribute.Season);
	} else {
	    qnCount = Integer.parseInt(attribute.QuestionNumber);
	}

	// Clears all three containers first, so binding again does not stack duplicate rows.
	detailContainer.removeAllViews();
	resultInfoContainer.removeAllViews();
	resultDetailContainer.removeAllViews();

	float scale = getDisplayScale();
	Context context = _host.getContext();
	List<View> infoList = new ArrayList<>();
	infoList.add(createInfoRow("Number of Question", qnCount + ""));
	// Duration and obtainable mark are left out in study mode; the pass mark row appears only in
	// pass mode.
	if (!attribute.IsStudyMode()) {
	    infoList.add(createInfoRow("Duration", TimeFormatter.formatClock(attribute.Duration)));
	    infoList.add(createInfoRow("Obtainable Mark", attribute.ObtainableMark + ""));
	}
	if (attribute.IsPassMode()) {
	    infoList.add(createInfoRow("Pass Mark", attribute.PassMark + "%"));
	}

	int margin = (int) (context.getResources().getDimension(R.dimen.small_padding));
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	params.setMargins(0, margin, 0, margin);
	DialogHelper.addViewsToGroup(detailContainer, infoList, scale, params);
	// The stored record for this entry's key arrives in a callback, and the attempt views are
	// added when it does.
	LectureTest.loadByMaterial(entry.getKey(), (record) -> {
	    bindResults(attribute, scale, params, record);
	});
    }
}
