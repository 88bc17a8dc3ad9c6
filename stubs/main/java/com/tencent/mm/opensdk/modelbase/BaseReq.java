/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), sign-in: a request to or from WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
