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

    public void setFriends(List<Chat> friends) {
        this.friends = friends;
    }

    public List<MessagePublicAccount> getPublics() {
        return publics;
    }

    public void setPublics(List<MessagePublicAccount> publics) {
        this.publics = publics;
    }

    public List<MessageSystems> getSystems() {
        return systems;
    }

    public void setSystems(List<MessageSystems> systems) {
        this.systems = systems;
    }
}
