/*
 * Produces and checks challenge-response strings. getR makes an 8-character random challenge, getA
 * turns it into a 36-character response, and val compares a received response with getA's. getA
 * derives the response from letter and digit counts and their code sums, hashes that with MD5 to
 * 32 hex digits, then appends a digit count after each 8-digit section. The last challenge and
 * response are cached, so repeating a challenge skips the hash.
 */
package obdano.module.auth;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;

public class AuthMethod {
	private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
	private static final int RANDOM_LENGTH = 8;
	private static volatile String cachedAuth = null;
	private static volatile String cachedAuthRandom = null;

	/** A fresh random from a secure generator on each call. */
	public static String getR() {
		String s = "";
		int ran;
		Random random = new SecureRandom();
		for (int i = 0; i < RANDOM_LENGTH; i++) {
			// Each position is a letter or a digit with equal odds, and a letter is 65 or 97 plus
			// 0-25, so the output uses only A-Z, a-z and 0-9.
			String type = ((random.nextInt(2) % 2 == 0) ? "char" : "num");
			if ("char".equalsIgnoreCase(type)) {
				ran = (random.nextInt(2) % 2 == 0) ? 65 : 97;
				s = s + (char) (ran + random.nextInt(26));
			} else if ("num".equalsIgnoreCase(type)) {
				s = s + String.valueOf(random.nextInt(10));
			}
		}
		return s;
	}

	public static synchronized String getA(String random) {
		if (random.equals(cachedAuthRandom) && cachedAuth != null) {
			return cachedAuth;
		}
		String tmpStr = buildStats(random);
		tmpStr = md5(tmpStr);
		tmpStr = appendDigitCounts(tmpStr);
		cachedAuth = tmpStr;
		cachedAuthRandom = random;
		return cachedAuth;
	}

	public static boolean val(String random, String auth) {
		String calcAuth = getA(random);
		return auth.equals(calcAuth);
	}

	private static String md5(String origin) {
		String resultString = null;
		try {
			if (origin != null) {
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] digest = md.digest(origin.getBytes());
				resultString = toHex(digest);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultString;
	}

	private static String toHex(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			resultSb.append(byteToHex(b[i]));
		}
		return resultSb.toString();
	}

	private static String byteToHex(byte b) {
		int n = b;
		if (n < 0) {
			n = 256 + n;
		}
		int d1 = n / 16;
		int d2 = n % 16;
		return HEX_DIGITS[d1] + HEX_DIGITS[d2];
	}

	/**
	 * Only counts and sums are kept, so character order does not matter: "aB3" gives 2 letters
	 * summing 97+66=163 and 1 digit summing 51, hence "2163151".
	 */
	private static String buildStats(String origin) {
		int charCount = 0;
		int digitCount = 0;
		int charSumValue = 0;
		int digitSumValue = 0;
		char[] charArr = origin.toCharArray();
		for (int i = 0; i < charArr.length; i++) {
			if (Character.isLetter(charArr[i])) {
				charCount++;
				charSumValue += charArr[i];
			} else if (Character.isDigit(charArr[i])) {
				digitCount++;
				digitSumValue += charArr[i];
			}
		}
		return (charCount + "" + charSumValue + "" + digitCount + "" + digitSumValue);
	}

	private static String appendDigitCounts(String md5) {
		String result = "";
		String sectionStr = "";
		// A section holds at most 8 digits, so each count is one character: "1a2b3c4d" becomes
		// "1a2b3c4d4" and the result is always 36 characters.
		for (int i = 0; i < 4; i++) {
			int sectionRange = i * 8;
			sectionStr = md5.substring(sectionRange, sectionRange + 8);
			int digitCount = 0;
			char[] charArr = sectionStr.toCharArray();
			for (int j = 0; j < charArr.length; j++) {
				if (Character.isDigit(charArr[j])) {
					digitCount++;
				}
			}
			sectionStr += digitCount;
			result += sectionStr;
		}
		return result;
	}
}
