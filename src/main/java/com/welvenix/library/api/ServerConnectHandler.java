package com.welvenix.library.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;

/**
 * Synchronous JSON requests to the server; call only from a worker thread.
 */
public class ServerConnectHandler {

	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	/**
	 * One shared mapper; it is thread-safe once configured. Keys the model lacks are ignored.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Posts jsonBody to url and decodes the reply into type. A network failure or an HTTP error
	 * status is an IOException; a reply that cannot be decoded is a JSONException.
	 */
	protected static <T> T submitJsonForm(String url, String jsonBody, TypeReference<T> type)
			throws IOException, JSONException {
		byte[] reply = postJson(url, jsonBody);
		try {
			return MAPPER.readValue(reply, type);
		} catch (JsonProcessingException e) {
			JSONException exception = new JSONException("Malformed reply from " + url + ": " + e.getOriginalMessage());
			exception.initCause(e);
			throw exception;
		}
	}

	private static byte[] postJson(String url, String jsonBody) throws IOException {
		byte[] body = jsonBody.getBytes(StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestProperty("Accept", "application/json");
			connection.setFixedLengthStreamingMode(body.length);

			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + status + " from " + url);

			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int count;
				while ((count = in.read(chunk)) != -1)
					buffer.write(chunk, 0, count);
				return buffer.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

}
