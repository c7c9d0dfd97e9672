package com.mirorix.vipre.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.mirorix.vipre.db.ColumnNameType;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RESTServiceTask;
import com.mirorix.vipre.utils.HttpRequestHelper;

import org.json.JSONObject;

/**
 * The products the account server sells (premium subscriptions and items), one row each.
 * CONTENT_URI reads the stored list; a query of REMOTE_URI fetches "<base>/products", whose
 * answer replaces it.
 */
public final class ProductProvider extends RemoteTableProvider {
	private static final String AUTHORITY = "com.mirorix.vipre.provider.productProvider";

	/**
	 * The store's product id.
	 */
	static final ColumnNameType vendorSku = ColumnNameType.textColumn("vendor_sku");
	/**
	 * "subscription" or another kind, such as a one-time item.
	 */
	static final ColumnNameType type = ColumnNameType.textColumn("type");
	static final ColumnNameType name = ColumnNameType.textColumn("name");

	static final ColumnNameType[] COLUMNS = { vendorSku, type, name, errorColumn, detailsColumn, restStatusColumn };
	static final Table TABLE = new Table(AUTHORITY, "product", COLUMNS);
	public static final Uri REMOTE_URI = TABLE.remoteUri;
	public static final Uri CONTENT_URI = TABLE.localUri;

	public ProductProvider() {
	}

	private ProductProvider(JSONObject json) {
		super(json);
	}

	public static ProductProvider fromJson(JSONObject json) {
		return new ProductProvider(json);
	}

	void clearProducts() {
		deleteQuietly(CONTENT_URI, null, null);
	}

	void insertProduct(ContentValues values) {
		insertRow(CONTENT_URI, values);
	}

	public String getVendorSku() {
		return getStringValue(vendorSku);
	}

	public String getType() {
		return getStringValue(type);
	}

	@Override
	String getRemoteUrl(Uri uri) {
		return HttpRequestHelper.getBaseUrl(getContext()) + "/products";
	}

	@Override
	RESTServiceTask newSyncTask(RESTServiceRequest request, Uri uri) {
		return new ProductSyncTask(request, uri, this);
	}

	@Override
	Table getTable() {
		return TABLE;
	}
}
