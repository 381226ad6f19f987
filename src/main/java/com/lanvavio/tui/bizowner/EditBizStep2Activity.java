/*
 * Android screen for the second step of editing a business: the user picks its province, city and
 * county, enters an address and gathers nearby landmarks, then submits. On creation a PullThread
 * fetches the saved record and its option lists off the main thread and posts them to respHandler,
 * which fills the three cascading spinners and the text fields. Changing the province or city
 * starts a worker thread whose reply goes to cityLocHandler or countyLocHandler, and sequence
 * counters make those handlers drop outdated replies. The neighbor picker and the finish button
 * follow the same pattern: a worker thread does the request and a handler updates the UI.
 */
package com.lanvavio.tui.bizowner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.KvObj;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.GlobalCitiesWS;
import com.lanvavio.tui.webservice.endpoint.GlobalCountiesWS;
import com.lanvavio.tui.webservice.endpoint.GlobalNeighborsWS;
import com.lanvavio.tui.webservice.endpoint.biz.ShowBaseBizWS;
import com.lanvavio.tui.webservice.endpoint.biz.SubmitBizStep2WS;

public class EditBizStep2Activity extends ActivityBase{
	
	/**
	 * Alias for the activity, so anonymous listeners, handlers and worker threads can pass it to
	 * the web-service requests and dialogs.
	 */
	private final Context context = this;
	
	private TextView finishBtnView;
	private ImageView backBtnView;
	private Spinner bizProvInpView;
	private Spinner bizCityInpView;
	private Spinner bizCountyInpView;
	private EditText bizLocInpView;
	private EditText bizNearInpView;
	private ImageView bizNearPickerView;
	/**
	 * Replaced by each call to popupNeighborsDialog; the row and close clicks in activityListener
	 * cancel whichever dialog was built last.
	 */
	private CommonDialog neighborsBoxDialogView;
	private String bizId = null;
	private String from = null;
	/**
	 * Assigned when addBiz starts a submit and dismissed by postHandler when the reply arrives.
	 */
	public ProgressDialog progressDialog;
	
	private ImageView refreshBtnView;
	private LinearLayout homeTabsWrapView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ScrollView scrollBoxView;
	
	private Handler respHandler;
	private Handler postHandler;
	private Handler neighborsHandler;
	private Handler cityLocHandler;
	private Handler countyLocHandler;
	/**
	 * Raised by each pullCities call and carried in its reply, so cityLocHandler can tell the
	 * newest request from older ones; countyRequestSeq does the same for counties.
	 */
	private int cityRequestSeq;
	private int countyRequestSeq;
	
	/**
	 * Both listeners start with init true, so each spinner's first selection event is ignored;
	 * that event comes when respHandler fills the spinner with the saved choice, and fetching
	 * there would replace the saved city and county lists.
	 */
	private SpinnerSelectedListener provLocSpinner = new SpinnerSelectedListener("prov", true);
	private SpinnerSelectedListener cityLocSpinner = new SpinnerSelectedListener("city", true);
	
	/**
	 * Shared click handler for the back and finish buttons, the neighbor picker, the rows and
	 * close area of the neighbor dialog, and the refresh button; it branches on the clicked view's
	 * id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(R.id.backBtn == v.getId()){
				
				back();
				
			}else if(R.id.finishBtn == v.getId()){

				addBiz();
				
			}else if(R.id.bizNearPicker == v.getId()){
				
				// Same province and city checks as addBiz, but the county is not checked, so a
				// placeholder "0" county is passed to the neighbor request as it is.
				KvObj locObj = (KvObj)bizProvInpView.getSelectedItem();
				String bizProv = locObj.getValue();
				if("0".equals(bizProv)){
					Toast.makeText(EditBizStep2Activity.this, "请选择省份", Toast.LENGTH_SHORT).show();
					bizProvInpView.requestFocus();
				}else{
					locObj = (KvObj)bizCityInpView.getSelectedItem();
					String bizCity = locObj.getValue();
					if("0".equals(bizCity)){
						Toast.makeText(EditBizStep2Activity.this, "请选择城市", Toast.LENGTH_SHORT).show();
						bizCityInpView.requestFocus();
					}else{
						locObj = (KvObj)bizCountyInpView.getSelectedItem();
						String bizCounty = locObj.getValue();

						pullNeighbors(bizCity, bizCounty);
					}
				}
				
			}else if(R.id.optItem == v.getId()){
				
				// The row's tag holds the raw neighbor entry set in popupNeighborsDialog; index 1
				// is its encoded name, which is decoded before it is added to the text field.
				String neighborInfo = (String)v.getTag();
				String[] neighborInfoArr = neighborInfo.split(LesConst.VALUE_SP);
				String neighborName = neighborInfoArr[1];
				neighborName = LesDealer.decodeUTF8(neighborName);
				addNeighbor(neighborName);
				neighborsBoxDialogView.cancel();
				
			}else if(R.id.closePopupInnerWrapper == v.getId()){
				
				neighborsBoxDialogView.cancel();
				
			}else if(R.id.refreshBtn == v.getId()){
				
				// Starts a new instance of this screen with the same biz_id and from extras, which
				// runs the initial load again; the current instance is not finished.
				Bundle extras = new Bundle();
				if(bizId != null){
					extras.putString("biz_id", bizId);
				}
				if(from != null){
					extras.putString("from", from);
				}
				Intent i = new Intent(EditBizStep2Activity.this, EditBizStep2Activity.class);
				i.putExtras(extras);
				startActivity(i);
				
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_biz_step2);
		Intent intent = getIntent();
		if(intent != null){
			// Missing extras leave both fields null, and null extras are not forwarded to the next
			// screens.
			bizId = LesDealer.toStringValue(intent.getStringExtra("biz_id"), null);
			from = LesDealer.toStringValue(intent.getStringExtra("from"), null);
		}
		
		backBtnView = (ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		finishBtnView = (TextView)findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);
		
		dataLoadingBoxView = (LinearLayout)findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout)findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView)findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView)findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		scrollBoxView = (ScrollView)findViewById(R.id.scrollBox);
		bizProvInpView = (Spinner)findViewById(R.id.bizProvInp);
		bizProvInpView.setTag("prov");
		bizProvInpView.setOnItemSelectedListener(provLocSpinner);
		bizCityInpView = (Spinner)findViewById(R.id.bizCityInp);
		bizCityInpView.setTag("city");
		bizCityInpView.setOnItemSelectedListener(cityLocSpinner);
		bizCountyInpView = (Spinner)findViewById(R.id.bizCountyInp);
		
		bizLocInpView = (EditText)findViewById(R.id.bizLocInp);
		bizNearInpView = (EditText)findViewById(R.id.bizNearInp);
		bizNearPickerView = (ImageView)findViewById(R.id.bizNearPicker);
		bizNearPickerView.setOnClickListener(activityListener);
		
		homeTabsWrapView = (LinearLayout)findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);
		
		// Receives the initial load from PullThread. It hides the loading box, then shows either
		// the form and finish button or the failure box.
		respHandler = new MessageHandler() {
			@Override
        	public void handleMessage(Message msg) {
				try{
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES){
						
						String provId = null;
						String cityId = null;
						String countyId = null;
						String address1 = "";
						
						String bizInfo = bundle.getString("biz");
						if(!LesDealer.isNullOrEmpty(bizInfo)){
							String[] bizInfoArr = bizInfo.split(LesConst.VALUE_SP);
							// Fields 4, 6 and 8 of the record are the saved province, city and
							// county ids passed to parseLocSelData as the preselected values, and
							// field 10 is the encoded address.
							provId = bizInfoArr[4];
							cityId = bizInfoArr[6];
							countyId = bizInfoArr[8];

							address1 = bizInfoArr[10];
							address1 = LesDealer.decodeUTF8(address1);
							
						}
						
						String provsInfo = bundle.getString("prov_info");
						KvObj kvObj = new KvObj("请选择省份", "0");
						parseLocSelData(provsInfo, provId, bizProvInpView, kvObj);
						
						String citiesInfo = bundle.getString("city_info");
						kvObj = new KvObj("请选择城市", "0");
						parseLocSelData(citiesInfo, cityId, bizCityInpView, kvObj);
						
						String countiesInfo = bundle.getString("county_info");
						kvObj = new KvObj("请选择地区", "0");
						parseLocSelData(countiesInfo, countyId, bizCountyInpView, kvObj);
						
						bizLocInpView.setText(address1);
						
						//处理周边信息
						String neighborInfo = bundle.getString("neighbor_info");
						if(!LesDealer.isNullOrEmpty(neighborInfo)){
							
							// Each neighbor entry is split into an id (index 0) and an encoded
							// name (index 1). Names are joined with PAIR_SP for display and ids
							// with OBJECT_SP as the field's tag; with two entries the text becomes
							// name1 PAIR_SP name2 and the tag id1 OBJECT_SP id2, with no separator
							// after the last.
							StringBuffer neighborIdInfo = new StringBuffer();
							StringBuffer neighborNameInfo = new StringBuffer();
							String[] neighborInfoArr = neighborInfo.split(LesConst.OBJECT_SP);
							for(int i=0; i<neighborInfoArr.length; i++){
								
								String neighbor = neighborInfoArr[i];
								String neighborArr[] = neighbor.split(LesConst.VALUE_SP);
								neighborIdInfo.append(neighborArr[0]);
								neighborNameInfo.append(LesDealer.decodeUTF8(neighborArr[1]));
								if(i != (neighborInfoArr.length-1)){
									neighborIdInfo.append(LesConst.OBJECT_SP);
									neighborNameInfo.append(LesConst.PAIR_SP);
								}
			
							}
							
							bizNearInpView.setText(neighborNameInfo.toString());
							bizNearInpView.setTag(neighborIdInfo.toString());
							
						}

						
						finishBtnView.setVisibility(View.VISIBLE);
						scrollBoxView.setVisibility(View.VISIBLE);
	            						
					}else{
						// A non-YES reply is shown as a connection problem, while an exception
						// while parsing, such as a record with too few fields, shows the
						// data-unloaded text.
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				}catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
        	}
        };
		(new PullThread()).start();
		
		postHandler = new MessageHandler() {
			@Override
        	public void handleMessage(Message msg) {
				try{
					// Only called after addBiz has shown the dialog and started the submit thread
					// that posts here.
					progressDialog.dismiss();
					int res = msg.what;
					// On success, moves on to step 3 with the same extras and finishes this screen
					// so that back does not return to it.
					if(res == LesConst.YES){
						
						Bundle extras = new Bundle();
						if(bizId != null){
							extras.putString("biz_id", bizId);
						}
						if(from != null){
							extras.putString("from", from);
						}
						Intent i = new Intent(EditBizStep2Activity.this, EditBizStep3Activity.class);
						i.putExtras(extras);
						startActivity(i);
						finish();
						
					}else{
						
						// Error text is chosen in order: a 404 message, then a 500 message, then
						// the generic connection text when neither is present.
						String notFoundMsg = msg.getData().getString(LesConst.ERROR_404);
						if(!LesDealer.isNullOrEmpty(notFoundMsg)){
							Toast.makeText(EditBizStep2Activity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
						}else{
							String errMsg = msg.getData().getString(LesConst.ERROR_500);
							if(!LesDealer.isNullOrEmpty(errMsg)){
								Toast.makeText(EditBizStep2Activity.this, errMsg, Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(EditBizStep2Activity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
						
					}
				}catch (Exception e) {
					Toast.makeText(EditBizStep2Activity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
				}
        	}
        };
		
		cityLocHandler = new MessageHandler() {
			@Override
        	public void handleMessage(Message msg) {
				try{
					// Drops replies from older requests: if the user picks province A and then B,
					// the counter is 2 and A's reply, which carries 1, is ignored.
					if(msg.getData().getInt("citySeq") != cityRequestSeq){
						return;
					}
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if(res == LesConst.YES){
						
						String cityInfo = bundle.getString("cities");
						KvObj kvObj = new KvObj("请选择城市", "0");
						// The city list is rebuilt with no preselection, and the county spinner is
						// cut back to its placeholder because its old entries belong to the
						// previous province.
						resetLocSelData(bizCityInpView, kvObj);
						parseLocSelData(cityInfo, null, bizCityInpView, kvObj);
						
						kvObj = new KvObj("请选择地区", "0");
						resetLocSelData(bizCountyInpView, kvObj);
						
					}else{
						// The old cities and counties belong to another province, so they go too.
						resetLocSelData(bizCityInpView, new KvObj("请选择城市", "0"));
						resetLocSelData(bizCountyInpView, new KvObj("请选择地区", "0"));
						Toast.makeText(EditBizStep2Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e) {
					Toast.makeText(EditBizStep2Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
        	}
        };
        
        countyLocHandler = new MessageHandler() {
			@Override
        	public void handleMessage(Message msg) {
				try{
					// Same staleness check as for cities, using countyRequestSeq and the countySeq
					// value from pullCounties.
					if(msg.getData().getInt("countySeq") != countyRequestSeq){
						return;
					}
					int res = msg.what;
					Bundle bundle = msg.getData();
					if(res == LesConst.YES){
						
						String cityInfo = bundle.getString("counties");
						KvObj kvObj = new KvObj("请选择地区", "0");
						parseLocSelData(cityInfo, null, bizCountyInpView, kvObj);
						
					}else{
						// The old counties belong to another city, so they go too.
						resetLocSelData(bizCountyInpView, new KvObj("请选择地区", "0"));
						Toast.makeText(EditBizStep2Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e) {
					Toast.makeText(EditBizStep2Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
        	}
        };
        
        //NEIGHBORS
        neighborsHandler = new MessageHandler() {
			@Override
        	public void handleMessage(Message msg) {
				try{
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if(res == LesConst.YES){
						
						// An empty list gives a notice instead of an empty dialog.
						String neighborInfo = bundle.getString(AppConst.RESULT_LIST);
						if(LesDealer.isNullOrEmpty(neighborInfo)){
							
							Toast.makeText(EditBizStep2Activity.this, "还没有任何周边数据", Toast.LENGTH_SHORT).show();
							
						}else{
							
							popupNeighborsDialog(neighborInfo);
							
						}
					}else{
						Toast.makeText(EditBizStep2Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e) {
					Toast.makeText(EditBizStep2Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
        	}
        };
		
	}
	
	/**
	 * Runs on the PullThread worker. It requests the business record by bizId and has MsgWrapper
	 * copy the result into msg; on an exception it only prints it, and PullThread still sends msg
	 * unfilled.
	 */
	private void pullData(Message msg){
		try {
			ShowBaseBizWS showBaseBizWS = new ShowBaseBizWS();
			String res = showBaseBizWS.request(context, bizId, LesConst.YES);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			 ex.printStackTrace();
		}
	}
	
	
	/**
	 * Fills a spinner with firstOpt followed by one option per entry of locInfo and selects the
	 * entry whose id equals locPicked, or the placeholder when none matches or locPicked is null.
	 * Example: three entries with locPicked equal to the second id give four slots and select
	 * index 2.
	 */
	private void parseLocSelData(String locInfo, String locPicked, Spinner locSel, KvObj firstOpt){
		// Without data the spinner gets only the placeholder, so its value reads as "0".
		if(LesDealer.isNullOrEmpty(locInfo)){
			KvObj deliveryOptsData[] = new KvObj[]{firstOpt};
			ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this, R.layout.spinner_item, deliveryOptsData);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			locSel.setAdapter(adapter);
			locSel.setSelection(0);
		}else{
			try{
				String locOptsArr[] = locInfo.split(LesConst.OBJECT_SP);
				KvObj deliveryOptsData[] = new KvObj[locOptsArr.length+1];
				deliveryOptsData[0] = firstOpt;
				int optSelected = 0;
				for(int i=0; i<locOptsArr.length; i++){
					String opt = locOptsArr[i];
					String[] kv = opt.split(LesConst.VALUE_SP);
					// Entries that do not split into exactly an id and a name are skipped.
					if(kv.length != 2){
						continue;
					}
					
					if(kv[0].equals(locPicked)){
						optSelected = i+1;
					}
					
					KvObj kvObj = new KvObj(LesDealer.decodeUTF8(kv[1]), kv[0]);
					deliveryOptsData[i+1] = kvObj;
				}
				ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this, R.layout.spinner_item, deliveryOptsData);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				locSel.setAdapter(adapter);
				locSel.setSelection(optSelected);
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaces the spinner's options with only the placeholder and selects it, so its value reads
	 * as "0" until new data arrives.
	 */
	private void resetLocSelData(Spinner locSel, KvObj firstOpt){
		try{
			KvObj deliveryOptsData[] = new KvObj[]{firstOpt};
			ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this, R.layout.spinner_item, deliveryOptsData);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			locSel.setAdapter(adapter);
			locSel.setSelection(0);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void pullCities(final String provId){
		// The counter is raised on the calling thread before the worker starts, and seq keeps this
		// request's number so the reply can be matched against the latest one.
		final int seq = ++cityRequestSeq;
		new Thread() {
            public void run() {
            	try {
					GlobalCitiesWS cityWS = new GlobalCitiesWS();
					String res = cityWS.request(context, LesDealer.toLongValue(provId));
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					msg.getData().putInt("citySeq", seq);
					cityLocHandler.sendMessage(msg);
				} catch (Exception ex) {
					 ex.printStackTrace();
				}
            }
		}.start();
	}
	
	private void pullCounties(final String cityId){
		final int seq = ++countyRequestSeq;
		new Thread() {
            public void run() {
            	try {
					GlobalCountiesWS countyWS = new GlobalCountiesWS();
					String res = countyWS.request(context, cityId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					msg.getData().putInt("countySeq", seq);
					countyLocHandler.sendMessage(msg);
				} catch (Exception ex) {
					 ex.printStackTrace();
				}
            }
		}.start();
	}
	
	/**
	 * Fetches neighbors for the chosen city and county on a worker thread and posts the result to
	 * neighborsHandler; unlike cities and counties, replies carry no sequence number.
	 */
	private void pullNeighbors(final String cityId, final String countyId){
		new Thread() {
            public void run() {
            	try {
					GlobalNeighborsWS countyWS = new GlobalNeighborsWS();
					String res = countyWS.request(context, cityId, countyId, 0L, LesConst.TOP_100);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					neighborsHandler.sendMessage(msg);
				} catch (Exception ex) {
					 ex.printStackTrace();
				}
            }
		}.start();
	}
	
	private void popupNeighborsDialog(String neighborInfoSet){

		LayoutInflater factory = LayoutInflater.from(context);
		View popupView = factory.inflate(R.layout.rows_popup_box, null);
		// Builds a new dialog for each fetch and stores it in neighborsBoxDialogView so the click
		// handler can close it.
		neighborsBoxDialogView = new CommonDialog(context, popupView);
		TextView popupTitleView = (TextView)neighborsBoxDialogView.findViewById(R.id.popupTitle);
		popupTitleView.setText("靠近哪里");
		LinearLayout closePopupInnerWrapperView = (LinearLayout)neighborsBoxDialogView.findViewById(R.id.closePopupInnerWrapper);
		closePopupInnerWrapperView.setOnClickListener(activityListener);
		
		//ADD ENTRIES
		if(!LesDealer.isNullOrEmpty(neighborInfoSet)){
			
			LinearLayout rowsBoxView = (LinearLayout)neighborsBoxDialogView.findViewById(R.id.rowsBox);
			rowsBoxView.removeAllViews();
			
			String neighborArr[] = neighborInfoSet.split(LesConst.OBJECT_SP);
			for(int i=0; i<neighborArr.length; i++){
				
				String neighborInfo = neighborArr[i];
				String[] neighborInfoArr = neighborInfo.split(LesConst.VALUE_SP);
				String catName = neighborInfoArr[1];
				catName = LesDealer.decodeUTF8(catName);
				
				LinearLayout optsItemView = (LinearLayout)factory.inflate(R.layout.opts_item, null);
				optsItemView.setOnClickListener(activityListener);
				// Each row keeps its whole raw entry as its tag, which the optItem branch splits
				// again when the row is clicked.
				optsItemView.setTag(neighborInfo);
				TextView optTxtView = (TextView)optsItemView.findViewById(R.id.optTxt);
				optTxtView.setText(catName);
				rowsBoxView.addView(optsItemView, i);
				
			}
		}
		
		neighborsBoxDialogView.show();
		
	}
	
	/**
	 * Appends a name to the comma-like list in the neighbor field unless an identical name is
	 * already there. Example: with text "A", PAIR_SP, "B", picking B changes nothing and picking C
	 * adds PAIR_SP and C. Only the text changes; the id tag set by respHandler is left as it is.
	 */
	private void addNeighbor(String neighborName){
		String neighborsExist = bizNearInpView.getText().toString();
		String[] neighborsExistArr = neighborsExist.split(LesConst.PAIR_SP);
		boolean exists = false;
		for(String neighborExist : neighborsExistArr){
			if(neighborExist.equals(neighborName)){
				exists = true;
			}
		}
		
		//SAVE
		if(!exists){
			// With an empty field the name is set alone, so the text does not start with a
			// separator.
			if(neighborsExist.isEmpty()){
				bizNearInpView.setText(neighborName);
			}else{
				bizNearInpView.setText(bizNearInpView.getText()+LesConst.PAIR_SP+neighborName);
			}
		}
	}
	
	/**
	 * Checks the selections in order (province, then city, then county), showing a toast and
	 * focusing the first spinner still on its "0" placeholder; otherwise it submits on a worker
	 * thread.
	 */
	private void addBiz(){
		
		KvObj locObj = (KvObj)bizProvInpView.getSelectedItem();
		final String bizProv = locObj.getValue();
		if("0".equals(bizProv)){
			Toast.makeText(EditBizStep2Activity.this, "请选择省份", Toast.LENGTH_SHORT).show();
			bizProvInpView.requestFocus();
		}else{
			
			locObj = (KvObj)bizCityInpView.getSelectedItem();
			final String bizCity = locObj.getValue();
			if("0".equals(bizCity)){
				Toast.makeText(EditBizStep2Activity.this, "请选择城市", Toast.LENGTH_SHORT).show();
				bizCityInpView.requestFocus();
			}else{
		
				locObj = (KvObj)bizCountyInpView.getSelectedItem();
				final String bizCounty = locObj.getValue();
				// A "0" county passes when the spinner holds only the placeholder, meaning the
				// city has no counties; in that case "0" is sent as the county.
				if("0".equals(bizCounty) && bizCountyInpView.getAdapter().getCount() > 1){
					Toast.makeText(EditBizStep2Activity.this, "请选择地区", Toast.LENGTH_SHORT).show();
					bizCountyInpView.requestFocus();
				}else{
					
					//OTHERS
					final String bizLoc = bizLocInpView.getText().toString().trim();
					final String bizNear = bizNearInpView.getText().toString().trim();
					
					try {
						// The submit runs off the main thread and posts its wrapped reply to
						// postHandler; the neighbor text, not its id tag, is what is sent.
						new Thread() {
				            public void run() {
				            	
				            	SubmitBizStep2WS submitBizStep2WS = new SubmitBizStep2WS();
				        		String res = submitBizStep2WS.request(context, bizId, bizProv, bizCity, bizCounty, bizLoc, bizNear);
				        		Message msg = new Message();
				        		MsgWrapper.wrap(res, msg);
				        		postHandler.sendMessage(msg);
				            }
						}.start();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					// Shown right after the thread starts; postHandler dismisses it when the reply
					// arrives.
					progressDialog = ProgressDialog.show(EditBizStep2Activity.this, null, LesConst.DATA_POSTING);
					
				}
				
			}
			
		}

	}
	
	/**
	 * Worker for the initial load: fills a message through pullData and sends it to respHandler.
	 */
	class PullThread extends Thread{
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
	    }
	}
	
	/**
	 * Selection listener for the province and city spinners; locTag picks which child list to
	 * fetch when the user changes the selection.
	 */
	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
		
		private String locTag = null;
		/**
		 * True until the first selection event has been consumed, which is also cleared when that
		 * event has a null view.
		 */
		private boolean init = false;
		
		public SpinnerSelectedListener(String locTag, boolean init){
			this.locTag = locTag;
			this.init = init;
		}

		@Override
        public void onItemSelected(AdapterView<?> arg0, View v, int arg2,
                long arg3) {
			
			//预备下一次
			if(v != null && !init){
				// A new province fetches its cities and a new city its counties, using the id of
				// the newly selected option.
				if("prov".equals(locTag)){

					KvObj locObj = (KvObj)bizProvInpView.getSelectedItem();
					String locPicked = locObj.getValue();
					pullCities(locPicked);
					
				}else if("city".equals(locTag)){

					KvObj locObj = (KvObj)bizCityInpView.getSelectedItem();
					String locPicked = locObj.getValue();
					pullCounties(locPicked);
					
				}
			}else{
				init = false;
			}
			
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {}

	}
	
}
