/*
 * Wraps one prepared request object and turns sending it into a RESTServiceResponse. execute and
 * getStatus both go through sendRequest. On a ConnectException, IOException or JSONException,
 * sendRequest builds a response with status -1 instead of throwing; its json holds an error
 * message and optional details. Each send overwrites the stored response. A boolean resource, read
 * once in the constructor, switches debug logging on or off.
 */
package com.mirorix.vipre.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.github.droidfu.a.b;
import com.github.droidfu.a.e;
import com.mirorix.vipre.resources.BoolResources;
import com.mirorix.vipre.resources.StringResources;

import java.io.IOException;
import java.net.ConnectException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network Operation
 */
public final class RESTServiceRequest 
{
	private final Context context;
	private final b request;
	/**
	 * Stays null until the first send, and each call to sendRequest replaces it.
	 */
	private RESTServiceResponse response = null;

	private final boolean debug;
	
	public RESTServiceRequest(Context context, b request)
	{
		this.context = context;
		this.request = request;
		// Read only once, here; logDebug and logDebugException test this value on every call.
		debug = context.getResources().getBoolean(BoolResources.debug);
	}

	public b getRequest()
	{
		return request;
	}

	/**
	 * Sends the request; if sending fails, an error response is created instead.
	 * @return RESTServiceResponse
	 */
	public RESTServiceResponse execute()
	{
		return sendRequest(request);
	}

	/**
	 * Sends the request, as execute does, and gives its outcome as a status.
	 */
	public ResponseStatus getStatus()
	{
		// Sends the request again on every call, because it goes through execute rather than
		// reusing the stored response.
		return new ResponseStatus(execute());
	}

	public RESTServiceResponse sendRequest(b request)
	{
		logDebug("call(httpRequest) - enter");
		
		try
		{
			logDebug("call(httpRequest) - URL = " + request.b());
			e wsResponse = request.c();
			// The URI is taken from request.a() when that is non-null, so the response can put the
			// host in its error details if its header check fails.
			response = new RESTServiceResponse(context, wsResponse, request.a() != null ? request.a().getURI() : null);
		}
		catch (ConnectException ex)
		{
			// ConnectException extends IOException, so this clause must come before the
			// IOException one for connection failures to get their own message.
			logDebugException("call(httpRequest) - exception:", ex);
			response = createExceptionResponse(StringResources.rest_request_connect_exception, "Couldn't connect to the server", ex);
		}
		catch (IOException ex)
		{
			logDebugException("call(httpRequest) - exception:", ex);
			response = createExceptionResponse(StringResources.rest_response_processing_err, "Can't process invalid response from server", ex);
		}
		catch (JSONException ex)
		{
			logDebugException("call(httpRequest) - exception:", ex);
			response = createExceptionResponse(StringResources.rest_response_processing_err, "Can't process invalid response from server", ex);
		}
		
		logDebug("call(httpRequest) - exit");
		return response;
	}
	
	/**
	 * Creates a response populated with the error message json.
	 * @return RESTServiceResponse
	 */
	private RESTServiceResponse createExceptionResponse(int messageResId, String messageDefaultText, Exception ex)
	{
		// Example: an exception with message "timeout" whose cause has message "reset" yields
		// {"error": msg, "details": {"exceptionMessage": ["timeout"], "exceptionCauseMessage":
		// ["reset"]}}.
		JSONObject json = new JSONObject();

		try
		{
			// Uses the localized resource string when a context is set, and otherwise the default
			// English text.
			json.put("error", context != null ? context.getString(messageResId) : messageDefaultText);

			JSONObject details = null;

			//
			// exceptionMessage
			//
			if ((ex != null) && (!TextUtils.isEmpty(ex.getLocalizedMessage())))
			{
				JSONArray exceptionMessages = new JSONArray();
				exceptionMessages.put(ex.getLocalizedMessage());
				details = new JSONObject();
				details.put("exceptionMessage", exceptionMessages);
			}

			//
			// exceptionCauseMessage
			//
			if ((ex != null) && (ex.getCause() != null) && (!TextUtils.isEmpty(ex.getCause().getLocalizedMessage())))
			{
				JSONArray exceptionCauseMessages = new JSONArray();
				exceptionCauseMessages.put(ex.getCause().getLocalizedMessage());
				// details is created only when needed, so it is added to json only when at least
				// one message was found.
				if (details == null)
				{
					details = new JSONObject();
				}
				details.put("exceptionCauseMessage", exceptionCauseMessages);
			}

			//
			// if we needed to set any errors for details, then set them back into the original json
			//
			if (details != null)
			{
				json.putOpt("details", details);
			}
		}
		catch (JSONException e)
		{
			// The response is still returned, holding whatever fields were put before the failure.
			logDebugException("createExceptionErrorResponse() - exception:", e);
		}

		// Status -1 marks a locally built response; isOk, isCreated, isSuccessful and isNotFound
		// are all false for it.
		return new RESTServiceResponse(context, json, -1);
	}

	private void logDebug(String logMsg)
	{
		if (debug)
		{
			Log.d("com.mirorix.vipre.webservice.RESTServiceRequest", logMsg);
		}
	}

	private void logDebugException(String logMsg, Throwable throwable)
	{
		if (debug)
		{
			Log.d("com.mirorix.vipre.webservice.RESTServiceRequest", logMsg, throwable);
		}
	}
}
