/*
 * Checks credentials and user existence against an LDAP directory through JNDI, over plain LDAP or
 * SSL. Each public method builds a context with connect or connectLDAPS, which use simple binds
 * and ignore referrals. The search methods bind as an administrator, look up an entry by
 * sAMAccountName, and close the results and context through close. Failures come back either as
 * status strings from getErrorCode, in the form code#message with NUL characters removed, or as
 * Long 0/1 in the Long variants. Overloads taking Ldapkey first decrypt the password with Crypt,
 * using that key as AES, and report a decryption failure as 999#DecryptEx.
 */
package utils.ldap;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.AuthenticationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import utils.soa.Crypt;

public class LDAP {

	/**
	 * Matches runs of NUL characters. Because it also matches the empty string, find() succeeds on
	 * any status, and replaceAll then removes every NUL from it.
	 */
	private static String NUL_PATTERN = "[\\000]*";
	private static String SAMACOUNTNAME = "sAMAccountName";
	/**
	 * Used as the java.naming.referral value, so referrals returned by the server are not
	 * followed.
	 */
	private static String IGNORE = "ignore";

	/**
	 * Returns "0" when the bind succeeds. A null or empty userName or password is refused without
	 * contacting the directory, so an anonymous bind never counts as a login.
	 */
	public static String authenLDAPEx(String directyServer, String userName, String password) {
		InitialDirContext context = null;
		String status = null;
		try {
			context = connect(directyServer, userName, password);
			// The bind happens while the context is created, so reaching close means the
			// credentials were accepted; no further directory operation is needed.
			context.close();
		} catch (NamingException e) {
			// getErrorCode parses toString(), which holds the exception class name and message,
			// and the status repeats that same text after the '#'.
			String errCode = getErrorCode(e.toString());
			status = errCode+"#"+e.toString();
			Pattern pattern = Pattern.compile(NUL_PATTERN);
			Matcher matcher = pattern.matcher(status);
			if(matcher.find())
			{
				status = matcher.replaceAll("");
			}
			return status;
		}
		status = "0";
		return status;
	}

	/**
	 * Works like the three-argument form, but the password arrives Base64-encoded and encrypted by
	 * Crypt. The bytes of Ldapkey in the platform default charset form the AES key, so there must
	 * be 16, 24 or 32 of them or the Crypt constructor throws. A null Ldapkey throws
	 * NullPointerException out of the method, since the outer catch takes only NamingException.
	 */
	public static String authenLDAPEx(String directyServer, String Ldapkey, String userName, String password) {
		InitialDirContext context = null;
		String status = null;
		try {
			SecretKey key = new SecretKeySpec(Ldapkey.getBytes(), "AES");
			try {
				Crypt encrypter = new Crypt(key);
				password = encrypter.decrypt(password);
			} catch (Exception e) {
				// A wrong key, altered data or bad Base64 all end here, before the directory is
				// contacted.
				status = "999#DecryptEx: " + e.toString();
				return status;
			}
			context = connect(directyServer, userName, password);
			context.close();
		} catch (NamingException e) {
			String errCode = getErrorCode(e.toString());
			status = errCode+"#"+e.toString();
			Pattern pattern = Pattern.compile(NUL_PATTERN);
			Matcher matcher = pattern.matcher(status);
			if(matcher.find())
			{
				status = matcher.replaceAll("");
			}
			return status;
		}
		status = "0";
		return status;
	}

	/**
	 * Gives the same result strings as authenLDAPEx, but binds over SSL through connectLDAPS.
	 */
	public static String authenLDAPSEx(String directyServer, String userName, String password) {
		InitialDirContext context = null;
		String status = null;
		try {
			context = connectLDAPS(directyServer, userName, password);
			context.close();
		} catch (NamingException e) {
			String errCode = getErrorCode(e.toString());
			status = errCode+"#"+e.toString();
			Pattern pattern = Pattern.compile(NUL_PATTERN);
			Matcher matcher = pattern.matcher(status);
			if(matcher.find())
			{
				status = matcher.replaceAll("");
			}
			return status;
		}
		status = "0";
		return status;
	}
	
	/**
	 * Returns 1 on a successful bind and 0 for any NamingException, including connect's refusal of
	 * an empty name or password; the error detail is dropped.
	 */
	public static Long authenLDAP(String directyServer, String userName, String password) {
		InitialDirContext context = null;
		try {
			context = connect(directyServer, userName, password);
			context.close();
		} catch (NamingException e) {
			return new Long (0);
		}
		return new Long (1);
	}


	/**
	 * Returns 1 when the admin bind over SSL succeeds and a subtree search under baseDN finds an
	 * entry whose sAMAccountName equals username and which has a cn; any exception gives 0.
	 */
	public static Long checkUserLDAPS(String directyServer, String baseDN, String userAdmin, String passAdmin,String username) {
		InitialDirContext context = null;
		NamingEnumeration<?> answer = null;
		try {
			context = connectLDAPS(directyServer, userAdmin, passAdmin);
			SearchControls ctls = new SearchControls();
			ctls.setReturningObjFlag(false);   
			String[] returnings = {"cn","mail"};
			ctls.setReturningAttributes(returnings);
			ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// the user name is passed as a filter argument so that JNDI escapes it
			String searchFilter = SAMACOUNTNAME + "={0}";
			answer = context.search(baseDN, searchFilter, new Object[] { username }, ctls);
			// Only the first match is read; when nothing matches, next() throws and the method
			// returns 0. A missing cn makes get("cn") null, so the following get() throws as well.
			SearchResult result = (SearchResult) answer.next();
			String DN = result.getAttributes().get("cn").get().toString();
		} catch (Exception e) {
			return new Long (0);
		} finally {
			// The finally block runs on both outcomes, so the connection held open by the results
			// is released even when the method returns 0.
			close(answer, context);
		}
		return new Long (1);
	}

	/**
	 * Returns "1" when the user is found, otherwise a code#message status. The admin password
	 * arrives encrypted and is decrypted as in the four-argument authenLDAPEx before a plain LDAP
	 * bind.
	 */
	public static String checkUserLDAP(String directyServer, String Ldapkey, String baseDN, String userAdmin, String passAdmin,String username) {
		String status = null;
		InitialDirContext context = null;
		NamingEnumeration<SearchResult> answer = null;
		try {
			SecretKey key = new SecretKeySpec(Ldapkey.getBytes(), "AES");
			try {
				Crypt encrypter = new Crypt(key);
				passAdmin = encrypter.decrypt(passAdmin);
			} catch (Exception e) {
				status = "999#DecryptEx: " + e.toString();
				return status;
			}
			context = connect(directyServer, userAdmin, passAdmin);
			SearchControls ctls = new SearchControls();
			ctls.setReturningObjFlag(false);    
			String[] returnings = {"cn","mail"};
			ctls.setReturningAttributes(returnings);
			ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// the user name is passed as a filter argument so that JNDI escapes it
			String searchFilter = SAMACOUNTNAME + "={0}";
			answer = context.search(baseDN, searchFilter, new Object[] { username }, ctls);
			SearchResult result = answer.next();
			String DN = result.getAttributes().get("cn").get().toString();
		} catch (Exception e) {
			// Catches every exception, not only NamingException; any exception whose text lacks
			// "LDAP" yields code 999.
			String errCode = getErrorCode(e.toString());
			status = errCode+"#"+e.toString();
			Pattern pattern = Pattern.compile(NUL_PATTERN);
			Matcher matcher = pattern.matcher(status);
			if(matcher.find())
			{
				status = matcher.replaceAll("");
			}
			return status;
		} finally {
			close(answer, context);
		}
		status = "1";
		return status;
	}

	/**
	 * Takes a plain admin password and connects over LDAP without SSL; results match the Ldapkey
	 * overload.
	 */
	public static String checkUserLDAP(String directyServer, String baseDN, String userAdmin, String passAdmin,String username) {
		String status = null;
		InitialDirContext context = null;
		NamingEnumeration<?> answer = null;
		try {
			context = connect(directyServer, userAdmin, passAdmin);
			SearchControls ctls = new SearchControls();
			ctls.setReturningObjFlag(false);    
			String[] returnings = {"cn","mail"};
			ctls.setReturningAttributes(returnings);
			ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// the user name is passed as a filter argument so that JNDI escapes it
			String searchFilter = SAMACOUNTNAME + "={0}";
			answer = context.search(baseDN, searchFilter, new Object[] { username }, ctls);
			SearchResult result = (SearchResult) answer.next();
			String DN = result.getAttributes().get("cn").get().toString();
		} catch (Exception e) {
			String errCode = getErrorCode(e.toString());
			status = errCode+"#"+e.toString();
			Pattern pattern = Pattern.compile(NUL_PATTERN);
			Matcher matcher = pattern.matcher(status);
			if(matcher.find())
			{
				status = matcher.replaceAll("");
			}
			return status;
		} finally {
			close(answer, context);
		}
		status = "1";
		return status;
	}




	/**
	 * Referrals are ignored. Simple authentication is always used; a null or empty username or
	 * password throws AuthenticationException instead of binding anonymously.
	 */
	private static InitialDirContext connect(String url, String username, String password) throws NamingException {
		Hashtable env = new Hashtable();
		// LdapCtxFactory is the LDAP service provider built into the JDK.
		env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
		env.put("java.naming.provider.url", url);
		env.put("java.naming.referral", IGNORE);
		if (username == null || username.isEmpty() || password == null || password.isEmpty())
			throw new AuthenticationException("An empty user name or password is refused");
		env.put("java.naming.security.authentication", "simple");
		env.put("java.naming.security.principal", username);
		env.put("java.naming.security.credentials", password);
		return new InitialDirContext(env);
	}

	/**
	 * Builds the same environment as connect, plus java.naming.security.protocol set to ssl. The
	 * connection therefore uses TLS, and the JVM must trust the server certificate.
	 */
	private static InitialDirContext connectLDAPS(String url, String username, String password) throws NamingException {
		Hashtable env = new Hashtable();
		env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
		env.put("java.naming.provider.url", url);
		env.put("java.naming.security.protocol", "ssl");
		env.put("java.naming.referral", IGNORE);
		if (username == null || username.isEmpty() || password == null || password.isEmpty())
			throw new AuthenticationException("An empty user name or password is refused");
		env.put("java.naming.security.authentication", "simple");
		env.put("java.naming.security.principal", username);
		env.put("java.naming.security.credentials", password);
		return new InitialDirContext(env);
	}
	
	/**
	 * Closes the search results and the context. JNDI keeps the connection open while results are
	 * open, even after context.close(). A failure to close changes no status.
	 */
	private static void close(NamingEnumeration<?> answer, InitialDirContext context) {
		try {
			if (answer != null)
				answer.close();
			if (context != null)
				context.close();
		} catch (NamingException e) {
		}
	}

	/**
	 * For text containing "LDAP", takes the first integer anywhere in the text, then appends "/"
	 * and the remainder of each comma-separated piece containing "data". Example:
	 * "javax.naming.AuthenticationException: [LDAP: error code 49 - x, data 775, v1]" gives
	 * "49/775". Any other text gives "999".
	 */
	private static String getErrorCode (String exceptionMsg)
	{
		if (exceptionMsg.contains("LDAP"))
		{
			String [] listInfo = exceptionMsg.split(",");
			String errorCode = "";
			for (String infoErr : listInfo)
			{
				if (infoErr.contains("LDAP: error code"))
				{
					String pattern = "-?\\d+";
					Pattern p = Pattern.compile(pattern);
					// Matches against the whole message rather than the piece, so the first
					// integer in the text wins even if it comes before the error code; a leading
					// minus is kept.
					Matcher m = p.matcher(exceptionMsg);
					if (m.find())
					{
						errorCode = m.group(0);
					}
				}
				// Any piece containing "data", even inside a longer word, appends to the code.
				// With no error-code piece, the result starts with "/".
				if (infoErr.contains("data"))
				{
					String subErr = infoErr.replace("data", "").trim();
					errorCode = errorCode + "/" + subErr;
				}
			}
			return errorCode;
		}
		else
		{
			return "999";
		}
	}
}
