package app.mapping

/**
 * Marks the signature check; the known certificate digests stand in SdkHelper.isSignatureValid.
 */
class SignatureConstants
