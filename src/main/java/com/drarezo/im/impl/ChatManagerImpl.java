/*
 * Sends, reads and recalls chat messages through ImConnect requests, keeping the local store in
 * step through MessageManagerImpl. A sent message is stored twice: as SENDING before the request,
 * then with the server's mid and timestamp as SUCCESS, or as FAILED when the request throws.
 * Reading collects the session's unread stored messages, marks them read locally, and then sends
 * their mids to the server.
 */
package com.drarezo.im.impl;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImException;
import com.drarezo.im.api.listener.ImOptionListener;
import com.drarezo.im.api.manager.ChatManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.core.ImConnect;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatManagerImpl implements ChatManager {

    private static final Gson GSON = new Gson();

    private final MessageManagerImpl messages;

    public ChatManagerImpl(MessageManagerImpl messages) {
        this.messages = messages;
    }

    /** The message as the user's, now. */
    static void fromMe(IMMessage message) {
        ImOptionListener option = Listeners.first(ImOptionListener.class);
        message.setFId(MIMClient.getUsername());
        message.setFName(option != null ? option.nickName() : MIMClient.getUsername());
        message.setTimestamp(System.currentTimeMillis() / 1000);
        message.setRead(true);
    }

    @Override
    public IMMessage send(IMMessage message, String... at) {
        fromMe(message);
        message.setMsgDeliveryState(IMMessage.DeliveryState.SENDING.state);
        // Stored before the network call so the message appears in its session as SENDING while
        // the request is pending.
        messages.createOrUpdate(message);
        JsonObject msg = new JsonObject();
        msg.addProperty("sid", message.getSid());
        msg.addProperty("type", message.getType());
        msg.addProperty("subtype", message.getSubType());
        msg.addProperty("body", message.getBody());
        msg.addProperty("fName", message.getFName());
        JsonObject args = new JsonObject();
        args.add("msg", msg);
        // A send with no mentions serializes at as an empty JSON array.
        args.add("at", GSON.toJsonTree(at));
        try {
            JsonObject sent = ImConnect.getInstance().request("send", args).getAsJsonObject();
            message.setMid(sent.get("mid").getAsString());
            message.setTimestamp(sent.get("timestamp").getAsLong());
            message.setMsgDeliveryState(IMMessage.DeliveryState.SUCCESS.state);
        } catch (ImException e) {
            message.setMsgDeliveryState(IMMessage.DeliveryState.FAILED.state);
            // Rethrown after the state is set; the finally block stores the FAILED state before
            // the exception leaves.
            throw e;
        } finally {
            messages.createOrUpdate(message);
        }
        return message;
    }

    @Override
    public void read(String sid) {
        Map<String, Object> where = new HashMap<>();
        where.put("sid", sid);
        where.put("hasRead", 0);
        // Only this session's messages with hasRead 0 are selected.
        List<IMMessage> unread = MessageManagerImpl.messages().queryForFieldValuesArgs(where);
        // Local read flags and session counts change before the request, so they stay read even if
        // the request then throws.
        messages.markRead(unread);
        List<String> mids = new ArrayList<>();
        for (IMMessage message : unread) {
            mids.add(message.getMid());
        }
        // Nothing is sent to the server when the session had no unread messages.
        if (!mids.isEmpty()) {
            JsonObject args = new JsonObject();
            args.addProperty("sid", sid);
            args.add("mids", GSON.toJsonTree(mids));
            ImConnect.getInstance().request("read", args);
        }
    }

    @Override
    public void recall(IMMessage message, String senderName, MessageType.SubType subType) {
        JsonObject args = new JsonObject();
        args.addProperty("mid", message.getMid());
        args.addProperty("name", senderName);
        args.addProperty("subtype", subType.getValue());
        // The server is asked first, so a throwing request leaves the local message unchanged. The
        // stored copy found by mid is preferred so the update reaches the stored row; the given
        // object is used only when the store has none.
        ImConnect.getInstance().request("recall", args);
        IMMessage stored = MessageManagerImpl.byMid(message.getMid());
        messages.recall(stored != null ? stored : message, senderName, subType.getValue());
    }
}
