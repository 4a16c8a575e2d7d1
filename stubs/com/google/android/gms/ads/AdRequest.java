/*
 * Stand-in for the ads library's ad request (see AdView): it carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
