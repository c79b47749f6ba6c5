/*
 * Builds one tile of the quick-view grid from a question and a label, and tracks whether the tile
 * is selected and attempted. applyStyle draws the text style from the selected flag and the border
 * from the attempted flag. Attempted state and, when marks are requested, the correct or wrong
 * mark are read from a Question or a TheoryQuestion, depending on the object's exact class. A tap
 * on an enabled, unselected tile selects it and notifies the listener. The grid clears the
 * previous tile through deselect.
 */
package app.ui;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallatec.qualera.R;

import app.quiz.Question;
import app.quiz.TheoryQuestion;
import app.util2.SessionState;

public class QuickViewItem
{
  public View view;
  public int index;
  public int number;
  public boolean attempted;
  public RelativeLayout layout;
  private boolean selected;
  private TextView numberBox;
  private ImageView markBox;
  private QuickViewItem.OnQuickItemClickListener listener;
  /**
   * The row passed as quiz_view_id supplies the context for inflation and the resources used in
   * styling.
   */
  public QuickViewItem(LinearLayout quiz_view_id, int index, int number, int q_total, QuickViewItem.OnQuickItemClickListener listener, Object question, boolean isCorrect, String label)
  {
    this.listener = listener;
    this.index = index;
    this.number = number;
    this.view = quiz_view_id;
    this.layout = (RelativeLayout) LayoutInflater.from(quiz_view_id.getContext()).inflate(R.layout.quick_view_item, null);
    numberBox = this.layout.findViewById(R.id.quick_view_item_number);
    markBox = this.layout.findViewById(R.id.quick_view_item_mark);
    numberBox.setText(label);
    // Exact class check: any other object is cast to TheoryQuestion.
    if (question.getClass().equals(Question.class))
    {
      Question q = (Question) question;
      // For Question the attempted flag is read from q.skipped, while TheoryQuestion uses hasAnswer().
      this.attempted = q.skipped;
      if (isCorrect)
        showMark(q.correct);
    }
    else
    {
      TheoryQuestion q = (TheoryQuestion) question;
      this.attempted = q.hasAnswer();
      if (isCorrect)
        showMark(q.isScored());
    }
    // Runs after attempted is set, so the first border already matches the question.
    applyStyle();
    // SessionState may disable the tile for this number. Click listeners are attached only if it
    // stays enabled, so a disabled tile never reports taps.
    SessionState.disableIfLocked(this.layout, this.number);
    if(this.layout.isEnabled())
    {
      this.layout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          onItemTapped();
        }
      });
      this.numberBox.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          onItemTapped();
        }
      });
    }
  }
  private void onItemTapped()
  {
    // Tapping the already-selected tile does nothing, so the listener is not called again.
    if(selected) return;
    select();
    listener.onItemClicked(this);
  }
  private void applyStyle()
  {
    if(selected)
    {
      numberBox.setTextColor(view.getResources().getColor(R.color.selectedForeColor));
      numberBox.getTypeface();
      numberBox.setTypeface(Typeface.DEFAULT_BOLD);
      // getDimension returns pixels, so setTextSize is told to read its argument as pixels.
      numberBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimension(R.dimen.quick_big_text_size));
    }
    else
    {
      numberBox.setTextColor(view.getResources().getColor(R.color.unselectedForeColor));
      numberBox.getTypeface();
      numberBox.setTypeface(Typeface.DEFAULT);
      numberBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimension(R.dimen.quick_main_text_size));
    }
    // The border depends only on attempted, so a selected tile keeps its attempted border.
    if(attempted)
      layout.setBackground(layout.getResources().getDrawable(R.drawable.quick_view_border_attempted));
    else
      layout.setBackground(layout.getResources().getDrawable(R.drawable.quick_view_border));
  }
  public void setAttempted(boolean value)
  {
    attempted = value;
    applyStyle();
  }
  public void deselect()
  {
    selected = false;
    applyStyle();
  }
  public void showMark(boolean correct)
  {
    // The mark stays hidden unless this is called. Its background uses correctColor or wrongColor.
    markBox.setVisibility(View.VISIBLE);
    (correct ? markBox : markBox).setBackgroundColor(view.getResources().getColor((correct ? R.color.correctColor : R.color.wrongColor)));
  }
  public void select()
  {
    selected = true;
    applyStyle();
  }
  public interface OnQuickItemClickListener
  {
    public void onItemClicked(QuickViewItem sender);
  }
}
