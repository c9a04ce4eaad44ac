package com.torralio.androidapp.account.net;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * The sign-in answer, read by LmfrMapper: {"result":true} or {"result":false,"error":{"message":"..."}}.
 * The cookies come from the Set-Cookie headers, not from the JSON.
 */
public class AuthenticationResponse {

	private boolean result;

	/** Never null, so a message can be set on a freshly built response */
	private AuthenticationError error = new AuthenticationError();

	private List<Cookie> cookies;

	public boolean getResult() {
		return result;
	}

	public AuthenticationError getError() {
		return error;
	}

	@JsonIgnore
	public List<Cookie> getCookies() {
		return cookies;
	}

	@JsonIgnore
	public void setCookies(List<Cookie> cookies) {
		this.cookies = cookies;
	}

	/**
	 * The error of a refused sign-in.
	 */
	public static class AuthenticationError {

		private String message;

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}

}
