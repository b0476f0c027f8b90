/*
 * Holds the parts of one chat frame in final fields; only the command and the body have getters.
 */
package com.logic.proto;

/**
 * One chat frame: the 16-byte header fields (total length, command, uid, sid) and the protobuf
 * body. SocketManager builds and parses the header itself.
 */
public class ProtoMessage {
    private final int len;
    private final int cmd;
    private final int uid;
    private final int sid;
    private final byte[] bodyData;

    public ProtoMessage(int len, int cmd, int uid, int sid, byte[] body) {
        this.len = len;
        this.cmd = cmd;
        this.uid = uid;
        this.sid = sid;
        // The body array is stored and returned as is, not copied, so changes made to it on either
        // side show through.
        this.bodyData = body;
    }

    public int getCmd() {
        return cmd;
    }

    public byte[] getBodyData() {
        return bodyData;
    }
}
