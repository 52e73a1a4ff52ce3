/*
 * Fetches platform metadata through SplashRepository and exposes the raw Retrofit response as
 * LiveData. A screen calls loadLiveDataOfAngularMeta, observes angularMetaList, then hands each
 * response to getAngularDataResponse, which reports success or error to an ApiListener.
 */
package com.pelvemex.mba.tsoperator.activity.splashscreen

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrofit2.Response

class SplashActivityViewModel @Inject constructor(
    private val splashRepository: SplashRepository
) : ViewModel() {

    private lateinit var angularMetaUrlTemp: String
    private val _angularMetaList = MutableLiveData<Response<AngularMetaModel>>()
    val angularMetaList: LiveData<Response<AngularMetaModel>> = _angularMetaList

    fun loadLiveDataOfAngularMeta(
        platform: String,
        authToken: String
    ) {
        // Launch a coroutine within the ViewModel scope
        viewModelScope.launch {
            val response = splashRepository.getApiCallAngularMeta(platform, authToken)
            // postValue can be called from any thread; if several responses are posted before the
            // main thread runs, observers receive only the last one.
            _angularMetaList.postValue(response)
        }
    }

    fun getAngularDataResponse(
        it: Response<AngularMetaModel>,
        apiListener: ApiListener
    ) {
        angularMetaUrlTemp = it.raw().request.url.toString()
        Log.d("angular metadata", angularMetaUrlTemp)
        // A null body counts as an error, reported with the error body text, or with the HTTP
        // status message when there is no error body.
        it.body()?.let { apiListener.success(angularMetaUrlTemp, it) } ?: apiListener.error(it.errorBody()?.string() ?: it.message())
    }

}
