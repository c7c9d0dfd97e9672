package com.mirorix.vipre.net;

import org.json.JSONObject;

/**
 * The outcome of a sent request: its status code and its JSON body.
 */
public final class ResponseStatus
{
	private final RESTServiceResponse response;

	ResponseStatus(RESTServiceResponse response)
	{
		this.response = response;
	}

	public boolean isSuccess()
	{
		return response.isSuccessful();
	}

	/**
	 * True for 202, a request the server took to process later.
	 */
	public boolean isAccepted()
	{
		return response.getStatusCode() == 202;
	}

	public int getCode()
	{
		return response.getStatusCode();
	}

	public JSONObject getBody()
	{
		return response.getJson();
	}
}
