/*
 * Writes chat messages to two database helpers on a background task. The constructor picks the
 * mode: one entity, or a list. For one entity, doTask inserts it into NewlyContactsHelper and then
 * into ContactDetailHelper. For a list, it inserts each entity into NewlyContactsHelper, then
 * passes the whole list to ContactDetailHelper in one call. If both inputs are null it does
 * nothing.
 */
package com.jh.contact.util;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.exception.JHException;

import java.util.List;

public class ContactDetailThread extends BaseTask {
    private ChatMsgEntity chatMsgEntity;
    private Context context;
    private List<ChatMsgEntity> entities;

    public ContactDetailThread(ChatMsgEntity chatMsgEntity, Context context) {
        this.chatMsgEntity = chatMsgEntity;
        this.context = context;

    }

    public ContactDetailThread(List<ChatMsgEntity> chatMsgEntity,
                               Context context) {
        entities = chatMsgEntity;
        this.context = context;
    }

    @Override
    public void doTask() throws JHException {
        try {
            // The list constructor leaves chatMsgEntity null, so only one branch can apply for a
            // given task.
            if (chatMsgEntity != null) {
                NewlyContactsHelper.getInstance(context).insert(chatMsgEntity);
                ContactDetailHelper.getInstance(context).insert(chatMsgEntity);
            } else if (entities != null) {
                // Newly-contact rows are inserted one entity at a time, while the detail helper
                // takes the whole list in a single call.
                for (ChatMsgEntity entity : entities) {
                    NewlyContactsHelper.getInstance(context).insert(entity);
                }
                ContactDetailHelper.getInstance(context).insert(entities);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
