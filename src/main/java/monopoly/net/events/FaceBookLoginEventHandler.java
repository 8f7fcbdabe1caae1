/*
 * Logs a user in with a Facebook access token. handle reads the claimed Facebook id and the token,
 * and doLogin removes the connection from session -1 and verifies the token. When the profile id
 * matches, it fetches a picture URL, then either updates the existing user row or inserts a new
 * one. finalizeLogin stores the user in applicationData and adds the connection to session -2. A
 * mismatch, an API exception or an active ban ends in sendLoginInFail. The steps pass login,
 * token, profile and photo between them through instance fields set in handle.
 */
package monopoly.net.events;

import com.fasterxml.jackson.databind.JsonNode;

import core.db.DBQueryData;
import core.net.PlayerConnection;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import facebook.FacebookManager;

import java.net.URI;

import monopoly.data.UserData;

import org.apache.log4j.Logger;
import org.springframework.social.facebook.api.FacebookProfile;
import org.springframework.social.facebook.api.ImageType;
import org.springframework.social.facebook.api.impl.FacebookTemplate;
import org.springframework.social.support.URIBuilder;

public class FaceBookLoginEventHandler extends LoginEventHandler{
	
	private static Logger log = Logger.getLogger(FaceBookLoginEventHandler.class.getName());
	/**
	 * The field is static, so setFacebookManager called on any instance sets it for every instance
	 * and every clone.
	 */
	private static FacebookManager facebookManager;
	
	private DBQueryData dbQueryData = new DBQueryData();

	private String login;
	private String token;

	private FacebookTemplate facebookTemplate;
	private FacebookProfile facebookProfile;
	
	private String photoUrl;
	
	/**
	 * @see core.net.events.IBytePacketDataEventListener#clone()
	 */
	public IBytePacketDataEventListener clone() {
		return cloneTo(new FaceBookLoginEventHandler());
	}
	
	/**
	 * @see core.net.events.IBytePacketDataEventListener#handle(core.net.packet.BytePacket, core.net.PlayerConnection)
	 * @param packet - index 0 - login, index 1 - token
	 * @param from
	 */
	@Override
	public void handle(BytePacket packet, PlayerConnection from) {
		// from, applicationData, sessionManager and dbManager are not declared here; they come
		// from LoginEventHandler.
		super.handle(packet, from);
		// Each login attempt starts from a new UserData with uid 0, so nothing carries over from
		// an earlier login on this instance.
		userData = new UserData();
		userData.uid = 0;
		
		login = (String) packet.output.get(0);
		token = (String) packet.output.get(1);
	
		doLogin(login);
	}
	
	
	protected void checkFacebookLoginStatus(){
		facebookTemplate = new FacebookTemplate(token);
		if(facebookTemplate.isAuthorized()){
			try{
				facebookProfile = facebookTemplate.userOperations().getUserProfile();
				// The token must belong to the same Facebook id the client sent; otherwise the
				// login fails.
				if(!login.equals(facebookProfile.getId())){
					log.debug("send login fail");
					sendLoginInFail();
					return;
				}
				photoUrl = fetchPictureUrl(login, ImageType.NORMAL, facebookTemplate);
				if(photoUrl.indexOf("http://") != -1){
					photoUrl = photoUrl.substring(7);
				}else
				if(photoUrl.indexOf("https://")!= -1){
					photoUrl = photoUrl.substring(8);
				}
				checkUserData();
			}catch(Exception e){
				// nie udało się uzyskać informacji dynamicznych.
				log.debug("facebook authorize fail " + e + "/n" + login);
				sendLoginInFail();
				return;
			}
		}
		else{
			log.debug("send login fail");
			sendLoginInFail();
		}
	}
	
	private void checkUserData(){
		// The inherited checkLogin decides whether the existing row is updated or register inserts
		// a new one.
		Boolean isInBase = checkLogin(login);
		if(isInBase){	
			// A ban that ends in the future rejects the login before anything is stored or sent.
			if(userData.ban_time > System.currentTimeMillis()){
				log.debug("Login rejected user is bannded " + ( userData.ban_time - System.currentTimeMillis()));
				sendLoginInFail();
				return;
			}
			finalizeLogin();
			// finalizeLogin has already copied the new name and photo into userData, so the row is
			// refreshed with the token, photo, name and gender.
			dbQueryData.clear()
			.addArgument("UPDATE")
			.addArgument("user")
			.addArgument("SET")
			.addData("password", token)
			.addData("photoUrl", userData.photo_url)
			.addData("name", userData.name)
			.addData("gender",facebookProfile.getGender())
			.addArgument("WHERE")
			.addData("uid", userData.uid);
			dbManager.insert(dbQueryData.getData());
			// aktualizuj dane profilu
		}
		else {
			register();
		}
	}
	
	/**
	 * pobiera adres zdjęcia użytkownika o wybranym typie
	 * @param userId
	 * @param imageType
	 * @param facebookTemplate
	 * @return
	 */
	public String fetchPictureUrl(String userId, ImageType imageType, FacebookTemplate facebookTemplate) {
        // With redirect=false the Graph API returns JSON whose data.url holds the picture address,
        // instead of redirecting to the image itself.
        URI uri = URIBuilder.fromUri("https://graph.facebook.com/v2.0/" + userId + "/picture" + "?type=" + imageType.toString().toLowerCase()+ "&redirect=false&width=80&height=80").build();
        JsonNode response = facebookTemplate.getRestTemplate().getForObject(uri, JsonNode.class);
        return response.get("data").get("url").textValue();
    }
	
	private void finalizeLogin(){
		userData.name = facebookProfile.getName();
		userData.gender =facebookProfile.getGender();
		// From here on the connection id is the user's uid, which other handlers pass to
		// getUserById.
		from.connectionId = userData.uid;
		from.login = login;
		userData.photo_url = photoUrl;
		userData.friendsThatInstallApp = facebookManager.getFriendsThatInstallApp(login);
		applicationData.putUser(userData);
		sendLogginInSucces();
		sessionManager.getSession(-2).add(from);	
		applicationData.loginRequestInSession++;
	}
	
	private void register(){
		// nie ma w bazie to loginujemy i zapisujemy w bazie		
		String query = "INSERT INTO `user` (`login`, `password`, `name`, `photoUrl`, `gender`) VALUES (?, ?, ?, ?, ?);";
		log.debug("register " + login);
		applicationData.registerUsersInSession++;
		// The row is inserted with placeholders. checkLogin then runs again on the same login
		// before finalizeLogin copies userData.uid onto the connection.
		dbManager.insert(query, login, token, facebookProfile.getName(), photoUrl, facebookProfile.getGender());
		checkLogin(login);
		finalizeLogin();
	}
	
	
	/*
	 * 
	 * 
	 * @see monopoly.net.events.LoginEventHandler#doLogin(java.lang.String)
	 */
	protected void doLogin(String login){
		// The connection leaves session -1 before the token is checked, so it is already out of
		// that session if the login then fails.
		sessionManager.getSession(-1).remove(from);
		checkFacebookLoginStatus();

	}
	
	/**
	 * @param facebookManager set facebookManager
	 */
	public void setFacebookManager(FacebookManager facebookManager){
		FaceBookLoginEventHandler.facebookManager = facebookManager;
	}
}
