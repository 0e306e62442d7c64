/*
 * Tests the third-party platform bridge through GameActivity's static calls, watching the SDK's
 * log tag. It covers the login auth code and logout, and process exit with status 0. It also
 * covers when role data is sent, the pay form and the order it creates, and the browser intents
 * for pay URLs and the forum. Work posted to the main looper is run by idling; async results are
 * awaited by polling logs or started intents.
 */
package dormenix.androidclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.privoza.jni.GameActivity;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testsupport.TestDevice;

@RunWith(RobolectricTestRunner.class)
public class ThirdPlatImplTest {
	/**
	 * Log tag under which the SDK calls are recorded.
	 */
	private static final String SDK = "SFOnlineHelper";

	/**
	 * Each test starts from a freshly prepared device and a new activity, which sets up the
	 * platform.
	 */
	private static GameActivity game() throws Exception {
		TestDevice.prepare(500);
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Idles the main looper until get() is non-null, for at most 5 s.
	private static <T> T await(Supplier<T> get) throws InterruptedException {
		T t;
		for (int i = 0; (t = get.get()) == null && i < 250; i++) {
			idle();
			Thread.sleep(20);
		}
		assertNotNull(t);
		return t;
	}

	/**
	 * Returns the first message under the tag that starts with the prefix, or null.
	 */
	private static String line(String tag, String prefix) {
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(tag))
			if (l.msg.startsWith(prefix))
				return l.msg;
		return null;
	}

	// The auth code's fields after the channel prefix, which ends at the code's "$#$" marker.
	private static String[] fields(String code) {
		int at = code.indexOf("$#$");
		assertTrue(code, at > 0);
		// A limit of -1 keeps trailing empty fields, so a missing last value still counts toward
		// the four.
		return code.substring(at + 3).split(";", -1);
	}

	@Test
	public void loginComposesAuthCodeAndLogoutClearsIt() throws Exception {
		game();
		GameActivity.doLogin();
		idle();
		// Fields 0 and 1 change per login; fields 2 and 3 come from the SDK's fixed values.
		String[] f = fields(GameActivity.getAuthCode());
		assertEquals(4, f.length);
		assertFalse(f[0].isEmpty() || f[1].isEmpty());
		assertEquals("standin", f[2]);
		assertEquals("standin-product", f[3]);
		GameActivity.doLogin();
		idle();
		// A second login must give a new first field.
		assertNotEquals(f[0], fields(GameActivity.getAuthCode())[0]);
		GameActivity.Logout();
		idle();
		assertEquals("", GameActivity.getAuthCode());
	}

	@Test
	public void exitEndsProcessWithStatusZero() throws Exception {
		game();
		// Turns System.exit into an exception carrying the status and allows everything else; the
		// finally block removes it so the runner can exit later.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		String exit = null;
		try {
			GameActivity.exit();
			idle();
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals("exit 0", exit);
	}

	@Test
	public void roleDataGoesToSdkOnlyWithRegTime() throws Exception {
		game();
		GameActivity.setTokenAndUid("t", "u1");
		String reg = "2020-01-02 03:04:05";
		// The arguments are name, server, reg_time, level and zone; level 0 counts as role
		// creation, sent with roleLevel 1 and followed by enterServer.
		GameActivity.getUserInfo("hero", "S1", reg, 0, 7);
		assertNotNull(line(SDK, "setRoleData u1 hero 0 7 S1"));
		// substring(19) drops the "setData createrole " prefix, leaving the JSON.
		JSONObject role = new JSONObject(line(SDK, "setData createrole ").substring(19));
		assertEquals(1, role.getInt("roleLevel"));
		assertEquals("hero", role.getString("roleName"));
		assertEquals("7", role.getString("zoneId"));
		assertEquals("S1", role.getString("zoneName"));
		// roleCTime is reg_time in whole seconds, so the parsed millis are divided by 1000.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(reg).getTime() / 1000, role.getLong("roleCTime"));
		assertNotNull(line(SDK, "setData enterServer "));
		ShadowLog.clear();
		GameActivity.getUserInfo("hero", "S1", reg, 5, 7);
		// A level above 0 is sent with an empty type, so "setData  " has 9 characters; enterServer
		// is not sent again.
		assertEquals(5, new JSONObject(line(SDK, "setData  ").substring(9)).getInt("roleLevel"));
		assertNull(line(SDK, "setData enterServer "));
		ShadowLog.clear();
		// no or bad reg_time: nothing sent, but the names are kept; empty names keep the old ones
		GameActivity.getUserInfo("ming", "S2", "", 3, 7);
		GameActivity.getUserInfo("x", "S3", "bad", 3, 7);
		assertTrue(ShadowLog.getLogsForTag(SDK).isEmpty());
		// Blank names keep the ones stored by the last call, so "x" and "S3" come back even though
		// that call sent nothing.
		GameActivity.getUserInfo(" ", " ", reg, 3, 7);
		assertNotNull(line(SDK, "setRoleData u1 x 3 7 S3"));
	}

	@Test
	public void payPostsFormThenCreatesChannelOrderLeftUnpaid() throws Exception {
		game();
		GameActivity.setTokenAndUid("t", "u1");
		GameActivity.goPay(30, 5, 1);
		// substring(23) drops "afterSuccess orderid = ", leaving the order ID.
		String id = await(() -> line("ga", "afterSuccess orderid = ")).substring(23);
		assertFalse(id.isEmpty());
		assertNotNull(await(() -> line(SDK, "order " + id + ": 未支付")));
		// pay_point is ten times pay_fee: 30 becomes 300.
		assertTrue(line("test", "app_id=").contains("&server_id=5&user_name=u1&pay_fee=30&pay_point=300&recharge_type=1"));
		// substring(3) drops the three-character prefix, leaving the server's answer, which starts
		// with server_user_fee_type.
		String answer = line("test", "返回:5_u1_30_1_").substring(3);
		// The SDK receives the amount in cents (30 becomes 3000), a 300-point item and the answer
		// as the order.
		assertNotNull(line(SDK, "pay 3000 300元宝 x1 " + answer + " http://"));
	}

	@Test
	public void thirtyOfOtherTypeIsMonthCard() throws Exception {
		game();
		GameActivity.setTokenAndUid("t", "u1");
		// Type 2 with an amount of 30 is labelled as the month card instead of points.
		GameActivity.goPay(30, 5, 2);
		await(() -> line(SDK, "pay 3000 月卡 "));
	}

	@Test
	public void payUrlAndForumOpenBrowser() throws Exception {
		GameActivity g = game();
		// A pay URL opens in a browser intent at once.
		GameActivity.goPay("http://passport.game.example/pay?o=1");
		Intent pay = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pay.getAction());
		assertEquals("http://passport.game.example/pay?o=1", pay.getDataString());
		GameActivity.goBBS("x", "y");
		// The forum start is awaited, and its URL is fixed whatever the arguments.
		Intent bbs = await(() -> shadowOf(g).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, bbs.getAction());
		assertEquals("http://bbs.game.example/forum.php", bbs.getDataString());
	}
}
