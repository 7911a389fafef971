/*
 * Connects the shared purchase flow to the Amazon Appstore's purchasing service. Init registers
 * this object as the listener and asks for user data, whose marketplace gives the currency code
 * that later product records carry. Each request returns through a listener method, which turns
 * the answer into product records or held purchase results through the base class. Consumable
 * receipts are kept until ConsumePurchase fulfils them, so the store treats the product as owned
 * until then.
 */
package lanvotec.iapsystem;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import lanvotec.GLUE.AdSupportedActivity;
import lanvotec.GLUE.JNILib;

import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store provider for Amazon's Appstore, on its In-App Purchasing SDK. The store's answers
 * arrive through the PurchasingListener methods.
 */
public class AmazonIAPSystemJava extends IAPSystemJavaProvider implements PurchasingListener
{
	/**
	 * Set once the listener is registered; it alone answers CanMakePurchase.
	 */
	private boolean m_Registered = false;
	/** The currency of the user's marketplace, which the store's prices are given in. */
	private String m_CurrencyCode = "";
	/** The product of the purchase under way; results without a receipt are held for it. */
	private String m_PurchasingId = "";
	/** Receipts of owned consumables that ConsumePurchase has not fulfilled yet, by product id. */
	private final ConcurrentHashMap<String, String> m_ConsumableReceipts = new ConcurrentHashMap<String, String>();

	/**
	 * The publisher key needs no use here: the SDK checks purchases itself.
	 */
	@Override
	public void Init(AdSupportedActivity _Activity, String _PublisherKey, HashMap<String, Boolean> productList)
	{
		super.Init(_Activity, _PublisherKey, productList);

		PurchasingService.registerListener(_Activity.getApplicationContext(), this);
		m_Registered = true;
		PurchasingService.getUserData();
	}

	@Override
	public boolean CanMakePurchase()
	{
		return m_Registered;
	}

	@Override
	public void onUserDataResponse(UserDataResponse response)
	{
		if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL)
		{
			// The marketplace is used as a locale's country, so a marketplace of US yields the
			// currency code USD.
			m_CurrencyCode = Currency.getInstance(new Locale("", response.getUserData().getMarketplace())).getCurrencyCode();
		}
	}

	@Override
	public void RequestProductInfo()
	{
		super.RequestProductInfo();

		// Only the ids listed in m_Products are asked for; the answer arrives in
		// onProductDataResponse.
		PurchasingService.getProductData(new HashSet<String>(m_Products.keySet()));
	}

	@Override
	public void onProductDataResponse(ProductDataResponse response)
	{
		if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL)
		{
			// Indexes follow the order in which the SDK's map yields products, and that sets the
			// order of the records handed to the engine.
			int index = 0;
			for (Product product : response.getProductData().values())
			{
				// The store gives the price formatted for the marketplace; its digits are the
				// plain amount.
				String price = product.getPrice().replaceAll("[^0-9.,]", "");
				// For a price string of $1.99 the plain price is 1.99, while the full string is
				// kept as the price with symbol.
				AddProductInfo(index++, product.getSku(), product.getTitle(), product.getDescription(), price, m_CurrencyCode, product.getPrice());
			}
		}
		// Set even on failure, so the list is still handed over, then empty and reported as
		// failed.
		SetProductInfoFetched(true);
	}

	@Override
	public boolean PurchaseProduct(String _productId)
	{
		m_PurchasingId = _productId;
		PurchasingService.purchase(_productId);
		// True means only that the request went out; the result comes later in onPurchaseResponse.
		return true;
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response)
	{
		switch (response.getRequestStatus())
		{
		case SUCCESSFUL:
			HoldReceipt(response.getReceipt(), IAPSystemJava.PURCHASE_SUCCEEDED);
			break;
		case ALREADY_PURCHASED:
			// A product that is already owned is passed on as restored rather than failed.
			SetProductGranted(m_PurchasingId, IAPSystemJava.PURCHASE_RESTORED);
			break;
		default:
			SetProductGranted(m_PurchasingId, IAPSystemJava.PURCHASE_FAILED);
			break;
		}
	}

	@Override
	public void RestoreProduct()
	{
		// true asks for every receipt from the start, not only those since the last call.
		PurchasingService.getPurchaseUpdates(true);
	}

	/**
	 * Each owned product is held as restored, or the engine is told the restore failed where the
	 * store cannot answer.
	 */
	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
	{
		if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL)
		{
			JNILib.IAPRestoreCallback("", IAPSystemJava.RESTORE_FAILED);
			return;
		}
		for (Receipt receipt : response.getReceipts())
		{
			HoldReceipt(receipt, IAPSystemJava.PURCHASE_RESTORED);
		}
	}

	/**
	 * A non-consumable's receipt is fulfilled at once; a consumable's when ConsumePurchase asks,
	 * once the engine has granted it.
	 */
	private void HoldReceipt(Receipt receipt, int AdditionalInfo)
	{
		// Boolean.TRUE.equals treats a product missing from m_Products as non-consumable, so its
		// receipt is fulfilled at once.
		if (Boolean.TRUE.equals(m_Products.get(receipt.getSku())))
		{
			// A second receipt for the same product replaces the first one held.
			m_ConsumableReceipts.put(receipt.getSku(), receipt.getReceiptId());
		}
		else
		{
			PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
		}
		// The result is only held here; it reaches the engine later, when GrantProduct takes it
		// out.
		SetProductGranted(receipt.getSku(), AdditionalInfo);
	}

	@Override
	public boolean ConsumePurchase(String productID)
	{
		// remove makes a second call for the same product answer false instead of fulfilling
		// twice.
		String receiptId = m_ConsumableReceipts.remove(productID);
		if (receiptId == null)
		{
			return false;
		}
		PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
		return true;
	}
}
