package app.webchrome

import android.webkit.WebChromeClient

/** The checkout page's chrome client; the page needs no more than the defaults. */
class PayChromeClient : WebChromeClient()
