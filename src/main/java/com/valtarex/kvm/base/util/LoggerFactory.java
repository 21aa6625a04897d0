/*
 * Hands out one shared Logger, created when the class loads.
 */
package com.valtarex.kvm.base.util;

public class LoggerFactory {
	private static final Logger logger = new Logger();

	public static Logger getLogger() {
		return logger;
	}
}
