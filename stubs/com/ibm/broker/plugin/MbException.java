package com.ibm.broker.plugin;

/**
 * Stand-in for the integration server's MbException, which no registry serves: the checked
 * exception of its Java API.
 */
public class MbException extends Exception {

	public MbException(String message) {
		super(message);
	}
}
