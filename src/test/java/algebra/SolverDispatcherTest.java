package algebra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import util.SolveCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The solver as the assistant reaches it: free text through SolverDispatcher.autoSolve, and a
 * chosen topic of topics.xml through SolverDispatcher.SolveTask.
 */
@RunWith(RobolectricTestRunner.class)
public class SolverDispatcherTest {

    private static WorkingsBlock solveTopic(String topic, String text) throws Exception {
        return solveTopic(RuntimeEnvironment.getApplication(), topic, text);
    }

    /** Charts are drawn on the screen that asked, so they need an activity's context. */
    private static WorkingsBlock solveTopic(Context context, String topic, String text) throws Exception {
        final List<WorkingsBlock> solved = new ArrayList<WorkingsBlock>();
        new SolverDispatcher.SolveTask(context, new SolveCallback() {
            @Override
            public void onSolved(WorkingsBlock workings) {
                solved.add(workings);
            }
        }).execute(topic, text).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, solved.size());
        return solved.get(0);
    }

    private static String lastStep(WorkingsBlock block) {
        return block.steps.get(block.steps.size() - 1);
    }

    @Test
    public void solvesALinearEquation() {
        WorkingsBlock block = SolverDispatcher.autoSolve("2x+3=7");
        assertEquals("x = 2", block.title);
    }

    @Test
    public void aLinearAnswerCollectsItsConstants() throws Exception {
        assertEquals("x = 5", SolverDispatcher.autoSolve("x-4=1").title);
        assertEquals("x = -3", SolverDispatcher.autoSolve("x+3=0").title);
        assertEquals("x = 2 and x = 5", SolverDispatcher.autoSolve("x^2-7x+10=0").title);
        assertEquals("x = 0", solveTopic("Algebra: Linear equations", "3x=x").title);
    }

    @Test
    public void solvesAQuadraticWithTwoRoots() {
        WorkingsBlock block = SolverDispatcher.autoSolve("x^2+2x-8=0");
        assertEquals("x = -4.0 and 2.0", lastStep(block));
    }

    @Test
    public void solvesAPairOfSimultaneousEquations() {
        WorkingsBlock block = SolverDispatcher.autoSolve("2x+y=7;x-y=2");
        assertEquals("x = 3.0, y = 1.0", block.title);
    }

    @Test
    public void evaluatesAnArithmeticExpression() {
        WorkingsBlock block = SolverDispatcher.autoSolve("(12-4)/2+3^2");
        assertEquals(13.0, Double.parseDouble(block.title), 1e-9);
    }

    @Test
    public void anExponentTakesOnlyItsDigits() {
        WorkingsBlock block = SolverDispatcher.autoSolve("x^2y+2x^2y");
        assertEquals("3.0*x^(2.0)*y", block.title);
    }

    @Test
    public void findsMeanMedianAndModeOfAList() throws Exception {
        assertEquals(4.0, Double.parseDouble(solveTopic("Statistics: Mean", "2,3,3,5,7").title), 1e-9);
        assertEquals(3.0, Double.parseDouble(solveTopic("Statistics: Median", "7,3,5,3,2").title), 1e-9);
        // values with their frequencies, 1 given twice: 1 five times, 5 once
        assertEquals(1.0, Double.parseDouble(solveTopic("Statistics: Median", "1,5,1;3,1,1").title), 1e-9);
        assertEquals(3.0, Double.parseDouble(solveTopic("Statistics: Mode", "2,3,3,5,7").title), 1e-9);
    }

    @Test
    public void convertsANumberBase() throws Exception {
        WorkingsBlock block = solveTopic("Number bases: Base conversion", "25_(10);2");
        assertEquals("11001_(2)", block.title);
        assertEquals("25_(10) = 11001_(2)", lastStep(block));
        // ten million and more in base ten
        assertEquals("46113200_(8)", solveTopic("Number bases: Base conversion", "100110001001011010000000_(2);8").title);
    }

    @Test
    public void aQuadraticInequalityWithARootAtZeroIsSolvedOutsideItsRoots() throws Exception {
        assertEquals(" 0.0 > x > 3.0", solveTopic("Inequalities: Quadratic inequalities", "x^2-3x>0").title);
    }

    @Test
    public void factorisationTakesOutTheLowestPowerOfACommonVariable() throws Exception {
        assertEquals("x^(2.0)*(x+1.0)", solveTopic("Algebra: Factorisation", "x^2+x^3").title);
    }

    @Test
    public void aChartOfMoreValuesThanLabelsDrawsTheLabelledOnes() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        WorkingsBlock block = solveTopic(screen, "Statistics: Pie chart", "a,b;3,5,2");
        // 3 and 5 of a total of 8
        assertTrue(block.steps.get(0).contains(">b (225°)<"));
    }

    @Test
    public void unreadableInputIsNotSolved() throws Exception {
        assertNull(SolverDispatcher.autoSolve("what is x?"));
        assertNull(solveTopic("Algebra: Linear equations", "2x+=?"));
    }

    @Test
    public void unactivatedWorkingsShowOnlyTheFirstThird() {
        WorkingsBlock block = SolverDispatcher.autoSolve("2x+3=7");
        String page = block.getBody();
        assertTrue(page.contains("Please activate to view the remaining workings"));
        assertTrue(page.contains("2x + 3 = 7"));
        assertFalse(page.contains("Collecting like terms"));
    }
}
