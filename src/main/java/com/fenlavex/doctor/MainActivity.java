/*
 * Hosts the libGDX game in an Android activity and serves the game's requests through
 * Communicator: opening links, showing interstitial ads, giving the package name and asking
 * yes-or-no questions. onCreate sets up a full-screen window, wraps the game view in a
 * RelativeLayout and starts loading the first ad. The ad listener reloads an ad after each one is
 * closed. Dialog button labels come from the device language, chosen once at start.
 */
package com.fenlavex.doctor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class MainActivity extends AndroidApplication implements Communicator {

	Context context;
	RelativeLayout layout;
	private InterstitialAd interstitial;
	View gameView;

	String str_yes, str_no;
	String language = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		language = Locale.getDefault().getLanguage();
		// Sets str_yes and str_no before the game can ask for a dialog, since confirm reads them.
		setLanguage();

		// Android requires the title feature to be requested before setContentView, which comes
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		layout = new RelativeLayout(this);
		//Create the libGDX view of the game
		gameView = initializeForView(new Game(this));
		//Put the libGDX view in the layout
		layout.addView(gameView);
		setContentView(layout);// Set the layout

		context = getApplicationContext();

		//Interstitial requests
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest interReq = new AdRequest.Builder().build();
		// One ad is loaded ahead of time so showInterstitial can show it at once.
		interstitial.loadAd(interReq);
		//Refresh an interstitial ad after the user has viewed it
		interstitial.setAdListener(new AdListener() {
			// Loading the next ad when one closes keeps one ready for the following call.
			public void onAdClosed() {
				AdRequest interReq = new AdRequest.Builder().build();
				interstitial.loadAd(interReq);
			}
		});
	}

	@Override
	public void openURL(String url) {
		Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		startActivity(viewIntent);
	}

	@Override
	public void showInterstitial() {
		try {
			// Posts the work to the UI thread, where the ad object is used; if no ad has loaded
			// yet, the call does nothing.
			runOnUiThread(new Runnable() {
				public void run() {
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	public String getPackage() {
		//Return package name
		return getApplicationContext().getPackageName();
	}

	public void setLanguage() {
		// Matches a substring of the language code, so "pt" selects the Portuguese labels; any
		// language not listed gets English.
		if (language.contains("pt")) {
			str_yes = "Sim";
			str_no = "Não";
		} else if (language.contains("es")) {
			str_yes = "Sí";
			str_no = "No";
		} else if (language.contains("ru")) {
			str_yes = "Да";
			str_no = "Нет";
		} else if (language.contains("pl")) {
			str_yes = "Tak";
			str_no = "Nie";
		} else {
			str_yes = "Yes";
			str_no = "No";
		}
	}

	@Override
	public void confirm(final ConfirmInterface confirmInterface, final String question) {
		//Only yes or no
		gameView.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage(question);
				// Each button calls back first, then closes the dialog.
				builder.setPositiveButton(str_yes, new DialogInterface.OnClickListener() {//Creating dialog box
					public void onClick(DialogInterface dialog, int id) {
						//Yes button was clicked
						confirmInterface.yes();
						dialog.cancel();
					}
				});
				builder.setNegativeButton(str_no, new DialogInterface.OnClickListener() {//Creating dialog box
					public void onClick(DialogInterface dialog, int id) {
						//No button was clicked (this is a cancel button)
						confirmInterface.no();
						dialog.cancel();
					}
				});
				builder.create();
				builder.show();
			}
		});
	}
}
