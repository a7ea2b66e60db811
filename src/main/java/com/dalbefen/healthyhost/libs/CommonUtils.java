package com.dalbefen.healthyhost.libs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CommonUtils {

	/**
	 * Converts the values in an ArrayList into a String delimited by the given <code>sep</code>
	 */
	public static String arrayListToString(ArrayList<?> array, String sep, String pre) {
		StringBuffer ret = new StringBuffer();
		for (Object o : array) {
			if (ret.length() > 0) {
				ret.append(sep);
			}
			// pre is added before every element, but sep goes only between elements. For example,
			// [1, 2] with "," and "#" gives "#1,#2", and an empty list gives "".
			ret.append(pre + o);
		}
		return ret.toString();
	}

	/**
	 * Tokenizes a string containing delimiter-separated values into an array of Strings splitted
	 * around the given <code>sep</code> string.
	 */
	public static String[] stringToArray(String s, String sep) {
		// Each character of sep is a delimiter on its own, and consecutive delimiters yield no
		// empty tokens.
		StringTokenizer st = new StringTokenizer(s, sep);
		String[] ret = new String[st.countTokens()];
		int ii = 0;
		while (st.hasMoreTokens()) {
			ret[ii++] = st.nextToken();
		}
		return ret;
	}

	/**
	 * Converts a list of integers into an array of primitive integers
	 */
	public static int[] arrayListToIntArray(List<Integer> integers) {
		int[] ret = new int[integers.size()];
		Iterator<Integer> iterator = integers.iterator();
		for (int ii = 0; ii < ret.length; ii++) {
			// Unboxing a null element throws NullPointerException.
			ret[ii] = iterator.next();
		}
		return ret;
	}

	/**
	 * Converts a list of longs into an array of primitive longs.
	 */
	public static long[] arrayListToLongArray(List<Long> integers) {
		long[] ret = new long[integers.size()];
		Iterator<Long> iterator = integers.iterator();
		for (int ii = 0; ii < ret.length; ii++) {
			ret[ii] = iterator.next();
		}
		return ret;
	}

	/**
	 * Converts a string containing <code>key, separator, value</code> pairs into
	 * a HashMap of the parsed key/value pairs.
	 * 
	 * @param s : A String object containing <code>key, separator, value</code> pairs of data.
	 *            Individual pairs are separated by <code>linesep</code>.
	 * @param linesep : The delimiters that separate individual key/value pairs.
	 * @param kvsep : The token that separates a key from its value.
	 */
	public static HashMap<String, String> stringToHashMap(String s, String linesep, String kvsep) {
		HashMap<String, String> ret = new HashMap<String, String>();

		// linesep is a set of delimiter characters, not a string, and empty lines produce no
		// tokens.
		StringTokenizer st = new StringTokenizer(s, linesep);
		while (st.hasMoreTokens()) {
			String tok = st.nextToken();
			int kvseppos = tok.indexOf(kvsep);
			// A token with no separator, or with an empty key, is skipped. The key is trimmed but
			// the value is not, so "a = b" maps "a" to " b". A repeated key keeps the last value.
			if (kvseppos > 0) {
				ret.put(tok.substring(0, kvseppos).trim(), tok.substring(kvsep.length() + kvseppos));
			}
		}
		return ret;
	}

	/**
	 * Renders the vector <code>v</code> of type <code>String</code> as an array of strings.
	 */
	public static String[] renderVector(Vector<String> v) {
		return (String[]) renderVector(v, String.class);
	}

	/**
	 * Transforms the specified Vector <code>v</code> into an array of the given Class <code>c</code>
	 * .
	 */
	public static Object[] renderVector(Vector<?> v, Class<?> c) {
		// The array is created with component type c, so toArray fills and returns an array of
		// exactly that type, which the String[] cast in renderVector(Vector) depends on. A null
		// vector gives null.
		Object[] ret = (Object[]) Array.newInstance(c, (v == null) ? 0 : v.size());
		return (v == null) ? null : v.toArray(ret);
	}

	/**
	 * Resizes the given array to <code>nLen</code> elements, preserving as much of the original
	 * contents as fits.
	 * 
	 * @param o : An array object
	 * @param nLen : New array size
	 * @return A new resized array, the unmodified array pointer, or null if <code>nLen</code> is negative.
	 */
	public static Object resizeArray(Object o, int nLen) {
		Object o1 = null;
		int nOldLen = Array.getLength(o);
		if (nLen == nOldLen) {
			o1 = o;
		} else {
			Class<?> type = o.getClass().getComponentType();
			// A negative nLen leaves o1 null, so null is returned. A non-array o has already
			// failed in Array.getLength with IllegalArgumentException.
			if ((type != null) && (nLen >= 0)) {
				o1 = Array.newInstance(type, nLen);
			}
			if (o1 != null) {
				System.arraycopy(o, 0, o1, 0, Math.min(nLen, nOldLen));
			}
		}
		return o1;
	}

	/**
	 * Concatenates two arrays.
	 * 
	 * @param o1 : An array of some kind of objects.
	 * @param o2 : Another array (assignment compatible with <code>o1</code>)
	 * @return A new array that is the concatenation of <code>o1</code> and <code>o2</code>.  Type is the 
	 * 	more specialized of the two component types of the input parameters.
	 */
	public static Object concatenateArray(Object o1, Object o2) {
		Class<?> c1 = o1.getClass(), c2 = o2.getClass();
		if ((c1 == null) || (c2 == null) || !c1.isArray() || !c2.isArray()) {
			throw new IllegalArgumentException("Arguments are not arrays, null or not of the same type");
		}
		Class<?> comp1 = c1.getComponentType();
		Class<?> comp2 = c2.getComponentType();
		if ((comp1 == null) || (comp2 == null) ||
				!(comp1.isAssignableFrom(comp2) || comp2.isAssignableFrom(comp1))) {
			throw new IllegalArgumentException("Arguments are not arrays, null or not of the same type");
		}

		int nO1Len = Array.getLength(o1), nO2Len = Array.getLength(o2);
		// Picks the narrower of the two component types, so Object[] plus String[] yields
		// String[]. Every element of the wider-typed array must then be an instance of that type,
		// or arraycopy throws ArrayStoreException.
		comp2 = (comp1.isAssignableFrom(comp2)) ? comp2 : comp1;
		Object ret = Array.newInstance(comp2, nO1Len + nO2Len);

		System.arraycopy(o1, 0, ret, 0, nO1Len);
		System.arraycopy(o2, 0, ret, nO1Len, nO2Len);

		return ret;
	}

	/**
	 * Sorts an array of IP addresses giving preference to IPv4 addresses over IPv6 ones.
	 */
	public static InetAddress[] sort(InetAddress[] addrs) {

		Comparator<InetAddress> comp = new Comparator<InetAddress>() {
			@Override
			public int compare(InetAddress addr1, InetAddress addr2) {
				boolean b1IsIPv6 = (addr1 instanceof Inet6Address);
				boolean b2IsIPv6 = (addr2 instanceof Inet6Address);
				return (b1IsIPv6 != b2IsIPv6) ? ((b1IsIPv6) ? 1 : -1) : addr1.getHostAddress().compareTo(
						addr2.getHostAddress());
			}
		};

		Arrays.sort(addrs, comp);
		return addrs;
	}

	/**
	 * Sorts an array of strings in natural order.
	 */
	public static String[] sort(String[] s) {
		Arrays.sort(s);
		return s;
	}

	/**
	 * Returns the given address unchanged.
	 */
	public static String ipv6ToIPv4(String addr) {
		return addr;
	}

	private static int sby(byte by) {
		return ((int) by) & 0xff;
	}

	public static String readFile(File file) {
		FileReader fr = null;
		// The capacity is only a hint taken from the byte length. If the file cannot be opened, fr
		// stays null, the close below throws and is ignored, and null is returned.
		StringBuffer sb = new StringBuffer((int) file.length());
		
		try {
			fr = new FileReader(file);
			char[] ch = new char[65535];
			int nRead = 0;
			while ((nRead = fr.read(ch)) > 0) {
				sb.append(ch, 0, nRead);
			}

			return sb.toString();
		} catch (Exception e) {
		} finally {
			try {
				fr.close();
			} catch (Exception e) {
			}
		}

		return null;
	}

	public static byte[] readFileBytes(File file) {
		FileInputStream in = null;
		byte[] by = null;
		try {
			in = new FileInputStream(file);
			by = new byte[(int) file.length()];
			int nPos = 0;
			// read may return fewer bytes than asked for, so this loops. At an early end of file
			// the remaining bytes stay zero.
			while (nPos < by.length) {
				int nRead = in.read(by, nPos, by.length - nPos);
				if (nRead <= 0) {
					break;
				}
				nPos += nRead;
			}
		} catch (Exception e) {
			by = null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return by;
	}

	public static boolean writeFile(File file, byte[] by) {
		FileOutputStream fos = null;
		try {
			try {
				file.delete();
			} catch (Exception e) {
			}
			try {
				file.getParentFile().mkdirs();
			} catch (Exception e) {
			}
			fos = new FileOutputStream(file, false);
			fos.write(by);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public static boolean writeFile(File file, String s) {
		// Encodes with the platform default charset.
		return writeFile(file, s.getBytes());
	}

	/**
	 * Replaces all occurrences of 'find' with 'replace' within <code>s</code>.
	 */
	public static String replace(String s, String find, String replace) {
		replace = (replace == null) ? "" : replace;
		int nFrom = 0, nReplLen = replace.length();
		while (s != null) {
			int l = s.indexOf(find, nFrom);
			if (l < 0) {
				break;
			}
			s = s.substring(0, l) + replace + s.substring(l + find.length());
			// Scanning resumes after the inserted text, so a replacement that contains find is
			// never replaced again. For example, replace("aa", "a", "ab") gives "abab".
			nFrom = l + nReplLen;
		}
		return s;
	}

	public static boolean compareBytes(byte[] by1, byte[] by2) {
		boolean z = false;
		// Two null arrays count as equal, and a null and a non-null array never do.
		if ((by1 == null) == (by2 == null)) {
			if ((by1 == null) || (by1.length == by2.length)) {
				z = true;
				for (int ii = 0; (by1 != null) && (ii < by1.length); ii++) {
					if (by1[ii] != by2[ii]) {
						z = false;
						break;
					}
				}
			}
		}
		return z;
	}

	/**
	 * Converts a byte array -even if it's empty- into it's HEX String representation. The resulting
	 * String representation will consist only of lowercase HEX digits ('0'-'f'). Any two consecutive
	 * Hex digits represent one byte of the given array starting from byte 0.
	 */
	public static String bytesToHexString(byte[] by) {
		return bytesToHexString(by, 0, by.length);
	}

	/**
	 * Converts a byte array -even if it's empty- into it's HEX String representation. The resulting
	 * String representation will consist only of lowercase HEX digits ('0'-'f'). Any two consecutive
	 * Hex digits represent one byte of the given array starting from byte <code>nPos</code>.
	 * 
	 * @param nPos : The first byte to process.
	 * @param nNum : The number of bytes to process.
	 */
	public static String bytesToHexString(byte[] by, int nPos, int nNum) {
		StringBuffer sb = new StringBuffer();
		// A null array gives an empty string.
		for (int ii = nPos; (by != null) && (ii < nPos + nNum); ii++) {
			sb.append(String.format("%02x", by[ii]));
		}
		return sb.toString();
	}

	public static byte[] compress(byte[] by) {
		byte[] ret = null;
		GZIPOutputStream gzo = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			gzo = new GZIPOutputStream(baos);
			gzo.write(by);
			gzo.flush();
			// Write the remaining compressed data and the gzip trailer before reading the buffer
			gzo.finish();
			ret = baos.toByteArray();
		} catch (Exception e) {
		} finally {
			try {
				gzo.close();
			} catch (Exception e) {
			}
			try {
				baos.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public static byte[] decompress(byte[] by) {
		byte[] ret = null;
		GZIPInputStream gzi = null;
		ByteArrayInputStream bais = null;
		try {
			bais = new ByteArrayInputStream(by);
			gzi = new GZIPInputStream(bais);
			// The decompressed size is unknown, so the stream is read block-wise. Input that is
			// not valid gzip returns null.
			ret = readEntireStream(gzi);
		} catch (Exception e) {
		} finally {
			try {
				gzi.close();
			} catch (Exception e) {
			}
			try {
				bais.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public static byte[] readEntireStream(InputStream in) {
		return readEntireStream(in, -1);
	}

	public static byte[] readEntireStream(InputStream in, int nLen) {
		byte[] ret = null;

		try {
			int nPos = 0;
			// A length of 0 returns an empty array without touching the stream. A negative length
			// means the size is unknown and switches to block-wise reading.
			if (nLen == 0) {
				ret = new byte[0];
			} else if (nLen >= 0) {
				ret = new byte[nLen];
				while ((nPos < nLen)) {
					int nRead = in.read(ret, nPos, nLen - nPos);
					if (nRead < 0) {
						break;
					}
					nPos += nRead;
				}
			} else {
				final int nBlockSize = 1024 * 128;
				ret = new byte[nBlockSize * 2];
				byte[] block = new byte[nBlockSize];
				while (true) {
					int nRead = in.read(block);
					if (nRead <= 0) {
						break;
					}
					// Grows in 256 KiB steps until the new block fits. For example, after 300 KiB
					// have been read, the buffer has grown from 256 KiB to 512 KiB.
					while (nPos + nRead > ret.length) {
						ret = (byte[]) resizeArray(ret, ret.length + nBlockSize * 2);
					}
					System.arraycopy(block, 0, ret, nPos, nRead);
					nPos += nRead;
				}
			}

			// Trims the buffer to the bytes actually read, so a stream that ends early gives a
			// shorter array. When nPos already equals the buffer length, resizeArray returns the
			// same array.
			ret = (byte[]) resizeArray(ret, nPos);
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	public static byte[] readEntireURL(String url) {
		InputStream in = null;
		byte[] ret = null;
		try {

			URL u = new URL(url);
			URLConnection uc = u.openConnection();
			uc.setDoInput(true);
			// getContentLength returns -1 when the length is unknown, which sends readEntireStream
			// down its growing-buffer path.
			int nLen = uc.getContentLength();
			in = uc.getInputStream();
			ret = readEntireStream(in, nLen);

		} catch (Exception e) {
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public static String generatePassword() {
		char[] alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
				.toCharArray();
		// Eight characters, each drawn from the 62 letters and digits above.
		char[] pass = new char[8];
		SecureRandom sr = new SecureRandom();

		for (int ii = 0; ii < pass.length; ii++) {
			final int nNext = Math.abs(sr.nextInt());
			pass[ii] = alphabet[nNext % alphabet.length];
		}

		return new String(pass);
	}

	/**
	 * Calculates a 128bit message digest using MD5 algorithm.
	 */
	public static byte[] MD5(byte[] by) {
		return hash(by, "MD5");
	}

	/**
	 * Calculates a 160bit message digest using SHA-1 algorithm.
	 */
	public static byte[] SHA1(byte[] by) {
		return hash(by, "SHA");
	}
	
	public static byte[] SHA1(String str) {
		return SHA1(str.getBytes());
	}

	/**
	 * Calculates a 256bit message digest using SHA algorithm.
	 */
	public static byte[] SHA256(byte[] by) {
		return hash(by, "SHA-256");
	}
	
	public static byte[] SHA256(String str) {
		return SHA256(str.getBytes());
	}

	/**
	 * Calculates a 512bit message digest using SHA algorithm.
	 */
	public static byte[] SHA512(byte[] by) {
		return hash(by, "SHA-512");
	}
	
	public static byte[] SHA512(String str) {
		return SHA512(str.getBytes());
	}

	private static byte[] hash(final byte[] by, final String algorithm) {
		byte[] ret;
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(by);
			ret = md.digest();
		
		} catch (Exception e) {
			System.out.println("ERROR: No messge digest function supported (algorithm: " + algorithm + ").");
			// Fall back to a 40 bytes zero digest.
			ret = new byte[40];
		}
		return ret;
	}

	public static String trimDoubleToString(double data){
		String qty = data+"";
		int pos= (int)data;
		// Whole values lose their ".0" suffix, so 3.0 becomes "3" while 3.5 stays "3.5".
		if(pos==data) qty = pos+"";
		return qty;
	}
	
	public static byte[] doRequest(String postdata, String url) throws IOException {

		// first, construct the url
		byte[] ret = null;
		OutputStream os = null;
		HttpURLConnection uc = null;
		InputStream in = null;
		try {
			URL u = new URL(url);
			uc = (HttpURLConnection) u.openConnection();
			uc.setDoInput(true);
			if (postdata != null) {
				uc.setDoOutput(true);
				os = uc.getOutputStream();
				URLEncoder.encode(postdata, "UTF-8");
				os.write(postdata.getBytes());
				os.flush();
			}
			uc.connect();

			in = uc.getInputStream();
			// When the server sends no length, this is -1 and the body is read until the stream
			// ends.
			ret = readEntireStream(in, uc.getContentLength());

		} finally // finally always runs, regardless of try/catch
		{
			try {
				os.close();
			} catch (Exception e) {
			}
			try {
				in.close();
			} catch (Exception e) {
			}
			if (url != null) {
				try {
					uc.getInputStream().close();
				} catch (Exception e) {
				}
				try {
					uc.disconnect();
				} catch (Exception e) {
				}
			}
		}
		return ret;
	}
	
	public static int objectAsInt(Object o) {
		int intValue;
		if (o instanceof Integer) {
			intValue = (Integer) o;
		} else {
			intValue = 0;
			try {
				// Anything other than an Integer is parsed from its toString, so the string "42"
				// gives 42 but the Double 4.0 gives 0. A null o also ends up as 0.
				intValue = Integer.parseInt(o.toString());
			} catch (Exception e) {
			}
		}
		return intValue;
	}
	
	public static int tryParseInt(String value, int def) {
	    try {
	        return Integer.parseInt(value);
	    } catch (Exception e) {
	        return def;
	    }
	}

	public static String toReadableMass(double value , long unitType){

		String unit;
		// unitType 0 selects stones and pounds, rounded to the nearest pound. For example, 70 kg
		// becomes 154.32 lb, shown as "11st 0lb". Any other unitType keeps kilograms.
		if (unitType == 0) {
			value = (double) Math.round(kgToLb(value));
			int stones = (int) (value / 14);
			int lbs = ((int) value) % 14;
			if (stones == 0) {
				unit = lbs + "lb";
			} else {
				unit = stones + "st " + Math.abs(lbs)+ "lb";
			}
		} else {
			// Rounds to one decimal place, so 70.25 is shown as "70.3kg".
			unit = round(value, 1) + "kg";
		}
		return  unit;
	}
	
	public static double toLb(double value){
		return value * 2.2046226218;
	}
	

	public static double toInch(double value){
		return value * 0.3937;
	}
	
	public static double toKg(double value){
		return value/ 0.15747;
	}
	
	/**
	 * Convert KG to Punds.
	 */
	public static double kgToLb(double d) {
		return (d * 2.20462);
	}
	
	/**
	 * Convert Punds to KG.
	 */
	public static double lbToKg(double d) {
		return (d * 0.453592);
	}
	
	/**
	 * Convert Inch to Cm.
	 */
	public static double toCm(double value){
		// 1 inch divided by 0.3937 gives about 2.54 cm.
		return value / 0.3937;
	}
	
	/**
	 * Round double to particular decimal places.
	 */
	public static double round(double value, int places) {
		if (places < 0)
			throw new IllegalArgumentException();

		// For places = 2 the factor is 100, so 3.14159 becomes 314 and then 3.14. Math.round
		// rounds halves upward.
		long factor = (long) Math.pow(10, places);
		long tmp = Math.round(value * factor);
		return (double) tmp / factor;
	}
	
	
	
}
