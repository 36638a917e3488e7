package com.briverex.dxalzwt.ui;

/**
 * 在线咨询的一条消息：发送人、时间、内容，以及是否为收到的消息
 */
public class ChatMsgEntity {

	private String name;// 发送人
	private String date;// 时间
	private String text;// 内容
	private boolean isComMsg = true;// true：收到的消息（客服），false：自己发出的消息

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean getMsgType() {
		return isComMsg;
	}

	public void setMsgType(boolean isComMsg) {
		this.isComMsg = isComMsg;
	}
}
