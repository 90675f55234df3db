/*
 * Computes the commission on a payment, and the reverse commission that fits a given net amount.
 * It uses the first matching CommissionProfiles tier and falls back to a flat percentage when no
 * tier applies. A reverse result is checked by running the forward calculation on amount plus
 * commission, and it is returned only when both directions agree. getLowerToAmount and
 * getHigherToAmount ask CommissionProfiles for the nearest net-amount boundary and step off it
 * when the amount already sits on one.
 */
package com.valrilix.cashier.android.objects;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Date;

public class Commission {

    /**
     * Flat percentage for the fallback path, where null gives zero commission; getLowerToAmount
     * and getHigherToAmount pass it to BigDecimal.multiply unconditionally, so they need it
     * non-null.
     */
    private final BigDecimal mFixedPercentCommission;
    private final CommissionProfiles mCommissionProfiles;
    /**
     * Built from a string, so it is exactly 0.0001; used as a probe step just beside a boundary.
     */
    private static final BigDecimal sDelta = new BigDecimal("0.0001");

    public Commission(final BigDecimal fixedPercentCommission, final CommissionProfiles commissionProfiles) {
        mFixedPercentCommission = fixedPercentCommission;
        mCommissionProfiles = commissionProfiles;
    }

    public BigDecimal calculateCommission(final BigDecimal amount, final Date date) {
        final BigDecimal commission = mCommissionProfiles.calculateCommission(amount, date);
        // DECIMAL32 keeps 7 significant digits; for example, the fallback at 2% of 150 gives 3.
        return (commission != null ? commission : getFixedPercentCommission(amount)).round(MathContext.DECIMAL32);
    }

    /**
     * Calculates reverse commission and checks it against calculateCommission() applied to
     * the amount plus that commission.
     *
     * @param amount
     * @param date
     * @return reverse commission for the given sum and dateTime or null if reverse commission
     * calculation is impossible
     */
    public BigDecimal calculateReverseCommission(final BigDecimal amount, final Date date) {
        final BigDecimal commission = mCommissionProfiles.calculateReverseCommission(amount, date);

        final BigDecimal cms;
        if (commission == null) {
            // Flat reverse is amount * p / (100 - p); for example, net 98 at 2% gives 2, and 98 +
            // 2 = 100 then costs 2 going forward.
            cms = getFixedReversePercentCommission(amount);
        } else {
            cms = commission;
        }

        final BigDecimal result = calculateCommission(amount.add(cms), date);

        // compareTo ignores scale, so 2 and 2.000000 match; if a different tier matches the gross
        // amount and gives another commission, the result is null.
        if (result.compareTo(cms) == 0) {
            return cms;
        } else {
            return null;
        }
    }

    private BigDecimal getFixedReversePercentCommission(final BigDecimal amount) {
        if (mFixedPercentCommission == null) {
            return BigDecimal.ZERO;
        }

        final BigDecimal s = amount == null ? BigDecimal.ZERO : amount;
        return s.multiply(mFixedPercentCommission).divide(CommissionProfiles.s100.subtract(mFixedPercentCommission), MathContext.DECIMAL32).round(MathContext.DECIMAL32);
    }

    private BigDecimal getFixedPercentCommission(final BigDecimal amount) {
        if (mFixedPercentCommission == null) {
            return BigDecimal.ZERO;
        }

        final BigDecimal s = amount == null ? BigDecimal.ZERO : amount;
        return s.multiply(mFixedPercentCommission).divide(CommissionProfiles.s100, MathContext.DECIMAL32);
    }

    public BigDecimal getLowerToAmount(final BigDecimal amount, final Date date) {
        final BigDecimal result = mCommissionProfiles.getLowerSummForToAmount(amount, date, mFixedPercentCommission);
        // The amount sits exactly on a boundary, so probe 0.0001 below it: if no tier
        // reverse-applies there, search again from the probe, with min keeping the answer from
        // rising above result; otherwise step down by 0.01.
        if (result.compareTo(amount) == 0) {
            final BigDecimal pass = result.subtract(sDelta);
            if (mCommissionProfiles.calculateReverseCommission(pass, date) == null) {
                return mCommissionProfiles.getLowerSummForToAmount(pass, date, mFixedPercentCommission).min(result);
            } else {
                return result.subtract(CommissionProfiles.s001).round(MathContext.DECIMAL32);
            }
        }
        return result;
    }

    public BigDecimal getHigherToAmount(final BigDecimal amount, final Date date) {
        final BigDecimal result = mCommissionProfiles.getHigherSummForToAmount(amount, date, mFixedPercentCommission);
        // Same stepping upward: probe 0.0001 above, and otherwise add 0.01.
        if (result.compareTo(amount) == 0) {
            final BigDecimal pass = result.add(sDelta);
            if (mCommissionProfiles.calculateReverseCommission(pass, date) == null) {
                return mCommissionProfiles.getHigherSummForToAmount(pass, date, mFixedPercentCommission).max(result);
            } else {
                return result.add(CommissionProfiles.s001).round(MathContext.DECIMAL32);
            }
        }
        return result;
    }

}
