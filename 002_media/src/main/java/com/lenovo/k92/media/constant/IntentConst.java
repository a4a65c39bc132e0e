/*
 * Shared names for broadcast actions, intent extras and exit codes. IdeaConnect and
 * StartPlayerReceiver both implement this interface, so senders and receivers always agree on the
 * spelling.
 */
package com.lenovo.k92.media.constant;

/**
 * 广播action及intent相关常量
 *
 */
public interface IntentConst {
	//	INTENT_SOURCE
	String INTENT_SOURCE_KEY = "IntentSource";
	/**
	 * Every IdeaConnect outgoing intent carries this value under INTENT_SOURCE_KEY, and
	 * StartPlayerReceiver refuses to launch without it.
	 */
	String INTENT_SOURCE_VALUE = "IdeaControl";
	
	//	ACTION
	String ACTION_ADD = "com.lenovo.tvtab.intent.action.add";
	String ACTION_START = "com.lenovo.tvtab.intent.action.start";
	/**
	 * Only the string value has to match the other side; the constant's name is irrelevant to
	 * delivery.
	 */
	String ACTION_STAUTS = "com.lenovo.tvtab.intent.action.status";
	String ACTION_EXIT = "com.lenovo.tvtab.intent.action.exit";
	String ACTION_CONNECT = "com.lenovo.tvtab.intent.action.connect";
	String ACTION_MOVE = "com.lenovo.tvtab.intent.action.move";
	String ACTION_NEXT = "com.lenovo.tvtab.intent.action.next";
	// the permission a sender of add, exit and connect needs (001 holds it)
	String CONTROL_PERMISSION = "com.lenovo.k92.media.permission.CONTROL";
	
	//	INFO
	String MEDIA_ID = "MediaId";
	String MEDIA_TITLE = "MediaTitle";
	String NEED_INDEX = "NeedIndex";
	String CURRENT_INDEX = "CurrentIndex";
	String TOTAL_INDEX = "TotalIndex";
	
	String CONTENT_MODEL = "ContentModel";
	String POSTER_URL = "PosterUrl";
	String CONTENT_URL = "ContentUrl";
	String START_POSITION = "StartPosition";
	String EXIT_STATUS = "ExitStatus";
	String LOGO_URL = "LogoUrl";
	// 内部启动其他播放器
	String INTERNAL = "Internal";
	
	//	退出状态
	int EXIT_ESC_KEY = 0;
	int EXIT_PUSH_TV = 1;
	int EXIT_ERROR = 2;
	int EXIT_DISCONNECT_TV = 3;
	
}
