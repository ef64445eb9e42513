/*
 * Runs the same request through both HTTP stacks wrapped in BasicNetwork against the stub server,
 * checking the status, body and headers of a success and that a 404 throws VolleyError.
 */
package com.sohu.lib.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sohu.lib.net.error.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class NetworkStacksTest {

    @Test
    public void bothStacksReturnTheBodyAndFailOnAnErrorStatus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpStack[] stacks = {new HurlStack(), new HttpClientStack(HttpClientFactory.getHttpClient(app))};
        for (HttpStack stack : stacks) {
            BasicNetwork network = new BasicNetwork(stack);
            // The server echoes the query back as JSON, so x=1 appears in the body as the string
            // "1".
            DataRequest request = new DataRequest("http://localhost/net/json");
            request.addQueryParam("x", 1);
            NetworkResponse response = network.performRequest(request, app);
            assertEquals(200, response.statusCode);
            assertTrue(new String(response.data, "UTF-8").contains("\"x\":\"1\""));
            // The header is looked up under the exact name "Content-type".
            assertEquals("application/json", response.headers.get("Content-type"));
            try {
                // Reaching fail means the stack accepted a 404.
                network.performRequest(new DataRequest("http://localhost/net/missing"), app);
                fail("404 accepted by " + stack);
            } catch (VolleyError expected) {
                // a status outside 2xx
            }
        }
    }
}
