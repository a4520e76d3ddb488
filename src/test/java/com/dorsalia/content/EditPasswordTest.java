/*
 * Changes the logged-in user's password on the edit screen, checking each refusal toast in turn,
 * then checks that the server holds the new password, that a login with the old one is refused and
 * that the new one opens the hub.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertEquals;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.R;
import com.kevin.NavActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EditPasswordTest extends AppTest {

	private void change(EditPassword edit, String old, String new1, String new2) {
		type(edit, R.id.current_pass, old);
		type(edit, R.id.new_pass1, new1);
		type(edit, R.id.new_pass2, new2);
		click(edit, R.id.confirm_edit_pass_btn);
	}

	@Test
	public void passwordChangesOnTheServerAndTheNextLoginNeedsIt() throws Exception {
		hub(USER, PASSWORD);
		EditPassword edit = Robolectric.buildActivity(EditPassword.class).setup().get();
		change(edit, "", "654321", "654321");
		waitForToast("请输入旧密码!");
		change(edit, PASSWORD, "", "654321");
		waitForToast("请输入新密码!");
		change(edit, PASSWORD, "654321", "");
		waitForToast("请输入确认密码!");
		change(edit, PASSWORD, "654321", "654322");
		waitForToast("两次输入的新密码不一致!");
		change(edit, "000000", "654321", "654321");
		waitForToast("密码错误,请检查!");
		change(edit, PASSWORD, "654321", "654321");
		waitForToast("修改成功!");
		assertEquals("654321", server.password(USER));

		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.login_mobile, USER);
		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.login_btn);
		waitForToast("密码错误，请检查是否输入正确!");
		type(login, R.id.login_password, "654321");
		click(login, R.id.login_btn);
		next(login, NavActivity.class);

		// A password containing &, =, a space and + checks that the form body reaches the server
		// unaltered.
		change(edit, "654321", "a&b=c d+1", "a&b=c d+1");
		waitForToast("修改成功!");
		assertEquals("a&b=c d+1", server.password(USER));
	}
}
