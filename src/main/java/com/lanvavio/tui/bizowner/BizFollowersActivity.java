/*
 * Shows one page of a business's followers and lets the owner page through them, open a follower's
 * home page, or remove a follower after confirming. onCreate reads the biz_id extra, wires the
 * clickable views to the shared activityListener, builds three handlers and starts a PullThread
 * for the first page. Each fetch runs pullData on a worker thread, which fills a Message from the
 * web-service reply through MsgWrapper and posts it to respHandler (first load, reload after
 * removal) or pagerHandler (paging). Both handlers then call parseResults and parseResultsPager on
 * the UI thread. The click handler, pullData and the pager layout share start and resultCount, so
 * start must be set before a fetch is launched.
 */
package com.lanvavio.tui.bizowner;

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
import com.lanvavio.adapter.ListUserListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.biz.ShowBizFollowersWS;
import com.lanvavio.tui.webservice.endpoint.bizowner.RemoveBizFollowerWS;

import java.util.List;

public class BizFollowersActivity extends ActivityBase
{
	/**
	 * Alias of the activity, used as the Context from worker threads, the adapter and the dialog.
	 */
	private final Context context = this;

	private ImageView backBtnView;
	
	private TextView pageTitleView;
	
	private LinearLayout dataLoadingBoxView;
	
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	
	private ImageView refreshBtnView;
	
	private String bizId;
	
	private ScrollView resultsInfoBoxView;
	
	private LinearLayout resultListBoxView;

	private LinearLayout resultsPagerBoxView;
	
	private Button prevBtnView;
	private Button nextBtnView;
	
	/**
	 * Offset of the first result on the current page, sent to the service with pageSize;
	 * reloadCurrentPage resets it to 0.
	 */
	private int start = 0;
	/**
	 * Total reported by the last successful reply; it decides pager visibility and bounds start in
	 * pageRequest.
	 */
	private int resultCount = 0;
	
	private Handler respHandler;
	private Handler pagerHandler;
	
	private Handler removeHandler;
	
	private ListUserListAdapter adapter;
	
	/**
	 * Static, so it is shared by all instances of this activity; onCreate resets it so each
	 * instance measures again.
	 */
	private static int windowWidth = 0;
	
	private CommonDialog delComfirmDialogView;
	
	/**
	 * Set by a row's delete button and read later by removeFollower, because the confirm click no
	 * longer refers to the row.
	 */
	private String userIdToDel = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bizowner_biz_followers);
		windowWidth = 0;
		
		Intent intent = getIntent();
		if (intent != null)
		{
			this.bizId = intent.getStringExtra("biz_id");
		}
		
		this.backBtnView = (ImageView) findViewById(R.id.backBtn);
		this.backBtnView.setOnClickListener(activityListener);
		
		this.pageTitleView = (TextView) findViewById(R.id.pageTitle);
		
		this.dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		
		this.loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		this.loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		
		this.refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		this.refreshBtnView.setOnClickListener(activityListener);
		
		this.resultsInfoBoxView = (ScrollView) findViewById(R.id.scrollBox);
		this.resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
		this.resultsPagerBoxView = (LinearLayout) findViewById(R.id.resultsPagerBox);
		
		this.prevBtnView = (Button) findViewById(R.id.prevBtn);
		this.prevBtnView.setOnClickListener(activityListener);
		
		this.nextBtnView = (Button) findViewById(R.id.nextBtn);
		this.nextBtnView.setOnClickListener(activityListener);
		
		// Handles the first load and reloads: on YES it fills the list and pager, otherwise it
		// checks LOGGED_IN, ERROR_404 and ERROR_500 in that order, and the first non-empty one
		// wins; with none it shows CONN_NOT_AVAILABLE. A login failure opens LoginActivity with a
		// tip extra instead of showing the failure box, and any exception shows DATA_UNLOADED.
		this.respHandler = new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					dataLoadingBoxView.setVisibility(View.GONE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES)
					{
						parseResults(bundle);
						parseResultsPager(bundle);
					}
					else
					{
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg))
						{
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(BizFollowersActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						}
						else
						{
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg))
							{
								loadFailedTextView.setText(notFoundMsg);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}
							else
							{
								String errMsg = bundle.getString(LesConst.ERROR_500);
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
		
		// Same branches as respHandler, but it also shows the scroll box again, since pageRequest
		// hid it before fetching.
		this.pagerHandler = new MessageHandler()
		{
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
						parseResults(bundle);
						parseResultsPager(bundle);
					}
					else
					{
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg))
						{
							Bundle extras = new Bundle();
							extras.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(BizFollowersActivity.this, LoginActivity.class);
							loginActivity.putExtras(extras);
							startActivity(loginActivity);
						}
						else
						{
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg))
							{
								loadFailedTextView.setText(notFoundMsg);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}
							else
							{
								String errMsg = bundle.getString(LesConst.ERROR_500);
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
		
		// Started only after respHandler is assigned, because the thread posts to it;
		// removeHandler is assigned afterwards but is only used after a user click.
		PullThread thread = new PullThread();
		thread.start();
		
		// Reports a removal result with toasts rather than the failure box, so the current list
		// stays on screen; a login failure goes through popupLoginWindow.
		this.removeHandler = new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES)
					{
						Toast.makeText(BizFollowersActivity.this, LesConst.REMOVED, Toast.LENGTH_SHORT).show();
						// Goes back to the first page, not the page the removed follower was on.
						reloadCurrentPage();
					}
					else
					{
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg))
						{
							popupLoginWindow("请先登录你的帐户");
						}
						else
						{
							String notFoundMsg = bundle.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg))
							{
								Toast.makeText(BizFollowersActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
							}
							else
							{
								String errMsg = bundle.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg))
								{
									Toast.makeText(BizFollowersActivity.this, errMsg, Toast.LENGTH_SHORT).show();
								}
								else
								{
									Toast.makeText(BizFollowersActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					Toast.makeText(BizFollowersActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * One listener serves the header buttons, the pager buttons, every list row (passed to the
	 * adapter) and the confirm dialog's buttons, dispatching on the view id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (R.id.backBtn == v.getId())
			{
				back();
			}
			else if (R.id.userItem == v.getId())
			{
				// The row's tag is read as the follower's user id.
				String userId = v.getTag().toString();
				Bundle extras = new Bundle();
				extras.putString("user_id", userId);
				Intent userIntent = new Intent(BizFollowersActivity.this, UserHomeActivity.class);
				userIntent.putExtras(extras);
				startActivity(userIntent);
			}
			else if (R.id.delBtn == v.getId())
			{
				userIdToDel = v.getTag().toString();
				popupComfirmDialog();
			}
			else if (R.id.delConfirm == v.getId())
			{
				delComfirmDialogView.cancel();
				removeFollower();
			}
			else if (R.id.delCancel == v.getId())
			{
				delComfirmDialogView.cancel();
			}
			else if (R.id.prevBtn == v.getId())
			{
				// For example, with pageSize 10, a start of 20 becomes 10, and a start of 5
				// becomes 0 and hides the previous button. The reply then redoes the pager layout
				// in parseResultsPager.
				start = Math.max(start - pageSize, 0);

				if (start == 0)
				{
					prevBtnView.setVisibility(View.GONE);
				}
				// With 30 results, moving back to start 10 gives 20 <= 30, so next is shown again.
				if ((start + pageSize) <= resultCount)
				{
					nextBtnView.setVisibility(View.VISIBLE);
				}
				
				pageRequest();
			}
			else if (R.id.nextBtn == v.getId())
			{
				// Clamped to resultCount so the start <= resultCount check in pageRequest still
				// passes; with 30 results and pageSize 10, start goes 0, 10, 20.
				start = Math.min(start + pageSize, resultCount);
				
				// With 30 results, moving to start 20 keeps next visible here, and
				// parseResultsPager hides it when the reply arrives, because 20 + 10 >= 30.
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
				// Opens a new instance of this activity with the same biz_id instead of refetching
				// in place; this instance is not finished here.
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId);
				Intent bizFollowersActivity = new Intent(BizFollowersActivity.this, BizFollowersActivity.class);
				bizFollowersActivity.putExtras(extras);
				startActivity(bizFollowersActivity);
			}
		}
	};
	
	/**
	 * Runs on a worker thread and reads start at the moment of the call. If the request throws,
	 * msg is left as it was created, and callers still send it to their handler.
	 */
	private void pullData(Message msg)
	{
		try
		{
			ShowBizFollowersWS showBizFollowersWS = new ShowBizFollowersWS();
			String res = showBizFollowersWS.request(context,
					LesDealer.toLongValue(bizId),
					start,
					pageSize);
			
			MsgWrapper.wrap(res, msg);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Uses respHandler, which does not show the scroll box again; that is enough here because
	 * removal never hides it.
	 */
	private void reloadCurrentPage()
	{
		this.start = 0;
		
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				pullData(msg);
				respHandler.sendMessage(msg);
			}
		};
		
		thread.start();
	}
	
	/**
	 * Clears the old rows first so they never mix with the new ones. If a list string is present
	 * it is rendered; if it is absent and the count is 0 the empty-fans text is shown and refresh
	 * is hidden; any other case shows DATA_UNLOADED.
	 */
	private void parseResults(Bundle bundle)
	{
		String bizName = LesDealer.toStringValue(bundle.getString("biz_name"), "");
		pageTitleView.setText(bizName + "的粉丝");
		
		// The count arrives as a string and is converted with LesDealer.toIntValue.
		this.resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		
		resultListBoxView.removeAllViews();
		
		String resultList = bundle.getString(AppConst.RESULT_LIST);

		if (resultList != null)
		{
			listResults(resultList);
		}
		else if (this.resultCount == 0)
		{
			loadFailedTextView.setText("这个品牌还没有任何粉丝");
			loadFailedBoxView.setVisibility(View.VISIBLE);
			
			refreshBtnView.setVisibility(View.GONE);
		}
		else
		{
			loadFailedTextView.setText(LesConst.DATA_UNLOADED);
			loadFailedBoxView.setVisibility(View.VISIBLE);
		}
	}
	
	private void parseResultsPager(Bundle bundle)
	{
		// Cached in a static field that onCreate resets, so each instance measures the width once.
		if (windowWidth == 0)
		{
			windowWidth = LesDealer.getWindowWidth(this);
		}
		
		// Case of exactly two pages. With pageSize 10 and 15 results, the first page shows a
		// full-width "下5条" button and the second page a full-width "上10条". With exactly 10 results
		// this case is skipped and the pager is hidden. With 20 results the next branch handles
		// it.
		if ((pageSize < this.resultCount) && (this.resultCount < pageSize * 2))
		{
			this.resultsPagerBoxView.setVisibility(View.VISIBLE);
			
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
		else if (this.resultCount >= pageSize * 2)
		{
			this.resultsPagerBoxView.setVisibility(View.VISIBLE);
			
			boolean previousBtnValid = true;
			boolean nextBtnValid = true;
			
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

			// Next is hidden once the current page reaches the end of the results, so a next
			// click never lands on an empty offset.
			if ((start + pageSize) >= resultCount)
			{
				nextBtnView.setVisibility(View.GONE);
				nextBtnValid = false;
			}
			else
			{
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setText("下" + pageSize + "条");
			}
			
			// When both buttons are visible each takes half the width; a lone button takes the
			// full width.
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
			this.resultsPagerBoxView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Splits the reply on OBJECT_SP and lets ListUserListAdapter build one view per item, wired to
	 * activityListener, then adds the views in order.
	 */
	private void listResults(String resultsInfo)
	{
		this.loadFailedBoxView.setVisibility(View.GONE);
		this.resultListBoxView.setVisibility(View.VISIBLE);
		
		String[] itemArr = resultsInfo.split(LesConst.OBJECT_SP);
		adapter = new ListUserListAdapter(context, activityListener, itemArr, true);
		adapter.addViews();
		
		List<View> views = adapter.getItems();
		
		if ((views != null) && (views.size() > 0))
		{
			for (int i = 0; i < views.size(); i++)
			{
				View view = views.get(i);
				resultListBoxView.addView(view, i);
			}
		}
		
		// Posted so the scroll reset runs after the new rows are laid out, which brings each new
		// page back to the top.
		resultsInfoBoxView.post(new Runnable()
		{
            public void run()
            {
            	resultsInfoBoxView.scrollTo(0, 0);
            }
		});
	}
	
	/**
	 * Fetches only while start <= resultCount. It shows the loading box, hides the list, clears
	 * old rows, then fetches on a worker thread and replies through pagerHandler.
	 */
	public void pageRequest()
	{
		if (start <= resultCount)
		{
			dataLoadingBoxView.setVisibility(View.VISIBLE);
			resultsInfoBoxView.setVisibility(View.GONE);
			
			resultListBoxView.removeAllViews();
			
			Thread thread = new Thread()
			{
				@Override
				public void run()
				{
					Message msg = new Message();
					pullData(msg);
					pagerHandler.sendMessage(msg);
				}
			};
			
			thread.start();
		}
	}
	
	/**
	 * A view is inflated on every call, but only the first one builds the dialog; later calls
	 * reuse that dialog and rebind its title and button listeners.
	 */
	private void popupComfirmDialog()
	{
		LayoutInflater factory = LayoutInflater.from(context);
		final View delComfirmView = factory.inflate(R.layout.confirm_del, null);

		if (this.delComfirmDialogView == null)
		{
			this.delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}
		
		TextView pageTitleView = (TextView) this.delComfirmDialogView.findViewById(R.id.pageTitle);
		pageTitleView.setText("你真的要移除这个粉丝吗？");

		TextView delCancelView = (TextView) this.delComfirmDialogView.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(this.activityListener);
		
		TextView delConfirmView = (TextView) this.delComfirmDialogView.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(this.activityListener);
		
		this.delComfirmDialogView.show();
	}
	
	/**
	 * Sends userIdToDel and bizId from a worker thread. If the request throws, no message is
	 * posted, so the user sees no toast.
	 */
	private void removeFollower()
	{
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					RemoveBizFollowerWS removeBizFollowerWS = new RemoveBizFollowerWS();
					String res = removeBizFollowerWS.request(context,
							userIdToDel,
							bizId);
					
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					removeHandler.sendMessage(msg);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		};
		
		thread.start();
	}
	
	/**
	 * Fetches the first page for onCreate and replies through respHandler.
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
}
