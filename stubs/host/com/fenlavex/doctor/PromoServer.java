// Stand-in for the promo server that Downloader asks through Gdx.net, which can't be had here. It
// answers each request with the file of a folder that the URL's file name names, 404 for a file
// the folder lacks, and fails the request when the folder can't be read. Answers come at once.
package com.fenlavex.doctor;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.net.ServerSocket;
import com.badlogic.gdx.net.ServerSocketHints;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Unlike libGDX's Net, which answers on a worker thread, the listener runs inside sendHttpRequest
 * on the caller's thread. Only the URL's last path segment is used, so a URL ending in promo.txt
 * reads that file. Responses carry no headers, openURI opens nothing and returns false, and the
 * socket methods throw.
 */
final class PromoServer implements Net {
	private final File folder;

	PromoServer(File folder) {
		this.folder = folder;
	}

	@Override
	public void sendHttpRequest(HttpRequest request, HttpResponseListener listener) {
		String url = request.getUrl();
		if (!folder.isDirectory()) {
			listener.failed(new IOException("no promo folder " + folder));
			return;
		}
		try {
			byte[] body = Files.readAllBytes(new File(folder, url.substring(url.lastIndexOf('/') + 1)).toPath());
			listener.handleHttpResponse(new Response(HttpStatus.SC_OK, body));
		} catch (NoSuchFileException e) {
			listener.handleHttpResponse(new Response(HttpStatus.SC_NOT_FOUND, new byte[0]));
		} catch (IOException e) {
			listener.failed(e);
		}
	}

	@Override
	public void cancelHttpRequest(HttpRequest request) {
		// Every request is answered when it is sent, so none is left to cancel.
	}

	@Override
	public ServerSocket newServerSocket(Protocol protocol, String hostname, int port, ServerSocketHints hints) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ServerSocket newServerSocket(Protocol protocol, int port, ServerSocketHints hints) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Socket newClientSocket(Protocol protocol, String host, int port, SocketHints hints) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean openURI(String uri) {
		return false;
	}

	private static final class Response implements HttpResponse {
		private final int status;
		private final byte[] body;

		Response(int status, byte[] body) {
			this.status = status;
			this.body = body;
		}

		@Override
		public byte[] getResult() {
			return body;
		}

		@Override
		public String getResultAsString() {
			return new String(body, StandardCharsets.UTF_8);
		}

		@Override
		public InputStream getResultAsStream() {
			return new ByteArrayInputStream(body);
		}

		@Override
		public HttpStatus getStatus() {
			return new HttpStatus(status);
		}

		@Override
		public String getHeader(String name) {
			return null;
		}

		@Override
		public Map<String, List<String>> getHeaders() {
			return Collections.emptyMap();
		}
	}
}
