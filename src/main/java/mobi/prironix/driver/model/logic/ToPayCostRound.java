/*
 * Rounds a fare to a multiple of one, five or ten, either up, to the nearest or down, and supplies
 * a label and a description resource for each choice. round truncates to the lower multiple, then
 * asks increment whether to add one more step, based on the remainder and the direction.
 */
package mobi.prironix.driver.model.logic;

import android.content.Context;
import android.support.annotation.NonNull;

import java.math.BigDecimal;

import mobi.prironix.common.model.logic.CurrencyUnit;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.driver.R;

public enum ToPayCostRound {
    one_up(BigDecimal.ONE, 1, R.string.rounding_one_up_description),
    one_middle(BigDecimal.ONE, 0, R.string.rounding_one_middle_description),
    one_down(BigDecimal.ONE, -1, R.string.rounding_one_down_description),

    five_up(BigDecimal.valueOf(5L), 1, R.string.rounding_five_up_description),
    five_middle(BigDecimal.valueOf(5L), 0, R.string.rounding_five_middle_description),
    five_down(BigDecimal.valueOf(5L), -1, R.string.rounding_five_down_description),

    ten_up(BigDecimal.TEN, 1, R.string.rounding_ten_up_description),
    ten_middle(BigDecimal.TEN, 0, R.string.rounding_ten_middle_description),
    ten_down(BigDecimal.TEN, -1, R.string.rounding_ten_down_description);

    private final BigDecimal multiple;
    private final int direction;
    private final int description;

    ToPayCostRound(BigDecimal multiple, int direction, int description) {
        this.multiple = multiple;
        this.direction = direction;
        this.description = description;
    }

    /**
     * Direction 1 adds a step for any positive remainder, 0 adds it when the remainder is at least
     * half the multiple, and -1 adds nothing.
     */
    private int increment(double fractionalDifference) {
        if (direction == 1) {
            return fractionalDifference > 0 ? multiple.intValue() : 0;
        } else if (direction == 0) {
            return fractionalDifference >= multiple.doubleValue() / 2 ? multiple.intValue() : 0;
        }
        return 0;
    }

    /**
     * For example, ten_middle with 127: 127/10 truncates to 12, giving 120 and a remainder of 7,
     * which reaches 5, so the result is 130. With 123.4 the remainder is 3.4 and the result stays
     * 120. The int cast truncates toward zero, so for negative amounts the base lies above the
     * value.
     */
    public BigDecimal round(BigDecimal toPayCostRaw) {
        final int multipleInteger = multiple.intValue();
        final double toPayCostRawDouble = toPayCostRaw.doubleValue();
        final int toPayCostRounded = ((int) (toPayCostRawDouble / multipleInteger)) * multipleInteger;
        final double fractionalDifference = toPayCostRawDouble - toPayCostRounded;
        return BigDecimal.valueOf(toPayCostRounded + increment(fractionalDifference));
    }

    /**
     * The template is chosen by the sign of direction and filled with the multiple formatted in
     * the given currency.
     */
    public String getLabel(@NonNull Context context, CurrencyUnit currencyUnit) {
        final String shortFormatCost = FormatUtils.format(context, multiple.intValue(), currencyUnit);

        if (direction > 0) {
            return context.getString(R.string.rounding_format_template_up, shortFormatCost);
        } else if (direction < 0) {
            return context.getString(R.string.rounding_format_template_down, shortFormatCost);
        } else {
            return context.getString(R.string.rounding_format_template_middle, shortFormatCost);
        }
    }

    public int getDescription() {
        return description;
    }
}
