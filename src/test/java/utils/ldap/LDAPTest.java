/*
 * Before all tests, generates a self-signed localhost certificate, makes its keystore the JVM
 * trust store, and starts one shared in-memory directory with a plain and an SSL listener on ports
 * picked at start. A bind interceptor rejects one DN with an Active Directory style message, so
 * the parsing of the status code can be checked. The tests assert the returned status forms: "0"
 * for success, "49#" for bad credentials and "999#" for other failures, while the yes/no variants
 * return 1 or 0. One test starts a second server whose access log counts connections, to check
 * that the admin searches close theirs.
 */
package utils.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.cert.ManageCertificates;

import utils.soa.Crypt;

/**
 * Runs the LDAP routines against UnboundID's in-memory directory server, loaded from
 * stubs/directory.ldif, with a plain and an SSL listener on localhost.
 */
public class LDAPTest {

	private static final String BASE = "dc=example,dc=com";
	private static final String ADMIN = "cn=admin," + BASE;
	private static final String ALICE = "cn=alice," + BASE;
	/** Not in the directory: a bind as this account fails the way Active Directory words it. */
	private static final String AD_USER = "cn=carol," + BASE;
	/**
	 * Sixteen ASCII characters, so getBytes yields a 16-byte AES-128 key.
	 */
	private static final String KEY = "0123456789abcdef";

	/**
	 * Must be set before config() runs, because config() takes the LDAPS server socket factory
	 * from it.
	 */
	private static SSLUtil ssl;
	private static InMemoryDirectoryServer server;
	private static String ldap;
	private static String ldaps;

	@BeforeAll
	public static void startDirectory() throws Exception {
		File keyStore = new File("target/ldaps.p12");
		// Starts each run from a fresh keystore file, so the generate command writes a new
		// localhost alias.
		keyStore.delete();
		assertEquals(ResultCode.SUCCESS, ManageCertificates.main(null, new ByteArrayOutputStream(), System.err,
				"generate-self-signed-certificate", "--keystore", keyStore.getPath(), "--keystore-type", "PKCS12",
				"--keystore-password", "changeit", "--alias", "localhost", "--subject-dn", "CN=localhost",
				"--subject-alternative-name-dns", "localhost", "--subject-alternative-name-ip-address", "127.0.0.1"));
		// JNDI's LDAPS uses the JVM's default SSL socket factory, so the JVM trusts this certificate.
		System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		// Only a key manager is given, holding the localhost alias. The server presents the
		// certificate, and clients verify it through the JVM trust store set above.
		ssl = new SSLUtil(new KeyStoreKeyManager(keyStore, "changeit".toCharArray(), "PKCS12", "localhost"), null);

		InMemoryDirectoryServerConfig config = config();
		// Only binds as AD_USER are rejected. Every other bind falls through to the directory's
		// normal handling.
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				if (AD_USER.equals(request.getRequest().getBindDN()))
					throw new LDAPException(ResultCode.INVALID_CREDENTIALS,
							"80090308: LdapErr: DSID-0C09042A, comment: AcceptSecurityContext error, data 52e, v1");
			}
		});
		server = start(config);
		// The listeners were configured with port 0, so the real ports are read back only after
		// start.
		ldap = "ldap://localhost:" + server.getListenPort("LDAP");
		ldaps = "ldaps://localhost:" + server.getListenPort("LDAPS");
	}

	/** The directory of stubs/directory.ldif, with an LDAP and an LDAPS listener on free ports. */
	private static InMemoryDirectoryServerConfig config() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.setSchema(null);
		InetAddress localhost = InetAddress.getLoopbackAddress();
		// Port 0 lets the operating system choose a free port for each listener.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("LDAP", localhost, 0, null),
				InMemoryListenerConfig.createLDAPSConfig("LDAPS", localhost, 0, ssl.createSSLServerSocketFactory(), null));
		return config;
	}

	private static InMemoryDirectoryServer start(InMemoryDirectoryServerConfig config) throws Exception {
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		directory.importFromLDIF(true, "stubs/directory.ldif");
		directory.startListening();
		return directory;
	}

	@AfterAll
	public static void stopDirectory() {
		server.shutDown(true);
	}

	/**
	 * Builds the same Crypt that FlowExample uses, so these tests feed the library the encrypted
	 * form it expects.
	 */
	private static String encrypt(String key, String text) throws Exception {
		return new Crypt(new SecretKeySpec(key.getBytes(), "AES")).encrypt(text);
	}

	@Test
	public void authenticatesWithAStatus() {
		assertEquals("0", LDAP.authenLDAPEx(ldap, ALICE, "alice-secret"));
		assertTrue(LDAP.authenLDAPEx(ldap, ALICE, "wrong").startsWith("49#"));
		// An empty DN and password must give a 999# failure rather than "0".
		assertTrue(LDAP.authenLDAPEx(ldap, "", "").startsWith("999#"));
	}

	@Test
	public void authenticatesWithAnEncryptedPassword() throws Exception {
		assertEquals("0", LDAP.authenLDAPEx(ldap, KEY, ALICE, encrypt(KEY, "alice-secret")));
		// Eight bytes is not a valid AES key length, so decryption is expected to fail with a
		// status that starts with 999#DecryptEx.
		assertTrue(LDAP.authenLDAPEx(ldap, "01234567", ALICE, encrypt(KEY, "alice-secret")).startsWith("999#DecryptEx"));
	}

	@Test
	public void authenticatesOverSsl() {
		assertEquals("0", LDAP.authenLDAPSEx(ldaps, ALICE, "alice-secret"));
		assertTrue(LDAP.authenLDAPSEx(ldaps, ALICE, "wrong").startsWith("49#"));
		assertTrue(LDAP.authenLDAPSEx(ldaps, "", "").startsWith("999#"));
	}

	@Test
	public void authenticatesYesOrNo() {
		// The yes/no variant reports the outcome as a Long, 1 or 0, rather than a status string.
		assertEquals(Long.valueOf(1), LDAP.authenLDAP(ldap, ALICE, "alice-secret"));
		assertEquals(Long.valueOf(0), LDAP.authenLDAP(ldap, ALICE, "wrong"));
	}

	@Test
	public void checksAUserOverSsl() {
		assertEquals(Long.valueOf(1), LDAP.checkUserLDAPS(ldaps, BASE, ADMIN, "admin-secret", "bob"));
		// Over SSL, an unknown user yields 0. The plain checkUserLDAP instead yields a 999#
		// status, as asserted below.
		assertEquals(Long.valueOf(0), LDAP.checkUserLDAPS(ldaps, BASE, ADMIN, "admin-secret", "nobody"));
	}

	@Test
	public void checksAUserWithAnEncryptedAdminPassword() throws Exception {
		assertEquals("1", LDAP.checkUserLDAP(ldap, KEY, BASE, ADMIN, encrypt(KEY, "admin-secret"), "alice"));
	}

	@Test
	public void checksAUser() {
		assertEquals("1", LDAP.checkUserLDAP(ldap, BASE, ADMIN, "admin-secret", "bob"));
		assertTrue(LDAP.checkUserLDAP(ldap, BASE, ADMIN, "admin-secret", "nobody").startsWith("999#"));
	}

	@Test
	public void searchesCloseTheAdminConnection() throws Exception {
		// Counts connections in the access log, which sees them close only on a server without
		// interceptors.
		AtomicInteger open = new AtomicInteger();
		InMemoryDirectoryServerConfig config = config();
		config.setAccessLogHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				// Each CONNECT record raises the count and each DISCONNECT record lowers it, so 0
				// means every connection was closed.
				if (record.getMessage().contains(" CONNECT conn="))
					open.incrementAndGet();
				if (record.getMessage().contains(" DISCONNECT conn="))
					open.decrementAndGet();
			}
			@Override
			public void flush() {
			}
			@Override
			public void close() {
			}
		});
		InMemoryDirectoryServer counted = start(config);
		try {
			String url = "ldap://localhost:" + counted.getListenPort("LDAP");
			String sslUrl = "ldaps://localhost:" + counted.getListenPort("LDAPS");
			// These calls cover both outcomes, found and not found, over both listeners and with
			// the plain and the encrypted admin password.
			LDAP.checkUserLDAPS(sslUrl, BASE, ADMIN, "admin-secret", "nobody");
			LDAP.checkUserLDAP(url, KEY, BASE, ADMIN, encrypt(KEY, "admin-secret"), "nobody");
			LDAP.checkUserLDAP(url, BASE, ADMIN, "admin-secret", "nobody");
			LDAP.checkUserLDAP(url, BASE, ADMIN, "admin-secret", "bob");
			LDAP.checkUserLDAPS(sslUrl, BASE, ADMIN, "admin-secret", "bob");
			// Disconnects are logged asynchronously, so the loop polls for up to 50 × 100 ms = 5 s
			// before asserting.
			for (int i = 0; i < 50 && open.get() > 0; i++)
				Thread.sleep(100);
			assertEquals(0, open.get());
		} finally {
			counted.shutDown(true);
		}
	}

	@Test
	public void statusCodeComesFromTheDirectoryMessage() throws Exception {
		// The status is expected to carry result code 49 followed by the data code from the
		// directory's message, as "49/52e#".
		assertTrue(LDAP.authenLDAPEx(ldap, AD_USER, "any").startsWith("49/52e#"));
		int closedPort;
		// Binds a socket to a free port and closes it at once, so that port most likely has no
		// listener and the connection attempt fails with 999#.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		assertTrue(LDAP.authenLDAPEx("ldap://localhost:" + closedPort, ALICE, "alice-secret").startsWith("999#"));
	}
}
