/*
 * Lets a signed-in user view and edit their extended profile (name, gender, story, location,
 * hobbies, contact handles) through a form backed by web service calls. onCreate binds the views
 * and starts PullThread, which fetches the user record together with the province and city lists;
 * respHandler then fills the form and selects the saved province and city. Picking a province
 * triggers loadCities on a worker thread, and cityHandler drops any reply that is not from the
 * newest request. Submit checks each field's length in a fixed order and only then posts
 * everything through updateUserInfo; postHandler shows the result or opens the login screen.
 */
package com.lanvavio.tui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.KvObj;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.GlobalCitiesWS;
import com.lanvavio.tui.webservice.endpoint.GlobalProvincesWS;
import com.lanvavio.tui.webservice.endpoint.profile.ShowProfileInfoWS;
import com.lanvavio.tui.webservice.endpoint.profile.UpdateUserInfoWS;

public class MoreProfileInfoActivity extends ActivityBase{
	
	/**
	 * Kept as a field so the worker threads can pass the activity to the web service request
	 * methods.
	 */
	private final Context context = this;
	
	/**
	 * Each handler receives the Message built by one kind of worker thread: respHandler the
	 * initial load, provinceHandler the province list, cityHandler city lists and postHandler the
	 * update reply.
	 */
	private Handler respHandler;
	private Handler provinceHandler;
	private Handler cityHandler;
	private Handler postHandler;
	
	private ScrollView resultsInfoBoxView;
    private ImageView backBtnView;
    
    private EditText realNameView;
    private RadioButton genderMaleView;
    private RadioButton genderFemaleView;
    private EditText storyView;
    private Spinner locProvinceView;
    private Spinner locCityView;
    private EditText favView;
    private EditText tagsView;
    private EditText professionView;
    private EditText skillsView;
    private EditText phoneView;
    private EditText qqView;
    private EditText weixinView;
    private EditText hometownTextView;
    private EditText favMovieView;
    private EditText findMeInView;
    
    /**
     * Ids from the loaded user record, used only to preselect the matching spinner entries; the
     * submit path reads ids from the spinners' current selections instead.
     */
    private String provinceId;
    private String cityId;
    /**
     * Incremented for each loadCities call and echoed back in the reply's "citySeq" extra. It
     * starts at 0 and the first request sends 1, so a city reply missing that extra (read as 0) is
     * never applied once any request has been made.
     */
    private int cityRequestSeq;
    private Button submitBtnView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_user_info);
        
        backBtnView = ((ImageView)findViewById(R.id.backBtn));
        backBtnView.setOnClickListener(activityListener);
        
        submitBtnView = ((Button)findViewById(R.id.submit));
        submitBtnView.setOnClickListener(activityListener);
        
        resultsInfoBoxView = (ScrollView)findViewById(R.id.scrollBox);        

        realNameView = (EditText)findViewById(R.id.realName);
        genderMaleView = (RadioButton)findViewById(R.id.genderMale);
        genderFemaleView = (RadioButton)findViewById(R.id.genderFemale);
        storyView = (EditText)findViewById(R.id.storyText);
        
        locProvinceView = (Spinner)findViewById(R.id.locProvince);
        locProvinceView.setOnItemSelectedListener(new SpinnerSelectedListener());
        locCityView = (Spinner)findViewById(R.id.locCity);
        
        favView = (EditText)findViewById(R.id.fav);
        tagsView = (EditText)findViewById(R.id.tags);
        professionView = (EditText)findViewById(R.id.profession);      
        skillsView = (EditText)findViewById(R.id.skills);      
        phoneView = (EditText)findViewById(R.id.phone);
        qqView = (EditText)findViewById(R.id.qq); 
        weixinView = (EditText)findViewById(R.id.weixin);  
        hometownTextView = (EditText)findViewById(R.id.hometown);
        favMovieView = (EditText)findViewById(R.id.favMovie);
        findMeInView = (EditText)findViewById(R.id.findMeIn);
        
        // Created before PullThread starts because that thread posts straight to respHandler.
        respHandler = new MessageHandler(){
            @Override
            public void handleMessage(Message msg){
                try{
                	// The result box is made visible on every outcome, but the submit button only
                	// appears once a non-empty user record has been shown.
                	resultsInfoBoxView.setVisibility(View.VISIBLE); 
                	int res = msg.what;
                	if(res == LesConst.YES){
                		Bundle dataSet = msg.getData();
                		String userInfo = dataSet.getString("user");
                		if(!LesDealer.isNullOrEmpty(userInfo)){
                			// The user record goes first because it sets provinceId and cityId,
                			// which the two list builders below use to choose their selected rows.
                			displayUserInfo(userInfo);
                			
                			String provinceInfo = dataSet.getString("provinces");
                			displayProvinceInfo(provinceInfo);
                			
                			String cityInfo = dataSet.getString("cities");
                			displayCityInfo(cityInfo);
                			
                			submitBtnView.setVisibility(View.VISIBLE);
                		}else{
                			Toast.makeText(MoreProfileInfoActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                		}
                	}else{
	            		// Error keys are checked in a fixed priority: LOGGED_IN opens the login
	            		// screen with a tip extra, then ERROR_404 and ERROR_500 show their text,
	            		// and anything else falls back to the connection-unavailable message.
	            		Bundle bundle = msg.getData();
	            		String loginMsg = bundle.getString(LesConst.LOGGED_IN);
	            		if(!LesDealer.isNullOrEmpty(loginMsg)){
	                		Bundle extras = new Bundle();
	    					extras.putString("tip", "请先登录你的帐户");
	    					Intent loginActivity = new Intent(MoreProfileInfoActivity.this, LoginActivity.class);
	    					loginActivity.putExtras(extras);
	                		startActivity(loginActivity);
	            		}else{
	                		String notFoundMsg = bundle.getString(LesConst.ERROR_404);
	                		if(!LesDealer.isNullOrEmpty(notFoundMsg)){
	                			Toast.makeText(MoreProfileInfoActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
	                		}else{
		                		String errMsg = bundle.getString(LesConst.ERROR_500);
		                		if(!LesDealer.isNullOrEmpty(errMsg)){
		                			Toast.makeText(MoreProfileInfoActivity.this, errMsg, Toast.LENGTH_SHORT).show();
		                		}else{
		                			Toast.makeText(MoreProfileInfoActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
		                		}
	                		}
	            		}
                	}
                }catch (Exception e){
                	Toast.makeText(MoreProfileInfoActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };	
        
        // Replaces the province spinner's contents when a separate province request succeeds; an
        // empty list counts as a failure.
        provinceHandler = new MessageHandler(){
            @Override
            public void handleMessage(Message msg){
                try{
                	int res = msg.what;
                	if(res == LesConst.YES){
                		String provinceInfo = msg.getData().getString("provinces");
                		if(!LesDealer.isNullOrEmpty(provinceInfo)){
                			displayProvinceInfo(provinceInfo);
                		}else{
                			Toast.makeText(MoreProfileInfoActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                		}
                	}else{
                		String errMsg = msg.getData().getString(LesConst.ERROR_500);
                		if(!LesDealer.isNullOrEmpty(errMsg)){
                			Toast.makeText(MoreProfileInfoActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                		}else{
                			Toast.makeText(MoreProfileInfoActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                		}
                	}
                }catch (Exception e){
                	Toast.makeText(MoreProfileInfoActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };
        
        cityHandler = new MessageHandler(){
            @Override
            public void handleMessage(Message msg){
                try{
                	// A reply whose sequence differs from the latest one is from a superseded
                	// province selection. For example, if the user picks province A (seq 1) and
                	// then B (seq 2), and A's reply arrives last, 1 != 2 and it is ignored, so B's
                	// cities stay.
                	if(msg.getData().getInt("citySeq") != cityRequestSeq){
                		return;
                	}
                	int res = msg.what;
                	if(res == LesConst.YES){
                		String cityInfo = msg.getData().getString("cities");
                		if(!LesDealer.isNullOrEmpty(cityInfo)){
                			displayCityInfo(cityInfo);
                		}else{
                			Toast.makeText(MoreProfileInfoActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                		}
                	}else{
                		String errMsg = msg.getData().getString(LesConst.ERROR_500);
                		if(!LesDealer.isNullOrEmpty(errMsg)){
                			Toast.makeText(MoreProfileInfoActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                		}else{
                			Toast.makeText(MoreProfileInfoActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                		}
                	}
                }catch (Exception e){
                	Toast.makeText(MoreProfileInfoActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };
		// The initial load runs off the UI thread; its result comes back only through respHandler.
		new PullThread().start();
        
        postHandler = new MessageHandler(){
            @Override
            public void handleMessage(Message msg){
                try{
                	int res = msg.what;
                	if(res == LesConst.YES){
                		Toast.makeText(MoreProfileInfoActivity.this, LesConst.UPDATE_SUCCEED, Toast.LENGTH_SHORT).show();
                		// This activity is not finished here, so it stays on the back stack
                		// beneath the profile home screen.
                		Intent homeIntent = new Intent(MoreProfileInfoActivity.this, ProfileHomeActivity.class);                	        
                		startActivity(homeIntent);
                	}else{
                		Bundle bundle = msg.getData();
                		String loginMsg = bundle.getString(LesConst.LOGGED_IN);
                		if(!LesDealer.isNullOrEmpty(loginMsg)){
	                		Bundle extras = new Bundle();
	    					extras.putString("tip", "请先登录你的帐户");
	    					Intent loginActivity = new Intent(MoreProfileInfoActivity.this, LoginActivity.class);
	    					loginActivity.putExtras(extras);
	                		startActivity(loginActivity);
                		}else{
                    		String notFoundMsg = bundle.getString(LesConst.ERROR_404);
                    		if(!LesDealer.isNullOrEmpty(notFoundMsg)){
                    			Toast.makeText(MoreProfileInfoActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
                    		}else{
                        		String errMsg = bundle.getString(LesConst.ERROR_500);
                        		if(!LesDealer.isNullOrEmpty(errMsg)){
                        			Toast.makeText(MoreProfileInfoActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                        		}else{
                        			Toast.makeText(MoreProfileInfoActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                        		}
                    		}
                		}
                	}
                }catch (Exception e){
                	Toast.makeText(MoreProfileInfoActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
    
    /**
     * Builds the reply for the initial load. If the request throws, the exception is printed and
     * the message is still sent as it stands, so respHandler always gets a reply.
     */
    private void pullData(Message msg){
    	try{
	    	ShowProfileInfoWS showUserInfo = new ShowProfileInfoWS();
	    	String res = showUserInfo.request(context, "0");
            // The handlers later read msg.what and the bundle keys ("user", "provinces", "cities"
            // and the error keys) from whatever MsgWrapper.wrap stored in the message.
            MsgWrapper.wrap(res, msg);
    	}catch (Exception ex){
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Fetches the full province list on a new thread and hands the wrapped reply to
     * provinceHandler.
     */
    private void loadProvinces(){
    	try{
    		new Thread(){
    	        public void run(){
    	        	GlobalProvincesWS showProvinces = new GlobalProvincesWS();
    	        	String res = showProvinces.request(context);
    	            Message msg = new Message();
    	            MsgWrapper.wrap(res, msg);
    	            provinceHandler.sendMessage(msg);
    	        }
    	    }.start();
    	}catch (Exception ex){
    		ex.printStackTrace();
    	}
    }
    
    /**
     * This is called for every province selection that is not a municipality. Each call starts a
     * new thread, and only the reply to the latest call replaces the city spinner's adapter.
     */
    private void loadCities(final long provinceId){
    	try{
    		// Runs on the UI thread from onItemSelected, so the counter is only ever changed
    		// there; the thread captures its own copy in seq.
    		final int seq = ++cityRequestSeq;
    		new Thread(){
    	        public void run(){
    	        	GlobalCitiesWS showCities = new GlobalCitiesWS();
    	        	String res = showCities.request(context, provinceId);
    	            Message msg = new Message();
    	            MsgWrapper.wrap(res, msg);
    	            // The sequence is added after wrap so that it sits in the same bundle that
    	            // cityHandler compares against cityRequestSeq.
    	            msg.getData().putInt("citySeq", seq);
    	            cityHandler.sendMessage(msg);
    	        }
    	    }.start();
    	}catch (Exception ex){
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Single-use worker started from onCreate; it pairs pullData with respHandler.
     */
    class PullThread extends Thread{
    	@Override
        public void run(){
            Message msg = new Message();
            pullData(msg);
            respHandler.sendMessage(msg);
        }
    }
    
    /**
     * Parses the user record as fields split by VALUE_SP. Index 1 is the real name, 2 the province
     * id, 4 the city id, 5 the city name, 6 gender, and 7 to 17 the remaining text fields in the
     * order set below. Indexes 0 and 3 are not read here.
     */
    private void displayUserInfo(String userInfo){
    	String[] userInfoArr = userInfo.split(LesConst.VALUE_SP);
		this.provinceId = userInfoArr[2];
		this.cityId = userInfoArr[4];
		String cityName = LesDealer.decodeUTF8(userInfoArr[5]);
		// A municipality has no separate city level, so the city spinner is hidden when the saved
		// city name is one.
		if(LesDealer.isMunicipality(cityName)){
			this.locCityView.setVisibility(View.GONE);
		}
		String gender = userInfoArr[6];
		// Only "0" checks the male button; any other value checks the female one.
		if("0".equals(gender)){
			genderMaleView.setChecked(true);
		}else{
			genderFemaleView.setChecked(true);
		}
		hometownTextView.setText(LesDealer.decodeUTF8(userInfoArr[7]).trim());	
		favView.setText(LesDealer.decodeUTF8(userInfoArr[8]).trim());
		
		realNameView.setText(LesDealer.decodeUTF8(userInfoArr[1]).trim());
		storyView.setText(LesDealer.decodeUTF8(userInfoArr[9]).trim());
		favMovieView.setText(LesDealer.decodeUTF8(userInfoArr[10]).trim());
		findMeInView.setText(LesDealer.decodeUTF8(userInfoArr[11]).trim());
		tagsView.setText(LesDealer.decodeUTF8(userInfoArr[12]).trim());		
		professionView.setText(LesDealer.decodeUTF8(userInfoArr[13]).trim());	
		skillsView.setText(LesDealer.decodeUTF8(userInfoArr[14]).trim());	
		// The phone, QQ and WeChat values are set without decodeUTF8, unlike the text fields
		// above.
		phoneView.setText(userInfoArr[15].trim());	
		qqView.setText(userInfoArr[16].trim());		
		weixinView.setText(userInfoArr[17].trim());		
    }
    
	/**
	 * Each entry is "id VALUE_SP encodedName", and entries are separated by OBJECT_SP. Each entry
	 * becomes a KvObj whose key is the decoded name and whose value is the id, which is how the
	 * submit and selection code read them back.
	 */
	private void displayProvinceInfo(String provinceInfo){
		if(!LesDealer.isNullOrEmpty(provinceInfo)){
			String[] provinceArr = provinceInfo.split(LesConst.OBJECT_SP);
			KvObj[] provinceSelArr = new KvObj[provinceArr.length];
			int selP = 0;
			for(int i=0; i< provinceArr.length; i++){
				String provinceParam = provinceArr[i];
				String[] provinceParamInfoArr = provinceParam.split(LesConst.VALUE_SP);
				KvObj kv = new KvObj(LesDealer.decodeUTF8(provinceParamInfoArr[1]), provinceParamInfoArr[0]);
				provinceSelArr[i] = kv;
				// If no id matches provinceId, the first row (index 0) stays selected; if several
				// match, the last one wins.
				if(provinceParamInfoArr[0].equals(this.provinceId)){
					selP = i;
				}
			}
			ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this, R.layout.spinner_item, provinceSelArr);								
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			locProvinceView.setAdapter(adapter);
			// Setting the adapter and selection fires SpinnerSelectedListener, so a
			// non-municipality province then starts a fresh loadCities request for that province.
			locProvinceView.setSelection(selP);
		}
	}
	
	/**
	 * Same format and selection rule as the province list, matched against cityId. A null or empty
	 * string leaves the city spinner as it was.
	 */
	private void displayCityInfo(String cityInfo){
		if(!LesDealer.isNullOrEmpty(cityInfo)){
			String[] cityArr = cityInfo.split(LesConst.OBJECT_SP);
			KvObj[] citySelArr = new KvObj[cityArr.length];
			int selP = 0;
			for(int i=0; i< cityArr.length; i++){
				String cityParam = cityArr[i];
				String[] cityParamInfoArr = cityParam.split(LesConst.VALUE_SP);
				KvObj kv = new KvObj(LesDealer.decodeUTF8(cityParamInfoArr[1]), cityParamInfoArr[0]);
				citySelArr[i] = kv;
				if(cityParamInfoArr[0].equals(this.cityId)){
					selP = i;
				}
			}
			ArrayAdapter<KvObj> adapter = new ArrayAdapter<KvObj>(this, R.layout.spinner_item, citySelArr);								
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			locCityView.setAdapter(adapter);
			locCityView.setSelection(selP);
		}
	}
	
	/**
	 * Sends all form values on a new thread. Gender here is the LesConst code chosen in onClick,
	 * not the "0"-style string read in displayUserInfo.
	 */
	private void updateUserInfo(final String realName, final String story, final String provinceId, final String cityId,
 	   final int gender, final String hometown, final String fav, final String favMovie, final String findMeIn,
 	   final String tags, final String profession, final String skills, final String phone, final String qq,
 	   final String weixin){
    	try{
    		new Thread(){
    	        public void run(){
    	        	UpdateUserInfoWS updateUserInfo = new UpdateUserInfoWS();
    	        	String res = updateUserInfo.request(context, realName, story, provinceId, cityId, gender, hometown, 
    	        			fav, favMovie, findMeIn, tags, profession, skills, phone, qq, weixin);
    	            Message msg = new Message();
    	            MsgWrapper.wrap(res, msg);
    	            postHandler.sendMessage(msg);
    	        }
    	    }.start();
    	}catch (Exception ex){
    		ex.printStackTrace();
    	}
    }
    
	private View.OnClickListener activityListener = new View.OnClickListener(){
	    @Override
	    public void onClick(View v){
			if(R.id.submit == v.getId()){
				String realName = realNameView.getText().toString();
				// Every length test passes an empty value, so each field is optional and limited
				// only when filled in. The checks are nested, so only the first failing field in
				// form order is reported.
				if(LesDealer.isNullOrEmpty(realName) || realName.length() <= 50){
					String story = storyView.getText().toString();
					if(LesDealer.isNullOrEmpty(story) || story.length() <= 500){
						// Filtering happens after the length check, so the limit applies to the
						// raw text the user typed.
						story = LesDealer.filterText(story, "");
						String provinceId = null;
						String provinceName = null;
						KvObj catObj = (KvObj)locProvinceView.getSelectedItem();
						if(catObj != null){
							provinceId = catObj.getValue();
							provinceName = catObj.getKey();
						}
						catObj = (KvObj)locCityView.getSelectedItem();
						String cityId = null;
						if(catObj != null){
							cityId = catObj.getValue();
						}
						// A province is always required. A city is required only when the province
						// is not a municipality, because the city spinner is hidden in that case.
						if(provinceId == null || (!LesDealer.isMunicipality(provinceName) && cityId == null)){
							Toast.makeText(MoreProfileInfoActivity.this, "请选择居住城市", Toast.LENGTH_LONG).show();
						}else{
							// Male maps to LesConst.NO and female to LesConst.YES. If neither
							// button is checked, the -1 sentinel stays and blocks submission.
							int gender = -1;
							if(genderMaleView.isChecked()){
								gender = LesConst.NO;
							}
							if(genderFemaleView.isChecked()){
								gender = LesConst.YES;
							}
							if(gender == -1){
								Toast.makeText(MoreProfileInfoActivity.this, "请选择性别", Toast.LENGTH_LONG).show();
							}else{	
								String hometown = hometownTextView.getText().toString();
								if(LesDealer.isNullOrEmpty(hometown) || hometown.length() <= 100){
									hometown = LesDealer.filterText(hometown, "");
									String fav = favView.getText().toString();
									if(LesDealer.isNullOrEmpty(fav) || fav.length() <= 100){
										fav = LesDealer.filterText(fav, "");
										String favMovie = favMovieView.getText().toString();
										if(LesDealer.isNullOrEmpty(favMovie) || favMovie.length() <= 100){
											favMovie = LesDealer.filterText(favMovie, "");
											String findMeIn = findMeInView.getText().toString();
											if(LesDealer.isNullOrEmpty(findMeIn) || findMeIn.length() <= 100){
												findMeIn = LesDealer.filterText(findMeIn, "");
												String tags = tagsView.getText().toString();
												if(LesDealer.isNullOrEmpty(tags) || tags.length() <= 500){
													tags = LesDealer.filterText(tags, "");
													// Profession and skills are filtered but have no
													// length limit. Phone, QQ and WeChat are
													// length-checked but not filtered.
													String profession = LesDealer.filterText(professionView.getText().toString(), "");
													String skills = LesDealer.filterText(skillsView.getText().toString(), "");
													String phone = phoneView.getText().toString();
													if(LesDealer.isNullOrEmpty(phone) || phone.length() <= 100){
														String qq = qqView.getText().toString();
														if(LesDealer.isNullOrEmpty(qq) || qq.length() <= 50){
															String weixin = weixinView.getText().toString();
															if(LesDealer.isNullOrEmpty(weixin) || weixin.length() <= 50){
																// Only reached once every check above has passed;
																// the reply arrives later through postHandler.
																updateUserInfo(realName, story, provinceId, cityId, 
														    		   gender, hometown, fav, favMovie, findMeIn, tags, profession, skills, phone, qq, weixin);															
															}else{
																Toast.makeText(MoreProfileInfoActivity.this, "微信最多50 字符", Toast.LENGTH_LONG).show();
															}
														}else{
															Toast.makeText(MoreProfileInfoActivity.this, "QQ最多50 字符", Toast.LENGTH_LONG).show();
														}
													}else{
														Toast.makeText(MoreProfileInfoActivity.this, "电话最多100 字符", Toast.LENGTH_LONG).show();
													}
												}else{
													Toast.makeText(MoreProfileInfoActivity.this, "标签最多 500 字符", Toast.LENGTH_LONG).show();
												}
											}else{
												Toast.makeText(MoreProfileInfoActivity.this, "在哪可以找到我最多 100 字符", Toast.LENGTH_LONG).show();
											}
										}else{
											Toast.makeText(MoreProfileInfoActivity.this, "最喜欢的电影最多 100 字符", Toast.LENGTH_LONG).show();
										}
									}else{
										Toast.makeText(MoreProfileInfoActivity.this, "喜欢的事情最多 100 字符", Toast.LENGTH_LONG).show();
									}
								}else{
									Toast.makeText(MoreProfileInfoActivity.this, "家乡最多 100 字符", Toast.LENGTH_LONG).show();
								}
							}
						}
					}else{
						Toast.makeText(MoreProfileInfoActivity.this, "个人简介最多500 字符", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(MoreProfileInfoActivity.this, "真实名字最多50 字符", Toast.LENGTH_LONG).show();
				}				
			}else if(R.id.backBtn == v.getId()){
				back();
			}else if(R.id.locProvince == v.getId()){
				// The province list is requested again only when the spinner holds exactly one
				// child view.
				if(locProvinceView.getChildCount() == 1){ // 如果没数据
					loadProvinces();
				}
            }
	    }
    };
    
    /**
     * Reacts to every province selection, including the one made in code by displayProvinceInfo,
     * by showing or hiding the city spinner and requesting that province's cities.
     */
    private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
    	@Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
			KvObj provinceObj = (KvObj)locProvinceView.getSelectedItem();
			// The KvObj value holds the id and the key holds the decoded name, as built in
			// displayProvinceInfo.
			String provinceId = provinceObj.getValue();
			String provinceName = provinceObj.getKey();
			// Municipalities hide the city spinner and start no city request. Any other province
			// shows the spinner and loads its cities, unless its id is empty.
			if(!LesDealer.isMunicipality(provinceName)){
				locCityView.setVisibility(View.VISIBLE);
				if(!LesDealer.isNullOrEmpty(provinceId)){
					// The id string is turned into a long here because GlobalCitiesWS.request
					// takes the province id as a long.
					loadCities(LesDealer.toLongValue(provinceId));
				}else{
					Toast.makeText(MoreProfileInfoActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}else{
				locCityView.setVisibility(View.GONE);
			}
        }
        
    	@Override
        public void onNothingSelected(AdapterView<?> parent){
            
        }
    }
}
