/*
 * Checks the results of Commission for given amounts and times of day against hand-built
 * CommissionProfiles. It covers a percent with its minimum and maximum, the reverse calculation,
 * an hour window, amount bounds on a profile, and the provider's percent when no profile applies.
 * Each test builds a Commission from a provider percent and the profiles, then calls
 * calculateCommission or calculateReverseCommission with an amount and a time from at.
 */
package com.valrilix.cashier.android.objects;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class CommissionTest {

    /**
     * Seconds are zeroed but milliseconds keep the current instant's value; the date is fixed, so
     * only the hour and minute vary.
     */
    public static Date at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.DECEMBER, 18, hour, minute, 0);
        return calendar.getTime();
    }

    private static void assertSum(String expected, BigDecimal actual) {
        // compareTo ignores scale, so 2.5 and 2.50 count as equal here, where equals would fail.
        assertEquals(expected + " != " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }

    /** 2.5% of the amount, at least 1.00 and at most 100.00, at any time of day. */
    private static Commission percentWithLimits() {
        CommissionProfiles profiles = new CommissionProfiles();
        profiles.addCommissionProfile(1, 0, 0, 23, 59, BigDecimal.ZERO, new BigDecimal("1.00"), new BigDecimal("100.00"), 2.5,
                BigDecimal.ZERO, new BigDecimal("15000"));
        return new Commission(BigDecimal.ZERO, profiles);
    }

    @Test
    public void percentIsKeptBetweenItsMinimumAndMaximum() {
        Commission commission = percentWithLimits();

        // 100 × 2.5% = 2.50 lies within the limits; 20 × 2.5% = 0.50 is raised to 1.00; 5000 ×
        // 2.5% = 125 is cut to 100.00.
        assertSum("2.50", commission.calculateCommission(new BigDecimal("100"), at(12, 0)));
        assertSum("1.00", commission.calculateCommission(new BigDecimal("20"), at(12, 0)));
        assertSum("100.00", commission.calculateCommission(new BigDecimal("5000"), at(12, 0)));
    }

    @Test
    public void reverseCommissionGivesTheAmountToPayForTheAmountCredited() {
        Commission commission = percentWithLimits();

        // 97.50 credited comes from 100 paid: 100 × 2.5% = 2.50, and 100 − 2.50 = 97.50.
        assertSum("2.50", commission.calculateReverseCommission(new BigDecimal("97.50"), at(12, 0)));
    }

    @Test
    public void fixedPartAppliesWithinItsHourWindowOnly() {
        CommissionProfiles profiles = new CommissionProfiles();
        profiles.addCommissionProfile(1, 9, 30, 18, 0, new BigDecimal("10.00"), null, null, 1,
                BigDecimal.ZERO, new BigDecimal("15000"));
        profiles.addCommissionProfile(2, 0, 0, 23, 59, new BigDecimal("20.00"), null, null, 0,
                BigDecimal.ZERO, new BigDecimal("15000"));
        Commission commission = new Commission(BigDecimal.ZERO, profiles);

        // Inside 9:30–18:00 the first profile gives 10.00 + 1% of 500 = 15; both profiles cover
        // these times, and the first one is used.
        assertSum("15", commission.calculateCommission(new BigDecimal("500"), at(9, 30)));
        assertSum("15", commission.calculateCommission(new BigDecimal("500"), at(17, 59)));
        // Outside the window only the all-day profile applies, giving its fixed 20.00 with no
        // percent.
        assertSum("20", commission.calculateCommission(new BigDecimal("500"), at(9, 29)));
        assertSum("20", commission.calculateCommission(new BigDecimal("500"), at(18, 1)));
    }

    @Test
    public void amountBoundsLimitAProfileAndAZeroLimitAtAnyScaleIsUnset() {
        CommissionProfiles profiles = new CommissionProfiles();
        profiles.addCommissionProfile(1, 0, 0, 0, 0, new BigDecimal("50.00"), null, new BigDecimal("0.00"), 0,
                new BigDecimal("1000"), null);
        profiles.addCommissionProfile(2, 0, 0, 0, 0, new BigDecimal("10.00"), null, null, 0,
                new BigDecimal("0.00"), new BigDecimal("0.00"));
        Commission commission = new Commission(BigDecimal.ZERO, profiles);

        // 500 is below the first profile's lower bound of 1000, so the second one applies; its
        // 0.00 bounds count as unset, not as a range of zero.
        assertSum("10", commission.calculateCommission(new BigDecimal("500"), at(12, 0)));
        // 2000 reaches the first profile, whose 0.00 maximum is also unset, so its fixed 50 is not
        // cut to zero, and its 0:00–0:00 window does not exclude noon.
        assertSum("50", commission.calculateCommission(new BigDecimal("2000"), at(12, 0)));
    }

    @Test
    public void withoutAnApplicableProfileTheProvidersPercentApplies() {
        Commission commission = new Commission(new BigDecimal("3"), new CommissionProfiles());

        // With no profiles the provider's 3 percent is used: 100 × 3% = 3.
        assertSum("3", commission.calculateCommission(new BigDecimal("100"), at(12, 0)));
    }
}
