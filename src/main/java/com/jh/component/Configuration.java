/*
 * Serves as both the process-wide configuration holder and the dispatcher for incoming messages.
 * initApp creates each configured component class by reflection and calls its initApp. The two
 * handleMessage overloads select the MessageProcessor entries that match a message. Each selected
 * processor then receives either only the packet id or a sub-packet of the messages its filter
 * accepts. The native packet is acknowledged and destroyed through jni_socket_api; backPack
 * decides that final step for the list-based overload.
 */
package com.jh.component;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.socketc.jni_socket_api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration extends DefaultMessageHandler implements AppInit {

	private List<Component> components = new ArrayList<Component>();

	private List<MessageProcessor> messageProcessors = new ArrayList<MessageProcessor>();

	private static Configuration instance;

	/**
	 * The configuration is parsed only on the first call, and the context passed on later calls is
	 * ignored.
	 */
	public static Configuration getInstance(Context context) {
		if (instance == null) {
			instance = ComponentLoader.parse(context);
		}
		return instance;
	}

	public List<Component> getComponents() {
		return components;
	}

	public void setComponents(List<Component> components) {
		this.components = components;
	}

	public List<MessageProcessor> getMessageProcessors() {
		return messageProcessors;
	}

	public void setMessageProcessors(List<MessageProcessor> messageProcessors) {
		this.messageProcessors = messageProcessors;
	}
	
	/**
	 * A processor is selected when its type matches msgtype and its xns and cmd equal sXns and
	 * sCmd, ignoring case. The empty code passed to shouldProcess makes the filter set irrelevant
	 * at this stage.
	 */
	public void handleMessage(List<String> msgids, List<List> msgs,
			String appId, String msgtype, long packId, String reback,String sXns,String sCmd) {
		// The flag is cleared at the start of every call; the catch block below runs the
		// ack/destroy step while it is still clear and then sets it.
		backPack=false;
		List<MessageProcessor> filteredComponents = new LinkedList<MessageProcessor>();
		for (MessageProcessor component : messageProcessors) {

			if (component.shouldProcess(msgtype, "")&& component.getXns().equalsIgnoreCase(sXns) && component.getCmd().equalsIgnoreCase(sCmd)) {
				filteredComponents.add(component);
			}
		}
		MessagePacket packet = null;
		// The raw lists are converted into a packet once, when any matching processor is a pack
		// processor; otherwise packet stays null.
		for(MessageProcessor component:filteredComponents){
			if (component.getPack().equalsIgnoreCase("true")) {
				//默认消息处理器
				packet = MessageHandler.getInstance().processMessages(msgids,
						msgs, appId, msgtype, packId, reback);
				break;
			}
		}
		
	
		try {
			
			
			// Processors whose pack is "false" receive only the packet id, through
			// handleMessage(long).
			for (MessageProcessor component : filteredComponents) {
				if (component.getPack().equalsIgnoreCase("false")) {
					Class init = Class.forName(component.getMessageClass());

					Method method = init.getMethod("handleMessage", new Class[]{long.class});
					Object instance;
					
					// A configured construction method is invoked with the Class object as
					// receiver, which reflection ignores for static methods. Without one, the
					// public no-argument constructor is used.
					if (!TextUtils.isEmpty(component.getContructMethod())) {
						Method constructMethod = init.getMethod(component
								.getContructMethod());
						instance = constructMethod.invoke(init);
					} else {
						instance = init.newInstance();
					}
					method.invoke(instance, new Object[] { packId});
				}

				// Messages are moved from the shared packet into a fresh sub-packet. With filter
				// key "code" and filter {A,B}, the content {"code":"A"} is moved, while
				// {"code":"C"}, content lacking "code" and unparsable JSON all stay behind for
				// later processors. Removal means each message goes to at most one processor: the
				// first in configuration order that accepts it.
				if (component.getPack().equalsIgnoreCase("true")&& !TextUtils.isEmpty(component.getMessageClass())) {
					MessagePacket tmpPacket = new MessagePacket();
					
					// packet is not null here, because the first loop built it as soon as any
					// selected processor had pack "true".
					Iterator<JHMessage>it=packet.getMessages().iterator();
					JHMessage msg;
					JSONObject jsonObject;
					while(it.hasNext()){
						try {
							msg=it.next();
							jsonObject = new JSONObject(msg.getContent());
							/*
							 * 尝试寻找过滤文件中指定的字段
							 */
							if(!TextUtils.isEmpty(component.getMessageFilterKey()) && (!jsonObject.has(component.getMessageFilterKey()) || !component.shouldProcess(packet.getType(), jsonObject.getString(component.getMessageFilterKey())))){
								//没有过滤字段或不匹配，跳过
								continue;
							}
							tmpPacket.addMsg(msg);
							it.remove();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					try {
						
					
						Class init = Class
								.forName(component.getMessageClass());

						Method method = init.getMethod("handleMessage",
								new Class[] { MessagePacket.class });
						Object instance;
						
						
						
						if (!TextUtils.isEmpty(component.getContructMethod())) {
							Method constructMethod = init.getMethod(component
									.getContructMethod());
							instance = constructMethod.invoke(init);
						} else {
							instance = init.newInstance();
						}

						// Failures of a pack processor are swallowed so that later processors and
						// the ack step still run. Messages it claimed are already gone from the
						// shared packet.
						method.invoke(instance, new Object[] { tmpPacket });
					} catch (Exception e) {
						// 处理器异常被忽略，继续后续处理
					}
					
				}
			}
			// An exception from a pack="false" processor skips the remaining processors and
			// reaches the outer catch, which still calls backPack.
			backPack( msgtype,  packId,  reback,
					 filteredComponents, packet);
		} catch (Exception e) {
			e.printStackTrace();
			if(!backPack){
				backPack( msgtype,  packId,  reback,
						 filteredComponents, packet);
			}
			backPack=true;
		}
	}

	/**
	 * Records whether the catch block in the list-based handleMessage has already run the
	 * ack/destroy step.
	 */
	private boolean backPack=false;
	
	/**
	 * Packets that are not BUSI_MSG are always released here, and acknowledged first only when
	 * reback is "1". A BUSI_MSG packet is acknowledged and released, regardless of reback, in two
	 * cases: when no processor matched, or when pack processors claimed every message and left the
	 * packet empty. Otherwise this method leaves it alone. The two BUSI_MSG branches never both
	 * fire, because packet is null whenever nothing matched.
	 */
	public void backPack(String msgtype, long packId, String reback,
			List<MessageProcessor> filteredComponents, MessagePacket packet) {
		/*
		 * 非BUSI_MSG类型：按需回执后释放包
		 */
		if (!"BUSI_MSG".equalsIgnoreCase(msgtype)) {
			
			if (reback.equalsIgnoreCase("1")) {
				jni_socket_api.SendAckPacket(packId);
			}
			
			
			jni_socket_api.DestroyPacket(packId);

		} else {
			/*
			 * 没有任何注册的处理器即不投递，直接发送ACK
			 */
			if (filteredComponents.size() == 0) {
				
				jni_socket_api.SendAckPacket(packId);

				jni_socket_api.DestroyPacket(packId);

			}

		}
		if ("BUSI_MSG".equalsIgnoreCase(msgtype) 
				&& packet != null && packet.getMessages() != null && packet.getMessages().size() == 0){
			//投递的消息都已被处理，直接回执再释放
			jni_socket_api.SendAckPacket(packId);
			jni_socket_api.DestroyPacket(packId);
		}
		
	}
	
	/**
	 * The superclass handler runs first, then processors are selected by type only. Each processor
	 * that has a message class claims messages as in the other overload and is invoked even with
	 * an empty sub-packet. If no processor is invoked successfully, this method neither
	 * acknowledges nor destroys the packet.
	 */
	@Override
	public void handleMessage(MessagePacket message) {
		super.handleMessage(message);
		List<MessageProcessor> filteredComponents = new LinkedList<MessageProcessor>();
		for (MessageProcessor component : messageProcessors) {

			if (component.shouldProcess(message.getType(), "")) {
				filteredComponents.add(component);
			}

		}
		boolean handled = false;
		for (MessageProcessor component : filteredComponents) {
			try {
				if (!TextUtils.isEmpty(component.getMessageClass())) {
					MessagePacket tmpPacket = new MessagePacket();
					
					Iterator<JHMessage>it=message.getMessages().iterator();
					JHMessage msg;
					JSONObject jsonObject;
					while(it.hasNext()){
						try {
							msg=it.next();
							jsonObject = new JSONObject(msg.getContent());
							/*
							 * 尝试寻找过滤文件中指定的字段
							 */
							if(!TextUtils.isEmpty(component.getMessageFilterKey()) && (!jsonObject.has(component.getMessageFilterKey()) || !component.shouldProcess(message.getType(), jsonObject.getString(component.getMessageFilterKey())))){
								//没有过滤字段或不匹配，跳过
								continue;
							}
							tmpPacket.addMsg(msg);
							it.remove();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					// Messages were already removed before the class is loaded, so a reflection
					// failure below still takes them out of the packet for later processors.
					Class init = Class.forName(component.getMessageClass());

					Method method = init.getMethod("handleMessage",
							new Class[] { MessagePacket.class });
					Object instance;
					if (!TextUtils.isEmpty(component.getContructMethod())) {
						Method constructMethod = init.getMethod(component
								.getContructMethod());
						instance = constructMethod.invoke(init);
					} else {
						instance = init.newInstance();
					}

					method.invoke(instance, new Object[] { tmpPacket });
					
					// The packet is acked and destroyed once, by the first processor that had it.
					if (!handled) {
						if (message.getReback().equalsIgnoreCase("1")) {
							jni_socket_api.SendAckPacket(message
									.getPacketId());
						}
						jni_socket_api.DestroyPacket(message
								.getPacketId());
						handled = true;
					}

				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The config argument is not used; each component instead receives its own collected child
	 * content. Components run in configuration order, and every exception is printed per
	 * component, so one failing class does not stop the rest.
	 */
	@Override
	public void initApp(Application application, String config) {

		for (Component component : components) {
			try {
				if (!TextUtils.isEmpty(component.getInitClass())) {
					Class init = Class.forName(component.getInitClass());
					Object instance;
					ComponentMethod componentMethod = component.getMethod();
					// The factory method, when named, is called as a no-argument method with the
					// Class object as receiver; otherwise the public no-argument constructor is
					// used.
					if (componentMethod == null
							|| TextUtils.isEmpty(component.getMethod()
									.getMethodName())) {// 没有指定构造方法
						instance = init.newInstance();
					} else {
						Method constructMethod = init.getMethod(component
								.getMethod().getMethodName());
						instance = constructMethod.invoke(init);
					}

					Method method = init.getMethod("initApp", new Class[] {
							Application.class, String.class });

					method.invoke(instance, new Object[] { application,
							component.getChildContent() });
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
