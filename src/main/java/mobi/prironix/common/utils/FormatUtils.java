/*
 * Formats numbers for display in the context's locale, attaches unit abbreviations, and parses
 * locale-formatted text back into BigDecimal or int. The decimal parsers try the locale's
 * NumberFormat first. If that fails, they strip spaces, turn commas into dots and call new
 * BigDecimal. parsePrice, parsePercentage and parseDistance all go through parseDecimal and then
 * only adjust the scale.
 */
package mobi.prironix.common.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import mobi.prironix.common.model.Unit;
import mobi.prironix.common.model.PrironixException;
import mobi.prironix.common.model.logic.UnitDisplayType;

import static mobi.prironix.common.utils.AndroidUtils.getLocale;
import static mobi.prironix.common.utils.CrashlyticsUtils.logNonFatalException;
import static mobi.prironix.common.utils.LogUtils.LOGE;
import static mobi.prironix.common.utils.LogUtils.makeLogTag;

public final class FormatUtils
{
	private static final String TAG = makeLogTag(FormatUtils.class);

	public static String format(BigDecimal value, Context context)
	{
		// The value's own scale sets how many fraction digits are shown, so trailing zeros
		// survive. For example, 1.50 has scale 2, builds "#0.00", and prints "1.50", or "1,50" in
		// a comma-decimal locale.
		int scale = value.scale();
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(getLocale(context));
		DecimalFormat df = new DecimalFormat(buildTemplate(scale), dfs);
		return df.format(value);
	}

	private static String buildTemplate(int scale)
	{
		String pattern;
		if (scale > 0)
		{
			StringBuilder sb = new StringBuilder(scale);
			sb.append("#0.");
			for (int i = 0; i < scale; i++)
			{
				sb.append('0');
			}
			pattern = sb.toString();
		}
		else
		{
			// A zero or negative scale prints no separator. For example, 1E+1 has scale -1 and
			// prints as "10".
			pattern = "#0";
		}
		return pattern;
	}

	public static String format(Number value, Context context)
	{
		// The default instance groups digits and keeps at most three fraction digits, so 1234.5678
		// prints as "1,234.568" in an English locale.
		NumberFormat numberFormat = NumberFormat.getInstance(getLocale(context));
		return numberFormat.format(value);
	}

	public static String format(Number value, Locale locale)
	{
		NumberFormat numberFormat = NumberFormat.getInstance(locale);
		return numberFormat.format(value);
	}

	public static String format(Context context, String prefix, String value, @NonNull Unit unit)
	{
		String formattedValue;
		// After-display gives value, space, unit. Before-display joins a one-character
		// abbreviation with no space ("$12") and puts a space after a longer one ("km 12"). In
		// both cases the prefix comes first.
		if (unit.getDisplay() == UnitDisplayType.after)
		{
			formattedValue = prefix + value.trim() + " " + unit.getAbbreviation(context);
		}
		else
		{
			String unitName = unit.getAbbreviation(context);
			formattedValue = prefix + (unitName.length() == 1 ? unitName : (unitName + " ")) + value.trim();
		}
		return formattedValue;
	}

	public static String format(Context context, String value,
			@NonNull Unit unit)
	{
		String formattedValue;
		if (unit.getDisplay() == UnitDisplayType.after)
		{
			formattedValue = value.trim() + " " + unit.getAbbreviation(context);
		}
		else
		{
			String unitName = unit.getAbbreviation(context);
			formattedValue = (unitName.length() == 1 ? unitName : (unitName + " ")) + value.trim();
		}
		return formattedValue;
	}

	public static String format(Context context, Number value,
			@NonNull Unit unit)
	{
		// The number is first formatted with the context locale, then decorated by the string
		// overload.
		return format(context, format(value, context), unit);
	}

	public static BigDecimal parseUserInputDecimal(String value, Context context)
	{
		try
		{
			// The cast relies on the locale's NumberFormat being a DecimalFormat.
			// setParseBigDecimal keeps the exact digits instead of passing through double.
			DecimalFormat parse = (DecimalFormat) NumberFormat.getInstance(getLocale(context));
			parse.setParseBigDecimal(true);
			// parseObject parses the longest valid prefix and ignores the rest, so "12abc" gives
			// 12. It throws ParseException only when nothing at the start parses.
			return (BigDecimal) parse.parseObject(value.trim());
		}
		catch (ParseException e)
		{
			// The fallback turns "1 234,5" into "1234.5". Input that is still invalid, such as an
			// empty string, throws NumberFormatException.
			return new BigDecimal(value.replace(",", ".").replace(" ", "").trim());
		}
	}

	public static BigDecimal parseDecimal(String value, Context context)
	{
		try
		{
			DecimalFormat parse = (DecimalFormat) NumberFormat.getInstance(getLocale(context));
			parse.setParseBigDecimal(true);
			return (BigDecimal) parse.parseObject(value.trim());
		}
		catch (ParseException e)
		{
			// Same path as parseUserInputDecimal, except the failing text and locale are logged
			// before the fallback. The exception binds to LOGE's Throwable overload.
			LOGE(TAG, "Can't convert big decimal: [%s] using locale: %s", e, value, getLocale(context));
			return new BigDecimal(value.replace(",", ".").replace(" ", "").trim());
		}
	}

	public static int parseUserInputInt(String value, Context context)
	{
		try
		{
			// The integer instance stops at the decimal separator, so "12.7" gives 12. Unlike the
			// decimal parsers, value is not trimmed here.
			return NumberFormat.getIntegerInstance(getLocale(context)).parse(value).intValue();
		}
		catch (ParseException e)
		{
			// The checked ParseException becomes the same unchecked type Integer.parseInt throws.
			throw new NumberFormatException(e.getMessage());
		}
	}

	public static int parseInt(String value, Context context)
	{
		try
		{
			return NumberFormat.getIntegerInstance(getLocale(context)).parse(value).intValue();
		}
		catch (ParseException e)
		{
			logNonFatalException(new PrironixException(String.format("Can't convert integer: [%s] using locale: %s", value, getLocale(context)), e));
			// The fallback strips spaces and commas, so "1 000" gives 1000. It throws
			// NumberFormatException if the result is still not an integer.
			return Integer.parseInt(value.replace(" ", "").replace(",", ""));
		}
	}

	public static BigDecimal parsePrice(String value, Context context)
	{
		// Rounds to two places, half up: "12.345" becomes 12.35.
		return parseDecimal(value, context)
				.setScale(2, RoundingMode.HALF_UP);
	}

	public static BigDecimal parsePercentage(String value, Context context)
	{
		// "5.50" becomes 5.5, and "10" becomes 1E+1, which format(BigDecimal, Context) still
		// prints as "10".
		return parseDecimal(value, context)
				.stripTrailingZeros();
	}

	public static BigDecimal parseDistance(String value, Context context)
	{
		return parseDecimal(value, context)
				.stripTrailingZeros();
	}

	private FormatUtils()
	{
	}
}
