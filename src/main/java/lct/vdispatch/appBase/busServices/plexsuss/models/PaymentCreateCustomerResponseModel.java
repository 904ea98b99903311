package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of payment/createCustomer: the customer reference and the card's brand, last digits and expiry.
 */
public class PaymentCreateCustomerResponseModel {
    @SerializedName("code")
    public int code;

    /**
     * Kept as CreditCard.customerId; the device stores only this reference and the values below.
     */
    @SerializedName("customer_id")
    public String customer_id;

    @SerializedName("brand")
    public String brand;

    @SerializedName("last4")
    public String last4;

    @SerializedName("exp_month")
    public Integer exp_month;

    @SerializedName("exp_year")
    public Integer exp_year;
}
