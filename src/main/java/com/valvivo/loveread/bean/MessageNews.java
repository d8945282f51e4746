package com.valvivo.loveread.bean;

import java.util.List;

/**
 * New messages of getNewMessage / getConversationMessages. Any list may be null.
 */
public class MessageNews {
    private List<Chat> friends;
    private List<MessagePublicAccount> publics;
    private List<MessageSystems> systems;

    public List<Chat> getFriends() {
        return friends;
    }

    public List<MessagePublicAccount> getPublics() {
        return publics;
    }

    public List<MessageSystems> getSystems() {
        return systems;
    }
}
