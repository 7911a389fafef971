/*
 * Provides a static front for in-app purchasing that forwards each call to one pluggable
 * IAPSystemJavaProvider, installed with SetProvider. Until a provider is set, void calls do
 * nothing, boolean queries return false and GetProductGrantedId returns "". It also defines the
 * shared integer result codes and the ProductInfo field slots that callers and providers exchange.
 */
package lanvotec.iapsystem;

import android.content.Intent;

import lanvotec.GLUE.AdSupportedActivity;

import java.util.HashMap;

public class IAPSystemJava
{
	/**
	 * Read afresh on every call, so a later SetProvider redirects all following calls; it is
	 * public, so it can also be assigned directly.
	 */
	public static IAPSystemJavaProvider m_Provider;

	public static void SetProvider(IAPSystemJavaProvider Provider)
	{
		m_Provider = Provider;
	}


	/**
	 * Status codes passed as plain ints. The values have gaps (nothing uses 6, 7 or 10), so
	 * compare them by name and never treat them as a range or an index.
	 */
	public static final int PRODUCTS_FETCH_FAILED = 1;
	public static final int PRODUCTS_FETCH_SUCCESSFULL = 11;
	public static final int PURCHASE_FAILED = 2;
	public static final int PURCHASE_SUCCEEDED = 3;
	public static final int PURCHASE_CANCELLED = 4;
	public static final int PURCHASE_RESTORED = 5;
	public static final int PURCHASES_ALLOWED = 8;
	public static final int PURCHASES_NOT_ALLOWED = 9;
	public static final int RESTORE_FAILED = 12;
	public static final int ERROR_UNKNOWN = 13;

	/**
	 * Field positions for a product record; PRODUCT_INFO_COUNT (6) equals the number of slots
	 * before it, so it can size an array indexed by GetValue.
	 */
	public enum ProductInfo
	{
		ID(0),
		NAME(1),
		DESCRIPTION(2),
		PRICE(3),
		CURRENCY(4),
		PRICE_WITHSYMBOL(5),
		PRODUCT_INFO_COUNT(6);

		private final int value;

		private ProductInfo(int value) {
			this.value = value;
		}

		public int GetValue() {
			return value;
		}
	};

	/**
	 * index and the field strings go to the provider unchanged; this class stores nothing itself.
	 */
	public static void AddProductInfo(int index, String id, String name, String description, String price, String currencycode, String PriceWithCurrencySymbol)
	{
		if(m_Provider != null)
		{
			m_Provider.AddProductInfo(index, id, name, description, price, currencycode, PriceWithCurrencySymbol);
		}
	}

	public static void SetProductInfoFetched(boolean Fetched)
	{
		if(m_Provider != null)
		{
			m_Provider.SetProductInfoFetched(Fetched);
		}
	}

	/**
	 * AdditionalInfo carries a status code; GEGConsentManagerJava passes PURCHASE_SUCCEEDED here
	 * when the consent SDK reports that the user has paid.
	 */
	public static void SetProductGranted(String productID, Integer AdditionalInfo)
	{
		if(m_Provider != null)
		{
			m_Provider.SetProductGranted(productID, AdditionalInfo);
		}
	}

	public static void GrantProduct(String productID)
	{
		if(m_Provider != null)
		{
			m_Provider.GrantProduct(productID);
		}
	}

	public static String GetProductGrantedId()
	{
		if(m_Provider != null)
		{
			return m_Provider.GetProductGrantedId();
		}

		// With no provider, the empty string stands for "no granted product".
		return "";
	}

	public static void Init(AdSupportedActivity _Activity, String _PublisherKey, HashMap<String, Boolean> productList)
	{
		if(m_Provider != null)
		{
			m_Provider.Init(_Activity, _PublisherKey, productList);
		}
	}

	public static boolean HandleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(m_Provider != null)
		{
			return m_Provider.HandleActivityResult(requestCode, resultCode, data);
		}

		// Returning false without a provider lets the caller treat the activity result as
		// unhandled.
		return false;
	}

	public static boolean ConsumePurchase(String productID)
	{
		if(m_Provider != null)
		{
			return m_Provider.ConsumePurchase(productID);
		}

		return false;
	}

	/**
	 * Returns false without a provider, so callers see the purchase as not started.
	 */
	public static boolean PurchaseProduct(String _productId)
	{
		if(m_Provider != null)
		{
			return m_Provider.PurchaseProduct(_productId);
		}

		return false;
	}

	public static boolean CanMakePurchase()
	{
		if(m_Provider != null)
		{
			return m_Provider.CanMakePurchase();
		}

		return false;
	}

	public static void RestoreProduct()
	{
		if(m_Provider != null)
		{
			m_Provider.RestoreProduct();
		}
	}

	public static boolean IsProductListFetched()
	{
		if(m_Provider != null)
		{
			return m_Provider.IsProductListFetched();
		}

		return false;
	}

	public static boolean IsProductListRequested()
	{
		if(m_Provider != null)
		{
			return m_Provider.IsProductListRequested();
		}

		return false;
	}

	public static void RequestProductInfo()
	{
		if(m_Provider != null)
		{
			m_Provider.RequestProductInfo();
		}
	}

	public static void GetProductInfo()
	{
		if(m_Provider != null)
		{
			m_Provider.GetProductInfo();
		}
	}

	public static void Release()
	{
		if(m_Provider != null)
		{
			m_Provider.Release();
		}
	}
}
