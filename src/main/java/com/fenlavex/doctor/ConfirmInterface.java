/*
 * Callback receiving the user's yes or no answer to a confirmation.
 */
package com.fenlavex.doctor;

public interface ConfirmInterface {
	public void yes();
	public void no();
}
