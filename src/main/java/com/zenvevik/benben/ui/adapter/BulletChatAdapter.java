/*
 * Renders each bullet-chat message as a single TextView line: the nickname in #FACB07, then a
 * space, then the message in #FFFFFF, built as an HTML font string and parsed by Html.fromHtml.
 */
package com.zenvevik.benben.ui.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenvevik.benben.R;
import com.zenvevik.benben.bean.BulletChatMsgInfo;

/**
 * Description : 弹幕聊天适配器
 */
public class BulletChatAdapter extends BaseQuickAdapter<BulletChatMsgInfo, BaseViewHolder> {

    public BulletChatAdapter() {
        // The item_bullet_char layout must contain the tv_chat_msg TextView that convert looks up.
        super(R.layout.item_bullet_char);
    }

    /**
     * String.valueOf turns a null nickname or message into the text "null" instead of throwing.
     */
    @Override
    protected void convert(BaseViewHolder helper, BulletChatMsgInfo item) {
        // 昵称和消息需转义，避免被当作 HTML 标签解析
        String chatMsg = "<font color=\"#FACB07\">" + TextUtils.htmlEncode(String.valueOf(item.getNickname())) + " </font>" +
                "<font color=\"#FFFFFF\">" + TextUtils.htmlEncode(String.valueOf(item.getMsg())) + "</font>";
        TextView tvMsg = helper.getView(R.id.tv_chat_msg);
        // Html.fromHtml turns the font tags into color spans on the text.
        tvMsg.setText(Html.fromHtml(chatMsg));
    }
}
