/*
 * Base for lecture viewers: getView builds the view once through createView, caches it and copies
 * it to _view, and show delegates to bind.
 */
package app.tutor;

import android.view.View;

import app.subscription.LectureEntry;

public abstract class ViewPanel
{
    protected LectureHost host;
    protected View view=null;
    // The same host and view under the names some viewers use.
    protected LectureHost _host;
    protected View _view;


    public ViewPanel(LectureHost host) {
        this.host=host;
        this._host=host;
    }

    public abstract View createView();
    public abstract void release();

    public abstract void bind(LectureEntry entry);

    public View getView() {
        if(view==null)view=createView();
        _view=view;
        return view;
    }

    public void show(LectureEntry entry) {
        bind(entry);
    }
}
