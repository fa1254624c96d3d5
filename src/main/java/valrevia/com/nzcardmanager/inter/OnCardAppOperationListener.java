package valrevia.com.nzcardmanager.inter;

/**
 * Outcome of NZCardManager.operateApplet, posted on the thread that started the operation.
 */
public interface OnCardAppOperationListener {

    void onSuccess();

    void onFail(int code, String msg);

    /** Percent done, 0..100. */
    void onProgress(float progress);
}
