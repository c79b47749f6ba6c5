/*
 * Lays out a grid of QuickViewItem tiles, one per label, for either an objective QuestionSet or a
 * TheoryQuestionSet, and shows the attempted count as "Attempted n/total". buildGrid fills the
 * container LinearLayout row by row, starting a new row every `columns` tiles, and pairs each
 * label with the question at the same index. A tile tap goes through ItemClickHandler, which makes
 * it the single selected tile and reports the quiz id and the tile's 1-based number. setAttempted
 * and selectItem take a 0-based index.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallatec.qualera.R;

import java.util.ArrayList;
import java.util.List;

import app.quiz.Question;
import app.quiz.TheoryQuestion;
import app.quiz.QuestionSet;
import app.quiz.TheoryQuestionSet;
import app.util2.ListUtils;
import app.util2.PathUtils;

public class QuickViewGrid
{
  /**
   * Stays null until a tile is tapped or selectItem is called.
   */
  public QuickViewItem selectedItem;
  public int attemptedCount = 0;
  public int total;
  int columns;
  final int MIN_ROW_SIZE = 5;
  final int MAX_ITEMS = 100;
  List<QuickViewItem> items = new ArrayList<>();
  public String quizId;
  String[]itemLabels;
  int[] columnCounts = {7,5,7,10,12};
  private View container;
  private OnAttemptedChangeListener listener;
  private TextView attemptedText;
  public QuickViewGrid(String quizId, OnAttemptedChangeListener listener, TextView attemptedText, View container, Object questionSet, boolean scoreDisplay, String[]labels)
  {
    this.quizId=quizId;
    this.itemLabels=labels;
    // total is the label count, so the question array must have at least that many entries.
    total=labels.length;
    this.listener=listener;
    this.attemptedText=attemptedText;
    this.container=container;
    int maxRows=(int)Math.ceil((double)total/(double)columns);
    buildGrid(questionSet,scoreDisplay);
    updateAttemptedText();
  }
  private void buildGrid(Object questionSet, boolean isCorrect)
  {
    ItemClickHandler itemClickHandler = new ItemClickHandler();
    LinearLayout.LayoutParams itemLayoutParams;
    // The set type is chosen by exact class. Anything that is not exactly QuestionSet is cast to
    // TheoryQuestionSet.
    QuestionSet objectiveSet = questionSet.getClass().equals(QuestionSet.class) ? (QuestionSet) questionSet : null;
    TheoryQuestionSet theorySet = (!questionSet.getClass().equals(QuestionSet.class)) ? (TheoryQuestionSet) questionSet : null;
    View rootWidget = container;
    Context context=rootWidget.getContext();
    int screenWidth = PathUtils.getScreenWidth();
    int size = PathUtils.getSizeClass(context);
    // Number of columns per screen size class
    columns = new int[]{5, 5, 7, 10, 15}[size];
    LinearLayout row = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.quick_view_row, null);
    row.setWeightSum((float) columns);
    LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    ((LinearLayout) rootWidget).addView(row);
    ListUtils.storeColumnWidth(context, row.getWidth() / columns);
    // Tile height is the screen width divided by the columns, less 32 px. For example, 1080 / 5 -
    // 32 = 184.
    int highestHeightPossible = PathUtils.getScreenWidth() / columns - 32;
    // Width 0 with weight 1, inside a row whose weight sum equals columns, gives every tile an
    // equal share. All tiles share this one params object.
    itemLayoutParams = new LinearLayout.LayoutParams(0, highestHeightPossible);
    itemLayoutParams.weight = 1.0f;
    itemLayoutParams.setMargins(2,2,2,2);
    // count is 1-based. With 5 columns, count 6 has columnIndex 0 and opens the second row; the
    // first row was added before the loop.
    for (int count = 1; count <= total; count++)
    {
      int rowIndex = (count - 1) / columns;
      int columnIndex = (count - 1) % columns;
      if (columnIndex == 0 && count > 1)
      {
        row = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.quick_view_row, null);
        row.setWeightSum((float) columns);
        ((LinearLayout) rootWidget).addView(row);
      }

      Question objectiveQuestion = objectiveSet != null ? objectiveSet.getQuestions()[count - 1] : null;
      TheoryQuestion theoryQuestion = theorySet != null ? theorySet.getQuestions()[count - 1] : null;
      Object question=objectiveQuestion!=null?objectiveQuestion:theoryQuestion;
      QuickViewItem item = new QuickViewItem(row, count-1, count, total, itemClickHandler, question, isCorrect, itemLabels[count - 1]);
      items.add(item);
      RelativeLayout itemLayout = item.layout;
      itemLayout.setLayoutParams(itemLayoutParams);
      row.addView(itemLayout);
      // The starting count is built from each tile's own attempted flag.
      attemptedCount += (item.attempted ? 1 : 0);
    }
    updateAttemptedText();
  }
  private void setSelectedItem(QuickViewItem item)
  {
    if (selectedItem != null && item != selectedItem)
      selectedItem.deselect();
    selectedItem = item;
  }
  private void updateAttemptedText()
  {
    attemptedText.setText(String.format("Attempted %s/%s", attemptedCount, total));
  }
  public void setAttempted(int index, boolean attempted)
  {
    // A negative index means the selected tile, so selectedItem must already be set.
    if(index<0)
      index=selectedItem.index;
    QuickViewItem item=items.get(index);
    boolean previous=item.attempted;
    if(attempted)
    {
      // Returning when nothing changes keeps a tile from being counted twice, or subtracted below
      // its real count.
      if(previous) return;
      attemptedCount++;
    }
    else
    {
      if(!previous) return;
      attemptedCount--;
    }
    item.setAttempted(attempted);
    updateAttemptedText();
  }
  public List<QuickViewItem> getItems()
  {
    return this.items;
  }
  public void selectItem(int index)
  {
    // selectItem styles the tile as selected without calling the listener, unlike a tap.
    QuickViewItem item=items.get(index);
    item.select();
    setSelectedItem(item);
  }
  public interface OnAttemptedChangeListener
  {
    public void onAttemptedChanged(String quizId, int questionNumber);
  }
  private class ItemClickHandler implements QuickViewItem.OnQuickItemClickListener
  {
    @Override
    public void onItemClicked(QuickViewItem sender)
    {
      // The previous tile is deselected before the listener hears the new 1-based number.
      setSelectedItem(sender);
      listener.onAttemptedChanged(quizId, selectedItem.number);
    }
  }
}
