/*
 * Mutable holder for a payment's outcome: success flag, order id, user, raw data and product.
 * toString prints every field, quoting the string ones.
 */
package monopoly.payment;

public class FacebookPaymentAnswer
{
    /**
     * Starts as a failed answer with order id 0 until a caller fills it in.
     */
    public boolean isSuccess = false;
    public long orderId = 0;
    public String userId;
    public String rawData;
    public String product;

    @Override
    public String toString()
    {
        return "FacebookPaymentAnswer{" +
                "isSuccess=" + isSuccess +
                ", orderId=" + orderId +
                ", userId='" + userId + '\'' +
                ", rawData='" + rawData + '\'' +
                ", product='" + product + '\'' +
                '}';
    }
}
