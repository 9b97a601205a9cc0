/*
 * Response model whose "data" maps to an empty ResultData, so only the fields inherited from
 * GoodLockBaseRequest hold content.
 */
package com.melralia.goodlock.net.data;

import com.google.gson.annotations.SerializedName;

public class WithdrawalCancelRequest extends GoodLockBaseRequest
{
    @SerializedName("data")
    private ResultData resultData;

    public ResultData getResultData()
    {
        return resultData;
    }

    public class ResultData
    {

    }
}
