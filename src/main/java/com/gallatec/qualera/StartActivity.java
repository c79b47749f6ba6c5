/*
 * Builds the home screen. onCreate loads the app configuration and fills a container with tappable
 * feature rows, some of which appear only when their AppConfig flag is set. It also wires a
 * navigation drawer with a profile header, a carousel of question and answer cards read from an
 * asset, a notification badge fed by a CountViewModel, and a notification permission request.
 * Every feature row and the notification icon share one click handler, onClick, which compares the
 * clicked view by identity against the stored view fields and starts the matching activity.
 * onResume refreshes the profile header and the activate row, so changes made on other screens
 * show when the user returns.
 */
package com.gallatec.qualera;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationView;
import com.qualera.db.UserProfile;

import app.quiz.ContentConfig;
import app.quiz.CountViewModel;
import app.quiz.QuestionDeck;
import app.subscription.ExamLoader;
import app.tutor.QuizLauncher;
import app.ui.AppMenuHandler;
import app.ui.DialogHelper;
import app.ui.MenuRowBuilder;
import app.util2.AppConfig;
import app.util2.AssetUtils;
import app.util2.BitmapDecoder;
import app.util2.BitmapUtils;
import app.util2.ColorRotator;
import app.util2.ListUtils;
import app.util2.PermissionRequester;
import app.util2.SessionState;

import java.io.File;
import java.util.List;

public class StartActivity extends BaseActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * Rows that onCreate never builds, because their flag is off, keep their null value. A clicked
     * view never equals null, so the matching branch in onClick can't be reached for those rows.
     */
    View navHeader, practiceView = null, activateView = null, dictionaryView = null, literatureView = null, challengeView = null;
    View virtualAgentView = null, searchView = null, analysisView = null, examinerView = null, careerView = null, gameView = null, leaderboardView;
    View classroomView = null;
    /**
     * Created in setupInfoCards and cleared in onDestroy.
     */
    QuestionDeck infoCards;
    Toolbar toolbar;
    CountViewModel viewModel;
    Menu menu;
    ImageView notifyIcon;
    PermissionRequester permissionHelper;

    private void openTutor() {
        QuizLauncher.startHomeSession(this);
    }

    /**
     * Called from setupDrawer and again on every onResume, so navHeader must already be inflated.
     * The photo is decoded only when the file has content. A missing or zero-length file reports
     * length 0, which leaves the header image as it was.
     */
    private void refreshProfile() {
        File photoFile = AssetUtils.createFilesFile(this, getString(R.string.photo_file_name));
        ImageView profilePicture = navHeader.findViewById(R.id.profile_picture);
        if(photoFile.length() > 0){
            profilePicture.setImageBitmap(BitmapDecoder.decode(photoFile));
        }

        String userName = UserProfile.getInstance().name;
        ((TextView)navHeader.findViewById(R.id.user_name)).setText(userName);
        // Each call replaces the earlier click listener rather than adding a second one, so
        // repeated resumes still open the profile only once per tap.
        profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
    }

    /**
     * The help icon and the contact text open the same contact sheet, with the same false
     * argument.
     */
    private void setupContactLink(){
        findViewById(R.id.help_icon).setOnClickListener((v) ->{
            DialogHelper.createContactSheet(StartActivity.this, false);
        });
        TextView contact = findViewById(R.id.contact);
        // Hiding only changes visibility. The underline and the listener below are still applied
        // to the hidden view.
        if(AppConfig.isContactHidden()){
            contact.setVisibility(View.GONE);
        }
        SpannableString content = new SpannableString(contact.getText());
        // The span covers the whole text. For example, a 10-character label is underlined from
        // index 0 to 10.
        content.setSpan(new UnderlineSpan(), 0, contact.getText().length(), 0);
        contact.setText(content);

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.createContactSheet(StartActivity.this, false);
            }
        });
    }

    private void setupInfoCards(){
        // The asset path is the folder resource joined directly to the file name, with no
        // separator added, so the folder string has to end with its own separator.
        String content = AssetUtils.readAssetText(this, getString(R.string.asset_app_folder) + getString(R.string.info_content_name));
        infoCards = new QuestionDeck(content);

        View previousBox = findViewById(R.id.previous_info);
        View nextBox = findViewById(R.id.next_info);
        TextView questionBox = findViewById(R.id.question_box);
        TextView answerBox = findViewById(R.id.answer_box);
        // Each card is a String array with the question at index 0 and the answer at index 1. The
        // deck's current card is shown first, and the arrows show whatever previous() and next()
        // return.
        String[] item = infoCards.current();
        questionBox.setText(item[0]);
        answerBox.setText("Ans: " + item[1]);

        previousBox.setOnClickListener((v) ->{
            String[] content1 = infoCards.previous();
            questionBox.setText(content1[0]);
            answerBox.setText("Ans: " + content1[1]);
        });
        nextBox.setOnClickListener((v) ->{
            String[] content1 = infoCards.next();
            questionBox.setText(content1[0]);
            answerBox.setText("Ans: " + content1[1]);
        });
    }

    private void setupDrawer(){
        drawerLayout = findViewById(R.id.nav_drawer);
        // The toggle links the toolbar's drawer indicator to drawerLayout. It reads the toolbar
        // field, so setupToolbar must run before this method, as it does in onCreate.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        // Brings the indicator in line with the drawer's current open or closed state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header has to be inflated before refreshProfile, which looks up its image and name
        // views inside navHeader.
        navHeader = navigationView.inflateHeaderView(R.layout.nav_drawer_header);
        refreshProfile();

        menu = navigationView.getMenu();
        updateMenu();

        navHeader.findViewById(R.id.edit_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
    }

    /**
     * Label examples: a count of 12 gives "+9", a count of 5 gives "5", and 0 or a negative count
     * gives no text, so the icon is drawn without a number.
     */
    private void updateNotificationBadge(int count){
        String label = "";
        if(count > 9){
            label = "+9";
        } else if(count > 0){
            label = count + "";
        }
        int color = getResources().getColor(R.color.darkColorAccent);
        notifyIcon.setImageBitmap(BitmapUtils.drawLetterIcon(getDrawable(R.drawable.ic_notifications), label, Color.WHITE, color, 20));

    }

    private void updateMenu(){
        String productName = AppConfig.productShortName.toLowerCase();
        MenuItem likeUs = menu.findItem(R.id.likeusMenu);
        // The like-us entry is hidden when no page name is configured. The About entry takes its
        // title from the product name.
        if(AppConfig.facebookPage.length() == 0)
            likeUs.setVisible(false);
        MenuItem aboutApp = menu.findItem(R.id.aboutQualeraMenu);
        aboutApp.setTitle("About " + AppConfig.productName);

    }

    private void openProfile(){
        startActivity(new Intent(this, ProfileActivity.class));
        // The drawer is closed after the profile screen starts, so it is shut when the user comes
        // back.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The Integer is unboxed on this call, so the observed value must not be null.
     */
    private void setNotificationCount(Integer count){
        updateNotificationBadge(count);
    }

    /**
     * The row is only ever hidden, never shown again. Running this in both onCreate and onResume
     * hides it on return once activation happens elsewhere.
     */
    private void updateActivateVisibility(){
        if(AppConfig.isActivated(this)){
            activateView.setVisibility(View.GONE);
        }
    }

    private void exitApp(){
        // Pairs with the ListUtils.initialize call made in onCreate.
        ListUtils.cleanup();
        finish();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Returning true tells NavigationView to show the item as selected.
        AppMenuHandler.handleMenuItem(navigationView, menuItem);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it calls exitApp instead of the default back
        // handling, so the ListUtils cleanup runs before the activity finishes.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            exitApp();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each branch picks a target screen. A view that matches no branch returns without
        // starting anything.
        if(v == practiceView){
            int totalExams = AppConfig.dataItems.length;
            // The practice row goes straight to SubjectActivity only when exactly one subject is
            // loaded and that subject lacks both sections. With two subjects, or one subject that
            // has both sections, SelectExamActivity opens instead.
            boolean hasSubscription = ExamLoader.getInstance().getSubjectCount() == 1 && !ExamLoader.getInstance().getFirstSubject().hasBothSections();
            if(!hasSubscription){
                Intent modeIntent = new Intent(this, SelectExamActivity.class);
                startActivity(modeIntent);
            } else{
                String activeExam = AppConfig.dataItems[0];
                ContentConfig activeSetting = new ContentConfig(this, activeExam);
                // Type 1 is chosen when objective content exists, and type 2 otherwise.
                // SubjectActivity's subtitle shows 1 as Objective and any other value as Theory.
                if(activeSetting.hasObjective()){
                    activeSetting.activeSetType = 1;
                } else {
                    activeSetting.activeSetType = 2;

                }
                // The config is stored before launch because SubjectActivity finishes immediately
                // when firstController is null.
                SessionState.firstController = activeSetting;
                activeSetting.loadSets(this);
                intent = new Intent(this, SubjectActivity.class);
                startActivity(intent);
            }
            // Returns early because this branch has already started its own activity, so the
            // shared startActivity below is skipped.
            return;
        } else if(v == careerView){
            intent = new Intent(this, CareerInstitutionActivity.class);
        } else if(v == dictionaryView){
            intent = new Intent(this, DictionaryActivity.class);
        } else if(v == literatureView){
            intent = new Intent(this, LiteratureActivity.class);
        } else if(v == activateView){
            intent = new Intent(this, ProActActivity.class);
        } else if(v == challengeView){
            intent = new Intent(this, ChallengeActivity.class);
        } else if(v == virtualAgentView){
            intent = new Intent(this, VirtualAssistantActivity.class);
        } else if(v == searchView){
            intent = new Intent(this, QuestionSearchActivity.class);
        } else if(v == analysisView){
            intent = new Intent(this, AnalysisActivity.class);
        } else if(v == examinerView){
            intent = new Intent(this, ExaminerActivity.class);
        } else if(v == gameView){
            intent = new Intent(this, GameActivity.class);
        } else if(v == notifyIcon){
            intent = new Intent(this, NotificationActivity.class);
        } else if(v == leaderboardView){
            intent = new Intent(this, LeaderboardActivity.class);
        } else if(v == classroomView){
            intent = new Intent(this, ClassroomActivity.class);
        } else {
            return;
        }

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // The configuration must load before any row is built, since the flags and names below
        // come from it. On failure, the only effect is a toast, and setup continues.
        AppConfig.loadConfig();
        if(!AppConfig.configLoaded){
            Toast.makeText(getApplicationContext(),R.string.failed_to_start, Toast.LENGTH_LONG).show();
        }

        notifyIcon = findViewById(R.id.notify_icon);
        notifyIcon.setOnClickListener(this);
        // Draws the icon with an empty badge so it has an image before the view model reports a
        // count.
        updateNotificationBadge(0);

        ViewGroup container = findViewById(R.id.start_page_item_container);
        activateView = findViewById(R.id.activate);
        activateView.setOnClickListener(this);
        findViewById(R.id.tutor_icon).setOnClickListener((v) ->{
            openTutor();
        });
        // Each row takes the next rotator color in creation order, so the colors shift depending
        // on which optional rows are present.
        ColorRotator rotator = new ColorRotator();
        MenuRowBuilder rowBuilder = new MenuRowBuilder();
        // The subtitle parses questionCount with Integer.valueOf, so a non-numeric value throws
        // NumberFormatException here.
        practiceView = rowBuilder.addMenuItem(container, String.format(getString(R.string.practice_exam_title), AppConfig.examName),
                String.format(getString(R.string.with_no_question), ListUtils.formatNumber((Integer.valueOf(AppConfig.questionCount)))), R.drawable.practice, rotator.nextColor());
        practiceView.setOnClickListener(this);

        // Each optional row is created only when its flag is set. Otherwise its field stays null.
        if(AppConfig.lectureConfigured){
            classroomView = rowBuilder.addMenuItemWithBadge(container, getString(R.string.classroom_title),
                    "Study Materials, Exercises and AI Tutor", R.drawable.classroom, rotator.nextColor(), true);
            classroomView.setOnClickListener(this);
        }

        if(AppConfig.hasLectureFile){
            String teacherReport = AppConfig.replacePlaceholders("Examiners' Report");
            examinerView = rowBuilder.addMenuItem(container, teacherReport,
                    "Important observations from the chief examiners", R.drawable.ic_report_white, rotator.nextColor());
            examinerView.setOnClickListener(this);
        }

        searchView = rowBuilder.addMenuItem(container, getString(R.string.search_title),
                getString(R.string.search_desc), R.drawable.ic_search, rotator.nextColor());

        searchView.setOnClickListener(this);

        analysisView = rowBuilder.addMenuItem(container, getString(R.string.performance_analysis_title),
                getString(R.string.performance_analysis_desc), R.drawable.ic_trending_up, rotator.nextColor());
        analysisView.setOnClickListener(this);

        gameView = rowBuilder.addMenuItem(container, getString(R.string.educatioal_game_title),
                getString(R.string.educatioal_game_desc), R.drawable.games, rotator.nextColor());
        gameView.setOnClickListener(this);

        leaderboardView = rowBuilder.addMenuItem(container, getString(R.string.leaderboard_name),
                getString(R.string.leaderboard_desc), R.drawable.ic_leaderboard, rotator.nextColor());
        leaderboardView.setOnClickListener(this);

        gameView.setOnClickListener(this);

        if(AppConfig.hasLitFile){
            literatureView = rowBuilder.addMenuItem(container, String.format(getString(R.string.literature_title), AppConfig.examName),
                    "Summary of prescribed literature textbooks", R.drawable.literature, rotator.nextColor());
            literatureView.setOnClickListener(this);
        }

        if(AppConfig.hasDucFile){
            String challengeTitle = AppConfig.replacePlaceholders( "[ExamName] Challenge");
            challengeView = rowBuilder.addMenuItem(container, challengeTitle,
                    "Compete in real time with your peers and win prizes", R.drawable.cup, rotator.nextColor());
            challengeView.setOnClickListener(this);
        }

        if(AppConfig.licenseValid) {
            careerView = rowBuilder.addMenuItem(container, getString(R.string.career_and_institutions),
                    getString(R.string.career_institution_desc), R.drawable.school_adviser, rotator.nextColor());
            careerView.setOnClickListener(this);
        }

        if(AppConfig.hasContentFile){
            dictionaryView = rowBuilder.addMenuItem(container, getString(R.string.dictionary_title),
                    getString(R.string.dictionary_desc), R.drawable.dictionary, rotator.nextColor());
            dictionaryView.setOnClickListener(this);
        }

        virtualAgentView = findViewById(R.id.virtual_agent);
        virtualAgentView.setOnClickListener(this);


        // These calls rely on the fields set above. setupToolbar assigns the toolbar field that
        // the drawer toggle in setupDrawer needs, so their order matters.
        updateActivateVisibility();
        setupToolbar(AppConfig.productName);
        setupDrawer();
        setupInfoCards();

        ListUtils.initialize(" ", null);

        // The provider is scoped to this activity. The observer is bound to its lifecycle, so
        // counts reach the badge only while the screen is active.
        viewModel = new ViewModelProvider(this).get(CountViewModel.class);
        viewModel.getCount().observe(this, (count) -> {
            setNotificationCount(count);
        });

        setupContactLink();
        // Both callbacks are empty, so the outcome of the notification permission request changes
        // nothing on this screen.
        permissionHelper = new PermissionRequester(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new PermissionRequester.PermissionCallback() {
            @Override
            public void onDenied(List<String> denied) {

            }

            @Override
            public void onGranted() {

            }
        });
        permissionHelper.request();

    }


    @Override
    protected void onDestroy() {
        // Clears the info cards before the superclass teardown.
        infoCards.clear();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded so the requester can match them to its own request.
        permissionHelper.onResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActivateVisibility();
        refreshProfile();
    }

    @Override
    public String getScreenName() {
        return "start";
    }

    @Override
    protected void setupToolbar(String title) {
        // Assigns the toolbar field that setupDrawer passes to ActionBarDrawerToggle.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(title);
        toolbar.setTitle(title);
    }
}
