/*
 * RSA helper built around one embedded public key. encrypt pads and encrypts a single buffer with
 * it. desEncrypt uses the same key in decrypt mode over 128-byte chunks and returns the joined
 * plaintext as UTF-8 text. Both use RSA/ECB/PKCS1Padding and parse the key afresh on every call
 * through getPublicKeyFromX509.
 */
package com.weldario.mark.common.security;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class SecuryRSA {
	
	private final static String ALGORITHM = "RSA";

	/**
	 * Base64 text of an X.509-encoded public key, parsed by getPublicKeyFromX509 with the RSA
	 * KeyFactory.
	 */
	private final static String RSA_PUBLICE = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC+HIQEcWQw3f05srniZgYqWa7t\rmVO0NFEc7mq+pfVS7eNuiCbOZ0ZyaY7PuqVF2OWG4REcFkh30blS/gCKQ725+loo\r/nEW3HvRI4mep7d/IRKQSUCuj6biiurQ0y1vagmTQqULQ19j7OipdFnHee2JoRAS\rybU3pUOIhMc+DCPBnQIDAQAB";
	
	public static byte[] encrypt(byte[] content) throws Exception {
		byte[] result = null;
		try {
			PublicKey pubkey = SecuryRSA.getPublicKeyFromX509(ALGORITHM,RSA_PUBLICE);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pubkey);
			byte cipherText[] = null;
			byte plaintext[] = content;
			// A single doFinal call, so content must fit one PKCS#1 block: at most the modulus
			// length in bytes minus 11.
			cipherText = cipher.doFinal(plaintext);
			result = cipherText;
		} catch(Exception e) {
			throw e;
		}
		return result;
	}
	
	public static String desEncrypt(byte[] content) throws Exception {
		String result = null;		
		try {
			PublicKey pubkey = SecuryRSA.getPublicKeyFromX509(ALGORITHM,RSA_PUBLICE);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, pubkey);
			InputStream ins = new ByteArrayInputStream(content);
			ByteArrayOutputStream writer = new ByteArrayOutputStream();
			// Each 128-byte chunk is decrypted on its own. A 256-byte input makes two doFinal
			// calls whose outputs are appended in order, and a final shorter chunk is first copied
			// into an array of its exact length.
			byte[] buf = new byte[128];
			int bufl;
			while ((bufl = ins.read(buf)) != -1) {
				byte[] block = null;
				if (buf.length == bufl) {
					block = buf;
				} else {
					block = new byte[bufl];
					for (int i = 0; i < bufl; i++) {
						block[i] = buf[i];
					}
				}
				writer.write(cipher.doFinal(block));
			}
			result = new String(writer.toByteArray(), "utf-8");
		} catch(Exception e) {
			throw e;
		}
		return result;
	}
	

	public static PublicKey getPublicKeyFromX509(String algorithm, String bysKey) 
			throws NoSuchAlgorithmException, Exception {
		byte[] decodedKey;
		try {
			// If Base64 decoding throws, the raw bytes of the string in the default charset are
			// used as the key encoding instead.
			decodedKey = Base64.decode(bysKey, Base64.DEFAULT);
		} catch(Exception e) {
			decodedKey = bysKey.getBytes();
		}
		X509EncodedKeySpec x509 = new X509EncodedKeySpec(decodedKey);
		KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
		return keyFactory.generatePublic(x509);
	}
}
