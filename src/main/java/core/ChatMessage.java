package core;

/**
 * Сообщение чата; userId -1 и groupId -2 - системное сообщение лобби.
 */
public class ChatMessage {

    public int userId;
    public int groupId;
    public String message;

    public ChatMessage(int userId, int groupId, String message) {
        this.userId = userId;
        this.groupId = groupId;
        this.message = message;
    }
}
