/*
 * The model outlives configuration changes of its activity. result keeps the last request, so a
 * new observer receives it again.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.sdk.script.BaseRequest

/** Carries the SDK's requests to the checkout page, which PayWebFragment runs. */
class WebViewModel : ViewModel() {
    val result = MutableLiveData<BaseRequest>()
}
