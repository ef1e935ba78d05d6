/*
 * Starts up the app process. onCreate registers the shared services in ServiceLocator, sets the
 * lock state, loads the saved accounts, and fills a Navigator with one handler per action before
 * publishing it. Most handlers pair a fresh view with a fresh model and display them through
 * show(). The rest start chat, SMS or share intents, write an answer back into the request, or
 * find an open chat screen. startView supplies the view for an activity started without one,
 * choosing between registration and the roster by whether any primary account exists. Country
 * codes are parsed from a string-array resource each time they are needed.
 */
package com.tellevel.mangga;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.tellevel.astrachat.views.ChatViewActivity;
import com.tellevel.astrachat.views.SetupViewBase;
import com.tellevel.astrachat.views.ViewActivityBase;
import com.tellevel.astrachat.views.chat.StealthChatViewActivity;
import com.tellevel.astrachat.views.contact.AddContactView;
import com.tellevel.astrachat.views.groupChat.CreateGroupChatPresenter;
import com.tellevel.astrachat.views.groupChat.EditGroupChatPresenter;
import com.tellevel.astrachat.views.groupChat.SelectContactPresenter;
import com.tellevel.astrachat.views.roster.RosterView;
import com.tellevel.astrachat.views.setup.DisabledScreenLockView;
import com.tellevel.astrachat.views.setup.OpenFingerprintLockView;
import com.tellevel.astrachat.views.setup.SelectPassphraseLockView;
import com.tellevel.astrachat.views.setup.mangga.AndroidManggaSetupView;
import com.tellevel.astrachat.views.setup.mangga.SelectCountryCodeView;
import com.tellevel.astrachat.views.setup.mangga.StealthSetupViewActivity;
import com.tellevel.stealth.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import app.notify.NotificationChannels;
import models.CreateGroupChatModel;
import models.EditGroupChatModel;
import models.SelectContactModel;
import unnamed.Account;
import unnamed.AccountList;
import unnamed.AccountManager;
import unnamed.ActionRequest;
import unnamed.AddContactModel;
import unnamed.Actions;
import sms.SmsIntents;
import unnamed.Clipboard;
import unnamed.ConnectionHandler;
import unnamed.Contact;
import unnamed.CountryCode;
import unnamed.DisabledScreenLockModel;
import unnamed.FileStore;
import unnamed.GroupChat;
import unnamed.ManggaSetupModel;
import unnamed.ModelView;
import unnamed.Navigator;
import unnamed.OneToOneChatController;
import unnamed.OpenFingerprintLockModel;
import unnamed.ParameterizedCommand;
import unnamed.PersonalContact;
import unnamed.RequestScope;
import unnamed.RosterModel;
import unnamed.ScreenLockSupport;
import unnamed.SelectCountryCodeModel;
import unnamed.SelectPassphraseLockModel;
import unnamed.ServiceLocator;
import unnamed.Utils;
import unnamed.ViewModel;

/**
 * The app, and its start: the host creates it first. It registers the services and the
 * navigator's actions, loads the saved accounts and creates the notification channels. The
 * launcher activity gets registration on a fresh install, else the roster.
 */
public class AndroidApplication extends Application {
    /**
     * Static, so every screen in the process shares one lock state. It is reset with the process,
     * which is why onCreate sets it again.
     */
    private static boolean encrypted;

    private AccountList accounts;
    private Navigator navigator;

    /**
     * True while the screen lock holds: the screens show ciphertext in place of names.
     */
    public static boolean isEncrypted() {
        return encrypted;
    }

    public static void setEncrypted(boolean encrypted) {
        AndroidApplication.encrypted = encrypted;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        super.onCreate();
        ScreenLockSupport screenLock = new ScreenLockSupport(this);
        ServiceLocator.register(ScreenLockSupport.class, screenLock);
        // A new process starts locked when a lock is set.
        setEncrypted(screenLock.isLockSet());
        // Accounts live in their own private preferences file. The same list is kept in this field
        // for startView and the roster handler, and is also registered for other code.
        accounts = new AccountList(getSharedPreferences("accounts", Context.MODE_PRIVATE));
        ServiceLocator.register(AccountList.class, accounts);
        // Registered under the SharedPreferences type, so a lookup of that type returns the
        // notifications file, not the accounts one.
        ServiceLocator.register(SharedPreferences.class, getSharedPreferences("notifications", Context.MODE_PRIVATE));
        ServiceLocator.register(Clipboard.class, new Clipboard(this));
        FileStore.root = getFilesDir();
        AccountManager.loadAccounts(accounts);
        navigator = new Navigator();
        navigator.register(Actions.SELECT_PASSPHRASE_LOCK,
                request -> show(new SelectPassphraseLockView(), new SelectPassphraseLockModel()));
        navigator.register(Actions.OPEN_FINGERPRINT_LOCK,
                request -> show(new OpenFingerprintLockView(), new OpenFingerprintLockModel()));
        navigator.register(Actions.SCREEN_LOCK_DISABLED,
                request -> show(new DisabledScreenLockView(), new DisabledScreenLockModel()));
        // The primary accounts are copied into an array when the action is dispatched, so accounts
        // added later are not in that array.
        navigator.register(Actions.SHOW_ROSTER, request -> show(new RosterView(),
                new RosterModel(accounts.getPrimaryAccounts().toArray(new Account[0]))));
        // The account comes from the request's arguments; the country comes from defaultCountry,
        // which is the device locale's country when it appears in the list.
        navigator.register(Actions.ADD_CONTACT, request -> show(new AddContactView(),
                new AddContactModel((Account) request.getArguments().get("account"), defaultCountry().code)));
        navigator.register(Actions.OPEN_CHAT, this::openChat);
        // Writes its answer back into the request. alert is true only for a PersonalContact whose
        // number matches a blocked contact of its account; any other contact type gives false.
        navigator.register(Actions.CHECK_CONTACT, request -> request.getArguments().put("alert",
                request.getArguments().get("contact") instanceof PersonalContact && isBlocked((PersonalContact) request.getArguments().get("contact"))));
        // The request carries only the account, whose chat log is asked to receive.
        navigator.register(Actions.LOAD_HISTORY,
                request -> AccountManager.getChatLog((Account) request.getArguments().get("account")).receive());
        navigator.register(Actions.CREATE_GROUP_CHAT, request -> show(new CreateGroupChatPresenter(),
                new CreateGroupChatModel((Account) request.getArguments().get("account"))));
        navigator.register(Actions.SELECT_GROUP_CONTACTS, request -> show(new SelectContactPresenter(),
                new SelectContactModel((Account) request.getArguments().get("account"),
                        (GroupChat) request.getArguments().get("group"), (ParameterizedCommand) request.getArguments().get("add"))));
        // invite is optional; when it is missing it becomes an empty list, so the model's
        // constructor always gets a list to add from.
        navigator.register(Actions.EDIT_GROUP_CHAT, request -> show(new EditGroupChatPresenter(),
                new EditGroupChatModel((Account) request.getArguments().get("account"), (String) request.getArguments().get("room"),
                        request.getArguments().get("invite") == null ? new ArrayList<PersonalContact>()
                                : (List<PersonalContact>) request.getArguments().get("invite"))));
        // Group chats are sent on to the edit screen, keyed by the local part of the room's JID,
        // and no dialog is shown. Any other contact gets the option dialog on each matching open
        // chat screen.
        navigator.register(Actions.SHOW_CHAT_OPTIONS, request -> {
            if (request.getArguments().get("contact") instanceof GroupChat) {
                navigator.dispatch(new ActionRequest(RequestScope.DEFAULT, Actions.EDIT_GROUP_CHAT, new Utils.Arguments()
                        .put("account", request.getArguments().get("account"))
                        .put("room", ((GroupChat) request.getArguments().get("contact")).getJid().getLocalPart())));
                return;
            }
            for (ViewActivityBase activity : ViewActivityBase.getOpenActivities()) {
                // Compares by reference, so a chat screen matches only if its model holds the very
                // contact object from the request.
                if (activity instanceof ChatViewActivity && ((ChatViewActivity) activity).model.getContact() == request.getArguments().get("contact")) {
                    ((ChatViewActivity) activity).showOptionDialog();
                }
            }
        });
        // Exporting a chat and sharing a message both share the text argument.
        navigator.register(Actions.EXPORT_CHAT, this::shareText);
        navigator.register(Actions.SHARE_MESSAGE, this::shareText);
        // The contact must be a PersonalContact; the formatted form of its number is passed on.
        navigator.register(Actions.COMPOSE_MESSAGE, request -> startActivity(SmsIntents.create(this,
                ((PersonalContact) request.getArguments().get("contact")).getPhoneNumber().getFormatted(), true,
                (String) request.getArguments().get("message"), null)));
        // The code list is parsed again each time this opens, and the registration model from the
        // request goes to the picker's model.
        navigator.register(Actions.SELECT_COUNTRY_CODE, request -> show(new SelectCountryCodeView(),
                new SelectCountryCodeModel(countryCodes(), (ManggaSetupModel) request.getArguments().get("registration"))));
        // Published only after every action is registered, so code that looks up the navigator
        // finds it complete.
        ServiceLocator.register(Navigator.class, navigator);
        // Notification channels exist only from Android O (API 26), so older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.createChannels(this);
        }
    }

    /**
     * The view of an activity that the host created with none: registration for the launcher on
     * a fresh install; once an account is saved, the launcher makes way for the roster.
     */
    public SetupViewBase startView(Activity activity) {
        // Only the launcher activity gets a start view; every other activity gets null.
        if (!(activity instanceof StealthSetupViewActivity)) {
            return null;
        }
        // When a primary account is saved, the roster opens and the launcher finishes, so
        // registration is skipped.
        if (!accounts.getPrimaryAccounts().isEmpty()) {
            navigator.dispatch(new ActionRequest(RequestScope.DEFAULT, Actions.SHOW_ROSTER, new Utils.Arguments()));
            activity.finish();
            return null;
        }
        AndroidManggaSetupView view = new AndroidManggaSetupView();
        view.setModel(new ManggaSetupModel(new ConnectionHandler(), this::isConnected, defaultCountry()));
        // The view's registration id is put on the activity's intent under VIEW_ID.
        activity.getIntent().putExtra(SetupViewBase.VIEW_ID, view.register());
        return view;
    }

    /** Makes the chat's controller with its targets and starts the chat screen, which starts it. */
    private void openChat(ActionRequest request) {
        // Each target is a new, empty request for one action: the chat reopens through OPEN_CHAT,
        // history loads through LOAD_HISTORY, export goes through EXPORT_CHAT, and three slots all
        // lead to SHOW_CHAT_OPTIONS.
        OneToOneChatController controller = new OneToOneChatController(request(Actions.OPEN_CHAT),
                (Account) request.getArguments().get("account"), (Contact) request.getArguments().get("contact"),
                request(Actions.LOAD_HISTORY), null, request(Actions.SHOW_CHAT_OPTIONS), request(Actions.SHOW_CHAT_OPTIONS),
                request(Actions.EXPORT_CHAT), request(Actions.SHOW_CHAT_OPTIONS));
        controller.setSendTarget(request(Actions.SHARE_MESSAGE));
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context,
        // not from an activity.
        startActivity(new Intent(this, StealthChatViewActivity.class).putExtra(ChatViewActivity.CONTROLLER, controller.register())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Each call makes a new request with its own empty arguments, so the targets share no argument
     * map.
     */
    private static ActionRequest request(Actions action) {
        return new ActionRequest(RequestScope.DEFAULT, action, new Utils.Arguments());
    }

    private static boolean isBlocked(PersonalContact contact) {
        // Matches on getDigits() rather than on object identity. The first contact whose digits
        // match decides the result, and no match means not blocked.
        for (PersonalContact known : AccountManager.getPresenceManager(contact.getAccount()).getContacts()) {
            if (known.getPhoneNumber().getDigits().equals(contact.getPhoneNumber().getDigits())) {
                return known.isBlocked();
            }
        }
        return false;
    }

    /** Hands the request's text to another app. */
    private void shareText(ActionRequest request) {
        // The chooser has a null title and needs the new-task flag for the same reason as
        // openChat.
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, (String) request.getArguments().get("text")), null)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The model is bound before show(), so the view already has it when it is displayed.
     */
    private <V extends SetupViewBase & ModelView> void show(V view, ViewModel model) {
        view.setModel(model);
        view.show(this);
    }

    private boolean isConnected() {
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The calling codes, from the resource whose items read "name:code".
     */
    private Vector<CountryCode> countryCodes() {
        Vector<CountryCode> countryCodes = new Vector<CountryCode>();
        for (String item : getResources().getStringArray(R.array.country_codes)) {
            // Splits at the last colon, so a name may contain colons: "A:B:12" gives name "A:B"
            // and code "12".
            int colon = item.lastIndexOf(':');
            countryCodes.add(new CountryCode(item.substring(0, colon), item.substring(colon + 1)));
        }
        return countryCodes;
    }

    /** The device's country, else the first in the list. */
    private CountryCode defaultCountry() {
        Vector<CountryCode> countryCodes = countryCodes();
        // Compares English display names, so a locale whose country displays as "France" matches
        // an item named "France".
        String country = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
        for (CountryCode countryCode : countryCodes) {
            if (countryCode.name.equals(country)) {
                return countryCode;
            }
        }
        // With no name match, the first item is the fallback, so the resource list has to hold at
        // least one item.
        return countryCodes.get(0);
    }
}
