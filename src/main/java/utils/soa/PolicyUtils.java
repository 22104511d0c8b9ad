/*
 * Reads one named property from a user-defined broker policy, returning null when the broker
 * throws an MbException.
 */
package utils.soa;

import com.ibm.broker.plugin.MbException;
import com.ibm.broker.plugin.MbPolicy;

public class PolicyUtils {
	public static String getPolicy(String policy, String property) {
		try
		{
			MbPolicy myPol = MbPolicy.getPolicy("UserDefined", policy);
			return myPol.getPropertyValueAsString(property);
		}
		catch (MbException e)
		{
			return null;
		}
	}
}
