/*
 * Connects a SelectCountryCodeModel to SelectCountryCodeViewActivity. bind accepts only that model
 * type and attaches this view to it, and the setters keep a cancel command and an argument-taking
 * selection command until initializeActivity passes them to the activity. Unlike the setup view,
 * saving and restoring state is handed to the activity rather than kept in the model.
 */
package com.tellevel.astrachat.views.setup.mangga;

import com.tellevel.astrachat.views.SetupViewBase;
import com.tellevel.astrachat.views.ViewActivityKind;

import unnamed.ArgumentCommand;
import unnamed.Command;
import unnamed.CountryCodeSelectionView;
import unnamed.ViewModel;
import unnamed.SelectCountryCodeModel;

public class SelectCountryCodeView extends SetupViewBase implements CountryCodeSelectionView {
    private SelectCountryCodeModel model;
    private Command cancelCommand;
    private ArgumentCommand selectCountryCodeCommand;

    /**
     * Depends on the inherited activity already existing; the state returned is whatever the
     * activity produces.
     */
    @Override
    public Object saveState() {
        return activity.saveState();
    }

    @Override
    public void restoreState(Object state) {
        activity.resumeState(state);
    }

    @Override
    public void bind(ViewModel model) {
        // A null model also fails the instanceof test, so null gets this IllegalArgumentException
        // rather than a NullPointerException.
        if (!(model instanceof SelectCountryCodeModel))
            throw new IllegalArgumentException("model is of wrong type");

        this.model = (SelectCountryCodeModel) model;
        model.attachView(this);
    }


    @Override
    public void setSelectCountryCodeCommand(ArgumentCommand selectCountryCodeCommand) {
        this.selectCountryCodeCommand = selectCountryCodeCommand;
    }

    @Override
    public void setCancelCommand(Command cancelCommand) {
        this.cancelCommand = cancelCommand;
    }


    @Override
    protected void initializeActivity() {
        // The cast assumes the activity is the class named by getActivityClass; only the values
        // set before this call are passed on.
        SelectCountryCodeViewActivity activity = (SelectCountryCodeViewActivity) this.activity;

        activity.setModel(model);
        activity.setCancelCommand(cancelCommand);
        activity.setSelectCountryCodeCommand(selectCountryCodeCommand);
    }

    @Override
    public Class<? extends ViewActivityKind> getActivityClass() {
        return SelectCountryCodeViewActivity.class;
    }
}
