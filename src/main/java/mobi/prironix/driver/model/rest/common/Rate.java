/*
 * Holds the price settings of one rate, filled from JSON through Gson's SerializedName keys and
 * passed between Android components as a Parcelable. A newer Rate can be merged into an existing
 * one with updateFrom, which keeps old numeric values where the incoming ones are null but
 * replaces every surcharge outright. getRatePriceChange picks at most one time-based surcharge for
 * a given hour and day and asks the matching PriceChange to compute the amount. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order, and equals and
 * hashCode cover all twenty fields so copies can be compared by value.
 */
package mobi.prironix.driver.model.rest.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import mobi.prironix.common.annotation.SerializationExclude;
import mobi.prironix.common.model.logic.RateType;
import mobi.prironix.common.model.order.PriceChange;
import mobi.prironix.common.model.order.RatePriceChange;
import mobi.prironix.common.model.order.RatePriceChangeType;
import mobi.prironix.driver.utils.AppUtils;

/**
 * Every setter returns this so values can be set in one chained expression; nothing is validated,
 * so any field except assignToFuel may be null.
 */
public class Rate implements Parcelable {

	/**
	 * Each SerializedName fixes the JSON key Gson reads and writes, so renaming a Java field keeps
	 * the wire format only while the annotation stays. Keys absent from the JSON leave the field
	 * null, or false for assignToFuel, which the presence checks and updateFrom rely on.
	 */
	@SerializedName( "rateType" )
	private RateType rateType;
	@SerializedName( "minCost" )
	private BigDecimal minCost;
	@SerializedName( "kmInMinCost" )
	private BigDecimal kmInMinCost;
	@SerializedName( "minInMinCost" )
	private BigDecimal minInMinCost;
	@SerializedName( "pricePerKmInCity" )
	private BigDecimal pricePerKmInCity;
	@SerializedName( "pricePerMinInCity" )
	private BigDecimal pricePerMinInCity;
	@SerializedName( "pricePerKmOutCity" )
	private BigDecimal pricePerKmOutCity;
	@SerializedName( "pricePerMinOutCity" )
	private BigDecimal pricePerMinOutCity;
	@SerializedName( "deliveryPricePerKm" )
	private BigDecimal deliveryPricePerKm;
	@SerializedName( "deliveryPricePerMin" )
	private BigDecimal deliveryPricePerMin;
	@SerializedName( "waitingPrice" )
	private BigDecimal waitingPrice;
	@SerializedName( "freeWaitingTime" )
	private BigDecimal freeWaitingTime;
	/**
	 * A primitive, so it can never be null: it defaults to false, and updateFrom always overwrites
	 * it.
	 */
	@SerializedName( "assignToFuel" )
	private boolean assignToFuel;

	/**
	 * Surcharge rules, where null means the rate has no such surcharge. Four of them are chosen by
	 * time in getRatePriceChange; the bad-weather, celebration and universal-category ones are
	 * read here only through their getters, presence checks, equals, hashCode and parcelling.
	 */
	@SerializedName( "nightPriceChange" )
	private PriceChange nightPriceChange;
	@SerializedName( "peakHourEveningPriceChange" )
	private PriceChange peakHourEveningPriceChange;
	@SerializedName( "peakHourMorningPriceChange" )
	private PriceChange peakHourMorningPriceChange;
	@SerializedName( "weekendPriceChange" )
	private PriceChange weekendPriceChange;
	@SerializedName( "badWeatherPriceChange" )
	private PriceChange badWeatherPriceChange;
	@SerializedName( "celebrationPriceChange" )
	private PriceChange celebrationPriceChange;
	@SerializedName( "universalCategoryPriceChange" )
	private PriceChange universalCategoryPriceChange;

	/**
	 * Used when building a Rate by hand with the chained setters; all fields start null and
	 * assignToFuel starts false.
	 */
	public Rate() {}

	/**
	 * Rebuilds a Rate by reading values in exactly the order writeToParcel wrote them; a field
	 * added, removed or moved in one method but not the other shifts every later read and yields
	 * wrong values or failing casts.
	 */
	protected Rate(Parcel in) {
		int tmpRateType = in.readInt();
		// -1 is the marker writeToParcel uses for a null rateType; any other number is an index
		// into RateType.values(), so both sides must see the same declaration order of the enum
		// constants. Example: ordinal 2 written, values()[2] read back.
		this.rateType = tmpRateType == -1 ? null : RateType.values()[tmpRateType];
		// Each BigDecimal travels as a Serializable, which also carries null, so optional amounts
		// come back null when they went out null.
		this.minCost = (BigDecimal) in.readSerializable();
		this.kmInMinCost = (BigDecimal) in.readSerializable();
		this.minInMinCost = (BigDecimal) in.readSerializable();
		this.pricePerKmInCity = (BigDecimal) in.readSerializable();
		this.pricePerMinInCity = (BigDecimal) in.readSerializable();
		this.pricePerKmOutCity = (BigDecimal) in.readSerializable();
		this.pricePerMinOutCity = (BigDecimal) in.readSerializable();
		this.deliveryPricePerKm = (BigDecimal) in.readSerializable();
		this.deliveryPricePerMin = (BigDecimal) in.readSerializable();
		this.waitingPrice = (BigDecimal) in.readSerializable();
		this.freeWaitingTime = (BigDecimal) in.readSerializable();
		// The flag was written as byte 1 or 0; any non-zero byte reads as true.
		this.assignToFuel = in.readByte() != 0;
		// PriceChange's own class loader is passed so its Parcelable class can be found when
		// unmarshalling; a null written by writeParcelable comes back as null.
		this.nightPriceChange = in.readParcelable(PriceChange.class.getClassLoader());
		this.peakHourEveningPriceChange = in.readParcelable(PriceChange.class.getClassLoader());
		this.peakHourMorningPriceChange = in.readParcelable(PriceChange.class.getClassLoader());
		this.weekendPriceChange = in.readParcelable(PriceChange.class.getClassLoader());
		this.badWeatherPriceChange = in.readParcelable(PriceChange.class.getClassLoader());
		this.celebrationPriceChange = in.readParcelable(PriceChange.class.getClassLoader());
		this.universalCategoryPriceChange = in.readParcelable(PriceChange.class.getClassLoader());
	}

	/**
	 * Merges a newer rate into this one in place. rateType and the eleven BigDecimal values go
	 * through update, so a null in the argument keeps the current value: if this has minCost 100
	 * and rate.minCost is null, minCost stays 100, while rate.minCost 120 replaces it. The
	 * argument itself must not be null.
	 */
	public void updateFrom(Rate rate) {
		this.rateType = update(rate.rateType, rateType);
		this.minCost = update(rate.minCost, minCost);
		this.kmInMinCost = update(rate.kmInMinCost, kmInMinCost);
		this.minInMinCost = update(rate.minInMinCost, minInMinCost);
		this.pricePerKmInCity = update(rate.pricePerKmInCity, pricePerKmInCity);
		this.pricePerMinInCity = update(rate.pricePerMinInCity, pricePerMinInCity);
		this.pricePerKmOutCity = update(rate.pricePerKmOutCity, pricePerKmOutCity);
		this.pricePerMinOutCity = update(rate.pricePerMinOutCity, pricePerMinOutCity);
		this.deliveryPricePerKm = update(rate.deliveryPricePerKm, deliveryPricePerKm);
		this.deliveryPricePerMin = update(rate.deliveryPricePerMin, deliveryPricePerMin);
		this.waitingPrice = update(rate.waitingPrice, waitingPrice);
		this.freeWaitingTime = update(rate.freeWaitingTime, freeWaitingTime);
		// From here on values are copied without the null check: assignToFuel always takes the
		// argument's value, and a null surcharge in the argument removes the one this rate had.
		this.assignToFuel = rate.assignToFuel;
		this.nightPriceChange = rate.nightPriceChange;
		this.peakHourEveningPriceChange = rate.peakHourEveningPriceChange;
		this.peakHourMorningPriceChange = rate.peakHourMorningPriceChange;
		this.weekendPriceChange = rate.weekendPriceChange;
		this.badWeatherPriceChange = rate.badWeatherPriceChange;
		this.celebrationPriceChange = rate.celebrationPriceChange;
		this.universalCategoryPriceChange = rate.universalCategoryPriceChange;
	}

	public RateType getRateType() {
		return rateType;
	}

	public Rate setRateType(RateType rateType) {
		this.rateType = rateType;
		return this;
	}

	public BigDecimal getMinCost() {
		return minCost;
	}

	public Rate setMinCost(BigDecimal minCost) {
		this.minCost = minCost;
		return this;
	}

	/**
	 * Callers can test presence first because the getter returns null and getMinInMinCostInSeconds
	 * needs a value.
	 */
	public boolean isKmInMinCostPresent() {
		return kmInMinCost != null;
	}

	public BigDecimal getKmInMinCost() {
		return kmInMinCost;
	}

	public Rate setKmInMinCost(BigDecimal kmInMinCost) {
		this.kmInMinCost = kmInMinCost;
		return this;
	}

	public boolean isMinInMinCostPresent() {
		return minInMinCost != null;
	}

	public BigDecimal getMinInMinCost() {
		return minInMinCost;
	}

	public Rate setMinInMinCost(BigDecimal minInMinCost) {
		this.minInMinCost = minInMinCost;
		return this;
	}

	/**
	 * Multiplies by 60 and truncates toward zero with intValue: 2.5 gives 150, and 0.255 gives 15
	 * (from 15.3). Throws NullPointerException when minInMinCost is null, so check
	 * isMinInMinCostPresent first.
	 */
	public int getMinInMinCostInSeconds() {
		return minInMinCost.multiply(new BigDecimal("60")).intValue();
	}

	public BigDecimal getPricePerKmInCity() {
		return pricePerKmInCity;
	}

	public Rate setPricePerKmInCity(BigDecimal pricePerKmInCity) {
		this.pricePerKmInCity = pricePerKmInCity;
		return this;
	}

	public BigDecimal getPricePerMinInCity() {
		return pricePerMinInCity;
	}

	public Rate setPricePerMinInCity(BigDecimal pricePerMinInCity) {
		this.pricePerMinInCity = pricePerMinInCity;
		return this;
	}

	public BigDecimal getPricePerKmOutCity() {
		return pricePerKmOutCity;
	}

	public Rate setPricePerKmOutCity(BigDecimal pricePerKmOutCity) {
		this.pricePerKmOutCity = pricePerKmOutCity;
		return this;
	}

	public BigDecimal getPricePerMinOutCity() {
		return pricePerMinOutCity;
	}

	public Rate setPricePerMinOutCity(BigDecimal pricePerMinOutCity) {
		this.pricePerMinOutCity = pricePerMinOutCity;
		return this;
	}

	public boolean isDeliveryPricePerKmPresent() {
		return deliveryPricePerKm != null;
	}

	public BigDecimal getDeliveryPricePerKm() {
		return deliveryPricePerKm;
	}

	public Rate setDeliveryPricePerKm(BigDecimal deliveryPricePerKm) {
		this.deliveryPricePerKm = deliveryPricePerKm;
		return this;
	}

	public boolean isDeliveryPricePerMinPresent() {
		return deliveryPricePerMin != null;
	}

	public BigDecimal getDeliveryPricePerMin() {
		return deliveryPricePerMin;
	}

	public Rate setDeliveryPricePerMin(BigDecimal deliveryPricePerMin) {
		this.deliveryPricePerMin = deliveryPricePerMin;
		return this;
	}

	public BigDecimal getWaitingPrice() {
		return waitingPrice;
	}

	public Rate setWaitingPrice(BigDecimal waitingPrice) {
		this.waitingPrice = waitingPrice;
		return this;
	}

	public BigDecimal getFreeWaitingTime() {
		return freeWaitingTime;
	}

	public Rate setFreeWaitingTime(BigDecimal freeWaitingTime) {
		this.freeWaitingTime = freeWaitingTime;
		return this;
	}

	/**
	 * Same conversion as getMinInMinCostInSeconds: 3 gives 180, and 1.01 gives 60 (from 60.6).
	 * Needs a non-null freeWaitingTime, or the call throws NullPointerException.
	 */
	public int getFreeWaitingTimeInSeconds() {
		return freeWaitingTime.multiply(new BigDecimal("60")).intValue();
	}

	public boolean isAssignToFuel() {
		return assignToFuel;
	}

	public Rate setAssignToFuel(boolean assignToFuel) {
		this.assignToFuel = assignToFuel;
		return this;
	}

	/**
	 * Private, like the other three time-of-day presence checks, because only getRatePriceChange
	 * calls them.
	 */
	private boolean isNightPriceChangePresent() {
		return nightPriceChange != null;
	}

	public PriceChange getNightPriceChange() {
		return nightPriceChange;
	}

	public Rate setNightPriceChange(PriceChange nightPriceChange) {
		this.nightPriceChange = nightPriceChange;
		return this;
	}

	private boolean isPeakHourEveningPriceChangePresent() {
		return peakHourEveningPriceChange != null;
	}

	public PriceChange getPeakHourEveningPriceChange() {
		return peakHourEveningPriceChange;
	}

	public Rate setPeakHourEveningPriceChange(PriceChange peakHourEveningPriceChange) {
		this.peakHourEveningPriceChange = peakHourEveningPriceChange;
		return this;
	}

	private boolean isPeakHourMorningPriceChangePresent() {
		return peakHourMorningPriceChange != null;
	}

	public PriceChange getPeakHourMorningPriceChange() {
		return peakHourMorningPriceChange;
	}

	public Rate setPeakHourMorningPriceChange(PriceChange peakHourMorningPriceChange) {
		this.peakHourMorningPriceChange = peakHourMorningPriceChange;
		return this;
	}

	private boolean isWeekendPriceChangePresent() {
		return weekendPriceChange != null;
	}

	public PriceChange getWeekendPriceChange() {
		return weekendPriceChange;
	}

	public Rate setWeekendPriceChange(PriceChange weekendPriceChange) {
		this.weekendPriceChange = weekendPriceChange;
		return this;
	}

	public PriceChange getBadWeatherPriceChange() {
		return badWeatherPriceChange;
	}

	public Rate setBadWeatherPriceChange(PriceChange badWeatherPriceChange) {
		this.badWeatherPriceChange = badWeatherPriceChange;
		return this;
	}

	/**
	 * Public, unlike the time-of-day presence checks, so callers outside the class can query it.
	 */
	public boolean isBadWeatherPriceChangePresent() {
		return badWeatherPriceChange != null;
	}

	public PriceChange getCelebrationPriceChange() {
		return celebrationPriceChange;
	}

	public Rate setCelebrationPriceChange(PriceChange celebrationPriceChange) {
		this.celebrationPriceChange = celebrationPriceChange;
		return this;
	}

	public boolean isCelebrationPriceChangePresent() {
		return celebrationPriceChange != null;
	}

	public PriceChange getUniversalCategoryPriceChange() {
		return universalCategoryPriceChange;
	}

	public Rate setUniversalCategoryPriceChange(PriceChange universalCategoryPriceChange) {
		this.universalCategoryPriceChange = universalCategoryPriceChange;
		return this;
	}

	public boolean isUniversalCategoryPriceChangePresent() {
		return universalCategoryPriceChange != null;
	}

	/**
	 * Returns the one time-based surcharge that applies to a price at the given hour and day, or
	 * null. Only the first matching period in the chain is considered: weekend, then morning peak,
	 * then evening peak, then night. If that period matches but this rate has no surcharge for it,
	 * the result is null even when a later period would also match and has a surcharge.
	 */
	@Nullable
	public RatePriceChange getRatePriceChange(BigDecimal price, int hour, int day) {
		// Weekend is tested before any hour check and receives both hour and day, so a weekend
		// morning is priced as weekend, never as morning peak. Example: weekend true with
		// weekendPriceChange null returns null without looking at peak hours.
		if (AppUtils.isWeekend(hour, day)) {
			if (isWeekendPriceChangePresent()) {
				// The amount comes from the PriceChange itself; the RatePriceChange bundles the
				// period type, the rule and that amount.
				BigDecimal changeAmount = getWeekendPriceChange().calculatePriceChange(price);
				return new RatePriceChange(RatePriceChangeType.weekend, weekendPriceChange, changeAmount);
			}
		} else if (AppUtils.isMorningPeakHours(hour)) {
			if (isPeakHourMorningPriceChangePresent()) {
				BigDecimal changeAmount = getPeakHourMorningPriceChange().calculatePriceChange(price);
				return new RatePriceChange(RatePriceChangeType.morning, peakHourMorningPriceChange, changeAmount);
			}
		} else if (AppUtils.isEveningPeakHours(hour)) {
			if (isPeakHourEveningPriceChangePresent()) {
				BigDecimal changeAmount = getPeakHourEveningPriceChange().calculatePriceChange(price);
				return new RatePriceChange(RatePriceChangeType.evening, peakHourEveningPriceChange, changeAmount);
			}
		} else if (AppUtils.isNight(hour)) {
			if (isNightPriceChangePresent()) {
				BigDecimal changeAmount = getNightPriceChange().calculatePriceChange(price);
				return new RatePriceChange(RatePriceChangeType.night, nightPriceChange, changeAmount);
			}
		}
		// Reached when no period matches or the matching period has no surcharge, hence the
		// Nullable marking.
		return null;
	}

	/**
	 * Writes the fields in the same order the Parcel constructor reads them; keep both in step
	 * when changing fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Stores the enum's ordinal, with -1 standing for null since ordinals start at 0.
		dest.writeInt(this.rateType == null ? -1 : this.rateType.ordinal());
		dest.writeSerializable(this.minCost);
		dest.writeSerializable(this.kmInMinCost);
		dest.writeSerializable(this.minInMinCost);
		dest.writeSerializable(this.pricePerKmInCity);
		dest.writeSerializable(this.pricePerMinInCity);
		dest.writeSerializable(this.pricePerKmOutCity);
		dest.writeSerializable(this.pricePerMinOutCity);
		dest.writeSerializable(this.deliveryPricePerKm);
		dest.writeSerializable(this.deliveryPricePerMin);
		dest.writeSerializable(this.waitingPrice);
		dest.writeSerializable(this.freeWaitingTime);
		// Stored as one byte, 1 for true and 0 for false, matching the != 0 test on reading.
		dest.writeByte(this.assignToFuel ? (byte) 1 : (byte) 0);
		// writeParcelable also records the object's class and handles null, which readParcelable
		// reverses with the class loader given in the constructor.
		dest.writeParcelable(this.nightPriceChange, flags);
		dest.writeParcelable(this.peakHourEveningPriceChange, flags);
		dest.writeParcelable(this.peakHourMorningPriceChange, flags);
		dest.writeParcelable(this.weekendPriceChange, flags);
		dest.writeParcelable(this.badWeatherPriceChange, flags);
		dest.writeParcelable(this.celebrationPriceChange, flags);
		dest.writeParcelable(this.universalCategoryPriceChange, flags);
	}

	/**
	 * Value equality over all twenty fields, matching the fields hashed in hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// instanceof also accepts subclasses of Rate and rejects null.
		if (!(o instanceof Rate)) return false;

		Rate rate = (Rate) o;

		if (assignToFuel != rate.assignToFuel) return false;
		// RateType is an enum, so reference comparison is enough and treats two nulls as equal.
		if (rateType != rate.rateType) return false;
		// BigDecimal.equals also compares scale, so amounts of 1.0 and 1.00 make two rates unequal
		// even though the values match.
		if (minCost != null ? !minCost.equals(rate.minCost) : rate.minCost != null) return false;
		if (kmInMinCost != null ? !kmInMinCost.equals(rate.kmInMinCost) : rate.kmInMinCost != null) return false;
		if (minInMinCost != null ? !minInMinCost.equals(rate.minInMinCost) : rate.minInMinCost != null) return false;
		if (pricePerKmInCity != null ? !pricePerKmInCity.equals(rate.pricePerKmInCity) : rate.pricePerKmInCity != null)
			return false;
		if (pricePerMinInCity != null ? !pricePerMinInCity.equals(rate.pricePerMinInCity) : rate.pricePerMinInCity != null)
			return false;
		if (pricePerKmOutCity != null ? !pricePerKmOutCity.equals(rate.pricePerKmOutCity) : rate.pricePerKmOutCity != null)
			return false;
		if (pricePerMinOutCity != null ? !pricePerMinOutCity.equals(rate.pricePerMinOutCity) : rate.pricePerMinOutCity != null)
			return false;
		if (deliveryPricePerKm != null ? !deliveryPricePerKm.equals(rate.deliveryPricePerKm) : rate.deliveryPricePerKm != null)
			return false;
		if (deliveryPricePerMin != null ? !deliveryPricePerMin.equals(rate.deliveryPricePerMin) : rate.deliveryPricePerMin != null)
			return false;
		if (waitingPrice != null ? !waitingPrice.equals(rate.waitingPrice) : rate.waitingPrice != null) return false;
		if (freeWaitingTime != null ? !freeWaitingTime.equals(rate.freeWaitingTime) : rate.freeWaitingTime != null)
			return false;
		if (nightPriceChange != null ? !nightPriceChange.equals(rate.nightPriceChange) : rate.nightPriceChange != null)
			return false;
		if (peakHourEveningPriceChange != null ? !peakHourEveningPriceChange.equals(rate.peakHourEveningPriceChange) : rate.peakHourEveningPriceChange != null)
			return false;
		if (peakHourMorningPriceChange != null ? !peakHourMorningPriceChange.equals(rate.peakHourMorningPriceChange) : rate.peakHourMorningPriceChange != null)
			return false;
		if (weekendPriceChange != null ? !weekendPriceChange.equals(rate.weekendPriceChange) : rate.weekendPriceChange != null)
			return false;
		if (badWeatherPriceChange != null ? !badWeatherPriceChange.equals(rate.badWeatherPriceChange) : rate.badWeatherPriceChange != null)
			return false;
		if (celebrationPriceChange != null ? !celebrationPriceChange.equals(rate.celebrationPriceChange) : rate.celebrationPriceChange != null)
			return false;
		// The last field returns its comparison directly instead of another if, with null equal
		// only to null.
		return universalCategoryPriceChange != null ? universalCategoryPriceChange.equals(rate.universalCategoryPriceChange) : rate.universalCategoryPriceChange == null;
	}

	/**
	 * Combines the same twenty fields as equals with the usual 31 multiplier, null counting as 0,
	 * so equal rates hash equally; a field added to equals must be added here too.
	 */
	@Override
	public int hashCode() {
		int result = rateType != null ? rateType.hashCode() : 0;
		result = 31 * result + (minCost != null ? minCost.hashCode() : 0);
		result = 31 * result + (kmInMinCost != null ? kmInMinCost.hashCode() : 0);
		result = 31 * result + (minInMinCost != null ? minInMinCost.hashCode() : 0);
		result = 31 * result + (pricePerKmInCity != null ? pricePerKmInCity.hashCode() : 0);
		result = 31 * result + (pricePerMinInCity != null ? pricePerMinInCity.hashCode() : 0);
		result = 31 * result + (pricePerKmOutCity != null ? pricePerKmOutCity.hashCode() : 0);
		result = 31 * result + (pricePerMinOutCity != null ? pricePerMinOutCity.hashCode() : 0);
		result = 31 * result + (deliveryPricePerKm != null ? deliveryPricePerKm.hashCode() : 0);
		result = 31 * result + (deliveryPricePerMin != null ? deliveryPricePerMin.hashCode() : 0);
		result = 31 * result + (waitingPrice != null ? waitingPrice.hashCode() : 0);
		result = 31 * result + (freeWaitingTime != null ? freeWaitingTime.hashCode() : 0);
		// The boolean contributes 1 or 0.
		result = 31 * result + (assignToFuel ? 1 : 0);
		result = 31 * result + (nightPriceChange != null ? nightPriceChange.hashCode() : 0);
		result = 31 * result + (peakHourEveningPriceChange != null ? peakHourEveningPriceChange.hashCode() : 0);
		result = 31 * result + (peakHourMorningPriceChange != null ? peakHourMorningPriceChange.hashCode() : 0);
		result = 31 * result + (weekendPriceChange != null ? weekendPriceChange.hashCode() : 0);
		result = 31 * result + (badWeatherPriceChange != null ? badWeatherPriceChange.hashCode() : 0);
		result = 31 * result + (celebrationPriceChange != null ? celebrationPriceChange.hashCode() : 0);
		result = 31 * result + (universalCategoryPriceChange != null ? universalCategoryPriceChange.hashCode() : 0);
		return result;
	}

	/**
	 * Returns newValue unless it is null, in which case currentValue is kept; used only by
	 * updateFrom.
	 */
	private <T> T update(T newValue, T currentValue) {
		return newValue == null ? currentValue : newValue;
	}

	/**
	 * Android looks up this static field named CREATOR to rebuild Rate objects and arrays from a
	 * Parcel, as the Parcelable contract requires.
	 */
	@SerializationExclude
	public static final Creator<Rate> CREATOR = new Creator<Rate>() {

		public Rate createFromParcel(Parcel source) {
			return new Rate(source);
		}

		// Returns an array of nulls of the requested size for the framework to fill.
		public Rate[] newArray(int size) {
			return new Rate[size];
		}
	};

	/**
	 * 0 means the parcelled data contains no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
