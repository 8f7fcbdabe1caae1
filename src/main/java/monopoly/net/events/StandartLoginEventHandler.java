package monopoly.net.events;

import core.net.PlayerConnection;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;

import org.apache.log4j.Logger;

/**
* Обработчик события "Пользователь зашел в игру со своими данными" 
*/
public class StandartLoginEventHandler extends LoginEventHandler{
	private static Logger log = Logger.getLogger(StandartLoginEventHandler.class.getName());
	/**
	 * Holds the password from the latest packet, because checkLogin only receives the login.
	 */
	private String password = "";

	/**
	* @return нового клона листнера
	*/
	public IBytePacketDataEventListener clone() {
		return cloneTo(new StandartLoginEventHandler());
	}

	@Override
	/**
	* Получаем данные пользователя из пакета, и выполняем вход или регистрацию, в зависимости от БД
	* @param packet - данные события
	* @param from - соединение отправивщее событие
	*/
	public void handle(BytePacket packet, PlayerConnection from) {
		super.handle(packet, from);
		String login = (String)packet.output.get(0);
		// This must be stored before doLogin, since checkLogin reads the field.
		password = (String)packet.output.get(1);
		log.debug("do login " + login);
		doLogin(login);
	}
	
	@Override
	/**
	* действия при удачном входе в игру
	*/
	protected void sendLogginInSucces() {
		super.sendLogginInSucces();
		// Counted only on a successful login.
		applicationData.loginRequestInSession++;
	}
	
	@Override
	/**
	* @param login - логин игрока
	* @return результат проверки на вход/регистрацию
	*/
	protected boolean checkLogin(String login) {
		// An existing login must match the stored password exactly. An unknown login is registered
		// and then checked again, so a valid guest login registers and signs in with one packet.
		if(super.checkLogin(login)){
			userData.login = login;
			from.login = login;
			log.debug(userData.login);
			return userData.password.equals(password);
		}else{
			if( !register(login, password) ){
				return false;
			}else{
				return super.checkLogin(login);
			}
		}
	}

	/**
	* регистрируем игрока в базе данных, если проверка входных данных прошла успешно
	* @param login - логин игрока
	* @param password - пароль игрока
	* @return результат регистрации (true / false)
	*/
	private boolean register(String login, String password) {
		// Rules: the login must be non-empty, exactly 28 characters long, free of '@' and '#', and
		// start with "MİSAFİR". The password must be at least 30 characters. Any failure prints a
		// stack trace and returns false without writing anything.
		if(login.isEmpty()) {
			new Error("on register login is empty").printStackTrace();
			return false;
		}
		if(password.length() < 30) {
			new Error("on register password to short").printStackTrace();
			return false;
		}
		else if(login.length() != 28){
			new Error("on register login is less then 28 symbols only " + login.length() + ", " + login).printStackTrace();
			return false;
		}
		else if(login.isEmpty() ){
			new Error("on register login is empty").printStackTrace();
			return false;
		}
		else if(login.contains("@") || login.contains("#") ){
			new Error("on register login contains unsupported characters").printStackTrace();
			return false;
		}
		else if( !login.substring(0, 7).equals("MİSAFİR") ){
			new Error("on register login tag not equals " + login.substring(0, 7)).printStackTrace();;
			return false;
		}
		else{
			String name = "MİSAFİR";
			String query = "INSERT INTO `user` (`login`, `password`, `name`, `photoUrl`, `gender`) VALUES (?, ?, '"+name+"', '"+"assets.example/game01/guest.png"+"', '"+"male"+"');";
			// The counter is raised before the insert runs.
			applicationData.registerUsersInSession++;
			dbManager.insert(query, login, password);
		}
		return true;
	}
}
