package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Tencent TUIKit's ChatLayout: a plain one-to-one text chat screen built in code. */
public class ChatLayout extends LinearLayout {
    private TextView titleView;
    private ScrollView scrollView;
    private LinearLayout messageList;
    private EditText inputView;
    private Button sendButton;
    private String currentId;
    private boolean listening;

    /**
     * Unlike TUIKit's ChatLayout, which also shows group, image and custom messages, this stub
     * shows only one-to-one text from the peer now open and drops every other kind.
     */
    private final V2TIMSimpleMsgListener msgListener = new V2TIMSimpleMsgListener() {
        @Override
        public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
            if (sender != null && currentId != null && currentId.equals(sender.getUserID())) {
                addLine(sender.getNickName() + ": " + text);
            }
        }
    };

    public ChatLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * TUIKit's ChatLayout has a title bar, a message list and an input panel that sends more than
     * text; this stub builds only a title text, a scrolling column of plain text lines and a text
     * box with a send button.
     */
    public void initDefault() {
        removeAllViews();
        Context context = getContext();

        titleView = new TextView(context);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        scrollView = new ScrollView(context);
        messageList = new LinearLayout(context);
        messageList.setOrientation(VERTICAL);
        scrollView.addView(messageList, new ScrollView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(HORIZONTAL);
        inputView = new EditText(context);
        inputView.setHint("请输入消息");
        bottom.addView(inputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        bottom.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setChatInfo(ChatInfo info) {
        if (titleView == null) {
            initDefault();
        }
        currentId = info.getId();
        titleView.setText(info.getChatName());
        messageList.removeAllViews();
        for (V2TIMMessage m : V2TIMManager.getInstance().getC2CMessages(currentId)) {
            addLine(m.getNickName() + ": " + m.getText());
        }
        if (!listening) {
            V2TIMManager.getInstance().addSimpleMsgListener(msgListener);
            listening = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        V2TIMManager.getInstance().removeSimpleMsgListener(msgListener);
        listening = false;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public EditText getInputView() {
        return inputView;
    }

    public Button getSendButton() {
        return sendButton;
    }

    /** The texts of the message lines now shown, oldest first. */
    public List<String> getShownMessages() {
        List<String> texts = new ArrayList<>();
        if (messageList != null) {
            for (int i = 0; i < messageList.getChildCount(); i++) {
                texts.add(((TextView) messageList.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    private void send() {
        String text = inputView.getText().toString().trim();
        if (text.isEmpty() || currentId == null) {
            return;
        }
        final String peer = currentId;
        V2TIMManager.getInstance().sendC2CTextMessage(text, peer, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage m) {
                if (peer.equals(currentId)) {
                    addLine(m.getNickName() + ": " + m.getText());
                }
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
        inputView.setText("");
    }

    private void addLine(String line) {
        if (messageList == null) {
            return;
        }
        TextView tv = new TextView(getContext());
        tv.setText(line);
        messageList.addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
