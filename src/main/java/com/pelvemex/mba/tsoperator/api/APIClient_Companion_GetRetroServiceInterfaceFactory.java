/*
 * Turns the Retrofit from its provider into an ApiInterface through
 * APIClient.Companion.getRetroServiceInterface. That ApiInterface is what SplashRepository_Factory
 * feeds to SplashRepository, which completes the chain from OkHttpClient to repository.
 */
package com.pelvemex.mba.tsoperator.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class APIClient_Companion_GetRetroServiceInterfaceFactory implements Factory<ApiInterface> {
    private final Provider<Retrofit> retrofitProvider;

    public APIClient_Companion_GetRetroServiceInterfaceFactory(Provider<Retrofit> provider) {
        this.retrofitProvider = provider;
    }

    @Override // javax.inject.Provider
    public ApiInterface get() {
        return getRetroServiceInterface(this.retrofitProvider.get());
    }

    public static APIClient_Companion_GetRetroServiceInterfaceFactory create(Provider<Retrofit> provider) {
        return new APIClient_Companion_GetRetroServiceInterfaceFactory(provider);
    }

    /**
     * A null result from the APIClient method raises an exception here instead of reaching
     * injected classes.
     */
    public static ApiInterface getRetroServiceInterface(Retrofit retrofit) {
        return Preconditions.checkNotNullFromProvides(APIClient.Companion.getRetroServiceInterface(retrofit));
    }
}
