/*
 * Polls the notify-record store on a background thread every 20 seconds for records that are not
 * yet notified and whose start/end window spans the current time. For each such record it builds a
 * message whose content is a ready-made TimeFlowNotifyFrame, sends it to the message center, then
 * marks the record notified and saves it. getInstance creates the single engine, its thread, the
 * DB proxy and the UI adapter together, so it must run before startNotifyEngine. delayNotify moves
 * a record's window forward and clears its flag so a later poll sends it again.
 */
package com.dordenia.app.timeflow.client.comp.notify;

import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.ContainerManager;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeFlowNotifyEngine implements Runnable {
	
	/**
	 * All static state is null or zero until the first getInstance call fills it in.
	 */
	private static TimeFlowNotifyEngine process = null;
	private static Thread thread = null;
	private static TimeFlowDBProxy dBProxy;
	private static UIAdapterUtil uIAdapterUtil;
	private static int interval;
	
	
	/**
	 * Synchronized so that concurrent first calls create exactly one engine and one thread; the
	 * thread is created here but not started.
	 */
	public synchronized static TimeFlowNotifyEngine getInstance()
	{
		if (process == null) {
			process = new TimeFlowNotifyEngine();
			
			dBProxy=TimeFlowDBProxy.getInstance();
			
			thread=new Thread(process);
			
			thread.setName("TimeFlowNotifyEngineThread");
			
			thread.setPriority(Thread.MIN_PRIORITY);
			
			uIAdapterUtil=UIAdapterUtil.getInstance();
			
			interval=20*1000;
		}
		
		return process;
	}
	
	public void startNotifyEngine() {
		// A Thread may be started only once (a second start throws IllegalThreadStateException),
		// so calls made while it is alive are ignored.
		if(!thread.isAlive())
		{
			thread.start();
		}
		
	}

	@Override
	public void run() {
		// Runs forever; any exception in one pass, including an interrupted sleep, is logged and
		// the loop goes on to the next pass.
		while(true)
		{
			try {
				//20秒检查一次
				Thread.sleep(interval);
				
				// The current time is formatted with the shared format so it can be embedded as
				// text in the query condition.
				String curTime=Utils.getSDF().format(new Date());
				
				// Selects only unsent records whose stime lies before now and whose etime lies
				// after it.
				String condition="notified=false and stime before '"+curTime+"' and etime after '"+curTime+"'";
				
				List<NotifyRecord> list=dBProxy.queryNotifyRecords(condition);
				
				if(null!=list&&!list.isEmpty())
				{
					for(int i=0;i<list.size();i++)
					{
						final NotifyRecord record=list.get(i);
						
						Message message = new Message();
						
						message.setSource("OriTimeFlow");
						
						message.setTitle(getTitle(record.getPipsID()));
						
						message.setContent(getContent(record));
						
						message.setDestination("System");
						
						message.setType(4);
						
						message.getBroadcastPolicy().setType(0);
						
						message.getNotifyUserPolicy().setType(1);
						
						MessageCenter.getInstance().sendMessage(message);
						
						// Marked only after sending; if sendMessage throws, this record and the
						// rest of the list stay unsent and are retried on a later pass.
						record.setNotified(true);
						
						dBProxy.updateNotifyRecord(record);
					}
				}
				
				
			} catch (Exception ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
		
	}
	
	/**
	 * Falls back to the localized placeholder title when the id is null or empty, the object or
	 * its data is missing, or the local title is empty; the lookup runs before the id is checked.
	 */
	private String getTitle(String pipsid)
	{
		PIPSObject obj=dBProxy.getPIPSObjectByID(pipsid);
		if(null==pipsid||pipsid.isEmpty()||null==obj||null==obj.getPIPSObjData()||null==obj.getPIPSObjData().getLocaltitle()||obj.getPIPSObjData().getLocaltitle().isEmpty())
		{
			return uIAdapterUtil.getLocalString("TimeFlow_Notify_Title_Null");
		}
		return obj.getPIPSObjData().getLocaltitle();
	}
	
	/**
	 * Returns the frame to be used as the message content. The shown time and its label depend on
	 * two things: record type 0 picks the start side (effect time for object type 2, process start
	 * for type 3), and any other record type picks the end side (expire time or process end).
	 * Other object types keep the current time and an empty label.
	 */
	private Object getContent(NotifyRecord record)
	{
		String pipsid=record.getPipsID();
		PIPSObject obj=dBProxy.getPIPSObjectByID(pipsid);
		if(null==pipsid||pipsid.isEmpty()||null==obj||null==obj.getPIPSObjData())
		{
			return uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Null");
		}
		
		String title=obj.getPIPSObjData().getLocaltitle();
		if(null==title||title.isEmpty())
		{
			title=uIAdapterUtil.getLocalString("TimeFlow_Notify_Title_Null");
		}
		
		Date time=new Date();
		String showTimeName="";
		if(record.getType()==0)
		{
			if(obj.getTYPE()==2)
			{
				time=obj.getPIPSObjData().getEffecttime();
				
				showTimeName=uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Effecttime");
			}
			else if(obj.getTYPE()==3)
			{
				time=obj.getPIPSObjData().getProcstarttime();
				
				showTimeName=uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Starttime");
			}
		}
		else
		{
			if(obj.getTYPE()==2)
			{
				time=obj.getPIPSObjData().getExpiretime();
				
				showTimeName=uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Expiretime");
			}
			else if(obj.getTYPE()==3)
			{
				time=obj.getPIPSObjData().getProcendtime();
				
				showTimeName=uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Endtime");
			}
		}
		
		
		String address=obj.getPIPSObjData().getLabeladdress();
		
		int width = uIAdapterUtil.getLocalBaseSize("TF_NOTIFYDIALOG_WIDTH");
		int height = uIAdapterUtil.getLocalBaseSize("TF_NOTIFYDIALOG_HEIGHT");
		
		TimeFlowNotifyFrame nf=new TimeFlowNotifyFrame();
		
		nf.setSize(width, height);
		
		// Builds two or three rows: title, time, and an address row only when the address is
		// non-empty.
		List<AlertData> listAlertData = new ArrayList<AlertData>();
		
		AlertData data = new AlertData();
		data.setShowname(
				uIAdapterUtil.getLocalString(
						"TimeFlow_Notify_Content_Title"));
		data.setValue(title);
		listAlertData.add(data);
		
		data = new AlertData();
		data.setShowname(showTimeName);
		// For example, 2 March 2024 at 09:05 is shown as 2024/03/02 09:05.
		data.setValue(OriDate.formatDate(time, "yyyy/MM/dd HH:mm"));
		listAlertData.add(data);
				
		if(null!=address&&!address.isEmpty()){
			data = new AlertData();
			data.setShowname(
					uIAdapterUtil.getLocalString(
							"TimeFlow_Notify_Content_Address"));
			data.setValue(address);
			listAlertData.add(data);
		}
		
		TimeFlowNotifyPanel alertPane=new TimeFlowNotifyPanel(listAlertData);
		alertPane.setNotifyRecord(record);
		
		//set work panel to the notify frame
		nf.setWorkPane(alertPane);

		nf.setNotifyPanel(alertPane);
		
		// Reuses the location last recorded for the TIMEFLOW_NOTIFY container, if any, before the
		// new frame is registered under that key.
		Point loc=ContainerManager.getInstance().getContainerLocation("TIMEFLOW_NOTIFY");
		
		if(null!=loc)
		{
			nf.setLocation(loc);
		}
		
		ContainerManager.getInstance().addContainer("TIMEFLOW_NOTIFY", nf);
		
		return nf;
	}
	
	/**
	 * delay is in minutes. Both the new start and the window length equal delay. For example, at
	 * 10:00 with delay 15, stime becomes 10:15 and etime 10:30.
	 */
	public void delayNotify(NotifyRecord record,int delay){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());		
		calendar.add(Calendar.MINUTE,delay);
		record.setStime(calendar.getTime());
		calendar.setTime(record.getStime());
		calendar.add(Calendar.MINUTE,delay);
		record.setEtime(calendar.getTime());
		record.setNotified(false);

		// The record is saved with notified false so that a poll after the new stime picks it up
		// again.
		dBProxy.updateNotifyRecord(record);
	}

	
}
