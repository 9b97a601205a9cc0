/*
 * Base for multipart uploads that supplies the auth token from the app's AppDataMgr singleton.
 */
package com.melralia.goodlock.net.data;

import com.melralia.goodlock.util.AppDataMgr;
import com.melbetix.network.data.BaseMultiPartRequestData;

public class GoodLockBaseMultipartRequest extends BaseMultiPartRequestData {
	@Override
	public String getToken() {
		// The token is looked up again on each call and not kept in the request, so a later token
		// change is seen by requests built earlier.
		return AppDataMgr.getInstance().getToken();
	}
}
