/*
 * Runs SQL scripts stored in the app's assets against a SQLiteDatabase. executeAllSQL reads the
 * asset through getSQLCommands. That method flattens all lines into one string and cuts it at
 * semicolons. executeMultipleSQL then runs the pieces one by one, in file order.
 */
package mobi.prironix.common.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static mobi.prironix.common.utils.LogUtils.LOGD;

public final class DBUtils {
    private static final String TAG = LogUtils.makeLogTag(DBUtils.class);

    /**
     * Executes an assets-based initialization script.
     */
    public static void executeAllSQL(SQLiteDatabase db, Context context, String script) {
        List<String> sqlCommands = getSQLCommands(context, script);
        executeMultipleSQL(db, sqlCommands);
    }

    /**
     * Executes sql commands
     */
    public static void executeMultipleSQL(SQLiteDatabase db, Collection<String> sqls) {
        for (String sql : sqls) {
            // Empty pieces are skipped; a statement that fails makes execSQL throw, and the
            // remaining ones are not run.
            if (!TextUtils.isEmpty(sql)) {
                LOGD(TAG, "prepare to execute script");
                db.execSQL(sql);
                LOGD(TAG, "executed: %s", sql);
            }
        }
    }

    /**
     * Returns SQL commands from file
     */
    public static List<String> getSQLCommands(Context context, String script) {
        // Read the script from a file in assets
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(script), "UTF8"))) {
            List<String> lines = new ArrayList<>();

            String line = null;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return convertLines(lines);
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read data from: " + script, e);
        }
    }

    private static List<String> convertLines(List<String> lines) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String line : lines) {
            // Non-empty lines are joined with a single space, e.g. "CREATE TABLE t (" then "  id INTEGER);"
            // gives "CREATE TABLE t ( id INTEGER)".
            String trimmed = line.replace("\t", "").trim();
            // Tab characters are deleted anywhere in a line before trimming, and all-blank lines
            // add neither text nor a separating space.
            if (stringBuilder.length() > 0 && !trimmed.isEmpty()) {
                stringBuilder.append(' ');
            }
            stringBuilder.append(trimmed);
        }

        // Every ';' ends a statement and is dropped, and split discards trailing empty pieces. So
        // "A; B;" gives "A" and " B", with no empty command at the end.
        return Arrays.asList(stringBuilder.toString().split(";"));
    }

    private DBUtils() {
        // hide constructor
    }
}
