package com.pelvemex.mba.tsoperator.app;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of CustomerApplication. It builds the root Dagger component on first use and injects
 * the application from it in onCreate, before the subclass's onCreate body runs.
 */
public abstract class Hilt_CustomerApplication extends Application implements GeneratedComponentManagerHolder {

    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            return DaggerCustomerApplication_HiltComponents_SingletonC.builder()
                    .applicationContextModule(new ApplicationContextModule(Hilt_CustomerApplication.this))
                    .build();
        }
    });

    @Override
    public final ApplicationComponentManager componentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    @CallSuper
    @Override
    public void onCreate() {
        // Safe as long as the only subclass is CustomerApplication.
        ((CustomerApplication_GeneratedInjector) generatedComponent()).injectCustomerApplication(UnsafeCasts.<CustomerApplication>unsafeCast(this));
        super.onCreate();
    }
}
