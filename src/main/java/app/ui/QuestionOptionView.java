/*
 * Wraps one answer-option row (letter, radio button, HTML content in a WebView, result mark) and
 * keeps it in step with a ChoiceAdapter group that records the chosen option in its current field.
 * A user pick, through the radio or the letter, goes to selectByUser. It ignores disabled or
 * already-selected options, calls select to swap the group's choice, then tells the listener.
 * reset, hide and setOptionText let a row be reused. release detaches the row and drops its view
 * references, after which the other methods cannot be used.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gallatec.qualera.R;

import app.util2.ChoiceAdapter;
import app.util2.PathUtils;

public class QuestionOptionView
{
    Context context;
    OnOptionSelectedListener listener;
    private boolean selected;
    private boolean enabled=true;
    RadioButton radio;
    TextView letterView;
    ImageView markView;
    WebView optionWeb;
    public ChoiceAdapter group=null;
    public int index;
    View rootView;
    public QuestionOptionView(View rootView, int index,String content, OnOptionSelectedListener listener, ChoiceAdapter group)
    {
        this.listener=listener;
        // The passed rootView only supplies the context. The field is then replaced by a newly
        // inflated row with no parent, which the caller has to add to a layout.
        this.context=rootView.getContext();
        this.group=group;
        this.index=index;
        this.rootView=LayoutInflater.from(context).inflate(R.layout.question_option,null);
        this.optionWeb=this.rootView.findViewById(R.id.option_box);
        this.radio=this.rootView.findViewById(R.id.select_option_box);
        this.letterView=this.rootView.findViewById(R.id.letter_box);
        this.markView=this.rootView.findViewById(R.id.mark_box);
        // index 1 is shown as 'A', 2 as 'B', ...
        this.letterView.setText(Character.toString ((char) (index+64)));
        PathUtils.loadHtml(this.optionWeb,content);
        this.radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The selected check stops select()'s own setChecked(true) from re-entering
                // selectByUser.
                if(isChecked && !selected)
                    selectByUser();
            }
        });
        letterView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap on the letter becomes a radio click only while the option is enabled. That
                // click checks the radio and runs the listener above.
                if(enabled)
                        radio.performClick();
            }
        });
    }
    public void select()
    {
        selected=true;
        radio.setChecked(true);
        // group.current holds the previously chosen option. If it is a different option, it is
        // unchecked and the group's selection is cleared before this one is recorded.
        QuestionOptionView currentView = (QuestionOptionView) this.group.current;
        if(currentView != null)
        {
            if(this != currentView)
            {
                currentView.deselect();
                this.group.clearSelection();
            }
        }
        this.group.setCurrent(this);
    }
    public void setAnswerable(boolean answerable)
    {
        this.enabled=answerable;
        // Enabling clears any correct or wrong mark. Disabling leaves the mark in place.
        if(this.enabled)
            this.markView.setImageDrawable(null);
        this.radio.setEnabled(answerable);
    }
    public void release()
    {
        detachFromParent();
        this.radio=null;
        this.markView=null;
        this.letterView=null;
        this.optionWeb=null;
        this.rootView=null;
    }
    public void hide()
    {
        reset();
        rootView.setVisibility(View.GONE);
    }
    public void selectByUser()
    {
        // Ignores a pick while disabled or already selected, so the listener fires once per real
        // change.
        if(!this.enabled || this.selected)
            return;
        select();
        if(listener != null)
            listener.onOptionSelected(this);
    }
    public void reset()
    {
        selected=false;
        this.enabled=true;
        this.radio.setEnabled(true);
        this.radio.setChecked(false);
        this.markView.setImageDrawable(null);
        // Clears group.current only when it points at this option, so resetting another row keeps
        // the group's choice.
        Object currentView = this.group.current;
        if(currentView != null)
        {
            if(currentView == this)
            {
                this.group.current=null;
            }
        }
    }
    public void detachFromParent()
    {
        // Guarded so it works both before the row is added to a parent and after release has
        // cleared rootView.
        if(this.rootView != null && this.rootView.getParent() != null)
            ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
    }
    public void markResult(boolean correct)
    {
        (correct?this.markView:this.markView).setImageDrawable((correct?context.getResources().getDrawable(R.drawable.ic_correct):context.getResources().getDrawable(R.drawable.ic_wrong)));
        // After marking, the option cannot be picked until reset or setAnswerable(true).
        this.enabled=false;
        this.radio.setEnabled(false);
    }
    public void deselect()
    {
        // Unlike reset, this leaves the enabled state, the mark and the group untouched.
        selected=false;
        this.radio.setChecked(false);
    }
    public void setOptionText(String text)
    {
        // Reset first, so a reused row does not carry over the previous question's check or mark.
        reset();
        PathUtils.loadHtml(optionWeb,text);
        rootView.setVisibility(View.VISIBLE);
    }
    public interface OnOptionSelectedListener
    {
        public void onOptionSelected(QuestionOptionView sender);
    }
}
