package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of payment/createCustomer: the card to keep on the server.
 */
public class PaymentCreateCustomerRequestModel extends RequestModel {
    @SerializedName("card_number")
    public String card_number;

    /**
     * Boxed, so an unset month or year is left out rather than sent as 0.
     */
    @SerializedName("card_exp_month")
    public Integer card_exp_month;

    @SerializedName("card_exp_year")
    public Integer card_exp_year;

    @SerializedName("card_cvc")
    public String card_cvc;
}
