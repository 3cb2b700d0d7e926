package com.tencent.imsdk.v2;

/** Stand-in for Tencent IM's V2TIMOfflinePushInfo: empty, offline push is not simulated. */
public class V2TIMOfflinePushInfo {
}
