/*
 * Starts the network chain by providing the OkHttpClient from
 * APIClient.Companion.provideOkHttpClient. That call takes no dependencies, so one stateless
 * factory instance, returned by create(), serves every caller.
 */
package com.pelvemex.mba.tsoperator.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class APIClient_Companion_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {

    // Lazily holds the shared factory instance.
    private static final class InstanceHolder {
        private static final APIClient_Companion_ProvideOkHttpClientFactory INSTANCE = new APIClient_Companion_ProvideOkHttpClientFactory();
    }

    @Override // javax.inject.Provider
    public OkHttpClient get() {
        return provideOkHttpClient();
    }

    public static APIClient_Companion_ProvideOkHttpClientFactory create() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * get() calls this on each request, so the factory itself caches no client.
     */
    public static OkHttpClient provideOkHttpClient() {
        return Preconditions.checkNotNullFromProvides(APIClient.Companion.provideOkHttpClient());
    }
}
