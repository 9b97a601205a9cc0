/*
 * Base for every plain request in this package, answering getToken from the AppDataMgr singleton.
 */
package com.melralia.goodlock.net.data;

import com.melralia.goodlock.util.AppDataMgr;
import com.melbetix.network.data.BaseRequestData;

public class GoodLockBaseRequest extends BaseRequestData {
	@Override
	public String getToken() {
		// The token is read at call time, so a request object never holds a stale copy of it.
		return AppDataMgr.getInstance().getToken();
	}
}
