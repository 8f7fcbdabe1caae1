package monopoly.data;

/**
 * Оффлайн сообщение (строка таблицы messages).
 */
public class OfflineMessage {
    public int uid;
    public int senderId;
    public int receiverId;
    public int readed;
    public long date;
    public String message;
}
