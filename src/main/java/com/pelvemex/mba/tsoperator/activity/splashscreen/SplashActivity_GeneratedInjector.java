/*
 * Declares the method through which a Dagger component injects dependencies into a SplashActivity.
 */
package com.pelvemex.mba.tsoperator.activity.splashscreen;

public interface SplashActivity_GeneratedInjector {
    void injectSplashActivity(SplashActivity splashActivity);
}
