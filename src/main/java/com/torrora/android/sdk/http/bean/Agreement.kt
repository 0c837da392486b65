package com.torrora.android.sdk.http.bean

/** The service, privacy and third-party agreement texts (or URLs) the server returns. */
class Agreement {
    var agreement: String? = null
    var privacy: String? = null
    var thirdAgreement: String? = null
}
