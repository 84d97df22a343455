/*
 * Stand-in for outside code that cannot be had here: the ad service's request
 * (com.google.android.gms.ads.AdRequest). It carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
