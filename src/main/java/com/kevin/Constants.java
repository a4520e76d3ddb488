/*
 * Holds the HTTP endpoint addresses of the remote interface. All eight share one host and port and
 * differ only in the handler path, so moving the server means editing every line.
 */
package com.kevin;

/**
 * Fields of an interface are implicitly public, static and final, so implementing classes can use
 * these names unqualified.
 */
public interface Constants {
	//获取单品
	public static final String API_GETITEM="http://appinterface.pricedata.example:8002/GetItems.ashx";
//订阅
	public static final String API_SHIYUE="http://appinterface.pricedata.example:8002/SetItem.ashx";
//共享资料
	public static final String API_SHARE="http://appinterface.pricedata.example:8002/GetShareInfo.ashx";
//我的共享资料
	public static final String API_MY_SHARE="http://appinterface.pricedata.example:8002/GetShareInfoBySelfList.ashx";
//消息
	public static final String API_MESSAGELIST="http://appinterface.pricedata.example:8002/GetMessageList.ashx";
//权限
	public static final String API_QUANXIAN="http://appinterface.pricedata.example:8002/IsUserPermissions.ashx";
//国际估价
	public static final String API_GUJIA="http://appinterface.pricedata.example:8002/GetPriceList.ashx";
//国际估价
public static final String API_GUJIA_SEARCH_ITEM="http://appinterface.pricedata.example:8002/GetAreaAndFrequencyList.ashx";
}
