/*
 * Builds cache-busting GET requests and decides whether a downloaded JSON file is newer than the
 * local copy by comparing their numeric date fields.
 */
package com.game.mega333.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Random;

public class FileHandler {

	public static String Generate(String url) {
		Random generator = new Random();
		// nextInt(9999) gives 0 to 9998, so the suffix runs from 1 to 9999; for example, base.json
		// becomes base.json?42.
		int randomNumber = generator.nextInt(9999) + 1;
		return url + "?" + randomNumber;
	}

	public static String Generate(String url, String randomNumber) {
		return url + "?" + randomNumber;
	}

	public static Net.HttpRequest GetQueryStringUrl(String QueryStringRequestURL) {
		Net.HttpRequest httpRequest = new Net.HttpRequest(
				Net.HttpMethods.GET);
		httpRequest.setUrl(Generate(QueryStringRequestURL));
		// The timeout is in milliseconds, so this is 30 seconds.
		httpRequest.setTimeOut(30000);
		return httpRequest;
	}

	public static boolean Compare(String localFile, String remoteFile) {
		try {
			JsonValue JLocalDate = new JsonReader().parse(
					Gdx.files.absolute(localFile)).get("date");
			JsonValue JServerDate = new JsonReader().parse(
					Gdx.files.absolute(remoteFile)).get("date");
			long localDate = 0;
			long serverDate = 0;
			try {
				localDate = Long.parseLong(JLocalDate.asString());
			} catch (Exception ex) {
				Gdx.app.log("local Date", ex.getMessage());
			}
			try {
				serverDate = Long.parseLong(JServerDate.asString());
			} catch (Exception ex) {
				Gdx.app.log("Server Date", ex.getMessage());
			}
			// True means the remote copy is the same or newer: local 100 and server 100 give true,
			// while local 200 and server 100 give false. A date that is missing or does not parse
			// counts as 0.
			if (localDate <= serverDate)
				return true;
			else
				return false;
		} catch (Exception ex) {
			// Any other failure, such as an unreadable file, also returns true.
			Gdx.app.log("Date Compare", ex.getMessage());
			return true;
		}
	}

}
