/*
 * Holds one static navigator that callers register through setInstance, and getInstance returns
 * null until then. Each subclass supplies the factory that builds cart intents.
 */
package com.minoto.wallart;

import android.content.Context;
import android.content.Intent;

public abstract class ArtsNavigator {
    private static ArtsNavigator instance;

    public interface IntentFactory {
        Intent createCartIntent(Context context, boolean isNewCreated);
    }

    public abstract IntentFactory getIntentFactory();

    public static void setInstance(ArtsNavigator navigator) {
        instance = navigator;
    }

    public static ArtsNavigator getInstance() {
        return instance;
    }

}
