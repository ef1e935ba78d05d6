/*
 * Connects the add-contact model to its screen. setModel must run before the activity attaches,
 * because initializeActivity reads the stored model. The model also gets this view through
 * attachView, so it can reach the screen.
 */
package com.tellevel.astrachat.views.contact;

import com.tellevel.astrachat.views.SetupViewBase;
import com.tellevel.astrachat.views.ViewActivityKind;

import unnamed.AddContactModel;
import unnamed.ModelView;
import unnamed.ViewModel;

/**
 * Add-contact's view: hands the model and its back, add and done commands to the activity.
 */
public class AddContactView extends SetupViewBase implements ModelView {
    private AddContactModel model;

    @Override
    public void setModel(ViewModel model) {
        this.model = (AddContactModel) model;
        model.attachView(this);
    }

    @Override
    protected void initializeActivity() {
        // The cast holds when the screen was opened through show(), which starts
        // getActivityClass().
        AddContactViewActivity activity = (AddContactViewActivity) this.activity;
        activity.setModel(model);
        activity.setBackCommand(model.backCommand);
        activity.setAddCommand(model.addCommand);
        activity.setDoneCommand(model.doneCommand);
    }

    @Override
    public Class<? extends ViewActivityKind> getActivityClass() {
        return AddContactViewActivity.class;
    }
}
