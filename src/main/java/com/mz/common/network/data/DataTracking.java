/*
 * Plain holder for one tracking entry of a video ad. The event, offset and url are strings that
 * start empty rather than null, and the two flags start false. There is no logic beyond the
 * getters and setters.
 */
package com.mz.common.network.data;

/**
 * One tracking url of a video ad, the event it is sent on and whether it was sent.
 */
public class DataTracking {

    private boolean check;
    private boolean send;
    private String event = "";
    private String offset = "";
    private String event_traking = "";

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getEvent_traking() {
        return event_traking;
    }

    public void setEvent_traking(String event_traking) {
        this.event_traking = event_traking;
    }

    @Override
    public String toString() {
        // The url is printed under the label url, although the field that holds it is
        // event_traking.
        return "DataTracking [event=" + event + ", offset=" + offset + ", check=" + check
                + ", send=" + send + ", url=" + event_traking + "]";
    }
}
