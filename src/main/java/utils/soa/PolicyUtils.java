package utils.soa;

import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbPolicy;

public class PolicyUtils {
	/**
	 * Reads a property of a UserDefined policy. Returns null when the lookup throws MbException.
	 */
	public static String getPolicy(String policy, String property) {
		String result = null;
		try
		{
			MbPolicy myPol = MbPolicy.getPolicy("UserDefined", policy);
			result = myPol.getPropertyValueAsString(property);
			return result;
		}
		catch (MbException e)
		{
			return null;
		}
	}
}
