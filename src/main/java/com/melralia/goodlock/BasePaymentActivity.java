/*
 * Runs in-app purchases through the OneStore helper and records each completed purchase on the
 * server. initValue creates the helper only when the market type is "oneStore". startPayment
 * launches a purchase. When the purchase is consumed, it shows the loading dialog, sends a
 * SavePaymentRequest and logs an analytics event. onResponse picks out the save reply and calls
 * onCompletePurchase, an empty hook that subclasses override. Activity results go to the helper,
 * and onDestroy terminates its purchase client.
 */
package com.melralia.goodlock;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.onestore.iap.api.PurchaseData;
import com.melralia.goodlock.net.data.SavePaymentRequest;
import com.melralia.goodlock.store.BaseContentsActivity;
import com.melralia.goodlock.util.AppDataMgr;
import com.melralia.goodlock.util.CheckUnconsumePayment;
import com.melralia.goodlock.util.GLUtils;
import com.melralia.goodlock.util.Logger;
import com.melralia.goodlock.util.OneStoreInAppHelper;
import com.melralia.goodlock.view.LoadingDialog;

public abstract class BasePaymentActivity extends BaseContentsActivity
{
	private static final String TAG = "BasePaymentActivity";

	protected boolean mIsSetup = false;
	/**
	 * Stays null unless initValue found the market type "oneStore".
	 */
	private	OneStoreInAppHelper oneStoreHelper;
	/**
	 * Set once in initValue; onActivityResult and onDestroy compare against this cached value.
	 */
	private String marketType;

	/**
	 * 결제에 필요한 값들을 세팅한다.
	 */
	@Override
	protected void initValue()
	{
		super.initValue();

		marketType = AppDataMgr.getInstance().getMarketType();

		if("oneStore".equalsIgnoreCase(marketType))
		{
			oneStoreHelper = new OneStoreInAppHelper(this,this);
		}
	}

	/**
	 * 결제 성공 예외처리를 거친후 최종 성공일때 불려지는 함수
	 * @param paymentMemId
	 * @param contentsType
	 * @param contentsId
	 */
	protected void onCompletePurchase(long paymentMemId, String contentsType, long contentsId)
	{
	}

	/**
	 * 결제 요청.
	 */
	protected void startPayment(String productId,final String productCd,final long productSeq,final long inAppPriceSeq)
	{
		// The store is chosen by the in-app type, which is read again on each call, not by the
		// cached market type.
		String inAppType = AppDataMgr.getInstance().getInAppType();
		if("oneStore".equalsIgnoreCase(inAppType)){
			// The payload carries the in-app type, the logged-in member id, the product code, the
			// product seq and the price seq.
			oneStoreHelper.startPayment(productId, GLUtils.getPayload(inAppType, AppDataMgr.getInstance().getLoginMemberId(), productCd,productSeq,inAppPriceSeq),new OneStoreInAppHelper.MyConsumeListener(){
				@Override
				public void onSuccess(PurchaseData purchaseData){
					super.onSuccess(purchaseData);

					showLoadingDialog();
					// The product code goes into the server's contentsType slot, and the store's
					// order id becomes the purchase order id.
					requestSavePaymentData(AppDataMgr.getInstance().getLoginMemberId(), productCd, productSeq, purchaseData.getOrderId(),inAppPriceSeq);
					logAddPaymentInfo();

				}
			});
		}else if("google".equalsIgnoreCase(inAppType)){
			// Google in-app payments are not handled here.
		}


	}

	private void logAddPaymentInfo(){
		GoodLockApplication application = (GoodLockApplication) getApplication();

		FirebaseAnalytics mFirebaseAnalytics = GoodLockApplication.getFirebaseAnalytics();

		Bundle bundle = new Bundle();
		// The event's "event_type" parameter holds the market type, for example "oneStore".
		bundle.putString("event_type", AppDataMgr.getInstance().getMarketType());
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, bundle);
	}


	/**
	 * 결제 후 미처리된 결제가 있으면 처리한다.
	 */
	private void checkUnconsumedPayment()
	{
		CheckUnconsumePayment checkUnconsumePayment = new CheckUnconsumePayment(this);
		checkUnconsumePayment.checkPayment();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Runs on every creation, so a purchase left unconsumed by an earlier session is handled
		// when any subclass opens.
		checkUnconsumedPayment();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

		if("oneStore".equalsIgnoreCase(marketType))
		{
			// The null check covers a helper that was never created because initValue had not run.
			if(oneStoreHelper != null){
				oneStoreHelper.terminatePurchaseClient();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "onActivityResult requestCode: " + requestCode + " , resultCode: " + resultCode);

		if("oneStore".equalsIgnoreCase(marketType))
		{
			// 원스토어 서비스 결과
			oneStoreHelper.onActivityResult(requestCode, resultCode, data);
		}
	}


	/**
	 * 결제시 서버에 등록 요청
	 * @param memberId
	 * @param contentsType
	 * @param contentsId
	 * @param purchaseOrderId
	 * @param inAppPriceSeq
	 */
	protected void requestSavePaymentData(long memberId, String contentsType, long contentsId, String purchaseOrderId, long inAppPriceSeq)
	{
		Logger.d(TAG, "requestSavePaymentData() memberId: " + memberId +", contentsType: " + contentsType + ", contentsId: " + contentsId);

		SavePaymentRequest req = new SavePaymentRequest();
		req.setMemberSeq(memberId);
		req.setProductCd(contentsType);
		req.setProductSeq(contentsId);
		req.setPurchaseOrderId(purchaseOrderId);
		req.setInAppPriceSeq(inAppPriceSeq);
		// Every save sends the same fixed valid status code, whatever the product.
		req.setValidStatusCd("pay_02");


		requestData(req, false);
	}


	/**
	 * server response.
	 */
	@Override
	public <T> void onResponse(int seq, T response)
	{
		if(response instanceof SavePaymentRequest){
			SavePaymentRequest result = (SavePaymentRequest) response;

			// The hook fires only when both the result data and its payment are present; otherwise
			// the error is only logged.
			if(result.getResultData() != null){
				if(result.getResultData().getPayment() != null){
					onCompletePurchase(result.getResultData().getPayment().getMemberSeq(),result.getResultData().getPayment().getProductCd(),result.getResultData().getPayment().getProductSeq());
				}else {
					Logger.e(TAG, "Result data is error.");
				}
			}else {
				Logger.e(TAG, "Result data is error.");
			}
		}

		// The base handling always runs, after the purchase hook.
		super.onResponse(seq, response);
	}

	/**
	 * 프로그레스 다이얼로그 반환.
	 */
	@Override
	protected LoadingDialog getLoadingDialog()
	{
		// Created lazily on first use and reused afterwards.
		if(mLoadingDialog == null)
			mLoadingDialog = new LoadingDialog(this,1);
		return mLoadingDialog;
	}

}
