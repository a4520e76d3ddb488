/*
 * Drives the login screen: a successful login that is saved and offered again, each refusal toast,
 * trial registration from the SMS code through the required fields to the hub, a code request that
 * can be repeated after failing, and the hotline call.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.DatabaseHelper;
import com.dorsalia.newicis.R;
import com.kevin.NavActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTest {

	private Login login() {
		return Robolectric.buildActivity(Login.class).setup().get();
	}

	private void logIn(Login login, String user, String password) {
		type(login, R.id.login_mobile, user);
		type(login, R.id.login_password, password);
		click(login, R.id.login_btn);
	}

	@Test
	public void loginSavesItAndOpensTheHub() throws Exception {
		Login login = login();
		logIn(login, USER, PASSWORD);
		next(login, NavActivity.class);
		Cursor c = DatabaseHelper.getInstance(login).rawQuery("select * from login", new String[0]);
		assertTrue(c.moveToFirst());
		// The credentials are stored as typed, password included.
		assertEquals(USER, c.getString(c.getColumnIndex("username")));
		assertEquals(PASSWORD, c.getString(c.getColumnIndex("password")));
		c.close();
		// A new Login screen fills its mobile field from the saved login.
		assertEquals(USER, ((TextView) login().findViewById(R.id.login_mobile)).getText().toString());
	}

	@Test
	public void refusedLoginsGiveTheirToasts() throws Exception {
		Login login = login();
		logIn(login, "", PASSWORD);
		waitForToast("请输入用户名！");
		logIn(login, USER, "");
		waitForToast("请输入密码！");
		logIn(login, "13700000000", PASSWORD);
		waitForToast("账号错误，请检查是否输入正确!");
		logIn(login, USER, "654321");
		waitForToast("密码错误，请检查是否输入正确!");
		// the seeded second user already uses his one device elsewhere
		logIn(login, "13900000002", "abc123");
		waitForToast("设备数已满，请点击登陆页上的400电话联系客服人员。");
		// None of the refused logins may start an activity.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		// The clear button beside the mobile field empties it.
		click(login, R.id.login_mobile_close);
		assertEquals("", ((TextView) login.findViewById(R.id.login_mobile)).getText().toString());
	}

	/** Waits for the server's pick list behind the field, opens it and picks the items. */
	private AlertDialog pick(Login login, int select, int... items) throws Exception {
		waitFor(() -> login.findViewById(select).hasOnClickListeners());
		click(login, select);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int item : items) {
			// Items are clicked in the list; for a multi-choice list the caller still has to
			// confirm with OK.
			shadowOf(dialog).clickOnItem(item);
		}
		return dialog;
	}

	@Test
	public void registerATrialAccountAndLogIn() throws Exception {
		Login login = login();
		click(login, R.id.new_login_tab_2);
		// A seven-digit number is refused as badly formed.
		type(login, R.id.register_mobile, "1380000");
		click(login, R.id.register_get_validcode);
		waitForToast("手机号码格式错误！");
		type(login, R.id.register_mobile, USER);
		click(login, R.id.register_get_validcode);
		waitForToast("用户账号已存在！");
		String mobile = "13700000003";
		type(login, R.id.register_mobile, mobile);
		click(login, R.id.register_get_validcode);
		waitForToast("验证码已发送，请查收!");
		// server.smsCode gives the code the server sent to this number, and the x prefix makes it
		// wrong.
		type(login, R.id.register_valicode, "x" + server.smsCode(mobile));
		click(login, R.id.register_step_2_btn);
		waitForToast("验证码错误！");
		type(login, R.id.register_valicode, server.smsCode(mobile));
		click(login, R.id.register_step_2_btn);
		// A correct code moves the form on to the details step.
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_div_3).getVisibility());

		click(login, R.id.register_btn);
		// The required fields are checked in order: company, industry, service, category, then
		// product.
		waitForToast("请输入公司名称！");
		// An ampersand in the company name exercises the form encoding of the registration
		// request.
		type(login, R.id.register_company, "甲醇 & 化工贸易公司");
		click(login, R.id.register_btn);
		waitForToast("请选择所在行业！");
		pick(login, R.id.register_job_select, 0);
		assertEquals("化工", ((TextView) login.findViewById(R.id.register_job)).getText().toString());
		click(login, R.id.register_btn);
		waitForToast("请选择服务！");
		confirm(pick(login, R.id.register_service_select, 1));
		click(login, R.id.register_btn);
		waitForToast("请选择品类！");
		// With the server down, confirming category 0 sends a product request that fails; refused
		// counts the requests the server turned away.
		server.down = true;
		int refused = server.refused;
		confirm(pick(login, R.id.register_item_select, 0));
		waitFor(() -> server.refused > refused);
		// tapped while the products have not come
		click(login, R.id.register_btn);
		waitForToast("请选择品目！");
		server.down = false;
		// Reopening the category list and confirming without new clicks requests the products
		// again, and this time they are served.
		confirm(pick(login, R.id.register_item_select));
		// The product select gets its listener once the products arrive, but one still has to be
		// picked.
		waitFor(() -> login.findViewById(R.id.register_column_select).hasOnClickListeners());
		click(login, R.id.register_btn);
		waitForToast("请选择品目！");
		confirm(pick(login, R.id.register_column_select, 1));
		click(login, R.id.register_btn);
		waitFor(() -> login.findViewById(R.id.login_div_4).getVisibility() == View.VISIBLE);
		// The completion tips name the registered number.
		assertTrue(((TextView) login.findViewById(R.id.register_complete_tips)).getText().toString().contains(mobile));

		click(login, R.id.register_complete);
		next(login, NavActivity.class);
		// The trial account's password is its own mobile number.
		assertEquals(mobile, server.password(mobile));
	}

	@Test
	public void aFailedCodeRequestCanBeRepeated() throws Exception {
		Login login = login();
		type(login, R.id.register_mobile, "13700000003");
		server.down = true;
		click(login, R.id.register_get_validcode);
		View button = login.findViewById(R.id.register_get_validcode);
		// After the failed request, the button must be enabled again with its original label so
		// the code can be requested again.
		waitFor(() -> button.isEnabled() && "发送验证码".equals(((TextView) button).getText().toString()));
	}

	@Test
	public void hotlineCallsAfterConfirm() throws Exception {
		Login login = login();
		// a blank placeholder stands for the hotline image; the button must be wide enough to tap
		View button = login.findViewById(R.id.call_phone);
		assertTrue(((ImageView) button).getDrawable() != null && button.getWidth() >= 48);
		click(login, R.id.call_phone);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		Intent call = shadowOf(login).getNextStartedActivity();
		// OK on the confirmation dialog starts a direct call to the hotline number from the string
		// resources.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:" + login.getString(R.string.login_call_number)), call.getData());
	}
}
