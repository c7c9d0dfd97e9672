package com.mirorix.vipre.task;

import android.content.Context;

import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.net.RESTServiceResponse;

import org.json.JSONObject;

/**
 * A task that sends one request to the account server. callRestService sends it and keeps the
 * response, its status code and its JSON body for the subclass to apply locally.
 */
public abstract class RESTServiceTask extends AbstractTask {
	protected final RESTServiceRequest request;
	protected RESTServiceResponse response;
	protected JSONObject json;
	protected int responseCode;

	public RESTServiceTask(Context context, RESTServiceRequest request) {
		this(context, "com.mirorix.vipre.task.RESTServiceTask", request);
	}

	public RESTServiceTask(Context context, String tag, RESTServiceRequest request) {
		super(context, tag);
		this.request = request;
	}

	protected void callRestService(RESTServiceRequest request) {
		response = request.execute();
		responseCode = response.getStatusCode();
		json = response.getJson();
	}

	/**
	 * The HTTP verb of the request, e.g. "GET".
	 */
	public String getMethod() {
		return request.getRequest().a().getMethod();
	}
}
