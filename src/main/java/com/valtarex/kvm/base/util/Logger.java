/*
 * Writes both log messages and status text to standard output.
 */
package com.valtarex.kvm.base.util;

public class Logger {
	public void log(String message) {
		System.out.println(message);
	}

	public void setStatus(String status) {
		System.out.println(status);
	}
}
