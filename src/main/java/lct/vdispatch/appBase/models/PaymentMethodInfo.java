package lct.vdispatch.appBase.models;

import java.io.Serializable;

import lct.vdispatch.appBase.Const;
import lct.vdispatch.appBase.dtos.CreditCard;

/**
 * A chosen payment method: cash, or a saved card (a copy of its values, not the Realm object).
 */
public class PaymentMethodInfo implements Serializable {

    /** Const.PAYMENT_METHOD_CASH or Const.PAYMENT_METHOD_STRIPE. */
    public String method;
    /**
     * Set only for a card. For cash it stays 0, and brand, last4 and customerId stay null.
     */
    public long creditCardObjectId;
    public String brand;
    public String last4;
    /** The server's customer reference of the card. */
    public String customerId;

    public static PaymentMethodInfo createCash() {
        PaymentMethodInfo info = new PaymentMethodInfo();
        info.method = Const.PAYMENT_METHOD_CASH;
        return info;
    }

    public static PaymentMethodInfo createCreditCard(CreditCard card) {
        PaymentMethodInfo info = new PaymentMethodInfo();
        info.method = Const.PAYMENT_METHOD_STRIPE;
        info.creditCardObjectId = card.getObjectId();
        info.brand = card.getBrand();
        info.last4 = card.getLast4();
        info.customerId = card.getCustomerId();
        return info;
    }

    /**
     * Comparing from the constant side means a null method counts as not cash instead of throwing.
     */
    public boolean isCash() {
        return Const.PAYMENT_METHOD_CASH.equals(method);
    }
}
