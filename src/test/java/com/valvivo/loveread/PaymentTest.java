/*
 * Drives PayDetailActivity under Robolectric from the fee extras through to PayResultActivity, for
 * both Alipay and WeChat. Each test starts signed in, builds the payment screen with open(), and
 * clicks a method row and then the pay button. It then uses next() to wait for the activity that
 * was launched and start it from its own intent. PayTask.answer is a static hook, shared by all
 * tests, that lets a test script the Alipay reply, and resetStandIn clears it after each test.
 * Each outcome is checked against all the screen text, gathered by screen().
 */
package com.valvivo.loveread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.valvivo.loveread.activity.MeInfoActivity;
import com.valvivo.loveread.activity.MyStoreVipActivity;
import com.valvivo.loveread.scan.activity.PayDetailActivity;
import com.valvivo.loveread.scan.activity.PayResultActivity;
import com.valvivo.loveread.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying a fee from PayDetailActivity through the Alipay and WeChat stand-ins, which answer
 * unpaid; the pay server (replacement server) creates the orders from the fee id.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
        // Every test pays as this account, signed in after the shared setup has run.
        TestSupport.signIn("mama1001", "123456");
    }

    @After
    public void resetStandIn() {
        // Clearing the static reply after each test stops the success scripted in
        // alipayPaidByTestShowsSuccess from reaching later tests, which expect the unpaid answer.
        PayTask.answer = null;
    }

    /**
     * Returns a fully set-up payment screen; passing false adds no fee extras, which is the case
     * the pay button has to refuse.
     */
    private PayDetailActivity open(boolean withFee) {
        Intent intent = new Intent(AppContext.getInstance(), PayDetailActivity.class);
        if (withFee) {
            // Id, name and price all travel as strings, and the price text comes back unchanged as
            // the amount on the result screen.
            intent.putExtra("feeid", "101").putExtra("feename", "借阅年卡").putExtra("price", "199.00");
        }
        return Robolectric.buildActivity(PayDetailActivity.class, intent).setup().get();
    }

    /** Waits for the activity to start the next screen and opens it. */
    private static <T extends Activity> T next(ContextWrapper from, Class<T> cls) {
        // A one-element array lets the polling lambda store the intent it finds, since a lambda
        // may only capture effectively final locals.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so polling stops at the first
        // launch and later calls see only newer ones.
        TestSupport.waitFor(() -> (started[0] = ((ShadowContextWrapper) Shadow.extract(from)).getNextStartedActivity()) != null);
        // Checking the target class before building means a wrong route fails here with the class
        // names rather than as a cast error.
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        // Building from the captured intent gives the new screen the extras its caller put in.
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    /**
     * Joins every text under the window's decor view, so assertions can search the whole screen as
     * one string.
     */
    private static String screen(Activity activity) {
        return TestSupport.texts(activity.getWindow().getDecorView());
    }

    /** Ways in: the 我 tab opens the card screen, and through 个人资料's services the payment. */
    @Test
    public void meTabOpensCardAndProfileServicesLeadToPayment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_me).performClick();
        main.findViewById(R.id.me_storevip_tv).performClick();
        MyStoreVipActivity card = next(main, MyStoreVipActivity.class);
        // The card screen fills in its content asynchronously, so the test waits for the store
        // name instead of checking at once.
        TestSupport.waitFor(() -> screen(card).contains("爱阅读中关村店"));

        main.findViewById(R.id.me_info_tv).performClick();
        MeInfoActivity profile = next(main, MeInfoActivity.class);
        ListView fees = (ListView) profile.findViewById(R.id.lv_meinfo_fees);
        // The fee adapter is set only once the profile's fees arrive, so the test waits for it
        // before counting rows.
        TestSupport.waitFor(() -> fees.getAdapter() != null);
        assertEquals(2, fees.getAdapter().getCount());
        // Each fee row joins name and price with two spaces and a yuan sign, and position 1 is the
        // second fee.
        assertEquals("借阅季卡  ￥59.00", fees.getAdapter().getItem(1));
        fees.performItemClick(null, 1, 1);
        PayDetailActivity pay = next(profile, PayDetailActivity.class);
        pay.findViewById(R.id.rlayout_paydetail_ali).performClick();
        pay.findViewById(R.id.tv_paydetail_pay).performClick();
        // With no scripted reply Alipay answers unpaid, so the result shows 支付失败 with the fee
        // picked in the profile list.
        String texts = screen(next(pay, PayResultActivity.class));
        assertTrue(texts, texts.contains("支付失败") && texts.contains("服务名称：借阅季卡"));
    }

    @Test
    public void openingChecksAlipayAndPayNeedsAMethodAndAFee() {
        PayDetailActivity pay = open(true);
        // The Alipay check reports through a toast after the screen opens, so the test waits for
        // any toast before reading it.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("检查结果为：false", ShadowToast.getTextOfLatestToast());

        // No method row has been clicked yet, so paying stops at a toast and no order is created.
        pay.findViewById(R.id.tv_paydetail_pay).performClick();
        assertEquals("您还未选择任何支付方式", ShadowToast.getTextOfLatestToast());

        // Without fee extras, choosing Alipay is not enough: the pay click stops at the
        // missing-fee toast.
        PayDetailActivity noFee = open(false);
        noFee.findViewById(R.id.rlayout_paydetail_ali).performClick();
        noFee.findViewById(R.id.tv_paydetail_pay).performClick();
        assertEquals("服务信息丢失，请返回个人资料再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayCreatesOrderAndShowsUnpaidResult() {
        PayDetailActivity pay = open(true);
        pay.findViewById(R.id.rlayout_paydetail_ali).performClick();
        pay.findViewById(R.id.tv_paydetail_pay).performClick();
        PayResultActivity result = next(pay, PayResultActivity.class);
        String texts = screen(result);
        assertTrue(texts, texts.contains("支付失败"));
        // Only the LR prefix of the order number is fixed, because the pay server creates the
        // rest.
        assertTrue(texts, texts.contains("订单号：LR"));
        assertTrue(texts, texts.contains("服务名称：借阅年卡"));
        assertTrue(texts, texts.contains("支付方式：支付宝"));
        // Besides the result screen, the unpaid answer also raises a 支付失败 toast.
        assertTrue(ShadowToast.showedToast("支付失败"));
    }

    @Test
    public void wechatCreatesOrderAndShowsUnpaidResult() {
        PayDetailActivity pay = open(true);
        pay.findViewById(R.id.rlayout_paydetail_wechat).performClick();
        pay.findViewById(R.id.tv_paydetail_pay).performClick();
        // The stand-in answers through the application, as WeChat calls the app back.
        WXPayEntryActivity entry = next(AppContext.getInstance(), WXPayEntryActivity.class);
        // The entry screen passes the outcome on to the result screen and finishes itself, as the
        // next assertion checks.
        PayResultActivity result = next(entry, PayResultActivity.class);
        assertTrue(entry.isFinishing());
        String texts = screen(result);
        assertTrue(texts, texts.contains("支付失败"));
        assertTrue(texts, texts.contains("订单号：LR"));
        assertTrue(texts, texts.contains("服务名称：借阅年卡"));
        assertTrue(texts, texts.contains("金额：199.00"));
        assertTrue(texts, texts.contains("支付方式：微信"));
    }

    @Test
    public void alipayPaidByTestShowsSuccess() {
        // The scripted reply has status 9000 only when the order info contains the fee name; any
        // other order gets 4000. A success therefore also shows that the fee name reached the
        // order string.
        PayTask.answer = orderInfo -> orderInfo.contains("借阅年卡")
                ? "resultStatus={9000};memo={};result={" + orderInfo + "}" : "resultStatus={4000};memo={};result={}";
        PayDetailActivity pay = open(true);
        pay.findViewById(R.id.rlayout_paydetail_ali).performClick();
        pay.findViewById(R.id.tv_paydetail_pay).performClick();
        PayResultActivity result = next(pay, PayResultActivity.class);
        String texts = screen(result);
        // The 9000 reply turns the result screen to 支付成功, with the amount still taken from the
        // price extra.
        assertTrue(texts, texts.contains("支付成功"));
        assertTrue(texts, texts.contains("金额：199.00"));
    }
}
