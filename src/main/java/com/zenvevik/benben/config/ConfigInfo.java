/*
 * Holds shared constants: an application identifier and the string tags that mark custom
 * call-control messages between the student and teacher sides. The tags cover inviting, agreeing
 * to and ending voice and video calls, plus the teacher switching a student's microphone and
 * camera on or off. Each tag is matched by its exact string value.
 */
package com.zenvevik.benben.config;

public class ConfigInfo {
    public static final int APP_ID = 0; //应用标识
    public static final String CUSTOM_MSG_STUDENT_INVITE_VOICE_CALL = "student_invite_voice_call";//学生发起语音请求
    public static final String CUSTOM_MSG_TEACHER_AGREE_VOICE_CALL = "teacher_agree_voice_call";//老师同意语音请求
    public static final String CUSTOM_MSG_STUDENT_INVITE_VIDEO_CALL = "student_invite_video_call";//学生发起视频请求
    public static final String CUSTOM_MSG_TEACHER_AGREE_VIDEO_CALL = "teacher_agree_video_call";//老师同意视频请求
    public static final String CUSTOM_MSG_TEACHER_END_CALL = "teacher_end_call";//老师结束通话
    public static final String CUSTOM_MSG_STUDENT_END_CALL = "student_end_call";//学生结束通话
    public static final String CUSTOM_MSG_OPEN_MIKE = "open_mike";//老师打开学生麦克风
    public static final String CUSTOM_MSG_CLOSE_MIKE = "close_mike";//老师关闭学生麦克风
    public static final String CUSTOM_MSG_OPEN_VIDEO = "open_video";//老师打开学生摄像头
    public static final String CUSTOM_MSG_CLOSE_VIDEO = "close_video";//老师关闭学生摄像头
}
