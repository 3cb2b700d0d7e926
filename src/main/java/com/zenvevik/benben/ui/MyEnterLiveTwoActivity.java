/*
 * Runs a live class screen where the student publishes camera and microphone to a TRTC room while
 * watching the teacher's video. It also uses an IM group, named by the room number as text, for
 * bullet chat and an audience counter. The room IDs, signature and names are read from the Intent
 * extras that start writes. onCreate joins the group first and starts TRTC only once every
 * permission is held, either at once or after onRequestPermissionsResult. Member enter and leave
 * callbacks post to audienceHandler. A screen-dim wake lock spans onResume to onPause, and
 * onDestroy leaves the room and the group.
 */
package com.zenvevik.benben.ui;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenvevik.benben.R;
import com.zenvevik.benben.bean.BulletChatMsgInfo;
import com.zenvevik.benben.pop.OutLiveVideoPop;
import com.zenvevik.benben.ui.adapter.BulletChatAdapter;
import com.zenvevik.benben.utils.DensityUtil;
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
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.xuexiang.xutil.system.KeyboardUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MyEnterLiveTwoActivity extends AppCompatActivity {

    // TRTC SDKAppID placeholder, replace with the real application id
    private static final int SDK_APP_ID = 0;

    /**
     * Set in initTRTC from the shared instance; later calls such as changeMike and exitRoom go
     * through TRTCCloud.sharedInstance directly, so this field is not required for them.
     */
    private TRTCCloud mTRTCCloud;
    private Context context;
    private TextView tvAudienceSize;
    private EditText etMsg;
    private RecyclerView rvMsg;
    private TXCloudVideoView cloudVideoView;
    private BulletChatAdapter bulletChatAdapter;
    private OutLiveVideoPop outLiveVideoPop;
    private TextView tvSoftKey;
    private TXCloudVideoView cloudVideoViewStudent;
    private TextView tvEnd;
    private TextView tvStudentName;
    /**
     * changeMike swaps the images of ivMikeFlag and ivMike together so both always show the same
     * microphone state.
     */
    private ImageView ivMikeFlag,ivMike,ivCamera;
    /**
     * Codes for audienceHandler: INIT starts the member-list fetch, ADD and REMOVE move memberSize
     * by one each.
     */
    public static final int HANDLER_TYPE_ADD_AUDIENCE = 2;
    public static final int HANDLER_TYPE_REMOVE_AUDIENCE = 3;
    public static final int HANDLER_TYPE_INIT_AUDIENCE = 1;
    /**
     * Audience count shown as "N人观看"; the paged member fetch adds to it, and enter and leave
     * messages then adjust it, with REMOVE clamped at zero.
     */
    private int memberSize=0;
    public static final boolean FRONT_CAMERA = true;
    public static final boolean BACK_CAMERA = false;
    /**
     * Passed to startLocalPreview and switchCamera; true selects the front camera, as FRONT_CAMERA
     * shows.
     */
    public boolean camera = FRONT_CAMERA;
    /**
     * Starts true to match initTRTC, which starts local audio, so the first changeMike call mutes.
     */
    public boolean mikeFlag = true;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Kept so that onDestroy can remove the same listener instance it added.
     */
    private V2TIMSimpleMsgListener groupMsgListener;  // removed in onDestroy

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_live_two);
        context=this;
        initPop();
        initView();
        initBulletChatRecyclerView();
        // The group join does not wait for permissions, so chat and the audience count work even
        // while TRTC setup is pending.
        joinGroup();
        // checkPermission returns false after it has asked for missing permissions; initTRTC then
        // runs from onRequestPermissionsResult instead.
        if (checkPermission()){
            initTRTC();
        }
        ImmersionBar.with(this).init();
        KeyboardUtils.registerSoftInputChangedListener(this, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                Log.i("liveroom", "onSoftInputChanged");
                // The spacer view takes the reported keyboard height, pushing the layout above it
                // by that amount (0 when the keyboard hides).
                ViewGroup.LayoutParams layoutParams = tvSoftKey.getLayoutParams();
                layoutParams.height=height;
                tvSoftKey.setLayoutParams(layoutParams);
            }
        });
        // The lock must exist before onResume, which runs after onCreate and acquires it.
        changliang();
    }
    private void changliang() {
        //获取PowerManager对象
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //SCREEN_DIM_WAKE_LOCK表示唤醒设备，屏幕变暗
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"My Lock");
        // Without reference counting, the one release in onPause undoes any number of acquires
        // from onResume.
        wakeLock.setReferenceCounted(false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
    }
    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
    }
    private void initPop() {
        outLiveVideoPop = new OutLiveVideoPop(MyEnterLiveTwoActivity.this);
        outLiveVideoPop.setOnSelectExitListener(new OutLiveVideoPop.OnSelectExitListener() {
            @Override
            public void exit(View view) {
                MyEnterLiveTwoActivity.this.finish();
            }
        });
    }

    /**
     * Scales by the largest unit the size reaches; the BigDecimal round trip returns the same
     * float, so no rounding happens: 999 gives "999", 2500 gives "2.5千", 15000 gives "1.5万", 1234
     * gives "1.234千".
     */
    public String formatAudienceSize(int size){
        String temp="";
        if (size<1000){
            temp=""+size;
        }
        if (size>=1000&&size<10000){
            float num=size/1000.0f;
            BigDecimal bigDecimal = new BigDecimal(num);
            temp=bigDecimal.floatValue()+"千";
        }
        if (size>=10000&&size<1000000){
            float num=size/10000.0f;
            BigDecimal bigDecimal = new BigDecimal(num);
            temp=bigDecimal.floatValue()+"万";
        }
        if (size>=1000000&&size<10000000){
            float num=size/1000000.0f;
            BigDecimal bigDecimal = new BigDecimal(num);
            temp=bigDecimal.floatValue()+"百万";
        }
        if (size>=10000000){
            float num=size/10000000.0f;
            BigDecimal bigDecimal = new BigDecimal(num);
            temp=bigDecimal.floatValue()+"千万";
        }
        return temp;
    }


    public void exitGroup(){
        // The group ID is the int room ID converted to text, the same key used by joinGroup, the
        // listeners and sendBulletChatMsg.
        V2TIMManager.getInstance().quitGroup(""+getRoomId(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i("liveroom", "退出群组成功");
            }

            @Override
            public void onError(int i, String s) {
                Log.i("liveroom", "提出群组失败");
            }
        });
    }

    private void joinGroup() {
        // After a successful join, the INIT message makes the handler fetch the member list, which
        // seeds memberSize.
        V2TIMManager.getInstance().joinGroup(""+getRoomId(), "", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // The screen may be gone before the join succeeds.
                if (audienceHandler != null) {
                    audienceHandler.sendEmptyMessage(HANDLER_TYPE_INIT_AUDIENCE);
                }
            }

            @Override
            public void onError(int i, String s) {
                Log.i("liveroom", "进入群失败"+i+"  "+s);
            }
        });
        // This replaces the single group listener on the V2TIMManager singleton; onDestroy clears
        // it again.
        V2TIMManager.getInstance().setGroupListener(new V2TIMGroupListener() {
            @Override
            public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
                super.onMemberEnter(groupID, memberList);
                if (groupID.equals((""+getRoomId()))){
                    for (int i = 0; i < memberList.size(); i++) {
                        // Each new member who is neither the teacher nor this student adds one, so
                        // one event with three viewers posts three ADD messages.
                        if (!memberList.get(i).getUserID().equals(getTeacherId())&&!memberList.get(i).getUserID().equals(getStudentId())){
                            audienceHandler.sendEmptyMessage(HANDLER_TYPE_ADD_AUDIENCE);
                        }
                    }
                }
            }
            @Override
            public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
                super.onMemberLeave(groupID, member);
                // The teacher was never counted.
                if (groupID.equals((""+getRoomId()))&&!member.getUserID().equals(getTeacherId())){
                    audienceHandler.sendEmptyMessage(HANDLER_TYPE_REMOVE_AUDIENCE);
                }
            }
        });
        groupMsgListener = new V2TIMSimpleMsgListener() {
            @Override
            public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
                super.onRecvGroupTextMessage(msgID, groupID, sender, text);
                // The callback receives messages from every group the user is in, so only text for
                // this room reaches the chat list.
                if (groupID.equals(""+getRoomId())){
                    bulletChatAdapter.addData(new BulletChatMsgInfo(text,sender.getNickName()));
                    bulletChatAdapter.notifyDataSetChanged();
                }
            }
        };
        V2TIMManager.getInstance().addSimpleMsgListener(groupMsgListener);
    }

    /**
     * The handler is created on the main thread, so the SDK callbacks' count changes and label
     * updates run there one at a time.
     */
    Handler audienceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_TYPE_INIT_AUDIENCE:
                    // Sequence 0 requests the first page; getAllGroupMemberList follows later
                    // pages itself.
                    getAllGroupMemberList(0);
                    break;
                case HANDLER_TYPE_ADD_AUDIENCE:
                    ++memberSize;
                    tvAudienceSize.setText(memberSize+"人观看");
                    break;
                case HANDLER_TYPE_REMOVE_AUDIENCE:
                    --memberSize;
                    // A leave can arrive for someone who was never counted, so the count stays at
                    // zero instead of going negative.
                    if (memberSize<0){
                        memberSize=0;
                    }
                    tvAudienceSize.setText(memberSize+"人观看");
                    break;
            }
        }
    };

    private void initBulletChatRecyclerView() {
        bulletChatAdapter = new BulletChatAdapter();
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(MyEnterLiveTwoActivity.this);
        //设置LinearLayoutManager 从底部开始布局
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        rvMsg.setLayoutManager(linearLayoutManager);
        rvMsg.setAdapter(bulletChatAdapter);
        // A fully transparent 5sp divider only adds spacing between chat rows.
        new DividerBuilder(context)
                .size(DensityUtil.sp2px(context,5))
                .color(Color.parseColor("#00000000"))
                .build()
                .addTo(rvMsg);
    }

    private void initView() {
        cloudVideoView=findViewById(R.id.live_cloud_view_main);
        findViewById(R.id.iv_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the note screen for the same section that was passed to start.
                NoteActivity.start(context,getSectionId());
            }
        });
        rvMsg=findViewById(R.id.rv_msg);
        etMsg=findViewById(R.id.et_msg);
        ImageView ivAvatar=findViewById(R.id.iv_avatar);
        TextView tvTeacherName=findViewById(R.id.tv_teacher_name);
        tvSoftKey=findViewById(R.id.tv_soft_key);
        tvAudienceSize=findViewById(R.id.tv_audience_size);
        cloudVideoViewStudent=findViewById(R.id.live_cloud_view_student);
        tvEnd=findViewById(R.id.tv_end);
        tvStudentName=findViewById(R.id.tv_student_name);
        ivMikeFlag=findViewById(R.id.iv_mike_flag);
        ivCamera=findViewById(R.id.iv_camera);
        tvStudentName.setText(getStudentName());
        View tvExit=findViewById(R.id.tv_exit);
        ivCamera.setOnClickListener(v -> changeCamera());
        ivMike=findViewById(R.id.iv_mike);
        ivMike.setOnClickListener(v -> changeMike());
        tvExit.setOnClickListener(v -> outLiveVideoPop.showPopupWindow());
        tvTeacherName.setText(getTeacherName());
        Glide.with(this).load(getTeacherAvatar()).into(ivAvatar);
        etMsg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's send action posts a message; returning false leaves the
                // editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendBulletChatMsg();//发送弹幕
                }
                return false;
            }
        });
        TextView tvBar=findViewById(R.id.tv_bar);
        ViewGroup.LayoutParams layoutParams = tvBar.getLayoutParams();
        // The bar is sized to the status bar height so the views below start beneath it.
        layoutParams.height= DensityUtil.getStatusBarHeight();
        tvBar.setLayoutParams(layoutParams);
    }

    public void changeCamera(){
        // The flag is toggled before switching, so each tap moves between the front camera (true)
        // and the back camera.
        camera=!camera;
        TXDeviceManager txDeviceManager = TRTCCloud.sharedInstance(getApplicationContext()).getDeviceManager();
        txDeviceManager.switchCamera(camera);
    }

    /**
     * Pages through the common members, counting everyone except the teacher (this student
     * included), and recurses with the returned nextSeq until it is 0; an error stops the paging
     * with the count so far.
     */
    public void getAllGroupMemberList(int nextSeq) {
        V2TIMManager.getGroupManager().getGroupMemberList(""+getRoomId(), V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_COMMON, nextSeq, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                for (int i = 0; i < v2TIMGroupMemberInfoResult.getMemberInfoList().size(); i++) {
                    if (!v2TIMGroupMemberInfoResult.getMemberInfoList().get(i).getUserID().equals(getTeacherId())){
                        ++memberSize;
                    }
                }
                tvAudienceSize.setText(memberSize+"人观看");
                if (v2TIMGroupMemberInfoResult.getNextSeq() != 0) {
                    // The SDK returns nextSeq as a long, and this method takes an int, so it is
                    // narrowed here.
                    getAllGroupMemberList((int) v2TIMGroupMemberInfoResult.getNextSeq());
                }
            }

            @Override
            public void onError(int i, String s) {
                Log.i("liveroom", "获取群成员失败"+i+"  "+s);
            }
        });
    }

    public void changeMike(){
        // The flag is flipped first, so true here means the microphone was just turned back on.
        mikeFlag=!mikeFlag;
        if (mikeFlag){
            TRTCCloud.sharedInstance(getApplicationContext()).startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);
            ivMikeFlag.setImageResource(R.mipmap.ic_mike_small);
            ivMike.setImageResource(R.mipmap.ic_mike_student);
        }else {
            TRTCCloud.sharedInstance(getApplicationContext()).stopLocalAudio();
            ivMikeFlag.setImageResource(R.mipmap.ic_mike_close_small);
            ivMike.setImageResource(R.mipmap.ic_mike_close_student);
        }
    }

    /**
     * The extra keys written here must match the getters below, which are this screen's only
     * source of room data.
     */
    public static void start(Context context,String student_id,String teacher_id,int roomId,String userSig,String name ,String avatar,String student_name,String section_id) {
        Intent intent = new Intent(context, MyEnterLiveTwoActivity.class);
        intent.putExtra("studentId", student_id);
        intent.putExtra("teacherId", teacher_id);
        intent.putExtra("roomId", roomId);
        intent.putExtra("userSig", userSig);
        intent.putExtra("teacherName", name);
        intent.putExtra("teacherAvatar", avatar);
        intent.putExtra("studentName", student_name);
        intent.putExtra("section_id", section_id);
        context.startActivity(intent); // 启动活动
    }

    private String getSectionId() {
        return getIntent().getStringExtra("section_id");
    }

    private void initTRTC() {
        // The listener reacts only to the teacher's video and the teacher leaving; errors are only
        // logged.
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        mTRTCCloud.setListener(new TRTCCloudListener() {
            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                super.onError(errCode, errMsg, extraInfo);
                Log.i("liveroom", "进入房间失败 ：   msg : "+errMsg);
            }
            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                // The teacher's video takes over the main view on the small stream and hides the
                // end banner; other students also publish as anchors.
                if (available && userId.equals(getTeacherId())) {
                    tvEnd.setVisibility(View.GONE);
                    TRTCCloud.sharedInstance(getApplicationContext()).startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL, cloudVideoView);
                }
            }
            @Override
            public void onRemoteUserLeaveRoom(String userId, int reason) {
                super.onRemoteUserLeaveRoom(userId, reason);
                // Showing tvEnd marks the lesson as over; a later video from the teacher hides it
                // again.
                if (userId.equals(getTeacherId())){
                    tvEnd.setVisibility(View.VISIBLE);
                }
            }
        });
        TRTCCloudDef.TRTCParams trtcCloudParams = new TRTCCloudDef.TRTCParams();
        trtcCloudParams.sdkAppId = SDK_APP_ID;
        trtcCloudParams.userId = getStudentId();
        trtcCloudParams.roomId = getRoomId();
        trtcCloudParams.userSig = getUserSig();
        // The anchor role lets the student publish audio and video, not just watch.
        trtcCloudParams.role = TRTCCloudDef.TRTCRoleAnchor;
        // Preview and audio start before enterRoom, so publishing begins as soon as the room is
        // entered.
        mTRTCCloud.startLocalPreview(camera, cloudVideoViewStudent);
        mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC);
        mTRTCCloud.enterRoom(trtcCloudParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The TRTC room is left before the IM group; both run after super.onDestroy.
        exitRoom();
        exitGroup();
        if (audienceHandler != null) {
            audienceHandler = null;
        }
        // Stops hearing this room's IM events once the screen is gone.
        V2TIMManager.getInstance().setGroupListener(null);
        V2TIMManager.getInstance().removeSimpleMsgListener(groupMsgListener);
        KeyboardUtils.unregisterSoftInputChangedListener(this);
    }

    /**
     * Stops audio and preview, exits the room, drops the listener and then destroys the shared
     * instance, so any later sharedInstance call builds a new one.
     */
    public void exitRoom(){
        if (mTRTCCloud!=null){
            mTRTCCloud=null;
        }
        TRTCCloud.sharedInstance(getApplicationContext()).stopLocalAudio();
        TRTCCloud.sharedInstance(getApplicationContext()).stopLocalPreview();
        TRTCCloud.sharedInstance(getApplicationContext()).exitRoom();           //退出房间
        TRTCCloud.sharedInstance(getApplicationContext()).setListener(null);
        TRTCCloud.destroySharedInstance();//销毁单例，请在你完全不需要 SDK 的时候再去调用
    }

    //点击发送-发送弹幕
    public void sendBulletChatMsg(){
        // Surrounding spaces are trimmed; an empty or all-space message only shows a toast and
        // leaves the input as it is.
        String msg=etMsg.getText().toString().trim();
        if (TextUtils.isEmpty(msg)){
            ToastUtil.toastShortMessage("消息内容不能未空");
            return;
        }
        etMsg.setText("");
        KeyboardUtils.hideSoftInput(etMsg);
        // The text is sent to the group named by the room ID at high priority.
        V2TIMManager.getInstance().sendGroupTextMessage(msg, ""+getRoomId(), V2TIMMessage.V2TIM_PRIORITY_HIGH, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                Log.i("liveroom", "弹幕消息发送成功");
                // On success, the sent text is added locally with the nickname carried by the
                // returned message.
                bulletChatAdapter.addData(new BulletChatMsgInfo(msg,v2TIMMessage.getNickName()));
                bulletChatAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int i, String s) {
                Log.i("liveroom", "弹幕消息发送失败");
            }
        });
    }

    public String getStudentId(){
        return getIntent().getStringExtra("studentId");
    }

    public int getRoomId(){
        // If the extra is missing, this returns 0, which would name group "0".
        return getIntent().getIntExtra("roomId",0);
    }

    public String getTeacherId(){
        return getIntent().getStringExtra("teacherId");
    }

    public String getUserSig(){
        return getIntent().getStringExtra("userSig");
    }

    public String getTeacherName(){
        return getIntent().getStringExtra("teacherName");
    }

    public String getTeacherAvatar(){
        return getIntent().getStringExtra("teacherAvatar");
    }

    public String getStudentName(){
        return getIntent().getStringExtra("studentName");
    }

    protected static final int REQ_PERMISSION_CODE = 0x1000;
    /**
     * Counts granted results for a single callback and is reset to 0 afterwards.
     */
    protected int mGrantedCount = 0;
    protected boolean checkPermission(){
        // Below API 23, permissions are granted at install, so the method returns true without
        // asking.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            List<String> permissions = new ArrayList<>();
            if(ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                permissions.add(WRITE_EXTERNAL_STORAGE);
            }
            if(ActivityCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED){
                permissions.add(CAMERA);
            }
            if(ActivityCompat.checkSelfPermission(this, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                permissions.add(RECORD_AUDIO);
            }
            if(ActivityCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                permissions.add(READ_EXTERNAL_STORAGE);
            }
            // Only the missing permissions are requested, and false tells onCreate to wait for the
            // result.
            if(permissions.size() != 0){
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[0]),
                        REQ_PERMISSION_CODE);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQ_PERMISSION_CODE){
            for (int ret : grantResults) {
                if (ret == PackageManager.PERMISSION_GRANTED) mGrantedCount++;
            }
            // TRTC starts only if every requested permission was granted; one denial leaves this
            // screen without video.
            if(mGrantedCount == permissions.length) {
                initTRTC();
            }
            mGrantedCount = 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit popup unless it is already showing; leaving happens only through the
        // popup's exit listener, which finishes the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (!outLiveVideoPop.isShowing()){
                outLiveVideoPop.showPopupWindow();
            }
        }
        return false;
    }
}
