/*
 * The check-update action sends BuildConfig.VERSION_NAME to the update API and compares the
 * returned version through TDCommon.hasNewerAppVersion. It then broadcasts either need-update,
 * carrying the mandatory flag, or no-need-update. The reply is kept in the serverData field, and
 * the fetch action reads it back as UpdateVersion, so a check-update intent must run first on the
 * same instance. The fetch action re-sends an unsent FCM token and stores the free point limit and
 * member count. When the server data timestamp is newer than the local one, it replaces seven
 * local tables from the API and then records the new version. Each failure maps to one error
 * broadcast: result-code error, IOException as network disconnect, JSONException as fetch error.
 */
package com.jallerel.divineapp.model;

import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.welvenix.library.api.BaseApiData;
import com.welvenix.library.base.BaseIntentService;
import com.welvenix.library.database.CommonDBHelper;
import com.welvenix.library.database.DataVersion;
import com.welvenix.library.model.FetchServerDataReceiver;
import com.jallerel.divineapp.BuildConfig;
import com.jallerel.divineapp.api.DivineCardList;
import com.jallerel.divineapp.api.GetAppInfo;
import com.jallerel.divineapp.api.NewsList;
import com.jallerel.divineapp.api.ProductList;
import com.jallerel.divineapp.api.QuestionCategoryList;
import com.jallerel.divineapp.api.QuestionList;
import com.jallerel.divineapp.api.QuestionSubCategoryList;
import com.jallerel.divineapp.api.TDApiHandler;
import com.jallerel.divineapp.api.UpdateVersion;
import com.jallerel.divineapp.database.TDDBHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Background service that checks for app updates and fetches server data,
 * reporting the result through {@link FetchServerDataReceiver} broadcasts.
 */
public class FetchServerDataService extends BaseIntentService {
    /**
     * Set by the check-update action and read by the fetch action; on a result-code error in the
     * fetch path it is overwritten with the failing reply so the error broadcast can carry it.
     */
    private BaseApiData serverData;

    public FetchServerDataService() {
        super("FetchServerDataService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    protected void onHandleIntent(@NonNull Intent intent) {
        String action = intent.getAction();
        if (isActionCheckAppUpdate(action)) {
            // 檢查 app 是否有更新
            int resultType = ERROR_NONE;
            try {
                String appVersion = BuildConfig.VERSION_NAME;
                serverData = TDApiHandler.getUpdateVersion(appVersion);
                if (serverData.isResultCodeError()) {
                    // 網路或數據錯誤
                    resultType = ERROR_RESULT_CODE;
                    // Returning from inside try still runs the finally block, which sends the API
                    // result error broadcast with this reply.
                    return;
                }

                // 判斷 app 版本
                UpdateVersion updateVersion = (UpdateVersion) serverData;
                // Only the version number and mandatory flag are used here; the point limit,
                // member count, data version and timestamp of the same reply are read later by
                // checkUpdateData.
                boolean hasNewerAppVersion = TDCommon.hasNewerAppVersion(appVersion, updateVersion.appVersionNumber);
                if (hasNewerAppVersion) {
                    FetchServerDataReceiver.sendAppNeedUpdateBroadcast(this, updateVersion.isMandatoryUpdate);
                }
                else {
                    FetchServerDataReceiver.sendAppNoNeedUpdateBroadcast(this);
                }
            } catch (JSONException e) {
                resultType = ERROR_JSON_EXCEPTION;
                e.printStackTrace();
            } catch (IOException e) {
                resultType = ERROR_IO_EXCEPTION;
                e.printStackTrace();
            } finally {
                // One broadcast is sent per intent: the success paths already broadcast inside
                // try, so ERROR_NONE sends nothing here.
                if (resultType == ERROR_RESULT_CODE) {
                    FetchServerDataReceiver.sendApiResultErrorBroadcast(this, this.serverData);
                }
                else if (resultType == ERROR_IO_EXCEPTION) {
                    FetchServerDataReceiver.sendNetworkDisconnectBroadcast(this);
                }
                else if (resultType == ERROR_JSON_EXCEPTION) {
                    FetchServerDataReceiver.sendFetchDataErrorBroadcast(this);
                }
            }
        }
        else if (isActionFetchServerData(action)) {
            // 向 server 取得數據
            int resultType = ERROR_NONE;
            // The token step runs before the data check; an exception from either skips the
            // remaining steps and leads to the matching error broadcast.
            try {
                // 送出push服務的 token
                sendFcmToken();

                // 檢查數據
                checkUpdateData((UpdateVersion) this.serverData);
            } catch (JSONException e) {
                resultType = ERROR_JSON_EXCEPTION;
                e.printStackTrace();
            } catch (IOException e) {
                resultType = ERROR_IO_EXCEPTION;
                e.printStackTrace();
            } catch (ErrorResultCodeException e) {
                resultType = ERROR_RESULT_CODE;
                e.printStackTrace();
                // Keeps the failing reply so the broadcast below reports that API's result rather
                // than the earlier update-version reply.
                this.serverData = e.getServerData();
            } finally {
                if (resultType == ERROR_RESULT_CODE) {
                    FetchServerDataReceiver.sendApiResultErrorBroadcast(this, this.serverData);
                }
                else if (resultType == ERROR_IO_EXCEPTION) {
                    FetchServerDataReceiver.sendNetworkDisconnectBroadcast(this);
                }
                else if (resultType == ERROR_JSON_EXCEPTION) {
                    FetchServerDataReceiver.sendFetchDataErrorBroadcast(this);
                }
                else if (resultType == ERROR_NONE) {
                    FetchServerDataReceiver.sendFetchDataDoneBroadcast(this);
                }
            }
        }
    }

    private void sendFcmToken() throws IOException, JSONException, ErrorResultCodeException {
        // Sends the stored token only when no earlier upload, such as the one in
        // TDMessagingService.onNewToken, succeeded; an error reply leaves the flag unset for the
        // next run.
        boolean isTokenSent = TDPreference.isFCMTokenSent(this);
        if (!isTokenSent) {
            boolean hasFCMToken = TDPreference.hasFCMToken(this);
            if (hasFCMToken) {
                String fcmToken = TDPreference.getFCMToken(this);
                BaseApiData serverData = TDApiHandler.sendPushIDRegister(fcmToken);
                if (!serverData.isResultCodeError()) {
                    TDPreference.setFCMTokenSent(this);
                }
            }
        }
    }

    /**
     * Saves the point limit and member count every time, then refetches data only when the server
     * timestamp is newer than the stored one or nothing is stored yet.
     */
    private void checkUpdateData(UpdateVersion serverData) throws IOException, JSONException, ErrorResultCodeException {
        // 紀錄 免費試算點數上限 值
        TDPreference.saveFreeMaxPoint(this, serverData.freeMaxPoint);
        // 紀錄 會員數 值
        TDPreference.saveMemberCount(this, serverData.memberCount);

        // 檢查 數據版本號
        String dataVersion = serverData.dataVersion;
        long timestamp = serverData.timestamp;
        boolean isDataVersionUpdate = false;

        ArrayList<DataVersion> dataVersions = CommonDBHelper.getDataVersionItems(this);
        int dataCount = dataVersions.size();
        if (dataCount > 0) {
            // update
            DataVersion dataVersion1 = dataVersions.get(0);
            // Only the first stored row is compared. Example: stored timestamp 100 and server 150
            // updates the row and refetches; stored 150 with server 150 or 120 leaves everything
            // as is.
            if (dataVersion1.timestamp < timestamp) {
                isDataVersionUpdate = true;

                // Changes go to the in-memory row only; they reach the database in the loop below,
                // after all fetches succeed.
                dataVersion1.version = dataVersion;
                dataVersion1.timestamp = timestamp;
            }
        }
        else {
            // insert
            dataVersions.add(DataVersion.createItem("all",
                                                    dataVersion,
                                                    timestamp));
            // With no stored row, a new one keyed "all" is queued, so the first run always
            // downloads everything.
            isDataVersionUpdate = true;
        }

        // Each fetch throws on an error reply, which stops the sequence and leaves the version
        // rows unchanged, so the next fetch action tries again; tables replaced earlier in the
        // sequence keep their new content.
        if (isDataVersionUpdate) {
            // 取得 所有數據
            fetchAppInfoData();
            // Every list index, category and card type argument passed here is 0.
            fetchQuestionCategoryData(0);
            fetchQuestionSubCategoryData(0);
            fetchQuestionData(0, 0);
            fetchDivineCardData(0, 0);
            fetchProductData();
            fetchNewsData(0);

            // 紀錄數據版本號
            for (DataVersion dataVersion1 : dataVersions) {
                CommonDBHelper.updateDataVersionItem(this, dataVersion1);
            }
        }
    }

    private void fetchAppInfoData() throws IOException, JSONException, ErrorResultCodeException {
        // api request
        GetAppInfo appInfo = TDApiHandler.getAppInfo();
        // Throwing before the clear below keeps the old rows when the server returns an error
        // result code.
        if (appInfo.isResultCodeError()) {
            throw new ErrorResultCodeException(appInfo);
        }

        // The table is cleared even when the reply lists nothing, so a listTotal of 0 leaves it
        // empty.
        TDDBHelper.clearAllAppInfoItem(this);
        int total = appInfo.listTotal;
        // Insertion depends on listTotal, not on the size of list.
        if (total > 0) {
            // update
            TDDBHelper.insertAllAppInfo(this, appInfo.list);
        }
    }

    private void fetchQuestionCategoryData(int listIndex) throws IOException, JSONException, ErrorResultCodeException {
        // api request
        QuestionCategoryList questionCategoryList = TDApiHandler.getQuestionCategoryList(listIndex);
        if (questionCategoryList.isResultCodeError()) {
            throw new ErrorResultCodeException(questionCategoryList);
        }

        // Same order as fetchAppInfoData: check the result code, clear, then insert only when
        // listTotal is above 0.
        TDDBHelper.clearAllCategoryItem(this);
        int total = questionCategoryList.listTotal;
        if (total > 0) {
            // update
            TDDBHelper.insertAllCategory(this, questionCategoryList.list);
        }
    }

    private void fetchQuestionSubCategoryData(int listIndex) throws IOException, JSONException, ErrorResultCodeException {
        // api request
        QuestionSubCategoryList subCategoryList = TDApiHandler.getQuestionSubCategoryList(listIndex);
        if (subCategoryList.isResultCodeError()) {
            throw new ErrorResultCodeException(subCategoryList);
        }

        TDDBHelper.clearAllSubCategoryItem(this);
        int total = subCategoryList.listTotal;
        if (total > 0) {
            // update
            TDDBHelper.insertAllSubCategory(this, subCategoryList.list);
        }
    }

    private void fetchQuestionData(int categoryId, int listIndex) throws IOException, JSONException, ErrorResultCodeException {
        // api request
        QuestionList questionList = TDApiHandler.getQuestionList(categoryId, listIndex);
        if (questionList.isResultCodeError()) {
            throw new ErrorResultCodeException(questionList);
        }

        // An empty question reply leaves the question table empty after this clear.
        TDDBHelper.clearAllQuestionItem(this);
        int total = questionList.listTotal;
        if (total > 0) {
            // update
            TDDBHelper.insertAllQuestion(this, questionList.list);
        }
    }

    private void fetchDivineCardData(int cardType, int listIndex) throws IOException, JSONException, ErrorResultCodeException {
        // api request
        DivineCardList divineCardList = TDApiHandler.getDivineCardList(cardType, listIndex);
        if (divineCardList.isResultCodeError()) {
            throw new ErrorResultCodeException(divineCardList);
        }

        TDDBHelper.clearAllDivineCardItem(this);
        int total = divineCardList.listTotal;
        if (total > 0) {
            // update
            TDDBHelper.insertAllDivineCard(this, divineCardList.list);
        }
    }

    private void fetchProductData() throws IOException, JSONException, ErrorResultCodeException {
        // api request
        ProductList productList = TDApiHandler.getProductListAndroid();
        if (productList.isResultCodeError()) {
            throw new ErrorResultCodeException(productList);
        }

        TDDBHelper.clearAllProductItem(this);
        int total = productList.listTotal;
        if (total > 0) {
            // update
            TDDBHelper.insertAllProduct(this, productList.list);
        }
    }

    private void fetchNewsData(int listIndex) throws IOException, JSONException, ErrorResultCodeException {
        // api request
        NewsList newsList = TDApiHandler.getNewsList(listIndex);
        if (newsList.isResultCodeError()) {
            throw new ErrorResultCodeException(newsList);
        }

        // Last fetch of the sequence; once it returns, checkUpdateData writes the data version
        // rows.
        TDDBHelper.clearAllNewsItem(this);
        int total = newsList.listTotal;
        if (total > 0) {
            // update
            TDDBHelper.insertAllNews(this, newsList.list);
        }
    }
}
