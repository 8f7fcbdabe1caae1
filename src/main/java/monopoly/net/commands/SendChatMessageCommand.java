/*
 * Delivers one chat message in one of three ways: to the whole session, through the session's
 * broadcast together with a sending connection, or to a single connection. Each path first
 * rewrites the packet's input through fillPacket and then sends it, so the packet must be set by
 * setChatMessagePacket beforehand. clone yields a copy holding its own packet clone.
 */
package monopoly.net.commands;

import core.ChatMessage;
import core.net.PlayerConnection;
import core.net.Session;
import core.net.packet.BytePacket;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SendChatMessageCommand extends BaseCommand{

	private static Logger log = Logger.getLogger(SendChatMessageCommand.class.getName());
	
	private BytePacket chatMessagePacket;
	
    public BaseCommand clone(){
    	SendChatMessageCommand clone = new SendChatMessageCommand();
    	
    	clone.chatMessagePacket = chatMessagePacket.clone();
    	
    	return clone;
    }
    
	public void broadcastForAll(ChatMessage chatData,Session scope){
		
		fillPacket(chatData);
		
		scope.broadcastForAll(chatMessagePacket);
	}
	
	public void broadcast(ChatMessage chatData,Session scope,PlayerConnection from){
		
		fillPacket(chatData);
		
		// Unlike broadcastForAll, this passes the originating connection along to the session's
		// broadcast.
		scope.broadcast(chatMessagePacket, from);
	}
	
	public void send(ChatMessage chatData, PlayerConnection to){	
		
		fillPacket(chatData);
		
		to.send(chatMessagePacket);
	}
	
	/**
	 * Rebuilds input as userId, groupId and message in that order, e.g. user 5 in group 0 writing
	 * "hi" gives [5, 0, "hi"]; the new list keeps fields of an earlier message out.
	 */
	private void fillPacket(ChatMessage chatData){
		chatMessagePacket.input = new ArrayList<Object>();
		
		chatMessagePacket.input.add(chatData.userId);
		chatMessagePacket.input.add(chatData.groupId);
		chatMessagePacket.input.add(chatData.message);
	}

	public void setChatMessagePacket(BytePacket chatMessagePacket) {
		this.chatMessagePacket = chatMessagePacket;
	}
}
