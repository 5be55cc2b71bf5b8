/*
 * Lets a logged-in user buy point packages through Google Play Billing and has the app's server
 * credit them. onCreate loads the cached products and starts the billing connection. Once setup
 * succeeds, products come from the local database or from the server, Play is asked for their SKU
 * details, and each matched product is added to the list with its store price. A tap launches the
 * billing flow. onPurchasesUpdated then consumes each purchase, saves a trading record and sends a
 * receipt to the server, whose reply updates the saved point balance and removes the record.
 * canTrade and isTradeFinished gate taps so a new purchase starts only after the previous one has
 * ended.
 */
package com.jallerel.divineapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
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
import com.welvenix.library.api.ServerConnectCallback;
import com.welvenix.library.common.DialogHandler;
import com.welvenix.library.common.ItemArrayListAdapter;
import com.welvenix.library.common.ItemArrayListCallback;
import com.welvenix.library.common.ViewHolder;
import com.welvenix.library.database.CommonDBHelper;
import com.welvenix.library.database.TradingRecord;
import com.jallerel.divineapp.api.ProductList;
import com.jallerel.divineapp.api.TDApiHandler;
import com.jallerel.divineapp.api.UserPoint;
import com.jallerel.divineapp.common.TDBaseListActivity;
import com.jallerel.divineapp.database.Product;
import com.jallerel.divineapp.database.TDDBHelper;
import com.jallerel.divineapp.model.TDCommon;
import com.jallerel.divineapp.model.TDPreference;
import com.jallerel.divineapp.model.TDUICommon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyPointsActivity extends TDBaseListActivity
  implements ItemArrayListCallback,
  BillingClientStateListener,
  SkuDetailsResponseListener,
  PurchasesUpdatedListener,
  ConsumeResponseListener {
  /**
   * Set true only when billing setup returns OK; until then every tap shows the cannot-buy alert.
   */
  private boolean canTrade;
  /**
   * Cleared when a billing flow launches and set again when the purchase is cancelled, fails, hits
   * a JSON error or finishes its server check, so a tap in between shows the cannot-buy alert.
   */
  private boolean isTradeFinished;
  /**
   * Products known locally, from the database or the server; the adapter keeps its own list and
   * gets only products that matched a Play SKU.
   */
  private ArrayList<Product> productList;
  private ItemArrayListAdapter<Product> adapter;
  private BillingClient mBillingClient;
  /**
   * State of the purchase in progress: title and code are taken from the tapped product, order id
   * and receipt from the Play purchase, and checkStoreOrderCallback reads them in the background.
   */
  private String productTitle;
  private String productId;
  private String receipt;
  private String orderId;
  /**
   * Saved before the server check and removed only after the server confirms, so an unconfirmed
   * purchase stays in the database.
   */
  private TradingRecord tradingRecord;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_buy_points);
    TDUICommon.setMainBGImage(this);
    TDUICommon.setBannerTitle11Image(this);

    // Whether this cache is empty decides, in onBillingSetupFinished, if the server is asked for
    // the product list.
    productList = TDDBHelper.getProductList(this);
    // The adapter starts empty and only onSkuDetailsResponse adds rows; automatic notify is off,
    // so the list redraws once per batch through notifyDataSetChanged.
    adapter = new ItemArrayListAdapter<>(this, new ArrayList<>(), this);
    adapter.setNotifyOnChange(false);
    setListAdapter(adapter);

    viewHolder.fetchView(this, R.id.user_point);
    // The dialog stays up across billing setup, the SKU query and the point fetch; the later
    // callbacks hide it.
    showLoadingDialog();
    // Setup Google api client
    mBillingClient = BillingClient.newBuilder(this)
      .enablePendingPurchases()
      .setListener(this)
      .build();
    // Connect to google service
    mBillingClient.startConnection(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Ending the connection releases the Play billing service binding before the reference is
    // dropped.
    if( mBillingClient != null ) mBillingClient.endConnection();
    mBillingClient = null;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    if( TDCommon.isClickExecutable() ) {
      if( TDPreference.hasToken(this) ) {
        // Both conditions are needed: billing is ready, and no earlier purchase is still waiting
        // for its result or server check.
        if( canTrade && isTradeFinished ) {
          isTradeFinished = false;
          // Rows exist only for products that received SKU details, so skuDetails is set for the
          // flow params.
          Product product = adapter.getItem(position);

          // Title and code are kept for the trading record and server check, because Play reports
          // only the purchase itself.
          productTitle = product.title;
          productId = product.code;

          BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(product.skuDetails)
            .build();
          // The outcome arrives asynchronously in onPurchasesUpdated.
          mBillingClient.launchBillingFlow(this, billingFlowParams);
        } else {
          showDialog(DialogHandler.createAlertDialog(this, R.string.buy_points_cannot_buy, null));
        }
      } else {
        showDialog(DialogHandler.createAlertDialog(this, R.string.not_login, null));
      }
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;

    if( convertView == null ) {
      convertView = LayoutInflater.from(getContext()).inflate(
        R.layout.item_question, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.fetchView(convertView, R.id.item_title);
      viewHolder.fetchView(convertView, R.id.item_price);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    Product item = adapter.getItem(position);
    viewHolder.setText(R.id.item_title, item.title);
    viewHolder.setText(R.id.item_price, R.string.buy_points_price, item.price);

    return convertView;
  }

  /**
   * Runs when no products are cached. On success with at least one item, it replaces the cached
   * products in the database, appends them to productList and queries Play for their SKU details.
   * An empty list leaves the screen empty with the dialog hidden.
   */
  private final ServerConnectCallback getProductListCallback = new ServerConnectCallback() {
    @Override
    public void doActionOnPreExecute() {
      showLoadingDialog();
    }

    @Override
    public void doActionInBackground() throws IOException, JSONException {
      serverData = TDApiHandler.getProductListAndroid();
    }

    @Override
    public void doActionOnPostExecuted(int errorCode) {
      hideLoadingDialog();

      // Outcomes are checked in order: connection error, invalid session, API error, and only then
      // success with a cast of the data.
      if( hasConnectionException(errorCode) ) {
        showExceptionDialog(errorCode);
      } else if( serverData.isSessionInvalid() ) {
        showLogoutDialog();
      } else if( serverData.isResultCodeError() ) {
        showAPIErrorMessage(serverData);
      } else {
        ProductList productListData = (ProductList) serverData;
        if( productListData.listTotal > 0 ) {
          TDDBHelper.clearAllProductItem(getContext());
          TDDBHelper.insertAllProduct(getContext(), productListData.list);

          productList.addAll(productListData.list);
          fetchSkuDetails();
        }
      }
    }

    @Override
    public void doActionOnCancelled() {
    }
  };

  /**
   * Last step of loading for a logged-in user: it fetches the point balance, saves it to
   * preferences and makes the point view visible.
   */
  private final ServerConnectCallback getUserPointCallback = new ServerConnectCallback() {
    @Override
    public void doActionOnPreExecute() {
      showLoadingDialog();
    }

    @Override
    public void doActionInBackground() throws IOException, JSONException {
      serverData = TDApiHandler.getUserPoint(getContext());
    }

    @Override
    public void doActionOnPostExecuted(int errorCode) {
      hideLoadingDialog();

      if( hasConnectionException(errorCode) ) {
        showExceptionDialog(errorCode);
      } else if( serverData.isSessionInvalid() ) {
        showLogoutDialog();
      } else if( serverData.isResultCodeError() ) {
        showAPIErrorMessage(serverData);
      } else {
        UserPoint userPointData = (UserPoint) serverData;
        TDPreference.saveUserPoint(getContext(), userPointData.point);
        viewHolder.setText(R.id.user_point, userPointData.point);
        viewHolder.setVisibility(R.id.user_point, View.VISIBLE);
      }
    }

    @Override
    public void doActionOnCancelled() {
    }
  };

  /**
   * Asks the server to credit the purchase from the product id, order id and receipt. A connection
   * error or an invalid session shows the check-failed alert rather than the usual exception or
   * logout dialog, and the trading record is kept. On success the returned balance is saved and
   * shown, the record is removed and RESULT_OK is set for the caller.
   */
  private final ServerConnectCallback checkStoreOrderCallback = new ServerConnectCallback() {
    @Override
    public void doActionOnPreExecute() {
      showLoadingDialog();
    }

    @Override
    public void doActionInBackground() throws IOException, JSONException {
      serverData = TDApiHandler.checkStoreOrder(getContext(), productId, orderId, receipt);
    }

    @Override
    public void doActionOnPostExecuted(int errorCode) {
      hideLoadingDialog();

      if( hasConnectionException(errorCode) ) {
        showDialog(DialogHandler.createAlertDialog(getContext(), R.string.check_store_order_failed, null));
      } else if( serverData.isSessionInvalid() ) {
        showDialog(DialogHandler.createAlertDialog(getContext(), R.string.check_store_order_failed, null));
      } else if( serverData.isResultCodeError() ) {
        showAPIErrorMessage(serverData);
      } else {
        UserPoint userPointData = (UserPoint) serverData;
        TDPreference.saveUserPoint(getContext(), userPointData.point);

        CommonDBHelper.removeTradingRecord(getContext(), tradingRecord);
        viewHolder.setText(R.id.user_point, userPointData.point);
        viewHolder.setVisibility(R.id.user_point, View.VISIBLE);
        setResult(Activity.RESULT_OK);
      }
      // Reached on every outcome, so the user can start another purchase even after a failed
      // check.
      isTradeFinished = true;
    }

    @Override
    public void doActionOnCancelled() {
    }
  };

  /**
   * Billing client setup finished.
   */
  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    printLog("onBillingSetupFinished: ");

    // With cached products, Play is queried directly; otherwise the server list is fetched first
    // and then queried.
    if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
      isTradeFinished = true;
      canTrade = true;
      if( productList.size() > 0 ) {
        fetchSkuDetails();
      } else {
        launchServerCommunication(getProductListCallback);
      }
    } else {
      // Setup failed: canTrade stays false and the loading dialog is replaced by the no-buy-info
      // alert.
      runOnUiThread(() -> {
        hideLoadingDialog();
        showDialog(DialogHandler.createAlertDialog(getContext(), R.string.buy_points_no_buy_info, null));
      });
    }
  }

  /**
   * Billing service disconnected.
   */
  @Override
  public void onBillingServiceDisconnected() {
    // A lost connection shows the same alert as a failed setup; canTrade keeps whatever value it
    // had.
    runOnUiThread(() -> {
      hideLoadingDialog();
      showDialog(DialogHandler.createAlertDialog(getContext(), R.string.buy_points_no_buy_info, null));
    });
  }

  /**
   * Receives SKU details and fills the product list
   *
   * @param skuDetailsList SKU list
   */
  @Override
  public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
    // Each returned SKU is matched to the first product with the same code. That product gets its
    // SkuDetails and a price of currency code, a space and Play's formatted price; for example
    // "USD" and "$0.99" give "USD $0.99". It is then added to the adapter. Products with no
    // returned SKU never appear.
    printLog("onSkuDetailsResponse: ");

    if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
      for( SkuDetails skuDetails : skuDetailsList ) {
        for( Product product : productList ) {
          if( product.code.equals(skuDetails.getSku()) ) {
            product.skuDetails = skuDetails;
            product.price = String.format("%s %s",
              skuDetails.getPriceCurrencyCode(), skuDetails.getPrice());

            printLog("title: " + product.title + " productId: " + product.code);

            adapter.add(product);
            break;
          }
        }
      }

      // Once the rows are in, a logged-in user gets a balance fetch; a guest instead sees the
      // notice label in place of the point view.
      runOnUiThread(() -> {
        adapter.notifyDataSetChanged();
        if( TDPreference.hasToken(getContext()) ) {
          launchServerCommunication(getUserPointCallback);
        } else {
          findViewById(R.id.user_point).setVisibility(View.GONE);
          findViewById(R.id.notice_label).setVisibility(View.VISIBLE);
          hideLoadingDialog();
        }
      });
    } else {
      // On a failed query the store-info alert is shown and the local product list is emptied.
      runOnUiThread(() -> {
        hideLoadingDialog();
        showDialog(DialogHandler.createAlertDialog(getContext(), R.string.buy_points_no_store_info, null));
        productList.clear();
        adapter.notifyDataSetChanged();
      });
    }
  }

  /**
   * Call to purchase result reaction
   *
   * @param billingResult responseCode and result of purchase
   * @param purchases     purchase list
   */
  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    // Each purchase is consumed right away so the same pack can be bought again. Its order id is
    // kept and a receipt of the form {"signed_data": purchase JSON, "signature": signature} is
    // built, a trading record is saved, and the server check starts on the UI thread. A cancel,
    // any other response code, or a JSON parse failure only clears the pending state.
    int responseCode = billingResult.getResponseCode();
    printLog("onPurchasesUpdated() response: " + responseCode);

    if( responseCode == BillingClient.BillingResponseCode.OK && purchases != null ) {
      for( Purchase purchase : purchases ) {
        // Consumption processing
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
          .setPurchaseToken(purchase.getPurchaseToken())
          .build();
        // Consuming lets the one-time product be bought again; the result is only logged in
        // onConsumeResponse.
        mBillingClient.consumeAsync(consumeParams, this);

        try {
          orderId = purchase.getOrderId();
          long purchaseTime = purchase.getPurchaseTime();
          String originalJson = purchase.getOriginalJson();
          String signature = purchase.getSignature();
          // originalJson is parsed back into an object so the receipt nests it as JSON rather than
          // as a quoted string.
          JSONObject jsonObject = new JSONObject()
            .put("signed_data", new JSONObject(originalJson))
            .put("signature", signature);
          receipt = jsonObject.toString();

          // Temporarily save transaction data
          tradingRecord = TradingRecord.createItem(productTitle, productId, orderId,
            purchaseTime, originalJson, signature);
          CommonDBHelper.saveTradingRecord(getContext(), tradingRecord);

          runOnUiThread(() -> launchServerCommunication(checkStoreOrderCallback));
        } catch(JSONException e) {
          e.printStackTrace();
          isTradeFinished = true;
        }
      }
    } else if( responseCode == BillingClient.BillingResponseCode.USER_CANCELED ) {
      isTradeFinished = true;
    } else {
      isTradeFinished = true;
      printLog("Unknown error !!!");
    }
  }

  /**
   * Consumed a result callback
   */
  @Override
  public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
    // Only logs the outcome; points are credited through the server check, not here.
    int responseCode = billingResult.getResponseCode();
    printLog("onConsumeResponse finished. responseCode: " + responseCode);

    if( responseCode == BillingClient.BillingResponseCode.OK ) {
      printLog("Consumption successful. Provisioning.");
    }
    printLog("End consumption flow.");
  }

  /**
   * Builds a list of every product code in productList, lowercased, and queries Play for their
   * one-time in-app SKU details; the results arrive in onSkuDetailsResponse.
   */
  private void fetchSkuDetails() {
    ArrayList<String> skuList = new ArrayList<>();
    for( Product product : productList ) {
      skuList.add(product.code.toLowerCase());
    }

    SkuDetailsParams params = SkuDetailsParams.newBuilder()
      .setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
    mBillingClient.querySkuDetailsAsync(params, this);
  }
}
