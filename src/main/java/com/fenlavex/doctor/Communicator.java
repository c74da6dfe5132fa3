/*
 * Platform services the game calls: ads, links, confirmations, package name.
 */
package com.fenlavex.doctor;

public interface Communicator {
	public void showInterstitial();
	public void openURL(String url);
	public void confirm(ConfirmInterface r, String text);
	public String getPackage();
}
