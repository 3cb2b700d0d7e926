/*
 * Runs the student side of a one-to-one call with a teacher: it joins a TRTC room, sends a
 * signaling invitation carrying a JSON CallInfo, and waits for the teacher's reply. All call
 * parameters come from the Intent extras that start writes. The teacher's acceptance or hang-up
 * arrives as C2C custom messages matched against ConfigInfo tags, which switch the UI and start
 * local audio, plus camera and remote view for a video call. A signaling rejection or timeout
 * closes the screen. teacherAgreed decides whether hanging up cancels the invitation or tells the
 * teacher, and onDestroy leaves the room and removes both listeners.
 */
package com.zenvevik.benben.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zenvevik.benben.R;
import com.zenvevik.benben.bean.CallInfo;
import com.zenvevik.benben.bean.UserInfo;
import com.zenvevik.benben.config.ConfigInfo;
import com.zenvevik.benben.utils.GsonUtils;
import com.orhanobut.hawk.Hawk;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.xuexiang.xutil.tip.ToastUtils;

import java.util.List;

public class MakeCallActivity extends AppCompatActivity {

    private ImageView ivAvatar;
    private TextView tvTeacherName;
    private TextView tvMsg;
    private TextView tvCancel;
    private LinearLayout llVoice;
    private ImageView ivVoice;
    private LinearLayout llHorn;
    private ImageView ivHorn;
    private TRTCCloud mTRTCCloud;
    private TXCloudVideoView txCloudVideoView;
    private TXCloudVideoView txCloudVideoViewSmall;
    private LinearLayout llUserInfo;
    private Context context;
    /**
     * true means the speaker is in use; changeAudioRoute flips the flag before applying it.
     */
    private boolean mAudioRouteFlag = true;
    /**
     * true means the microphone is open; switchAudio flips it before applying it.
     */
    private boolean mAudioSwitch = true;
    /**
     * Set from invite's return value and read by cancel.
     */
    private String inviteId;
    /**
     * Set by either agree method; studentEndCall reads it to choose between cancelling and hanging
     * up.
     */
    private boolean teacherAgreed;
    /**
     * Both listeners are kept in fields so onDestroy can remove exactly the instances added here.
     */
    private V2TIMSignalingListener signalingListener;
    private V2TIMSimpleMsgListener msgListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_call);
        context = this;
        // Views come first because the listeners and agree methods touch them. Listeners are in
        // place before the room is entered and before the invitation is sent.
        initView();
        initMsgListener();
        enterRoom();
        inviteTeacher();
    }

    private void initView() {
        ivAvatar = findViewById(R.id.iv_avatar);
        tvTeacherName = findViewById(R.id.tv_teacher_name);
        tvMsg = findViewById(R.id.tv_msg);
        tvCancel = findViewById(R.id.tv_cancel);


        txCloudVideoView = findViewById(R.id.live_cloud_view_main);

        llVoice = findViewById(R.id.ll_voice);
        ivVoice = findViewById(R.id.iv_voice);
        llHorn = findViewById(R.id.ll_horn);
        ivHorn = findViewById(R.id.iv_horn);
        llUserInfo = findViewById(R.id.ll_user_info);
        txCloudVideoViewSmall = findViewById(R.id.live_cloud_view_student);

        llVoice.setOnClickListener(view -> switchAudio());
        llHorn.setOnClickListener(view -> changeAudioRoute());

        // The cancel button doubles as hang-up; what it does depends on teacherAgreed.
        findViewById(R.id.ll_cancel).setOnClickListener(view -> studentEndCall());

        Glide.with(context).load(getTeacherAvatar()).into(ivAvatar);
        tvTeacherName.setText(getTeacherName());
    }

    private void initMsgListener() {
        signalingListener = new V2TIMSignalingListener() {
            @Override
            public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
                super.onReceiveNewInvitation(inviteID, inviter, groupID, inviteeList, data);
            }

            @Override
            public void onInviteeAccepted(String inviteID, String invitee, String data) {
                super.onInviteeAccepted(inviteID, invitee, data);
            }

            @Override
            public void onInviteeRejected(String inviteID, String invitee, String data) {
                super.onInviteeRejected(inviteID, invitee, data);
                // Shows the data string that came with the rejection, then closes; onDestroy then
                // leaves the room.
                ToastUtils.toast(data);
                finish();
            }

            @Override
            public void onInvitationCancelled(String inviteID, String inviter, String data) {
                super.onInvitationCancelled(inviteID, inviter, data);
            }

            @Override
            public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
                super.onInvitationTimeout(inviteID, inviteeList);
                // invite gave the invitation a 10-second timeout, so an unanswered call closes the
                // screen once it expires.
                finish();
            }
        };
        V2TIMManager.getSignalingManager().addSignalingListener(signalingListener);
        // The teacher answers with the ConfigInfo tags as C2C custom messages.
        msgListener = new V2TIMSimpleMsgListener() {
            @Override
            public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
                // Ignores custom messages from anyone but this call's teacher, so other chats
                // cannot drive the call.
                if (sender == null || !TextUtils.equals(sender.getUserID(), getTeacherId())) {
                    return;
                }
                // Decoded with the platform default charset; the payload must equal a tag exactly,
                // and any other payload is ignored.
                String data = new String(customData);
                if (data.equals(ConfigInfo.CUSTOM_MSG_TEACHER_AGREE_VOICE_CALL)) {
                    teacherAgreeVoiceCall();
                } else if (data.equals(ConfigInfo.CUSTOM_MSG_TEACHER_AGREE_VIDEO_CALL)) {
                    teacherAgreeVideoCall();
                } else if (data.equals(ConfigInfo.CUSTOM_MSG_TEACHER_END_CALL)) {
                    teacherEndCall();
                }
            }
        };
        V2TIMManager.getInstance().addSimpleMsgListener(msgListener);
    }

    /**
     * 进入房间
     * <p>
     * 调用 TRTCCloud 的 enterRoom 函数，进房并开始渲染音视频数据。
     */
    public void enterRoom() {
        // Uses the shared TRTCCloud instance and installs a listener whose overrides only call
        // through to the base class.
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        mTRTCCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                super.onUserVideoAvailable(userId, available);
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean available) {
                super.onUserAudioAvailable(userId, available);
            }

            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                super.onError(errCode, errMsg, extraInfo);
            }
        });

        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();

        // The SDK app id is fixed here, while userId, roomId and userSig come from the Intent;
        // roomId falls back to 0 if its extra is missing.
        params.sdkAppId = 1400460517;
        params.userId = getStudentId();
        params.roomId = getRoomId();
        params.userSig = getUserSig();

        // Enters in the video-call scene for both call types; no local audio or video starts until
        // the teacher agrees.
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    /**
     * 老师同意通话，开始接通，修改UI
     */
    public void teacherAgreeVoiceCall() {
        teacherAgreed = true;
        // Speaker matches mAudioRouteFlag's starting value of true, which keeps the horn button's
        // first tap in step with the route.
        mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
        mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);
        llVoice.setVisibility(View.VISIBLE);
        llHorn.setVisibility(View.VISIBLE);

        tvMsg.setText("正在通话中");
        tvCancel.setText("挂断");

        llVoice.setVisibility(View.VISIBLE);
        llHorn.setVisibility(View.VISIBLE);

    }

    public void changeAudioRoute() {
        // Worked case: starting from true, the first tap makes the flag false, routes to the
        // earpiece and shows ic_horn, and the next tap returns to the speaker.
        mAudioRouteFlag = !mAudioRouteFlag;
        if (mAudioRouteFlag) {
            //切换为扬声器
            mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
            ivHorn.setImageResource(R.mipmap.ic_close_horn);
        } else {
            //切换为听筒
            mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
            ivHorn.setImageResource(R.mipmap.ic_horn);
        }
    }


    //开麦闭麦
    public void switchAudio() {
        // Same flip-then-read order: the first tap makes mAudioSwitch false, mutes the mic and
        // shows it closed.
        mAudioSwitch = !mAudioSwitch;
        if (mAudioSwitch) {
            mTRTCCloud.muteLocalAudio(false);
            ivVoice.setImageResource(R.mipmap.ic_mike);
        } else {
            mTRTCCloud.muteLocalAudio(true);
            ivVoice.setImageResource(R.mipmap.ic_mike_close);
        }
    }

    /**
     * 老师同意视频通话，开始接通，修改UI
     */
    public void teacherAgreeVideoCall() {
        teacherAgreed = true;

        mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
        mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);

        // 设置本地渲染 View
        mTRTCCloud.startLocalPreview(true, txCloudVideoViewSmall);//本地
        // The teacher's small stream fills the main view and the local camera, front-facing
        // because of the true argument, fills the small view.
        mTRTCCloud.startRemoteView(getTeacherId(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL, txCloudVideoView);


        llVoice.setVisibility(View.VISIBLE);
        llHorn.setVisibility(View.VISIBLE);

        // Hides the avatar and name block so the video shows; unlike the voice path, tvMsg and
        // tvCancel keep their text.
        llUserInfo.setVisibility(View.GONE);
    }

    /**
     * 老师挂断，修改UI，finish页面
     */
    public void teacherEndCall() {
        // finish leads to onDestroy, which leaves the room and removes the listeners.
        ToastUtil.toastShortMessage("老师已挂断");
        finish();
    }

    /**
     * Before the teacher agrees the invitation is cancelled; after it, the teacher is told with
     * the student_end_call tag and the screen closes.
     */
    public void studentEndCall() {
        // Before agreement the invitation is still pending, so it is withdrawn. The screen closes
        // only in cancel's success callback, and a failed cancel leaves it open.
        if (!teacherAgreed) {
            cancel();
            return;
        }
        // No callback is passed, so the screen closes at once without waiting for the send result.
        V2TIMManager.getInstance().sendC2CCustomMessage(ConfigInfo.CUSTOM_MSG_STUDENT_END_CALL.getBytes(), getTeacherId(), null);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the call ended, leave its room and stop hearing the IM events of this call.
        mTRTCCloud.exitRoom();
        V2TIMManager.getSignalingManager().removeSignalingListener(signalingListener);
        V2TIMManager.getInstance().removeSimpleMsgListener(msgListener);
    }


    public void inviteTeacher() {
        // Reads the stored profile saved under the userInfo key; its avatar and nickname plus the
        // room id entered in enterRoom go into the invitation.
        UserInfo userInfo = Hawk.get("userInfo");

        CallInfo callInfo = new CallInfo();

        callInfo.setAvatar(userInfo.getHead_img());
        callInfo.setNickname(userInfo.getUser_nickname());
        callInfo.setRoomId(getRoomId());

        // type is expected to be voice or video; any other value leaves the call type unset.
        if (getType().equals("voice")) {
            callInfo.setCallType(ConfigInfo.CUSTOM_MSG_STUDENT_INVITE_VOICE_CALL);
        }
        if (getType().equals("video")) {
            callInfo.setCallType(ConfigInfo.CUSTOM_MSG_STUDENT_INVITE_VIDEO_CALL);
        }

        // GsonUtils turns the CallInfo into the JSON string sent as the invitation's data.
        invite(GsonUtils.GsonString(callInfo));
    }

    // 发起邀请
    public void invite(String data) {
        String userId = getTeacherId();
        // Invites only the teacher, with onlineUserOnly set to true, no offline push info and a
        // 10-second timeout. The returned id is stored for cancel.
        inviteId = V2TIMManager.getSignalingManager().invite(userId, data, true, null, 10, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i("devtrace", "sssssssssssssssssss");
            }

            @Override
            public void onError(int code, String desc) {
                Log.i("devtrace", "code : " + code + "  desc : " + desc);
            }
        });
    }

    // 取消请求
    public void cancel() {
        // signaling's cancel takes the id of the invitation that invite returned.
        V2TIMManager.getSignalingManager().cancel(inviteId, "", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i("devtrace", "取消成功");
                // Only a successful cancel closes the screen.
                finish();
            }

            @Override
            public void onError(int code, String desc) {
                Log.i("devtrace", "cancel 失败 ： " + code + "   " + desc);
            }
        });
    }


    //跳转

    public static void start(Context context,
                             String teacherId,
                             String type,
                             String teacherName,
                             String teacherAvatar,
                             int roomId,
                             String userSig,
                             String studentId) {
        // Each extra is read back by a getter below under the same key; roomId is stored as an int
        // extra.
        Intent intent = new Intent(context, MakeCallActivity.class);
        intent.putExtra("teacherId", teacherId);
        intent.putExtra("type", type);
        intent.putExtra("teacherName", teacherName);
        intent.putExtra("teacherAvatar", teacherAvatar);
        intent.putExtra("roomId", roomId);
        intent.putExtra("userSig", userSig);
        intent.putExtra("studentId", studentId);
        context.startActivity(intent);
    }

    //获取数据


    public String getUserSig() {
        return getIntent().getStringExtra("userSig");
    }

    public int getRoomId() {
        // Returns 0 when the roomId extra is absent, and that value is then used as the room to
        // enter.
        return getIntent().getIntExtra("roomId", 0);
    }

    public String getTeacherAvatar() {
        return getIntent().getStringExtra("teacherAvatar");
    }

    public String getTeacherName() {
        return getIntent().getStringExtra("teacherName");
    }

    public String getType() {
        return getIntent().getStringExtra("type");
    }

    public String getTeacherId() {
        return getIntent().getStringExtra("teacherId");
    }

    public String getStudentId() {
        return getIntent().getStringExtra("studentId");
    }
}
