/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), sign-in: app data in a message.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXAppExtendObject {
    public String extInfo;
    public String filePath;
}
