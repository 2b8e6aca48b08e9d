// Stand-in for the ad service's banner sizes: only the one size the screens name.
package com.google.ads;

public class AdSize {
	/**
	 * Has no dimensions, unlike the SDK's 320x50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
