/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), sign-in: a message WeChat hands over.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public String description;
    /**
     * Typed Object here, IMediaObject in the SDK.
     */
    public Object mediaObject;
}
