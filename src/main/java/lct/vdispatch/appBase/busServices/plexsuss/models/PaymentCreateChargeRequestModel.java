package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of payment/createCharge: an amount on a customer for a trip.
 */
public class PaymentCreateChargeRequestModel extends RequestModel {
    /**
     * The customer_id returned by payment/createCustomer for a saved card.
     */
    @SerializedName("customer_id")
    public String customer_id;

    @SerializedName("amount")
    public Double amount;

    @SerializedName("trip_id")
    public String trip_id;
}
