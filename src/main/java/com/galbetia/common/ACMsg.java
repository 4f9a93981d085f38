/*
 * A message that is also an ACObject of fields. It carries a name, a context, an optional tag and
 * a payload held either as a byte array or as an input stream with a declared size. The name marks
 * its kind: setErr sets ERR_MSG and stores errorCode and error as fields, setAck sets ACK_MSG, and
 * isErr compares the name ignoring case.
 */
package com.galbetia.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ACMsg extends ACObject {
    //预定义消息内容格式
    public static final String OBJECT_PAYLOAD = "application/x-zc-object";
    public static final String JSON_PAYLOAD = "text/json";
    public static final String STREAM_PAYLOAD = "application/octet-stream";
    public static final String MSG_NAME_HEADER = "X-Zc-Msg-Name";
    public static final String ACK_MSG = "X-Zc-Ack";
    public static final String ERR_MSG = "X-Zc-Err";
    public static final String MSG_ATTR_PREFIX = "X-Zc-Msg-Attr_";

    private String name;  //msg name
    private ACContext context;
    private String payloadFormat;
    private byte[] payload;
    private int payloadSize;
    private InputStream streamPayload;
    private Object tag;

    public ACMsg() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ACContext getContext() {
        return context;
    }

    public void setContext(ACContext context) {
        this.context = context;
    }

    public String getPayloadFormat() {
        return payloadFormat;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getPayloadSize() {
        return payloadSize;
    }

    /**
     * Reads payload.length, so a null array throws; any stream set before is left in place.
     */
    public void setPayload(byte[] payload, String format) {
        this.payloadFormat = format;
        this.payload = payload;
        this.payloadSize = payload.length;
    }

    /**
     * 注意，如果返回的消息是一个stream流，
     * 业务层必须调用closeStreamPayload方法释放流
     */
    public InputStream getStreamPayload() {
        // A byte payload wins over a stream, and each call wraps it in a new ByteArrayInputStream
        // at position zero. The stream is returned only while payload is null.
        if (payload == null)
            return streamPayload;
        else
            return new ByteArrayInputStream(payload);
    }

    public void closeStreamPayload() throws IOException {
        if (streamPayload != null)
            streamPayload.close();
    }

    /**
     * 注意size是stream的大小，必须要正确
     */
    public void setStreamPayload(InputStream payload, int size) {
        // Negative sizes are rejected before any field changes.
        if (size < 0)
            throw new IllegalArgumentException("size must be larger or equal to 0");
        this.payloadFormat = STREAM_PAYLOAD;
        // A null stream becomes an empty byte array while payloadSize still takes the given size.
        // A byte payload set earlier is not cleared, so getStreamPayload keeps returning it.
        if (payload == null)
            this.payload = new byte[0];
        else this.streamPayload = payload;
        this.payloadSize = size;
    }

    public void setErr(long errCode, String errMsg) {
        this.name = ERR_MSG;
        this.put("errorCode", errCode);
        this.put("error", errMsg);
    }

    public void setErr(Errors.Error err) {
        setErr(err.code, err.error);
    }

    public boolean isErr() {
        return name != null && name.equalsIgnoreCase(ERR_MSG);

    }

    public Long getErrCode() {
        // Fails if the code was stored as a non-Long.
        Long code = this.get("errorCode");
        // An absent errorCode reads as 0.
        if (code == null)
            code = 0L;
        return code;
    }

    public String getErrMsg() {
        return this.get("error");
    }

    public String getErrDesc() {
        return this.get("description");
    }

    public String getErr() {
        // Brackets code, message and description into one line; the code part shows 0 when no
        // errorCode was stored.
        return "errorCode["+getErrCode()+"] errorMsg["+getErrMsg()+"] errorDesc["+getErrDesc()+"]";
    }

    public void setAck() {
        this.name = ACK_MSG;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
