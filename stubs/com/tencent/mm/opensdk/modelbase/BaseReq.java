/* Stand-in for the WeChat SDK class BaseReq: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.tencent.mm.opensdk.modelbase;

/** A request sent to WeChat. */
public abstract class BaseReq {

    public String transaction;
}
