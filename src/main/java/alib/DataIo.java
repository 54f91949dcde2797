/*
 * Converts data between strings, bytes, files, app assets, downloaded URLs and JSON. Text passes
 * through utf8ToBin and binToUtf8 into the file, asset and Base64 helpers, and decodeBase64 undoes
 * exactly what encodeBase64 does. downloadTo streams an HTTP response into any OutputStream and is
 * shared by urlToFile and urlToBin. jsonStrToObj turns JSON text into nested HashMap and Object[]
 * values, which CsvTable uses for its JSON-typed columns. The asset, file and MD5 helpers catch
 * their own failures, while the download and JSON methods let exceptions reach the caller.
 */
package alib;

import air.pool.App;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据输入输出操作
 */
public class DataIo {

	/*
	数据编码转换: utf-8 base64 二进制 字节数组
	*/

	public static String decodeBase64(String base64) {
		// Rotates the last length/5 characters back to the front, reverses the text, then decodes
		// it. For a length of 10, position is 8, so the last 2 characters move to the front.
		if (base64 != null && !base64.isEmpty()) {

			int length = base64.length();

			int position = length - length / 5;

			String backText = base64.substring(position);
			String frontText = base64.substring(0, position);
			String text = backText + frontText;

			StringBuffer sb = new StringBuffer(text);
			sb = sb.reverse();
			String rText = sb.toString();
			byte[] bin = Base64.decode(rText, Base64.DEFAULT);
			String utf8 = binToUtf8(bin);

			return utf8;

		} else {
			return null;
		}
	}

	/**
	 * Returns null instead of throwing, and that includes null input, because the
	 * NullPointerException is caught too.
	 */
	public static byte[] utf8ToBin(String utf8) {
		try {
			return utf8.getBytes("UTF-8");
		} catch (Throwable e) {
			return null;
		}
	}

	public static String binToUtf8(byte[] bin) {
		if (bin == null) {
			return null;
		}
		try {
			return new String(bin, "UTF-8");
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Works in place: binIn itself is changed and the same array is returned. Only the first and
	 * last 128 bytes are XORed, each with keys[index % 9]. A second call with the same keys
	 * restores them.
	 */
	public static byte[] encodeOrDecodeBin(byte[] binIn) {
		if (binIn == null) {
			return binIn;
		}

		int length = binIn.length;

		byte[] bin = binIn;
		// 异或密钥
		byte[] keys = {0, 0, 0, 0, 0, 0, 0, 0, 0};
		// 处理前 128 字节
		for (int i = 0; i < 128; i++) {
			bin[i] = (byte) (bin[i] ^ keys[i % 9]);
		}
		// 处理末尾 128 字节
		for (int i = 0; i < 128; i++) {
			int idx = length - i - 1;
			bin[idx] = (byte) (bin[idx] ^ keys[idx % 9]);
		}

		return bin;
	}

	/**
	 * Reverses the Base64 text, then moves its first length/5 characters to the end; with 10
	 * characters, the first 2 go to the back. Line breaks added by Base64.DEFAULT are reversed and
	 * rotated along with the rest.
	 */
	public static String encodeBase64(String utf8Text) {
		if (utf8Text == null) {
			return null;
		}

		byte[] bin = utf8ToBin(utf8Text);

		String base64 = Base64.encodeToString(bin, Base64.DEFAULT);

		StringBuffer sb = new StringBuffer(base64);
		sb = sb.reverse();
		String rText = sb.toString();

		int position = rText.length() / 5;

		String backText = rText.substring(position);
		String frontText = rText.substring(0, position);
		String reText = backText + frontText;

		return reText;
	}

	/*
	文件操作
	*/

	public static void assetToFile(String url, File toFile) {

		try {

			// Parent directories are made only when the target file is missing; an existing file
			// is overwritten from the start.
			if (!toFile.exists()) {
				File fileDir = toFile.getParentFile();

				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
			}

			FileOutputStream fos = new FileOutputStream(toFile);

			InputStream is = App.ins().getResources().getAssets().open(url);

			byte[] buf = new byte[4096];

			int len = 0;

			while ((len = is.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}

			is.close();
			fos.close();

		} catch (Throwable e) {
			Patch.trace("assetToFile:%s", e.toString());
		}

	}

	public static byte[] assetToBin(String url) {
		byte[] bin = null;

		int offset = 0;

		try {
			InputStream is = App.ins().getResources().getAssets().open(url);
			// available() is taken as the whole asset size. Once remainSize reaches 0, read
			// returns 0 and the loop ends.
			int fileSize = is.available();
			bin = new byte[fileSize];

			int remainSize = fileSize;
			int readSize = 0;

			while ((readSize = is.read(bin, offset, remainSize)) > 0) {
				offset += readSize;
				remainSize -= readSize;
			}

			is.close();

			return bin;

		} catch (Throwable e) {
			Patch.trace("assetToBin:%s", e.toString());
			return null;
		}
	}

	public static void utf8ToFile(String utf8, File toFile) {
		byte[] bin = utf8ToBin(utf8);
		binToFile(bin, toFile);
	}

	public static void binToFile(byte[] bin, File toFile) {

		try {

			// A null bin still creates or truncates the file, leaving it empty; utf8ToFile passes
			// null when utf8 is null.
			if (!toFile.exists()) {
				File fileDir = toFile.getParentFile();

				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
			}

			FileOutputStream fos = new FileOutputStream(toFile);
			if (bin != null) {
				fos.write(bin);
			}
			fos.close();

		} catch (Throwable e) {
			Patch.trace("binToFile:%s", e.toString());
		}

	}

	public static String assetToUtf8(String url) {
		byte[] bin = assetToBin(url);
		return binToUtf8(bin);
	}

	public static byte[] fileToBin(File src) {
		// A missing file returns null without tracing; otherwise the file is read into an array
		// sized by available(), as in assetToBin.
		if (!src.exists()) {
			return null;
		}

		try {
			FileInputStream fis = new FileInputStream(src);

			int offset = 0;
			int fileSize = fis.available();

			int remainSize = fileSize;
			int readSize = 0;
			byte[] bin = new byte[fileSize];

			while ((readSize = fis.read(bin, offset, remainSize)) > 0) {
				offset += readSize;
				remainSize -= readSize;
			}

			fis.close();

			return bin;

		} catch (Throwable e) {
			Patch.trace("fileToBin:%s", e.toString());
			return null;
		}

	}

	public static String fileToUtf8(File src) {
		byte[] bin = fileToBin(src);
		return binToUtf8(bin);
	}

	/*
	网址下载存储操作
	*/
	public static boolean urlToFile(File toFile, String webUrl, boolean isCompressed) throws java.io.IOException {
		return urlToFile(toFile, webUrl, null, isCompressed, 0, 0, 0);
	}

	/**
	 * toFile is opened and truncated before downloading. It is closed even if downloadTo throws,
	 * and on false or an exception it keeps whatever bytes arrived.
	 */
	public static boolean urlToFile(File toFile, String url, DataIoListener listener, boolean isCompressed, int connectTimeout, int readTimeout, int msTimeLimit) throws java.io.IOException {

		OutputStream os = new FileOutputStream(toFile);

		try {
			if (downloadTo(os, url, listener, isCompressed, connectTimeout, readTimeout, msTimeLimit)) {
				return true;
			} else {
				return false;
			}
		} finally {
			os.close();
		}

	}

	public static byte[] urlToBin(String url, boolean isCompressed, int connectTimeout, int readTimeout, int msTimeLimit) throws java.io.IOException {
		byte[] bin = null;

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		// A false result leaves bin null, so partial data is dropped.
		if (downloadTo(os, url, null, isCompressed, connectTimeout, readTimeout, msTimeLimit)) {
			bin = os.toByteArray();
		}

		return bin;
	}

	/**
	 * 下载网址内容到输出流
	 *
	 * @param os           输出流
	 * @param webUrl       下载的网址
	 * @param listener     下载过程事件
	 * @param isCompressed 是否允许压缩数据
	 */
	private static boolean downloadTo(OutputStream os, String webUrl, DataIoListener listener, boolean isCompressed, int connectTimeout, int readTimeout, int msTimeLimit) throws java.io.IOException {
		URL url = new URL(webUrl);

		// 打开连接
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		// 不使用缓存
		con.setUseCaches(false);

		// A value of 0 keeps the connection's default timeout.
		if (connectTimeout != 0) {
			con.setConnectTimeout(connectTimeout);
		}
		if (readTimeout != 0) {
			con.setReadTimeout(readTimeout);
		}

		// 不接受压缩
		if (!isCompressed) {
			// With identity encoding, the bytes read should match what Content-Length counts.
			con.setRequestProperty("Accept-Encoding", "identity");
		}

		// 连接到远程地址
		con.connect();

		// 服务器返回的状态
		if (listener != null) {
			// Set before the body is fetched. getInputStream throws for error statuses, so the
			// listener may hold the code even when the call then throws.
			listener.code = con.getResponseCode();
		}

		// 内容长度, chunked 传输时为 -1
		int totalSize = con.getContentLength();

		InputStream is = con.getInputStream();

		// 1M 字节
		int bufSize = 1024 * 1024 - 1;
		byte[] buf = new byte[bufSize];

		int len;
		int chunkTotalBytes = 0;
		long startTime = 0;
		long elapseTime = 0;
		// Only the time spent inside each pass (read, write and listener) adds to elapseTime,
		// because startTime is reset at the top of every pass.
		while (true) {

			if (msTimeLimit != 0) {
				startTime = System.currentTimeMillis();
			}

			if ((len = is.read(buf)) <= 0) {
				break;
			}

			os.write(buf, 0, len);

			chunkTotalBytes += len;

			if (listener != null) {
				listener.onLoading(chunkTotalBytes, totalSize);
			}

			if (msTimeLimit == 0) {
				continue;
			}

			elapseTime += (System.currentTimeMillis() - startTime);

			if (elapseTime > msTimeLimit) {
				// Stopping on the time limit normally leaves chunkTotalBytes below a known length,
				// or a download of unknown length unfinished, so the download returns false.
				break;
			}
		}


		is.close();

		// 断开连接
		con.disconnect();
		// With no Content-Length a read to the end counts as success, a stop on the time limit
		// does not.
		if (totalSize == -1 && len <= 0) {
			totalSize = chunkTotalBytes;
		}

		// For example, a Content-Length of 5000 with 5000 bytes read gives true, while 3000 bytes
		// after a time-limit stop gives false.
		if (totalSize == chunkTotalBytes) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 对象，json 数据转化
	 */
	public static Object jsonStrToObj(String jsonStr) throws org.json.JSONException {

		if (jsonStr == null || jsonStr.isEmpty()) {
			return null;
		}

		// Strips a // that follows whitespace, up to the end of its line, so {"a":1} // hp becomes
		// {"a":1}. A // with no whitespace before it, as in a URL, is kept.
		String uncommented = jsonStr.replaceAll("\\s+//.*", "");

		// Only a leading { is read as an object. Text that starts with whitespace before a { goes
		// to JSONArray and fails there.
		char firstChar = uncommented.charAt(0);

		Object obj;

		if (firstChar == '{') {
			JSONObject jsonObj = new JSONObject(uncommented);
			obj = jsonObjectToMap(jsonObj);
		} else {
			JSONArray jsonArr = new JSONArray(uncommented);
			obj = jsonArrayToList(jsonArr);
		}

		return obj;
	}

	/**
	 * json 转化为 Map
	 */
	private static HashMap<String, Object> jsonObjectToMap(JSONObject jsonObj) throws org.json.JSONException {

		// Converts nested objects and arrays recursively, so containers in the result are HashMap
		// or Object[] at every depth.
		HashMap<String, Object> objMap = new HashMap<String, Object>();

		Iterator<?> kiter = jsonObj.keys();

		while (kiter.hasNext()) {

			String key = (String) kiter.next();

			Object value = jsonObj.get(key);

			if (value instanceof JSONArray) {
				value = jsonArrayToList((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = jsonObjectToMap((JSONObject) value);
			}

			objMap.put(key, value);

		}

		return objMap;
	}

	/**
	 * json 转化为数组
	 */
	private static Object[] jsonArrayToList(JSONArray jsonArr) throws org.json.JSONException {

		// Keeps element order and converts nested values the same way as jsonObjectToMap.
		ArrayList<Object> objArr = new ArrayList<Object>();

		for (int i = 0; i < jsonArr.length(); i++) {

			Object value = jsonArr.get(i);

			if (value instanceof JSONArray) {
				value = jsonArrayToList((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = jsonObjectToMap((JSONObject) value);
			}

			objArr.add(value);
		}

		return objArr.toArray();
	}

	public static String objToJsonStr(Object obj) {
		// obj must be a Map; anything else fails the cast with ClassCastException.
		JSONObject jsonObj = new JSONObject((Map) obj);
		return jsonObj.toString();
	}

	/**
	 * 获取文件md5字符串
	 */

	public static String getHexMd5ByFile(File file){
		// Returns null when the file cannot be opened, but "" when reading or hashing fails inside
		// getHexMd5ByStream.
		FileInputStream fis;
		try{
			fis = new FileInputStream(file);
		} catch(Throwable e){
			return null;
		}
		String md5 = getHexMd5ByStream(fis);
		try{
			fis.close();
		} catch(Throwable e){
		}
		return md5;
	}

	/**
	 * Reads is to its end without closing it, so closing is left to the caller, as getHexMd5ByFile
	 * does.
	 */
	public static String getHexMd5ByStream(InputStream is){
		String md5 = "";
		try{

			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[4096];
			int len;

			while ((len = is.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}

			byte[] md5Bytes = digest.digest();

			StringBuilder hexValue = new StringBuilder(md5Bytes.length * 2);

			for (byte md5Byte : md5Bytes) {
				// Masking gives a value from 0 to 255, and values under 16 get a leading 0. So 10
				// becomes 0a, and the 16-byte digest gives 32 characters.
				int val = ((int) md5Byte) & 0xff;
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}

			md5 = hexValue.toString().toLowerCase();

		} catch(Throwable e){
			md5 = "";
		}

		return md5;
	}


	public static String getHexMd5ByString(String src){
		String md5 = "";
		try{

			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, and a null src is caught and gives "".
			byte[] md5Bytes = digest.digest( src.getBytes() );
			StringBuilder hexValue = new StringBuilder(md5Bytes.length * 2);

			for (byte md5Byte : md5Bytes) {
				int val = ((int) md5Byte) & 0xff;
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}

			md5 = hexValue.toString().toLowerCase();

		} catch(Throwable e){
			md5 = "";
		}

		return md5;
	}

	
}
