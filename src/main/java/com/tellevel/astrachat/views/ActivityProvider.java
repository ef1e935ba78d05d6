package com.tellevel.astrachat.views;

import android.app.Activity;

/**
 * Gives the activity that shows a list.
 */
public interface ActivityProvider {
    Activity getActivity();
}
