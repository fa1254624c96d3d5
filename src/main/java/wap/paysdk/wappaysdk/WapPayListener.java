package wap.paysdk.wappaysdk;

/**
 * Receives the result that the pay page reports through the "webkit" JavaScript interface.
 */
public interface WapPayListener {
    void onWapPayResult(String payResult);
}
