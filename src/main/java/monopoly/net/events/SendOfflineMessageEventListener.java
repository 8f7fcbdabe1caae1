/*
 * Stores a message sent by one connection to another user id in the messages table. If the
 * receiver has a live session, it then re-reads that user's inbox and pushes the inbox to them as
 * one packet. The sender id is the sending connection's id, while the receiver id and the text
 * come from the incoming packet's output list, in that order. The database manager, session
 * manager and reply packet must be set through the setters before handle or clone runs. clone
 * copies the shared references and clones the reply packet, so each listener instance fills its
 * own input list.
 */
package monopoly.net.events;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.events.IBytePacketDataEventListener;
import core.net.packet.BytePacket;
import core.threading.SessionManager;

import java.util.ArrayList;

import monopoly.data.ApplicationData;
import monopoly.data.OfflineMessage;
import monopoly.database.OfflineMessages;

import org.apache.log4j.Logger;

/**
* Обработчик события "Пользователь отправил оффлайн сообщение"
*/
public class SendOfflineMessageEventListener extends BaseEventHandler{
	private static Logger log = Logger.getLogger(SendOfflineMessageEventListener.class.getName());
	private ApplicationData applicationData;
	private DBManager dbManager;
	private SessionManager sessionManager;
	/**
	 * Template reply packet; handle replaces its input list with the receiver's inbox contents
	 * before sending it.
	 */
	private BytePacket offlineMessageResultsPacket;
	private OfflineMessages offlineMessage;

	public SendOfflineMessageEventListener()
	{
		// тип события "пользователь отправил оффлайн сообщение"
		type = 135;

	}

	/**
	* @return нового клона листнера
	*/
	public IBytePacketDataEventListener clone(){
		SendOfflineMessageEventListener sendOfflineMessageEventListener = new SendOfflineMessageEventListener();
		sendOfflineMessageEventListener.applicationData = this.applicationData;
		sendOfflineMessageEventListener.dbManager = this.dbManager;
		sendOfflineMessageEventListener.sessionManager = this.sessionManager;
		sendOfflineMessageEventListener.offlineMessageResultsPacket = this.offlineMessageResultsPacket.clone();
		sendOfflineMessageEventListener.type = this.type;
		return sendOfflineMessageEventListener;
	}
	
	@Override
	/**
	* Сохраняем оффлайн сообщение в базуданных и пытаемся отправить принимающей стороне
	* @param packet - данные события
	* @param from - соединение отправивщее событие
	*/
	public void handle(BytePacket packet, PlayerConnection from) {
		int user_from = from.connectionId;
		int user_to = (Integer)packet.output.get(0);
		String message = (String)packet.output.get(1);
		// Timestamp in milliseconds since the epoch, written into the date column as quoted text.
		long date = System.currentTimeMillis();

		// Only the message text is bound as a parameter; the numeric ids and the timestamp are
		// built into the SQL string.
		String query = "INSERT INTO `messages` (`date`, `senderId`, `receiverId`, `message`) VALUES ('"+date+
				"','"+user_from+"','"+user_to+"', ?);";
		dbManager.insert(query, message);

		// A null result means the receiver has no session here, so the message is only stored.
		PlayerConnection player = sessionManager.getPlayer(user_to);
		offlineMessage = new OfflineMessages(dbManager);

		if(player != null){
			//если нднли игрока - отправляем ему его оффлайн сообщения
			offlineMessage.from = 0;
			// Sets the OfflineMessages query fields (from 0, to 1, inbox mode, receiver id) before
			// query() fills messageses.
			offlineMessage.to = 1;
			offlineMessage.uerId = user_to;
			offlineMessage.isInbox = true;
			offlineMessage.query();
			offlineMessageResultsPacket.input = new ArrayList<Object>();

			ArrayList<Object> arr = new ArrayList<Object>();
			// The payload is one nested list holding six values per message in the fixed order
			// uid, sender, receiver, read flag, date, text; two messages give an inner list of 12
			// entries.
			offlineMessageResultsPacket.input.add(arr);

			for(OfflineMessage messages : offlineMessage.messageses){
				arr.add(messages.uid);
				arr.add(messages.senderId);
				arr.add(messages.receiverId);
				arr.add(messages.readed);
				arr.add(messages.date);
				arr.add(messages.message);
			}
			player.send(offlineMessageResultsPacket);
		}
	}

	public void setApplicationData(ApplicationData applicationData){
		this.applicationData = applicationData;
	}

	public void setDbManager(DBManager dbManager){
		this.dbManager = dbManager;
	}

	public void setSessionManager(SessionManager sessionManager){
		this.sessionManager = sessionManager;
	}

	public void setSingleMessagePacket(BytePacket offlineMessageResultsPacket){
		this.offlineMessageResultsPacket = offlineMessageResultsPacket;
	}
}
