/*
 * Builds SplashActivityViewModel instances for Dagger. get() asks the held provider for a
 * SplashRepository on each call and passes it to newInstance, which runs the view model's
 * constructor.
 */
package com.pelvemex.mba.tsoperator.activity.splashscreen;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplashActivityViewModel_Factory implements Factory<SplashActivityViewModel> {
    private final Provider<SplashRepository> splashRepositoryProvider;

    public SplashActivityViewModel_Factory(Provider<SplashRepository> provider) {
        this.splashRepositoryProvider = provider;
    }

    @Override // javax.inject.Provider
    public SplashActivityViewModel get() {
        return newInstance(this.splashRepositoryProvider.get());
    }

    public static SplashActivityViewModel_Factory create(Provider<SplashRepository> provider) {
        return new SplashActivityViewModel_Factory(provider);
    }

    /**
     * A static path that skips the provider, for callers that already hold a repository.
     */
    public static SplashActivityViewModel newInstance(SplashRepository splashRepository) {
        return new SplashActivityViewModel(splashRepository);
    }
}
