/*
 * Represents a billing period as a unit and a count, turns it into an approximate number of days
 * and parses it from a short text form.
 */
package app.billing.model;

import android.text.TextUtils;

public class SubscriptionPeriod {

    public enum PeriodUnit {
        DAY,
        WEEK,
        MONTH,
        YEAR,
        LIFETIME
    }

    public int count;
    public PeriodUnit unit;

    public SubscriptionPeriod(PeriodUnit unit, int count) {
        this.count = count;
        this.unit = unit;
    }

    /**
     * A month counts as 30 days and a year as 365, so 3 MONTH gives 90 and 2 YEAR gives 730.
     */
    public int toDays() {
        int factor = 1;
        switch (unit) {
            case DAY:
                factor = 1;
                break;
            case WEEK:
                factor = 7;
                break;
            case MONTH:
                factor = 30;
                break;
            case YEAR:
                factor = 365;
                break;
            case LIFETIME:
                factor = Integer.MAX_VALUE;
                break;
        }
        return count * factor;
    }

    public static SubscriptionPeriod parse(String value) {
        // Input shorter than two characters returns null, since a count and a unit suffix are both
        // needed.
        if (TextUtils.isEmpty(value) || value.length() < 2) {
            return null;
        }

        String count;
        value = value.toLowerCase();
        // Everything but the last character is the count; Integer.valueOf throws
        // NumberFormatException if it is not a whole number.
        count = value.substring(0, value.length() - 1);

        if (value.endsWith("")) {
            return new SubscriptionPeriod(PeriodUnit.DAY, Integer.valueOf(count));
        } else if (value.endsWith("")) {
            return new SubscriptionPeriod(PeriodUnit.WEEK, Integer.valueOf(count));
        } else if (value.endsWith("")) {
            return new SubscriptionPeriod(PeriodUnit.MONTH, Integer.valueOf(count));
        } else if (value.endsWith("")) {
            return new SubscriptionPeriod(PeriodUnit.YEAR, Integer.valueOf(count));
        }

        return null;
    }
}
