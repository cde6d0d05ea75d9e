package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.data.entity.ChannelHandleTask.HandleStatus;
import com.dordenia.app.channel.data.entity.ChannelHandleTask.TaskType;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * ChannelHandleTaskManager  
 * 
 * process task detail information process etc.
 * 
 *
 */
public class ChannelHandleTaskManager {
	
	private static ChannelHandleTaskManager inst = null;
	public synchronized static ChannelHandleTaskManager getInstance() {
		if(inst==null)
			inst = new ChannelHandleTaskManager();
		return inst;
	}
	
	/**
	 * add batch channel poll task. 
	 * 
	 * in this case the task Number is new one 
	 * 
	 * @param accountIDs
	 * @return  task Number
	 * @throws Exception
	 */
	public String addBatchChannelPoolTask(List<String> accountIDs) throws Exception {
		// An empty list returns null before a sequence number is consumed or any event is sent.
		if(accountIDs.isEmpty())
			return null;
		// One task number, prefixed "AP_", is shared by every row in the batch. Rows are told
		// apart by accountID.
		String taskNo = getSequenceId(TaskType.AccountPoll);
		for(String accountID : accountIDs){
			ChannelHandleTask task = new ChannelHandleTask();
			task.setTaskNo(taskNo);
			task.setTaskType(TaskType.AccountPoll);
			task.setAccountID(accountID);
			task.setHandleTime(new Date());
			task.setHandleResult("");
			task.setHandleStatus(HandleStatus.ADD);
			task.setExtensions(new HashMap<String,Object>());
			// The result is ignored. A repeated accountID in the list matches the row already
			// saved, so it is skipped silently.
			addChannelTask(task);
		}
		//notify queue the change (10: task added)
		ChnlEventManager.getInstance().notifyTaskChange(taskNo,10);
		return taskNo;
	}
	
	/**
	 * add channel send task
	 * a message will send to than one address.
	 * all tasks of one batch share a single task Number
	 * @param messageIDs 
	 * @param accountIDs
	 * @param types
	 * @return task Number
	 * @throws Exception
	 */
	public String addBatchChannelSendTask(List<String> messageIDs,List<String> accountIDs,List<ChannelType> types) throws Exception {
		// All three lists must be non-empty and of equal length. Element i of each list forms one
		// task. Otherwise null is returned and nothing is stored.
		if(accountIDs.isEmpty()|| messageIDs.isEmpty() || types.isEmpty() )
			return null;
		if(accountIDs.size() != messageIDs.size() ||  messageIDs.size() != types.size() )
			return null;
		// One "MS_" task number is shared by all rows of this batch.
		String taskNo = getSequenceId(TaskType.MessageSend);
		for(int i =0 ; i < messageIDs.size(); i++){
			ChannelHandleTask task = new ChannelHandleTask();
			task.setTaskNo(taskNo);
			task.setTaskType(TaskType.MessageSend);
			task.setMessageID(messageIDs.get(i));
			task.setAccountID(accountIDs.get(i));
			task.setType(types.get(i));
			task.setHandleTime(new Date());
			task.setHandleResult("");
			task.setHandleStatus(HandleStatus.ADD);
			task.setExtensions(new HashMap<String,Object>());
			// A repeated messageID/accountID pair within the batch is skipped silently.
			addChannelTask(task);
		}
		//notify queue the change (10: task added)
		ChnlEventManager.getInstance().notifyTaskChange(taskNo,10);		
		return taskNo;
	}
	
	/**
	 * add single task
	 * @param task
	 * @return
	 * @throws Exception
	 */
	public String addChannelTask(ChannelHandleTask task) throws Exception {
		// A task without a number gets a fresh one. Each such call consumes a sequence value.
		if(task.getTaskNo()==null)
			task.setTaskNo(getSequenceId(task.getTaskType()));
		if(taskExisting(task))
			return null;
		String id = (String) DataAccessor.getInstance().saveUpdateEntity(task);
		return id;
	}
	//check the saved task is or not existing in db
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean taskExisting(ChannelHandleTask task)throws Exception {
		Boolean ret = false;
		HashMap<String , Object> filters = new HashMap<>();
		filters.put("taskNo", task.getTaskNo());
		filters.put("accountID", task.getAccountID());
		// Duplicate key: taskNo and accountID, plus taskType for poll tasks or messageID for send
		// tasks. Other types use only the first two.
		if(task.getTaskType().equals(TaskType.AccountPoll))
			filters.put("taskType", task.getTaskType().toString());
		else if(task.getTaskType().equals(TaskType.MessageSend))
			filters.put("messageID", task.getMessageID());
		List<ChannelHandleTask> list = DataAccessor.getInstance().queryEntitys(ChannelHandleTask.class, filters);
		if(list.size()>0)
			ret = true;
		return ret;
	}
	
	/**
	 * query related channel task by conditions
	 * @param filters
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<ChannelHandleTask> queryChannelTask(HashMap<String,Object> filters)throws Exception {
		return (List<ChannelHandleTask>) DataAccessor.getInstance().queryEntitys(ChannelHandleTask.class, filters);
	}
	
	/**
	 * delete task by task Number
	 * @param taskNo
	 * @return
	 * @throws Exception
	 */
	public Boolean delChannelTask(String taskNo)throws Exception{
		// Deletes every row carrying this number, which means the whole batch.
		HashMap<String, Object> filters = new HashMap<String,Object>();
		filters.put("taskNo", taskNo);
		return DataAccessor.getInstance().deleteEntitys(ChannelHandleTask.class, filters);
	}
	/**
	 * update channel task information
	 * @param task
	 * @return
	 * @throws Exception
	 */
	public String amendChannelTask(ChannelHandleTask task)throws Exception{
		return (String)DataAccessor.getInstance().saveUpdateEntity(task);
	}

	/**
	 * chack related taskNo task done. if done .we update this task information,
	 * then we notify queue the new event
     * 
	 * @param taskNo
	 * @return
	 * @throws Exception
	 */
	public Boolean updateChnlTaskHandeled(String taskNo)throws Exception{
		// Always returns true, including when no rows match or the prefix is unknown.
		Boolean ret = true;
		HashMap<String, Object> filters = new HashMap<String,Object>();
		filters.put("taskNo", taskNo);
		List<ChannelHandleTask> tasks =  queryChannelTask(filters);
		// The prefix set by getSequenceId decides the handling. Poll rows are all marked HANDLED.
		// Send rows are left as they are and only the completion event is raised.
		if(taskNo.startsWith("AP_")){
			for(ChannelHandleTask task : tasks){
				task.setCompleteTime(new Date());
				task.setHandleStatus(HandleStatus.HANDLED);
				task.setHandleResult(UIAdapterUtil.getInstance().getLocalString("ChannelService_HandleTaskManager_PollTask_Complete"));
				amendChannelTask(task);
			} 
			//notify queue the change (11: task complete)
			ChnlEventManager.getInstance().notifyTaskChange(taskNo,11);		
		}else if(taskNo.startsWith("MS_")){
			//notify queue the change (11: task complete)
			ChnlEventManager.getInstance().notifyTaskChange(taskNo,11);			
		}
		return ret;
	}
	/**
	 *  check channel task is running, if running return true
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public Boolean checkChnlTaskRunning(TaskType type)throws Exception{
		Boolean ret = false;
		HashMap<String, Object> filters = new HashMap<String,Object>();
		// "Running" means at least one row of this type is still in ADD status.
		filters.put("handleStatus", HandleStatus.ADD);
		filters.put("taskType", type);
		List<ChannelHandleTask> tasks =  queryChannelTask(filters);
		if(!tasks.isEmpty())
			ret = true;
		return ret;
	}
	/**
	 *  clear all the task that not done .
	 *  (for reloading channel service when runing abnormal exit)
	 * @return
	 * @throws Exception
	 */
	public Boolean recoverChnlPoolTaskStatus() throws Exception {
		// Only AccountPoll rows still in ADD are closed. Send tasks are untouched and no event is
		// raised. Returns true only if some row was changed.
		Boolean ret = false;
		HashMap<String, Object> filters = new HashMap<String,Object>();
		filters.put("handleStatus", HandleStatus.ADD);
		filters.put("taskType", TaskType.AccountPoll);
		List<ChannelHandleTask> tasks =  queryChannelTask(filters);
		if(tasks!=null && !tasks.isEmpty()){
			for(ChannelHandleTask task : tasks){
				task.setCompleteTime(new Date());
				task.setHandleStatus(HandleStatus.HANDLED);
				task.setHandleResult(UIAdapterUtil.getInstance().getLocalString("ChannelService_HandleTaskManager_PollTask_Complete"));
				amendChannelTask(task);
			} 
			ret = true;
		}
		return ret;
	}
	
	/**
	 * get Sequence Id and save in db by type
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public String getSequenceId(TaskType type) throws Exception {
		if(type==null) return null;
		StringBuilder strb = new StringBuilder();
		// Each call consumes one value of the "ChannelTaskNO" sequence. For example, value 42 with
		// AccountPoll gives "AP_42".
		String sequenceId = DataAccessor.getInstance().getSequenceId("dordenia_tempdb", "ChannelTaskNO");
		if(type.equals(TaskType.AccountPoll))
			strb.append("AP_");
		else if(type.equals(TaskType.MessageSend))
			strb.append("MS_");
		// Types other than AccountPoll and MessageSend get the bare sequence value with no prefix.
		strb.append(sequenceId);
		return strb.toString();
	}
	
}
