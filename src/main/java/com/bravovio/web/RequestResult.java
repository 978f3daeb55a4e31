/*
 * Base result for service requests. fastjson maps the JSON keys status, message and timestamp onto
 * the three m_ fields, while serviceCode and params are plain public fields. toString prints all
 * five.
 */
package com.bravovio.web;

import android.os.Bundle;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class RequestResult {

	public int serviceCode;

	public Bundle params;

	@JSONField(name = "status")
	public String m_strStatus;

	@JSONField(name = "message")
	public String m_strMessage;

	@JSONField(name = "timestamp")
	public long m_nTimestamp;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RequestResult{");
		builder.append("mServiceCode=").append(serviceCode);
		builder.append(", mParams=").append(params);
		builder.append(", mStatus='").append(m_strStatus).append('\'');
		builder.append(", mMessage='").append(m_strMessage).append('\'');
		builder.append(", mTimestamp=").append(m_nTimestamp);
		builder.append('}');
		return builder.toString();
	}

}
