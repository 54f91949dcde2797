/* Stand-in for the WeChat SDK interface IWXAPIEventHandler: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Receives what the WeChat app sends back. */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
