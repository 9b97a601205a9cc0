/*
 * Exercises NetworkManager against a local StubServer that runs for the whole class. Each test
 * sends a request object with a Recorder as its listener, waits until the Recorder has logged an
 * event, and compares that first event with the sequence number requestData returned. The Recorder
 * turns each listener callback into a short text plus a number, so one string comparison tells
 * both which callback ran and for which request.
 */
package com.melralia.goodlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.fm.VolleyError;
import com.melbetix.network.NetworkManager;
import com.melbetix.network.listener.BaseResponseListener;
import com.melralia.goodlock.net.NetworkConstants;
import com.melralia.goodlock.net.data.VersionInfoEtcRequest;
import com.melralia.goodlock.net.data.WithdrawalCancelRequest;
import com.melralia.goodlock.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** NetworkManager sends a request object to the URL registered for its class and hands back reply or error. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @BeforeClass
    public static void startServer() {
        // Both tests send to the server, so it is started once before any test and stopped once
        // after the last.
        StubServer.getInstance().start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.getInstance().stop();
    }

    @Test
    public void requestGoesToReplacementServerAndReplyIsParsed() {
        // Checks first that the URL registered under the request class's canonical name begins
        // with the stub server's base URL, so the reply below comes from the stub and not from a
        // real host.
        assertTrue(NetworkManager.getInstance().getServerInfos().get(VersionInfoEtcRequest.class.getCanonicalName())
                .getUrl().startsWith(StubServer.getInstance().getBaseUrl()));
        Recorder recorder = new Recorder();
        // requestData returns a sequence number at once and the reply arrives later, so the test
        // polls until the Recorder holds an event.
        int sequence = NetworkManager.getInstance().requestData(new VersionInfoEtcRequest(), recorder);
        TestSupport.waitFor(() -> !recorder.events.isEmpty());

        // The first event must be the success callback for this very sequence, e.g. "response 3"
        // if requestData returned 3.
        assertEquals("response " + sequence, recorder.events.get(0));
        // The listener gets back an object of the request's own class, filled with the parsed
        // reply, hence the cast to VersionInfoEtcRequest.
        VersionInfoEtcRequest reply = (VersionInfoEtcRequest) recorder.reply;
        assertEquals("1.0.1", reply.getResultData().getLastVersion().getVersionName());
    }

    @Test
    public void errorsReachTheListener() {
        // "1001": cancelling the withdrawal of a member who never withdrew.
        GoodLockApplication.updateServerInfo(WithdrawalCancelRequest.class.getCanonicalName(), Request.Method.DELETE,
                new NetworkConstants.ServerConfig().DELETE_MEMBER_CANCEL_URL + "?memberSeq=4242");
        Recorder recorder = new Recorder();
        int sequence = NetworkManager.getInstance().requestData(new WithdrawalCancelRequest(), recorder);
        TestSupport.waitFor(() -> !recorder.events.isEmpty());
        assertEquals("parameter " + sequence, recorder.events.get(0));

        // No server at the URL: the transport error.
        GoodLockApplication.updateServerInfo(WithdrawalCancelRequest.class.getCanonicalName(), Request.Method.DELETE,
                "http://127.0.0.1:1/goodlock/api/member/member/delete/cancel?memberSeq=1");
        // A fresh Recorder, so events.get(0) is this request's event and not the one logged by the
        // first call.
        Recorder failed = new Recorder();
        sequence = NetworkManager.getInstance().requestData(new WithdrawalCancelRequest(), failed);
        TestSupport.waitFor(() -> !failed.events.isEmpty());
        assertEquals("error " + sequence, failed.events.get(0));
        // On a transport failure onErrorResponse receives the VolleyError itself, which the
        // Recorder keeps in reply.
        assertTrue(failed.reply instanceof VolleyError);
    }

    /** A screen's listener: records what arrives. */
    static class Recorder implements BaseResponseListener {
        /**
         * Events in arrival order, each a callback's tag and its number, e.g. "error 7"; the tests
         * read only the first.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Last object handed to onResponse or onErrorResponse; the four code callbacks below leave
         * it untouched.
         */
        Object reply;

        @Override
        public <T> void onResponse(int requestSequence, T response) {
            events.add("response " + requestSequence);
            reply = response;
        }

        @Override
        public <T> void onErrorResponse(int requestSequence, T error) {
            events.add("error " + requestSequence);
            reply = error;
        }

        /**
         * The code callbacks log the code they receive rather than a request sequence.
         */
        @Override
        public void onServerError(int code, String requestCode) {
            events.add("server " + code);
        }

        @Override
        public void onParameterError(int code, String requestCode) {
            events.add("parameter " + code);
        }

        @Override
        public void onResultError(int code, String requestCode) {
            events.add("result " + code);
        }

        @Override
        public void onInvalidSession(int code, String requestCode) {
            events.add("session " + code);
        }
    }
}
