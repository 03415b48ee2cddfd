/*
 * Walks the free policy flow under Robolectric: a signed-up user opens the policy form from the
 * home screen, fills and submits it, and lands on the policy detail. The side pages reached from
 * the form, the detail and the settings each must show a fixed title and text from string
 * resources. The second test checks the form's refusals, which come one at a time in the order
 * name, birthday, city, then the agreement box.
 */
package com.dortalin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.dortalin.android.activity.MainActivity;
import com.dortalin.android.activity.NewPolicyActivity;
import com.dortalin.android.activity.NewPolicyDetailActivity;
import com.dortalin.android.activity.PolicyDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The free policy: applying, viewing it, and the pages about it. */
public class PolicyTest extends AppTestBase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the page the view leads to and checks its title and text. */
	static void page(Activity from, int viewId, int title, int body) {
		// The page must be the next activity the click starts, and its title and body must equal
		// the given string resources, so a link to the wrong text fails here.
		from.findViewById(viewId).performClick();
		PolicyDetailActivity page = next(from, PolicyDetailActivity.class);
		assertEquals(page.getString(title), text(page, R.id.login_lbl_name));
		assertEquals(page.getString(body), text(page, R.id.policy_detail_text));
	}

	@Test
	public void applyForThePolicyThenViewIt() {
		signUp("13900000011", "pass11", "小张");
		MainActivity main = launch(MainActivity.class, null);
		main.findViewById(R.id.layout_policy).performClick();
		NewPolicyActivity form = next(main, NewPolicyActivity.class);
		page(form, R.id.policy_txt_beizhu, R.string.policy_mark_title, R.string.policy_mark_text);

		typeInEditor(form, R.id.newpolicy_name, "张小花");
		// Picking the female button is why the detail below shows 女; the second test shows the
		// form's default gives 男.
		form.findViewById(R.id.sex_radio_gril).performClick();
		pickDate(form, R.id.newpolicy_birthday, LocalDate.of(1990, 5, 20));
		form.findViewById(R.id.newpolicy_city).performClick();
		ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		cities.performItemClick(null, 2, 0); // 北京市, under the hot cities
		waitFor(() -> "北京市".equals(text(form, R.id.newpolicy_city)));
		form.findViewById(R.id.chk_isread).performClick();
		// Submitting goes through only with the box ticked just above; the detail screen replaces
		// the form, which is then finishing.
		form.findViewById(R.id.button_pinche).performClick();
		NewPolicyDetailActivity policy = waitNext(form, NewPolicyDetailActivity.class);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		assertEquals("张小花 女 1990-05-20 北京市 保单生效", text(policy, R.id.policy_txt_name) + " "
				+ text(policy, R.id.policy_txt_sex) + " " + text(policy, R.id.policy_txt_birthday) + " "
				+ text(policy, R.id.policy_txt_city) + " " + text(policy, R.id.policy_txt_status));
		page(policy, R.id.share, R.string.policy_describle_title, R.string.policy_describle_text);

		// now insured, the tile opens the policy, which the screen asks the server for, also when recreated before the answer
		main.findViewById(R.id.layout_policy).performClick();
		NewPolicyDetailActivity again;
		// The screen is recreated while this block holds the server's monitor, so the number has
		// to come from the recreated instance's own request.
		synchronized (server) {
			again = nextRecreated(main, NewPolicyDetailActivity.class).get();
		}
		// The recreated screen's number must equal the one shown right after applying, so it
		// loaded the same policy.
		waitFor(() -> text(policy, R.id.policy_txt_number).equals(text(again, R.id.policy_txt_number)));
		assertEquals("保单生效", text(again, R.id.policy_txt_status));

		page(openSettings(main), R.id.layout_about, R.string.policy_about_title, R.string.policy_about_text);
	}

	@Test
	public void policyFormRefusesEmptyFields() {
		signUp("13900000011", "pass11", "小张");
		NewPolicyActivity form = launch(NewPolicyActivity.class, null);
		int[] fields = {R.id.newpolicy_name, R.id.newpolicy_birthday, R.id.newpolicy_city};
		String[] refusals = {"请您输入姓名", "请您选择生日日期", "请您选择城市"};
		String[] values = {"王五", "1985-01-02", "上海市"};
		// Each round clicks submit, expects the refusal for the first still-empty field, then
		// fills that field: round 0 gets the name refusal with all empty, round 1 the birthday
		// one, round 2 the city one.
		for (int i = 0; i < 3; i++) {
			form.findViewById(R.id.button_pinche).performClick();
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			((TextView) form.findViewById(fields[i])).setText(values[i]);
		}
		form.findViewById(R.id.button_pinche).performClick();
		assertEquals("您还没有勾选", ShadowToast.getTextOfLatestToast());
		// With all fields filled but the box unticked, submitting must start nothing.
		assertNull(shadowOf(form).getNextStartedActivity());

		// with the box ticked and the sex left as the form opens, it goes out as male
		form.findViewById(R.id.chk_isread).performClick();
		form.findViewById(R.id.button_pinche).performClick();
		assertEquals("男", text(waitNext(form, NewPolicyDetailActivity.class), R.id.policy_txt_sex));
	}
}
