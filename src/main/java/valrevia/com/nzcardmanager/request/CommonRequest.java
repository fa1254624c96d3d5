package valrevia.com.nzcardmanager.request;

/**
 * Base of the card-app requests; NZCardManager posts a request's fields as JSON.
 */
public class CommonRequest {
}
