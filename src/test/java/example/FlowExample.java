/*
 * Reads the LDAP policy's url, baseDN and key, serves the directory from stubs/directory.ldif on
 * the loopback port named in that url, and then calls the library the way a flow would. It makes
 * one bind and one admin lookup for the user, caches both results as a two-child tree under the
 * user name, and prints the whole map back, indented by depth. It ends by printing a day-of-year
 * reference. args must hold a user name and a password. The directory is shut down in the finally
 * block, whether or not the calls fail.
 */
package example;

import java.net.InetAddress;
import java.time.LocalDate;

import javax.crypto.spec.SecretKeySpec;

import com.ibm.broker.plugin.MbElement;
import com.ibm.broker.plugin.MbException;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPURL;

import utils.ldap.LDAP;
import utils.soa.CacheUtil;
import utils.soa.Crypt;
import utils.soa.DateUtil;
import utils.soa.PolicyUtils;

/**
 * Plays the message flow's part: starts the in-memory directory of stubs/directory.ldif at the URL
 * of the UserDefined policy LDAP, then calls the library as a flow would.
 * Arguments: a user name (sAMAccountName) and a password.
 */
public class FlowExample {

	public static void main(String[] args) throws Exception {
		String url = PolicyUtils.getPolicy("LDAP", "url");
		String baseDN = PolicyUtils.getPolicy("LDAP", "baseDN");
		String key = PolicyUtils.getPolicy("LDAP", "key");
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDN);
		// A null schema turns off schema checking, so the LDIF entries load without matching any
		// attribute or object class definitions.
		config.setSchema(null);
		// Only the port of the policy URL is used, and the listener binds to loopback, so the
		// URL's host must resolve to this machine.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("LDAP", InetAddress.getLoopbackAddress(),
				new LDAPURL(url).getPort(), null));
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		directory.importFromLDIF(true, "stubs/directory.ldif");
		directory.startListening();
		try {
			String user = args[0];
			// The password goes in AES-encrypted under the policy key, the form the keyed
			// authenLDAPEx overload takes together with that same key. The key's bytes must be 16,
			// 24 or 32 long for AES.
			String password = new Crypt(new SecretKeySpec(key.getBytes(), "AES")).encrypt(args[1]);
			// The bind DN is built as cn=<user>,<baseDN>. With user alice and baseDN
			// dc=example,dc=com, this gives cn=alice,dc=example,dc=com.
			String authen = LDAP.authenLDAPEx(url, key, "cn=" + user + "," + baseDN, password);
			// The lookup binds with the admin account from the policy and searches by the bare
			// user name.
			String exists = LDAP.checkUserLDAP(url, baseDN, PolicyUtils.getPolicy("LDAP", "admin"),
					PolicyUtils.getPolicy("LDAP", "adminPassword"), user);
			System.out.println("authenLDAPEx: " + authen);
			System.out.println("checkUserLDAP: " + exists);

			// A root with two name-value children, Authen and UserExists, each holding the string
			// status of one call.
			MbElement outcome = new MbElement();
			outcome.createElementAsLastChild(MbElement.TYPE_NAME_VALUE).setName("Authen");
			outcome.getLastChild().setValue(authen);
			outcome.createElementAsLastChild(MbElement.TYPE_NAME_VALUE).setName("UserExists");
			outcome.getLastChild().setValue(exists);
			CacheUtil.setValue("LDAPOutcome", user, outcome);
			// getAllValue fills the root held in tree[0], so the result is read from that slot
			// after the call.
			MbElement[] tree = { new MbElement() };
			CacheUtil.getAllValue("LDAPOutcome", tree);
			System.out.println("getAllValue(LDAPOutcome):");
			print(tree[0], "  ");

			// "123" is the trailing part of the reference. DateUtilTest expects the four-digit day
			// of year, then a two-digit sequence from 10 to 99, then this text.
			System.out.println("getYDOY: " + DateUtil.getYDOY(LocalDate.now().toString(), "123"));
		} finally {
			// Passing true also closes any client connections still open.
			directory.shutDown(true);
		}
	}

	/**
	 * Walks the tree depth first and adds two spaces of indent per level. " = value" is left off
	 * for nodes with no value, such as Value nodes that only hold children.
	 */
	private static void print(MbElement element, String indent) throws MbException {
		for (MbElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			String value = child.getValueAsString();
			System.out.println(indent + child.getName() + (value == null ? "" : " = " + value));
			print(child, indent + "  ");
		}
	}
}
