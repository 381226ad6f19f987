/*
 * Lets a user view, add and remove skill tags for the user id passed in the launching intent.
 * onCreate wires the views and three handlers, then starts PullThread, whose reply reaches
 * listSkills through respHandler. The add button and each row's delete box start worker threads
 * that call a web service and post the wrapped reply to postHandler or delHandler. An add reply
 * redraws the whole list, while a delete reply removes only the matching row. Every row carries
 * its skill text as a tag, which is how clicks and removals find their skill.
 */
package com.lanvavio.tui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.profile.CoreTabsActivity;
import com.lanvavio.tui.webservice.endpoint.AddSkillWS;
import com.lanvavio.tui.webservice.endpoint.RemoveSkillWS;
import com.lanvavio.tui.webservice.endpoint.profile.ShowCoreTagsWS;

public class EditSkillActivity extends ActivityBase 
{	
	/**
	 * Held so anonymous threads and the listener can hand the activity to web services and the
	 * inflater as a Context.
	 */
	private final Context context=this;
	
	/**
	 * Read once from the "user_id" extra and sent with every load, add and remove request.
	 */
	private String userId;
	
	private ImageView backBtnView;
	private TextView finishBtnView;
	/**
	 * Holds one inflated row per skill; listSkills replaces all rows and removeSkill drops one at
	 * a time.
	 */
	private LinearLayout skillRowsView;
	private EditText skillInpView;
	private Button addBtnView;
	
	/**
	 * One handler per request kind; each compares msg.what with LesConst.YES and reads the "skill"
	 * entry of the data bundle that MsgWrapper.wrap filled.
	 */
	private Handler respHandler,postHandler,delHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_skill);
		
		Intent intent=this.getIntent();
		if(intent!=null)
		{
			userId=LesDealer.toStringValue(intent.getStringExtra("user_id"),null);
		}
		
		backBtnView=(ImageView)findViewById(R.id.backBtn);		
		backBtnView.setOnClickListener(activityListener);
		
		finishBtnView=(TextView)findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);
		
		skillRowsView=(LinearLayout)findViewById(R.id.skillRows);
		skillInpView=(EditText)findViewById(R.id.skillInp);
		
		addBtnView=(Button)findViewById(R.id.addBtn);		
		addBtnView.setOnClickListener(activityListener);
				
		// Must be assigned before PullThread starts below, since that thread sends its reply
		// through this field.
		respHandler=new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					int res=msg.what;
					Bundle bundle=msg.getData();
					// Rows are redrawn only on a positive reply with a non-empty list. Otherwise
					// the screen keeps its current rows, and a failed reply shows a load error.
					if(res==LesConst.YES)
					{
						String skillInfo=bundle.getString("skill");
						if(!LesDealer.isNullOrEmpty(skillInfo))
						{
							listSkills(skillInfo);
						}
					}
					else
					{
						Toast.makeText(EditSkillActivity.this,LesConst.DATA_UNLOADED,Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					Toast.makeText(EditSkillActivity.this,LesConst.DATA_UNLOADED,Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		new PullThread().start();		
		
		// Reply to an add: a positive reply carries the full skill list, which replaces every row;
		// a failure shows the server's ERROR_500 text when present, else a connection message.
		postHandler=new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					int res=msg.what;
					if(res==LesConst.YES)
					{
						String allSkills=msg.getData().getString("skill");
						if(!LesDealer.isNullOrEmpty(allSkills))
						{
							listSkills(allSkills);
						}
					}
					else
					{								
						String errMsg=msg.getData().getString(LesConst.ERROR_500);
						if(!LesDealer.isNullOrEmpty(errMsg))
						{
							Toast.makeText(EditSkillActivity.this,errMsg,Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(EditSkillActivity.this,LesConst.CONN_NOT_AVAILABLE,Toast.LENGTH_SHORT).show();						
						}
					}
				}
				catch (Exception e)
				{
					Toast.makeText(EditSkillActivity.this,LesConst.POST_FAILED,Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// Reply to a delete: only the row named in the reply's "skill" entry is removed, so the
		// rest of the list is not reloaded.
		delHandler=new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				try
				{
					int res=msg.what;
					if(res==LesConst.YES)
					{
						String delInterest=msg.getData().getString("skill");
						removeSkill(delInterest);
					}
					else
					{								
						String errMsg=msg.getData().getString(LesConst.ERROR_500);
						if(!LesDealer.isNullOrEmpty(errMsg))
						{
							Toast.makeText(EditSkillActivity.this,errMsg,Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(EditSkillActivity.this,LesConst.CONN_NOT_AVAILABLE,Toast.LENGTH_SHORT).show();						
						}
					}
				}
				catch (Exception e)
				{
					Toast.makeText(EditSkillActivity.this,LesConst.POST_FAILED,Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * Loads the skill list off the UI thread and sends a message even when pullData failed, so
	 * respHandler runs once for each start.
	 */
	class PullThread extends Thread 
	{
		public void run()
		{
			Message msg=new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
	
	private void pullData(Message msg)
	{
		try
		{
			ShowCoreTagsWS showCoreTagsWS=new ShowCoreTagsWS();
			String res=showCoreTagsWS.request(context,userId,"skill");
			
			MsgWrapper.wrap(res,msg);
		}
		catch (Exception ex)
		{
			// The exception is only printed; run still sends msg, without the wrapped reply data.
			ex.printStackTrace();
		}
	}
	
	private void listSkills(String skills)
	{
		// Clearing first makes each call a full redraw instead of appending to older rows.
		skillRowsView.removeAllViews();
		
		// For example, two names joined by LesConst.PAIR_SP give two rows at indices 0 and 1, in
		// reply order.
		String[] skillArr=skills.split(LesConst.PAIR_SP);		
		LayoutInflater factory=LayoutInflater.from(context);
		
		for(int i=0;i<skillArr.length;i++)
		{
			String skill=skillArr[i];
			View skillBoxView=factory.inflate(R.layout.core_tab_item,null);
			// The row, its label and its delete box all carry the same skill text: clicks read it
			// from the clicked view, and removeSkill matches it on the row.
			skillBoxView.setTag(skill);
			
			TextView skillTextView=(TextView)skillBoxView.findViewById(R.id.coreTabText);
			skillTextView.setText(skill);
			skillTextView.setTag(skill);
			skillTextView.setOnClickListener(activityListener);
			
			LinearLayout delItemBoxView=(LinearLayout)skillBoxView.findViewById(R.id.delItemBox);
			delItemBoxView.setTag(skill);
			delItemBoxView.setOnClickListener(activityListener);
			
			skillRowsView.addView(skillBoxView,i);
		}
	}
	
	private void removeSkill(String skill)
	{		
		// Removes only the first row whose tag equals the given text; stopping right after removal
		// also keeps the loop from reading indices it has shifted. A null skill matches nothing.
		int skillCount=skillRowsView.getChildCount();
		for(int i=0;i<skillCount;i++)
		{
			View skillVew=skillRowsView.getChildAt(i);
			Object vTag=skillVew.getTag();
			if(vTag!=null)
			{
				if(vTag.toString().equals(skill))
				{
					skillRowsView.removeViewAt(i);
					break;
				}
			}
		}
	}
	
	private void addSkill()
	{
		// Empty input sends nothing, and the field is not cleared after a send.
		final String skillText=skillInpView.getText().toString();
		if(!LesDealer.isNullOrEmpty(skillText))
		{
			try
			{
				// The request runs on a new thread; its reply returns to the UI through
				// postHandler.
				new Thread()
				{
					public void run()
					{
						AddSkillWS addSkillWS=new AddSkillWS();	
						String res=addSkillWS.request(context,userId,skillText,LesConst.NO);
						
						Message msg=new Message();	
						MsgWrapper.wrap(res,msg);						
						postHandler.sendMessage(msg);	
					}
				}.start();			
			}
			catch (Exception ex)
			{
		    	ex.printStackTrace();	  
			}
		}
	}
	
	private void delSkill(final String skill)
	{
		try
		{
			// The row stays on screen until delHandler gets a positive reply.
			new Thread()
			{
				public void run()
				{
					RemoveSkillWS profileWS=new RemoveSkillWS();	
					String res=profileWS.request(context,userId,skill);
					
					Message msg=new Message();	
					MsgWrapper.wrap(res,msg);						
					delHandler.sendMessage(msg);				
				}
			}.start();			
		}
		catch (Exception ex)
		{
	    	ex.printStackTrace();	  
		}
	}
	
	private View.OnClickListener activityListener=new View.OnClickListener()
	{
		public void onClick(View v)
		{		
			if(R.id.backBtn==v.getId())
			{
				back();
			}
			else if(R.id.addBtn==v.getId())
			{
				addSkill();								
			}
			else if(R.id.finishBtn==v.getId())
			{
				// Opens CoreTabsActivity without finishing this activity.
				Intent intent=new Intent(EditSkillActivity.this,CoreTabsActivity.class);
								
				startActivity(intent);					
			}
			else if(R.id.coreTabText==v.getId())
			{
				// The label's tag is the skill text, passed on under the "interest" extra key.
				String skill=v.getTag().toString();
				
				Bundle extras=new Bundle();
				extras.putString("interest",skill);
				
				Intent intent=new Intent(EditSkillActivity.this,InterestDiscoverActivity.class);
				intent.putExtras(extras);
				
				startActivity(intent);						
			}
			else if(R.id.delItemBox==v.getId())
			{
				String skill=v.getTag().toString();				
				delSkill(skill);				
			}
		}
	};
}
