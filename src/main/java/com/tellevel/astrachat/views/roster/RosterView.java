/*
 * Connects the roster model to its screen. setModel stores the model and registers this view with
 * it. When the activity attaches, initializeActivity puts the model on it. show() opens
 * StealthRosterViewActivity.
 */
package com.tellevel.astrachat.views.roster;

import com.tellevel.astrachat.views.SetupViewBase;
import com.tellevel.astrachat.views.ViewActivityKind;

import unnamed.ModelView;
import unnamed.RosterModel;
import unnamed.ViewModel;

/**
 * The roster's view: hands the model, which holds the contact commands, to the activity.
 */
public class RosterView extends SetupViewBase implements ModelView {
    private RosterModel model;

    @Override
    public void setModel(ViewModel model) {
        this.model = (RosterModel) model;
        model.attachView(this);
    }

    @Override
    protected void initializeActivity() {
        ((RosterViewActivity) activity).model = model;
    }

    @Override
    public Class<? extends ViewActivityKind> getActivityClass() {
        return StealthRosterViewActivity.class;
    }
}
