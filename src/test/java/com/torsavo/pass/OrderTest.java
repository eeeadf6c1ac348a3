/*
 * Checks the outcomes of MYPass.toOrder against a fresh account server: a failure before initPass,
 * a failure without a login, and the unpaid and paid results once a user is logged in. setUp
 * starts the server, which also resets the SDK's singletons, and fills one order; tearDown clears
 * PaymentService's paid flag and stops the server, so a paid state never carries into the next
 * test. The callback records each result as "type message" in result.
 */
package com.torsavo.pass;

import static com.zendano.zuma.mz.GameRun.*;
import static org.junit.Assert.*;


import com.torsavo.pass.order.MYOrderInfo;
import com.zendano.zuma.mz.AppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import payment.PaymentService;
import server.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private AccountServer server;
    private final MYOrderInfo order = new MYOrderInfo();
    private String result;
    /**
     * assertSame makes every test fail if the callback receives any object other than the exact
     * order that was submitted.
     */
    private final MYOrderInfo.MYOrderCallback callback = (type, message, info) -> {
        assertSame(order, info);
        result = type + " " + message;
    };

    @Before
    public void setUp() throws Exception {
        server = startServer();
        order.productID = "gems_60";
        order.productName = "60 Gems";
        order.price = 600;
    }

    @After
    public void tearDown() {
        PaymentService.setPaid(false);
        stopServer(server);
    }

    @Test
    public void beforeInitTheOrderFails() {
        // startServer nulled the account manager and this test never calls initPass, so the SDK
        // has to refuse the order before any login check.
        MYPass.toOrder(order, callback);
        assertEquals("MY_ORDER_RESULT_FAIL Uninitialized, Please initialize", result);
    }

    private ActivityController<AppActivity> startGame() {
        MYPass.initPass(RuntimeEnvironment.getApplication(), APP_ID);
        return launchGame();
    }

    @Test
    public void ordersNeedALoginAndArePaidFor() throws Exception {
        ActivityController<AppActivity> game = startGame();
        MYPass.toOrder(order, callback);
        assertEquals("MY_ORDER_RESULT_FAIL Please login", result);
        assertEquals("Please login", toast());
        // A refused order for a logged-out user must never reach PaymentService.
        assertTrue(PaymentService.orders.isEmpty());

        logIn(server, game);
        MYPass.toOrder(order, callback);
        assertEquals("MY_ORDER_RESULT_FAIL Order failed", result);
        assertEquals("Order failed", toast());
        // Even with a login, the order fails while the paid flag is false, yet it still reaches
        // PaymentService as APP_ID, openid u1001 from startServer, product id, name and price
        // joined by "|"; only the last recorded entry is checked.
        assertEquals(APP_ID + "|u1001|gems_60|60 Gems|600", PaymentService.orders.get(PaymentService.orders.size() - 1));
    }

    @Test
    public void aPaidOrderSucceeds() throws Exception {
        logIn(server, startGame());
        // With the paid flag set before ordering, the same logged-in order now reports success and
        // toasts it.
        PaymentService.setPaid(true);
        MYPass.toOrder(order, callback);
        assertEquals("MY_ORDER_RESULT_SUCCESS Order successful", result);
        assertEquals("Order successful", toast());
    }
}
