package com.lenovo.k92.media.constant;

/**
 * 消息处理相关
 *
 */
public interface MessageConst {
	// 拉取app数据
	int MSG_REQUEST_APP = 0x10;
	// Add 到 Playlist
	int MSG_ADD_PLAYLIST = 0x11;
}
