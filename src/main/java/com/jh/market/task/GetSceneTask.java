/*
 * Fetches the scene list from the server, marks each returned scene read, stores the scenes in the
 * scene database and hands them to the callback. doTask sends the request and keeps the raw reply
 * in result, and success or fail then parse it and report to the callback. The static getScenes
 * first seeds three default scenes when the local table is empty, waits two seconds, and then
 * queues a GetSceneTask without a callback if the network is connected.
 */
package com.jh.market.task;

import android.os.SystemClock;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.task.ICallBack;
import com.jh.contact.util.Constants;
import com.jh.contact.util.HttpUtils;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * 获取场景信息
 */
public class GetSceneTask extends BaseTask {
	
	/**
	 * task执行完毕后回调
	 */
	private ICallBack<List<SceneDTO>> callBack;
	
	/**
	 * Raw reply written by doTask and parsed by success; it stays null if the request throws.
	 */
	private String result;
	
	/**
	 * Parsed scene list; it is null until success finds a Content array, and fail also passes it
	 * to the callback.
	 */
	private List<SceneDTO> scenes;

	public GetSceneTask(ICallBack<List<SceneDTO>> callBack) {
		this.callBack = callBack;
	}
	
	@Override
	public void doTask() throws JHException {
		// The subId comes from the assets file appId.xml and is joined with the app id into a
		// hand-built JSON body such as {"appId":"A","subId":"S"}.
		String appMaster = AppSystem.getInstance().readXMLFromAssets("appId.xml","subId");
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			result = client.request(HttpUtils.GET_SCENES, "{\"appId\":\""
					+ AppSystem.getInstance().getAppId() + "\",\"subId\":\""+  appMaster + "\"}");
		} catch (Exception e) {
			e.printStackTrace();
			// A failed request goes to fail() on the main thread, which reports the current
			// scenes to the callback; on this path that is still null.
			throw new JHException(e);
		}

	}

	@Override
	public void success() {
		super.success();
		
		// An empty response is reported to the callback as a failure.
		if(!TextUtils.isEmpty(result)){
			// If parsing yields null, scenes keeps its current value, which is null on a first
			// run.
			RetDTO dto = GsonUtil.parseMessage(result,
					RetDTO.class);
			if (dto != null) {
				scenes = dto.Content;
				if(scenes != null){
					for (SceneDTO sceneDTO : scenes) {
						sceneDTO.setRead(true);
					}
					// The inserts run as a separate ConcurrenceExcutor task rather than inside
					// success, and the loop reads the scenes field when that task runs.
					ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
						
						@Override
						public void doTask() throws JHException {
							for (SceneDTO sceneDTO : scenes) {
								SceneDBHelper.getInstance(getContext()).insert(sceneDTO);
							}
							
						}
					});
				}
				
			}

			// callBack.success is called for any non-empty reply, even when parsing produced no
			// scenes, in which case it receives null.
			if (callBack != null) {
				callBack.success(scenes);
			}
		
		} else {
			// An empty reply goes through fail, so the callback gets fail(scenes) with scenes
			// still null.
			this.fail("");
		}
		
	}
	
	@Override
	public void fail(String errorMessage) {
		
		super.fail(errorMessage);
		
		if(callBack != null){
			// The callback receives the scene list, not the error message.
			callBack.fail(scenes);
		}
	}
	
	/**
	 * title:获取场景
	 * <p>
	 * description:本地无场景时插入默认场景，有网络时再从服务器获取
	 */
	public static void getScenes(){
		System.out.println("---获取场景--");
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			
			@Override
			public void doTask() throws JHException {
				SceneDBHelper.getInstance(AppSystem.getInstance().getContext())
				.getAllScenes(new QueryCallBack<List<SceneDTO>>() {

					@Override
					public void finish(Object result) {
						// The defaults are written only when the stored table returns no scenes.
						List<SceneDTO> scenes = getData();
						if(scenes.size() == 0){
							SceneDTO scene1 = new SceneDTO();
							scene1.setSceneType(Constants.SCENE_TYPE_CONTACT);
							scene1.setSceneName("在线");
							scene1.setRead(true);
							
							SceneDTO scene2 = new SceneDTO();
							scene2.setSceneType(Constants.SCENE_TYPE_AD);
							scene2.setSceneName("精确营销");
							scene2.setRead(true);
							//添加系统消息场景
							SceneDTO scene3 = new SceneDTO();
							scene3.setHasGetUserHead(true);
							scene3.setSceneName("系统消息");
							scene3.setSceneType("system_msg");
							scene3.setRead(true);
							
							SceneDBHelper.getInstance(getContext()).insert(scene1);
							SceneDBHelper.getInstance(getContext()).insert(scene2);
							SceneDBHelper.getInstance(getContext()).insert(scene3);

						}

					}
				});
				// Pauses this worker for two seconds before it checks connectivity and queues the
				// server fetch.
				SystemClock.sleep(2000);
				// The follow-up fetch has a null callback, so its scenes reach only the database.
				if (NetUtils.isNetworkConnected(AppSystem.getInstance()
						.getContext()))
					ConcurrenceExcutor.getInstance().appendTask(
							new GetSceneTask(null));
			}
		});
	}

	
	/**
	 * @Description: 服务器返回的场景列表
	 *
	 */
	class RetDTO {
		/**
		 * 场景列表
		 */
		List<SceneDTO> Content;
	}
}
