/*
 * Adds a first-run tutorial overlay, a contacts permission request, a phonebook invite
 * notification and a two-choice add-contact menu to the roster screen. updateViewFromModel may
 * show the tutorial dialog before letting the base class update the view. onStart asks for
 * READ_CONTACTS each time the activity starts and runs attachRepositoryCommand only once it is
 * granted. addContact sends the user to the screen lock while the app is encrypted and offers the
 * menu otherwise.
 */
package com.tellevel.astrachat.views.roster;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tellevel.mangga.AndroidApplication;
import com.tellevel.stealth.R;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.notify.AvatarImages;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import unnamed.AppConfig;
import unnamed.ContactProvider;

public class StealthRosterViewActivity extends RosterViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that onStart, which always follows, can request permissions with
        // it.
        rxPermissions = new RxPermissions(this);
    }

    @Override
    protected void updateViewFromModel() {
        // The tutorial appears only while no pager exists and the model asks for it.
        if (pager == null && model.shouldShowTutorial()) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.tutorial);
            // Touching outside does not dismiss the tutorial; leaving it takes a back press or a
            // long press on the overlay.
            dialog.setCanceledOnTouchOutside(false);
            // A back press cancels the dialog, which dismisses it and then passes the back press
            // on to the activity.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    dialog.dismiss();
                    StealthRosterViewActivity.this.onBackPressed();
                }
            });
            final LinearLayout overlay = dialog.findViewById(R.id.tutorial_overlay);
            // Returning true consumes the long press, so no ordinary click follows it.
            overlay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    StealthRosterViewActivity.this.routeToOpenScreenLock();
                    dialog.dismiss();
                    return true;
                }

            });
            Window window = dialog.getWindow();
            if (window != null) {
                // The dialog fills the window. The dim is cleared so the translucent background
                // below replaces it.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                // Without clearing FLAG_DIM_BEHIND the system dim would sit on top of this colour.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                final ColorDrawable colorDrawable = new ColorDrawable(AvatarImages.getBackgroundColor(this));
                // An alpha of 120 out of 255 leaves the background colour at roughly 47 percent
                // opacity.
                colorDrawable.setAlpha(120);
                window.setBackgroundDrawable(colorDrawable);
            }
            dialog.show();
        }
        // The base class update runs after the tutorial check, whether or not the dialog was
        // shown.
        super.updateViewFromModel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // requestEach emits one Permission result for the request. The subscription is added to
        // disposables so it can be disposed together with the activity's other subscriptions.
        final Disposable disposable = rxPermissions
                .requestEach(Manifest.permission.READ_CONTACTS)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            StealthRosterViewActivity.this.attachRepositoryCommand.execute();
                        }
                    }
                });
        disposables.add(disposable);
    }

    @Override
    protected NotificationQueue getNotificationQueue(){
        // A new queue is built on each call, holding one phonebook invite notification that runs
        // invitePhonebookCommand.
        final InvitePhonebookNotification invitePhonebookNotification = new InvitePhonebookNotification();
        invitePhonebookNotification.setResources(getResources());
        invitePhonebookNotification.setCommand(invitePhonebookCommand);
        invitePhonebookNotification.setSettings(AppConfig.getNotificationSettings());
        final ContactNotificationQueue contactNotificationQueue = new ContactNotificationQueue();
        contactNotificationQueue.setResources(getResources());
        contactNotificationQueue.setSettings(AppConfig.getNotificationSettings());
        contactNotificationQueue.setContext(this);
        contactNotificationQueue.add(invitePhonebookNotification);
        return contactNotificationQueue;
    }

    @Override
    protected void addContact(){
        // While the app is encrypted no menu is shown; the user is routed to the screen lock
        // instead.
        if(AndroidApplication.isEncrypted()){
            routeToOpenScreenLock();
        }else {
            new AlertDialog.Builder(this)
                    .setItems(R.array.contact_option, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The index follows the order of entries in R.array.contact_option: 0
                            // adds a contact, 1 invites from the phonebook, and any other index
                            // does nothing.
                            switch (i) {
                                case 0:
                                    final ContactProvider contactProvider = new ContactProvider() {
                                        @Override
                                        public Object getContact() {
                                            // The first account is read each time the command asks
                                            // for the contact, so at least one account must exist
                                            // by then.
                                            return model.getAccounts()[0];
                                        }
                                    };
                                    if (addContactCommand.canExecute(contactProvider)) {
                                        addContactCommand.execute(contactProvider);
                                    }
                                    break;
                                case 1:
                                    invitePhonebookCommand.execute();
                                    break;
                            }
                        }
                    })
                    .create()
                    .show();
        }
    }
}
