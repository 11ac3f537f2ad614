/*
 * Static bridge between Unity and one shared BillingManager_Google. Each entry point parses its
 * string argument with UnityParams and passes the fields on to that manager. _TAG_BillManageSet
 * has to run first, because it reads the debug flag and creates the manager; until then the
 * charge, paid and query calls do nothing. Purchase queries carry a numeric type: 1 after init, 2
 * after a paid report and 3 for a missing-order request.
 */
package com.customer.billManage;

import android.app.Activity;

import com.customer.CommonFunc;
import com.customer.UnityParams;
import com.customer.UnityReflection;

public enum NativeBill
{
    INSTANCE;
    public static boolean bDebug = false;
    private static String TAG = "NativeBill";

    public static BillingManager_Google mBillingManager = null;
    private static String SDK_version = "";

    public static void _TAG_BillManageSet()
    {
        //获取debug模式
        CommonFunc.LogD(TAG,"_TAG_BillManageSet");
        bDebug = CommonFunc.getDebugMode();
        BillingManager_Google.BillingManagerSet(bDebug);
        // The null check keeps a single manager across repeated setup calls, but the debug flag is
        // read again and pushed to BillingManager_Google on every call.
        if(mBillingManager == null) {
            mBillingManager = new BillingManager_Google(getUnityActivity());
        }
    }

    public static boolean _TAG_BillInit(String para)
    {

        CommonFunc.LogD(TAG,"_TAG_BillInit(" + para + ")");
        UnityParams params = UnityParams.parse(para);
        if(mBillingManager != null) {
            // The routing names are stored statically before billInit and the first purchase query
            // run, so they are already in place when those calls start.
            BillingManager_Google.GameObjectNameSet(params.getString("gameobject"));
            BillingManager_Google.MethodNameSet(params.getString("method"));
            BillingManager_Google.BillInitNotifySet(params.getString("notify"));
            BillingManager_Google.BillProcessNotifySet(params.getString("billProcessCB"));
            BillingManager_Google.BillChecKNotifySet(params.getString("billCheckCB"));

            mBillingManager.billInit(params.getString("billInit"));
            _TAG_QueryPurchasesAsync(1, null);
        }else{
            // When the manager is missing, this call creates it but returns false without storing
            // any callback names, so the caller has to call _TAG_BillInit again.
            CommonFunc.LogD(TAG,"_TAG_BillInit failed");
            _TAG_BillManageSet();
            return false;
        }

        return true;
    }

    public static void _TAG_GetRawMissingOrder(String para)
    {
        CommonFunc.LogD(TAG,"_TAG_GetRawMissingOrder(" + para + ")");
        UnityParams params = UnityParams.parse(para);
        // Only this type 3 path forwards a timeKey; the other query paths pass null.
        _TAG_QueryPurchasesAsync(3, params.getString("timeKey"));
    }

    public static void _TAG_QueryPurchasesAsync(int type, String timekey)
    {
        if(mBillingManager != null) {
            mBillingManager.queryPurchasesAsync(type, timekey);
        }
    }

    public static void _TAG_Charge(String para)
    {
        CommonFunc.LogD(TAG,"_TAG_Charge(" + para + ")");
        if(mBillingManager != null) {
            UnityParams params = UnityParams.parse(para);
            mBillingManager.launchBillingFlow(params.getString("productId"), params.getString("uuid"));
        }
    }

    public static void _TAG_BillPaid(String para)
    {
        CommonFunc.LogD(TAG,"_TAG_BillPaid(" + para + ")");
        if(mBillingManager != null) {
            UnityParams params = UnityParams.parse(para);
            mBillingManager.paidBillListUpdate(params.getString("productId"), params.getString("orderId"));
            // After the paid product and order are recorded, a type 2 query reads the purchases
            // again.
            _TAG_QueryPurchasesAsync(2, null);
        }
    }

    public static Activity getUnityActivity()
    {
        return UnityReflection.GetUnityActivity();
    }
}
