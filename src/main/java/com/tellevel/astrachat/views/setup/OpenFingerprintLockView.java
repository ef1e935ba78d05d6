/*
 * Collects next and back commands plus an OpenFingerprintLockModel, then pushes all three onto its
 * OpenFingerprintLockViewActivity in updateViewFromModel. The setters only store references, so
 * nothing reaches the activity until that update runs, and commands set later show up only on the
 * next update.
 */
package com.tellevel.astrachat.views.setup;

import com.tellevel.astrachat.views.SetupViewBase;
import com.tellevel.astrachat.views.ViewActivityKind;

import unnamed.Command;
import unnamed.ViewModel;
import unnamed.OpenFingerprintLockModel;

public class OpenFingerprintLockView extends SetupViewBase implements OpenFingerprintLockViewContract {

    private Command nextCommand;
    private Command backCommand;
    private OpenFingerprintLockModel model;

    @Override
    protected void updateViewFromModel() {
        // Relies on the activity being an OpenFingerprintLockViewActivity, the class
        // getActivityClass names.
        OpenFingerprintLockViewActivity activity = (OpenFingerprintLockViewActivity) this.activity;
        activity.setNextCommand(nextCommand);
        activity.setBackCommand(backCommand);
        activity.setModel(model);
    }

    @Override
    public Class<? extends ViewActivityKind> getActivityClass() {
        return OpenFingerprintLockViewActivity.class;
    }

    @Override
    public void setModel(ViewModel model) {
        // Null also fails instanceof, throwing before the model is stored or attached.
        if (model instanceof OpenFingerprintLockModel) {
            this.model = (OpenFingerprintLockModel) model;
        } else {
            throw new IllegalArgumentException("model is wrong type");
        }

        // register this view with the model
        model.attachView(this);
    }

    @Override
    public void setNextCommand(Command nextCommand) {
        this.nextCommand = nextCommand;
    }

    @Override
    public void setBackCommand(Command backCommand) {
        this.backCommand = backCommand;
    }
}
