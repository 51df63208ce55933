// Stand-in for the ipaynow plug-in's order holder (outside code): the order fields, and
// generatePreSignMessage giving the unsigned order as "name=value" pairs of the non-empty
// fields, sorted by name and joined by "&".
package com.ipaynow.plugin.utils;

import java.util.Map;
import java.util.TreeMap;

public class PreSignMessageUtil {
	public String appId;
	public String mhtOrderNo;
	public String mhtOrderName;
	public String mhtOrderType;
	public String mhtCurrencyType;
	public String mhtOrderAmt;
	public String mhtOrderDetail;
	public String mhtOrderStartTime;
	public String notifyUrl;
	public String mhtCharset;
	public String mhtReserved;
	public String payChannelType;

	public String generatePreSignMessage() {
		Map<String, String> fields = new TreeMap<String, String>();
		fields.put("appId", appId);
		fields.put("mhtOrderNo", mhtOrderNo);
		fields.put("mhtOrderName", mhtOrderName);
		fields.put("mhtOrderType", mhtOrderType);
		fields.put("mhtCurrencyType", mhtCurrencyType);
		fields.put("mhtOrderAmt", mhtOrderAmt);
		fields.put("mhtOrderDetail", mhtOrderDetail);
		fields.put("mhtOrderStartTime", mhtOrderStartTime);
		fields.put("notifyUrl", notifyUrl);
		fields.put("mhtCharset", mhtCharset);
		fields.put("mhtReserved", mhtReserved);
		fields.put("payChannelType", payChannelType);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (field.getValue() == null || field.getValue().length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(field.getKey()).append("=").append(field.getValue());
		}
		return sb.toString();
	}
}
