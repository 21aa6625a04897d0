/*
 * Forwards focus changes on the KVM panel to the owning controller's session. Losing focus marks
 * the session disconnected and gaining it marks it connected. Both are ignored once the controller
 * has been unregistered. On focus gain the session's handleFocus is also called when a system
 * property, named by an entry of the static string table, starts with another entry of that table.
 */
package com.valtarex.kvm.base;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class FocusHandler implements FocusListener {
	final KvmPanelController owner;
	/**
	 * Filled once by the static initializer with three strings: index 2 names the system property
	 * read in focusGained, index 0 is the prefix it is compared against, and index 1 is printed on
	 * every focus gain.
	 */
	private static final String[] stringTable;

	// Decodes the string table
	static {
		int pos;
		char ch;
		String[] decoded = new String[3];
		int end;
		int begin;
		byte key;
		char[] data;
		// Each char is XORed with a key picked by its index mod 5, so all three strings use the
		// same five-key cycle and index 5 reuses the key of index 0.
		for (begin = 0,
				data = "\016Q\005mp\016K".toCharArray(), end = data.length, pos = 0; end > pos; ++pos) {
			ch = data[pos];
			switch (pos % 5) {
			case 0:
				key = 121;
				break;
			case 1:
				key = 56;
				break;
			case 2:
				key = 107;
				break;
			case 3:
				key = 9;
				break;
			default:
				key = 31;
			}
			data[pos] = (char) (ch ^ key);
		}
		String tmpStr = new String(data).intern();
		decoded[begin++] = tmpStr;

		for (data = "?W\010|lY_\012`q\034\134".toCharArray(), end = data.length, pos = 0; end > pos; ++pos) {
			ch = data[pos];
			switch (pos % 5) {
			case 0:
				key = 121;
				break;
			case 1:
				key = 56;
				break;
			case 2:
				key = 107;
				break;
			case 3:
				key = 9;
				break;
			default:
				key = 31;
			}
			data[pos] = (char) (ch ^ key);
		}
		tmpStr = new String(data).intern();
		decoded[begin++] = tmpStr;

		for (data = "\026KEg~\024]".toCharArray(), end = data.length, pos = 0; end > pos; ++pos) {
			ch = data[pos];
			switch (pos % 5) {
			case 0:
				key = 121;
				break;
			case 1:
				key = 56;
				break;
			case 2:
				key = 107;
				break;
			case 3:
				key = 9;
				break;
			default:
				key = 31;
			}
			data[pos] = (char) (ch ^ key);
		}
		tmpStr = new String(data).intern();
		decoded[begin++] = tmpStr;
		stringTable = decoded;
	}

	FocusHandler(KvmPanelController kvmPanelController) {
		this.owner = kvmPanelController;
	}

	public void focusLost(FocusEvent event) {
		if (this.owner.unregistered)
			return;

		this.owner.session.setConnected(false);
	}

	public void focusGained(FocusEvent event) {
		if (this.owner.unregistered)
			return;
		
		String property = System.getProperty(stringTable[2]).toLowerCase();
		boolean matches = (property != null)
				&& property.startsWith(stringTable[0]);
		System.out.println(stringTable[1]);
		if (matches) {
			this.owner.session.handleFocus(event);
		}

		this.owner.session.setConnected(true);
	}
}
