/*
 * A base request with no fields of its own; only the inherited token accessor applies.
 */
package com.melralia.goodlock.net.data;

public class MeasureStationListRequest extends GoodLockBaseRequest {

}
