package monopoly.data;

public class GooglePlayPurchaseData {
    public int uid;
    public String rawData;
    public String orderId;
    public String packageName;
    public String productId;
    public long purchaseTime;
    public int purchaseState;
    public String purchaseToken;
    public String signature;
    public Boolean isConsume;

    @Override
    public String toString() {
        return "GooglePlayPurchaseData{" +
                "uid=" + uid +
                ", rawData='" + rawData + '\'' +
                ", orderId='" + orderId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", purchaseState=" + purchaseState +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", signature='" + signature + '\'' +
                ", isConsume=" + isConsume +
                '}';
    }
}
