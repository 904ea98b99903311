/*
 * A Realm object for one trip, holding the server's TripResponse values under camelCase names plus
 * the user, the driver links and the in-app pre-payment block. Realm keys it by objectId, not by
 * the server id. getCurrentOrPreviousDriver reads the two driver links in order, and the
 * pre-payment getters derive the fee from the stored total and fraction instead of storing it.
 */
package lct.vdispatch.appBase.dtos;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A trip of a user as stored locally. objectId is the local key (from PrimaryKeyFactory); id is
 * the server's. Times are UTC milliseconds. The app_ fields are those of the schema version 5
 * migration (in-app pre-payment); their percent is a fraction, while paidFeePercent is 0 to 100.
 */
public class Trip extends RealmObject {
    /**
     * There is no setter: Realm does not allow a primary key to change once the object exists.
     */
    @PrimaryKey
    private long objectId;
    /**
     * The server's id, the one the trip requests carry as id; it can differ from objectId.
     */
    private String id;
    /**
     * The owning user, of the UserResponse.id kind.
     */
    private long userId;
    private Long callNo;
    /**
     * Interpret it with TripStatus.isAssigned and isCancelled, which both return false for null.
     */
    private Integer status;
    private String fromAddress;
    private String toAddress;
    private Double fromLat;
    private Double fromLon;
    private Double toLat;
    private Double toLon;
    private Integer vehicleTypeId;
    private Double estimatePrice;
    private Double price;
    /**
     * These paid fields record what the server reports as paid; the in-app pre-payment is kept
     * apart in the app_ fields.
     */
    private Double paidAmount;
    private Double paidFee;
    private Double paidFeePercent;
    private String paidCC_Last4;
    private String paidCC_Brand;
    private Float rate;
    private String comment;
    private Long createdAt;
    private Long departureAt;
    private Long serverTime;
    /**
     * Boxed, so "not reported" (null) differs from false.
     */
    private Boolean cancelable;
    /**
     * Two separate links; getCurrentOrPreviousDriver checks the current one first, then the
     * previous one.
     */
    private Driver currentDriver;
    private Driver previousDriver;

    /**
     * Primitives in this block read 0 when never set, so a trip with no pre-payment has amount 0
     * and isApp_PayDone returns false.
     */
    private int app_Version;
    private String app_PayByCC_Brand;
    private double app_PrePaymentFeePercent;
    /**
     * The saved card that was used; app_PrePaymentCC_ObjectID can hold that card's objectId, and
     * app_PrePaymentCC_Last4 its digits.
     */
    private CreditCard app_PrePaymentCreditCard;
    private String app_PrePaymentCC_Last4;
    private Long app_PrePaymentCC_ObjectID;
    /**
     * Null or empty means no in-app payment, according to isApp_PayDone.
     */
    private String app_PrePaymentID;
    /**
     * It must be above 0 for isApp_PayDone; for example, 110 at a fee of 0.10 splits into a fare
     * of 100 and a fee of 10.
     */
    private double app_PrePaymentAmount;

    public long getObjectId() { return objectId; }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public void setUserId(long userId) { this.userId = userId; }

    public Long getCallNo() { return callNo; }
    public void setCallNo(Long callNo) { this.callNo = callNo; }

    public Integer getStatus() { return status; }
    public void setStatus(Integer status) { this.status = status; }

    public String getFromAddress() { return fromAddress; }
    public void setFromAddress(String fromAddress) { this.fromAddress = fromAddress; }

    public String getToAddress() { return toAddress; }
    public void setToAddress(String toAddress) { this.toAddress = toAddress; }

    public Double getFromLat() { return fromLat; }
    public void setFromLat(Double fromLat) { this.fromLat = fromLat; }

    public Double getFromLon() { return fromLon; }
    public void setFromLon(Double fromLon) { this.fromLon = fromLon; }

    public Double getToLat() { return toLat; }
    public void setToLat(Double toLat) { this.toLat = toLat; }

    public Double getToLon() { return toLon; }
    public void setToLon(Double toLon) { this.toLon = toLon; }

    public Integer getVehicleTypeId() { return vehicleTypeId; }
    public void setVehicleTypeId(Integer vehicleTypeId) { this.vehicleTypeId = vehicleTypeId; }

    public Double getEstimatePrice() { return estimatePrice; }
    public void setEstimatePrice(Double estimatePrice) { this.estimatePrice = estimatePrice; }

    public Double getPrice() { return price; }
    public void setPrice(Double price) { this.price = price; }

    public Double getPaidAmount() { return paidAmount; }
    public void setPaidAmount(Double paidAmount) { this.paidAmount = paidAmount; }

    public Double getPaidFee() { return paidFee; }
    public void setPaidFee(Double paidFee) { this.paidFee = paidFee; }

    /** 0 to 100. */
    public Double getPaidFeePercent() { return paidFeePercent; }
    /**
     * Takes 0 to 100 (6 for 6%), unlike the app_ fraction, where the same fee is 0.06.
     */
    public void setPaidFeePercent(Double paidFeePercent) { this.paidFeePercent = paidFeePercent; }

    public String getPaidCC_Last4() { return paidCC_Last4; }
    public void setPaidCC_Last4(String paidCC_Last4) { this.paidCC_Last4 = paidCC_Last4; }

    public void setPaidCC_Brand(String paidCC_Brand) { this.paidCC_Brand = paidCC_Brand; }

    public Float getRate() { return rate; }
    public void setRate(Float rate) { this.rate = rate; }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }

    public Long getCreatedAt() { return createdAt; }
    public void setCreatedAt(Long createdAt) { this.createdAt = createdAt; }

    public Long getDepartureAt() { return departureAt; }
    public void setDepartureAt(Long departureAt) { this.departureAt = departureAt; }

    public Long getServerTime() { return serverTime; }
    public void setServerTime(Long serverTime) { this.serverTime = serverTime; }

    /**
     * Returns a Boolean that may be null, and unboxing it directly would throw.
     */
    public Boolean isCancelable() { return cancelable; }
    public void setCancelable(Boolean cancelable) { this.cancelable = cancelable; }

    public Driver getCurrentDriver() { return currentDriver; }
    public void setCurrentDriver(Driver currentDriver) { this.currentDriver = currentDriver; }

    public Driver getPreviousDriver() { return previousDriver; }
    public void setPreviousDriver(Driver previousDriver) { this.previousDriver = previousDriver; }

    /** The current driver, else the previous one (null if neither). */
    public Driver getCurrentOrPreviousDriver() {
        return currentDriver != null ? currentDriver : previousDriver;
    }

    //region In-app pre-payment (schema version 5)

    /** A fraction, e.g. 0.10 for a 10% fee. */
    public double getApp_PrePaymentFeePercent() { return app_PrePaymentFeePercent; }

    public String getApp_PrePaymentCC_Last4() { return app_PrePaymentCC_Last4; }

    /** The in-app payment went through: it has a payment id and a positive amount. */
    public boolean isApp_PayDone() {
        // Both parts are needed: an id with amount 0, or an amount without an id, counts as not
        // paid.
        return app_PrePaymentID != null && !app_PrePaymentID.isEmpty() && app_PrePaymentAmount > 0;
    }

    /** The amount paid in the app, fee included. */
    public double getApp_PayAmountWithFee() { return app_PrePaymentAmount; }

    /** The fee inside the paid amount: 110 at 0.10 gives 110 / 1.10 * 0.10 = 10. */
    public double getApp_PayFee() {
        // The total is base * (1 + f), so fee = total / (1 + f) * f. For example, 53 at 0.06 gives
        // a base of 50 and a fee of 3, and f = 0 gives a fee of 0.
        return app_PrePaymentAmount / (1.0 + app_PrePaymentFeePercent) * app_PrePaymentFeePercent;
    }

    /** A fraction, like getApp_PrePaymentFeePercent. */
    public double getApp_PayFeePercent() { return app_PrePaymentFeePercent; }

    /**
     * The pre-payment card digits, the same field getApp_PrePaymentCC_Last4 returns, not the
     * server's paidCC_Last4.
     */
    public String getApp_PayByCC_Last4() { return app_PrePaymentCC_Last4; }

    //endregion
}
