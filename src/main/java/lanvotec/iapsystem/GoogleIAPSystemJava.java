/*
 * Connects the shared purchase flow to Google Play through a BillingClient. Init builds the client
 * with this object as the purchase listener and starts the connection, whose outcome is only
 * logged, and CanMakePurchase reports whether the client is ready. RequestProductInfo fetches and
 * caches details for the listed in-app products, because a purchase flow can only start from
 * cached details. Purchase results arrive in onPurchasesUpdated and are held through the base
 * class; non-consumables are acknowledged, while consumables stay owned until ConsumePurchase
 * consumes them.
 */
package lanvotec.iapsystem;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import lanvotec.GLUE.AdSupportedActivity;
import lanvotec.GLUE.JNILib;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store provider for Google Play, on the Play Billing Library. A product can be bought once
 * RequestProductInfo has fetched its details.
 */
public class GoogleIAPSystemJava extends IAPSystemJavaProvider implements PurchasesUpdatedListener
{
	private String LogTag = "IAPSystemJava Google:";

	private BillingClient m_BillingClient = null;
	/**
	 * Details by product id from successful queries; PurchaseProduct refuses any id missing here.
	 */
	private final ConcurrentHashMap<String, SkuDetails> m_SkuDetails = new ConcurrentHashMap<String, SkuDetails>();
	/** The product of the purchase flow under way; failed results are held for it. */
	private String m_PurchasingId = "";

	/**
	 * The publisher key needs no use here: the library checks purchases itself.
	 */
	@Override
	public void Init(AdSupportedActivity _Activity, String _PublisherKey, HashMap<String, Boolean> productList)
	{
		super.Init(_Activity, _PublisherKey, productList);

		// enablePendingPurchases lets the client accept purchases that complete later; only those
		// in the PURCHASED state are granted below.
		m_BillingClient = BillingClient.newBuilder(_Activity).setListener(this).enablePendingPurchases().build();
		// The connection is asynchronous, so calls made before onBillingSetupFinished find the
		// client not ready.
		m_BillingClient.startConnection(new BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished(BillingResult billingResult)
			{
				Log.v(LogTag, "Billing setup finished: " + billingResult.getResponseCode());
			}

			@Override
			public void onBillingServiceDisconnected()
			{
				Log.v(LogTag, "Billing service disconnected");
			}
		});
	}

	@Override
	public void Release()
	{
		// Skips the call when Init never built a client.
		if (m_BillingClient != null)
		{
			m_BillingClient.endConnection();
		}
	}

	@Override
	public boolean CanMakePurchase()
	{
		return m_BillingClient != null && m_BillingClient.isReady();
	}

	@Override
	public void RequestProductInfo()
	{
		super.RequestProductInfo();

		// Only in-app products are asked for, by the ids in m_Products.
		SkuDetailsParams params = SkuDetailsParams.newBuilder()
				.setSkusList(new ArrayList<String>(m_Products.keySet()))
				.setType(BillingClient.SkuType.INAPP)
				.build();
		m_BillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener()
		{
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
			{
				// A failed response or a null list adds no records, so GetProductInfo reports
				// failure.
				if (billingResult.getResponseCode() == BillingResponseCode.OK && skuDetailsList != null)
				{
					for (int i = 0; i < skuDetailsList.size(); i++)
					{
						SkuDetails details = skuDetailsList.get(i);
						m_SkuDetails.put(details.getSku(), details);
						// 990000 micros at scale 6 is 0.990000, stripped to 0.99; toPlainString
						// keeps 10000000 micros as 10 rather than 1E+1.
						String price = BigDecimal.valueOf(details.getPriceAmountMicros(), 6).stripTrailingZeros().toPlainString();
						// The list position becomes the record's index, which keeps the store's
						// order.
						AddProductInfo(i, details.getSku(), details.getTitle(), details.getDescription(), price, details.getPriceCurrencyCode(), details.getPrice());
					}
				}
				// Outside the check, so the list counts as fetched after a failure too.
				SetProductInfoFetched(true);
			}
		});
	}

	@Override
	public boolean PurchaseProduct(String _productId)
	{
		SkuDetails details = m_SkuDetails.get(_productId);
		// No purchase can start until RequestProductInfo has returned details for this id.
		if (details == null)
		{
			return false;
		}

		m_PurchasingId = _productId;
		BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
		// True means only that the flow launched; its result comes later in onPurchasesUpdated.
		return m_BillingClient.launchBillingFlow(m_Activity, params).getResponseCode() == BillingResponseCode.OK;
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
	{
		int responseCode = billingResult.getResponseCode();
		// A failed update carries no purchase, so the else branch reports against m_PurchasingId.
		if (responseCode == BillingResponseCode.OK && purchases != null)
		{
			for (Purchase purchase : purchases)
			{
				// Purchases in any other state, such as pending, get no result here.
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
				{
					// A consumable stays owned until ConsumePurchase uses it up.
					if (!Boolean.TRUE.equals(m_Products.get(purchase.getSku())) && !purchase.isAcknowledged())
					{
						Acknowledge(purchase);
					}
					SetProductGranted(purchase.getSku(), IAPSystemJava.PURCHASE_SUCCEEDED);
				}
			}
		}
		else
		{
			// A user's cancel is told apart from every other failure code.
			SetProductGranted(m_PurchasingId, responseCode == BillingResponseCode.USER_CANCELED ? IAPSystemJava.PURCHASE_CANCELLED : IAPSystemJava.PURCHASE_FAILED);
		}
	}

	private void Acknowledge(Purchase purchase)
	{
		AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		// The outcome is only logged; the product is granted whatever it is.
		m_BillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener()
		{
			@Override
			public void onAcknowledgePurchaseResponse(BillingResult billingResult)
			{
				Log.v(LogTag, "Purchase acknowledged: " + billingResult.getResponseCode());
			}
		});
	}

	/**
	 * Each owned product is held as restored, or the engine is told the restore failed where the
	 * store cannot answer.
	 */
	@Override
	public void RestoreProduct()
	{
		// queryPurchases answers at once, so every restore result is held within this call.
		Purchase.PurchasesResult result = m_BillingClient.queryPurchases(BillingClient.SkuType.INAPP);
		if (result.getResponseCode() != BillingResponseCode.OK || result.getPurchasesList() == null)
		{
			JNILib.IAPRestoreCallback("", IAPSystemJava.RESTORE_FAILED);
			return;
		}
		for (Purchase purchase : result.getPurchasesList())
		{
			// Every owned in-app product, consumable or not, comes back as restored.
			SetProductGranted(purchase.getSku(), IAPSystemJava.PURCHASE_RESTORED);
		}
	}

	/**
	 * Consumes the owned purchase of the product, so that it can be bought again, and answers
	 * whether there was one.
	 */
	@Override
	public boolean ConsumePurchase(String productID)
	{
		// Owned purchases are asked for again here rather than kept, and only the first one with
		// this id is consumed.
		List<Purchase> owned = m_BillingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
		if (owned == null)
		{
			return false;
		}
		for (Purchase purchase : owned)
		{
			if (purchase.getSku().equals(productID))
			{
				ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
				m_BillingClient.consumeAsync(params, new ConsumeResponseListener()
				{
					@Override
					public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
					{
						Log.v(LogTag, "Purchase consumed: " + billingResult.getResponseCode());
					}
				});
				// True once consumption has been asked for; its outcome arrives later and is only
				// logged.
				return true;
			}
		}
		return false;
	}
}
