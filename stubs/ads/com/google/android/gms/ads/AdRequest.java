// Stand-in for Google Play Services' ad request, which no registry here serves: an empty request
// made by its Builder, as MainActivity makes it.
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
