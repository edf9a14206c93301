/*
 * Keeps timed Message entries in insertion order; callers add entries with a timestamp and call
 * expireMessages with the current time to prune them.
 */
package com.ellalor.app;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Messages {
	private List<Message> messages;
	
	Messages() {
		messages = new ArrayList<Message>();
	}
	
	/**
	 * Returns the field itself, so a caller's changes affect this store.
	 */
	public List<Message> getMessages() {
		return messages;
	}
	
	public int getSize() {
		return messages.size();
	}
	
	public void addMessage(String text, long time) {
		messages.add(Message.createMessage(text, time));
	}
	
	public void expireMessages(long time) {
		// Removing through the iterator lets entries be dropped mid-loop without
		// ConcurrentModificationException.
		for (Iterator<Message> iterator = messages.iterator(); iterator.hasNext();) {
		    if (iterator.next().isExpired(time)) {
		        iterator.remove();
		    }
		}
	}
}
