/*
 * Holds a back command and a disabled-screen-lock model for a setup screen, and copies both onto
 * its DisabledScreenLockViewActivity when updateViewFromModel runs. setModel accepts only a
 * DisabledScreenLockModel, which it stores before registering this view with that model.
 */
package com.tellevel.astrachat.views.setup;

import com.tellevel.astrachat.views.SetupViewBase;
import com.tellevel.astrachat.views.ViewActivityKind;

import unnamed.Command;
import unnamed.DisabledScreenLockModel;
import unnamed.ViewModel;

public class DisabledScreenLockView extends SetupViewBase implements DisabledScreenLockViewContract {

    private Command backCommand;
    private DisabledScreenLockModel model;

    @Override
    protected void updateViewFromModel() {
        // The cast assumes the activity is the class getActivityClass returns; any other type
        // throws ClassCastException.
        DisabledScreenLockViewActivity activity = (DisabledScreenLockViewActivity) this.activity;
        activity.setBackCommand(backCommand);
        activity.setModel(model);
    }

    @Override
    public Class<? extends ViewActivityKind> getActivityClass() {
        return DisabledScreenLockViewActivity.class;
    }

    @Override
    public void setModel(ViewModel model) {
        // A null or mismatched model fails this test and throws, so attachView is never reached
        // for it.
        if (model instanceof DisabledScreenLockModel) {
            this.model = (DisabledScreenLockModel) model;
        } else {
            throw new IllegalArgumentException("model is of wrong type");
        }

        // register this view with the model
        model.attachView(this);
    }

    @Override
    public void setBackCommand(Command backCommand) {
        this.backCommand = backCommand;
    }
}
