/*
 * Submits feedback: empty text is refused, and text containing an ampersand reaches the server
 * verbatim, paired with the user name, after which the field is cleared.
 */
package com.dorsalia.content;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dorsalia.AppTest;
import com.dorsalia.newicis.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedbackTest extends AppTest {

	@Test
	public void feedbackReachesTheServer() throws Exception {
		hub(USER, PASSWORD);
		Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
		click(feedback, R.id.submit_feedback);
		waitForToast("请输入反馈意见!");
		type(feedback, R.id.editText_feedback, "希望增加 & 价格提醒");
		click(feedback, R.id.submit_feedback);
		waitForToast("提交成功，谢谢您的支持！");
		assertEquals("[" + USER + ": 希望增加 & 价格提醒]", server.feedback.toString());
		assertEquals("", ((TextView) feedback.findViewById(R.id.editText_feedback)).getText().toString());
	}
}
