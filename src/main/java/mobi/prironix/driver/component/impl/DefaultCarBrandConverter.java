/*
 * Turns a car brand name into a code made of lowercase Latin letters and digits, using a
 * transliteration table read once from the translit.txt asset when the converter is built.
 */
package mobi.prironix.driver.component.impl;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import mobi.prironix.driver.component.CarBrandConverter;

public class DefaultCarBrandConverter implements CarBrandConverter {

    private final Map<Character, String> map;

    public DefaultCarBrandConverter(Context context) {
        map = new HashMap<>();

        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("translit.txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines of the form key=replacement are kept, and only the key's first
                // character is used; a line such as "x=" splits into one part and is skipped.
                String[] splitLine = line.split("=");
                if (splitLine.length == 2) {
                    map.put(splitLine[0].charAt(0), splitLine[1]);
                }
            }
        } catch (IOException e) {
            // A missing or unreadable asset makes construction fail.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String generateCode(String value) {
        StringBuilder result = new StringBuilder();
        String lowerValue = value.toLowerCase();
        for (int i = 0; i < value.length(); i++) {
            char c = lowerValue.charAt(i);
            // Characters from a to z and 0 to 9 are copied as they are, and any other character is
            // replaced from the table or dropped when it has no entry, e.g. "a b" becomes "ab"
            // when space is unmapped.
            if ((c < 'a' || c > 'z') && (c < '0' || c > '9')) {
                String replacement = map.get(c);
                if (replacement != null) {
                    result.append(replacement);
                }
            } else {
                result.append(c);
            }
        }

        return result.toString();
    }
}
