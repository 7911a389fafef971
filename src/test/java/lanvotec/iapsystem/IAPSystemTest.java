/*
 * Robolectric tests that drive IAPSystemJava through GameView.InitIAPSystem against the Google
 * BillingClient and Amazon PurchasingService, both given the same two products. ShadowJNILib
 * records the calls that reach the native engine. start() clears those records and both stores
 * before building the activity, because catalogue, owned purchases and the pay flag are static and
 * would otherwise carry between tests. Each check follows one or more frame() calls, since results
 * reach the engine only during onDrawFrame.
 */
package lanvotec.iapsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.BillingClient;

import lanvotec.GLUE.AdSupportedActivity;
import lanvotec.GLUE.GameView;
import lanvotec.GLUE.Gpu;
import lanvotec.GLUE.ShadowJNILib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class IAPSystemTest
{
	private AdSupportedActivity activity;
	/**
	 * Insertion order is kept, and the expected IAPProductsFetched line lists coins before noads;
	 * true marks a consumable, matching the consumable flag given to PurchasingService.
	 */
	private final LinkedHashMap<String, Boolean> products = new LinkedHashMap<String, Boolean>();

	@Before
	public void start()
	{
		ShadowJNILib.reset();
		BillingClient.clearStore();
		PurchasingService.clearStore();
		// Google prices are in micros: 990000 micros is 0.99 USD and 1990000 is 1.99. These are
		// the amounts the Amazon catalogue holds, so both stores must yield the same expected
		// line.
		BillingClient.putInCatalogue("coins", "Coins", "A pile of coins", 990000, "USD");
		BillingClient.putInCatalogue("noads", "No adverts", "Adverts gone", 1990000, "USD");
		PurchasingService.putInCatalogue("coins", "Coins", "A pile of coins", "0.99", true);
		PurchasingService.putInCatalogue("noads", "No adverts", "Adverts gone", "1.99", false);
		products.put("coins", true);
		products.put("noads", false);
		activity = Robolectric.buildActivity(AdSupportedActivity.class).setup().get();
	}

	private void initStore(String store)
	{
		((GameView) activity.GetLayoutView().getChildAt(0)).InitIAPSystem(activity, "publisher-key", products, store);
		// Runs whatever the store posted during init, such as BillingClient's setup callback,
		// before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The store answers on the main thread, then the renderer's next frame reaches the engine. */
	private void frame() throws Exception
	{
		shadowOf(Looper.getMainLooper()).idle();
		Gpu.renderer().onDrawFrame(null);
	}

	private void productInfoReachesTheEngineOnce(String store) throws Exception
	{
		initStore(store);
		IAPSystemJava.RequestProductInfo();
		frame();
		// The second frame shows the fetch result is delivered once, not again on every frame.
		frame();
		// Amazon's Product formats its price with the default locale's currency, so "$0.99" holds
		// only while that locale uses dollars.
		assertEquals(Arrays.asList("IAPProductsFetched([[coins, Coins, A pile of coins, 0.99, USD, $0.99], "
				+ "[noads, No adverts, Adverts gone, 1.99, USD, $1.99]], 11)"), ShadowJNILib.callsTo("IAPProductsFetched"));
		// Once the answer has arrived, the product list no longer counts as requested.
		assertFalse(IAPSystemJava.IsProductListRequested());
	}

	private void purchaseEndsAs(String product, int expected) throws Exception
	{
		// True means the request went out; the outcome reaches the engine as IAPPurchaseCallback
		// only after the next frame.
		assertTrue(IAPSystemJava.PurchaseProduct(product));
		frame();
		assertTrue(ShadowJNILib.calls.contains("IAPPurchaseCallback(" + product + ", " + expected + ")"));
	}

	private void restoreAfterPaidNonConsumable() throws Exception
	{
		// Both stores get the pay flag so the helper serves either one; the unused store's flag is
		// cleared by clearStore in the next start().
		BillingClient.letNextPurchasePay();
		PurchasingService.letNextPurchasePay();
		purchaseEndsAs("noads", IAPSystemJava.PURCHASE_SUCCEEDED);
		// noads is not consumable and stays owned, so RestoreProduct reports it with
		// PURCHASE_RESTORED.
		IAPSystemJava.RestoreProduct();
		frame();
		assertTrue(ShadowJNILib.calls.contains("IAPRestoreCallback(noads, " + IAPSystemJava.PURCHASE_RESTORED + ")"));
	}

	@Test
	public void googleProductInfo() throws Exception
	{
		productInfoReachesTheEngineOnce("GOOGLESTORE");
	}

	@Test
	public void amazonProductInfo() throws Exception
	{
		productInfoReachesTheEngineOnce("AMAZONSTORE");
	}

	@Test
	public void noProductKnownFailsTheFetch() throws Exception
	{
		// Empties the catalogue filled in start(), so no SKU is found and the fetch ends with an
		// empty list and PRODUCTS_FETCH_FAILED.
		BillingClient.clearStore();
		initStore("GOOGLESTORE");
		IAPSystemJava.RequestProductInfo();
		frame();
		assertTrue(ShadowJNILib.calls.contains("IAPProductsFetched([], " + IAPSystemJava.PRODUCTS_FETCH_FAILED + ")"));
	}

	@Test
	public void googlePurchaseUnpaidThenPaidAndUnknown() throws Exception
	{
		initStore("GOOGLESTORE");
		assertTrue(IAPSystemJava.CanMakePurchase());
		// Refused before any product info is fetched: BillingFlowParams carries SkuDetails, which
		// come only from querySkuDetailsAsync.
		assertFalse(IAPSystemJava.PurchaseProduct("coins"));
		IAPSystemJava.RequestProductInfo();
		frame();
		// Without the pay flag the Google store answers USER_CANCELED, which arrives here as
		// PURCHASE_CANCELLED.
		purchaseEndsAs("coins", IAPSystemJava.PURCHASE_CANCELLED);
		BillingClient.letNextPurchasePay();
		purchaseEndsAs("coins", IAPSystemJava.PURCHASE_SUCCEEDED);
		// gems is in neither the product map nor the catalogue, so the purchase is refused at
		// once.
		assertFalse(IAPSystemJava.PurchaseProduct("gems"));
		IAPSystemJava.Release();
		assertFalse(IAPSystemJava.CanMakePurchase());
	}

	@Test
	public void amazonPurchaseUnpaidThenPaid() throws Exception
	{
		initStore("AMAZONSTORE");
		assertTrue(IAPSystemJava.CanMakePurchase());
		purchaseEndsAs("coins", IAPSystemJava.PURCHASE_FAILED);
		PurchasingService.letNextPurchasePay();
		purchaseEndsAs("coins", IAPSystemJava.PURCHASE_SUCCEEDED);
	}

	@Test
	public void googleRestoreAndConsume() throws Exception
	{
		initStore("GOOGLESTORE");
		IAPSystemJava.RequestProductInfo();
		frame();
		restoreAfterPaidNonConsumable();
		BillingClient.letNextPurchasePay();
		purchaseEndsAs("coins", IAPSystemJava.PURCHASE_SUCCEEDED);
		// The first consume succeeds and frees coins in the store; the second returns false
		// because coins was already consumed.
		assertTrue(IAPSystemJava.ConsumePurchase("coins"));
		assertFalse(IAPSystemJava.ConsumePurchase("coins"));
		// An unpaid purchase now answers USER_CANCELED rather than ITEM_ALREADY_OWNED, which shows
		// the consume really freed the product.
		purchaseEndsAs("coins", IAPSystemJava.PURCHASE_CANCELLED);
	}

	@Test
	public void amazonRestoreAndConsume() throws Exception
	{
		initStore("AMAZONSTORE");
		// No product fetch is needed first, because Amazon's purchase takes only a SKU.
		restoreAfterPaidNonConsumable();
		PurchasingService.letNextPurchasePay();
		purchaseEndsAs("coins", IAPSystemJava.PURCHASE_SUCCEEDED);
		assertTrue(IAPSystemJava.ConsumePurchase("coins"));
		assertFalse(IAPSystemJava.ConsumePurchase("coins"));
		// Unpaid again, the Amazon store answers FAILED instead of ALREADY_PURCHASED, so the
		// fulfilment used up the consumable's receipt.
		purchaseEndsAs("coins", IAPSystemJava.PURCHASE_FAILED);
	}

	@Test
	public void heldResultsReachTheEngineOneAFrameInOrder() throws Exception
	{
		initStore("GOOGLESTORE");
		// Two results are queued at once. The expected calls show one handed on per frame, in
		// queue order, with 3 and 5 being the PURCHASE_SUCCEEDED and PURCHASE_RESTORED values
		// passed here; the third frame has none left.
		IAPSystemJava.SetProductGranted("coins", IAPSystemJava.PURCHASE_SUCCEEDED);
		IAPSystemJava.SetProductGranted("noads", IAPSystemJava.PURCHASE_RESTORED);
		frame();
		frame();
		frame();
		assertEquals(Arrays.asList("OnFrame()", "IAPPurchaseCallback(coins, 3)", "OnFrame()", "IAPRestoreCallback(noads, 5)", "OnFrame()"),
				ShadowJNILib.callsTo("OnFrame", "IAP"));
	}

	@Test
	public void storeNamesPickTheirProvider()
	{
		// An unrecognised store name such as OTHERSTORE gets the Google provider.
		initStore("OTHERSTORE");
		assertTrue(IAPSystemJava.m_Provider instanceof GoogleIAPSystemJava);
		initStore("AMAZONSTORE");
		assertTrue(IAPSystemJava.m_Provider instanceof AmazonIAPSystemJava);
		// Clears the Amazon provider left by the previous init, so the null asserted below comes
		// from the SAMSUNGSTORE init alone.
		IAPSystemJava.SetProvider(null);
		initStore("SAMSUNGSTORE");
		assertNull(IAPSystemJava.m_Provider);
		// With no provider, the granted ID is empty and purchases are refused.
		assertEquals("", IAPSystemJava.GetProductGrantedId());
		assertFalse(IAPSystemJava.PurchaseProduct("coins"));
	}
}
