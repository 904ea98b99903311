/*
 * The result code and the charge id that payment/captureCharge later takes as charge_id.
 */
package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of payment/createCharge.
 */
public class PaymentCreateChargeResponseModel {
    @SerializedName("code")
    public int code;

    @SerializedName("charge_id")
    public String charge_id;
}
