/*
 * Signs text with a freshly generated RSA key pair and checks that Security.verify accepts only
 * the exact signed text with a valid signature. The public key is passed as Base64 of its encoded
 * form, which is what generatePublicKey takes.
 */
package net.mellalor.sdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	private static String sign(KeyPair keys, String data, String algorithm) throws Exception {
		Signature s = Signature.getInstance(algorithm);
		s.initSign(keys.getPrivate());
		s.update(data.getBytes());
		return Base64.encodeToString(s.sign(), Base64.DEFAULT);
	}

	@Test
	public void verifiesOnlyTheSignedTextWithAGoodSignature() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit key keeps key generation quick in a test.
		gen.initialize(1024);
		KeyPair keys = gen.generateKeyPair();
		PublicKey pub = Security.generatePublicKey(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
		String data = "{\"orderId\":\"42\"}";

		assertTrue(Security.verify(pub, data, sign(keys, data, Security.SIGNATURE_ALGORITHM_SHA1)));
		// The four-argument verify picks the algorithm, here SHA-512 in place of the SHA-1 default
		// constant.
		assertTrue(Security.verify(pub, data, sign(keys, data, "SHA512withRSA"), Security.SIGNATURE_ALGORITHM_SHA512));
		// One trailing space changes the data and fails the check. A signature that is not Base64
		// gives false rather than an exception.
		assertFalse(Security.verify(pub, data + " ", sign(keys, data, Security.SIGNATURE_ALGORITHM_SHA1)));
		assertFalse(Security.verify(pub, data, "not*base64!"));
	}
}
