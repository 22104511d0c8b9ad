/*
 * Checks that PolicyUtils.getPolicy returns a property of the LDAP policy, and null when no policy
 * by that name exists.
 */
package utils.soa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

public class PolicyUtilsTest {

	@Test
	public void readsAPropertyOfAUserDefinedPolicy() {
		assertEquals("dc=example,dc=com", PolicyUtils.getPolicy("LDAP", "baseDN"));
		assertNull(PolicyUtils.getPolicy("NoSuchPolicy", "baseDN"));
	}
}
