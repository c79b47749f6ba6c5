/*
 * Static state shared across screens: controller and view references that are set elsewhere, the
 * current level with an unlocked switch, and a cache of QuestionOptionView lists keyed by
 * position. Nothing here fills the references, so callers must set them before use, such as
 * roundButton before setRoundButtonIcon.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.zenvotro.nicev.RoundButton;

import app.quiz.ContentConfig;
import app.quiz.ExamSession;
import app.quiz.TestReport;
import app.ui.QuestionOptionView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionState
{
    public static ContentConfig firstController;
    public static ExamSession secondController;
    public static TestReport controller;
    public static View leftView;
    public static View rightView;
    public static View roundButton;

    public static int currentLevel;
    public static boolean unlocked = false;

    private static Map<Integer, List<QuestionOptionView>> cachedLists = new HashMap<>();

    /**
     * Only ever disables: with unlocked false and currentLevel 2, a view of level 3 is disabled,
     * while a level 2 view keeps its state.
     */
    public static void disableIfLocked(View view, int level){
        if(unlocked){
            return;
        }

        // views above the current level stay disabled until unlocked
        if(level > currentLevel){
            view.setEnabled(false);
        }
    }

    public static int getMinLevel(){
        return 2 + 1;
    }

    public static int getMaxLevel(){
        return 4 + 1;
    }

    static public List<QuestionOptionView> getCachedList(Integer position){
        return cachedLists.get(position);
    }

    static public boolean hasCachedList(Integer position){
        return cachedLists.containsKey(position);
    }

    /**
     * Swaps in a new map instead of clearing the old one, so a list fetched earlier is left as it
     * is.
     */
    static public void clearCache(){
        cachedLists = new HashMap<>();
    }

    static public void putCachedList(Integer position, List<QuestionOptionView> list){
        cachedLists.put(position, list);
    }

    /**
     * roundButton must be a RoundButton because of the cast; the icon is tinted white.
     */
    public static void setRoundButtonIcon(Context context, int res, String label){

        RoundButton btn = (RoundButton) SessionState.roundButton;
        Bitmap bitmap = BitmapUtils.tintResourceBitmap(context, res, Color.WHITE);

        btn.setIcon(bitmap);
        btn.setText(label);
    }
}
