package lct.vdispatch.appBase.dtos;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A saved card of a user. Only the server's customer reference, brand, last digits and expiry are
 * kept; objectId comes from PrimaryKeyFactory.
 */
public class CreditCard extends RealmObject {
    /**
     * Local key from PrimaryKeyFactory, unrelated to customerId.
     */
    @PrimaryKey
    private long objectId;
    /**
     * The user the card belongs to.
     */
    private long userId;
    /** "Visa", "MasterCard", "American Express", ... */
    private String brand;
    private String last4;
    /**
     * 1 to 12 as the server sends it; 0 on a card never set.
     */
    private int expMonth;
    private int expYear;
    /**
     * The server's customer reference from payment/createCustomer; sent as customer_id to
     * payment/createCharge.
     */
    private String customerId;

    public long getObjectId() { return objectId; }

    public void setUserId(long userId) { this.userId = userId; }

    public String getBrand() { return brand; }
    public void setBrand(String brand) { this.brand = brand; }

    public String getLast4() { return last4; }
    public void setLast4(String last4) { this.last4 = last4; }

    public int getExpMonth() { return expMonth; }
    public void setExpMonth(int expMonth) { this.expMonth = expMonth; }

    public int getExpYear() { return expYear; }
    public void setExpYear(int expYear) { this.expYear = expYear; }

    public String getCustomerId() { return customerId; }
    public void setCustomerId(String customerId) { this.customerId = customerId; }
}
