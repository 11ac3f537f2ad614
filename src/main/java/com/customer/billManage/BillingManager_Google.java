/*
 * Connects a Unity game to Google Play Billing: it queries in-app product details, launches
 * purchases, scans owned purchases and consumes those the game has recorded as delivered. Each
 * outcome goes back as a UnityMessage built from the static gameObjectName and methodName, with a
 * notify value the game supplies, so the static setters must run before any report is sent. Every
 * client call passes through startServiceConnectionIfNeeded, which runs the work at once when
 * connected or after a successful setup. Purchase updates and queryPurchasesAsync both feed
 * processPurchases, which either reports one undelivered purchase or hands recorded ones to
 * dealConsumeList.
 */
package com.customer.billManage;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.customer.UnityMessage;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class BillingManager_Google {
    private static final String TAG = "BillingManager";
    /**
     * Chooses the ProductDetails path (true) or the SkuDetails path (false) in billInit and
     * launchBillingFlow. It is set only inside the constructor's connection callback, so calls
     * made before that callback runs take the SkuDetails path.
     */
    private static boolean isSupportV5 = false;
    /**
     * Read once when the class loads, from a string resource of UnityPlayer.currentActivity, so
     * that activity must already exist; only the exact text "true" enables it.
     */
    public static final boolean isUseProductDetail =  UnityPlayer.currentActivity.getString(R.string.billingIsUseProductDetail).equals("true");
    /**
     * Receiver object name used by every UnityMessage this class sends; paired with methodName
     * below.
     */
    private static String gameObjectName;
    private static String methodName;

    /**
     * Notify values that let the game tell init results, purchase or consume results, and
     * purchase-check replies apart.
     */
    private static String billInitNotify;
    private static String billProcessNotify;
    private static String billCheckNotify;
    private final Activity mActivity;
    /**
     * Static, so it is shared by all instances. It holds product ids of PURCHASED purchases seen
     * by processPurchases, without duplicates. An id leaves it only when its consume succeeds, and
     * its emptiness drives the noOrder/haveOrder reply.
     */
    private static List<String> purchaseNeedProcessList = new ArrayList<>();
    /**
     * Record of a product the game has already delivered: product id and order id come from
     * paidBillListUpdate, and the purchase token is filled in by processPurchases when a matching
     * purchase is found.
     */
    private static class PaidBill {
        String paidBill = null;
        String token = null;
        String orderId = null;
    }
    /**
     * Per-instance delivery records, looked up by product id in processPurchases and by token in
     * dealConsumeList; launchBillingFlow empties it before each new purchase.
     */
    private List<PaidBill> paidBillList = new ArrayList<>();

    /**
     * Logs only while bDebug is true; the constructor's feature-check messages use Log.d directly
     * and are always logged.
     */
    private void LogD(String tag, String msg){
        if (bDebug) {
            Log.d(tag, msg);
        }
    }

    public static void BillingManagerSet(boolean set){
        bDebug = set;
    }
    public static void GameObjectNameSet(String msg) {
        gameObjectName = msg;
    }
    public static void MethodNameSet(String msg) {
        methodName = msg;
    }
    public static void BillInitNotifySet(String msg) {
        billInitNotify = msg;
    }
    public static void BillProcessNotifySet(String msg) {
        billProcessNotify = msg;
    }
    public static void BillChecKNotifySet(String msg) {
        billCheckNotify = msg;
    }
    private static boolean bDebug = false;

    /**
     * Returns the first product id of the purchase, or "" when the purchase is null or lists no
     * products, so callers can compare with equals without null checks.
     */
    private String getProduct(Purchase purchase)
    {
        List<String> products = new ArrayList<String>();
        if (purchase != null) {
            products = purchase.getProducts();
        }
        if (products.size()>0) {
            LogD(TAG,"getProduct :" + products.get(0));
            return products.get(0);
        }
        else
        {
            LogD(TAG,"getProduct failed");
            return "";
        }
    }
    /**
     * Scans for the first purchase whose state is not PURCHASED and returns its product id; it
     * returns "" when the list is null, empty or fully purchased, which is the usual case for a
     * cancel report.
     */
    public String getSpecialPurchaseProductID(List<Purchase> purchases)
    {
        if(purchases!=null){
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState()!=Purchase.PurchaseState.PURCHASED) {
                    return getProduct(purchase);
                }
            }
        }
        return "";
    }
    /**
     * The loop body returns on its first pass, so this yields the first entry's SKU, or "" for a
     * null or empty list.
     */
    public String getSpecialSkuProductID(List<SkuDetails> skuList)
    {
        if(skuList!=null){
            for (SkuDetails productDetail : skuList) {
                return productDetail.getSku();
            }
        }
        return "";
    }
    /**
     * Same first-entry rule as getSpecialSkuProductID, for ProductDetails.
     */
    public String getSpecialProductProductID(List<ProductDetails> skuList)
    {
        if(skuList!=null){
            for (ProductDetails productDetail : skuList) {
                return productDetail.getProductId();
            }
        }
        return "";
    }
    private final BillingClient mBillingClient;

    /**
     * Builds the client with the purchase listener and opens the connection right away. That
     * connection is the one place where isSupportV5 is decided.
     */
    public BillingManager_Google(Activity activity) {
        LogD(TAG,"BillingManager_Google");
        // A listener for updates that result from calls to launchBillingFlow() or when the
        // user makes a purchase from the Play Store itself rather than via the app.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
            // A null purchase list with OK does not match here and falls through to the last
            // branch, which reports "fail".
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                LogD(TAG,"onPurchasesUpdated OK");
                processPurchases(purchases, 0);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                LogD(TAG,"onPurchasesUpdated USER_CANCELED");
                UnityMessage unityMessage = new UnityMessage(gameObjectName, methodName);
                unityMessage.put("notify", billProcessNotify);
                unityMessage.put("result", "cancel");
                unityMessage.put("message", msgEncB64BeforeSend(""));
                unityMessage.put("productId",getSpecialPurchaseProductID(purchases));
                unityMessage.send();
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                LogD(TAG,"onPurchasesUpdated ITEM_ALREADY_OWNED");
                // Already owned: re-query owned purchases in mode 0 so the owned item passes
                // through processPurchases and is reported or consumed there.
                queryPurchasesAsync(0, null);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                LogD(TAG,"onPurchasesUpdated SERVICE_DISCONNECTED");
                // A lost connection during the flow is reported to the game as a failure; the next
                // call that needs the client reconnects through startServiceConnectionIfNeeded.
                UnityMessage unityMessage = new UnityMessage(gameObjectName, methodName);
                unityMessage.put("notify", billProcessNotify);
                unityMessage.put("result", "fail");
                unityMessage.put("productId",getSpecialPurchaseProductID(purchases));
                unityMessage.put("message", msgEncB64BeforeSend(billingResult.getDebugMessage()));
                unityMessage.send();
            } else {
                LogD(TAG,"onPurchasesUpdated other ResponseCode:" + billingResult.getResponseCode() + ",message:" + billingResult.getDebugMessage());
                UnityMessage unityMessage = new UnityMessage(gameObjectName, methodName);
                unityMessage.put("notify", billProcessNotify);
                unityMessage.put("result", "fail");
                unityMessage.put("productId",getSpecialPurchaseProductID(purchases));
                unityMessage.put("message", msgEncB64BeforeSend(billingResult.getDebugMessage()));
                unityMessage.send();
            }
        };

        mActivity = activity;
        // Pending support for one-time products lets PENDING purchases reach processPurchases,
        // which reports them as "pending" instead of delivering them.
        mBillingClient = BillingClient.newBuilder(mActivity)
                        .enablePendingPurchases(
                            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                        .setListener(purchasesUpdatedListener)
                        .build();

        // No fail message is passed, so if this first setup fails nothing reaches Unity and
        // isSupportV5 stays false.
        startServiceConnectionIfNeeded(()->{

            if(isUseProductDetail){
                BillingResult billingResult = mBillingClient.isFeatureSupported("fff");
                // Only an OK result from the feature check turns on the ProductDetails path; any
                // other code, or the resource flag being off, keeps the SkuDetails path.
                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK )
                {
                    isSupportV5 = true;
                    Log.d(TAG,"Current Device is support the newer Google Play Service");
                }else
                {
                    isSupportV5 = false;
                    Log.d(TAG,"Current Device is not support the newer Google Play Service "+billingResult.getDebugMessage() + "    ConnectionState::" + mBillingClient.getConnectionState());
                }
            }else
            {
                isSupportV5 = false;
                Log.d(TAG,"Not Use ProductDetail");
            }
        },null);
    }

    /**
     * Takes a comma-separated list of product ids, e.g. "a,b" gives ["a","b"]; parts are not
     * trimmed, so "a, b" asks for " b".
     */
    public void billInit(String SKU) {
        LogD(TAG,"billInit");

        String[] SKU_id = SKU.split(",");

        if (isSupportV5)
        {
            ProductDetailsResponseListener productDetailsResponseListener = (billingResult, productDetailsList) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                    List<String> skuList1 = new ArrayList<>();
                    for (ProductDetails productDetail : productDetailsList) {
                        LogD(TAG,"billInit Found sku: " + productDetail);
                        skuList1.add(productDetail.getProductId());
                    }
                    // Only ids that Play returned are listed, so the game sees which of the
                    // requested products exist; the JSON array text, e.g. ["a"], is Base64-encoded
                    // before sending.
                    JSONArray jsonArray = new JSONArray(skuList1);
                    String skuStr1 = jsonArray.toString();
                    LogD(TAG,"billInit skuStr1: " + skuStr1);
                    UnityMessage unityMessage = new UnityMessage(gameObjectName, methodName);
                    unityMessage.put("notify", billInitNotify);
                    unityMessage.put("validProducts", msgEncB64BeforeSend(skuStr1));
                    unityMessage.send();
                } else {
                    // A failed query is only logged; no init notification reaches the game.
                    LogD(TAG,"billInit error:" + billingResult.getDebugMessage());
                }
            };

            List<String> skuList = Arrays.asList(SKU_id);
            LogD(TAG,"V5 billInit SKU_arry : " + skuList.toString() );


            // Passes no fail message, so a connection failure here is also silent toward Unity.
            queryProductDetailsAsync(BillingClient.ProductType.INAPP, skuList, productDetailsResponseListener, null);
        }
        else {

            SkuDetailsResponseListener skuDetailsResponseListener = (billingResult, skuDetailsList) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    List<String> skuList1 = new ArrayList<>();
                    for (SkuDetails productDetail : skuDetailsList) {
                        LogD(TAG,"billInit Found sku: " + productDetail);
                        skuList1.add(productDetail.getSku());
                    }
                    JSONArray jsonArray = new JSONArray(skuList1);
                    String skuStr1 = jsonArray.toString();
                    LogD(TAG,"billInit skuStr1: " + skuStr1);
                    UnityMessage unityMessage = new UnityMessage(gameObjectName, methodName);
                    unityMessage.put("notify", billInitNotify);
                    unityMessage.put("validProducts", msgEncB64BeforeSend(skuStr1));
                    unityMessage.send();
                } else {
                    LogD(TAG,"billInit error:" + billingResult.getDebugMessage());
                }
            };

            List<String> skuList = Arrays.asList(SKU_id);
            LogD(TAG,"billInit SKU_arry : " + skuList.toString() );


            querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, skuDetailsResponseListener, null);
        }
    }

    /**
     * Clearing the delivery records first means the new purchase finds no PaidBill match in
     * processPurchases and is reported as "success" rather than consumed. The number argument is
     * passed as the account id on the billing flow params.
     */
    public void launchBillingFlow(String sku, String number) {
        LogD(TAG,"launchBillingFlow");
        clearBillList();

        if(isSupportV5)
        {
            ProductDetailsResponseListener productDetailsResponseListener = (billingResult, productDetailsList) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {

                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

                    for (ProductDetails productDetail : productDetailsList) {
                        LogD(TAG,"launchBillingFlow Found sku: " + productDetail);
                        productDetailsParamsList.add(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetail)
                                        .build());
                        // Only the first returned product goes into the flow.
                        break;
                    }

                    // If the client dropped between query and callback, this only reconnects; no
                    // flow is launched and no message is sent, so the game must ask again.
                    if (mBillingClient.isReady()) {
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .setObfuscatedAccountId(number)
                                .setIsOfferPersonalized(false)
                                .build();

                        mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                    } else {
                        startServiceConnectionIfNeeded(null,null);
                    }
                } else {
                    LogD(TAG,"launchBillingFlow onSkuDetailsResponse error:" + billingResult.getDebugMessage());
                    UnityMessage unityMessage = new UnityMessage(gameObjectName, methodName);
                    unityMessage.put("notify", billProcessNotify);
                    unityMessage.put("result", "fail");
                    // productDetailsList may be null here, in which case the reported productId is
                    // "".
                    unityMessage.put("productId",getSpecialProductProductID(productDetailsList));
                    unityMessage.put("message", msgEncB64BeforeSend(billingResult.getDebugMessage()));
                    unityMessage.send();
                }
            };

            List<String> skuList = new ArrayList<>();
            skuList.add(sku);

            // Prepared failure report carrying the requested sku. It is sent only by
            // startServiceConnectionIfNeeded when connection setup fails, after the setup's debug
            // message is added.
            UnityMessage unityMessage = new UnityMessage(gameObjectName, methodName);
            unityMessage.put("notify", billProcessNotify);
            unityMessage.put("result", "fail");
            unityMessage.put("productId",sku);

            LogD(TAG, "launchBillingFlow V5 purchase");
            queryProductDetailsAsync(BillingClient.ProductType.INAPP, skuList, productDetailsResponseListener, unityMessage);
        }else {

            SkuDetailsResponseListener skuDetailsResponseListener = (billingResult, skuDetailsList) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    // The break at the end limits the flow to the first SKU returned.
                    for (SkuDetails productDetail : skuDetailsList) {
                        LogD(TAG,"launchBillingFlow Found sku: " + productDetail);

                        if (mBillingClient.isReady()) {
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(productDetail)
                                    .setObfuscatedAccountId(number)
                                    .build();

                            mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                        } else {
                            // Same as the ProductDetails path: a reconnect only, with no retry of
                            // the flow.
                            startServiceConnectionIfNeeded(null,null);
                        }
                        break;
                    }
                } else {
                    LogD(TAG,"launchBillingFlow onSkuDetailsResponse error:" + billingResult.getDebugMessage());
                    UnityMessage unityMessage = new UnityMessage(gameObjectName, methodName);
                    unityMessage.put("notify", billProcessNotify);
                    unityMessage.put("result", "fail");
                    unityMessage.put("productId",getSpecialSkuProductID(skuDetailsList));
                    unityMessage.put("message", msgEncB64BeforeSend(billingResult.getDebugMessage()));
                    unityMessage.send();
                }
            };

            List<String> skuList = new ArrayList<>();
            skuList.add(sku);

            UnityMessage unityMessage = new UnityMessage(gameObjectName, methodName);
            unityMessage.put("notify", billProcessNotify);
            unityMessage.put("result", "fail");
            unityMessage.put("productId",sku);

            querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, skuDetailsResponseListener, unityMessage);
        }

    }

    /**
     * Builds the SkuDetails query inside the success runnable, so it runs only on a connected
     * client; unityMessage is forwarded as the setup-failure report.
     */
    private void querySkuDetailsAsync(String type, List<String> SKU, SkuDetailsResponseListener skuDetailsResponseListener, UnityMessage unityMessage) {

        LogD(TAG,"querySkuDetailsAsync");
        startServiceConnectionIfNeeded(() -> {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(SKU)
                    .setType(type)
                    .build();

            mBillingClient.querySkuDetailsAsync(params, skuDetailsResponseListener);
        }, unityMessage);
    }

    /**
     * Converts each id into a product entry of the given type, e.g. ["a","b"] with INAPP gives two
     * entries. The list is built before connecting and then captured by the runnable.
     */
    private void queryProductDetailsAsync(String type, List<String> SKU, ProductDetailsResponseListener productDetailsResponseListener, UnityMessage unityMessage) {

        LogD(TAG,"queryProductDetailsAsync");

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        for (int i = 0; i < SKU.size(); i++) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(SKU.get(i))
                    .setProductType(type)
                    .build();

            products.add(product);
        }

        startServiceConnectionIfNeeded(() -> {
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(products)
                            .build();

            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
        }, unityMessage);
    }

    /**
     * getPurchaseStatus selects what processPurchases does. 0 reports an undelivered purchase or
     * else consumes delivered ones, 1 only tracks and reports pending, 2 only consumes delivered
     * ones, and 3 acts like 0 and also sends a check reply tagged with timeKey.
     */
    public void queryPurchasesAsync(int getPurchaseStatus, String timeKey) {
        LogD(TAG,"queryPurchasesAsync getPurchaseStatus:" + getPurchaseStatus);

        PurchasesResponseListener purchasesResponseListener = (billingResult, list) -> {
            String purchaseState;
            String message;

            // Handle the result of the purchases query
            if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                processPurchases(list, getPurchaseStatus);

                purchaseState = "success";
                // The tracking list is static and keeps ids until their consume succeeds, so
                // "haveOrder" covers products tracked by earlier queries as well, not only this
                // result.
                if (isempty_purchaseNeedProcessList()) {
                    message = "noOrder";
                    LogD(TAG, "queryPurchasesAsync purchaseNeedProcessList empty");
                } else {
                    message = "haveOrder";
                    LogD(TAG, "queryPurchasesAsync purchaseNeedProcessList empty not");
                }
            } else {
                // On a failed query processPurchases is skipped and the debug text is sent
                // unencoded as the message.
                message = billingResult.getDebugMessage();
                purchaseState = "fail";
            }

            // Only mode 3 answers the game; the other modes report only through processPurchases.
            if (getPurchaseStatus == 3) {
                LogD(TAG, "queryPurchasesAsync needResponse timeKey:" + timeKey + " state:" + purchaseState + " message:" + message);

                UnityMessage unityMessage = new UnityMessage(gameObjectName, methodName);
                unityMessage.put("notify", billCheckNotify);
                unityMessage.put("timeKey", timeKey);
                unityMessage.put("state", purchaseState);
                unityMessage.put("message", message);
                unityMessage.send();
            }
        };

        // Only INAPP purchases are queried; a connection failure sends nothing, even in mode 3.
        startServiceConnectionIfNeeded(() -> {
            // Query owned in-app purchases
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            mBillingClient.queryPurchasesAsync(params, purchasesResponseListener);
        }, null);
    }

    /**
     * The game calls this after delivering a product so that the next processPurchases consumes it
     * instead of reporting it again. Records are unique by product id only, so a second call for
     * the same product with a different order id is ignored.
     */
    public void paidBillListUpdate(String skuStr, String orderId) {
        LogD(TAG,"paidBillListUpdate str:"+skuStr+"  orderId"+orderId);
        boolean skuExists = false;

        for (PaidBill paidBill : paidBillList) {
            if (skuStr.equals(paidBill.paidBill)) {
                skuExists = true;
                break;
            }
        }
        if (!skuExists) {
            LogD(TAG,"HANDLER_GOTO_BillPaid sku add:"+skuStr);
            PaidBill paidBill = new PaidBill();
            paidBill.paidBill = skuStr;
            paidBill.orderId = orderId;
            paidBillList.add(paidBill);
        }
    }
    /**
     * Empties the delivery records; any token saved for a consume still in flight is lost, and
     * that consume's callback then reports productId "fail".
     */
    public void clearBillList() {
        LogD(TAG,"clearBillList");
        paidBillList.clear();
        for (PaidBill paidBill : paidBillList) {
            LogD(TAG, "clearBillList err:" + paidBill.paidBill);
        }
    }
    /**
     * True when no purchased product is waiting to be consumed; the list is shared by all
     * instances.
     */
    public static boolean isempty_purchaseNeedProcessList() {
        return purchaseNeedProcessList.isEmpty();
    }

    /**
     * Closes the client connection; later calls would try to reconnect, because isReady turns
     * false.
     */
    public void destroy()
    {
        mBillingClient.endConnection();
    }

    /**
     * Runs the work synchronously when the client is ready, otherwise after setup returns OK. On
     * any other setup result the optional message gets the Base64 debug text and is sent, and the
     * work never runs. Disconnection is only logged; reconnecting happens lazily on the next call.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess, UnityMessage unityMessage) {
        if (mBillingClient.isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
        } else {
            LogD(TAG,"startServiceConnectionIfNeeded  startConnection");
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(final BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        LogD(TAG,"onBillingSetupFinished() response OK");
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        LogD(TAG,"onBillingSetupFinished() response BILLING_UNAVAILABLE:" + billingResult.getDebugMessage());
                        if(unityMessage!=null) {
                            unityMessage.put("message",msgEncB64BeforeSend(billingResult.getDebugMessage()));
                            unityMessage.send();
                        }
                    } else {
                        LogD(TAG,"onBillingSetupFinished() error code: " + billingResult.getDebugMessage());
                        if(unityMessage!=null) {
                            unityMessage.put("message",msgEncB64BeforeSend(billingResult.getDebugMessage()));
                            unityMessage.send();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    LogD(TAG,"onBillingServiceDisconnected()");
                }
            });
        }
    }

    /**
     * Sends one consume request per purchase, all sharing one listener, which receives each
     * purchase token in turn.
     */
    private void handleConsumablePurchasesAsync(List<Purchase> purchases, final ConsumeResponseListener listener) {
        startServiceConnectionIfNeeded(() -> {
            for (Purchase purchase : purchases) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                mBillingClient.consumeAsync(consumeParams, listener);
            }
        }, null);
    }

    /**
     * Keeps the tracking list free of duplicates, e.g. adding "a" twice leaves one "a".
     */
    private void add_purchaseNeedProcessList(String skuStr) {
        for (String Sku : purchaseNeedProcessList) {
            if (Sku.equals(skuStr)) {
                return;
            }
        }
        LogD(TAG, "add_purchaseNeedProcessList sku:" + skuStr);
        purchaseNeedProcessList.add(skuStr);
    }
    /**
     * Removes the first entry equal to skuStr and stops right after removing it, so the loop does
     * not continue over the changed list.
     */
    private void remove_purchaseNeedProcessList(String skuStr)
    {
        for (String Sku : purchaseNeedProcessList) {
            if (Sku.equals(skuStr)) {
                LogD(TAG, "remove_purchaseNeedProcessList sku:" + skuStr);
                purchaseNeedProcessList.remove(skuStr);
                break;
            }
        }
    }

    /**
     * Walks the purchases once. A PURCHASED item that matches a delivery record is queued for
     * consumption and gets its token saved; an unmatched one becomes the one to report; every
     * purchased id is tracked; PENDING ids are collected. What happens next depends on
     * getPurchaseStatus.
     */
    private void processPurchases(List<Purchase> purchaseList, int getPurchaseStatus) {
        LogD(TAG,"processPurchases getPurchaseStatus:" + getPurchaseStatus);
        List<Purchase> consumeItems = new ArrayList<>();
        Purchase firstNotificationOfPurchase = null;
        String pendingMessage = null;

        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                int purchaseState = purchase.getPurchaseState();

                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    boolean skipServerNotification = false;

                    for (PaidBill paidBill : paidBillList) {
                        if (paidBill == null || paidBill.paidBill == null) continue;

                        // A match needs the same product id and either no order id on the purchase
                        // or the recorded one, e.g. product "a" with order "X" matches a
                        // PaidBill("a","X") but not PaidBill("a","Y").
                        if (getProduct(purchase).equals(paidBill.paidBill)) {
                            if (purchase.getOrderId() == null || purchase.getOrderId().equals(paidBill.orderId)) {
                                consumeItems.add(purchase);
                                // The saved token lets the consume callback find this record
                                // again, because consume results carry only the token.
                                paidBill.token = purchase.getPurchaseToken();
                                LogD(TAG, "processPurchases item consumed: " + paidBill.paidBill);
                                skipServerNotification = true;
                            }
                        }
                    }

                    if (!skipServerNotification) {
                        LogD(TAG, "processPurchases item not given: " + getProduct(purchase));
                        // Each unmatched purchase overwrites this variable, so after the loop it
                        // holds the last unmatched purchase in list order; only that one is
                        // reported in this pass.
                        firstNotificationOfPurchase = purchase;
                    }

                    // Track purchased products that still await processing
                    add_purchaseNeedProcessList(getProduct(purchase));

                } else if (purchaseState == Purchase.PurchaseState.PENDING) {
                    LogD(TAG, "processPurchases Pending");
                    // Joins pending ids with commas, e.g. "a" then "b" gives "a,b", sent
                    // Base64-encoded.
                    if (pendingMessage == null) {
                        pendingMessage = getProduct(purchase);
                    } else {
                        pendingMessage = pendingMessage + "," + getProduct(purchase);
                    }
                }
            }
        }

        if (pendingMessage != null) {
            LogD(TAG, "processPurchases Pending");
            UnityMessage unityMessage = new UnityMessage(gameObjectName, methodName);
            unityMessage.put("notify", billProcessNotify);
            unityMessage.put("result", "pending");
            unityMessage.put("message", msgEncB64BeforeSend(pendingMessage));
            unityMessage.send();
        }

        // Mode 1 stops after the pending report, so nothing is consumed or reported as success.
        if (getPurchaseStatus == 1) {
            return;
        }

        // Mode 2 consumes matched items even when an unmatched purchase exists, and never reports
        // success.
        if (getPurchaseStatus == 2) {
            if (!consumeItems.isEmpty()) {
                LogD(TAG, "getPurchaseStatus : 2 , processPurchases deal with consumeList");
                dealConsumeList(consumeItems);
            }
            return;
        }

        // An unmatched purchase takes priority: it is reported and the matched items wait,
        // unconsumed, for a later pass. With purchases a (matched) and b (unmatched), only b is
        // reported now, and a is consumed once b is also recorded or no longer present.
        if (firstNotificationOfPurchase != null) {
            LogD(TAG, "processPurchases deal with item not given");

            String packageName = firstNotificationOfPurchase.getPackageName();
            String purchaseToken = firstNotificationOfPurchase.getPurchaseToken();
            String productId = getProduct(firstNotificationOfPurchase);
            String orderId = firstNotificationOfPurchase.getOrderId();

            UnityMessage unityMessage = new UnityMessage(gameObjectName, methodName);
            unityMessage.put("notify", billProcessNotify);
            unityMessage.put("result", "success");
            unityMessage.put("packageName", packageName);
            // Only the token is Base64-encoded; package name, product id and order id are sent as
            // plain text.
            unityMessage.put("purchaseToken", msgEncB64BeforeSend(purchaseToken));
            unityMessage.put("productId", productId);
            unityMessage.put("orderId", orderId);
            unityMessage.send();

            LogD(TAG, "processPurchases deal with item not given orderId:::" + orderId + "  purchaseToken:::" + purchaseToken);
        } else {
            if (!consumeItems.isEmpty()) {
                LogD(TAG, "processPurchases deal with consumeList");
                dealConsumeList(consumeItems);
            }
        }

    }
    /**
     * Consumes the given purchases and, for each OK result, finds the record holding that token,
     * drops it and its tracked id, and reports "onConsume" with the product id. A failed consume
     * reports productId "fail" and leaves the record and tracking entry in place for a later
     * attempt.
     */
    private void dealConsumeList(List<Purchase> consumeList)
    {
        if (!consumeList.isEmpty()) {
            LogD(TAG,"dealConsumeList deal with consumeList");

            ConsumeResponseListener consumeResponseListener = (billingResult, purchaseToken) -> {
                String skusuccess = "fail";
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LogD(TAG,"processPurchases onConsumeResponse purchaseToken: " + purchaseToken);
                    for (PaidBill paidBill : paidBillList) {
                        if (paidBill == null || paidBill.token == null) continue;
                        // Tokens are compared so that duplicate product ids in different purchases
                        // still resolve to the right record.
                        if (purchaseToken.equals(paidBill.token)) {
                            LogD(TAG, "queryPurchasesAsync consumeResponseListener remove paidbill: " + paidBill.paidBill);
                            skusuccess = paidBill.paidBill;
                            remove_purchaseNeedProcessList(paidBill.paidBill);
                            // The break right after removal ends the loop before the changed list
                            // is iterated again.
                            paidBillList.remove(paidBill);
                            break;
                        }
                    }
                    // Sent even when no record matched, in which case productId stays "fail"
                    // although the consume succeeded.
                    UnityMessage unityMessage = new UnityMessage(gameObjectName, methodName);
                    unityMessage.put("notify", billProcessNotify);
                    unityMessage.put("result", "onConsume");
                    unityMessage.put("productId", skusuccess);
                    unityMessage.send();
                } else {
                    UnityMessage unityMessage = new UnityMessage(gameObjectName, methodName);
                    unityMessage.put("notify", billProcessNotify);
                    unityMessage.put("result", "onConsume");
                    unityMessage.put("productId", "fail");
                    unityMessage.send();
                }
            };

            handleConsumablePurchasesAsync(consumeList, consumeResponseListener);
        }
    }

    /**
     * Encodes the text as UTF-8 and then Base64 without line breaks, so the value stays on one
     * line inside the message; e.g. "ab" becomes "YWI=".
     */
    private String msgEncB64BeforeSend(final String msg) {
        byte[] buf = msg.getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(buf, Base64.NO_WRAP);
    }
}
