/*
 * Provides a character-wise XOR of strings and a Base64 SHA digest of the app's signing
 * certificates.
 */
package com.lambda.downloader.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.errors.report.ErrorReporter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Signatures {
	
	/**
	 * Each char is XORed with the key char at its index modulo the key length, e.g. index 5 with a
	 * 3-char key uses key char 2. Applying it twice with the same key returns the input, and an
	 * empty key throws ArithmeticException from the modulo.
	 */
	public static String xor(String txt, String enc) {
		
		StringBuffer xorred = new StringBuffer(txt);
		
		int txtLen = txt.length();
		int encLen = enc.length();
		
		for (int i=0; i<txtLen; i++) {
			xorred.setCharAt(i, (char) (txt.charAt(i) ^ enc.charAt(i % encLen)));
		}
		
		return xorred.toString();
	}
	
	public static String xorDecode(String encoded, String enc) {
		return xor(encoded, enc);
	}
	
	/**
	 * Digests every signature but keeps only the last one's hash; returns an empty string if the
	 * package lookup or the SHA algorithm fails.
	 */
	public static String getSignatureHash(Context context) {
		
		String digestHash = "";
		
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			
			Signature[] sigs = packageInfo.signatures;
			
			for (Signature sig : sigs) {
				MessageDigest messageDigest = MessageDigest.getInstance("SHA");
				messageDigest.update(sig.toByteArray());
				digestHash = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			ErrorReporter.logException(e);
		} catch (NoSuchAlgorithmException e) {
			ErrorReporter.logException(e);
		}
		
		return digestHash;
	}
}
