/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), sign-in, which is not rebuilt: the
 * command types this app reads.
 */
package com.tencent.mm.opensdk.constants;

public class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;
}
