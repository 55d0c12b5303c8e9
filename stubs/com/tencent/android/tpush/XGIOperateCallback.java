package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's XGIOperateCallback: result of an operation such as registerPush (data is the
 * token on success).
 */
public interface XGIOperateCallback {
	public void onSuccess(Object data, int flag);

	public void onFail(Object data, int errCode, String msg);
}
