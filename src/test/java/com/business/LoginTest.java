/*
 * Covers login by SMS code: requesting a code, signing in and keeping the buyer on the application
 * object, a wrong code, a wrong phone number, the SMS content observer's lifetime, and the jump
 * straight to home for a buyer already logged in. The fake server hands the test the code it
 * issued for a phone number.
 */
package com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.business.ui.activity.HomeActivity;
import com.business.ui.activity.LoginActivity;
import com.business.view.DeleteableEdittext;
import com.example.wholesalebusiness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /**
     * The phone field is a DeleteableEdittext; text goes into the EditText it wraps.
     */
    private EditText phone(LoginActivity a) {
        return ((DeleteableEdittext) a.findViewById(R.id.phone_edittext)).getEditText();
    }

    private EditText code(LoginActivity a) {
        return ((DeleteableEdittext) a.findViewById(R.id.code_edittext)).getEditText();
    }

    @Test
    public void smsCodeLogsInAndKeepsTheBuyer() {
        LoginActivity login = launch(LoginActivity.class);
        phone(login).setText("13800138000");
        TextView getCode = (TextView) login.findViewById(R.id.validateCode_tv);
        // A successful request turns the button into a countdown ending with "后重新获取".
        getCode.performClick();
        waitForToast("验证码获取成功，请稍等");
        assertTrue(getCode.getText().toString().endsWith("后重新获取"));

        // Uses the code the server issued for this number.
        code(login).setText(server.codeFor("13800138000"));
        ((Button) login.findViewById(R.id.login_btn)).performClick();
        // A successful login finishes the login screen and starts home.
        waitFor(login::isFinishing);
        next(login, HomeActivity.class);
        assertTrue(app.getLoginState());
        assertEquals("13800138000", app.getPhone());
        // The default user name ends with the phone number's last four digits, "8000".
        assertEquals("用户8000", app.getUserName());
        assertFalse(app.getUserGuid().isEmpty());
        assertEquals("0", app.getCartSize());
        // Both the code request and the login are asserted through server.secure.
        assertTrue(server.secure("sendcode"));
        assertTrue(server.secure("login"));
    }

    @Test
    public void leavingTheScreenUnregistersTheSmsObserver() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        Uri sms = Uri.parse("content://sms/");
        assertEquals(1, shadowOf(login.getContentResolver()).getContentObservers(sms).size());
        // Destroying the activity must leave no observer on that URI.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(login.getContentResolver()).getContentObservers(sms).isEmpty());
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndStays() {
        LoginActivity login = launch(LoginActivity.class);
        phone(login).setText("13800138000");
        login.findViewById(R.id.validateCode_tv).performClick();
        waitForToast("验证码获取成功，请稍等");
        // Picks a code that cannot match the issued one: "111111" if the server issued "000000",
        // otherwise "000000".
        code(login).setText("000000".equals(server.codeFor("13800138000")) ? "111111" : "000000");
        login.findViewById(R.id.login_btn).performClick();
        waitForToast("验证码错误");
        assertFalse(login.isFinishing());
        assertFalse(app.getLoginState());
    }

    @Test
    public void wrongPhoneIsRefusedBeforeAnyRequest() {
        LoginActivity login = launch(LoginActivity.class);
        phone(login).setText("12345");
        login.findViewById(R.id.validateCode_tv).performClick();
        // The five-digit number is refused on the spot, and codeFor returning null shows the
        // server never issued a code for it.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(server.codeFor("12345"));
    }

    @Test
    public void loggedInLauncherGoesStraightToHome() {
        // With the login state already set, the launcher finishes at once and starts home.
        app.setLoginState(true);
        LoginActivity login = launch(LoginActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
