/*
 * Checks phone numbers against known prefixes read line by line from the codes.txt asset. The
 * constructor groups the prefixes by length in a map sorted from longest to shortest, and
 * isPhoneNumberValid tests the number's leading characters against each group in that order.
 */
package mobi.prironix.common.component.impl;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import mobi.prironix.common.component.PhoneNumberValidator;
import mobi.prironix.common.utils.LogUtils;

public class PhoneNumberValidatorImpl implements PhoneNumberValidator {

	private static final String TAG = LogUtils.makeLogTag(PhoneNumberValidatorImpl.class);

	/**
	 * Keys are prefix lengths in descending order, and each set holds the distinct prefixes of
	 * that length, so duplicate lines collapse into one.
	 */
	private final Map<Integer, Set<String>> treeMap = new TreeMap<>(Collections.reverseOrder());

	public PhoneNumberValidatorImpl(Context context) {
		BufferedReader br;
		try {
			 br = new BufferedReader(new InputStreamReader(context.getAssets().open("codes.txt")));
			try {
				String line;
				while ((line = br.readLine()) != null) {
					Set<String> set = treeMap.get(line.length());

					if (set == null) {
						set = new HashSet<>();
						treeMap.put(line.length(), set);
					}

					set.add(line);
				}

			} finally {
				br.close();
			}
		} catch (IOException e) {
			// A read failure is only logged: lines read before it stay in the map, and if none
			// were read, every number is invalid.
			LogUtils.LOGE(TAG, "Read codes.txt failed: %s", e, e.getMessage());
		}
	}

	@Override
	public boolean isPhoneNumberValid(String phoneNumber) {
		if (phoneNumber.length() > 15) {
			return false;
		}

		// Example: with codes 1 and 44, the number 4471 is first tried with its two-character
		// prefix 44 and matches; a number shorter than every prefix length matches nothing.
		for (Map.Entry<Integer, Set<String>> entry: treeMap.entrySet()) {
			if (phoneNumber.length() >= entry.getKey()) {
				String prefix = phoneNumber.substring(0, entry.getKey());
				if (entry.getValue().contains(prefix)) {
					return true;
				}
			}
		}

		return false;
	}
}
