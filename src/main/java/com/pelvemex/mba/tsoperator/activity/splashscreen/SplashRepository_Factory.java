/*
 * Supplies SplashRepository instances for Dagger. get() asks the held ApiInterface provider for an
 * instance on each call and passes it to the repository constructor through newInstance.
 */
package com.pelvemex.mba.tsoperator.activity.splashscreen;

import com.pelvemex.mba.tsoperator.api.ApiInterface;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplashRepository_Factory implements Factory<SplashRepository> {
    private final Provider<ApiInterface> apiInterfaceInstanceProvider;

    public SplashRepository_Factory(Provider<ApiInterface> provider) {
        this.apiInterfaceInstanceProvider = provider;
    }

    @Override // javax.inject.Provider
    public SplashRepository get() {
        return newInstance(this.apiInterfaceInstanceProvider.get());
    }

    public static SplashRepository_Factory create(Provider<ApiInterface> provider) {
        return new SplashRepository_Factory(provider);
    }

    /**
     * Can be called directly with an existing ApiInterface, bypassing the provider.
     */
    public static SplashRepository newInstance(ApiInterface apiInterface) {
        return new SplashRepository(apiInterface);
    }
}
