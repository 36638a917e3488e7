package com.baidu.android.pushservice.message;

/**
 * Stand-in for the Baidu push SDK's PublicMsg: a public (notification) message.
 */
public class PublicMsg {

    /** 标题 */
    public String mTitle;

    /** 内容 */
    public String mDescription;

    /** 接收消息的应用包名 */
    public String mPkgName;
}
