/*
 * Turns a mode name and an input array into a worked solution. process upper-cases the name into a
 * Mode, stores the raw inputs under that mode and cleans them; for CALCULATOR it evaluates the
 * first input into a WorkingsBlock of steps and answer. The mode and inputs are static shared
 * state, overwritten on every call.
 */
package algebra;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Routeur de mode de calculatrice.
 *
 * Associe des cha\u00eenes utilisateur aux valeurs d'\u00e9num\u00e9ration et conserve la
 * derni\u00e8re entr\u00e9e par mode.
 */
public class CalculatorRouter {
  public static enum Mode {
    NONE, CALCULATOR
  }

  public static Map<Mode, String[]> inputs = new LinkedHashMap<>();
  public static Mode mode = Mode.NONE;

  public static void setMode(String text) {
    String normalized = text.toUpperCase(Locale.ROOT);
    // Mode.valueOf throws IllegalArgumentException for any name but NONE or CALCULATOR;
    // "calculator" is accepted after upper-casing.
    mode = Mode.valueOf(normalized);
  }

  private static WorkingsBlock calculate(String rawExpr) {
    String answerStr;
    List<String> tmpArr = new ArrayList<>();
    tmpArr.add("= ");
    Expression2 t = new Expression2(rawExpr, true, tmpArr, null, false, false, false, WorkingsFormatter.timesEntity);
    answerStr = "" + t.evaluateAndLog(null);
    List<String> workings = t.settings.steps;
    return new WorkingsBlock(workings, answerStr, true);
  }

  public static WorkingsBlock process(String type, String[] inputarr) {
    WorkingsBlock solution = null;
    String normalized = type.toUpperCase(Locale.ROOT);
    mode = Mode.valueOf(normalized);
    // The array is stored before cleanArray runs, so inputs keeps the uncleaned values.
    inputs.put(mode, inputarr);
    inputarr = WorkingsFormatter.cleanArray(inputarr);
    int inputarr_len = inputarr.length;
    // For NONE no case matches, so process returns null.
    switch (mode) {
      case CALCULATOR:
        solution = calculate(inputarr[0]);
        break;
    }
    return solution;
  }
}
