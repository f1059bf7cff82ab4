/*
 * These tests drive IAPClient and IAPFragment against a StandInPurchaseService, which is
 * registered so that Robolectric binding reaches it. Before each test the store holds a
 * two-product catalogue and one owned purchase for this app. connect builds a client, starts its
 * connection and runs the main looper. Every test runs the looper before it checks results:
 * listener results are appended as text to heard and compared in order, and the IAPFragment test
 * checks the messages that UnityPlayer records.
 */
package com.selvaria.client.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.selvaria.leialoft.StandInPurchaseService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The purchase jobs as the library's callers run them, against the stand-in store bound through
 * Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInPurchaseService store = new StandInPurchaseService();
    private final List<String> heard = new ArrayList<>();
    private IAPClient client;

    @Before
    public void openTheStore() {
        store.addProduct("sword", "Sword", "A sharp sword", "1.99");
        store.addProduct("shield", "Shield", "A round shield", "0.99");
        // The store keeps purchases per appId. The owned shield therefore reaches the client only
        // if the client sends the package name as its appId, which the assertions after connect
        // rely on.
        store.recordPurchase(app.getPackageName(), "shield", "token.shield");
        store.register(app);
        // sentMessages is a static field, so it outlives each test. It is cleared here so the
        // IAPFragment test counts only its own messages.
        UnityPlayer.sentMessages.clear();
    }

    /**
     * Gives the status name followed by " sku=token" for each purchase, such as "OK
     * shield=token.shield". A null list gives the status alone, such as "FAILED".
     */
    private static String describe(IAPPurchasesResponse response) {
        StringBuilder text = new StringBuilder(response.getStatus().toString());
        if (response.getPurchaseList() != null) {
            for (IAPPurchase purchase : response.getPurchaseList()) {
                text.append(' ').append(purchase.getSku()).append('=').append(purchase.getToken());
            }
        }
        return text.toString();
    }

    private void connect() {
        client = IAPClientBuilder.newBuilder(app)
                .setPurchasesUpdatedListener(response -> heard.add(describe(response)))
                .build();
        client.startConnection(new IAPClient.StateListener() {
            public void onIAPClientConnectionSuccess() { heard.add("connected"); }
            public void onIAPClientDisconnected() { heard.add("disconnected"); }
        });
        idle();
    }

    /**
     * Runs every task already queued on the main looper, together with the tasks those tasks post.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectsAndHearsTheOwnedPurchases() {
        connect();
        assertEquals(Arrays.asList("connected", "OK shield=token.shield"), heard);
        client.disconnect();
        // Exactly one service connection was unbound, namely the one that startConnection bound.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void aBindThatCannotBeMadeDisconnects() {
        // Makes binding to the store's action fail. The client then reports only disconnected, and
        // no purchases reach the listener.
        shadowOf(app).declareActionUnbindable("com.selvaria.leiaservices.purchase.PurchaseService");
        connect();
        assertEquals(Arrays.asList("disconnected"), heard);
    }

    @Test
    public void queriesProducts() {
        connect();
        List<IAPProductsResponse> responses = new ArrayList<>();
        // "bow" is not in the catalogue. The first query therefore answers OK with sword alone.
        // The second query matches nothing, so the store calls onRequestFailed, which arrives as
        // FAILED with a null product list.
        client.queryProducts(Arrays.asList("sword", "bow"), responses::add);
        client.queryProducts(Arrays.asList("bow"), responses::add);
        idle();
        assertEquals(IAPResponseStatus.OK, responses.get(0).getStatus());
        IAPProduct sword = responses.get(0).getProducts().get(0);
        assertEquals(Arrays.asList("sword", "Sword", "A sharp sword", "1.99"),
                Arrays.asList(sword.getSku(), sword.getName(), sword.getDescription(), sword.getPrice()));
        assertEquals(1, responses.get(0).getProducts().size());
        assertEquals(IAPResponseStatus.FAILED, responses.get(1).getStatus());
        assertNull(responses.get(1).getProducts());
    }

    /**
     * sword is not owned, so the store answers with its default reason and the client reports
     * FAILED. With the reason "Cancelled" the client reports CANCELLED instead. The owned shield
     * is answered as already owned, which gives ALREADY_PURCHASED along with the owned list.
     */
    @Test
    public void buysUnpaidCancelledAndAlreadyOwned() {
        connect();
        heard.clear();
        client.startPurchase("sword");
        idle();
        store.setUnpaidReason("Cancelled");
        client.startPurchase("sword");
        idle();
        client.startPurchase("shield");
        idle();
        assertEquals(Arrays.asList("FAILED", "CANCELLED", "ALREADY_PURCHASED shield=token.shield"), heard);
    }

    @Test
    public void listsAndConsumesPurchases() {
        store.recordPurchase(app.getPackageName(), "sword", "token.sword");
        connect();
        heard.clear();
        // The result of queryPurchases arrives through the purchases-updated listener, which gives
        // the first expected entry.
        client.queryPurchases();
        List<IAPResponseStatus> consumed = new ArrayList<>();
        // Consuming token.shield succeeds, and the remaining list reaches the listener as "OK
        // sword=token.sword". The unknown token fails and adds nothing to heard.
        client.consumePurchase("token.shield", consumed::add);
        client.consumePurchase("token.unknown", consumed::add);
        idle();
        assertEquals(Arrays.asList("OK shield=token.shield sword=token.sword", "OK sword=token.sword"), heard);
        assertEquals(Arrays.asList(IAPResponseStatus.OK, IAPResponseStatus.FAILED), consumed);
    }

    @Test
    public void bridgesUnityToTheClient() {
        // IAPFragment works through UnityPlayer.currentActivity, so the test gives it an activity
        // that Robolectric has already set up.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each message starts with this object name and then the method name. A purchases payload
        // reads "STATUS:status:" followed by the purchases as JSON, or null.
        IAPFragment.start("SomeObject");
        idle();
        assertEquals(Arrays.asList(
                "SomeObject.onIAPClientConnectionSuccess: onIAPClientConnectionSuccess called",
                "SomeObject.onPurchasesUpdated: OK:status:[{\"sku\":\"shield\",\"token\":\"token.shield\"}]"),
                UnityPlayer.sentMessages);

        List<IAPProduct> products = new ArrayList<>();
        IAPFragment.instance.queryProducts(Arrays.asList("sword", "shield"),
                response -> products.addAll(response.getProducts()));
        idle();
        // Only shield is owned, so only the second product reports purchased.
        assertEquals(Arrays.asList(false, true), Arrays.asList(products.get(0).isPurchased(), products.get(1).isPurchased()));

        IAPFragment.instance.startPurchase("sword");
        idle();
        // The third message is the unpaid sword purchase, which carries no purchase list.
        assertEquals("SomeObject.onPurchasesUpdated: FAILED:status:null", UnityPlayer.sentMessages.get(2));
        List<IAPResponseStatus> consumed = new ArrayList<>();
        // The fragment is given the sku here, while the store removes purchases by token. The OK
        // result shows that the fragment looked up the shield's token itself.
        IAPFragment.instance.consumePurchase("shield", consumed::add);
        idle();
        assertEquals(Arrays.asList(IAPResponseStatus.OK), consumed);
        assertEquals("SomeObject.onPurchasesUpdated: OK:status:[]", UnityPlayer.sentMessages.get(3));
        // The product object returned before the consume now reports not purchased, so it follows
        // the current owned list.
        assertFalse(products.get(1).isPurchased());
        IAPFragment.instance.queryPurchases();
        idle();
        // queryPurchases adds the fifth message.
        assertEquals(5, UnityPlayer.sentMessages.size());
        IAPFragment.instance.disconnect();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
