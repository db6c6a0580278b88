package com.hoho.android.usbserial.util;

/**
 * Stand-in for HexDump of usb-serial-for-android, which the package registry doesn't serve. Only
 * the member that the app calls.
 */
public class HexDump {
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Two upper-case hex digits: (byte) 0xbb gives "BB", 5 gives "05".
	 */
	public static String toHexString(byte b) {
		return new String(new char[] { HEX_DIGITS[(b >> 4) & 0x0f], HEX_DIGITS[b & 0x0f] });
	}
}
