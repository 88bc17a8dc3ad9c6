/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), sign-in: WeChat's answer; errCode 0
 * is success.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
