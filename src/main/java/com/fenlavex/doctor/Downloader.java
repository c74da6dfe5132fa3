/*
 * Fetches promotional content in the background: an image, a package name and a promo text, each
 * from a fixed address. The constructor starts all three GET requests at once, so their responses
 * can arrive in any order. Each listener checks for HTTP 200, then uses postRunnable to pass the
 * result to the render thread. There it stores the value in this object and calls
 * game.customAdLoaded with IMAGE, PACKAGE or TEXT. That lets the game tell which pieces have
 * arrived. A failed or non-200 request is only logged, so the game is never told about that piece.
 */
package com.fenlavex.doctor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.net.HttpURLConnection;

public class Downloader {
	/**
	 * Type codes passed to game.customAdLoaded to say which download finished.
	 */
	protected static final int PACKAGE=1,TEXT=2,IMAGE=0;
	Texture customAdT, blackT;
	TextureRegion customAdR, blackR;
	Net.HttpRequest httpImageRequest, httpPackageRequest, httpPromoTextRequest;
	Game game;
	String packageName, promoText;
	
	public Downloader(Game game) {
		this.game = game;
		download();
	}
	public void download() {
		String url;
		String httpMethod = Net.HttpMethods.GET;

        //Download game page image
        url = "https://assets.example/ads/customAdLand.png";
        httpImageRequest = new Net.HttpRequest(httpMethod);
        httpImageRequest.setUrl(url);
        // The timeout is in milliseconds, so each request gives up after 10 seconds.
        httpImageRequest.setTimeOut(10000);
        Gdx.net.sendHttpRequest(httpImageRequest, new ImageListener());
        
        //Download package name of the promoted game
        url = "https://assets.example/ads/promo.txt";
        httpPackageRequest = new Net.HttpRequest(httpMethod);
        httpPackageRequest.setUrl(url);
        httpPackageRequest.setTimeOut(10000);
        Gdx.net.sendHttpRequest(httpPackageRequest, new PackageListener());

        //Download promotion text
        url = "https://assets.example/ads/promoText.txt";
        httpPromoTextRequest = new Net.HttpRequest(httpMethod);
        httpPromoTextRequest.setUrl(url);
        httpPromoTextRequest.setTimeOut(10000);
        Gdx.net.sendHttpRequest(httpPromoTextRequest, new PromoTextListener());
	}
	/**
	 * The textures exist only if the image download succeeded, hence the null checks. Cancelling
	 * also stops any request still in flight.
	 */
	public void dispose() {
		if(customAdT!=null) customAdT.dispose();
		if(blackT!=null) blackT.dispose();

		if(httpImageRequest!=null) Gdx.net.cancelHttpRequest(httpImageRequest);
		if(httpPackageRequest!=null) Gdx.net.cancelHttpRequest(httpPackageRequest);
		if(httpPromoTextRequest!=null) Gdx.net.cancelHttpRequest(httpPromoTextRequest);
	}

	//##################################
	//#------------LISTENERS-----------#
	//##################################
	private class ImageListener implements Net.HttpResponseListener {
		@Override
		public void handleHttpResponse(Net.HttpResponse httpResponse) {
			int statusCode = httpResponse.getStatus().getStatusCode();
			if(statusCode!=HttpURLConnection.HTTP_OK) {
				Gdx.app.log("Downloader", "An error ocurred since statusCode is not OK: " + statusCode);
			} else {
				// The byte array is read here on the network thread, but the texture is built in
				// the posted runnable, because OpenGL textures can only be created on the render
				// thread.
				final byte[] rawImageBytes =  httpResponse.getResult();
				//Called from a thread
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						// The Pixmap decodes the downloaded PNG bytes. It is disposed once the
						// texture holds a copy of the pixels.
						Pixmap pixmap = new Pixmap(rawImageBytes, 0, rawImageBytes.length);
						customAdT = new Texture(pixmap);
						pixmap.dispose();
						customAdT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
						// Only the top-left 400x256 pixels of the downloaded image are used.
						customAdR = new TextureRegion(customAdT, 0, 0, 400, 256);
						// The game is notified before blackR is built, but both happen in the same
						// runnable, so blackR is ready before the next frame runs.
						game.customAdLoaded(IMAGE);

						// A single translucent black pixel (alpha 0.7) that can be drawn at any
						// size as a dark backdrop.
						Pixmap blackPix = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
						blackPix.setColor(0,0,0, 0.7f);
						blackPix.fillRectangle(0, 0, 1, 1);
						blackT = new Texture(blackPix);
						blackPix.dispose();
						blackR = new TextureRegion(blackT, 0, 0, 1, 1);
					}
				});
			}
		}
		@Override
		public void failed(Throwable t) {
			Gdx.app.log("Downloader", "This failed: " + t.getMessage());
		}
		@Override
		public void cancelled() {}
	}
	private class PackageListener implements Net.HttpResponseListener {
		@Override
		public void handleHttpResponse(Net.HttpResponse httpResponse) {
			int statusCode = httpResponse.getStatus().getStatusCode();
			if(statusCode!=HttpURLConnection.HTTP_OK) {
				Gdx.app.log("Downloader", "An error ocurred since statusCode is not OK");
			} else {
				final String response =  httpResponse.getResultAsString();
				//Called from a thread
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						// The body is stored as returned, with no trimming, so any trailing
						// newline stays in packageName.
						packageName = response;
						game.customAdLoaded(PACKAGE);
					}
				});
			}
		}
		@Override
		public void failed(Throwable t) {
			Gdx.app.log("Downloader", "This failed: " + t.getMessage());
		}
		@Override
		public void cancelled() {}
	}
	private class PromoTextListener implements Net.HttpResponseListener {
		@Override
		public void handleHttpResponse(Net.HttpResponse httpResponse) {
			int statusCode = httpResponse.getStatus().getStatusCode();
			if(statusCode!=HttpURLConnection.HTTP_OK) {
				Gdx.app.log("Downloader", "An error ocurred since statusCode is not OK");
			} else {
				final String response =  httpResponse.getResultAsString();
				//Called from a thread
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						promoText = response;
						game.customAdLoaded(TEXT);
					}
				});
			}
		}
		@Override
		public void failed(Throwable t) {
			Gdx.app.log("Downloader", "This failed: " + t.getMessage());
		}
		@Override
		public void cancelled() {}
	}
}
