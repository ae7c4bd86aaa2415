/*
 * The factory comes from the launching intent's extra, and reading it throws when the extra is
 * missing.
 */
package base

import androidx.fragment.app.FragmentActivity
import app.sdk.ObjectFactory

abstract class BaseActivity : FragmentActivity() {
    /** The factory the launching intent carries as "data_factory". */
    fun getObjectFactory(): ObjectFactory = intent.getParcelableExtra<ObjectFactory>("data_factory")!!
}
