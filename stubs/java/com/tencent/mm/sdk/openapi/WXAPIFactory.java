// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): a billing stand-in with no WeChat behind
// it. sendReq(PayReq) answers at once the way WeChat calls back: it starts the app's
// <package>.wxapi.WXPayEntryActivity (FLAG_ACTIVITY_NEW_TASK) with these extras:
//   "_wxapi_command_type"     int     ConstantsAPI.COMMAND_PAY_BY_WX
//   "_wxapi_baseresp_errcode" int     -2 (cancelled, unpaid) unless a test set WXAPIFactory.answer
// handleIntent reads them back into a PayResp and calls onResp. Other requests are refused.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    /** Answer of the pay stand-in. */
    public interface Answer {
        /** The errCode to answer the request with. */
        int pay(PayReq req);
    }

    /** Hook for tests only; null means every payment answers -2 (unpaid). */
    public static Answer answer;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context);
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            Answer a = answer;
            int errCode = a == null ? -2 : a.pay((PayReq) req);
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
            intent.putExtra(EXTRA_ERR_CODE, errCode);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
            handler.onResp(resp);
            return true;
        }
    }
}
