/*
 * Checks Security.verifyPurchase against a SHA1withRSA signature over the exact purchase JSON. It
 * uses a key pair generated in the test, with the public key passed in as Base64 of its X.509
 * encoding.
 */
package com.fenvabex.googleiap.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private static final String JSON = "{\"orderId\":\"GPA.1\",\"productId\":\"frozenworld.remove_ads\",\"purchaseState\":0}";

    /** A throwaway key pair made here stands in for Play's signer; the app itself has no key. */
    @Test
    public void onlyThePurchaseJsonSignedUnderTheKeyPasses() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // NO_WRAP keeps the key and the signature on one Base64 line each, as they are passed
        // straight in.
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(JSON.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(Security.INSTANCE.verifyPurchase(key, JSON, signature));
        // The same signature over changed JSON must fail, as must a signature that is not Base64
        // and an empty key or signature.
        assertFalse(Security.INSTANCE.verifyPurchase(key, JSON.replace("remove_ads", "gems_100"), signature));
        assertFalse(Security.INSTANCE.verifyPurchase(key, JSON, "not base64!"));
        assertFalse(Security.INSTANCE.verifyPurchase("", JSON, signature));
        assertFalse(Security.INSTANCE.verifyPurchase(key, JSON, ""));
        // This key string makes verifyPurchase throw IOException instead of returning false, so a
        // caller has to handle the exception.
        assertThrows(IOException.class, () -> Security.INSTANCE.verifyPurchase("bm90IGEga2V5", JSON, signature));
    }
}
