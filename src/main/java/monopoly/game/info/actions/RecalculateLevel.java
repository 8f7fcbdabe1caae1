/*
 * Walks the user table ordered by uid, asks the Facebook Graph API for each login's profile
 * picture and writes the returned URL into that row's photoUrl column. fetchPictureUrl sends
 * redirect=false, so the API answers with JSON instead of the image, and returns its data.url
 * text. writeInfo reuses one DBQueryData for every row to build the UPDATE statement.
 */
package monopoly.game.info.actions;

import com.fasterxml.jackson.databind.JsonNode;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.http.HttpRequestData;

import facebook.FacebookManager;

import java.net.URI;
import java.sql.ResultSet;
import java.sql.SQLException;

import monopoly.data.ApplicationData;
import monopoly.game.info.HtmlInfoWriter;

import org.apache.log4j.Logger;
import org.springframework.social.facebook.api.ImageType;
import org.springframework.social.facebook.api.impl.FacebookTemplate;
import org.springframework.social.support.URIBuilder;

public class RecalculateLevel extends HtmlInfoWriter{
	private static Logger log = Logger.getLogger(RecalculateLevel.class.getName());

	private DBManager dbManager;
	private ApplicationData applicationData;
	private FacebookManager facebookManager;
	
	public RecalculateLevel(DBManager dbManager, ApplicationData applicationData, FacebookManager facebookManager) {
		this.dbManager = dbManager;
		this.applicationData = applicationData;
		this.facebookManager = facebookManager;
	}
	/**
	 * Method fetches picture URL for any user.
	 * @param userId
	 *            ID of the user to fetch the picture
	 * @param imageType
	 *            type of the picture to fetch
	 * @param facebookTemplate
	 *            template used for the request
	 * @return url picture URL
	 */
	public String fetchPictureUrl(String userId,
	    ImageType imageType, FacebookTemplate facebookTemplate) {
	  URI uri = URIBuilder.fromUri("https://graph.facebook.com/v2.0/" + userId + "/picture"
	      + "?type=" + imageType.toString().toLowerCase()
	      + "&redirect=false&width=80&height=80").build();
	  JsonNode response = facebookTemplate.getRestTemplate().getForObject(uri, JsonNode.class);
	  // If data or url is missing, get returns null and the chained call throws
	  // NullPointerException.
	  return response.get("data").get("url").textValue();
	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData) {
		log.debug("recaltulating" );

		ResultSet result = dbManager.query("SELECT * FROM user ORDER BY uid");
		
		DBQueryData dbQueryData = new DBQueryData();
		
		// Only this heading goes to the page; progress for each row goes to the debug log.
		htmlInfoPrinter.print("Recalculate games...");
		int i = 0;
		try {
			while(result.next()) {
				// i counts every row read, skipped ones included, and is used only in the log
				// line.
				i++;
				String login = result.getString("login");

				// logins containing "est" or "ets" are skipped
				if (login.indexOf("est")!=-1 || login.indexOf("ets")!=-1)
					continue;
				
				String photoUrl = fetchPictureUrl(login, ImageType.NORMAL, facebookManager.appFacebookTemplate);
				// store the URL without its scheme
				if (photoUrl.indexOf("http://")!=-1)
					photoUrl = photoUrl.substring(7);
				else
					if (photoUrl.indexOf("https://")!=-1)
						photoUrl = photoUrl.substring(8);
				
				log.debug(i+") "+login+", "+photoUrl);
				// clear() empties the builder so that arguments from the previous row do not carry
				// over into this UPDATE, which sets photoUrl where uid matches the current row.
				dbQueryData.clear().addArgument("UPDATE").addArgument("user").addArgument("SET").addData("photoUrl", photoUrl);
				dbQueryData.addArgument("WHERE").addData("uid", result.getInt("uid"));				
				dbManager.insert(dbQueryData.getData());
			}
			result.close();
		} catch (SQLException e) {
			e.printStackTrace();
			// A database error ends the loop and is rethrown as an unchecked exception.
			throw new IllegalStateException(e);
		} finally {
			// The finally block closes the result set whether the loop ended normally or by an
			// exception.
			try { result.close(); } catch (SQLException e) { e.printStackTrace(); }
		}		
		htmlInfoPrinter.close();
	}

}
