/*
 * Shared base of the store providers: the subclass fills in product records and results, and they
 * are read back in a fixed order. A fetch runs RequestProductInfo, then AddProductInfo for each
 * product and SetProductInfoFetched from the store's callback. When both IsProductListRequested
 * and IsProductListFetched are true, GetProductInfo hands the records over once. Purchase and
 * restore results go in through SetProductGranted, and GetProductGrantedId with GrantProduct take
 * them out oldest first.
 */
package lanvotec.iapsystem;

import android.content.Intent;

import lanvotec.GLUE.AdSupportedActivity;
import lanvotec.GLUE.JNILib;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * One store behind IAPSystemJava. This part is the same for every store: it keeps the product
 * records until a GL frame hands them to the engine, and holds purchase results in their order
 * until the engine is given each one. The stores run on the main thread and the engine's frames
 * on the GL thread, so the shared state is synchronized.
 */
public abstract class IAPSystemJavaProvider
{
	/**
	 * Set by Init; the Google provider launches its purchase flow from it.
	 */
	protected AdSupportedActivity m_Activity;
	/** Product id to whether it is consumable. */
	protected HashMap<String, Boolean> m_Products = new HashMap<String, Boolean>();

	/**
	 * Keyed by index, so records come out in index order whatever order they arrive in; a repeated
	 * index replaces the earlier record.
	 */
	private final TreeMap<Integer, String[]> m_ProductInfo = new TreeMap<Integer, String[]>();
	private boolean m_ProductInfoFetched = false;
	/**
	 * Set by each request and cleared when GetProductInfo hands the records over, so one fetch is
	 * handed over only once.
	 */
	private boolean m_ProductListRequested = false;
	/**
	 * Results in arrival order, as product id and result code; one product can hold several.
	 */
	private final ArrayList<Map.Entry<String, Integer>> m_GrantedProducts = new ArrayList<Map.Entry<String, Integer>>();

	/**
	 * Each store calls this first, then connects.
	 */
	public void Init(AdSupportedActivity _Activity, String _PublisherKey, HashMap<String, Boolean> productList)
	{
		m_Activity = _Activity;
		m_Products = productList;
	}

	/**
	 * Each store calls this first, then asks the store for m_Products, fills a record for each
	 * product it knows through AddProductInfo and sets the list fetched.
	 */
	public synchronized void RequestProductInfo()
	{
		// Records from an earlier fetch are dropped, so a store that answers with fewer products
		// leaves no stale ones.
		m_ProductInfo.clear();
		m_ProductInfoFetched = false;
		m_ProductListRequested = true;
	}

	public synchronized void AddProductInfo(int index, String id, String name, String description, String price, String currencycode, String PriceWithCurrencySymbol)
	{
		// Each record is sized and indexed by the IAPSystemJava.ProductInfo values, so the engine
		// reads each field at the same position.
		String[] record = new String[IAPSystemJava.ProductInfo.PRODUCT_INFO_COUNT.GetValue()];
		record[IAPSystemJava.ProductInfo.ID.GetValue()] = id;
		record[IAPSystemJava.ProductInfo.NAME.GetValue()] = name;
		record[IAPSystemJava.ProductInfo.DESCRIPTION.GetValue()] = description;
		record[IAPSystemJava.ProductInfo.PRICE.GetValue()] = price;
		record[IAPSystemJava.ProductInfo.CURRENCY.GetValue()] = currencycode;
		record[IAPSystemJava.ProductInfo.PRICE_WITHSYMBOL.GetValue()] = PriceWithCurrencySymbol;
		m_ProductInfo.put(index, record);
	}

	public synchronized void SetProductInfoFetched(boolean Fetched)
	{
		m_ProductInfoFetched = Fetched;
	}

	public synchronized boolean IsProductListFetched()
	{
		return m_ProductInfoFetched;
	}

	public synchronized boolean IsProductListRequested()
	{
		return m_ProductListRequested;
	}

	/**
	 * Runs on a GL frame once the list is fetched and requested, and hands the records to the
	 * engine once: failed where the store gave no product.
	 */
	public synchronized void GetProductInfo()
	{
		m_ProductListRequested = false;
		// With no records the engine is sent the failed code together with an empty array.
		String[][] records = m_ProductInfo.values().toArray(new String[0][]);
		JNILib.IAPProductsFetched(records, records.length > 0 ? IAPSystemJava.PRODUCTS_FETCH_SUCCESSFULL : IAPSystemJava.PRODUCTS_FETCH_FAILED);
	}

	public synchronized void SetProductGranted(String productID, Integer AdditionalInfo)
	{
		// Duplicates are not checked: a product granted twice is held twice and handed over twice.
		m_GrantedProducts.add(new AbstractMap.SimpleEntry<String, Integer>(productID, AdditionalInfo));
	}

	/**
	 * The oldest held result's product id, or "" when none is held.
	 */
	public synchronized String GetProductGrantedId()
	{
		// Only peeks; GrantProduct is what removes the result.
		return m_GrantedProducts.isEmpty() ? "" : m_GrantedProducts.get(0).getKey();
	}

	/**
	 * Hands the oldest result held for the product to the engine and drops it. A restored
	 * product goes through the restore callback, every other result through the purchase one.
	 */
	public synchronized void GrantProduct(String productID)
	{
		// Stops at the first match, so with two results held for one product each call hands over
		// one, oldest first.
		for (Iterator<Map.Entry<String, Integer>> it = m_GrantedProducts.iterator(); it.hasNext(); )
		{
			Map.Entry<String, Integer> granted = it.next();
			if (granted.getKey().equals(productID))
			{
				it.remove();
				if (granted.getValue() == IAPSystemJava.PURCHASE_RESTORED)
				{
					JNILib.IAPRestoreCallback(productID, granted.getValue());
				}
				else
				{
					JNILib.IAPPurchaseCallback(productID, granted.getValue());
				}
				return;
			}
		}
	}

	/**
	 * Neither store takes activity results.
	 */
	public boolean HandleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public void Release()
	{
	}

	public abstract boolean PurchaseProduct(String _productId);

	public abstract boolean ConsumePurchase(String productID);

	public abstract boolean CanMakePurchase();

	public abstract void RestoreProduct();
}
