/*
 * Encrypts and decrypts strings with AES in GCM mode under one key. encrypt turns UTF-8 text into
 * Base64 of a fresh 12-byte IV followed by the ciphertext and a 128-bit tag. decrypt splits that
 * layout apart again and fails if the tag does not verify.
 */
package utils.soa;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import net.iharder.Base64;

public class Crypt {
	
	Cipher ecipher = Cipher.getInstance(AES);
	Cipher dcipher = Cipher.getInstance(AES);
	
	private static final String AES = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_LENGTH = 128;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final SecretKey key;

	public Crypt(SecretKey key) throws Exception{
		this.key = key;
		this.ecipher.init(Cipher.ENCRYPT_MODE, key);
	}

	public  String encrypt(String Data) throws Exception {
		byte[] utf8 = Data.getBytes("UTF8");
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		ecipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH, iv));
		byte[] enc = ecipher.doFinal(utf8);
		byte[] out = new byte[iv.length + enc.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(enc, 0, out, iv.length, enc.length);
		return Base64.encodeBytes(out);
	}

	public  String decrypt(String DataEcrypt) throws Exception {
		byte[] dec = Base64.decode(DataEcrypt);
		// The first 12 decoded bytes are the IV and the rest is ciphertext plus tag, so a wrong
		// key or altered text throws here.
		dcipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH, dec, 0, IV_LENGTH));
		byte[] utf8 = dcipher.doFinal(dec, IV_LENGTH, dec.length - IV_LENGTH);
		return new String(utf8, "UTF8");
	}
}
