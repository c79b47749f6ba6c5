package app.tutor;

import android.view.View;

import app.subscription.LectureEntry;

public abstract class ViewPanel
{
    protected LectureHost host;
    protected View view=null;


    public ViewPanel(LectureHost host) {
        this.host=host;
    }

    public abstract View createView();
    public abstract void release();

    public abstract void bind(LectureEntry entry);

    public View getView() {
        if(view==null)view=createView();
        return view;
    }
}
