/*
 * Runs a three-card divination screen, either replaying a saved result or drawing a new one. On a
 * new draw the user holds the think card until the progress bar is done, then the think layout
 * fades into three shuffled rows of cards. The user picks one card per row, and the three picks
 * are sent to the server, with delayed retries. On success the points are saved and the draw
 * layout fades into the result. The mode field is shared with the animation callbacks and tells
 * them which layouts to show or hide. A history entry skips the draw and shows its stored result
 * directly.
 */
package com.jallerel.divineapp;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvenix.library.api.ServerConnectCallback;
import com.welvenix.library.common.DialogHandler;
import com.welvenix.library.fb.FacebookHandler;
import com.welvenix.library.model.LanguageHandler;
import com.welvenix.library.model.LineHandler;
import com.jallerel.divineapp.api.TDApiHandler;
import com.jallerel.divineapp.api.UserScriptExecuteOnline;
import com.jallerel.divineapp.common.CircleProgressBar;
import com.jallerel.divineapp.common.TDBaseActivity;
import com.jallerel.divineapp.database.DivineCard;
import com.jallerel.divineapp.database.Question;
import com.jallerel.divineapp.database.QuestionHistory;
import com.jallerel.divineapp.database.TDDBHelper;
import com.jallerel.divineapp.model.TDCommon;
import com.jallerel.divineapp.model.TDPreference;
import com.jallerel.divineapp.model.TDUICommon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;

public class DrawCardActivity extends TDBaseActivity implements View.OnTouchListener,
		Animation.AnimationListener {
	/**
	 * Used only to shuffle the card indices dealt into each row.
	 */
	private final Random random = new Random();
	/**
	 * Bound to the looper of the thread that constructs the activity; it only delays server
	 * retries.
	 */
	private final Handler handler = new Handler();

	/**
	 * Exactly one of these is set from the extras, and a non-null historyItem selects the replay
	 * path everywhere below.
	 */
	private Question item;
	private QuestionHistory historyItem;

	private Animation animFadeIn;
	private Animation animFadeOut;
	/**
	 * 0 while the think layout gives way to the draw layout and cards can be picked; 1 once all
	 * three rows are picked, which blocks further picks and makes the animation callbacks swap the
	 * draw layout for the result layout.
	 */
	private int mode;

	// state of view
	private View pick1;
	private View pick2;
	private View pick3;
	/**
	 * Tags of the picked cards, later used as the database ids of cards 1 to 3.
	 */
	private int result1;
	private int result2;
	private int result3;
	/**
	 * Failed connection attempts for the current selection; three failures end in an alert instead
	 * of another retry.
	 */
	private int retryCount;
	// True while a retry waits on the handler, so one removed in onStop is sent on restart.
	private boolean isRetryPending;

	private CircleProgressBar circleProgressBar;
	/**
	 * One fifth of the top row's height; it is both the top margin of every card and how far a
	 * picked card rises.
	 */
	private int cardMarginH;
	/**
	 * One third of the screen width in pixels, set in initShareButtonLayout; result images use it,
	 * so it must be set before setupResultLayout runs.
	 */
	private int imageSize;

	/**
	 * Built once per completed selection and reused by every retry, so all attempts send the same
	 * code.
	 */
	private String checkCode;
	private DivineCard card1;
	private DivineCard card2;
	private DivineCard card3;
	private String resultId;
	/**
	 * Free point balance read at creation; freePoint is the part of the price paid from it.
	 */
	private int freeRestPoint;
	private int freePoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_draw_card);

		Bundle bdl = getIntent().getExtras();
		if (bdl.containsKey("item")) {
			item = bdl.getParcelable("item");
		} else if (bdl.containsKey("history_item")) {
			historyItem = bdl.getParcelable("history_item");
		}

		TDUICommon.setMainBGImage(this);
		TDUICommon.setBannerTitle3Image(this);

		viewHolder.fetchView(this, R.id.notice_title);
		viewHolder.fetchView(this, R.id.think_layout);
		viewHolder.fetchView(this, R.id.notice_label);
		viewHolder.fetchView(this, R.id.drawcard_layout);
		viewHolder.fetchView(this, R.id.topcard_layout);
		viewHolder.fetchView(this, R.id.midcard_layout);
		viewHolder.fetchView(this, R.id.btmcard_layout);
		viewHolder.fetchView(this, R.id.result_layout);
		viewHolder.fetchView(this, R.id.result1_imageview);
		viewHolder.fetchView(this, R.id.result2_imageview);
		viewHolder.fetchView(this, R.id.result3_imageview);
		viewHolder.fetchView(this, R.id.result_text);
		viewHolder.fetchView(this, R.id.share_button_layout);

		findViewById(R.id.think_card).setOnTouchListener(this);

		circleProgressBar = findViewById(R.id.circle_progressbar);

		// Sizes are only known after layout; each listener removes itself so its work runs once.
		viewHolder.addOnGlobalLayoutListener(R.id.topcard_layout,
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						viewHolder.removeOnGlobalLayoutListener(
								R.id.topcard_layout, this);
						calculateAllCardScale();
					}
				});
		// For a history item the result images are set here, after imageSize is known; new draws
		// set them later in checkCardSelection.
		viewHolder.addOnGlobalLayoutListener(R.id.share_button_layout,
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						viewHolder
								.removeOnGlobalLayoutListener(
										R.id.share_button_layout, this);
						initShareButtonLayout();
						if (historyItem != null) {
							setupResultLayout();
						}
					}
				});

		animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		animFadeIn.setAnimationListener(this);
		animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		animFadeOut.setAnimationListener(this);

		if (historyItem != null) {
			viewHolder.setText(R.id.notice_title, historyItem.title);

			card1 = TDDBHelper.getDivineCardItem(this, 1, historyItem.divine1);
			card2 = TDDBHelper.getDivineCardItem(this, 2, historyItem.divine2);
			card3 = TDDBHelper.getDivineCardItem(this, 3, historyItem.divine3);
			resultId = historyItem.resultId;

			viewHolder.setVisibility(R.id.think_layout, View.GONE);
			viewHolder.setVisibility(R.id.result_layout, View.VISIBLE);
		} else {
			viewHolder.setText(R.id.notice_title, item.title);

			// Caps the free part of the price by the free balance: price 30 with balance 10 gives
			// diff -20, so freePoint is 10; balance 50 gives freePoint 30; balance 0 gives 0, and
			// the notice shows the full price.
			int price = Integer.parseInt(item.price);
			freeRestPoint = TDPreference.freeRestPoint(this);
			if (freeRestPoint > 0) {
				int diff = freeRestPoint - price;
				if (diff < 0) {
					price = freeRestPoint;
				}
			} else {
				price = 0;
			}
			freePoint = price;
			if (freePoint > 0) {
				viewHolder.setText(R.id.notice_label,
						R.string.divine_free_notice_text, freePoint);
			} else {
				viewHolder.setText(R.id.notice_label,
						R.string.divine_notice_text, item.price);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stops a pending retry from starting a request once the activity is no longer visible.
		// onRestart sends it when the activity comes back.
		handler.removeCallbacks(retryUserScriptExecuteRunnable);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag survives the callback removal in onStop, so the retry is sent at once, without
		// the one-second wait.
		if (isRetryPending) {
			retryUserScriptExecuteRunnable.run();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true keeps the gesture's later events, such as ACTION_UP, coming to this
		// listener; releasing moves on only if the bar reports it is done.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (circleProgressBar.isShown() == false) {
				circleProgressBar.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
			circleProgressBar.setVisibility(View.GONE);
			if (circleProgressBar.isDone()) {
				mode = 0;
				viewHolder.startAnimation(R.id.think_layout, animFadeOut);
				viewHolder.startAnimation(R.id.drawcard_layout, animFadeIn);
			}
			break;
		}
		return true;
	}

	/**
	 * Both fade animations share this listener, so each transition calls it twice; the visibility
	 * changes repeat harmlessly.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		if (mode == 0) {
			viewHolder.setVisibility(R.id.drawcard_layout, View.VISIBLE);
		} else if (mode == 1) {
			TDUICommon.setBannerTitle4Image(this);
			viewHolder.setVisibility(R.id.result_layout, View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (mode == 0) {
			viewHolder.setVisibility(R.id.think_layout, View.GONE);
		} else if (mode == 1) {
			viewHolder.setVisibility(R.id.drawcard_layout, View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * Every row is sized from the top row's measurements. Example: height 250 gives cardMarginH
	 * 50, card height 200 and width 160. Rows get indices 1–8, 9–16 and 17–22.
	 */
	private void calculateAllCardScale() {
		View topLayout = viewHolder.getViewById(R.id.topcard_layout);
		int measureWidth = topLayout.getWidth();
		int measureHeight = topLayout.getHeight();

		cardMarginH = measureHeight / 5;
		measureHeight -= cardMarginH;
		int width = (measureHeight * 80) / 100;
		calculateCardScale(topLayout, measureWidth, width, measureHeight, 8,
				1);


		View midLayout = viewHolder.getViewById(R.id.midcard_layout);
		calculateCardScale(midLayout, measureWidth, width, measureHeight, 8,
				9);

		View btmLayout = viewHolder.getViewById(R.id.btmcard_layout);
		calculateCardScale(btmLayout, measureWidth, width, measureHeight, 6,
				17);
	}

	/**
	 * Spreads the cards evenly so the last card's right edge meets measureWidth: width 720 with
	 * 160-wide cards gives spread 560 and step 80, so lefts run 0, 80, … 560 for 8 cards. Child i
	 * takes cardIndex[i], so count is expected to equal the row's child count, and count must
	 * exceed 1.
	 */
	private void calculateCardScale(final View layout, int measureWidth,
			int width, int height, int count, int minCardIndex) {

		int spreadWidth = measureWidth - width;
		int leftMarginStep = spreadWidth / (count - 1);
		int leftMargin = 0;

		RelativeLayout rlayout = ((RelativeLayout) layout);
		int childCount = rlayout.getChildCount();
		int[] cardIndex = generateCardsIndex(count, minCardIndex);
		for (int i = 0; i < childCount; i++) {
			View iview = rlayout.getChildAt(i);

			iview.setTag(cardIndex[i]);
			TDUICommon.setPokerImage(iview, width, height);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iview
					.getLayoutParams();

			params.topMargin = cardMarginH;
			params.leftMargin = leftMargin;
			params.width = width;
			params.height = height;
			iview.setLayoutParams(params);

			ViewPropertyAnimator animator = iview.animate();
			// The duration stays on the view's animator, so the later push and pull animations run
			// for 500 ms.
			animator.setDuration(500);

			leftMargin += leftMarginStep;
		}
	}

	/**
	 * Draws without replacement, giving a random order of minCardIndex to minCardIndex+count-1;
	 * count 6 with min 17 gives an order of 17–22.
	 */
	private int[] generateCardsIndex(int count, int minCardIndex) {
		int[] tmpArray = new int[count];
		ArrayList<Integer> tmpList = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			tmpList.add(i + minCardIndex);
		}
		for (int i = 0; i < count; i++) {
			int k = random.nextInt(tmpList.size());
			Integer picked = tmpList.get(k);
			tmpArray[i] = picked;
			// picked is an Integer, so this removes by value, not by position.
			tmpList.remove(picked);
		}
		return tmpArray;
	}

	private void pushCardAnimation(final View pview) {
		animatePoker(pview, 0, -cardMarginH);
	}

	private void pullCardAnimation(final View pview) {
		animatePoker(pview, -cardMarginH, 0);
	}

	/**
	 * The final absolute translationY sets where the card ends: -cardMarginH raises a picked card
	 * into the top margin, and 0 lowers it back.
	 */
	private void animatePoker(final View pview, float deltaYFrom,
			float deltaYTo) {
		ViewPropertyAnimator animator = pview.animate();
		animator.translationYBy(deltaYFrom);
		animator.translationY(deltaYTo);
	}

	/**
	 * Called after every pick, but acts only once all three rows have a pick while mode is still
	 * 0.
	 */
	private void checkCardSelection() {
		if (mode == 0 && pick1 != null && pick2 != null && pick3 != null) {
			mode = 1;

			card1 = TDDBHelper.getDivineCardItem(this, 1, result1);
			card2 = TDDBHelper.getDivineCardItem(this, 2, result2);
			card3 = TDDBHelper.getDivineCardItem(this, 3, result3);

			setupResultLayout();

			retryCount = 0;
			// Account id and current seconds joined by an underscore, e.g. "abc_1000".
			checkCode = String.format("%s_%d",
					TDPreference.getAccountId(getContext()),
					TDCommon.getSystemTimeSecondsSince1970());
			launchServerCommunication(userScriptExecuteOnlineCallback);
		}
	}

	/*******************************************************************/
	/*** Action List ***/
	/*******************************************************************/

	public void type1CardAction(View v) {
		// Tapping the already raised card does nothing; picking another card in the row lowers the
		// previous one and raises the new one. Rows 2 and 3 work the same way.
		if (mode == 0 && pick1 != v) {
			result1 = TDUICommon.getViewTag(v);
			if (pick1 != null) {
				pullCardAnimation(pick1);
			}
			pick1 = v;
			pushCardAnimation(pick1);

			checkCardSelection();
		}
	}

	public void type2CardAction(View v) {
		if (mode == 0 && pick2 != v) {
			result2 = TDUICommon.getViewTag(v);
			if (pick2 != null) {
				pullCardAnimation(pick2);
			}
			pick2 = v;
			pushCardAnimation(pick2);

			checkCardSelection();
		}
	}

	public void type3CardAction(View v) {
		if (mode == 0 && pick3 != v) {
			result3 = TDUICommon.getViewTag(v);
			if (pick3 != null) {
				pullCardAnimation(pick3);
			}
			pick3 = v;
			pushCardAnimation(pick3);

			checkCardSelection();
		}
	}

	/**
	 * Opens the tapped result card's link when it has one, and shows a toast if no browser can
	 * handle it.
	 */
	public void cardClickAction(View v) {
		String linkUrl = null;
		int id = v.getId();
		if (id == R.id.result1_imageview) {
			linkUrl = card1.linkUrl;
		} else if (id == R.id.result2_imageview) {
			linkUrl = card2.linkUrl;
		} else if (id == R.id.result3_imageview) {
			linkUrl = card3.linkUrl;
		}
		if (!TDCommon.isEmptyString(linkUrl)) {
			try {
				TDUICommon.openUrlByBrowser(this, linkUrl);
			} catch (ActivityNotFoundException e) {
				TDUICommon.showLongToast(this, R.string.open_browser_failure);
			}
		}
	}

	/**
	 * Share bar height is a fifth of the screen width plus 20 dp: 1080 px at density 3 gives 216 +
	 * 60 = 276. Buttons for unavailable share targets are hidden.
	 */
	private void initShareButtonLayout() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		imageSize = metrics.widthPixels / 3;
		View layout = viewHolder.getViewById(R.id.share_button_layout);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
		params.height = (int) (metrics.widthPixels / 5 + 20 * metrics.density);
		layout.setLayoutParams(params);

		if (!FacebookHandler.isFacebookCanShare(this)) {
			layout.findViewById(R.id.fb_share_button).setVisibility(View.GONE);
		}
		if (!LineHandler.isLineInstalled(this)) {
			layout.findViewById(R.id.line_share_button).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Needs card1–3 and imageSize set; for new draws the result text comes from the server
	 * callback instead.
	 */
	private void setupResultLayout() {
		viewHolder.setImageBitmapFromUrl(R.id.result1_imageview,
				card1.getImageInfo(), imageSize, imageSize);
		viewHolder.setImageBitmapFromUrl(R.id.result2_imageview,
				card2.getImageInfo(), imageSize, imageSize);
		viewHolder.setImageBitmapFromUrl(R.id.result3_imageview,
				card3.getImageInfo(), imageSize, imageSize);

		if (historyItem != null) {
			viewHolder.setText(R.id.result_text, historyItem.resultDescription);
		}
	}

	private static final String SHARE_URL = "https://share.example/divine/index.php";

	/**
	 * ref names the share channel, and resultId comes from the server reply or the history entry.
	 */
	public void fbShareAction(View v) {
		if (TDCommon.isClickExecutable()) {
			String siteURL = String.format("%s?ref=facebook&result=%s&lang=%s",
					SHARE_URL, resultId, LanguageHandler.getSystemLocale());
			FacebookHandler.shareLinkContent(this, siteURL);
		}
	}

	public void lineShareAction(View v) {
		if (TDCommon.isClickExecutable()) {
			try {
				String siteURL = String
						.format("%s?ref=line&result=%s&lang=%s", SHARE_URL, resultId,
								LanguageHandler.getSystemLocale());
				LineHandler.shareMessage(this, siteURL);
			} catch (ActivityNotFoundException e) {
				TDUICommon.showLongToast(this,
						R.string.divine_line_share_failure);
			}
		}
	}

	public void emailShareAction(View v) {
		if (TDCommon.isClickExecutable()) {
			try {
				String emailText = getString(R.string.email_subject,
						TDPreference.getNickname(this));
				String siteURL = String.format(
						"%s?ref=email&result=%s&lang=%s", SHARE_URL, resultId,
						LanguageHandler.getSystemLocale());
				TDUICommon.sendEmail(this, "", emailText, siteURL);
			} catch (ActivityNotFoundException e) {
				TDUICommon.showLongToast(this,
						R.string.divine_email_share_failure);
			}
		}
	}
	
	/**
	 * Closes this screen so another question can be chosen.
	 */
	public void otherQuestionAction(View v) {
		finish();
	}

	/*******************************************************************/
	/*** Runnable List ***/
	/*******************************************************************/

	private final Runnable retryUserScriptExecuteRunnable = new Runnable() {
		// Clears the flag before sending so onRestart will not send the same retry again.
		@Override
		public void run() {
			isRetryPending = false;
			launchServerCommunication(userScriptExecuteOnlineCallback);
		}
	};

	/*******************************************************************/
	/*** ServerConnectCallback List ***/
	/*******************************************************************/

	private final ServerConnectCallback userScriptExecuteOnlineCallback = new ServerConnectCallback() {

		@Override
		public void doActionInBackground() throws IOException, JSONException {
			// Sends the question id, the three card ids, checkCode and freePoint; the reply is
			// kept in serverData for the post-execute step.
			serverData = TDApiHandler.userScriptExecuteOnline(getContext(),
					item.itemId, card1.itemId, card2.itemId, card3.itemId,
					checkCode, freePoint);
		}

		@Override
		public void doActionOnPreExecute() {
			showLoadingDialog();
		}

		@Override
		public void doActionOnCancelled() {

		}

		// A connection failure schedules a retry one second later while the loading dialog stays
		// up. retryCount 1 and 2 retry, 3 shows an alert that closes the screen, so at most three
		// attempts are made.
		@Override
		public void doActionOnPostExecuted(int resultcode) {
			hideLoadingDialog();
			if (hasConnectionException(resultcode)) {
				retryCount++;
				if (retryCount < 3) {
					showLoadingDialog();
					isRetryPending = true;
					handler.postDelayed(retryUserScriptExecuteRunnable,
							1000L);
				} else {
					showDialog(DialogHandler.createAlertDialog(getContext(),
							R.string.user_script_execute_failed,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}));
				}
			} else if (serverData.isSessionInvalid()) {
				showLogoutDialog();
			} else if (serverData.isResultCodeError()) {
				showAPIErrorMessage(serverData);
			} else {
				// On success, deducts the free points used, stores the balance the server reports,
				// shows its text, and fades the draw layout into the result while mode is 1.
				UserScriptExecuteOnline scriptData = (UserScriptExecuteOnline) serverData;
				if (freePoint > 0) {
					TDPreference.saveFreeRestPoint(getContext(), freeRestPoint
							- freePoint);
				}
				TDPreference.saveUserPoint(getContext(), scriptData.point);

				viewHolder.setText(R.id.result_text, scriptData.description);
				resultId = scriptData.resultId;

				viewHolder.startAnimation(R.id.drawcard_layout, animFadeOut);
				viewHolder.startAnimation(R.id.result_layout, animFadeIn);
			}
		}
	};

}
