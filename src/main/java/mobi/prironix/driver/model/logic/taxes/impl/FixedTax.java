/*
 * Tax that charges a fixed monthly amount spread evenly over the working days of the current
 * month, ignoring the order cost. It is built either from its parts or from the "amount|day;day"
 * string that serialize produces.
 */
package mobi.prironix.driver.model.logic.taxes.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import mobi.prironix.common.utils.DataUtils;
import mobi.prironix.driver.model.logic.taxes.Tax;
import mobi.prironix.driver.model.logic.taxes.TaxType;
import mobi.prironix.driver.model.logic.taxes.WorkingDay;
import mobi.prironix.driver.utils.AppUtils;

public class FixedTax implements Tax {
    private final BigDecimal fixedValuePerMonth;
    private final Set<WorkingDay> workingDays;

    /**
     * Returns a new mutable set of mon through fri on each call.
     */
    public static Set<WorkingDay> getDefaultWorkingDays() {
        return new LinkedHashSet<>(Arrays.asList(
                WorkingDay.mon,
                WorkingDay.tue,
                WorkingDay.wed,
                WorkingDay.thu,
                WorkingDay.fri));
    }

    public FixedTax(String content) {
        // The '|' is escaped because split takes a regex; "3000|mon;tue" gives amount 3000 and
        // days mon, tue. Text without '|' makes split[1] throw.
        String[] split = content.split("\\|");
        fixedValuePerMonth = new BigDecimal(split[0]);
        String[] workingDaysText = split[1].split(";");
        Set<WorkingDay> days = new LinkedHashSet<>();
        for (String wd : workingDaysText) {
            days.add(WorkingDay.valueOf(wd));
        }
        workingDays = Collections.unmodifiableSet(days);
    }

    public FixedTax(BigDecimal fixedValuePerMonth, Set<WorkingDay> workingDays) {
        this.fixedValuePerMonth = fixedValuePerMonth;
        if (workingDays == null || workingDays.size() == 0) {
            throw new IllegalArgumentException("Empty array");
        } else {
            // Wraps the given set as an unmodifiable view without copying it.
            this.workingDays = Collections.unmodifiableSet(workingDays);
        }
    }

    @Override
    public BigDecimal getValue(BigDecimal orderCost) {
        int days = AppUtils.calculateWorkingDaysAtCurrentMonth(workingDays);
        // Scale 2, half up: 3000 over 22 working days is 136.3636..., returned as 136.36; zero
        // days would make divide throw ArithmeticException.
        return fixedValuePerMonth.divide(BigDecimal.valueOf(days), 2, RoundingMode.HALF_UP);
    }

    public BigDecimal getFixedValuePerMonth() {
        return fixedValuePerMonth;
    }

    public Set<WorkingDay> getWorkingDays() {
        return workingDays;
    }

    @Override
    public TaxType getTaxType() {
        return TaxType.fixed;
    }

    @Override
    public String serialize() {
        // Writes the amount without exponent notation, in the layout the string constructor
        // splits.
        return fixedValuePerMonth.toPlainString() + "|" + DataUtils.join(workingDays, ";");
    }
}
