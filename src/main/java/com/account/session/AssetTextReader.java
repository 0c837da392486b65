/*
 * Reads the first text line of an asset, picking a charset from its first two bytes. The asset is
 * opened twice because detectCharset consumes and closes the stream it sniffs, so reading must
 * start again from byte zero.
 */
package com.account.session;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class AssetTextReader {
	/*!
	 * Reads the first line of an asset file, using the charset guessed from its first two bytes.
	 */
	public static String readAssetLine(Context context, String assetFile) {
		// Returned unchanged when opening or reading throws, while an empty asset makes readLine
		// return null instead.
		String line = "";
		AssetManager assetManager = context.getAssets();
		BufferedReader bf = null;
		try {
			String charset = detectCharset(assetManager.open(assetFile));
			InputStream inStream = assetManager.open(assetFile);
			bf = new BufferedReader(new InputStreamReader(inStream, charset));
			line = bf.readLine();
			// UTF-8 keeps a byte-order mark as a leading U+FEFF, and UTF-16BE does too.
			if (line != null && line.startsWith("\uFEFF")) line = line.substring(1);
			inStream.close();

		} catch (IOException ex) {
			Log.d("GSAssetsUtil", "io ex " + ex.getMessage());
		}

		return line;
	}

	private static String detectCharset(InputStream inputStream) {
		String charset = "";
		try {
			BufferedInputStream in = new BufferedInputStream(inputStream);
			// Packs the two bytes big-endian, so EF then BB gives 0xEFBB. An empty asset makes
			// read return -1 twice, giving -257, which falls to the default.
			int firstTwoBytes = (in.read() << 8) + in.read();
			switch (firstTwoBytes) {
			case 0xEFBB:
				charset = "UTF-8";
				break;
			case 0xFFFE:
				charset = "Unicode";
				break;
			case 0xFEFF:
				charset = "UTF-16BE";
				break;
			default:
				charset = "GBK";
			}
			inputStream.close();

		} catch (IOException e) {
			Log.e("GSAssetsUtil", e.getMessage());
			return "";
		}
		return charset;
	}

}
