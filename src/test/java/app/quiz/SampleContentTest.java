package app.quiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import app.util2.AssetUtils;
import app.util2.Crypto;

/**
 * The sample practice content read as ContentConfig reads it: settings decrypted with the key made
 * from mergeinfo, the subject banks through QuizBank and a subject's question file through
 * SubsetConfig (RANDOM merges both subsets); with no subject ticked the bank reports no selection, which refuses the start.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleContentTest {
    private static final String CONTENT = "res/sample";

    private Map<String, String> settings(Context context) {
        // The first 8 characters of the content code's hash are the key for the settings and for
        // the question files (see getSelectedElements).
        String key = Crypto.hash("SMP-sample-2024").substring(0, 8);
        String text = Crypto.decrypt(AssetUtils.readAssetTextOrBase64(context, CONTENT + "/ssetting.tds", true), key);
        // The raw HashMap class is used as the target type, so every settings value is taken to be
        // a string.
        return new Gson().fromJson(text, new HashMap<String, String>().getClass());
    }

    @Test
    public void objectiveBankLoadsTheCompulsorySubjectsQuestionsAndRefusesAnEmptySelection() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> meta = settings(context);
        assertEquals("Sample Exam", meta.get("contentname"));

        QuizBank bank = new QuizBank(context, meta.get("objective"));
        assertArrayEquals(new String[]{"Mathematics", "English"}, bank.subjectNames);
        assertTrue(bank.hasSelected());
        // By default only the first subject is ticked, with a count of 3, so one root comes back
        // below.
        assertArrayEquals(new Integer[]{3}, bank.getSelectedCounts());

        String key = Crypto.hash("SMP-sample-2024").substring(0, 8);
        Element[] roots = bank.getSelectedElements(context, CONTENT, key);
        assertEquals(1, roots.length);
        assertEquals(4, roots[0].getElementsByTagName("queset").getLength());
        assertEquals("SMP\\Mathematics\\2019\\1", ((Element) roots[0].getElementsByTagName("queset").item(0)).getAttribute("id"));

        // Subset 2 is RANDOM, which merges both subsets: 4 + 4 = 8 question sets.
        bank.subjects[0].selectSubset(2);
        assertEquals("RANDOM", bank.subjects[0].getCurrentSubset());
        assertEquals(8, bank.getSelectedElements(context, CONTENT, key)[0].getElementsByTagName("queset").getLength());

        bank.subjects[1].selectSubset(1);
        // imagesEnabled acts as the subject's ticked flag here. With it set, English appears as a
        // second root, and clearing it on both subjects leaves no selection.
        bank.subjects[1].imagesEnabled = true;
        assertEquals("2020", bank.subjects[1].getCurrentSubset());
        assertEquals("English", bank.getSelectedElements(context, CONTENT, key)[1].getElementsByTagName("subject").item(0).getTextContent());

        bank.subjects[0].imagesEnabled = false;
        bank.subjects[1].imagesEnabled = false;
        assertFalse(bank.hasSelected());
    }

    @Test
    public void theoryBankHoldsFinalAndClosenessQuestions() {
        Context context = RuntimeEnvironment.getApplication();
        QuizBank bank = new QuizBank(context, settings(context).get("theory"));
        // The theory bank yields its questions from the first root only; its first two groups are
        // FINAL then CLOSENESS.
        Element root = bank.getSelectedElements(context, CONTENT, Crypto.hash("SMP-sample-2024").substring(0, 8))[0];
        assertEquals(3, root.getElementsByTagName("queset").getLength());
        assertEquals("FINAL", root.getElementsByTagName("gpn").item(0).getTextContent());
        assertEquals("CLOSENESS", root.getElementsByTagName("gpn").item(1).getTextContent());
    }
}
