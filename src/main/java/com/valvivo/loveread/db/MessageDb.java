package com.valvivo.loveread.db;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.valvivo.loveread.AppContext;
import com.valvivo.loveread.bean.Chat;
import com.valvivo.loveread.bean.MessagePublicAccount;
import com.valvivo.loveread.bean.MessageRecent;
import com.valvivo.loveread.bean.MessageSystems;
import com.valvivo.loveread.net.AppServer;

import java.util.List;

/**
 * Writes new messages into the MessageRecent table, one row per conversation of the signed-in
 * user (toId): a chat partner (action 0, fromId), a public account (action 1, fromId =
 * publicid, typeid) or a kind of system message (its action). A new message updates its row's
 * name, title, content and date (when it is the newest) and adds one to the unread newcount.
 */
public class MessageDb {

    public void updateNewsFriends(List<Chat> chats) {
        DbUtils db = DbHelper.getDB(AppContext.getInstance());
        try {
            for (Chat chat : chats) {
                MessageRecent recent = findRow(db, 0, chat.getFromId(), 0);
                if (chat.getDate() >= recent.getDate()) {
                    recent.setName(chat.getName());
                    recent.setTitle(chat.getContent());
                    recent.setContent(chat.getContent());
                    recent.setDate(chat.getDate());
                    recent.setHxfrom(chat.getHxfrom());
                    recent.setHxto(chat.getHxto());
                }
                recent.setNewcount(recent.getNewcount() + 1);
                db.saveOrUpdate(recent);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void addNewSystemMessage(MessageSystems msg, int action) {
        DbUtils db = DbHelper.getDB(AppContext.getInstance());
        try {
            MessageRecent recent = findRow(db, action, 0, 0);
            if (msg.getDate() >= recent.getDate()) {
                recent.setTitle(msg.getTitle());
                recent.setContent(msg.getContent());
                recent.setUrl(msg.getUrl());
                recent.setDate(msg.getDate());
            }
            recent.setNewcount(recent.getNewcount() + 1);
            db.saveOrUpdate(recent);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also stores each message in the MessagePublicAccount table (the account's message list).
     * Messages read back from that table (id set) are not counted as unread again.
     */
    public void updateNewsPublicAccounts(List<MessagePublicAccount> messages) {
        DbUtils db = DbHelper.getDB(AppContext.getInstance());
        try {
            for (MessagePublicAccount pa : messages) {
                boolean isNew = pa.getId() == 0;
                db.saveOrUpdate(pa);
                MessageRecent recent = findRow(db, 1, pa.getPublicid(), pa.getTypeid());
                if (pa.getDate() >= recent.getDate()) {
                    recent.setName(pa.getName());
                    recent.setTitle(pa.getTitle());
                    recent.setContent(pa.getContent());
                    recent.setUrl(pa.getUrl());
                    recent.setDate(pa.getDate());
                }
                if (isNew) {
                    recent.setNewcount(recent.getNewcount() + 1);
                }
                db.saveOrUpdate(recent);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** The signed-in user's row of a conversation, or a new unsaved one (newcount 0). */
    private MessageRecent findRow(DbUtils db, int action, int fromId, int typeid) throws DbException {
        int uid = AppServer.getInstance().getAccountInfo().getUid();
        MessageRecent recent = db.findFirst(MessageRecent.class, WhereBuilder.b("toId", "=", uid)
                .and("action", "=", action).and("fromId", "=", fromId).and("typeid", "=", typeid));
        if (recent == null) {
            recent = new MessageRecent();
            recent.setToId(uid);
            recent.setAction(action);
            recent.setFromId(fromId);
            recent.setTypeid(typeid);
        }
        return recent;
    }
}
