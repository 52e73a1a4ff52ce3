/*
 * Registers SplashActivityViewModel with Hilt's view-model lookup under its fully qualified class
 * name. BindsModule puts the instance into a ViewModel map keyed by that string, and KeyModule
 * adds the same string to a key set.
 */
package com.pelvemex.mba.tsoperator.activity.splashscreen;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SplashActivityViewModel_HiltModules {

    @dagger.Module
    public static abstract class BindsModule {
        private BindsModule() {
        }

        @Binds
        @IntoMap
        @HiltViewModelMap
        @StringKey("com.pelvemex.mba.tsoperator.activity.splashscreen.SplashActivityViewModel")
        public abstract ViewModel binds(SplashActivityViewModel splashActivityViewModel);
    }

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {
        }

        @Provides
        @IntoSet
        @HiltViewModelMap.KeySet
        public static String provide() {
            return "com.pelvemex.mba.tsoperator.activity.splashscreen.SplashActivityViewModel";
        }
    }

    private SplashActivityViewModel_HiltModules() {
    }
}
