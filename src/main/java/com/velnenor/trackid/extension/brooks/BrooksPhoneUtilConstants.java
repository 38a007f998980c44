package com.velnenor.trackid.extension.brooks;

/**
 * Constants shared by the Brooks phone services.
 */
public class BrooksPhoneUtilConstants {

    /**
     * Max connection time(seconds) with the GoogleApi
     */
    static final int MAX_CONNECTION_TIME = 15;

    /**
     * MessageId for start music recognition
     */
    static final String START_MUSIC_RECOGNITION_MSG_ID = "/start-music-rec";

    /**
     * MessageId to stop music recognition
     */
    static final String STOP_MUSIC_RECOGNITION_MSG_ID = "/stop-music-rec";

    /**
     * Encoding for JSON message payloads, used both for sending (BrooksPhoneSenderService) and for
     * decoding (BrooksPhoneListenerService).
     */
    static final String CHARSET = "UTF-8";

    /**
     * Message sent from the phone when there is no network connection
     */
    static final String NO_NETWORK_MSG_ID = "/no-network";

    /**
     * Message sent from the phone when there is no match
     */
    static final String NO_MATCH_MSG_ID = "/no-match";

    /**
     * Message sent from the phone when the phone is not initialized
     */
    static final String NOT_INITIALIZED_MSG_ID = "/not-initialized";

    /**
     * Message sent from the phone when there is an error matching
     */
    static final String ERROR_MATCHING_MSG_ID = "/error-matching";

    /**
     * Message id sent when match success
     */
    static final String MATCH_SUCCESS_MSG_ID = "/match-success";

    /**
     * Extra for audio sample
     */
    static final String AUDIO_SAMPLE_EXTRA = "audio_sample_extra";

    /**
     * Audio sample message id
     */
    static final String AUDIO_SAMPLE_MSG_ID = "/audio-sample";

    /**
     * The next four ids control the recorder on the watch. They are sent with no payload and
     * mapped one-to-one from the brooks recorder intent actions.
     */
    static final String START_RECORDING_MSG_ID = "/start-recording";

    static final String STOP_RECORDING_MSG_ID = "/stop-recording";

    static final String STOP_SENDING_MESSAGES_MSG_ID = "/stop-sending-messages";

    static final String RELEASE_RECORDER_MSG_ID = "/release-recorder";

    /**
     * Album art message id
     */
    static final String ALBUM_ART_MSG_ID = "/album-art";

    /**
     * Message sent from the watch to open the track details on the phone
     */
    static final String VIEW_ON_PHONE_MSG_ID = "/view-on-phone";

    /**
     * Play on phone message id
     */
    static final String PLAY_ON_PHONE_MSG_ID = "/play-on-phone";

    /**
     * Album art extra
     */
    static final String ALBUM_ART_EXTRA = "album_art_extra";

    /**
     * Result id extra
     */
    static final String RESULT_ID_EXTRA = "result_id_extra";

    /**
     * Title extra
     */
    static final String TITLE_EXTRA = "title_extra";

    /**
     * Artist name extra
     */
    static final String ARTIST_NAME_EXTRA = "artist_name_extra";

    /**
     * Album name extra
     */
    static final String ALBUM_NAME_EXTRA = "album_name_extra";

    /**
     * Session id extra
     */
    static final String SESSION_ID_EXTRA = "session_id_extra";
}
