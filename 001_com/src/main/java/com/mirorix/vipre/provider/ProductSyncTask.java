/*
 * Calls the product REST request and, on a successful GET whose body holds a products array,
 * replaces the local product list. clearProducts runs first, then each array element is converted
 * with ProductProvider.fromJson and inserted with the REST status code attached. Observers of
 * ProductProvider.CONTENT_URI are notified whenever uri is non-null, even when nothing was
 * replaced.
 */
package com.mirorix.vipre.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.task.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProductSyncTask extends RESTServiceTask {
	
	private static final String TAG = ProductSyncTask.class.getName();
	
	private Uri uri;
	private ProductProvider productProvider;
	
	public ProductSyncTask(RESTServiceRequest request, Uri uri, ProductProvider productProvider) {
		super(productProvider.getContext(), TAG, request);
		this.uri = uri;
		this.productProvider = productProvider;
	}
	
	@Override
	public Task runTask() {
		logDebug("runTask() - enter");
		
		// execute rest service - set response and json
		callRestService(request);
		
		if (uri != null) {
			try {
				if (json != null && "get".equalsIgnoreCase(getMethod()) && response.isSuccessful()) {
					if (json.has("products")) {
						// Clearing happens only once the products key is confirmed, so a response
						// without it keeps the old list; a JSON error midway leaves only the
						// products inserted before it and skips the notification.
						productProvider.clearProducts();
						
						// get the JSONArray from the Json
						JSONArray products = json.getJSONArray("products");
						
						int len = products.length();
						
						for (int i = 0; i < len; i++) {
				        	JSONObject jsonObject = products.getJSONObject(i);
				        	
				        	ProductProvider insertProductProvider = ProductProvider.fromJson(jsonObject);
				        	
				        	ContentValues values = insertProductProvider.getValues();
				        	
							values.put(DbBase.restStatusColumn.name, Integer.toString(responseCode));
							
							productProvider.insertProduct(values);
				        }
					}
				}
				
				productProvider.getContext().getContentResolver().notifyChange(ProductProvider.CONTENT_URI, null);
			} catch (JSONException e) {
				logError("runTask() - exception: ", e);
			}
			logDebug("runTask() - exit");
		}
		return this;
	}
}
