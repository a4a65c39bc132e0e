package com.lenovo.k92.media.core;

public interface MessageCode {
	/** Unspecified media player error */
	int MEDIA_ERROR_UNKNOWN = 1;

	/** Media server died. In this case, the application must release the MediaPlayer object and instantiate a new one. */
	int MEDIA_ERROR_SERVER_DIED = 100;
	/**
	 * This error may result when trying to play back non-interleaved content or content with an
	 * excessively large interleaving parameter.
	 */
	int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

	// Player defined error.
	/** The network is disconnected. */
	int MEDIA_ERROR_NETWORK_DISCONNECT = 301;
	/** Unsupported format */
	int MEDIA_ERROR_UNSUPPORTED_FORMAT = 302;
	/** Unsupported resolution */
	int MEDIA_ERROR_UNSUPPORTED_RESOLUTION = 303;
	/** I/O error */
	int MEDIA_ERROR_IO = 304;
	/** User defined error */
	int MEDIA_ERROR_USER_DEFINE = 300;

	/** Unspecified media player info */
	int MEDIA_INFO_UNKNOWN = 1;

	/** Video track is lagging behind */
	int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

	/**
	 * MediaPlayer is temporarily pausing playback internally in order to buffer more data.
	 */
	int MEDIA_INFO_BUFFERING_START = 701;
	/**
	 * MediaPlayer is resuming playback after filling buffers.
	 */
	int MEDIA_INFO_BUFFERING_END = 702;
	/** Download speed */
	int MEDIA_INFO_NETWORK_BANDWIDTH = 703;

	/** Bad interleaving means that a media has been improperly interleaved or not interleaved at all */
	int MEDIA_INFO_BAD_INTERLEAVING = 800;

	/** The media cannot be seeked (e.g live stream) */
	int MEDIA_INFO_NOT_SEEKABLE = 801;

	/** A new set of metadata is available */
	int MEDIA_INFO_METADATA_UPDATE = 802;

	/** User defined info */
	int MEDIA_INFO_USER_DEFINE = 900;

	/** Request media server to play the TV series */
	int MEDIA_INFO_REQUEST_TV_SERIES = 1001;

	/**
     * Current media is opening by the media server, thread from server
     * will use server's handler.
     */
    int MEDIA_INFO_OPEN_VIDEO = 1002;

    /**
     * Show opening video information when home page is on event. Only be sent
     * to local host.
     */
    int MEDIA_INFO_JAVA_LEVEL = 1000;

    /** Can not add playing video into play list, this field is for java level **/
    int MEDIA_INFO_NETWORK_NOT_ENOUGH_BANDWIDTH = 901;
}
