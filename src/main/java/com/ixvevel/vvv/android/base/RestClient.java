/*
 * Wraps one blocking HTTP request. The constructor keeps the URL, execute sends it and stores the
 * status and body, and the getters return those, or 0 and null before execute has run.
 */
package com.ixvevel.vvv.android.base;

import com.github.kevinsawicki.http.HttpRequest;

/**
 * Fetches one URL; after execute the status code and the body can be read.
 */
public class RestClient {

	public enum RequestMethod {
		GET
	}

	private String url;
	private int responseCode;
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public void execute(RequestMethod method) {
		// name() gives the verb text, "GET" for the only constant.
		HttpRequest request = new HttpRequest(url, method.name());
		// Reading the code sends the request on the calling thread, so execute blocks until the
		// answer arrives.
		responseCode = request.code();
		response = request.body();
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponse() {
		return response;
	}
}
