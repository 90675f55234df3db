/*
 * Holds ordered commission tiers and answers, for a time of day, the commission on a gross amount
 * and the reverse commission for a net amount (amount minus commission). addCommissionProfile
 * keeps the list sorted by order and gives each tier the net bounds of the tier before it, which
 * reverse matching then rejects. Both commission lookups scan in order, use the first tier that
 * matches and return null when none does. The boundary searches gather each active tier's net
 * edges, under its own commission and under a caller-supplied flat percentage, to find the nearest
 * net amount below or above a given one.
 */
package com.valrilix.cashier.android.objects;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class CommissionProfiles {
    public static final BigDecimal s100 = new BigDecimal(100);
    /**
     * Built from the double 0.01, so it holds that double's exact binary value, a hair above 0.01;
     * callers round to DECIMAL32 after adding or subtracting it.
     */
    public static final BigDecimal s001 = new BigDecimal(0.01);

    /**
     * Kept sorted by mProfileOrder after every add; lookups take the first match, so the lower
     * order wins.
     */
    private final ArrayList<CommissionProfile> mCommissionProfiles = new ArrayList<CommissionProfile>();

    /**
     * Smallest from-amount and largest to-amount over all tiers, unset zeros included; the start
     * values let the first tier set both.
     */
    private BigDecimal mMinX = new BigDecimal(1000000);
    private BigDecimal mMaxX = BigDecimal.ZERO;

    /**
     * One tier: a daily time window, a gross amount range [from, to], and a commission of percent
     * plus fixed, clamped to min and max; zero amounts and zero limits mean unset.
     */
    private static final class CommissionProfile {

        /**
         * Percent commission
         */
        private final double mPercentCommission;

        /**
         * Order of commission profile
         */
        private final int mProfileOrder;

        /**
         * Commission profile - time from (hours)
         */
        private final Integer mFromHour;

        /**
         * Commission profile - time from (minutes)
         */
        private final Integer mFromMinutes;

        /**
         * Commission profile - time to (hours)
         */
        private final Integer mToHour;

        /**
         * Commission profile - time to (minutes)
         */
        private final Integer mToMinutes;

        /**
         * Minimal commission for the profile
         */
        private final BigDecimal mMinimalCommission;

        /**
         * Maximal commission for the profile
         */
        private final BigDecimal mMaximalCommission;

        /**
         * Fixed commission
         */
        private final BigDecimal mFixedCommission;

        /**
         * Profile applying X axis coverage values
         */
        private final BigDecimal mFromAmount;
        private final BigDecimal mToAmount;

        /**
         * Profile applying Y axis coverage values (amount minus commission)
         */
        private final BigDecimal mYMin;
        private final BigDecimal mYMax;

        /**
         * Bounds taken over from profiles with a lower order
         */
        private BigDecimal mMinExcludeX = BigDecimal.ZERO;
        private BigDecimal mMaxExcludeX = BigDecimal.ZERO;
        /**
         * These hold the previous tier's from and to mapped through this tier's commission; the
         * first tier keeps both at zero.
         */
        private BigDecimal mMinExcludeY = BigDecimal.ZERO;
        private BigDecimal mMaxExcludeY = BigDecimal.ZERO;

        public CommissionProfile(final int profileOrder, final Integer fromHour, final Integer fromMinutes, final Integer toHour, final Integer toMinutes, final BigDecimal fixedCommission, final BigDecimal minimalCommission, final BigDecimal maximalCommission, final double percentCommission, final BigDecimal fromAmount, final BigDecimal toAmount) {
            mPercentCommission = percentCommission;
            mProfileOrder = profileOrder;
            mFromHour = fromHour;
            mFromMinutes = fromMinutes;
            mToHour = toHour;
            mToMinutes = toMinutes;
            mMinimalCommission = minimalCommission == null ? BigDecimal.ZERO : minimalCommission;
            mMaximalCommission = maximalCommission == null ? BigDecimal.ZERO : maximalCommission;
            mFixedCommission = fixedCommission == null ? BigDecimal.ZERO : fixedCommission;
            mFromAmount = fromAmount == null ? BigDecimal.ZERO : fromAmount;
            mToAmount = toAmount == null ? BigDecimal.ZERO : toAmount;

            // The commission fields are assigned above because calculateCommission reads them; for
            // example, from 100 at 2% gives YMin 98, and a negative net clamps to zero.
            mYMin = mFromAmount.subtract(calculateCommission(mFromAmount)).max(BigDecimal.ZERO);
            mYMax = mToAmount.subtract(calculateCommission(mToAmount)).max(BigDecimal.ZERO);
        }

        @Override
        public String toString() {
            // A null Integer printed with %d shows as "null" rather than throwing.
            return String.format("profile: { order:%d, timefrom:%d:%d timeto:%d:%d } %% %.4f (%.4f, %.4f), fix: %.4f, for:[%.2f-%.2f], Yfor:[%.2f-%.2f]", mProfileOrder, mFromHour, mFromMinutes, mToHour, mToMinutes, mPercentCommission, mMinimalCommission,
                    mMaximalCommission, mFixedCommission, mFromAmount, mToAmount, mYMin, mYMax);
        }

        private void exclude(final BigDecimal minAmount, final BigDecimal max) {
            mMinExcludeX = mMinExcludeX.min(minAmount);
            mMaxExcludeX = mMaxExcludeX.max(max);
            // Unlike the X bounds, these are replaced rather than merged, so the most recent call
            // decides them.
            mMinExcludeY = minAmount.subtract(calculateCommission(minAmount));
            mMaxExcludeY = max.subtract(calculateCommission(max));
        }

        /**
         * Round commission for this profile using minimum and maximum fixed commissions
         *
         * @param commission
         * @return
         */
        private BigDecimal roundCms(final BigDecimal commission) {
            if (commission == null) {
                return BigDecimal.ZERO;
            }
            final BigDecimal max;
            // Zero means no limit; for example, min 5 and max 50 turn 2 into 5 and 80 into 50.
            if (mMinimalCommission != null && mMinimalCommission.signum() != 0) {
                max = mMinimalCommission.max(commission);
            } else {
                max = commission;
            }

            if (mMaximalCommission != null && mMaximalCommission.signum() != 0) {
                return mMaximalCommission.min(max).round(MathContext.DECIMAL32);
            }

            return max.round(MathContext.DECIMAL32);
        }

        /**
         * Check if profile is appliable for given amount and dateTime
         *
         * @param amount
         * @param date
         * @return true if appliable, false otherwise
         */
        public boolean checkIfAppliable(final BigDecimal amount, final Date date) {
            return checkIfDateIsAppliable(date) && checkIfAmountIsAppliable(amount);
        }

        /**
         * Check if profile is reverse appliable for given amount and dateTime
         *
         * @param amount
         * @param date
         * @return true if appliable, false otherwise
         */
        public boolean checkIfReversedIsAppliable(final BigDecimal amount, final Date date) {
            return checkIfDateIsAppliable(date) && checkIfReverseAmountIsAppliable(amount);
        }

        private boolean checkIfDateIsAppliable(final Date date) {
            // Any null time field means no time restriction.
            if (mFromHour != null && mToHour != null && mFromMinutes != null && mToMinutes != null) {
                // An all-zero window matches every time; otherwise both ends are inclusive, so
                // 09:00-18:30 matches 09:00 and 18:30 but not 18:31, using the Date's hours and
                // minutes in the default time zone.
                if (mFromHour == 0 && mToHour == 0 && mFromMinutes == 0 && mToMinutes == 0) {
                    return true;
                } else {
                    /*
                    * dateFrom <= date <= dateTo
                    */
                    return !((mFromHour >= date.getHours() && (mFromHour != date.getHours() || mFromMinutes > date.getMinutes())) || (mToHour <= date.getHours() && (mToHour != date.getHours() || mToMinutes < date.getMinutes())));
                }
            } else {
                return true;
            }
        }

        private boolean checkIfReverseAmountIsAppliable(final BigDecimal amount) {
            /*
            * amount within [Ymin, Ymax] (an undefined bound is ignored)
            * AND amount is not one of the excluded Y bounds
            */
            final BigDecimal a = amount == null ? BigDecimal.ZERO : amount;

            // A bound at or below 1e-9 counts as unset. An amount equal to either excluded Y is
            // rejected, so the first tier, whose excludes stay zero, never reverse-applies to a
            // net of zero.
            return (a.compareTo(mYMin) >= 0 || mYMin.compareTo(new BigDecimal(1e-9)) <= 0) &&
                    (a.compareTo(mYMax) <= 0 || mYMax.compareTo(new BigDecimal(1e-9)) <= 0) &&
                    (a.compareTo(mMinExcludeY) != 0 && a.compareTo(mMaxExcludeY) != 0);

        }

        private boolean checkIfAmountIsAppliable(final BigDecimal amount) {
            final BigDecimal a = amount == null ? BigDecimal.ZERO : amount;
            return checkAmount(a);
        }

        /**
         * Inclusive: with from 100 and to 500, the amounts 100 and 500 pass and 500.01 fails; with
         * from 0, any amount up to 500 passes, negatives included.
         */
        private boolean checkAmount(final BigDecimal amount) {
            // A zero bound, at any scale, is unset and checks nothing.
            return (amount.compareTo(mFromAmount) >= 0 || mFromAmount.signum() == 0) && (amount.compareTo(mToAmount) <= 0 || mToAmount.signum() == 0);
        }

        public BigDecimal calculateReverseCommission(final BigDecimal amount) {
            final BigDecimal amt = amount == null ? BigDecimal.ZERO : amount;
            final BigDecimal percentCommission = new BigDecimal(mPercentCommission / 100.);
            final BigDecimal percentCommissionComplement = new BigDecimal((100. - mPercentCommission) / 100.);

            // Solves c = (amt + c) * p + fixed for c, which gives c = (amt * p + fixed) / (1 - p);
            // for example, net 98 at 2% gives 2. roundCms clamps afterwards, which can break that
            // equation, and this is why Commission re-checks the result.
            return roundCms((amt.multiply(percentCommission).add(mFixedCommission)).divide(percentCommissionComplement, MathContext.DECIMAL32));
        }

        public BigDecimal calculateCommission(final BigDecimal amount) {
            final BigDecimal amt = amount == null ? BigDecimal.ZERO : amount;
            final BigDecimal percentCommission = new BigDecimal(mPercentCommission / 100.);
            // For example, 100 at 2% plus a fixed 1 gives 3 before the min/max clamp.
            return roundCms((amt.multiply(percentCommission)).add(mFixedCommission));
        }

    }

    public void addCommissionProfile(final int profileOrder, final Integer fromHour, final Integer fromMinutes, final Integer toHour, final Integer toMinutes, final BigDecimal fixedCommission, final BigDecimal minimalCommission, final BigDecimal maximalCommission, final double percentCommission, final BigDecimal fromAmount, final BigDecimal toAmount) {
        mCommissionProfiles.add(new CommissionProfile(profileOrder, fromHour, fromMinutes, toHour, toMinutes, fixedCommission, minimalCommission,
                maximalCommission, percentCommission, fromAmount, toAmount));

        // Collections.sort is stable, so tiers with equal order keep their insertion order; the
        // list is re-sorted and the exclusions re-run on every add.
        Collections.sort(mCommissionProfiles, new Comparator<CommissionProfile>() {
            @Override
            public int compare(final CommissionProfile lhs, final CommissionProfile rhs) {
                return lhs.mProfileOrder - rhs.mProfileOrder;
            }
        });

        // For each tier j, exclude is called once per earlier tier i in rising order, so tier j
        // ends up holding the Y bounds of tier j-1; for example, a previous 100..500 tier under a
        // 2% tier gives 98 and 490.
        for (int i = 0; i < mCommissionProfiles.size(); i++) {
            final BigDecimal minAmount = mCommissionProfiles.get(i).mFromAmount;
            final BigDecimal maxAmount = mCommissionProfiles.get(i).mToAmount;
            for (int j = i + 1; j < mCommissionProfiles.size(); j++) {
                mCommissionProfiles.get(j).exclude(minAmount, maxAmount);
            }
            mMinX = minAmount.min(mMinX);
            mMaxX = maxAmount.max(mMaxX);
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        for (final CommissionProfile comm : mCommissionProfiles) {
            sb.append(comm.toString());
            sb.append('\n');
        }

        return sb.toString();
    }

    /**
     * Calculate commission using saved commission profiles
     *
     * @param amount
     * @param date
     * @return commission, if any of the the selecting commission profile is appliable for given amount, null otherwise
     */
    public BigDecimal calculateCommission(final BigDecimal amount, final Date date) {
        // The first applicable tier in order wins; a null result lets Commission fall back to its
        // flat percentage.
        for (final CommissionProfile commissionProfile : mCommissionProfiles) {
            if (commissionProfile.checkIfAppliable(amount, date)) {
                return commissionProfile.calculateCommission(amount);
            }
        }
        return null;
    }

    /**
     * Calculate commission for the used reversed payments using saved commission profiles
     *
     * @param amount
     * @param date
     * @return commission, if any of the the selecting commission profile is appliable for given amount, null otherwise
     */
    public BigDecimal calculateReverseCommission(final BigDecimal amount, final Date date) {
        // Matches on the net amount within [YMin, YMax], taking the first tier in order.
        for (final CommissionProfile commissionProfile : mCommissionProfiles) {
            if (commissionProfile.checkIfReversedIsAppliable(amount, date)) {
                return commissionProfile.calculateReverseCommission(amount);
            }
        }
        return null;
    }

    /**
     * Finds the smallest net boundary at or above amount among tiers that are active at date but
     * do not reverse-apply to amount. Each such tier yields four candidates: its from and to
     * amounts less its own commission, and the same amounts less the flat percentage.
     */
    public BigDecimal getHigherSummForToAmount(final BigDecimal amount, final Date date, final BigDecimal fixedPercentCommission) {
        // 1000000 marks that nothing has been found yet.
        BigDecimal result = new BigDecimal(1000000);
        for (final CommissionProfile commissionProfile : mCommissionProfiles) {
            if (commissionProfile.checkIfDateIsAppliable(date) && !commissionProfile.checkIfReverseAmountIsAppliable(amount)) {
                final BigDecimal left = commissionProfile.mFromAmount.subtract(commissionProfile.calculateCommission(commissionProfile.mFromAmount));
                final BigDecimal right = commissionProfile.mToAmount.subtract(commissionProfile.calculateCommission(commissionProfile.mToAmount));

                final BigDecimal leftFixed = commissionProfile.mFromAmount.subtract(commissionProfile.mFromAmount.multiply(fixedPercentCommission).divide(s100, MathContext.DECIMAL32));
                final BigDecimal rightFixed = commissionProfile.mToAmount.subtract(commissionProfile.mToAmount.multiply(fixedPercentCommission).divide(s100, MathContext.DECIMAL32));

                // A candidate is skipped only when it equals both mMinExcludeY and mMaxExcludeY;
                // otherwise it is taken if it lies in [amount, result).
                if (left.compareTo(amount) >= 0 && left.compareTo(result) < 0 && (left.compareTo(commissionProfile.mMinExcludeY) != 0 || left.compareTo(commissionProfile.mMaxExcludeY) != 0)) {
                    result = left;
                }
                if (right.compareTo(amount) >= 0 && right.compareTo(result) < 0 && (right.compareTo(commissionProfile.mMinExcludeY) != 0 || right.compareTo(commissionProfile.mMaxExcludeY) != 0)) {
                    result = right;
                }
                if (leftFixed.compareTo(amount) >= 0 && leftFixed.compareTo(result) < 0 && (leftFixed.compareTo(commissionProfile.mMinExcludeY) != 0 || leftFixed.compareTo(commissionProfile.mMaxExcludeY) != 0)) {
                    result = leftFixed;
                }
                if (rightFixed.compareTo(amount) >= 0 && rightFixed.compareTo(result) < 0 && (rightFixed.compareTo(commissionProfile.mMinExcludeY) != 0 || rightFixed.compareTo(commissionProfile.mMaxExcludeY) != 0)) {
                    result = rightFixed;
                }
            }
        }
        // If the best boundary is the top of all tiers (mMaxX less its flat percentage), step 0.01
        // past it; since s001 is a hair above 0.01, the sum is rounded.
        if (result.compareTo(mMaxX.subtract(mMaxX.multiply(fixedPercentCommission).divide(s100, MathContext.DECIMAL32))) == 0) {
            return result.add(s001).round(MathContext.DECIMAL32);
        }

        // No higher bound found: return 0 instead of the initial 1000000
        if (result.intValue() == 1000000) {
            return BigDecimal.ZERO;
        }

        return result.round(MathContext.DECIMAL32);
    }


    /**
     * Mirror of getHigherSummForToAmount: it takes the largest candidate at or below amount and
     * above result, which starts at 0, so non-positive candidates are never taken and 0 means
     * nothing was found.
     */
    public BigDecimal getLowerSummForToAmount(final BigDecimal amount, final Date date, final BigDecimal fixedPercentCommission) {
        BigDecimal result = BigDecimal.ZERO;

        for (final CommissionProfile commissionProfile : mCommissionProfiles) {
            if (commissionProfile.checkIfDateIsAppliable(date) && !commissionProfile.checkIfReverseAmountIsAppliable(amount)) {
                final BigDecimal left = commissionProfile.mFromAmount.subtract(commissionProfile.calculateCommission(commissionProfile.mFromAmount));
                final BigDecimal right = commissionProfile.mToAmount.subtract(commissionProfile.calculateCommission(commissionProfile.mToAmount));

                final BigDecimal leftFixed = commissionProfile.mFromAmount.subtract(commissionProfile.mFromAmount.multiply(fixedPercentCommission).divide(s100, MathContext.DECIMAL32));
                final BigDecimal rightFixed = commissionProfile.mToAmount.subtract(commissionProfile.mToAmount.multiply(fixedPercentCommission).divide(s100, MathContext.DECIMAL32));

                if (left.compareTo(amount) <= 0 && left.compareTo(result) > 0 && (left.compareTo(commissionProfile.mMinExcludeY) != 0 || left.compareTo(commissionProfile.mMaxExcludeY) != 0)) {
                    result = left;
                }
                if (right.compareTo(amount) <= 0 && right.compareTo(result) > 0 && (right.compareTo(commissionProfile.mMinExcludeY) != 0 || right.compareTo(commissionProfile.mMaxExcludeY) != 0)) {
                    result = right;
                }
                if (leftFixed.compareTo(amount) <= 0 && leftFixed.compareTo(result) > 0 && (leftFixed.compareTo(commissionProfile.mMinExcludeY) != 0 || leftFixed.compareTo(commissionProfile.mMaxExcludeY) != 0)) {
                    result = leftFixed;
                }
                if (rightFixed.compareTo(amount) <= 0 && rightFixed.compareTo(result) > 0 && (rightFixed.compareTo(commissionProfile.mMinExcludeY) != 0 || rightFixed.compareTo(commissionProfile.mMaxExcludeY) != 0)) {
                    result = rightFixed;
                }

            }
        }
        // At the bottom of all tiers, step 0.01 below it; with no candidate and mMinX at zero, as
        // when a tier has no from-amount, 0 matches here and the result is about -0.01.
        if (result.compareTo(mMinX.subtract(mMinX.multiply(fixedPercentCommission).divide(s100, MathContext.DECIMAL32))) == 0) {
            result = result.subtract(s001).round(MathContext.DECIMAL32);
        } else {
            result = result.round(MathContext.DECIMAL32);
        }

        return result;
    }

    public boolean isEmpty(){return mCommissionProfiles.isEmpty();}
}
