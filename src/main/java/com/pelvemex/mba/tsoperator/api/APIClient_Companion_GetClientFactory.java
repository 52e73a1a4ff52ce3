/*
 * Provides the Retrofit instance built on an OkHttpClient. get() fetches the client from its
 * provider and delegates to APIClient.Companion.getClient, whose result is checked for null.
 */
package com.pelvemex.mba.tsoperator.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class APIClient_Companion_GetClientFactory implements Factory<Retrofit> {
    private final Provider<OkHttpClient> clientProvider;

    public APIClient_Companion_GetClientFactory(Provider<OkHttpClient> provider) {
        this.clientProvider = provider;
    }

    @Override // javax.inject.Provider
    public Retrofit get() {
        return getClient(this.clientProvider.get());
    }

    public static APIClient_Companion_GetClientFactory create(Provider<OkHttpClient> provider) {
        return new APIClient_Companion_GetClientFactory(provider);
    }

    /**
     * Preconditions.checkNotNullFromProvides throws if getClient returns null, so consumers never
     * receive a null Retrofit.
     */
    public static Retrofit getClient(OkHttpClient okHttpClient) {
        return Preconditions.checkNotNullFromProvides(APIClient.Companion.getClient(okHttpClient));
    }
}
