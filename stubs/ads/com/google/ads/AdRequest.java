// Stand-in for the ad service's request: the ad service is not rebuilt here, so it sends nothing.
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/**
	 * Ignores the device, unlike the ad SDK, which records it.
	 */
	public void addTestDevice(String device) {
	}
}
