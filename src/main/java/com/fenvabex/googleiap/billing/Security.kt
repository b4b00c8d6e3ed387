/*
 * Verifies Google Play purchase signatures. verifyPurchase rejects empty inputs, builds an RSA
 * public key from the base64 X.509 text, then checks the SHA1withRSA signature over the purchase
 * JSON bytes. A bad key throws IOException to the caller, while a bad signature or a key the
 * verifier rejects gives false. A missing algorithm becomes a RuntimeException.
 */
package com.fenvabex.googleiap.billing

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that a purchase was signed by Google Play with the app's public key.
 */
object Security {
    private const val TAG = "IABUtil/Security"
    private const val KEY_FACTORY_ALGORITHM = "RSA"
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    /**
     * True only when signature is the SHA1withRSA signature of signedData (the purchase JSON)
     * under base64PublicKey. An empty key or signature is false.
     * @throws IOException when the key is not a base64 X.509 RSA public key
     */
    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.")
            return false
        }
        // The key is decoded again on every call; nothing is cached between purchases.
        return verify(generatePublicKey(base64PublicKey), signedData, signature)
    }

    @Throws(IOException::class)
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        try {
            // Base64.decode throws IllegalArgumentException on bad base64, which is mapped to
            // IOException below.
            val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            // A missing algorithm cannot be handled here, so it is rethrown unchecked rather than
            // reported as a bad key.
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            throw IOException("Invalid key specification: $e")
        } catch (e: IllegalArgumentException) {
            throw IOException("Key is not base64: $e")
        }
    }

    private fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        val signatureBytes = try {
            // A signature that is not base64 counts as a failed check, not an exception, unlike a
            // bad key.
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Base64 decoding failed.")
            return false
        }
        return try {
            val verifier = Signature.getInstance(SIGNATURE_ALGORITHM)
            verifier.initVerify(publicKey)
            // Kotlin's toByteArray uses UTF-8, so the data must be the purchase JSON exactly as
            // signed. Any change of whitespace or key order fails the check.
            verifier.update(signedData.toByteArray())
            if (!verifier.verify(signatureBytes)) {
                Log.w(TAG, "Signature verification failed.")
                false
            } else {
                true
            }
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            Log.w(TAG, "Invalid key specification.")
            false
        } catch (e: SignatureException) {
            Log.w(TAG, "Signature exception.")
            false
        }
    }
}
