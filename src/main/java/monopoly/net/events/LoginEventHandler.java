package monopoly.net.events;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import java.util.ArrayList;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;

import org.apache.log4j.Logger;

/**
* Общая часть входа в игру: проверка логина по БД, бан, ответ клиенту и перевод из ожидания (-1) в лобби (-2)
*/
public class LoginEventHandler extends BaseEventHandler {
	private static Logger log = Logger.getLogger(LoginEventHandler.class.getName());

	protected PlayerConnection from;
	protected UserData userData;
	protected ApplicationData applicationData;
	protected DBManager dbManager;
	protected SessionManager sessionManager;

	private BytePacket loginSuccessPacket;
	private BytePacket loginFailPacket;

	@Override
	public void handle(BytePacket packet, PlayerConnection from) {
		// Only stores the sender for doLogin and the send methods.
		this.from = from;
	}

	/**
	* @param login - логин игрока
	* @return найден ли игрок в БД (данные в userData)
	*/
	protected boolean checkLogin(String login) {
		userData = dbManager.getUserData(login);
		return userData != null;
	}

	protected void doLogin(String login) {
		if (!checkLogin(login)) {
			log.debug("login rejected " + login);
			sendLoginInFail();
			return;
		}
		// ban_time is a millisecond timestamp, and login is refused until it has passed.
		if (userData.ban_time > System.currentTimeMillis()) {
			log.debug("Login rejected user is banned " + login);
			sendLoginInFail();
			return;
		}
		// The uid becomes connectionId and the success packet is sent before the connection joins
		// lobby session -2.
		sessionManager.getSession(-1).remove(from);
		from.connectionId = userData.uid;
		from.login = login;
		applicationData.putUser(userData);
		sendLogginInSucces();
		sessionManager.getSession(-2).add(from);
	}

	/**
	* @param handler - новый обработчик того же класса
	* @return handler с теми же службами и своими пакетами: у каждой сессии свой обработчик
	*/
	protected LoginEventHandler cloneTo(LoginEventHandler handler) {
		// Packets are cloned because the send methods overwrite their input. Services stay shared.
		handler.type = type;
		handler.applicationData = applicationData;
		handler.dbManager = dbManager;
		handler.sessionManager = sessionManager;
		handler.loginSuccessPacket = loginSuccessPacket.clone();
		handler.loginFailPacket = loginFailPacket.clone();
		return handler;
	}

	/**
	* отправляет клиенту его uid
	*/
	protected void sendLogginInSucces() {
		loginSuccessPacket.input = new ArrayList<Object>();
		loginSuccessPacket.input.add(userData.uid);
		from.send(loginSuccessPacket);
	}

	protected void sendLoginInFail() {
		loginFailPacket.input = new ArrayList<Object>();
		// The fail packet carries no values.
		from.send(loginFailPacket);
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}

	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public void setLoginSuccessPacket(BytePacket loginSuccessPacket) {
		this.loginSuccessPacket = loginSuccessPacket;
	}

	public void setLoginFailPacket(BytePacket loginFailPacket) {
		this.loginFailPacket = loginFailPacket;
	}
}
