/*
 * Application base that, on start, wires the app-wide singletons and then starts background
 * collection work. onCreate gives AppSystem the context before the address configs and the update
 * receiver are set up. It then queues the device upload, the error upload and the frequency fetch
 * on a three-slot ConcurrenceExcutor. Last, it builds a login session from stored preferences and
 * queues its upload on the shared executor only when a user id is known. The frequency task
 * registers the location listener only after its request succeeds, so location tracking starts
 * after the frequencies are stored.
 */
package com.jh.common.app.application;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.collect.BehaviourAppInfoDTO;
import com.jh.common.collect.BehaviourEquipmentInfoDTO;
import com.jh.common.collect.BehaviourFrequencyDTO;
import com.jh.common.collect.BehaviourFrequencyDTONew;
import com.jh.common.collect.BehaviourSessionDTO;
import com.jh.common.collect.BehaviourUserInfoDTO;
import com.jh.common.collect.CollectConfig;
import com.jh.common.collect.CollectService;
import com.jh.common.collect.DBCollectOperation;
import com.jh.common.collect.LocationRegesiter;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.image.ImageLoader;
import com.jh.common.login.ILoginService;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.update.AutoCheckUpdateTask;
import com.jh.common.update.UpdateNotify;
import com.jh.common.update.UpdateReceiver;
import com.jh.common.utils.DateUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class JHApplication extends Application {
	/**
	 * Created in onCreate with three slots; checkUpdate also queues on it, so it is null until
	 * onCreate has run.
	 */
	private ConcurrenceExcutor excutor;

	/**
	 * Sentinel for UpdateFlag meaning no update result has been stored yet.
	 */
	public static final int UnInit = -1;
	// 设置标志位
	public static int UpdateFlag = UnInit;
	public static UpdateReponse UpdateResponse;
	private AutoCheckUpdateTask checkUpdateTask;

	private boolean autoUpdate = true;

	@Override
	public void onCreate() {
	
		super.onCreate();
		// Set first; the steps and tasks below call AppSystem.getInstance() for the app id and
		// version code.
		AppSystem.getInstance().setContext(getApplicationContext());
		AddressConfig.getInstance().init(this);
		ApprovalAddress.getInstance().init(this);
		UpdateReceiver receiver = UpdateReceiver.newInstance();
		receiver.registerReceiver(getApplicationContext());
		excutor = new ConcurrenceExcutor(3);
		excutor.executeTaskIfNotExist(uploadDeviceInfo);
		excutor.executeTaskIfNotExist(uploadError);
		excutor.executeTaskIfNotExist(getCollectFreqTaskNew);
		// The session is built on the calling thread from stored preferences; only its upload is
		// handed to an executor.
		BehaviourSessionDTO sessionDTO = initUserInfo();
		List<BehaviourSessionDTO> loginDOs = formatUserInfo(sessionDTO);
		uploadUserInfo(loginDOs);
	}
	
	/**
	 * Builds a type-0 session for the current user from the CollectConfig session id, the last
	 * stored user id, the app id, the network type and the account name. The user type is "2" when
	 * logged in and "1" otherwise.
	 */
	private BehaviourSessionDTO initUserInfo() {
		BehaviourUserInfoDTO userInfo = new BehaviourUserInfoDTO();
		userInfo.setSessionId(CollectConfig.getInstanceId());
		userInfo.setUserId(getLastUserId());
		userInfo.setAppId(AppSystem.getInstance().getAppId());
		boolean isLogin = SharedPreferencesUtil.getInstance().isLogin();
		String userType = isLogin ? "2" : "1";
		userInfo.setUserType(userType);
		HardwareInfo hardwareUtil = new HardwareInfo(getApplicationContext());
		userInfo.setNetType(hardwareUtil.getNetType());
		userInfo.setIUAccount(ContextDTO.getUserName());
		BehaviourSessionDTO sessionDo = new BehaviourSessionDTO();
		sessionDo.setSessionType(0);
		sessionDo.setUserInfo(userInfo);
		return sessionDo;
	}

	/**
	 * Returns "" when no session string is stored; otherwise parses the stored JSON and reads the
	 * id through the static ContextDTO.getUserId, and the getContextDTO result is not kept.
	 */
	public String getLastUserId() {
		String orignStr = SharedPreferencesUtil.getInstance().getSession();
		if((orignStr == null || orignStr.equals(""))){
			return "";
		}
		ContextDTO.ReturnInfo returnInfo = GsonUtil.parseMessage(orignStr, ContextDTO.ReturnInfo.class);
		returnInfo.getContextDTO();
		return ContextDTO.getUserId();
	}

	/**
	 * Wraps the session in a one-element list when it has a user id. An empty or null user id
	 * gives null, and a null user info gives an empty list, and uploadUserInfo sends nothing in
	 * either case. Example: getLastUserId returned "" so the result is null and no upload is
	 * queued.
	 */
	private List<BehaviourSessionDTO> formatUserInfo(
			BehaviourSessionDTO sessionDO) {
		BehaviourUserInfoDTO behaviourUserInfoDTO = sessionDO.getUserInfo();
		List<BehaviourSessionDTO> mLoginDOs = new ArrayList<BehaviourSessionDTO>();
		if (behaviourUserInfoDTO == null) {
		} else {
			String userId = behaviourUserInfoDTO.getUserId();
			if (TextUtils.isEmpty(userId)) {
				mLoginDOs = null;
			} else {
				mLoginDOs.add(sessionDO);
			}
		}
		return mLoginDOs;
	}

	/**
	 * Sends only a non-empty list, and runs it on ConcurrenceExcutor.getInstance(), the shared
	 * executor, not this class's three-slot one.
	 */
	private void uploadUserInfo(final List<BehaviourSessionDTO> mLoginDOs) {
		if (mLoginDOs != null && mLoginDOs.size() != 0) {
			BaseTask uploadUserInfo = new BaseTask() {

				@Override
				public void doTask() throws JHException {
					CollectService.uploadDataForLogin(mLoginDOs);
				}
				@Override
				public void success() {
					super.success();
				}
			};
			ConcurrenceExcutor.getInstance().executeTaskIfNotExist(uploadUserInfo);
		}

	}

	/**
	 * Fetches the location, login and interface frequency and the location hour, and stores them
	 * in CollectConfig.
	 */
	private BaseTask getCollectFreqTask = new BaseTask() {

		@Override
		public void doTask() throws JHException {
			try {
				JHHttpClient client = ContextDTO.getWebClient();
				AddressConfig instance = AddressConfig.getInstance();
				String host = instance.getBRCAddress();
				// The request URL is the BRC host from AddressConfig followed by this service
				// path, with an empty body.
				String method = "Jinher.AMP.BRC.SV.BehaviourManagerSV.svc/GetBehaviourFrequency";
				String url = host + method;
				String result = client.request(url, "");
				BehaviourFrequencyDTO dto = GsonUtil.parseMessage(result,
						BehaviourFrequencyDTO.class);
				CollectConfig.setCollectFrequnce(dto.getLocationFrequency(),
						dto.getLoginFrequency(), dto.getInterfaceFrequency(),
						dto.getLocationHour());

			} catch (ContextDTO.UnInitiateException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Fetches location record time and login and interface frequency, stores them in
	 * CollectConfig, then registers the location listener. An UnInitiateException from
	 * getWebClient is printed and swallowed, so nothing is stored and no listener is registered.
	 */
	private BaseTask getCollectFreqTaskNew = new BaseTask() {

		@Override
		public void doTask() throws JHException {
			try {
				JHHttpClient client = ContextDTO.getWebClient();
				AddressConfig instance = AddressConfig.getInstance();
				String host = instance.getBRCAddress();
				String method = "Jinher.AMP.BRC.SV.BehaviourManagerSV.svc/GetBehaviourFrequencyNew";
				String url = host + method;
				String result = client.request(url, "");
				BehaviourFrequencyDTONew dto = GsonUtil.parseMessage(result,
						BehaviourFrequencyDTONew.class);

				CollectConfig.setCollectFrequnceNew(dto.getLocationRecordTime(),
						dto.getLoginFrequency(), dto.getInterfaceFrequency());
				// Runs only after the new frequencies are stored.
				registerListener();
			} catch (ContextDTO.UnInitiateException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Delegates to DBCollectOperation to check for stored error records and upload them.
	 */
	private BaseTask uploadError = new BaseTask() {

		@Override
		public void doTask() throws JHException {
			DBCollectOperation.getInstance(JHApplication.this).checkUploadForError();
		}
	};

	/**
	 * Uploads device and app information at most until it succeeds, guarded by the CollectConfig
	 * device flag.
	 */
	private BaseTask uploadDeviceInfo = new BaseTask() {
		List<BehaviourSessionDTO> mLoginDOs;

		@Override
		public void doTask() throws JHException {
			try {
				String intanceId = CollectConfig.getInstanceId();
				// A list saved by an earlier failed upload is resent before a new one is built.
				if (!CollectConfig.hasUploadDevice()) {
					mLoginDOs = CollectConfig.getDeviceInfo();
					if (mLoginDOs != null) {
						CollectService.uploadDataForLogin(mLoginDOs);
					} else {
						BehaviourEquipmentInfoDTO equipmentInfoDO = getDeviceInfo(intanceId);
						BehaviourAppInfoDTO appInfoDO = JHApplication.getAppInfo(intanceId);
						// The current version code is saved along with the first device upload.
						CollectConfig.savePreviousVersion(AppSystem
								.getInstance().getVersionCode());
						BehaviourSessionDTO session = new BehaviourSessionDTO();
						session.setEquipmentInfo(equipmentInfoDO);
						session.setAppInfo(appInfoDO);
						session.setSessionType(0);
						mLoginDOs = new ArrayList<BehaviourSessionDTO>();
						mLoginDOs.add(session);
						CollectService.uploadDataForLogin(mLoginDOs);
					}
					// Reached only when the upload did not throw JHException; on failure the catch
					// saves the list so the next run resends it.
					CollectConfig.setDeviceFlag();
				}
			} catch (JHException e) {
				// Null only when no list was loaded or built before the exception.
				if (mLoginDOs != null) {
					CollectConfig.saveDeviceInfo(mLoginDOs);
				}
			}
		}

		// Gathers model, OS version, screen resolution, device id and MAC address into an
		// equipment record for the given session id, with main id 0 and the current time as the
		// record time.
		private BehaviourEquipmentInfoDTO getDeviceInfo(String intanceId) {
			HardwareInfo hardWare = new HardwareInfo(JHApplication.this);
			BehaviourEquipmentInfoDTO equipmentInfoDO = new BehaviourEquipmentInfoDTO();
			equipmentInfoDO.setEquipmentModels(Build.MODEL);
			equipmentInfoDO.setEquipmentOS("android");
			equipmentInfoDO.setEquipmentScreenResolution(hardWare
					.getScreenResolution());
			equipmentInfoDO.setEquipmentOSVersion(Build.VERSION.RELEASE);
			equipmentInfoDO.setEquipmentSer(hardWare.getDeviceId());
			equipmentInfoDO.setAppId(AppSystem.getInstance().getAppId());
			equipmentInfoDO.setRecodeTime(DateUtils.GetCreenDate(null));
			equipmentInfoDO.setMacAddress(hardWare.getMacAddress());
			equipmentInfoDO.setSessionId(intanceId);
			equipmentInfoDO.setMainId(0);
			return equipmentInfoDO;
		}
	};

	/**
	 * The task is created once and reused, and executeTaskIfNotExist keeps a second check from
	 * being queued while one is pending. Nothing calls this method.
	 */
	private void checkUpdate() {
		if (checkUpdateTask == null) {
			checkUpdateTask = new AutoCheckUpdateTask(this) {

				@Override
				public void prepareTask(Void... params) {
					super.prepareTask(params);
				}
				@Override
				public void normalUpdate() {
					// Only a check that finds an update posts a notification; otherwise nothing is
					// shown.
					if (hasUpdate()) {
						UpdateNotify.getInstance().notifyUpdateMessage(JHApplication.this, getUpdateinfo());
					}
				}
				@Override
				public void fail(String error) {
					super.fail(error);
				}	
			};
		}
		excutor.executeTaskIfNotExist(checkUpdateTask);
	}

	private void registerListener() {
		LocationRegesiter.regesiterListener(this);
	}

	/**
	 * Static so it can be called without an instance; the user id comes from the login service,
	 * not from the stored session as in getLastUserId.
	 */
	public static BehaviourAppInfoDTO getAppInfo(String intanceId) {
		BehaviourAppInfoDTO appinfo = new BehaviourAppInfoDTO();

		appinfo.setUserId(ILoginService.getIntance().getLoginUserId());
		appinfo.setAppId(AppSystem.getInstance().getAppId());
		appinfo.setAppVersion(AppSystem.getInstance().getVersionCode());
		appinfo.setAppSource(AppSystem.getInstance().getAppSource());
		appinfo.setSessionId(intanceId);
		appinfo.setMainId(0);
		appinfo.setRecodeTime(DateUtils.GetCreenDate(null));
		return appinfo;
	}

	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Calls clearLoad on the shared ImageLoader when the system reports low memory.
		ImageLoader.getInstance(this).clearLoad();  
	}
}
