package net.mellalor.sdk.util;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Security-related methods. This code is executed on the device; verifying
 * signatures on a server is more secure.
 */
public class Security {

    private static final String TAG = "SDK.Util.Security";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    public static final String SIGNATURE_ALGORITHM_SHA1 = "SHA1withRSA";
    public static final String SIGNATURE_ALGORITHM_SHA512 = "SHA512withRSA";

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IllegalArgumentException if encodedPublicKey is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // Malformed Base64 throws IllegalArgumentException here, uncaught, as the javadoc
            // states.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
    }


    /**
     * This overload always uses SHA1withRSA; SHA-512 signatures need SIGNATURE_ALGORITHM_SHA512
     * passed explicitly.
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        return verify(publicKey, signedData, signature, SIGNATURE_ALGORITHM_SHA1);
    }

    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param publicKey         the public key to verify the signature
     * @param signedData        the signed string (signed, not encrypted)
     * @param signature         the Base64-encoded signature for the data, signed with the private key
     * @param signatureAlgorithm the signature algorithm
     * @return true if the signature is valid, false otherwise
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature,
                                 String signatureAlgorithm) {

        byte[] sig;
        try {
            // An undecodable signature yields false instead of an exception.
            sig = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Base64 decoding failed.");
            return false;
        }
        try {
            Signature sigAlg = Signature.getInstance(signatureAlgorithm);
            sigAlg.initVerify(publicKey);
            // getBytes() uses the platform default charset, UTF-8 on Android, so the signer must
            // have signed those same bytes. signedData must be non-null.
            sigAlg.update(signedData.getBytes());
            if (!sigAlg.verify(sig)) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        }
        // Reached only after one of the caught exceptions. A null or wrong-type key arrives here
        // through InvalidKeyException and gives false.
        return false;
    }
}
