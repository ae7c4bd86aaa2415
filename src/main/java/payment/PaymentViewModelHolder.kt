package payment

import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity

/** What card validation hands on to the payment: the screen, its response and the loader flag. */
class PaymentViewModelHolder(
    val activity: B2bPgActivity,
    val response: Lazy<String?>,
    val showLoader: Boolean,
)
