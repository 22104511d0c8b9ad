package com.ibm.broker.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the integration server's MbPolicy, which no registry serves: a policy is read from
 * the properties file stubs/policies/&lt;name&gt;.properties, in place of one deployed to the
 * server.
 */
public class MbPolicy {

	private final Properties properties = new Properties();

	public static MbPolicy getPolicy(String type, String name) throws MbException {
		MbPolicy policy = new MbPolicy();
		try (InputStream in = new FileInputStream(new File("stubs/policies", name + ".properties"))) {
			policy.properties.load(in);
		} catch (IOException e) {
			throw new MbException("No " + type + " policy " + name + ": " + e);
		}
		return policy;
	}

	public String getPropertyValueAsString(String propertyName) {
		return properties.getProperty(propertyName);
	}
}
