/*
 * Chat history payload extending BaseBean, whose data list holds HistoryMsg records with sender,
 * receiver, id, type and timestamp.
 */
package com.lanrenor.fit.view.imagelibray.bean;

import com.lanrenor.fit.model.BaseBean;

import java.util.ArrayList;

/**
 * 聊天历史
 */
public class HistoryMsgListBean extends BaseBean {
	/** 聊天历史列表 */
	public ArrayList<HistoryMsg> data;

	/**
	 * Non-static inner class, so each instance needs an enclosing HistoryMsgListBean instance.
	 */
	public class HistoryMsg {
		/** 自己 */
		public String from;
		/** 对方 */
		public String to;
		/** 消息id */
		public String msg_id;
		/** 消息类型 */
		public String type;
		/** 时间 */
		public long timestamp;
		public String chat_type;
		/** 本次语音长度 */
		public int length;
		public String d;
		public String msg;
	}
}
