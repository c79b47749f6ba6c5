/*
 * Shows one lecture entry at a time in a viewer chosen by the entry's type, with previous and next
 * buttons, a bottom-sheet list of topics and a tutor chat. Every navigation path (the buttons, the
 * topic sheet and creation itself) calls host.showLecture. showCurrentMaterial swaps the renderer
 * into viewerContainer and updates the label, the buttons and chat visibility. The
 * LectureController is paused while the topic sheet is open or the fragment is stopped, and
 * resumed when the sheet is dismissed and when the fragment resumes. Lecture chat topics are saved
 * and loaded under an empty key.
 */
package app.tutor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.subscription.Chapter;
import app.subscription.LectureEntry;
import app.util2.AppConfig;

import com.zenvotro.nicev.ChatButton;
import com.zenvotro.nicev.NiceRoundLabel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gallatec.qualera.R;

import java.util.List;

public class LectureMaterialFragment extends Fragment {

    public static String tag = "lc_mat";

    // Host reference ------------------------------------------------------------------
    private LectureHost host;

    private LockedMaterialViewer webRenderer;
    private VideoMaterialViewer videoRenderer;
    private WebMaterialViewer audioRenderer;
    private MaterialDownloadPanel otherRenderer;
    private NoteRenderer noteRenderer;
    private PdfMaterialView pdfRenderer;
    private WebMaterialPage defaultRenderer;
    private ChatButton chatButton;

    private LinearLayout viewerContainer;
    private RecyclerView topicList;
    private NiceRoundLabel topicLabel;
    private View sheetView;
    private View nextButton;
    private View previousButton;
    private View menuButton;
    /**
     * Holds the renderer now in viewerContainer so it can be released before another takes its
     * place.
     */
    private ViewPanel currentRenderer = null;
    /**
     * Non-null only while a sheet is shown; the dismiss listener clears it.
     */
    BottomSheetDialog topicSheet = null;
    TutorPanel chatController = null;

    /**
     * The sheet content is inflated once, with no parent, and reused by every sheet dialog.
     * Picking an entry in the adapter goes to onTopicSelected.
     */
    private void setupTopicList() {
        sheetView = LayoutInflater.from(requireContext()).inflate(R.layout.recycler_view_wrapper, null, false);
        topicList = sheetView.findViewById(R.id.recyclerView);
        topicList.setLayoutManager(new LinearLayoutManager(requireContext()));
        LectureMaterialFragment fragment = this;
        TopicAdapter adapter = new TopicAdapter(host.getLectureController(),
                entry -> fragment.onTopicSelected(entry));
        sheetView.setBackgroundColor(requireContext().getResources().getColor(R.color.whiteSmoke));
        topicList.setAdapter(adapter);
    }

    /**
     * A view can have only one parent. The sheet view must therefore be detached from the previous
     * dialog's container before a new dialog takes it, or setContentView would throw.
     */
    private void removeSheetFromParent(){
        if(sheetView.getParent() != null){
            ((ViewGroup)sheetView.getParent()).removeView(sheetView);
        }
    }

    private void updateNavigation(){
        Chapter chapter = host.getLectureController().getChapter();
        LectureEntry current = chapter.getCurrent();
        LectureController session = host.getLectureController();
        // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift at
        // either end of the list.
        previousButton.setVisibility(session.isFirstLecture() ? View.INVISIBLE : View.VISIBLE);
        nextButton.setVisibility(session.isLastLecture() ? View.INVISIBLE : View.VISIBLE);
    }

    private void showTopicSheet(){
        // A new dialog is built on each open, reusing the shared sheet view.
        topicSheet = new BottomSheetDialog(getActivity());
        removeSheetFromParent();
        topicSheet.setContentView(sheetView);
        topicSheet.setCancelable(true);

        // Set up dismiss listener
        topicSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reset reference to indicate sheet is closed
                topicSheet = null;
                host.getLectureController().resume();
            }
        });

        // Expand the bottom sheet fully
        View bottomSheet = topicSheet.findViewById(R.id.design_bottom_sheet);
        // design_bottom_sheet is the Material library's container inside BottomSheetDialog. Its
        // behavior is set to expanded so the whole list shows at once.
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setSkipCollapsed(false);

        // Show the bottom sheet
        host.getLectureController().pause();
        // The pause here pairs with the resume in the dismiss listener, so the controller is held
        // only while the sheet is open.
        topicSheet.show();

        LectureController session = host.getLectureController();
        // The list is refreshed and scrolled to the current entry's location among the chapter
        // names, so the open sheet starts at the topic being viewed.
        int index = session.getChapterNames().indexOf(session.getChapter().getCurrent().location);

        topicList.getAdapter().notifyDataSetChanged();
        topicList.getLayoutManager().scrollToPosition(index);
    }

    private void onTopicSelected(LectureEntry entry){
        //Set the new lecture topic
        host.showLecture(entry);
        // Dismissing also runs the dismiss listener, which clears topicSheet and resumes the
        // controller.
        if(topicSheet != null){
            topicSheet.dismiss();
            topicSheet = null;
        }
    }

    private void onMenuClick(View view) {
        showTopicSheet();
    }

    private void onChatReply(List values){
        // The exam tutor keys topics by question, but lecture chat topics are saved under an empty
        // key.
        host.getLectureController().saveTopics(values, "", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_lecture_material, container, false);
        viewerContainer = root.findViewById(R.id.viewer_container);
        topicLabel = root.findViewById(R.id.topic_label);
        previousButton = root.findViewById(R.id.previous_button);
        nextButton = root.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNextMaterial();
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPreviousMaterial();
            }
        });

        menuButton = root.findViewById(R.id.show_menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTopicSheet();
            }
        });

        LectureMaterialFragment fragment = this; // Reference to the outer fragment
        topicLabel.setOnClickListener(view -> fragment.onMenuClick(view));

        // The Runnable flushes all stored chat data, not one key.
        chatController = new TutorPanel(getActivity(), list -> {
            fragment.onChatReply(list);
        }, new Runnable() {
            @Override
            public void run() {
                host.getLectureController().flushAll(null);
            }
        });
        chatButton = root.findViewById(R.id.chat_button);
        chatButton.setOnClickListener(new View.OnClickListener() {
            private void showReply(String key, List entries){
                chatController.loadHistory(entries, key);
            }
            @Override
            public void onClick(View view) {
                // If the panel already shows the default thread, it is simply shown again.
                // Otherwise it is reset with a lecture prompt for the current entry and its
                // history is loaded.
                String defaultKey = host.getLectureController().getDefaultKey();
                if(defaultKey.equals(chatController.getThreadId())) { chatController.show(getActivity()); return; }

                chatController.show(getActivity());

                LectureEntry entry = host.getLectureController().getChapter().getCurrent();

                String start = PromptBuilder.buildLecturePrompt(entry, host.getLectureController().getUserKey());

                chatController.resetChat(start);

                // Topics are loaded with the empty key, the same one onChatReply saves under, and
                // the reply is shown under defaultKey.
                host.getLectureController()
                        .loadTopics(list -> showReply(defaultKey, list), "");
            }
        });

        // Create the material viewers
        noteRenderer = new NoteRenderer(host);
        // Each renderer is built once and reused; showCurrentMaterial only chooses among them.
        pdfRenderer = new PdfMaterialView(host);
        defaultRenderer = new WebMaterialPage(host);
        videoRenderer = new VideoMaterialViewer(host);
        audioRenderer = new WebMaterialViewer(host);
        otherRenderer = new MaterialDownloadPanel(host);
        webRenderer = new LockedMaterialViewer(host);
        setupTopicList();

        // This runs last so the renderers and the topic list exist before the host is asked to
        // show the current entry.
        host.showLecture(host.getLectureController().getChapter().getCurrent());

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller resumes here and pauses in onStop; the topic sheet also pauses and
        // resumes it.
        host.getLectureController().resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        host.getLectureController().pause();
    }

    public void showCurrentMaterial() {

        updateNavigation();

        Chapter chapter = host.getLectureController().getChapter();
        LectureEntry current = chapter.getCurrent();
        // The label shows the one-based position in the lecture list and the title. For example,
        // index 2 of 10 lectures titled Intro gives "3/10: Intro".
        topicLabel.setText(
                (host.getLectureController().getLectures().indexOf(current) + 1) + "/" +
                        host.getLectureController().getLectures().size() + ": " +
                        current.title);

        LectureController controller = host.getLectureController();

        // The old renderer is released before the switch, even when the same renderer will be
        // picked again.
        if(currentRenderer != null){
            currentRenderer.release();
            currentRenderer = null;
        }

        // Checked in order: tests go to the note renderer; without activation, every entry but the
        // first goes to the locked viewer; then PDF, audio and video each pick their viewer; HTML,
        // image or text use the default page; any other file type gets the download panel.
        currentRenderer = current.isTest() ? noteRenderer :
                !AppConfig.isActivatedFlag() && !current.isFirst() ? webRenderer :
                        current.fileAttribute.IsPDF() ? pdfRenderer :
                                current.fileAttribute.IsAudio() ? audioRenderer :
                                        current.fileAttribute.IsVideo() ? videoRenderer :
                                                current.fileAttribute.IsHTML() ||
                                                        current.fileAttribute.IsImage() ||
                                                        current.fileAttribute.IsText() ?
                                                        defaultRenderer :
                                                        otherRenderer;

        // Show the current material
        viewerContainer.removeAllViews();
        if(currentRenderer != null) {
            viewerContainer.addView(
                    currentRenderer.getView(),
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));

            //Show the current lecture on the selected viewer
            currentRenderer.show(current);
        }

        // Chat is hidden while a test entry is shown.
        chatButton.setVisibility(current.isTest() ? View.GONE : View.VISIBLE);
    }

    public void showNextMaterial() {
        Chapter chapter = host.getLectureController().getChapter();

        List<LectureEntry> lectures = host.getLectureController().getLectures();
        LectureEntry current = chapter.getCurrent();
        int index = lectures.indexOf(current);
        int count = lectures.size();

        // Nothing happens on the last entry or when the list has at most one entry.
        if (index == count - 1 || count <= 1) return;

        LectureEntry entry = lectures.get(index + 1);
        host.showLecture(entry);
    }

    public void showPreviousMaterial() {
        Chapter chapter = host.getLectureController().getChapter();
        LectureEntry current = chapter.getCurrent();

        List<LectureEntry> lectures = host.getLectureController().getLectures();

        int index = lectures.indexOf(current);
        // Nothing happens on the first entry or when the list has at most one entry.
        if (index == 0 || lectures.size() <= 1) return;

        LectureEntry entry = lectures.get(index - 1);
        host.showLecture(entry);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LectureHost) {
            host = (LectureHost)context;
        } else {
            throw new ClassCastException(context.toString() + " must implement the appropriate interface");
        }
    }
}
