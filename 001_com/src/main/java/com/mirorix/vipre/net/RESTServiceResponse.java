package com.mirorix.vipre.net;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.github.droidfu.a.e;
import com.mirorix.vipre.resources.BoolResources;
import com.mirorix.vipre.resources.StringResources;
import com.mirorix.vipre.utils.HttpRequestHelper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RESTServiceResponse
{
	private int statusCode;
	private final JSONObject json;
	private final ContentValues values = new ContentValues();
	private e response;
	private final Context context;
	private final boolean debug;
	
	/**
	 * Used for locally built json. Parse problems are logged rather than thrown, so this
	 * constructor never throws JSONException.
	 */
	public RESTServiceResponse(Context context, JSONObject json, int statusCode)
	{
		this.context = context;
		debug = context.getResources().getBoolean(BoolResources.debug);
		this.statusCode = statusCode;
		this.json = json;
		parseSafely(this.json);
	}

	/**
	 * Checks for the service headers before determining statusCode. If neither the X-VipreMobile
	 * nor the x-amz-request-id header is present, an error json is substituted and the status is -1.
	 */
	public RESTServiceResponse(Context context, e response, URI uri) throws UnsupportedEncodingException, JSONException
	{
		this.context = context;
		debug = context.getResources().getBoolean(BoolResources.debug);
		this.response = response;
		statusCode = response.b(); 
		logDebug("RESTServiceResponse() - status = " + statusCode);

		//
		// Check for our specific header, and if it's missing, substitute our own message
		//
		String headerX_VipreMobile_value = response.a("X-VipreMobile");
		String headerX_Amz_Request_Id_value = response.a("x-amz-request-id");
		if (((headerX_VipreMobile_value == null) || (TextUtils.isEmpty(headerX_VipreMobile_value))) &&
			((headerX_Amz_Request_Id_value == null) || (TextUtils.isEmpty(headerX_Amz_Request_Id_value))))
		{
			// This overrides the real HTTP status, so even a 200 without either header reads as
			// not ok.
			statusCode = -1;
			json = buildNonVipreErrorJson(this.context, uri);
			parseErrorJson(json);
			logDebug("RESTServiceResponse() - non-vipre-mobile response error: json = " + json.toString());
		}
		else
		{	
			logDebug("RESTServiceResponse() - X-VipreMobile header = " + headerX_VipreMobile_value);
			String contentType = response.a("Content-Type");
			logDebug("RESTServiceResponse() - contentType = " + contentType);
			// Any other content type leaves json empty and values unset, whatever the body holds.
			if (contentType != null && contentType.contains("application/json"))
			{
				byte[] bytes = response.a();
				if (bytes != null && bytes.length != 0)
				{
					// Decoded as UTF-8 whatever charset Content-Type names; "UTF8" is an accepted
					// Java alias.
					json=HttpRequestHelper.parseJsonObject(new String(bytes, "UTF8"));
				}
				else
				{
					// An empty body becomes {}, so json is never null on this path.
					json = new JSONObject();
				}
				
				parseSafely(json);
				logDebug("RESTServiceResponse() - json = " + json.toString());
			}
			else
			{
				json = new JSONObject();
			}
		}
	}

	private JSONObject buildNonVipreErrorJson(Context context, URI uri)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("error", context.getString(StringResources.rest_request_connect_exception));

			//
			// details.invalidHeaderMessage holds the host of the request
			//
			if ((uri != null) && (uri.getHost() != null))
			{
				JSONArray messages = new JSONArray();
				messages.put(uri.getHost());
				JSONObject errorObj = new JSONObject();
				errorObj.put("invalidHeaderMessage", messages);
				json.putOpt("details", errorObj);
			}
		}
		catch (JSONException e)
		{
			logDebugException("createNonVipreMobileResponseErrorJSON() - exception:", e);
		}
		return json;
	}

	/**
	 * Assigns the id and error fields from json, logging instead of throwing on malformed json
	 */
	private void parseSafely(JSONObject json)
	{
		try
		{
			if (!json.isNull("id"))
			{
				values.put("id", json.getString("id"));
			}
			parseErrorJson(json);
		}
		catch (JSONException ex)
		{
			logDebugException("parseNoException() - exception:", ex);
		}
	}

	/**
	 * Every details value must be a JSON array. Any other type makes getJSONArray throw, which
	 * ends the loop with earlier keys already stored.
	 */
	private void parseErrorJson(JSONObject json) throws JSONException
	{
		// Without an "error" key nothing is read, even when "details" is present.
		if (json.has("error"))
		{
			//
			// Only the first message of each details array is kept; a later key overwrites an earlier one.
			//
			values.put("error", json.getString("error"));

			if (json.has("details"))
			{
				JSONObject errorDetails = json.getJSONObject("details");
				// This will get all field keys
				Iterator<String> fieldKeysIterator = errorDetails.keys();
				while (fieldKeysIterator.hasNext())
				{
					String key = fieldKeysIterator.next();

					// We have field name, lets find corresponding array of
					// errors
					JSONArray array = errorDetails.getJSONArray(key);
					logDebug("key=" + key + " array=" + array.toString());
					// Empty arrays are skipped, so they never overwrite a message stored from an
					// earlier key.
					if (array.length() > 0)
					{
						values.put("details", array.getString(0));
					}
				}
			}
		}
	}

	public String getId()
	{
		return values.getAsString("id");
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public JSONObject getJson()
	{
		return json;
	}

	/**
	 * Only exact matches count, so other 2xx codes such as 204 are neither created nor ok.
	 */
	public boolean isCreated()
	{
		return statusCode == 201;
	}

	public boolean isOk()
	{
		return statusCode == 200;
	}

	/**
	 * True for 200 and 201, the two codes the app counts as done.
	 */
	public boolean isSuccessful()
	{
		return isOk() || isCreated();
	}

	public boolean isNotFound()
	{
		return statusCode == 404;
	}
	
	protected void logDebug(String logMsg)
	{
		if (debug)
		{
			Log.d("com.mirorix.vipre.webservice.RESTServiceResponse", logMsg);
		}
	}

	private void logDebugException(String logMsg, Throwable throwable)
	{
		if (debug)
		{
			Log.d("com.mirorix.vipre.webservice.RESTServiceResponse", logMsg, throwable);
		}
	}
}
