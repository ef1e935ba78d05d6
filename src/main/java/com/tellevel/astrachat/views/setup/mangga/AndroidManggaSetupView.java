/*
 * Connects a ManggaSetupModel to the StealthSetupViewActivity screen. bind type-checks the model
 * and attaches this view to it, and the setters store the commands this view receives.
 * initializeActivity then copies the model and every stored command into the activity held in the
 * inherited activity field. The setters must run before initializeActivity, because the activity
 * only gets the values present at that moment. State is saved as the model object itself, and
 * restoreState rebinds that same object.
 */
package com.tellevel.astrachat.views.setup.mangga;

import com.tellevel.astrachat.views.SetupViewBase;
import com.tellevel.astrachat.views.ViewActivityKind;

import unnamed.Command;
import unnamed.ManggaSetupModel;
import unnamed.ManggaSetupView;
import unnamed.ViewModel;

public class AndroidManggaSetupView extends SetupViewBase implements ManggaSetupView {

    /**
     * Set only by bind. The same object is handed to the activity and returned from saveState.
     */
    private ManggaSetupModel model;

    private Command cancelCommand;
    private Command nextCommand;
    private Command retryCommand;
    private Command backCommand;
    private Command selectCountryCodeCommand;
    private Command saveCommand;
    private Command requestSmsVerificationCommand;
    private Command checkCodeCommand;
    private Command checkPersistentDataCommand;
    private Command detectHasSufficientConnectivityCommand;


    @Override
    public void bind(ViewModel model) {
        // restoreState also comes through here, so a null saved state fails with this exception
        // rather than leaving the field null.
        if (model == null) {
            throw new NullPointerException("model null in AndroidManggaSetupView.bind");
        }

        if (!(model instanceof ManggaSetupModel)) {
            // A non-null model of any other ViewModel type is rejected before the field is
            // touched.
            throw new IllegalArgumentException();
        }

        this.model = (ManggaSetupModel) model;
        // The field is assigned before attachView, so this.model is already usable if the model
        // calls back into the view while attaching.
        this.model.attachView(this);
    }

    @Override
    public void setCancelCommand(Command cancelCommand) {
        this.cancelCommand = cancelCommand;
    }

    @Override
    public void setRetryCommand(Command retryCommand) {
        this.retryCommand = retryCommand;
    }

    @Override
    public void setBackCommand(Command backCommand) {
        this.backCommand = backCommand;
    }

    @Override
    public void setSaveCommand(Command saveCommand) {
        this.saveCommand = saveCommand;

    }

    @Override
    public void setRequestSmsVerificationCommand(Command requestSmsVerificationCommand) {
        this.requestSmsVerificationCommand = requestSmsVerificationCommand;
    }

    @Override
    public void setCheckCodeCommand(Command checkCodeCommand) {
        this.checkCodeCommand = checkCodeCommand;
    }

    @Override
    public void setSelectCountryCodeCommand(Command selectCountryCodeCommand) {
        this.selectCountryCodeCommand = selectCountryCodeCommand;
    }

    @Override
    public void setCheckPersistentDataCommand(Command checkPersistentDataCommand) {
        this.checkPersistentDataCommand = checkPersistentDataCommand;
    }
    @Override
    public void setDetectHasSufficientConnectivityCommand(Command detectHasSufficientConnectivityCommand) {
        this.detectHasSufficientConnectivityCommand = detectHasSufficientConnectivityCommand;
    }
    @Override
    protected void initializeActivity() {
        // The cast relies on the inherited activity being an instance of the class that
        // getActivityClass returns; any other activity type throws ClassCastException here.
        StealthSetupViewActivity activity = ((StealthSetupViewActivity) super.activity);

        // Each forwarded value is copied once, so a setter called after this point does not reach
        // the activity.
        activity.setModel(model);
        activity.setRequestSmsVerificationCommand(requestSmsVerificationCommand);
        activity.setCancelCommand(cancelCommand);
        activity.setNextCommand(nextCommand);
        activity.setRetryCommand(retryCommand);
        activity.setCheckCodeCommand(checkCodeCommand);
        activity.setBackCommand(backCommand);
        activity.setSaveCommand(saveCommand);
        activity.setSelectCountryCodeCommand(selectCountryCodeCommand);
        activity.setCheckPersistentDataCommand(checkPersistentDataCommand);
        activity.setDetectHasSufficientConnectivityCommand(detectHasSufficientConnectivityCommand);

    }

    @Override
    public Class<? extends ViewActivityKind> getActivityClass() {
        return StealthSetupViewActivity.class;
    }

    @Override
    public Object saveState() {
        // The live model object is the saved state, so restoring brings back exactly the same
        // model rather than a copy made here.
        return model;
    }

    @Override
    public void restoreState(Object state) {
        // Casts the saved object back and reruns bind, which reattaches this view to the model; an
        // object that is not a ViewModel throws ClassCastException.
        bind((ViewModel) state);
    }
}
