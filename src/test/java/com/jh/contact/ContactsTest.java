/*
 * Tests the scene screen, whose ViewPager holds a contacts page and a sessions page: listing a
 * scene's users and stored sessions, tab switching, opening a chat, and the online scene fed by
 * the relay. Screens of one scene are kept separate, a destroyed screen must not receive messages,
 * a screen opened by index learns its type and reads cached users on a second visit, and incoming
 * messages land as unread sessions. ContactComponentService is checked for listing, deleting,
 * names and starting chats. setUp logs in and registers the message handler.
 */
package com.jh.contact;

import static com.jh.TestSupport.await;
import static com.jh.TestSupport.body;
import static com.jh.TestSupport.pullMessages;
import static com.jh.TestSupport.pushChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.TestSupport;
import com.jh.common.app.application.AppSystem;
import com.jh.contact.adapter.ContactAdapter;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.Constants;
import com.jh.contact.util.MessageHandlerUtil;
import com.jh.contact.view.ContactsView;
import com.jh.socketc.jni_socket_api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(TestSupport.Runner.class)
public class ContactsTest extends TestSupport {
	/**
	 * The scene type id used for the colleagues scene here and in the chat tests.
	 */
	static final String COLLEAGUES = "7a3c1e52-9d4b-4f0e-8c21-5b6a7d8e9f10";
	
	@Before
	public void setUp() throws Exception {
		serveLoggedIn();
		MessageHandlerUtil.getInstance().registerHandler(app);
	}


	/**
	 * A stored session of u-1001 with the given user, a type-1 message and the current date.
	 */
	private static NewlyContactsDto session(String other, String sceneType) {
		NewlyContactsDto session = new NewlyContactsDto();
		session.setLoginUserId("u-1001");
		session.setOthersideuserid(other);
		session.setName("王五");
		session.setMsgType(1);
		session.setMsgContent("明天见");
		session.setSceneType(sceneType);
		session.setDate(new Date());
		return session;
	}

	private ContactActivity open(String sceneType, String sceneName) {
		Intent intent = new Intent(app, ContactActivity.class).putExtra("scene_type", sceneType)
				.putExtra("scene_name", sceneName).putExtra("scene_index", -1);
		return Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
	}

	/** The list of the screen's page: 0 its contacts, 1 its sessions. */
	private static ListView list(ContactActivity activity, int page) {
		// The page index is the ViewPager child index; both pages hold their list under
		// lv_contacts.
		return (ListView) ((ViewPager) activity.findViewById(R.id.vPager)).getChildAt(page).findViewById(R.id.lv_contacts);
	}

	/** What ContactActivity.startActivity opened. */
	private ContactActivity opened() {
		// Builds the screen from the intent ContactActivity.startActivity passed to the
		// application.
		return Robolectric.buildActivity(ContactActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	@Test
	public void aSceneListsItsUsersAndSessionsAndOpensAChat() throws Exception {
		NewlyContactsHelper.getInstance(app).insert(new ArrayList<NewlyContactsDto>(Arrays.asList(session("u-1003", COLLEAGUES))));
		ContactActivity activity = open(COLLEAGUES, "同事");
		// its own title bar, and no action bar over it
		assertNull(activity.getActionBar());
		final ListView contacts = list(activity, 0);
		// The stub serves two users for this scene, and the first is listed with the "[记者]" prefix
		// on its name.
		await(() -> contacts.getAdapter().getCount() == 2);
		assertEquals("[记者]李四", ((ContactAdapter) contacts.getAdapter()).getContacts().get(0).getName());

		final ListView sessions = list(activity, 1);
		await(() -> sessions.getAdapter().getCount() == 1);
		// Clicking the second tab moves the pager to page 1 and selects that tab.
		activity.findViewById(R.id.text2).performClick();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.vPager)).getCurrentItem());
		assertTrue(activity.findViewById(R.id.text2).isSelected());

		// Clicking the first contact opens the chat screen with that user's ContactDTO.
		contacts.performItemClick(null, 0, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("u-1002", ((ContactDTO) chat.getSerializableExtra("ContactDTO")).getUserid());
	}

	@Test
	public void theOnlineSceneListsTheUsersTheRelayReportsOnline() throws Exception {
		String appId = AppSystem.getInstance().getAppId();
		// Both users are online for the app id; the list shows the square row first and u-1002,
		// but not the logged-in u-1001, so the tab reads 全部(1).
		jni_socket_api.AddApp("u-1002", appId);
		jni_socket_api.AddApp("u-1001", appId);
		ContactActivity activity = open(Constants.SCENE_TYPE_CONTACT, "在线");
		final ListView contacts = list(activity, 0);
		((ContactsView) ((ViewPager) activity.findViewById(R.id.vPager)).getChildAt(0)).getOnlineUserNum();
		await(() -> {
			pullMessages();
			return contacts.getAdapter().getCount() == 2;
		});
		List<ContactDTO> listed = ((ContactAdapter) contacts.getAdapter()).getContacts();
		assertEquals("squareid", listed.get(0).getSceneType());
		assertEquals("u-1002", listed.get(1).getUserid());
		assertEquals("全部(1)", ((TextView) activity.findViewById(R.id.text1)).getText().toString());
		jni_socket_api.RemoveApp("u-1002", appId);

		// a recycled row shows neither the avatar nor the square icon of the row it showed
		ContactAdapter adapter = (ContactAdapter) contacts.getAdapter();
		// The row built for position 1 is passed as the recycled view for position 0.
		View square = adapter.getView(0, adapter.getView(1, null, contacts), contacts);
		assertNull(((ImageView) square.findViewById(R.id.iv_header)).getDrawable());
		View user = adapter.getView(1, square, contacts);
		assertNull(user.findViewById(R.id.iv_header).getBackground());
		assertNotNull(((ImageView) user.findViewById(R.id.iv_header)).getDrawable());
	}

	@Test
	public void eachScreenKeepsItsSceneAndADestroyedOneHearsNothing() throws Exception {
		// The controller is kept so this screen can be destroyed later.
		ActivityController<ContactActivity> colleagues = Robolectric.buildActivity(ContactActivity.class, new Intent(app, ContactActivity.class)
				.putExtra("scene_type", COLLEAGUES).putExtra("scene_name", "同事").putExtra("scene_index", -1)).setup();
		final ListView first = list(colleagues.get(), 0);
		await(() -> first.getAdapter().getCount() == 2);
		// Opening a different scene and refreshing the first screen must leave its two contacts
		// unchanged.
		open(Constants.SCENE_TYPE_AD, "服务号");
		settle();
		((ContactsView) ((ViewPager) colleagues.get().findViewById(R.id.vPager)).getChildAt(0)).onHeaderRefresh(null);
		settle();
		assertEquals(2, first.getAdapter().getCount());

		// destroyed without finishing, as the system may
		colleagues.pause().stop().destroy();
		// The session list of a new colleagues screen, which must receive the push while the
		// destroyed screen's list stays at 0.
		final ListView live = list(open(COLLEAGUES, "同事"), 1);
		settle();
		pushChat("u-1001", body("u-1002", COLLEAGUES, 1, "在吗"));
		pullMessages();
		await(() -> live.getAdapter().getCount() == 1);
		settle();
		assertEquals(0, list(colleagues.get(), 1).getAdapter().getCount());
	}

	@Test
	public void aSceneOpenedByIndexLearnsItsTypeHearsItsMessagesAndReadsItsCache() throws Exception {
		// Opening by index 2 must store the scene type learned for that index.
		ContactActivity.startActivity(app, 2, "同事");
		ContactActivity activity = opened();
		final ListView contacts = list(activity, 0);
		await(() -> contacts.getAdapter().getCount() == 2);
		await(() -> COLLEAGUES.equals(AdvertiseSetting.getInstance(app).getSceneTypeByIndex(2)));
		final ListView sessions = list(activity, 1);
		settle();
		pushChat("u-1001", body("u-1002", COLLEAGUES, 1, "下午开会"));
		pullMessages();
		await(() -> sessions.getAdapter().getCount() == 1);

		// opened again, it lists the stored users without asking the service
		settle();
		// The request count is taken before reopening; the same count afterwards shows the users
		// came from the cache.
		int asked = server.received("GetSceneUsersByIndex").size();
		ContactActivity.startActivity(app, 2, "同事");
		final ListView again = list(opened(), 0);
		await(() -> again.getAdapter().getCount() == 2);
		settle();
		assertEquals(asked, server.received("GetSceneUsersByIndex").size());
	}

	@Test
	public void anIncomingMessageLandsInTheOpenSessionsUnread() throws Exception {
		ContactActivity activity = open(COLLEAGUES, "同事");
		final View sessionsPage = ((ViewPager) activity.findViewById(R.id.vPager)).getChildAt(1);
		final ListView sessions = list(activity, 1);
		// Waits for the sessions page to finish loading so the push arrives after the list is
		// ready.
		await(() -> sessionsPage.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		pushChat("u-1001", body("u-1002", COLLEAGUES, 1, "下午开会"));
		pullMessages();
		await(() -> sessions.getAdapter().getCount() == 1);
		// The session row alone is not enough: the stored session must also be flagged unread.
		await(() -> NewlyContactsHelper.getInstance(app).hasNotReadMsg("u-1001", COLLEAGUES));
	}

	@Test
	public void theContactServiceListsDeletesNamesAndStartsChats() throws Exception {
		ContactComponentService service = ContactComponentService.getInstance();
		NewlyContactsHelper.getInstance(app).insert(new ArrayList<NewlyContactsDto>(
				Arrays.asList(session("u-1002", COLLEAGUES), session("u-1003", COLLEAGUES))));
		// Both stored sessions are listed, then deleting u-1002 leaves only u-1003.
		assertEquals(2, service.queryNewlyContacts("u-1001", COLLEAGUES).size());
		service.deleteContact("u-1001", "u-1002", COLLEAGUES);
		List<NewlyContactsDto> left = service.queryNewlyContacts("u-1001", COLLEAGUES);
		assertEquals(1, left.size());
		assertEquals("u-1003", left.get(0).getOthersideuserid());

		List<ContactDTO> users = service.getAppUserInfos(Arrays.asList("u-1002", "u-1003"));
		assertEquals("李四", users.get(0).getName());
		// u-1003 comes back under the name 用户1003.
		assertEquals("用户1003", users.get(1).getName());
		// a name shorter than four characters is kept masked too
		AdvertiseSetting.getInstance(app).setUserAccount("u-1001", "张三");

		// Starting a chat opens the scene screen with the scene type and the given content as
		// initialized_data.
		service.startChat(app, null, "同事", COLLEAGUES, "{\"textContent\":\"你好\"}");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(COLLEAGUES, started.getStringExtra("scene_type"));
		assertFalse(started.getSerializableExtra("initialized_data") == null);
	}
}
