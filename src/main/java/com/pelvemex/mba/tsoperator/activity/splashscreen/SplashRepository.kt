/*
 * Singleton pass-through that suspends on the ApiInterface metadata call and returns its Retrofit
 * Response unchanged, so an HTTP error status reaches the caller as a non-successful response to
 * inspect.
 */
package com.pelvemex.mba.tsoperator.activity.splashscreen

import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Response

@Singleton
class SplashRepository @Inject constructor(private val apiInterfaceInstance: ApiInterface) {
    suspend fun getApiCallAngularMeta(
        platform: String,
        authToken: String
    ): Response<AngularMetaModel> =
        apiInterfaceInstance.getAngularMetaData(platform, authToken)
}
