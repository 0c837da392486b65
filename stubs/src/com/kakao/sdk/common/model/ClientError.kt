/* Stand-in for the Kakao SDK's client-side error and its causes (a user cancel among them). */
package com.kakao.sdk.common.model

enum class ClientErrorCause { Cancelled, Unknown }

class ClientError(val reason: ClientErrorCause, message: String) : Exception(message)
