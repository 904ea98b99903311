/*
 * Sends the charge_id from a createCharge answer so that charge is captured.
 */
package lct.vdispatch.appBase.busServices.plexsuss.models;

import com.google.gson.annotations.SerializedName;

/**
 * Body of payment/captureCharge.
 */
public class PaymentCaptureChargeRequestModel extends RequestModel {
    @SerializedName("charge_id")
    public String charge_id;
}
