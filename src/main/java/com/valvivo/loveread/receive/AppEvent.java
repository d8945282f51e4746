/*
 * Event value holding an int type plus, depending on the constructor used, either a Message with a
 * position or a map of extra parameters. Fields that a constructor doesn't set stay null or zero.
 */
package com.valvivo.loveread.receive;

import android.os.Message;

import java.util.Map;

public class AppEvent {
	
	private int type; //事件的type
	private Message msg; //携带的消息
	private int position; //位置信息
	Map<Object,Object> params; //额外的参数
	
	public AppEvent(int type) {
		this.type = type;
	}
	
	public AppEvent(int type, Map<Object,Object> params) {
		this.type = type;
		this.params = params;
	}
	
	public AppEvent(int type, Message msg, int position) {
		this.type = type;
		this.msg = msg;
		this.position = position;
	}

	public int getType() {
		return type;
	}
	
	public int getPosition() {
		return position;
	}

	public Message getMsg() {
		return msg;
	}
	
	public Map<Object,Object> getParams() {
		return params;
	}
}
