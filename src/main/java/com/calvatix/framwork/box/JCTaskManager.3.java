package com.calvatix.framwork.box;

import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import com.calvatix.framwork.db.JCDbManager;
import com.calvatix.framwork.db.greendao.table.TaskInfoTable;
import com.calvatix.framwork.eventbus.JCEvent;
import com.calvatix.framwork.eventbus.JCEventManager;
import com.calvatix.framwork.eventbus.JCEventType;
import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.Constants.MyApplication;
import com.calvatix.sharebox.Constants.TaskStates;
import com.calvatix.sharebox.entity.FileCommonBean;
import com.calvatix.sharebox.entity.filebeans.FileBaseBean;
import com.calvatix.sharebox.service.ReqObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;

public class JCTaskManager {

    private static TaskInfoTable mTaskInfo = null;
    /**
     * Shared between threads, so both lists are synchronized; iterate over a copy.
     */
    private final static List<TaskInfoTable> doingList = Collections.synchronizedList(new ArrayList<>());  //任务列表
    private final static List<TaskInfoTable> finishList = Collections.synchronizedList(new ArrayList<>());  //已完成任务列表


    private static String currentBoxCode = null;  //当前操作的盒子

    /**
     * Filled by the creating thread and drained by the work handler; changes happen under this
     * list's lock.
     */
    private final List<TaskInfoTable> mTaskAddCacheList = Collections.synchronizedList(new ArrayList<>());  //批量上传任务时，数据先缓存在这里


    static AtomicBoolean isCreateTasking = new AtomicBoolean(false);                    //创建任务的线程同步锁
    private Handler mWorkHandler;                                                       //任务操作的工作线程Handler

    /**
     * Clears the task's data before checking whether it already runs. The creation flag is
     * released here only on an early return or an exception; on the normal path it stays set while
     * the create call runs.
     */
    private void runCreateTask(final TaskInfoTable bean) {
        try {
            bean.clearData();
            if (isTaskRun(bean)) {
                JCLog.i("JCTaskManager", "请求创建任务：此任务正在进行，创建中止");
                isCreateTasking.set(false);
                return;
            }
            if (TaskStates.STATE_ONE.equals(bean.getTaskType()))          //下载任务
            {
                createDownloadTask(bean);
            } else {
                createUploadTask(bean);
            }
        } catch (Exception e) {
            isCreateTasking.set(false);
        }
    }

    private void buildUploadTaskInfo(String remotePath, final int sourceType, final Collection paths, final int taskType,
                                     final String remoteDeviceDisplayName, final int priority, final int mkdirs, final Integer aliceChunkUploadSize) throws Exception {
        JCLog.i("JCTaskManager", "生成上传任务信息 remotePath: " + remotePath);
        List<TaskInfoTable> taskInfoList = new ArrayList<>();

        // For this source type, a refused auto-backup stops the whole batch before any file is
        // examined.
        if (TaskStates.STATE_THREE_ALIAS == sourceType) {
            if (!MyApplication.getInstance().canAutoBackup()) {
                JCLog.w("JCTaskManager", "生成上传任务信息 :当前环境不允许自动备份，终止生成！");
                return;
            }
        }

        for (final Object obj : paths) {                               //遍历批量上传任务：遍历路径列表分别创建上传任务
            String filePath = "";
            String fileName = "";
            File filePathFile = null;
            long fileModifiedTime = 0;
            String md5 = null;
            long remoteUploadModify = 0;
            long localLastModify = 0;
            long localExtTime = 0;
            long extTime = 0;
            if (obj instanceof FileBaseBean) {
                FileBaseBean item = (FileBaseBean) obj;
                filePath = item.getFilePath();
                fileName = item.getFileName();
                if (!TextUtils.isEmpty(filePath)) {
                    filePathFile = new File(filePath);
                }

                fileModifiedTime = item.getFileModifiedTime();
            } else if (obj instanceof FileCommonBean) {
                FileCommonBean item = (FileCommonBean) obj;
                filePath = item.getLocalPath();
                fileName = item.getName();
                if (!TextUtils.isEmpty(filePath)) {
                    filePathFile = new File(filePath);
                }

                fileModifiedTime = item.getModifytime();
                extTime = item.getExtTime();
                remoteUploadModify = item.getRemoteUploadModify();
                localLastModify = item.getLocalLastModify();
                localExtTime = item.getLocalExtTime();

                // Falls back to the local last-modified time when no remote upload time is
                // recorded.
                if (remoteUploadModify == 0 && localLastModify != 0)
                    remoteUploadModify = localLastModify;

                md5 = item.getMd5();
            } else if (obj instanceof File) {
                File item = (File) obj;
                filePathFile = item;
                filePath = item.getAbsolutePath();
                fileName = item.getName();
                localLastModify = item.lastModified();
            } else if (obj instanceof String) {
                filePath = (String) obj;
                if (!TextUtils.isEmpty(filePath)) {
                    filePathFile = new File(filePath);
                    fileName = filePathFile.getName();
                }
            }

            if (filePathFile == null) {                   //获取本地文件实例失败
                JCLog.i("JCTaskManager", "生成上传任务信息 :获取本地文件实例失败，此上传任务无法生成！文件路径：" + filePath);
                continue;
            }

            if (!filePathFile.exists()) {       //文件不存在
                JCLog.i("JCTaskManager", "生成上传任务信息 :要上传的文件不存在，此上传任务无法生成！");
                continue;
            }

            if (filePathFile.isDirectory()) {
                JCLog.i("JCTaskManager", "生成上传任务信息 :要上传的文件是文件夹，此上传任务无法生成！");
                continue;
            }

            JCLog.i("JCTaskManager", "生成上传任务信息 本地文件: " + filePath);
            // Splits the path at the last occurrence of the file name, e.g. "/sdcard/DCIM/a.jpg"
            // with "a.jpg" gives "/sdcard/DCIM/". If the name does not occur in the path, the item
            // is skipped without a log.
            int index = filePath.lastIndexOf(fileName);         //分割本地路径和文件名
            if (index != -1) {
                String localPath = filePath.substring(0, index);
                // Appends a trailing slash when missing. An empty prefix stays empty, because -1
                // equals length - 1.
                if (localPath.lastIndexOf("/") != localPath.length() - 1) {   //以/结尾
                    localPath = localPath + "/";
                }

                //获取类型
                String type = "";
                int start = fileName.lastIndexOf(".");
                // Requiring start > 0 means a name like ".nomedia" gets no type. "a.tar.gz" gives
                // "gz".
                if (start > 0) {
                    type = fileName.substring(start + 1);
                }

                // remotePath is reassigned here, so the slash is added once and later files reuse
                // the normalized value.
                if (remotePath.lastIndexOf("/") != remotePath.length() - 1) {   //以/结尾
                    remotePath = remotePath + "/";
                }

                //=======================根据本地路径和远端路径生成任务============================
                TaskInfoTable task = JCDbManager.getInstance().findTaskInfo(
                        currentBoxCode, fileName, localPath, remotePath, taskType, sourceType, md5);                            //判断任务是否存在
                // A record matching box, name, both paths, task type, source type and md5 is
                // reused. Otherwise a new record starts with an empty uuid and state -1.
                if (null == task) {
                    JCLog.w("JCTaskManager", "生成上传任务 null == taskInfo");
                    task = new TaskInfoTable();
                    task.setUuid("");
                    task.setState(-1);
                }
                task.setBoxCode(currentBoxCode);           //绑定盒子
                task.setLocalPath(localPath);
                task.setRemotePath(remotePath);
                task.setRemoteDeviceDisplayName(remoteDeviceDisplayName);
                task.setName(fileName);
                task.setFileMd5(md5);
                task.setSize(filePathFile.length());
                task.setFileType(type);
                task.setTaskType(taskType);
                task.setSourceType(sourceType);
                task.setPriority(priority);                //设置任务优先级
                task.setCreateDate(System.currentTimeMillis());
                task.setLocalExtTime(localExtTime);
                task.setLocalLastModify(localLastModify);
                task.setExtTime(extTime);
                task.setModifyTime(fileModifiedTime);
                task.setRemoteUploadModify(remoteUploadModify);
                task.setMkdirs(mkdirs);

                Integer state = task.getState();
                // A reused record that is finished (6), deleted (7) or has no state starts over at
                // -1 with its data cleared. Paused (4), pending or running records go back to
                // waiting (3). Any other state is kept.
                if (state == null || 6 == state || 7 == state) {      //状态为空或是完成，删除的，重置任务状态
                    JCLog.w("JCTaskManager", "生成上传任务 非空任务但状态是完成，删除的，重置任务状态");
                    task.setState(-1);
                    task.clearData();
                } else if (4 == state
                        || TaskStates.isPendingState(state) || TaskStates.isTaskRunning(state)) {                     //暂停或进行中的任务重置为等待
                    JCLog.w("JCTaskManager", "生成上传任务 任务暂停，进行中的重置任务状态为等待");
                    task.setState(3);
                }

                // Only records the database accepted are handed on to the worker.
                if (JCDbManager.getInstance().insertOrUpdateTaskInfoDb(task)!=null) {
                    taskInfoList.add(task);
                }

                // Hands tasks over in batches of 20 so the worker can start before a long list is
                // fully scanned. removeAll then addAll keeps each task in the cache once and moves
                // it to the end. The message is sent while the lock is held.
                if (taskInfoList.size() >= 20) {
                    JCLog.w("JCTaskManager", "生成上传任务信息，已生成20个任务，通知管理器添加任务");
                    synchronized(mTaskAddCacheList) {
                        mTaskAddCacheList.removeAll(taskInfoList);
                        mTaskAddCacheList.addAll(taskInfoList);
                        mWorkHandler.sendEmptyMessage(1);
                    }
                    taskInfoList.clear();
                }
            }
        }

        // Hands over the final batch of fewer than 20 tasks.
        if (!taskInfoList.isEmpty()) {
            JCLog.e("JCTaskManager", "生成上传任务信息，生成任务完毕，通知管理器添加任务");
            synchronized(mTaskAddCacheList) {
                mTaskAddCacheList.removeAll(taskInfoList);
                mTaskAddCacheList.addAll(taskInfoList);
                mWorkHandler.sendEmptyMessage(1);
            }
        }
    }
    
    private void deleteTasksByState(final int taskType, final ArrayList sourceTypeList, final int state) {
    	List<TaskInfoTable> taskList = new ArrayList<>();
        
        // Iterates over a copy, so changes to doingList during the loop cannot break the
        // iteration.
        List<TaskInfoTable> tempList = new ArrayList<>(doingList);
        for (TaskInfoTable task : tempList) {
        	if (taskType == task.getTaskType()) {
       		    // A null sourceTypeList matches every source type.
       		    if (null == sourceTypeList || sourceTypeList.contains(task.getSourceType())) {
       		    	if (state == task.getState()) {
       		    		taskList.add(task);
       		    	}
       		    }
        	}
        }
        
        if (!taskList.isEmpty()) {
        	deleteTaskDoingList(taskList);
        }
    }

    private void deleteTaskInternal(final TaskInfoTable taskInfo) {
        // A finished task only leaves finishList. Any other task is marked deleted, stopped and
        // removed from doingList, and its server-side upload is removed when it has a uuid.
        if (6 == taskInfo.getState()) {
            finishList.remove(taskInfo);
        } else {
            taskInfo.setState(7);
            doingList.remove(taskInfo);
            stopTask(taskInfo);
            String uuid = taskInfo.getUuid();
            if (!TextUtils.isEmpty(uuid)) {
                AliceManager.removeUpload(uuid, new ReqObserver() {
                    @Override
                    public void onStart() {
                        JCLog.i("JCTaskManager", "deleteTask removeUpload onStart");
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        JCLog.i("JCTaskManager", "deleteTask removeUpload onSuccess");
                    }

                    @Override
                    public void onFailure(int status, String desc, JSONObject result) {
                        JCLog.i("JCTaskManager", "deleteTask removeUpload onFailure [" + status + "]message=" + desc);
                    }

                    @Override
                    public void onFinish() {
                        JCLog.i("JCTaskManager", "deleteTask removeUpload onFinish");
                    }
                });
            }
        }

        JCDbManager.getInstance().deleteTaskInfo(taskInfo);

        notifyTaskItemRemove(taskInfo);

        
        // The state was set to 7 above unless it was 6, so the remove event is posted only for
        // unfinished tasks.
        if(6 != taskInfo.getState()) {
	      	final JCEvent<Boolean> event = new JCEvent<>(Boolean.class, JCEventType.TASK_REMOVE);
	        event.setData(true);
	        JCEventManager.post(event);
        }
      
        
        //如果删除的是当前任务
        if (taskInfo.equals(mTaskInfo)) {             //如果删除了当前任务，置空并寻找新任务
            mTaskInfo = null;
            tryStartNewTask();
        }
    }

    private void deleteTaskDoingListInternal(final List taskList) {
    	try {
	        boolean needStopNowTaskFlag = false;
	        // The current task is captured before the loop, which changes task states, to decide
	        // afterwards whether a new task must be started.
	        TaskInfoTable nowTask = mTaskInfo;  //当前任务
	
	        if (null != nowTask) {
	            if (taskList.contains(nowTask)) {
	                needStopNowTaskFlag = true;
	            }
	        }
	        
	        List<Long> ids = new ArrayList<>();
	        ArrayList<String> uuids = new ArrayList<>();
	
	        for (Object obj : taskList) {
	        	final TaskInfoTable task = (TaskInfoTable) obj;
	            task.setState(7);
	            doingList.remove(task);
	            stopTask(task);
	            ids.add(task.getId());   //删除数据库任务
	
	            String uuid = task.getUuid();
	            // Only download tasks have a temp file removed. Local files of uploads are left in
	            // place.
	            if (TaskStates.STATE_ONE.equals(task.getTaskType())) { //下载任务删除临时文件
		            File tempFile = new File(task.getLocalPath(), task.getTempName());
		            if (tempFile.exists()) {
		                tempFile.delete();           //删除临时文件
		            }
	            }
	
	            if (!TextUtils.isEmpty(uuid)) {
	                uuids.add(uuid);
	            }
	        }
	
	        // Database rows are deleted in one call by id, and all uuids go to the server in one
	        // request.
	        if (!ids.isEmpty()) {
	            JCDbManager.getInstance().deleteTaskInfoByIds(ids);
	        }
	        
	        if (!uuids.isEmpty()) {
	            AliceManager.removeUpload(uuids, new ReqObserver() {
	                @Override
	                public void onStart() {
	                    JCLog.i("JCTaskManager", "deleteTaskDoingList removeUpload onStart");
	                }
	
	                @Override
	                public void onSuccess(JSONObject result) {
	                    JCLog.i("JCTaskManager", "deleteTaskDoingList removeUpload onSuccess");
	                }
	
	                @Override
	                public void onFailure(int status, String desc, JSONObject result) {
	                    JCLog.i("JCTaskManager", "deleteTaskDoingList removeUpload onFailure [" + status + "]message=" + desc);
	                }
	
	                @Override
	                public void onFinish() {
	                    JCLog.i("JCTaskManager", "deleteTaskDoingList removeUpload onFinish");
	                }
	            });
	        }
	
	        notifyTaskListModify(0, null);
	
	        final JCEvent<Boolean> event = new JCEvent<>(Boolean.class, JCEventType.TASK_REMOVE);
	        event.setData(true);
	        JCEventManager.post(event);
	
	        //如果删除的有当前任务
	        if (needStopNowTaskFlag) {
	            mTaskInfo = null;
	            tryStartNewTask();
	        }
    	} catch (Exception e) {
    		  //异常先捕获，不做处理
    		  e.printStackTrace();
    	}
    }

    private void deleteFinishTasks(final int taskType, final ArrayList sourceTypeList) {
        // The in-memory finished list is emptied completely, whatever taskType or sourceTypeList
        // is. The database delete is filtered only by current box and taskType.
        finishList.clear();
        notifyTaskListModify(taskType, sourceTypeList);

        List<TaskInfoTable> finishListInDb = JCDbManager.getInstance().findAllTaskByState(
                currentBoxCode, 6, taskType);

        if (finishListInDb != null && !finishListInDb.isEmpty()) {
            List<Long> ids = new ArrayList<>();

            for (Object obj : finishListInDb) {
                TaskInfoTable task = (TaskInfoTable) obj;
                ids.add(task.getId());            //删除数据库任务
            }

            if (!ids.isEmpty()) {
                JCDbManager.getInstance().deleteTaskInfoByIds(ids);
            }
            JCLog.i("JCTaskManager", "deleteTaskFinishList end");
        } else {
            JCLog.i("JCTaskManager", "deleteTaskFinishList nothing to delete");
        }
    }


    private void handleNetStateChange(final NetworkInfo netinfo) {
        // On connect, a running current task is stopped. An auto-backup task that cannot transfer
        // now goes back to waiting (3) and the list is resorted; any other task is set to 1. In
        // every connected case a new task is tried afterwards.
        if (NetworkInfo.State.CONNECTED == netinfo.getState() && netinfo.isAvailable()) {
            JCLog.i("JCTaskManager", "盒子连接：" + netinfo.getType() + "连接");
            TaskInfoTable nowTask = mTaskInfo;
            if (null != nowTask) {
                if (TaskStates.isTaskRunning(nowTask.getState())) {
                    stopTask(mTaskInfo);
                    
                	if(isItAutoBackupTaskAndCannotTransport(mTaskInfo))
                	{
                		mTaskInfo.setState(3);
                		sortDoingList();
                		notifyTaskListModify(mTaskInfo.getTaskType(), mTaskInfo.getSourceType());
                	}else
                	{
	                    mTaskInfo.setState(1);
	                    notifyTaskItemContentModify(mTaskInfo);
                	}
                		

                    // Persists the changed state before another task may start.
                    JCDbManager.getInstance().insertOrUpdateTaskInfoDb(mTaskInfo);
                    tryStartNewTask();
                } else {
                    tryStartNewTask();
                }
            } else {
                tryStartNewTask();
            }
        } else {
        	// On disconnect, a running task is stopped, set to 1 and persisted, and no new task is
        	// started.
        	JCLog.i("JCTaskManager", "盒子连接：" + netinfo.getType() + "断开");
            TaskInfoTable nowTask = mTaskInfo;
            if (null != nowTask) {
                if (TaskStates.isTaskRunning(nowTask.getState())) {
                    stopTask(mTaskInfo);
                    mTaskInfo.setState(1);
                    JCDbManager.getInstance().insertOrUpdateTaskInfoDb(mTaskInfo);
                    notifyTaskItemContentModify(mTaskInfo);	
                }
            }
        }
    }
}
