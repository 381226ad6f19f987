/*
 * Shows the user's favourite products one page at a time, and lets the user open each one, add it
 * to the cart or remove it. onCreate wires the views and three handlers, then PullThread fetches
 * the page at offset start through pullData and hands the wrapped reply to respHandler on the UI
 * thread. respHandler fills the list with listResults and lays out the pager with
 * parseResultsPager. The pager buttons move start and call pageRequest, whose reply goes to
 * pagerHandler. A confirmed removal runs removeProFav, whose reply goes to removeHandler, which
 * then reloads the page through respHandler.
 */
package com.lanvavio.tui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.ProFavListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.product.ProductActivity;
import com.lanvavio.tui.webservice.endpoint.profile.MyFavsWS;
import com.lanvavio.tui.webservice.endpoint.profile.RemoveFavWS;

import java.util.List;

public class MyProFavsActivity extends ActivityBase
{
	/**
	 * Kept as a field so the background threads, the adapter and the dialog can all use the
	 * activity as their Context.
	 */
	private final Context context = this;

	private LinearLayout dataLoadingBoxView, loadFailedBoxView, resultsPagerBoxView, resultListBoxView;
	private Button nextBtnView, prevBtnView;
	private ScrollView resultsInfoBoxView;
	private TextView loadFailedTextView;
	private ImageView backBtnView, refreshBtnView;

	private ProFavListAdapter adapter;

	/**
	 * Offset of the first favourite on the current page, passed to every MyFavsWS request; the
	 * pager buttons and reloadCurrentPage move it by pageSize.
	 */
	private int start = 0;
	/**
	 * Total count from the last reply that went through respHandler; pagerHandler never updates
	 * it, so paging keeps the count from the last full load or reload.
	 */
	private int resultCount = 0;
	/**
	 * Static; reset in onCreate so each instance measures its own width once.
	 */
	private static int windowWidth = 0;

	private Handler respHandler, pagerHandler, removeHandler;

	/**
	 * Id of the favourite whose remove button was tapped, held while the confirm dialog is open
	 * and cleared on cancel.
	 */
	private String proIdToDel = null;
	private CommonDialog delComfirmDialogView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_pro_favs);
		windowWidth = 0;
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);

		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		resultsInfoBoxView = (ScrollView) findViewById(R.id.scrollBox);
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);

		resultsPagerBoxView = (LinearLayout) findViewById(R.id.resultsPagerBox);
		prevBtnView = (Button) findViewById(R.id.prevBtn);
		prevBtnView.setOnClickListener(activityListener);
		nextBtnView = (Button) findViewById(R.id.nextBtn);
		nextBtnView.setOnClickListener(activityListener);

		// Handles the initial load and every reload after a removal; it is the only handler that
		// refreshes resultCount.
		respHandler = new MessageHandler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					dataLoadingBoxView.setVisibility(View.GONE);

					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES)
					{
						// Must be set before parseResultsPager below, which sizes the pager from
						// it.
						resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));

						String favInfo = msg.getData().getString(
								AppConst.RESULT_LIST);
						if (LesDealer.isNullOrEmpty(favInfo))
						{
							loadFailedTextView.setText("还没有任何商品收藏");
							loadFailedBoxView.setVisibility(View.VISIBLE);
							// An empty list is a successful reply, so the failure box shows a
							// message but no refresh button.
							refreshBtnView.setVisibility(View.GONE);
							resultListBoxView.setVisibility(View.GONE);
						}
						else
						{
							listResults(favInfo);
						}

						parseResultsPager(bundle);
					}
					else
					{
						// Failures are checked in a fixed order: not logged in, then 404, then
						// 500, and otherwise a generic connection message.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg))
						{
							Bundle extras = new Bundle();
							// LoginActivity receives this text under the "tip" key.
							extras.putString("tip", "请先登录你的帐户");

							Intent loginActivity = new Intent(MyProFavsActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						}
						else
						{
							String notFoundMsg = bundle
									.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg))
							{
								loadFailedTextView.setText(notFoundMsg);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}
							else
							{
								String errMsg = bundle
										.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg))
								{
									loadFailedTextView.setText(errMsg);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
								else
								{
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					// Any exception thrown while reading the reply or building the list lands here
					// and shows DATA_UNLOADED in the failure box.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		addProToCartHandler = getCartHandler();

		// Handles pager replies; unlike respHandler it shows the scroll box again, because
		// pageRequest hid it, and it leaves resultCount and the refresh button as they were.
		pagerHandler = new MessageHandler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					dataLoadingBoxView.setVisibility(View.GONE);
					resultsInfoBoxView.setVisibility(View.VISIBLE);

					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES)
					{
						String favInfo = msg.getData().getString(
								AppConst.RESULT_LIST);
						if (LesDealer.isNullOrEmpty(favInfo))
						{
							loadFailedTextView.setText("没有收藏或找不到更多收藏");
							loadFailedBoxView.setVisibility(View.VISIBLE);
							resultListBoxView.setVisibility(View.GONE);
						}
						else
						{
							listResults(favInfo);
						}

						parseResultsPager(bundle);
					}					
					else
					{
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg))
						{
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");

							Intent loginActivity = new Intent(MyProFavsActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						}
						else
						{
							String notFoundMsg = bundle
									.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg))
							{
								loadFailedTextView.setText(notFoundMsg);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}
							else
							{
								String errMsg = bundle
										.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg))
								{
									loadFailedTextView.setText(errMsg);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
								else
								{
									loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		// Reports its outcome by Toast instead of the failure box, so the list on screen stays
		// visible when a removal fails.
		removeHandler = new MessageHandler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					int res = msg.what;
					Bundle bundle = msg.getData();

					if (res == LesConst.YES)
					{
						Toast.makeText(MyProFavsActivity.this, LesConst.REMOVED, Toast.LENGTH_SHORT).show();
						// Goes through respHandler so that resultCount is re-read after the
						// deletion.
						reloadCurrentPage();// 重新加载后台清除了收藏的产品列表
					}					
					else
					{
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg))
						{
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");

							Intent loginActivity = new Intent(MyProFavsActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						}
						else
						{
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg))
							{
								Toast.makeText(MyProFavsActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							}
							else
							{
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg))
								{
									Toast.makeText(MyProFavsActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								}
								else
								{
									Toast.makeText(MyProFavsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					Toast.makeText(MyProFavsActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		new PullThread().start();
	}

	/**
	 * Runs the first fetch off the UI thread; sendMessage then carries the reply back to
	 * respHandler on the UI thread.
	 */
	class PullThread extends Thread
	{
		public void run()
		{
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * Requests pageSize favourites from offset start and copies the reply into msg through
	 * MsgWrapper; callers choose which handler receives msg.
	 */
	private void pullData(Message msg)
	{
		try
		{
			MyFavsWS myFavsWS = new MyFavsWS();
			String res = myFavsWS.request(context, null, start, pageSize);
			MsgWrapper.wrap(res, msg);
		}
		catch (Exception ex)
		{
			// On failure msg is left as it was, and the caller still sends it, so the handler
			// decides how to show an unfilled reply.
			ex.printStackTrace();
		}
	}

	/**
	 * Shows or hides the pager and sizes its buttons. Each visible button fills the window width,
	 * or each takes half when both are shown.
	 */
	private void parseResultsPager(Bundle bundle)
	{
		if (windowWidth == 0)
		{
			windowWidth = LesDealer.getWindowWidth(this);
		}
		
		// Exactly two pages. For example, with pageSize 10 and resultCount 15, page one shows only
		// "下5条" and page two shows only "上10条".
		if (pageSize < resultCount && resultCount < pageSize * 2)
		{
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			
			if (start == 0)
			{
				prevBtnView.setVisibility(View.GONE);
				nextBtnView.setText("下" + (resultCount - pageSize) + "条");
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setWidth(windowWidth);
			}
			else
			{
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setWidth(windowWidth);
				prevBtnView.setText("上" + pageSize + "条");
				nextBtnView.setVisibility(View.GONE);
			}
		}
		else if (resultCount >= pageSize * 2)
		{
			// Three or more pages: each button is shown only when there is a page in its
			// direction.
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			
			boolean previousBtnValid = true, nextBtnValid = true;
			
			if (start == 0)
			{
				prevBtnView.setVisibility(View.GONE);
				previousBtnValid = false;
			}
			else
			{
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setText("上" + pageSize + "条");
			}
			
			// With pageSize 10 and resultCount 25, start 20 gives 30 >= 25, so next is hidden on
			// the last page.
			if (start + pageSize >= resultCount)
			{
				nextBtnView.setVisibility(View.GONE);
				nextBtnValid = false;
			}
			else
			{
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setText("下" + pageSize + "条");
			}
			
			// The width is only set on the buttons that are visible.
			if (previousBtnValid && nextBtnValid)
			{
				prevBtnView.setWidth(windowWidth / 2);
				nextBtnView.setWidth(windowWidth / 2);
			}
			else if (previousBtnValid)
			{
				prevBtnView.setWidth(windowWidth);
			}
			else if (nextBtnValid)
			{
				nextBtnView.setWidth(windowWidth);
			}
		}
		else
		{
			// Reached when resultCount is at most pageSize, including an exact full page, so one
			// page needs no pager.
			resultsPagerBoxView.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the list contents with one view per OBJECT_SP-separated record. The adapter
	 * receives activityListener, so the item buttons report back to the click handler below.
	 */
	private void listResults(String resultsInfo)
	{
		resultListBoxView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);
		resultListBoxView.removeAllViews();
		
		String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);

		adapter = new ProFavListAdapter(context, activityListener, resultInfoArr);
		adapter.addViews();
		List<View> views = adapter.getItems();

		if (views != null && views.size() > 0)
		{
			for (int i = 0; i < views.size(); i++)
			{
				View view = views.get(i);
				resultListBoxView.addView(view, i);
			}
		}

		// Posted so that the scroll to the top runs after the new children are laid out.
		resultsInfoBoxView.post(new Runnable()
		{
			@Override
			public void run()
			{
				resultsInfoBoxView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * If the removed item was the only one on the last page, steps back one page before
	 * refetching. For example, with pageSize 10, resultCount 21 and start 20, start becomes 10.
	 * With resultCount 25, start stays at 20.
	 */
	private void reloadCurrentPage()
	{
		if (start > 0 && start >= resultCount - 1)
		{
			start = Math.max(start - pageSize, 0);
		}
		new Thread()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				pullData(msg);
				respHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Shows the loading box, clears the list and fetches the page at start; pagerHandler then
	 * restores the views.
	 */
	public void pageRequest()
	{
		if (start <= resultCount)
		{
			dataLoadingBoxView.setVisibility(View.VISIBLE);
			resultsInfoBoxView.setVisibility(View.GONE);
			resultListBoxView.removeAllViews();

			new Thread()
			{
				@Override
				public void run()
				{
					Message msg = new Message();
					pullData(msg);
					pagerHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Shared by the header, pager, item and dialog buttons, and dispatches on the view id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (R.id.backBtn == v.getId())
			{
				back();
			}
			else if (R.id.proPhoto == v.getId()
					|| R.id.proName == v.getId())
			{
				// The item tag holds OBJECT_SP-separated fields: field 0 is the product id and
				// field 1 is the UTF-8-encoded name.
				String[] proInfo = v.getTag().toString()
						.split(LesConst.OBJECT_SP);

				Bundle extras = new Bundle();
				extras.putString("pro_id", proInfo[0]);
				extras.putString("pro_name", LesDealer.decodeUTF8(proInfo[1]));

				Intent proActivity = new Intent(MyProFavsActivity.this, ProductActivity.class);
				proActivity.putExtras(extras);

				startActivity(proActivity);
			}
			else if (R.id.addToCart == v.getId())
			{
				String[] proInfo = v.getTag().toString().split(LesConst.OBJECT_SP);
				String quantity = "1";
				
				Toast.makeText(MyProFavsActivity.this, LesConst.DATA_POSTING, Toast.LENGTH_SHORT).show();
				// Uses tag fields 0, 2 and the decoded field 3, with a fixed quantity of one.
				addToCart(proInfo[0], proInfo[2], LesDealer.decodeUTF8(proInfo[3]), quantity);
			}
			else if (R.id.removeFavItem == v.getId())
			{
				// The remove button's tag is the product id itself, with no separators.
				proIdToDel = (String) v.getTag();
				popupComfirmDialog();
			}
			else if (R.id.delCancel == v.getId())
			{
				delComfirmDialogView.cancel();
				proIdToDel = null;
			}
			else if (R.id.delConfirm == v.getId())
			{
				// proIdToDel is passed to removeProFav, which sends it.
				delComfirmDialogView.cancel();
				removeProFav(proIdToDel);
			}
			else if (R.id.prevBtn == v.getId())
			{
				// Stops at 0. For example, with pageSize 10, start 10 becomes 0 and the previous
				// button is hidden before the request goes out.
				start = Math.max(start - pageSize, 0);
				
				if (start == 0)
				{
					prevBtnView.setVisibility(View.GONE);
				}
				
				if((start + pageSize) <= resultCount)
				{
					nextBtnView.setVisibility(View.VISIBLE);
				}
				
				pageRequest();
			}
			else if (R.id.nextBtn == v.getId())
			{
				// Clamped to resultCount. With pageSize 10 and resultCount 25, start steps 0, 10,
				// 20, and at 20 the next button is hidden.
				start = Math.min(start + pageSize, resultCount);
				
				if (start >= resultCount)
				{
					nextBtnView.setVisibility(View.GONE);
				}
				
				if (start >= pageSize)
				{
					prevBtnView.setVisibility(View.VISIBLE);
				}
				
				pageRequest();
			}
			else if (R.id.refreshBtn == v.getId())
			{
				// Opens a new instance of this activity, which loads from offset 0 again.
				Intent myProFavsActivity = new Intent(MyProFavsActivity.this, MyProFavsActivity.class);
				startActivity(myProFavsActivity);
			}
		}
	};
	
	/**
	 * Builds the dialog once and reuses it on later taps; the cancel and confirm listeners are set
	 * again on each show.
	 */
	private void popupComfirmDialog()
	{
		View delComfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);

		if (delComfirmDialogView == null)
		{
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}
		
		TextView pageTitleView = (TextView) delComfirmDialogView.findViewById(R.id.pageTitle);
		pageTitleView.setText("你真的要删除这个收藏吗？");
		
		TextView delCancelView = (TextView) delComfirmDialogView
				.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);
		
		TextView delConfirmView = (TextView) delComfirmDialogView
				.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);

		delComfirmDialogView.show();
	}
	
	/**
	 * Sends the removal on a background thread and passes the reply to removeHandler. If the
	 * request throws, no message is sent, so removeHandler never runs.
	 */
	private void removeProFav(final String proId)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					RemoveFavWS removeFavWS = new RemoveFavWS();
					// The id is taken from the argument, so later taps do not change it.
					String res = removeFavWS.request(context, proId);
					
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					removeHandler.sendMessage(msg);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}.start();
	}
}
