package com.tellevel.mangga;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.tellevel.astrachat.views.SetupViewBase;
import com.tellevel.astrachat.views.contact.AddContactView;
import com.tellevel.astrachat.views.roster.RosterView;
import com.tellevel.astrachat.views.setup.DisabledScreenLockView;
import com.tellevel.astrachat.views.setup.OpenFingerprintLockView;
import com.tellevel.astrachat.views.setup.SelectPassphraseLockView;
import com.tellevel.astrachat.views.setup.mangga.AndroidManggaSetupView;
import com.tellevel.astrachat.views.setup.mangga.SelectCountryCodeView;
import com.tellevel.astrachat.views.setup.mangga.StealthSetupViewActivity;
import com.tellevel.stealth.R;

import java.util.Locale;
import java.util.Vector;

import app.notify.NotificationChannels;
import unnamed.Account;
import unnamed.AccountList;
import unnamed.AccountManager;
import unnamed.ActionRequest;
import unnamed.AddContactModel;
import unnamed.Actions;
import unnamed.ConnectionHandler;
import unnamed.CountryCode;
import unnamed.DisabledScreenLockModel;
import unnamed.ManggaSetupModel;
import unnamed.ModelView;
import unnamed.Navigator;
import unnamed.OpenFingerprintLockModel;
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
    public void onCreate() {
        super.onCreate();
        ScreenLockSupport screenLock = new ScreenLockSupport(this);
        ServiceLocator.register(ScreenLockSupport.class, screenLock);
        // A new process starts locked when a lock is set.
        setEncrypted(screenLock.isLockSet());
        accounts = new AccountList(getSharedPreferences("accounts", Context.MODE_PRIVATE));
        ServiceLocator.register(AccountList.class, accounts);
        ServiceLocator.register(SharedPreferences.class, getSharedPreferences("notifications", Context.MODE_PRIVATE));
        AccountManager.loadAccounts(accounts);
        navigator = new Navigator();
        navigator.register(Actions.SELECT_PASSPHRASE_LOCK,
                request -> show(new SelectPassphraseLockView(), new SelectPassphraseLockModel()));
        navigator.register(Actions.OPEN_FINGERPRINT_LOCK,
                request -> show(new OpenFingerprintLockView(), new OpenFingerprintLockModel()));
        navigator.register(Actions.SCREEN_LOCK_DISABLED,
                request -> show(new DisabledScreenLockView(), new DisabledScreenLockModel()));
        navigator.register(Actions.SHOW_ROSTER, request -> show(new RosterView(),
                new RosterModel(accounts.getPrimaryAccounts().toArray(new Account[0]))));
        navigator.register(Actions.ADD_CONTACT, request -> show(new AddContactView(),
                new AddContactModel((Account) request.getArguments().get("account"), defaultCountry().code)));
        navigator.register(Actions.SELECT_COUNTRY_CODE, request -> show(new SelectCountryCodeView(),
                new SelectCountryCodeModel(countryCodes(), (ManggaSetupModel) request.getArguments().get("registration"))));
        ServiceLocator.register(Navigator.class, navigator);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannels.createChannels(this);
        }
    }

    /**
     * The view of an activity that the host created with none: registration for the launcher on
     * a fresh install; once an account is saved, the launcher makes way for the roster.
     */
    public SetupViewBase startView(Activity activity) {
        if (!(activity instanceof StealthSetupViewActivity)) {
            return null;
        }
        if (!accounts.getPrimaryAccounts().isEmpty()) {
            navigator.dispatch(new ActionRequest(RequestScope.DEFAULT, Actions.SHOW_ROSTER, new Utils.Arguments()));
            activity.finish();
            return null;
        }
        AndroidManggaSetupView view = new AndroidManggaSetupView();
        view.setModel(new ManggaSetupModel(new ConnectionHandler(), this::isConnected, defaultCountry()));
        activity.getIntent().putExtra(SetupViewBase.VIEW_ID, view.register());
        return view;
    }

    private <V extends SetupViewBase & ModelView> void show(V view, ViewModel model) {
        view.setModel(model);
        view.show(this);
    }

    private boolean isConnected() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The calling codes, from the resource whose items read "name:code".
     */
    private Vector<CountryCode> countryCodes() {
        Vector<CountryCode> countryCodes = new Vector<CountryCode>();
        for (String item : getResources().getStringArray(R.array.country_codes)) {
            int colon = item.lastIndexOf(':');
            countryCodes.add(new CountryCode(item.substring(0, colon), item.substring(colon + 1)));
        }
        return countryCodes;
    }

    /** The device's country, else the first in the list. */
    private CountryCode defaultCountry() {
        Vector<CountryCode> countryCodes = countryCodes();
        String country = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
        for (CountryCode countryCode : countryCodes) {
            if (countryCode.name.equals(country)) {
                return countryCode;
            }
        }
        return countryCodes.get(0);
    }
}
