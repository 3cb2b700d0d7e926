/*
 * A student's screen for a live class: it joins an IM group and a TRTC room that share one room
 * number, publishes the student's camera and microphone, and draws the teacher's video when it
 * arrives. IM callbacks about members entering or leaving are posted to audienceHandler, which
 * keeps groupMemberFullInfoList and the avatar row in step and refreshes the viewer count after
 * each change. Group text messages feed the bullet-chat list, and one-to-one custom messages from
 * the teacher's user ID mute or unmute the microphone. TRTC starts only once every runtime
 * permission is held, either straight from onCreate or after the permission result. onDestroy
 * tears down the room, the group and the listeners.
 */
package com.zenvevik.benben.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenvevik.benben.R;
import com.zenvevik.benben.bean.BulletChatMsgInfo;
import com.zenvevik.benben.config.ConfigInfo;
import com.zenvevik.benben.pop.OutLiveVideoPop;
import com.zenvevik.benben.pop.StudentListPop;
import com.zenvevik.benben.ui.adapter.BulletChatAdapter;
import com.zenvevik.benben.utils.DensityUtil;
import com.zenvevik.benben.widget.AudienceListView;
import com.fondesa.recyclerviewdivider.DividerBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.xuexiang.xutil.system.KeyboardUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.tencent.trtc.TRTCCloudDef.TRTC_APP_SCENE_LIVE;
import static com.tencent.trtc.TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC;

//学生端
public class MyEnterLiveActivity extends AppCompatActivity {

    /**
     * Read whenever a preview starts (initTRTC, changeVideo), so a camera flipped while video is
     * off is used when video comes back on.
     */
    public boolean camera = FRONT_CAMERA;// true表示当前是前置摄像头，false表示当前是后置摄像头 // 摄像头标识
    /**
     * Toggled by changeMike; closeMike leaves it as it is, and openMike forces it back to true.
     */
    public boolean mikeFlag = true;      // 麦克风标识，true表示当前麦克风是打开状态，false表示当前麦克风是关闭状态
    /**
     * Counts grants within one permission result only; it is reset to 0 after each result.
     */
    protected int mGrantedCount = 0;     // 用于权限申请保存已获取的权限个数

    /**
     * Group members shown as viewers; its size is the count in tvAudienceSize, and the same list
     * object is handed to StudentListPop when the anchor area is tapped.
     */
    public List<V2TIMGroupMemberInfo> groupMemberFullInfoList = new ArrayList<>();

    private TXCloudVideoView cloudVideoView, cloudVideoViewStudent;        //老师视图,学生视图

    private RecyclerView rvMsg;

    private EditText etMsg;

    private TextView tvAudienceSize, tvSoftKey;

    private AudienceListView audienceListView;  //观众列表
    private ImageView ivCamera, ivMike, ivVideo, ivMikeFlag;
    private TextView tvStudentName, tvEnd;

    public static final boolean BACK_CAMERA = false;  // 后置摄像头
    public static final boolean FRONT_CAMERA = true;  // 前置摄像头

    public static final int HANDLER_TYPE_INIT_AUDIENCE = 1;
    public static final int HANDLER_TYPE_ADD_AUDIENCE = 2;
    public static final int HANDLER_TYPE_REMOVE_AUDIENCE = 3;

    private static final int SDK_APP_ID = 0;  // TRTC SDKAppID（占位）

    private OutLiveVideoPop outLiveVideoPop;
    private StudentListPop studentListPop;

    private BulletChatAdapter bulletChatAdapter;

    private Context context;

    private TRTCCloud mTRTCCloud;

    /**
     * While true, changeMike only shows a toast, so the student cannot unmute themselves; only
     * openMike clears it.
     */
    private boolean switchMikeByTeacher = false;  //老师有没有禁麦

    private V2TIMSimpleMsgListener customMsgListener, groupMsgListener;  // removed in onDestroy

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_live);
        context = this;

        // Order matters: initView finds rvMsg before initBulletChatRecyclerView uses it, and the
        // chat adapter must exist before joinGroup registers the group text listener that writes
        // into it.
        initPop();
        initView();
        initBulletChatRecyclerView();
        joinGroup();
        initCustomMsgListener();
        // When a permission is missing, a request is made instead and initTRTC runs later from
        // onRequestPermissionsResult.
        if (checkPermission()) {
            initTRTC();
        }
        ImmersionBar.with(this).init();

        KeyboardUtils.registerSoftInputChangedListener(this, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                Log.i("live_tag", "onSoftInputChanged");
                // tvSoftKey's height is set to the height the keyboard listener reports.
                ViewGroup.LayoutParams layoutParams = tvSoftKey.getLayoutParams();
                layoutParams.height = height;
                tvSoftKey.setLayoutParams(layoutParams);
            }
        });
        // The wake lock must be created here, before the first onResume, which calls acquire on it
        // without a null check.
        changliang();
    }

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * 保持屏幕常亮
     */
    private void changliang() {
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");
        // Not reference counted, so the single release in onPause undoes every acquire made by
        // earlier onResume calls.
        wakeLock.setReferenceCounted(false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();//设置常亮

    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();//解锁


    }

    /**
     * 接收老师禁麦消息
     */
    private void initCustomMsgListener() {
        customMsgListener = new V2TIMSimpleMsgListener() {
            @Override
            public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
                super.onRecvC2CCustomMessage(msgID, sender, customData);
                // Only messages whose sender ID matches the teacher ID from the intent are acted
                // on; messages from anyone else are dropped.
                if (sender == null || !TextUtils.equals(sender.getUserID(), getTeacherId())) {
                    return;
                }
                // The bytes are decoded with the platform default charset; a payload matching
                // neither constant is ignored.
                String data = new String(customData);
                if (data.equals(ConfigInfo.CUSTOM_MSG_CLOSE_MIKE)) {      //老师关闭麦克风
                    closeMike();
                } else if (data.equals(ConfigInfo.CUSTOM_MSG_OPEN_MIKE)) {      //老师打开麦克风
                    openMike();
                }
            }
        };
        V2TIMManager.getInstance().addSimpleMsgListener(customMsgListener);
    }

    private void initPop() {
        outLiveVideoPop = new OutLiveVideoPop(this);
        outLiveVideoPop.setOnSelectExitListener(new OutLiveVideoPop.OnSelectExitListener() {
            @Override
            public void exit(View view) {
                finish();
            }
        });
        studentListPop = new StudentListPop(context);
    }

    /**
     * 加入群组
     */
    private void joinGroup() {
        // The int room number becomes the IM group ID, e.g. roomId 1234 joins group "1234"; the
        // second argument is an empty join message.
        V2TIMManager.getInstance().joinGroup(getRoomId() + "", "", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // Member loading starts only after the join succeeds. A failed join is only
                // logged, and the audience list stays empty. The screen may be gone by then.
                if (audienceHandler != null) {
                    audienceHandler.sendEmptyMessage(HANDLER_TYPE_INIT_AUDIENCE);
                }
            }

            @Override
            public void onError(int i, String s) {
                Log.i("live_tag", "进入群失败" + i + "  " + s);
            }
        });

        // Events are relayed through audienceHandler so that the list and the views change on the
        // thread that owns the handler; events for any other group ID are ignored.
        V2TIMManager.getInstance().setGroupListener(new V2TIMGroupListener() {
            @Override
            public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
                super.onMemberEnter(groupID, memberList);
                if (groupID.equals(getRoomId() + "")) {
                    Message message = new Message();
                    message.what = HANDLER_TYPE_ADD_AUDIENCE;
                    // The SDK's list is passed on as is, and the handler removes entries from it
                    // in place.
                    message.obj = memberList;
                    audienceHandler.sendMessage(message);
                }
            }

            @Override
            public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
                super.onMemberLeave(groupID, member);
                if (groupID.equals(getRoomId() + "")) {
                    Message message = new Message();
                    message.what = HANDLER_TYPE_REMOVE_AUDIENCE;
                    message.obj = member;
                    audienceHandler.sendMessage(message);
                }
            }
        });

        groupMsgListener = new V2TIMSimpleMsgListener() {
            @Override
            public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
                super.onRecvGroupTextMessage(msgID, groupID, sender, text);
                if (groupID.equals(getRoomId() + "")) {
                    // Each message is shown with the sender's nickname.
                    bulletChatAdapter.addData(new BulletChatMsgInfo(text, sender.getNickName()));
                    bulletChatAdapter.notifyDataSetChanged();
                }
            }
        };
        V2TIMManager.getInstance().addSimpleMsgListener(groupMsgListener);
    }

    public void updateAudienceSize() {
        // For example, 1500 members show as "1.5千人观看".
        tvAudienceSize.setText(formatAudienceSize(groupMemberFullInfoList.size()) + "人观看");
    }

    /**
     * Each range is checked separately and at most one applies: 999 gives "999", 1500 gives
     * 1500/1000f = 1.5 and so "1.5千", 25000 gives "2.5万", 3000000 gives "3.0百万", and values below
     * 1000, including 0, are printed unchanged.
     */
    public String formatAudienceSize(int audienceSize) {
        String showAudienceSize = "";
        if (audienceSize < 1000) {
            showAudienceSize = audienceSize + "";
        }
        if (audienceSize >= 1000 && audienceSize < 10000) {
            BigDecimal bigDecimal = new BigDecimal(audienceSize / 1000f);
            float f1 = bigDecimal.floatValue();
            showAudienceSize = f1 + "千";
        }
        if (audienceSize >= 10000 && audienceSize < 1000000) {
            BigDecimal bigDecimal = new BigDecimal(audienceSize / 10000f);
            float f1 = bigDecimal.floatValue();
            showAudienceSize = f1 + "万";
        }
        if (audienceSize >= 1000000 && audienceSize < 10000000) {
            BigDecimal bigDecimal = new BigDecimal(audienceSize / 1000000f);
            float f1 = bigDecimal.floatValue();
            showAudienceSize = f1 + "百万";
        }
        if (audienceSize >= 10000000) {
            BigDecimal bigDecimal = new BigDecimal(audienceSize / 10000000f);
            float f1 = bigDecimal.floatValue();
            showAudienceSize = f1 + "千万";
        }
        return showAudienceSize;
    }

    public void initAudience() {
        // Passes the whole collected list once paging has finished.
        audienceListView.addAudienceList(groupMemberFullInfoList);
    }

    public void addAudience(List<V2TIMGroupMemberInfo> memberList) {
        audienceListView.addAudienceList(memberList);
    }

    public void removeAudience(V2TIMGroupMemberInfo member) {
        // The list has already been updated by removeGroupMember, so the member now at index 4 is
        // passed when at least five remain, e.g. with 7 left the fifth one, and null is passed
        // when fewer than five remain.
        if (groupMemberFullInfoList.size() >= 5) {
            audienceListView.removeAudience(member, groupMemberFullInfoList.get(4));
        } else {
            audienceListView.removeAudience(member, null);
        }
    }

    public void initGroupMemberList() {
        groupMemberFullInfoList.clear();
        // A sequence of 0 asks for the first page; the list is cleared first so a reload doesn't
        // duplicate members.
        getAllGroupMemberList(0);
    }

    public void addGroupMemberList(List<V2TIMGroupMemberInfo> memberList) {
        groupMemberFullInfoList.addAll(memberList);
    }

    public void removeGroupMember(V2TIMGroupMemberInfo member) {
        groupMemberFullInfoList.remove(member);
    }

    /**
     * This fetches one page and calls itself with the returned sequence until the sequence is 0.
     * The sequence is narrowed to int. A failed page is logged, ends the chain and keeps the pages
     * fetched so far.
     */
    public void getAllGroupMemberList(int nextSeq) {
        // Uses the same string group ID as joinGroup and the COMMON member filter.
        V2TIMManager.getGroupManager().getGroupMemberList(getRoomId() + "", V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_COMMON,
                nextSeq, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
                    @Override
                    public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                        // Pages are appended in the order they arrive.
                        groupMemberFullInfoList.addAll(v2TIMGroupMemberInfoResult.getMemberInfoList());
                        if (v2TIMGroupMemberInfoResult.getNextSeq() != 0) {
                            getAllGroupMemberList((int) v2TIMGroupMemberInfoResult.getNextSeq());
                        } else {
                            // Only the last page triggers the avatar row and the count, so they
                            // show the complete list.
                            initAudience();
                            updateAudienceSize();
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.i("live_tag", "获取群成员失败" + i + "  " + s);
                    }
                });
    }

    /**
     * The result is only logged; nothing waits on it.
     */
    public void exitGroup() {
        V2TIMManager.getInstance().quitGroup(getRoomId() + "", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i("live_tag", "退出群组成功");
            }

            @Override
            public void onError(int i, String s) {
                Log.i("live_tag", "提出群组失败");
            }
        });
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and
     * handleMessage runs there. onDestroy sets it to null.
     */
    Handler audienceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_TYPE_INIT_AUDIENCE:      //初始化观众列表
                    // Paging is asynchronous: the avatars and the count are shown once the last
                    // page is in (see getAllGroupMemberList).
                    initGroupMemberList();
                    break;
                case HANDLER_TYPE_ADD_AUDIENCE:      //添加观众，排除老师
                    // Only the first entry with the teacher's user ID is removed, so the teacher
                    // is never counted as a viewer.
                    List<V2TIMGroupMemberInfo> list = (List<V2TIMGroupMemberInfo>) msg.obj;
                    for (int i = 0; i < list.size(); i++) {
                        if (getTeacherId().equals(list.get(i).getUserID())) {
                            list.remove(i);
                            break;
                        }
                    }

                    // Drops any existing entry sharing a user ID with a newcomer, so a member who
                    // re-enters is listed once; e.g. if user "a" is already listed and enters
                    // again, the old entry goes and the new one is appended.
                    for (int i = 0; i < list.size(); i++) {
                        Iterator<V2TIMGroupMemberInfo> it = groupMemberFullInfoList.iterator();
                        while (it.hasNext()) {
                            V2TIMGroupMemberInfo member = it.next();
                            if (list.get(i).getUserID().equals(member.getUserID())) {
                                it.remove();
                            }
                        }
                    }

                    // The view receives the same filtered list that was added to
                    // groupMemberFullInfoList.
                    addGroupMemberList(list);
                    addAudience(list);
                    break;
                case HANDLER_TYPE_REMOVE_AUDIENCE:      //移除观众
                    // The member object is removed from the list by equals, then from the avatar
                    // row.
                    V2TIMGroupMemberInfo member = (V2TIMGroupMemberInfo) msg.obj;
                    removeGroupMember(member);
                    removeAudience(member);
                    break;
            }
            // Runs after every message type, so right after INIT it shows the cleared list's size,
            // 0, until the last page arrives.
            updateAudienceSize();
        }
    };

    /**
     * 初始化弹幕
     */
    private void initBulletChatRecyclerView() {
        bulletChatAdapter = new BulletChatAdapter();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // With reverse layout plus stack-from-end, item 0 sits at the bottom of the list.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        rvMsg.setLayoutManager(linearLayoutManager);
        rvMsg.setAdapter(bulletChatAdapter);
        // Transparent dividers act only as 5sp gaps between messages.
        new DividerBuilder(context)
                .size(DensityUtil.sp2px(context, 5))
                .color(Color.parseColor("#00000000"))
                .build()
                .addTo(rvMsg);
    }


    private void initView() {
        TextView tvBar = findViewById(R.id.tv_bar);
        // tv_bar is sized to the status bar height so content starts below it under the immersion
        // bar.
        ViewGroup.LayoutParams layoutParams = tvBar.getLayoutParams();
        layoutParams.height = DensityUtil.getStatusBarHeight();
        tvBar.setLayoutParams(layoutParams);

        tvSoftKey = findViewById(R.id.tv_soft_key);

        findViewById(R.id.iv_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteActivity.start(context, getSectionId());
            }
        });

        cloudVideoView = findViewById(R.id.live_cloud_view_main);

        rvMsg = findViewById(R.id.rv_msg);
        etMsg = findViewById(R.id.et_msg);
        audienceListView = findViewById(R.id.rl_audience);


        ImageView ivAvatar = findViewById(R.id.iv_avatar);
        TextView tvTeacherName = findViewById(R.id.tv_teacher_name);
        tvAudienceSize = findViewById(R.id.tv_audience_size);

        cloudVideoViewStudent = findViewById(R.id.live_cloud_view_student);
        ivCamera = findViewById(R.id.iv_camera);
        ivMikeFlag = findViewById(R.id.iv_mike_flag);
        tvStudentName = findViewById(R.id.tv_student_name);
        tvEnd = findViewById(R.id.tv_end);

        // Name, avatar and IDs all come from the extras written by start.
        tvStudentName.setText(getStudentName());

        findViewById(R.id.ll_anchor).setOnClickListener((view) -> {
            // The pop gets the live member list at the moment of the tap.
            studentListPop.showPop(groupMemberFullInfoList);
        });

        ivCamera.setOnClickListener((view) -> {
            changeCamera();
        });

        ivMike = findViewById(R.id.iv_mike);
        ivMike.setOnClickListener((view) -> {
            changeMike();
        });

        ivVideo = findViewById(R.id.iv_video);
        ivVideo.setOnClickListener((view) -> {
            changeVideo();
        });

        findViewById(R.id.tv_exit).setOnClickListener((view) -> {
            outLiveVideoPop.showPopupWindow();
        });

        tvTeacherName.setText(getTeacherName());
        // The teacher avatar URL from the intent is loaded with Glide.
        Glide.with(this).load(getTeacherAvatar()).into(ivAvatar);

        etMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEND) {
                    sendBulletChatMsg();
                }
                // Returns false even after sending, so the event is not reported as handled.
                return false;
            }
        });
    }

    public boolean videoFlag = true;  //摄像头标识

    /**
     * 切换摄像头开关
     */
    public void changeVideo() {
        // Only the local preview is started or stopped here; audio is untouched.
        videoFlag = !videoFlag;
        if (videoFlag) {
            TRTCCloud.sharedInstance(getApplicationContext()).startLocalPreview(camera, cloudVideoViewStudent);// 开启本地预览
            ivVideo.setImageResource(R.mipmap.ic_video_open2);
        } else {
            TRTCCloud.sharedInstance(getApplicationContext()).stopLocalPreview();// 停止本地预览
            ivVideo.setImageResource(R.mipmap.ic_video_close2);
        }

    }

    //切换摄像头 camera==true表示当前是前置摄像头，camera==false表示当前是后置摄像头
    public void changeCamera() {
        // The flag is flipped first, so switchCamera receives the new side: true for front, false
        // for back.
        camera = !camera;
        TRTCCloud.sharedInstance(getApplicationContext()).getDeviceManager().switchCamera(camera);
    }

    /**
     * 切换麦克风
     */
    public void changeMike() {
        // A teacher mute takes priority over the student's own toggle.
        if (switchMikeByTeacher) {
            ToastUtil.toastShortMessage("您已被老师禁麦");
            return;
        }
        // Each tap inverts the state; true starts audio capture at music quality, false stops it.
        mikeFlag = !mikeFlag;
        if (mikeFlag) {
            TRTCCloud.sharedInstance(getApplicationContext()).startLocalAudio(TRTC_AUDIO_QUALITY_MUSIC);
            ivMikeFlag.setImageResource(R.mipmap.ic_mike_small);
            ivMike.setImageResource(R.mipmap.ic_mike_student);
        } else {
            TRTCCloud.sharedInstance(getApplicationContext()).stopLocalAudio();
            ivMikeFlag.setImageResource(R.mipmap.ic_mike_close_small);
            ivMike.setImageResource(R.mipmap.ic_mike_close_student);
        }
    }

    public void closeMike() {
        // Sets the lock before stopping audio so a tap arriving later is refused.
        switchMikeByTeacher = true;
        TRTCCloud.sharedInstance(getApplicationContext()).stopLocalAudio();
        ivMikeFlag.setImageResource(R.mipmap.ic_mike_close_small);
        ivMike.setImageResource(R.mipmap.ic_mike_close_student);
    }

    public void openMike() {
        // Also sets mikeFlag, so after the teacher unmutes, the next student tap turns the
        // microphone off.
        switchMikeByTeacher = false;
        mikeFlag = true;
        TRTCCloud.sharedInstance(getApplicationContext()).startLocalAudio(TRTC_AUDIO_QUALITY_MUSIC);
        ivMikeFlag.setImageResource(R.mipmap.ic_mike_small);
        ivMike.setImageResource(R.mipmap.ic_mike_student);
    }


    /**
     * Launches this screen; each argument is stored as an extra under the key the matching getter
     * reads, and roomId is stored as an int.
     */
    public static void start(Context context, String studentId, String teacherId, int roomId, String userSig,
                             String teacherName, String teacherAvatar, String studentName, String section_id) {
        Intent intent = new Intent(context, MyEnterLiveActivity.class);
        intent.putExtra("studentId", studentId);
        intent.putExtra("teacherId", teacherId);
        intent.putExtra("roomId", roomId);
        intent.putExtra("userSig", userSig);
        intent.putExtra("teacherName", teacherName);
        intent.putExtra("teacherAvatar", teacherAvatar);
        intent.putExtra("studentName", studentName);
        intent.putExtra("section_id", section_id);

        context.startActivity(intent);
    }

    private String getSectionId() {
        return getIntent().getStringExtra("section_id");
    }

    /**
     * 推流,TRTC
     */
    private void initTRTC() {
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        // The listener is set before enterRoom, so errors raised while entering are logged.
        mTRTCCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                super.onError(errCode, errMsg, extraInfo);
                Log.i("live_tag", "进入房间失败 ：   msg : " + errMsg);
            }

            /**
             * 当前用户收到空间中其他用户视频流状态更新通知
             *
             * @param userId 用户 ID
             * @param available 指定视频画面是否开启
             */
            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                // Only the teacher's video is drawn into the teacher view, and tvEnd is hidden
                // again; other students also publish as anchors.
                if (available && userId.equals(getTeacherId())){     //有视频画面
                    tvEnd.setVisibility(View.GONE);
                    // Draws the teacher's small stream into the main view and hides the end
                    // notice, so a returning teacher replaces it. An unavailable video changes
                    // nothing.
                    TRTCCloud.sharedInstance(getApplicationContext()).startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL, cloudVideoView);
                }
            }

            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                super.onRemoteUserLeaveRoom(userId, reason);
                if (userId.equals(getTeacherId())){ //老师下线
                    // Shows the end notice when the teacher leaves the room; the last picture
                    // stays in place.
                    tvEnd.setVisibility(View.VISIBLE);
                }
            }
        });

        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.sdkAppId = SDK_APP_ID;
        trtcParams.userId = getStudentId();
        trtcParams.roomId = getRoomId();   //房间号
        trtcParams.userSig = getUserSig();
        // The anchor role publishes this student's camera and microphone to the room.
        trtcParams.role = TRTCCloudDef.TRTCRoleAnchor;
        // Preview and audio start before enterRoom, with the camera side held in camera.
        mTRTCCloud.startLocalPreview(camera, cloudVideoViewStudent);// 开启本地预览
        mTRTCCloud.startLocalAudio(TRTC_AUDIO_QUALITY_MUSIC);    //打开本地音频采集并开始上行
        mTRTCCloud.enterRoom(trtcParams, TRTC_APP_SCENE_LIVE);// 进入房间
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // exitRoom and exitGroup run before the listeners are removed.
        exitRoom();
        exitGroup();
        if (audienceHandler != null) {
            // The null lets joinGroup's onSuccess, which checks it, skip posting after the screen
            // is gone.
            audienceHandler = null;
        }
        // Stops hearing this room's IM events once the screen is gone.
        V2TIMManager.getInstance().setGroupListener(null);
        V2TIMManager.getInstance().removeSimpleMsgListener(customMsgListener);
        V2TIMManager.getInstance().removeSimpleMsgListener(groupMsgListener);

        KeyboardUtils.unregisterSoftInputChangedListener(this);
    }

    /**
     * 离开房间
     */
    public void exitRoom() {
        if (mTRTCCloud != null) {
            // mTRTCCloud is dropped, and the teardown below goes through the shared instance.
            mTRTCCloud = null;
        }

        TRTCCloud.sharedInstance(getApplicationContext()).stopLocalAudio();// 停止本地音频采集
        TRTCCloud.sharedInstance(getApplicationContext()).stopLocalPreview();// 停止本地预览
        TRTCCloud.sharedInstance(getApplicationContext()).exitRoom();// 离开房间
        // The listener is cleared before destroySharedInstance so no more callbacks reach this
        // activity; a later sharedInstance call creates a new instance.
        TRTCCloud.sharedInstance(getApplicationContext()).setListener(null);// 移除事件回调监听器
        TRTCCloud.destroySharedInstance();
    }

    public void sendBulletChatMsg() {
        // Surrounding spaces are trimmed, so text made only of spaces counts as empty.
        String text = etMsg.getText().toString().trim();

        if (TextUtils.isEmpty(text)) {
            ToastUtil.toastShortMessage("消息内容不能未空");
            return;
        }

        // The input is cleared and the keyboard hidden before the send result is known; a failed
        // send is only logged.
        etMsg.setText("");
        KeyboardUtils.hideSoftInput(etMsg);

        V2TIMManager.getInstance().sendGroupTextMessage(text, getRoomId() + "", V2TIMMessage.V2TIM_PRIORITY_HIGH, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                Log.i("live_tag", "弹幕消息发送成功");
                // The message is added to the chat list only after the send succeeds, using the
                // nickname from the returned message.
                bulletChatAdapter.addData(new BulletChatMsgInfo(text, v2TIMMessage.getNickName()));
                bulletChatAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int i, String s) {
                Log.i("live_tag", "弹幕消息发送失败");
            }
        });
    }

    //获取学生userId
    public String getStudentId() {
        return getIntent().getStringExtra("studentId");
    }

    public int getRoomId() {
        // Returns 0 when no roomId extra exists.
        return getIntent().getIntExtra("roomId", 0);
    }

    public String getTeacherId() {
        return getIntent().getStringExtra("teacherId");
    }

    public String getUserSig() {
        return getIntent().getStringExtra("userSig");
    }

    public String getTeacherName() {
        return getIntent().getStringExtra("teacherName");
    }

    public String getTeacherAvatar() {
        return getIntent().getStringExtra("teacherAvatar");
    }

    public String getStudentName() {
        return getIntent().getStringExtra("studentName");
    }


    /**
     * 判断是否有未授权权限，有则发起授权请求。
     *
     * @return true 表示无授权异常。
     */
    protected boolean checkPermission() {
        // Below API 23 permissions are granted at install, so TRTC may start at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        List<String> permissionList = new ArrayList<>();

        // Four permissions are checked; each missing one is added to the request.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissionList.size() != 0) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[0]), REQ_PERMISSION_CODE);
            // Returning false keeps onCreate from starting TRTC until the result arrives.
            return false;
        }
        return true;
    }

    protected static final int REQ_PERMISSION_CODE = 0x1000;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQ_PERMISSION_CODE) {
            // Counts granted entries for this request code only; other codes are ignored.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    mGrantedCount++;
                }
            }
            // TRTC starts only if every requested permission was granted, e.g. 2 of 3 granted
            // gives 2 != 3 and nothing starts, with no new request. When both arrays are empty, 0
            // == 0 and TRTC starts.
            if (mGrantedCount == permissions.length) {
                initTRTC();
            }
            // Reset so the next result is counted from zero.
            mGrantedCount = 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //按下返回键
            // Back opens the exit confirmation instead of finishing; a second press while it shows
            // does nothing here.
            if (!outLiveVideoPop.isShowing()){
                outLiveVideoPop.showPopupWindow();
            }
        }
        // Returns false for every key without calling the super method.
        return false;
    }
}
