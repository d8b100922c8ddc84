/*
 * Immutable message posted on EventBus: the int type, one of the four constants below, tells
 * receivers how to read the string payload, which may be empty, as the privacy notice sends it.
 */
package com.bellelia.app;

/**
 * EventBus 消息：type 区分用途，message 携带内容（如人脸图片）
 */
public class EventMessage {
    public static final int TYPE_LOAD_URL = 1;
    public static final int TYPE_FACE_IMAGE = 2;
    public static final int TYPE_PRIVACY = 3;
    public static final int TYPE_CLOSE_FACE = 4;

    private final int type;
    private final String message;

    public EventMessage(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
