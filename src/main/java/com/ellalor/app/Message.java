/*
 * A text line with a timestamp; isExpired reports it stale once more than 5000 units of that same
 * clock have passed.
 */
package com.ellalor.app;

class Message {
	
	String text;
	long time;
	
	public static Message createMessage(String text, long time) {
		Message messages = new Message();
		messages.text = text;
		messages.time = time;
		return messages;
	}
	
	public String getText() {
		return text;
	}
	
	public long getTime() {
		return time;
	}
	
	public boolean isExpired(long time) {
		return ((time-this.time) > 5000);
	}
	
}
