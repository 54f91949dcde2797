/* Stand-in for the WeChat SDK class BaseResp: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.tencent.mm.opensdk.modelbase;

/** WeChat's answer to a request. */
public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
}
