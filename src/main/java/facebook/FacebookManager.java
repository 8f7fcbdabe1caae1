/*
 * Calls the Facebook Graph API with an app access token built from the configured id and secret.
 * setAppId and setAppSecret must be called before initialize, which builds the template every
 * later call uses. getPaymentDetails fetches one payment as raw JSON and reduces it to a
 * FacebookPaymentAnswer.
 */
package facebook;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

import monopoly.payment.FacebookPaymentAnswer;

import org.apache.log4j.Logger;
import org.springframework.social.facebook.api.impl.FacebookTemplate;

/**
 * Запросы к Graph API от имени приложения (app access token "appId|appSecret").
 */
public class FacebookManager {
	private static Logger log = Logger.getLogger(FacebookManager.class.getName());

	public FacebookTemplate appFacebookTemplate;

	private String appId;
	private String appSecret;
	private ObjectMapper objectMapper = new ObjectMapper();

	public void initialize() {
		appFacebookTemplate = new FacebookTemplate(appId + "|" + appSecret);
	}

	/**
	 * @param login - facebook id игрока
	 * @return facebook id друзей, установивших приложение
	 */
	public ArrayList<String> getFriendsThatInstallApp(String login) {
		// Wraps the returned ids in a new ArrayList.
		return new ArrayList<String>(appFacebookTemplate.friendOperations().getFriendIds(login));
	}

	public FacebookPaymentAnswer getPaymentDetails(long paymentId) {
		FacebookPaymentAnswer answer = new FacebookPaymentAnswer();
		answer.orderId = paymentId;
		answer.rawData = appFacebookTemplate.getRestTemplate().getForObject("https://graph.facebook.com/v2.0/" + paymentId + "?fields=id,user,actions,items", String.class);
		try {
			JsonNode payment = objectMapper.readTree(answer.rawData);
			// Only the first action is examined, and below only the first item.
			JsonNode charge = payment.path("actions").path(0);
			// Success requires the first action to be a charge with status completed; a missing
			// node has null text, so the result is false.
			answer.isSuccess = "charge".equals(charge.path("type").textValue()) && "completed".equals(charge.path("status").textValue());
			answer.userId = payment.path("user").path("id").textValue();
			answer.product = payment.path("items").path(0).path("product").textValue();
		} catch (IOException e) {
			e.printStackTrace();
		}
		log.debug("payment " + answer);
		return answer;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}
}
