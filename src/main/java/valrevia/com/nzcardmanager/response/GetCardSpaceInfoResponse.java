/*
 * Gson reads data from the answer's "data" member; it is null when that is missing.
 */
package valrevia.com.nzcardmanager.response;

import valrevia.com.nzcardmanager.bean.CardSpaceInfo;

/**
 * Answer carrying the card's space.
 */
public class GetCardSpaceInfoResponse {
    private CardSpaceInfo data;

    public CardSpaceInfo getData() {
        return data;
    }
}
