package com.lanvavio.assistant;

import com.lanvavio.app.constant.LesConst;

/**
 * Display texts for message states and types.
 */
public class LesFiltersSorts {

	public static String getMsgStatusText(int status) {
		if (status == LesConst.UN_READ) {
			return "未读";
		} else if (status == LesConst.READ) {
			return "已读";
		}
		return "";
	}

	/** The types of messages sent to a user (LesConst USER_TO_BIZ ... USER_TO_USER_FRIEND). */
	public static String getMsgTypeText(int type) {
		if (type == LesConst.USER_TO_USER) {
			return "私信";
		} else if (type == LesConst.USER_TO_USER_FRIEND) {
			return "好友请求";
		} else if (type == LesConst.BIZ_TO_USER) {
			return "商家消息";
		} else if (type == LesConst.USER_TO_BIZ) {
			return "用户消息";
		} else if (type == LesConst.BIZ_TO_BIZ) {
			return "商家间消息";
		}
		return "消息";
	}
}
