package com.calsano.applock.views;

/**
 * Called first by the screens whose back press they handle themselves (help, permissions, recovery
 * question, lock screen). Each screen does its own navigation after the call, so there is nothing
 * left for it to do.
 */
public final class BackPressHandler {
    private BackPressHandler() {
    }

    public static void handleBackPress() {
    }
}
