/*
 * Stand-in for the RxPermissions library, which no registry here serves: it answers from the
 * activity's current grants, as RxJava Observables.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.reactivex.Observable;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits whether every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(permission -> permission.granted).toObservable();
    }

    /** Emits each permission with its grant. */
    public Observable<Permission> requestEach(String... permissions) {
        // Never asks the user, unlike RxPermissions, which prompts for permissions not yet
        // granted.
        return Observable.fromArray(permissions).map(name -> new Permission(name,
                activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED,
                activity.shouldShowRequestPermissionRationale(name)));
    }
}
