/*
 * Converts outgoing JSON packet bodies to bytes and to log text, and holds a static table that
 * maps numeric command codes to command names.
 */
package com.game.mega333.util;

import com.badlogic.gdx.Gdx;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VAJSONConverter {
	private static HashMap<String, String> hmap = new HashMap<String, String>();

	private enum CommandCode {
		CONNECT, LOGIN, LOGOUT, ENTERLOBBY, JOINGAME, NEWGAME, DEALGAME, ENDGAME, BALANCE, CHANGEMODULE, DISTRIBUTEJACKPOT, RESETJACKPOTVALUE, WITHDRAWJACKPOT;
	}

	static {
		hmap.put("0", "CONNECT");
		hmap.put("1", "LOGIN");
		hmap.put("2", "LOGOUT");
		hmap.put("3", "ENTERLOBBY");
		hmap.put("4", "JOINGAME");
		hmap.put("5", "NEWGAME");
		hmap.put("6", "DEALGAME");
		hmap.put("7", "ENDGAME");
		hmap.put("8", "BALANCE");
		hmap.put("9", "CHANGEMODULE");
		hmap.put("10", "DISTRIBUTEJACKPOT");
		hmap.put("11", "RESETJACKPOTVALUE");
		hmap.put("12", "BALANCE");

	}

	/**
	 * Reverse lookup from name to code; an unknown name comes back unchanged. BALANCE is stored
	 * under both 8 and 12, so which code comes back depends on HashMap iteration order.
	 */
	private static String getAbbrivate(String value) {
		for (Map.Entry<String, String> entry : hmap.entrySet()) {
			if (value.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return value;
	}

	public static String formatToString(String body) {

		// Throws the org.json exception if body is not a JSON object or lacks an integer cmd; for
		// example, {"cmd":1} yields 1 {"cmd":1}.
		JSONObject object = new JSONObject(body);
		int command = object.getInt("cmd");
		StringBuilder builder = new StringBuilder("");
		builder.append(command).append(" ").append(body);
		return builder.toString();
	}

	public static int serializeToJson_Send(String _obj, byte[] _packetBodyStream) {

		int _packetBodyStreamSize = 0;
		String _packetBodyString = "";
		StringBuffer _packetBodyStringBuffer = new StringBuffer();

		// A null target returns 0 and writes nothing.
		if (_packetBodyStream == null)
			return _packetBodyStreamSize;

		_packetBodyStringBuffer.append(_obj);
		Gdx.app.log("SEND_JSON", _obj);
		_packetBodyString = _packetBodyStringBuffer.toString();
		// size is the encoded byte count, not the character count
		byte[] _packetBodyBytes = _packetBodyString.getBytes(Charset.forName("UTF-8"));
		_packetBodyStreamSize = _packetBodyBytes.length;

		// The target must hold at least the encoded length, or arraycopy throws; for example,
		// {"a":"é"} is 9 characters but 10 bytes.
		System.arraycopy(_packetBodyBytes, 0, _packetBodyStream, 0,
				_packetBodyStreamSize);

		_packetBodyStringBuffer.setLength(0);

		return _packetBodyStreamSize;
	}

}
