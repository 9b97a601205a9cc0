/*
 * Response type that adds no fields to GoodLockBaseRequest.
 */
package com.melralia.goodlock.net.data;

public class WeatherInfoRequest extends GoodLockBaseRequest
{
}
