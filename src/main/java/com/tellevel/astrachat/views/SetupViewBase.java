package com.tellevel.astrachat.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * The view of a screen: holds the model and its commands and hands them to its activity. show()
 * registers the view and starts the activity with the view's id in the intent.
 */
public abstract class SetupViewBase {
    public static final String VIEW_ID = "view_id";
    /**
     * Views stay here from register() until their activity finishes. The activity finds its view
     * by the id in its intent.
     */
    private static final Map<Integer, SetupViewBase> views = new HashMap<Integer, SetupViewBase>();
    /**
     * Ids start at 1, so the intent default of 0 never matches a view.
     */
    private static int lastId;

    protected ViewActivityBase activity;
    private int id;

    public abstract Class<? extends ViewActivityKind> getActivityClass();

    protected void initializeActivity() {
    }

    protected void bindActivity() {
    }

    protected void updateViewFromModel() {
    }

    public Object saveState() {
        return null;
    }

    public void restoreState(Object state) {
    }

    public void show(Context context) {
        Intent intent = new Intent(context, getActivityClass()).putExtra(VIEW_ID, register());
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Registers this view, for an activity that is already there; its intent takes the id.
     */
    public int register() {
        synchronized (views) {
            id = ++lastId;
            views.put(id, this);
        }
        return id;
    }

    public void refresh() {
        if (activity != null) {
            updateViewFromModel();
            activity.updateViewFromModel();
        }
    }

    public void close() {
        if (activity != null) {
            activity.finish();
        }
    }

    static SetupViewBase find(int id) {
        synchronized (views) {
            return views.get(id);
        }
    }

    /**
     * The state is restored before the activity is initialized and bound, so both see it. refresh
     * then draws the model.
     */
    void attach(ViewActivityBase activity, Object state) {
        this.activity = activity;
        if (state != null) {
            restoreState(state);
        }
        initializeActivity();
        bindActivity();
        refresh();
    }

    void detach(ViewActivityBase activity, boolean finishing) {
        // A replaced activity can be destroyed after its successor has attached, so only the
        // current one is unset.
        if (this.activity == activity) {
            this.activity = null;
        }
        // The view stays registered across a configuration change, so the new activity finds it by
        // the same id.
        if (finishing) {
            synchronized (views) {
                views.remove(id);
            }
        }
    }
}
