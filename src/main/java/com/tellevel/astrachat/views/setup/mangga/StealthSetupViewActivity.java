/*
 * Drives a phone-number registration screen whose pages sit in a ViewFlipper. updateViewFromModel
 * finds the widgets and attaches listeners on its first call. On every call it copies the model's
 * country code and phone number into the fields, and when the model's integer state differs from
 * the last one seen it calls handleStateChanged, which flips pages, shows dialogs or runs
 * commands. User input flows back into the model through text watchers, a PIN listener and click
 * handlers that execute the injected commands. A 60-second countdown holds back the resend-SMS
 * link. onDestroy cancels the timer and disposes the permission subscriptions.
 */
package com.tellevel.astrachat.views.setup.mangga;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import android.support.v4.view.ViewCompat;

import app.notify.AvatarImages;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.tellevel.astrachat.views.ViewActivityBase;
import com.tellevel.stealth.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Locale;

import util.StringUtils;

import unnamed.AnalyticTracker;
import unnamed.Command;
import unnamed.ManggaSetupModel;
import unnamed.ScreenLockSupport;
import unnamed.ServiceLocator;

public class StealthSetupViewActivity extends ViewActivityBase implements TextWatcher {

    /**
     * Child indices of the ViewFlipper; flipToView passes them to setDisplayedChild, so they must
     * match the order of the pages in the mangga_setup layout.
     */
    private static int ENTER_PHONENUMBER_VIEW = 0;
    private static int SERVER_UNREACHABLE_VIEW = 1;
    private static int WAITING_FOR_SMS_VIEW = 2;
    private static int MANGGA_SPLASH_VIEW = 3;
    private static int CELULAR_DATA_REQUIRED_VIEW = 4;
    private ViewFlipper viewFlipper;

    private TextView phoneNumber;
    private TextView message;
    private TextView detailError;



    private TextView editNumber;

    private EditText phoneNumberField;
    private EditText countryCodeField;
    private Button countryCodeButton;
    private Button nextButton;
    private PinEntryEditText enterCodeField;
    private TextView resendSms;

    private ProgressBar remainingTimeProgress;
    private TextView remainingTime;

    /**
     * At most one countdown is live, because getSmsCountdownTimer cancels the existing timer
     * before replacing it.
     */
    private CountDownTimer timer;

    private Command cancelCommand;
    private Command retryCommand;
    protected ManggaSetupModel model;
    private Command requestSmsVerificationCommand;
    private Command checkCodeCommand;
    private Command saveCommand;
    private Command backCommand;
    private Command selectCountryCodeCommand;
    /**
     * Starts at 0, so the first update with any nonzero state, such as 6, triggers
     * handleStateChanged, while a state of 0 would not.
     */
    private int previousModelState;
    private boolean initialized;


    private RxPermissions rxPermissions;
    private Command checkPersistentDataCommand;
    private Command detectHasSufficientConnectivityCommand;
    /**
     * Holds the permission-request subscriptions so that onDestroy can drop their callbacks
     * together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public int getContentViewId() {
        return R.layout.mangga_setup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // updateViewFromModel and onSubmitPhone both use this, so it must exist before either
        // runs.
        rxPermissions = new RxPermissions(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The field is only assigned during the first updateViewFromModel, so it may still be null
        // here.
        if (phoneNumberField != null)
            phoneNumberField.removeTextChangedListener(this);

        backCommand = null;
        cancelCommand = null;
        checkCodeCommand = null;
        requestSmsVerificationCommand = null;
        model = null;
        retryCommand = null;
        saveCommand = null;
        selectCountryCodeCommand = null;
        // Cancelling stops onTick and onFinish from touching views once the activity is gone.
        if (timer != null)
            timer.cancel();

        // Disposing stops a permission result that arrives late from executing commands on a
        // destroyed activity.
        disposables.dispose();
    }

    @Override
    protected void updateViewFromModel() {

        // Runs once: finds the widgets, attaches listeners and requests permissions; later calls
        // only sync the fields and the state.
        if (!initialized) {
            getSupportActionBar().show();
            getSupportActionBar().setTitle(R.string.title_registration);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            viewFlipper = findViewById(R.id.view_flipper);

            countryCodeButton = findViewById(R.id.country_code_button);
            phoneNumberField = findViewById(R.id.phone_field);
            nextButton = findViewById(R.id.next_button);
            // The activity itself is the watcher, so every edit to the phone field reaches
            // onTextChanged and is written to the model.
            phoneNumberField.addTextChangedListener(this);

            enterCodeField = findViewById(R.id.code_failure);
            detailError = findViewById(R.id.txtDetailError);

            countryCodeField = findViewById(R.id.country_code_field);
            resendSms = findViewById(R.id.resendSms);
            // Index 0 of getCompoundDrawables is the left drawable. It stays grey until the
            // countdown finishes and onFinish recolours it.
            resendSms.getCompoundDrawables()[0].setColorFilter(ContextCompat.getColor(this, R.color.grey), PorterDuff.Mode.SRC_IN );

            countryCodeField.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String inCountryCode = s.toString();
                    // Each edit copies the whole code into the model and re-evaluates whether Next
                    // is usable.
                    model.setCountryCode(inCountryCode);
                    updateNextButton();
                }
            });

            enterCodeField.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence str) {
                    // A completed PIN is stored and submitted at once, with no separate confirm
                    // button.
                    model.setVerificationCode(str.toString());
                    onSubmitCode();
                }
            });

            phoneNumber = findViewById(R.id.phone_label);

            remainingTime = findViewById(R.id.remaining_time);
            remainingTimeProgress = findViewById(R.id.remaining_time_progress);
            remainingTimeProgress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);

            editNumber = findViewById(R.id.edit_number);
            editNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit-number link behaves like cancel, so in states 12 and 8 it asks for
                    // confirmation first.
                    onCancel(null);
                }
            });

            message = findViewById(R.id.message);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(phoneNumberField, InputMethodManager.SHOW_IMPLICIT);
            }

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // Focus is requested only in state 6, the phone-entry state. It is posted so it runs
            // after the current layout pass.
            if (model.getState() == 6) {
                phoneNumberField.post(new Runnable() {
                    @Override
                    public void run() {
                        phoneNumberField.requestFocus();
                    }
                });
            }

            initialized = true;


            final Disposable permission = rxPermissions
                    .request(Manifest.permission.READ_PHONE_STATE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) {

                            if (granted) {
                                // Connectivity detection runs only if READ_PHONE_STATE is granted;
                                // on denial it is never executed from here.
                                detectHasSufficientConnectivityCommand.execute();
                            }

                        }
                    });

            disposables.add(permission);

        }

        String phone = model.getPhoneNumber();


        String countryCode =  model.getCountryCode();
        String countryName =  model.getCountryName();

        if (countryCodeButton != null && !countryCodeButton.getText().toString().equals(countryCode)) {
            countryCodeButton.setText(countryName);
        }

        // Only an empty field is filled, so a code the user has typed is never overwritten;
        // setText also fires the watcher above, which writes the same value back to the model.
        if (countryCodeField != null && StringUtils.isEmpty(countryCodeField.getText().toString())) {
            countryCodeField.setText(countryCode);
            // Moves the cursor to the end, for example to position 2 for a two-digit code.
            countryCodeField.setSelection(countryCode.length());
        }

        // Comparing first avoids resetting the text and cursor on every update, since setText
        // fires onTextChanged, which writes the value back into the model.
        if (phoneNumberField != null && phone != null && !phone.equals(phoneNumberField.getText().toString())) {
            phoneNumberField.setText(phone);
            phoneNumberField.setSelection(phone.length());
        } else if (phone == null && phoneNumberField != null) {
            // A null phone empties the field. Through onTextChanged that passes the empty text to
            // model.setPhoneNumber.
            phoneNumberField.setText("");
            phoneNumberField.setSelection(0);
        }

        int state = model.getState();

        // Handles transitions only, so repeated updates while the state stays at 8 do not restart
        // the countdown.
        if (previousModelState != state) {

            previousModelState = state;
            handleStateChanged(state);
        }

    }

    private void handleStateChanged(int state) {
        // Every transition first resets the message to black and calls setDialog(null), so states
        // that set neither end with the default message and no dialog from before.
        message.setText(R.string.message_enter_verification_code);
        message.setTextColor(ContextCompat.getColor(this, R.color.black));
        setDialog(null);
        switch (state) {
            case 1:
                flipToView(CELULAR_DATA_REQUIRED_VIEW);
                break;
            case 6:
                flipToView(ENTER_PHONENUMBER_VIEW);
                if (model.isSmsLookupFailed()) {
                    Toast.makeText(this, getString(R.string.message_sms_lookup_failed),
                            Toast.LENGTH_SHORT).show();
                }
                updateNextButton();
                break;
            // State 7 shows a non-cancellable confirmation of the full number: Send requests the
            // SMS, and Edit runs backCommand.
            case 7:
                setDialog(new AlertDialog.Builder(this)
                        .setTitle(R.string.title_confirm_phone_verification_code)
                        .setCancelable(false)
                        .setMessage(String.format(getString(R.string.message_send_verification_code_to),
                                model.getFullPhoneNumber()))
                        .setPositiveButton(R.string.menu_send, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isFinishing())
                                    return;

                                setDialog(null);
                                requestSmsVerificationCommand.execute();
                            }
                        })
                        .setNegativeButton(R.string.menu_edit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setDialog(null);
                                backCommand.execute();
                            }
                        }).show());
                break;
        case 8:
            {
                message.setText(R.string.message_enter_verification_code);
                message.setTextColor(ContextCompat.getColor(this, R.color.black));
                // The number is shown with a leading "+" before the waiting page appears and a
                // fresh countdown starts.
                phoneNumber.setText("+" + model.getNumberToVerify());
                flipToView(WAITING_FOR_SMS_VIEW);
                getSmsCountdownTimer().start();
            }
            break;
        // Leaves detailError as it was, so the page shows whatever detail text states 10 or 11
        // last set, if any.
        case 9:
            flipToView(SERVER_UNREACHABLE_VIEW);
            break;

        // State 12 flips no page; only the reset at the top of this method applies.
        case 12:
            break;

        // States 10 and 11 share the server-unreachable page and differ only in the detail text.
        case 10:
            detailError.setText(this.getResources().getString( R.string.message_smsFailed));
            flipToView(SERVER_UNREACHABLE_VIEW);
            break;

        case 11:
            detailError.setText(R.string.message_smsErrorServerUnreachable);
            flipToView(SERVER_UNREACHABLE_VIEW);
            break;

        // State 15: Yes retries. No locks the screen through a ScreenLockSupport looked up from
        // ServiceLocator, and lookup exceptions are only printed.
        case 15:
            setDialog(new AlertDialog.Builder(this)
                    .setMessage(R.string.message_registrationNotComplete)
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            retryCommand.execute();
                        }
                    })
                    .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                ((ScreenLockSupport) ServiceLocator.get(ScreenLockSupport.class)).lockScreen();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .show());
            break;
            case 16: {
            // State 16 runs saveCommand directly, with no page change and no dialog.
            saveCommand.execute();

            break;
            }

            case 13:
                // An indeterminate progress dialog. The setDialog(null) at the start of the next
                // transition clears it.
                setDialog(ProgressDialog.show(this, null, getResources().getString(R.string.registering), true));
                break;
        }
    }

    /**
     * Each call cancels the previous timer, builds a new one and stores it in the timer field. The
     * caller must call start().
     */
    public CountDownTimer getSmsCountdownTimer() {
        // The countdown is 60 seconds, ticking once per second, and the progress bar's max is set
        // to match.
        int verificationPeriod = 60;
        remainingTimeProgress.setMax(verificationPeriod);
        if (timer != null)
            timer.cancel();
        timer = new CountDownTimer(verificationPeriod * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Formats minutes and seconds: for example, 59000 ms left gives "0:59" and 60000
                // gives "1:00".
                remainingTime.setText(String.format(Locale.getDefault(),"%01d:%02d",
                        (int) (millisUntilFinished/60000),
                        (int) (millisUntilFinished%60000 / 1000)));
                // Progress counts up in elapsed whole seconds: 59000 ms left gives 60 - 59 = 1.
                remainingTimeProgress.setProgress((int) (verificationPeriod - (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the resend link is enabled and coloured in the primary
                // colour, and the countdown widgets are hidden.
                resendSms.setEnabled(true);
                remainingTime.setVisibility(View.GONE);
                remainingTimeProgress.setVisibility(View.GONE);
                resendSms.setTextColor(AvatarImages.getPrimaryColor(StealthSetupViewActivity.this));
                resendSms.getCompoundDrawables()[0].setColorFilter(AvatarImages.getPrimaryColor(StealthSetupViewActivity.this), PorterDuff.Mode.SRC_IN);
                resendSms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link is disabled, unhooked and greyed before anything else, so it
                        // cannot be tapped twice within one period.
                        resendSms.setEnabled(false);
                        resendSms.setOnClickListener(null);
                        resendSms.setTextColor(ContextCompat.getColor(StealthSetupViewActivity.this, R.color.grey));
                        resendSms.getCompoundDrawables()[0].setColorFilter(ContextCompat.getColor(StealthSetupViewActivity.this, R.color.grey), PorterDuff.Mode.SRC_IN);
                        remainingTime.setVisibility(View.VISIBLE);
                        remainingTimeProgress.setVisibility(View.VISIBLE);
                        // Builds and starts a new countdown, replacing the finished one, then asks
                        // for another SMS.
                        getSmsCountdownTimer().start();
                        requestSmsVerificationCommand.execute();
                    }
                });
            }
        };

        return timer;
    }

    public void setModel(ManggaSetupModel model) {
        this.model = model;
    }

    public void setNextCommand(Command nextCommand) {

    }

    public void onSubmitPhone(View view) {
        // The callback goes on the same way whether or not the permissions were granted.
        final Disposable permission = rxPermissions
                .request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS
                )
        .subscribe(new Consumer<Boolean>() {
            @Override public void accept(Boolean granted) throws Exception {
                // When the command reports that it cannot execute, the user is asked to confirm
                // the number, and OK executes it anyway.
                if (checkPersistentDataCommand.canExecute()) {
                    checkPersistentDataCommand.execute();
                } else {
                    setDialog(new AlertDialog.Builder(StealthSetupViewActivity.this)
                            .setMessage(R.string.message_this_number_seem_invalid_are_you_sure_want_to_register_with_this_number)
                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkPersistentDataCommand.execute();
                                }
                            })
                            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel only clears the dialog, so the user stays on the
                                    // phone-entry page.
                                    setDialog(null);
                                }
                            })
                            .create());
                }
            }
        });

        disposables.add(permission);

    }

    public void onSubmitCode() {
        if (isFinishing())
            return;

        // Failure is detected by the state: if execute leaves the model state unchanged, the code
        // counts as invalid and the message turns red. This relies on execute updating the state
        // synchronously.
        if (checkCodeCommand.canExecute()) {
            message.setText(R.string.message_enter_verification_code);
            message.setTextColor(ContextCompat.getColor(this, R.color.grey));
            int modelState = model.getState();
            checkCodeCommand.execute();
            if (modelState == model.getState()) {
                message.setText(R.string.message_codeInvalid);
                message.setTextColor(ContextCompat.getColor(this, R.color.red));
            }

        }
    }

    public void onSelectCountryCode(View view) {
        if (isFinishing())
            return;

        selectCountryCodeCommand.execute();
    }

    public void onBack(View view) {
        if (isFinishing())
            return;

        if (backCommand.canExecute()) {
            // States 12 and 8 need a confirmation before going back, because leaving them restarts
            // the registration.
            if (model.getState() == 12 || model.getState() == 8) {
                showConfirmationForRestart(backCommand);
                return;
            }
            backCommand.execute();
        }
    }

    /**
     * Shared by back, cancel and hardware-back handling. The given command runs only after Yes; No
     * just clears the dialog.
     */
    private void showConfirmationForRestart(final Command command) {
        setDialog(new AlertDialog.Builder(this)
                .setTitle(R.string.title_dialog_confirm)
                .setCancelable(false)
                .setMessage(R.string.cancel_registration_warning)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isFinishing()) {
                            return;
                        }
                        setDialog(null);
                        if (timer != null)
                            timer.cancel();

                        command.execute();
                    }
                })
                .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDialog(null);
                    }
                })
                .show());
    }

    public void onCancel(View view) {
        if (isFinishing()) {
            return;
        }

        // Uses the same confirmation rule as onBack: states 12 and 8 ask first, and every other
        // state cancels straight away.
        if (cancelCommand.canExecute()) {
            if (model.getState() == 12 || model.getState() == 8) {
                showConfirmationForRestart(cancelCommand);

            } else {
                cancelCommand.execute();
            }
        }
    }

    /**
     * Unlike onBack, this never asks for confirmation, whatever the state.
     */
    public void onExit(View view) {
        if (isFinishing()) {
            return;
        }

        if (backCommand.canExecute()) {
            backCommand.execute();
        }
    }

    public void setCancelCommand(Command cancelCommand) {
        this.cancelCommand = cancelCommand;
    }

    public void setSaveCommand(Command saveCommand) {
        this.saveCommand = saveCommand;
    }

    public void setRetryCommand(Command retryCommand) {
        this.retryCommand = retryCommand;
    }

    public void setBackCommand(Command backCommand) {
        this.backCommand = backCommand;
    }

    public void setSelectCountryCodeCommand(Command selectCountryCodeCommand) {
        this.selectCountryCodeCommand = selectCountryCodeCommand;
    }

    public void setRequestSmsVerificationCommand(Command requestSmsVerificationCommand) {
        this.requestSmsVerificationCommand = requestSmsVerificationCommand;
    }

    public void setCheckCodeCommand(Command checkCodeCommand) {
        this.checkCodeCommand = checkCodeCommand;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Skipped while the activity is finishing.
        if (isFinishing())
            return;

        model.setPhoneNumber(s.toString());
        updateNextButton();
    }

    private void updateNextButton() {
        // Next is never disabled, only made unclickable and faded: alpha 1.0 when the number is
        // complete, 0.5 otherwise, animated over 200 ms.
        if (!model.isPhoneNumberIncomplete()) {
            nextButton.setClickable(true);
            ViewCompat.animate(nextButton).setDuration(200L).alpha(1.0f);
        } else {
            nextButton.setClickable(false);
            ViewCompat.animate(nextButton).setDuration(200L).alpha(0.5f);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onBackPressed() {
        // On the phone-entry page the default back behaviour applies. Otherwise the first command
        // that can execute wins, in this order: back, cancel (after confirmation), retry, then the
        // default.
        if (model.getState() == 6) {
            super.onBackPressed();
            return;
        }

        if (backCommand.canExecute()) {
            if (model.getState() == 12 || model.getState() == 8) {
                showConfirmationForRestart(backCommand);
                return;
            }
            backCommand.execute();
        } else if (cancelCommand.canExecute()){
            showConfirmationForRestart(cancelCommand);
        } else if (retryCommand.canExecute()) {
            retryCommand.execute();
        } else {
            super.onBackPressed();
        }
    }

    private void flipToView(int view) {
        // Pages are selected by index, but the analytics name comes from the id of the page that
        // is then shown.
        viewFlipper.setDisplayedChild(view);

        // Any page id not listed below keeps this fallback name.
        String screenName = "Screens not properly set";

        int id = viewFlipper.getCurrentView().getId();
        if (id == R.id.enter_phone_number_view)

            screenName = "Enter Phone Number View";
        else if (id == R.id.server_unreachable_view)
            screenName = "Server Unreachable View";
        else if (id == R.id.waiting_for_sms_view)
            screenName = "Waiting For SMS View";
        else if (id == R.id.mangga_splash_view)
            screenName = "Mangga Splash View";
        else if (id == R.id.celular_data_required_view)
            screenName = "Cellular Data Required View";

        AnalyticTracker analyticsHelper = getAnalyticTracker();
        analyticsHelper.trackScreen(screenName);
    }

    /**
     * Returns null when ServiceLocator throws either exception, after printing the stack trace.
     */
    protected AnalyticTracker getAnalyticTracker() {
        try {
            return (AnalyticTracker) ServiceLocator.get(AnalyticTracker.class);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setCheckPersistentDataCommand(Command checkPersistentDataCommand) {
        // Used by onSubmitPhone, which also calls canExecute on it to decide whether to ask for
        // confirmation.
        this.checkPersistentDataCommand = checkPersistentDataCommand;
    }

    public void setDetectHasSufficientConnectivityCommand(Command detectHasSufficientConnectivityCommand) {
        // Executed only from the READ_PHONE_STATE callback set up in updateViewFromModel.
        this.detectHasSufficientConnectivityCommand = detectHasSufficientConnectivityCommand;
    }
}
