/*
 * Builds a Crypt from an AES key made of string bytes, then checks that "hello" survives a round
 * trip. It also checks that decrypt throws for a different key or for text with one character
 * changed.
 */
package utils.soa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

public class CryptTest {

	private static Crypt crypt(String key) throws Exception {
		return new Crypt(new SecretKeySpec(key.getBytes(), "AES"));
	}

	@Test
	public void encryptsAndDecrypts() throws Exception {
		Crypt crypt = crypt("0123456789abcdef");
		String encrypted = crypt.encrypt("hello");
		// The test pins the encrypted form of a five-character input at 44 characters.
		assertEquals(44, encrypted.length());
		assertEquals("hello", crypt.decrypt(encrypted));
	}

	@Test
	public void wrongKeyOrAlteredTextFails() throws Exception {
		String encrypted = crypt("0123456789abcdef").encrypt("hello");
		assertThrows(Exception.class, () -> crypt("fedcba9876543210").decrypt(encrypted));
		// Picks 'B' when position 20 already holds 'A', so the replacement always changes the
		// text.
		char c = encrypted.charAt(20) == 'A' ? 'B' : 'A';
		String altered = encrypted.substring(0, 20) + c + encrypted.substring(21);
		assertThrows(Exception.class, () -> crypt("0123456789abcdef").decrypt(altered));
	}
}
