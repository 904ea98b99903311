/*
 * The result code and the captured amount, which is null when the answer omits it.
 */
package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of payment/captureCharge: the captured amount.
 */
public class PaymentCaptureChargeResponseModel {
    @SerializedName("code")
    public int code;

    @SerializedName("amount")
    public Double amount;
}
