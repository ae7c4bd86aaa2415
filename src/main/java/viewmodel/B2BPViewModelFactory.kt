/*
 * Lets ViewModelProvider build the payment view model with the factory and launch extras it needs;
 * create builds a B2BPgV2ViewModel for any modelClass.
 */
package viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.sdk.ObjectFactory

class B2BPViewModelFactory(
    private val objectFactory: ObjectFactory,
    private val extras: Bundle?,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        B2BPgV2ViewModel(objectFactory, extras) as T
}
